/*
 * Lets the user pick which dictionary data packages to download and where to store them, then
 * hands the choice to a download progress screen or straight to a background loader service.
 * onCreate builds one item per named base from BaseManager, wires the checkboxes and storage radio
 * buttons, preselects word and morphology data when it is not installed along with any requested
 * sound packages, and picks a default storage. Each item carries its full size and the bytes
 * already present on each storage. The totals field pairs the full size of the selected items
 * (start) with the part already on the chosen storage (end). onSelectionChanged and refreshState
 * recompute totals before the labels and buttons are refreshed, and startDownload records the
 * storage choice, saves item versions and routes the download depending on whether ids were passed
 * in.
 */
package com.evrivo.reg.oald;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrivo.core.ClientState;
import com.evrivo.core.Language;
import com.evrivo.core.StartThread;
import com.evrivo.core.StorageOptions;
import com.evrivo.core.Utils;
import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.core.loadbase.BaseManager;
import com.evrivo.core.loadbase.DownloadDataManager;
import com.evrivo.core.loadbase.DownloadUtils;
import com.evrivo.reg.oald.settings.SettingsSoundActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadSelectedActivity extends LogoutActivity implements View.OnClickListener {
    /**
     * Intent extra key for the names of the items the caller wants; onCreate reads it into
     * downloadIds and openLoadBase passes the same list on.
     */
    public static String EXTRA_DOWNLOAD_ITEMS = "downloadItems";
    public static String EXTRA_DOWNLOAD_COMPLETE_FOR = "downloadCompleteFor";
    private BaseManager baseManager;
    List items;
    private CheckBox mainCheckBox;
    private RadioButton externalRadio;
    private RadioButton internalSdRadio;
    private RadioButton internalRadio;
    private CheckBox soundCheckBox1;
    private CheckBox soundCheckBox2;
    private TextView sizeText;
    private Button cancelButton;
    private Button downloadButton;
    /**
     * Chosen target storage, starting as EXTERNAL; it decides which per-storage byte count
     * sumSizes adds and which storage id startDownload uses.
     */
    Storage storage = Storage.EXTERNAL;
    private CheckBox[] soundCheckBoxes;
    /**
     * start is the full size of all selected items and end is the part of it already on the chosen
     * storage, so start minus end is what still has to be fetched.
     */
    ByteRange totals;
    private ArrayList unusedIds = new ArrayList(3);
    /**
     * Names requested through EXTRA_DOWNLOAD_ITEMS, never null after onCreate; an empty list makes
     * startDownload open the progress screen instead of starting the loader service itself.
     */
    ArrayList downloadIds;

    /**
     * Returns the storage path in parentheses only when more than one storage is known, so a
     * device with a single storage gets an empty prefix.
     */
    private static String storageLabel(Storage storage) {
        return StorageOptions.storageCount > 1
                ? "(" + storage.getPath() + ") " : "";
    }

    /**
     * Creates download folders for storage ids 1 and 3, and only when external storage is mounted;
     * internal storage id 2 is not handled here.
     */
    public static void createDownloadDirs(Context context) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;
        // external and internal SD storage ids
        int[] IDS = {
                1,
                3
        };
        for (int id : IDS) {
            File d = new File(StartThread.getStoragePath(context, id));
            // Folders that already exist are left alone; mkdirs also creates any missing parent
            // folders.
            if (!d.exists()) {
                d.mkdirs();
            }
        }
    }

    public static void startLoaderService(Context context,
                                          ArrayList items) {
        // Hands the list to BaseLoaderService under the "data" key, so the items must be
        // Parcelable for putParcelableArrayListExtra.
        Intent intent = new Intent(context, BaseLoaderService.class);
        intent.putParcelableArrayListExtra("data", items);
        context.startService(intent);
    }

    // storage ids: 1 external, 2 internal, 3 internal SD
    private void updateItemSizes(DownloadSelectedBase item) {
        // Storage id 2 is internal, so internalBytes holds the partial or finished size on
        // internal storage. A partial temp file wins, and the final file is read only when the
        // temp size is 0.
        item.internalBytes = DownloadUtils.getFileSize(item.getTmpFilePath(this, 2));
        if (item.internalBytes == 0) {
            item.internalBytes = DownloadUtils.getFileSize(item.getFilePath(
                    this, 2));
        }
        if (Storage.EXTERNAL.isAvailable()) {
            // externalBytes tracks storage id 1, the external card. It is left untouched when no
            // removable storage is listed, so it keeps its previous value.
            item.externalBytes = DownloadUtils.getFileSize(item.getTmpFilePath(this, 1));
            if (item.externalBytes == 0) {
                item.externalBytes = DownloadUtils
                        .getFileSize(item.getFilePath(this,
                                1));
            }
        }
        if (Storage.INTERNAL_SD.isAvailable()) {
            // internalSdBytes tracks storage id 3, internal SD, with the same rule: temp file first,
            // then the final file.
            item.internalSdBytes = DownloadUtils.getFileSize(item.getTmpFilePath(this, 3));
            if (item.internalSdBytes == 0) {
                item.internalSdBytes = DownloadUtils
                        .getFileSize(item.getFilePath(this,
                                3));
            }
        }
    }

    private void updateTotalsText(ByteRange totals) {
        // Fills the total label with both numbers, the selected full size and the size already on
        // the chosen storage, each formatted by DownloadUtils.formatSize.
        this.sizeText.setText(getString(R.string.msg_total,
                new Object[]{DownloadUtils.formatSize(totals.start),
                        DownloadUtils.formatSize(totals.end)}));
    }

    /**
     * Adds into totals without clearing it first, so callers reset start and end beforehand, as
     * recalculateSizes does. Example: selected items of 50 MB and 30 MB with 10 MB of the first
     * already on the chosen storage give start 80 MB and end 10 MB.
     */
    private void sumSizes(List selectedItems, ByteRange totals) {
        for (DownloadSelectedBase item : (List<DownloadSelectedBase>)selectedItems) {
            totals.start += item.size;
            // Only the byte count for the chosen storage is added to end; the other two
            // per-storage counts are ignored.
            switch (this.storage) {
                case EXTERNAL:
                    totals.end += item.externalBytes;
                    break;
                case INTERNAL:
                    totals.end += item.internalBytes;
                    break;
                case INTERNAL_SD:
                    totals.end += item.internalSdBytes;
            }
        }
    }

    /**
     * An empty list of this type counts as ready, because ready starts true. The non-short-circuit
     * & still calls isInstalled on every matching item.
     */
    private boolean isTypeReady(BaseManager.BaseType type) {
        boolean ready = true;
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            DownloadSelectedBase item = (DownloadSelectedBase) iterator
                    .next();
            if (item.baseType == type)
                ready = item.isInstalled(this) & ready;
        }
        return ready;
    }

    /**
     * Keeps the order of this.items and returns a new, possibly empty list when no item has this
     * type.
     */
    private List itemsOfType(BaseManager.BaseType type) {
        ArrayList result = new ArrayList();
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            DownloadSelectedBase item = (DownloadSelectedBase) iterator
                    .next();
            if (item.baseType == type)
                result.add(item);
        }
        return result;
    }

    /**
     * The first call builds one item per base whose name is not empty. Later calls on a non-empty
     * list only refresh each item's per-storage byte counts, which is how onResume picks up files
     * that changed while the screen was hidden.
     */
    private void loadItems() {
        List bases = baseManager.getBases();
        // If the first build finds no named bases, the list stays empty and the next call builds
        // it again.
        if (this.items != null && !this.items.isEmpty()) {
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext())
                updateItemSizes((DownloadSelectedBase) iterator.next());
        } else {
            this.items = new ArrayList(bases.size());
            for (BaseManager.Base base : (List<BaseManager.Base>)bases) {
                if (!base.isNameEmpty()) {
                    DownloadSelectedBase item = new DownloadSelectedBase(
                            this, base);
                    updateItemSizes(item);

                    this.items.add(item);
                }
            }
        }
    }

    /**
     * The order matters. Totals are recomputed first because the label reads them, and
     * updateDownloadLabel reads the download button state that recalculateSizes sets.
     */
    static void onSelectionChanged(DownloadSelectedActivity activity) {
        activity.recalculateSizes();
        activity.updateTotalsText(activity.totals);
        activity.updateDownloadLabel();
    }

    /**
     * The selected flag is what marks an item for download. recalculateSizes and
     * startDownload both filter on it.
     */
    private void markAllSelected(BaseManager.BaseType type) {
        Iterator iterator = itemsOfType(type).iterator();
        while (iterator.hasNext())

            ((DownloadSelectedBase) iterator.next()).selected = true;
    }

    static void startDownload(DownloadSelectedActivity activity) {
        int storageId = activity.storage.getStorageId();
        // The chosen storage becomes the word and morphology base storage only when the core word
        // and morphology data are not yet installed. Otherwise the current setting is left as it is.
        if (!activity.isBaseDataReady()) {
            ClientState.setStorageBase(storageId);
            ClientState.setStorageMorph(storageId);
        }
        // Collects the names of the selected items and saves each one's version against the chosen
        // storage id before any download starts.
        ArrayList<String> ids = new ArrayList<String>(6);
        Iterator iterator = activity.items.iterator();
        while (iterator.hasNext()) {
            DownloadSelectedBase item = (DownloadSelectedBase) iterator.next();
            if (item.selected) {
                ids.add(item.name);
                item.saveVersion(activity, storageId);
            }
        }
        // Folders are created before either path below runs, so the downloads have somewhere to
        // go.
        createDownloadDirs(activity);
        // With no ids passed in, the progress screen opens with the collected names and a download
        // flag. With ids, the names are filtered through DownloadDataManager, the loader service
        // is started directly, the run-download setting is turned on and this screen closes.
        if (activity.downloadIds.isEmpty()) {
            Intent intent = new Intent(activity, DownloadProgressActivity.class);
            intent.putStringArrayListExtra("ids", ids);
            intent.putExtra("download", true);
            activity.startActivity(intent);
        } else {
            List data = new DownloadDataManager(activity).filterDownloads(ids);
            startLoaderService(activity, new ArrayList(data));
            SettingsSoundActivity.setRunDownload(activity, true);
            activity.finish();
        }
    }

    /**
     * True only when every WORDS item and every MORPHO item is installed; because of &&, the
     * MORPHO check runs only when WORDS is ready.
     */
    final boolean isBaseDataReady() {
        return (isTypeReady(BaseManager.BaseType.WORDS)) && (isTypeReady(BaseManager.BaseType.MORPHO));
    }

    private void updateCheckBoxes() {
        // When core data is missing, the main checkbox shows the combined size of word and
        // morphology data and all those items are preselected; once the data is present, the
        // checkbox is hidden.
        if (!isBaseDataReady()) {
            String str = " (" + DownloadUtils.formatSize((baseManager.getTotalSize(BaseManager.BaseType.WORDS) + baseManager.getTotalSize(BaseManager.BaseType.MORPHO))) + ")";
            this.mainCheckBox.setText(getString(R.string.msg_lang_data, new Object[]{str}));
            markAllSelected(BaseManager.BaseType.WORDS);
            markAllSelected(BaseManager.BaseType.MORPHO);
        } else {
            this.mainCheckBox.setVisibility(View.GONE);
        }
        List soundItems = itemsOfType(BaseManager.BaseType.SOUND);
        CheckBox[] checkBoxes = this.soundCheckBoxes;
        int count = checkBoxes.length;
        int index = 0;
        // All sound checkboxes are hidden first, so only those filled in below become visible.
        while (index < count) {
            checkBoxes[index].setVisibility(View.GONE);
            index += 1;
        }
        int k = 0;
        int box = 0;
        while (k < soundItems.size()) {
            DownloadSelectedBase item = (DownloadSelectedBase) soundItems.get(k);
            // Each requested sound item that is not installed takes the next checkbox, wherever it
            // sits among the sound items.
            if (downloadIds.contains(item.name) && !item.isInstalled(this)) {
                CheckBox checkBox = this.soundCheckBoxes[box++];
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
                item.selected = true;
                Object[] formatArgs = new Object[2];
                String languageName;
                // Maps the item's extra name to a localized language name, and any language not
                // listed here is labelled English.
                switch (Language.fromEnglishName(item.extraName)) {
                    case English:
                        languageName = getString(R.string.english);
                        break;
                    case French:
                        languageName = getString(R.string.french);
                        break;
                    case German:
                        languageName = getString(R.string.german);
                        break;
                    case Italian:
                        languageName = getString(R.string.italian);
                        break;
                    case Russian:
                        languageName = getString(R.string.russian);
                        break;
                    case Spanish:
                        languageName = getString(R.string.spanish);
                        break;
                    case Chinese:
                        languageName = getString(R.string.chinese);
                        break;
                    default:
                        languageName = getString(R.string.english);
                }
                formatArgs[0] = languageName;
                formatArgs[1] = DownloadUtils.formatSize((item.size));
                checkBox.setText(getString(R.string.msg_sound_data, formatArgs));
                // The tag links the checkbox to the item whose selected flag it stands for.
                checkBox.setTag(item);
            }
            k += 1;
        }
    }

    /**
     * Opens LoadBase with the same requested names this screen was started with.
     */
    static void openLoadBase(DownloadSelectedActivity activity) {
        Intent intent = new Intent(activity, LoadBase.class);
        intent.putStringArrayListExtra(EXTRA_DOWNLOAD_ITEMS, activity.downloadIds);
        activity.startActivity(intent);
    }

    private void bindSoundListeners() {
        CheckBox[] checkboxes = this.soundCheckBoxes;
        int size = checkboxes.length;
        int i = 0;
        while (i < size) {
            CheckBox box = checkboxes[i];
            // Each checkbox gets its own listener bound to this activity.
            box.setOnCheckedChangeListener(new ItemCheckListener(this));
            i += 1;
        }
    }

    private void bindRadioListeners() {
        RadioButton[] radios = {externalRadio, internalRadio, internalSdRadio};
        int size = radios.length;
        int i = 0;
        while (i < size) {
            RadioButton radio = radios[i];
            radio.setOnCheckedChangeListener(new StorageCheckListener(this));
            i += 1;
        }
    }

    /**
     * Rebuilds totals from scratch from the selected items and enables the download button only
     * when the selected full size is above zero, so an empty selection disables it.
     */
    final void recalculateSizes() {
        List items = new ArrayList(5);
        Iterator iter = this.items.iterator();
        while (iter.hasNext()) {
            DownloadSelectedBase item = (DownloadSelectedBase) iter.next();
            if (item.selected) {
                items.add(item);
            }
        }
        this.totals.start = 0;
        this.totals.end = 0;
        sumSizes(items, this.totals);
        this.downloadButton.setEnabled(this.totals.start > 0);
    }

    final void refreshState() {
        updateStorageOptions();
        updateTotalsText(this.totals);
    }

    private void updateStorageOptions() {
        // Enabled first so the checks below can only switch it off. recalculateSizes disables it
        // for an empty selection, and the later radio check disables it when no storage has room.
        downloadButton.setEnabled(true);
        // Radio buttons for storages that are not present are hidden; INTERNAL is always shown.
        for (Storage storage : Storage.values()) {
            storage.getRadioButton(this).setVisibility((storage.isAvailable())
                    ? View.VISIBLE : View.GONE);
        }
        recalculateSizes();
        for (Storage storage : Storage.values()) {
            // A storage qualifies only when its free space exceeds the bytes still to fetch, start
            // minus end. Example: 80 MB selected with 10 MB present needs more than 70 MB free.
            boolean enabled = storage.getFreeSpace() > totals.start - totals.end;
            RadioButton radio = storage.getRadioButton(this);
            radio.setEnabled(enabled);
            // A checked storage without enough room shows a message and is unchecked, leaving
            // nothing checked so the fallback below picks another storage.
            if (!enabled) {
                if (radio.isChecked()) {
                    Utils.showMessage(this, R.string.msg_no_space_storage);
                }
                radio.setChecked(false);
            }
        }
        boolean checked = externalRadio.isChecked()
                || internalRadio.isChecked()
                || internalSdRadio.isChecked();
        if (downloadButton.isEnabled()) {
            boolean enabled = false
                    || externalRadio.isEnabled()
                    || internalRadio.isEnabled()
                    || internalSdRadio.isEnabled();
            downloadButton.setEnabled(enabled);
        }
        // When nothing is checked, the first enabled storage is chosen in the order external,
        // internal SD, internal.
        if (Storage.EXTERNAL.isAvailable()
                && externalRadio.isEnabled()
                && !checked) {
            externalRadio.setChecked(true);
        } else if (Storage.INTERNAL_SD.isAvailable()
                && internalSdRadio.isEnabled()
                && !checked) {
            internalSdRadio.setChecked(true);
        } else if (internalRadio.isEnabled() && !checked) {
            internalRadio.setChecked(true);
        }
        updateDownloadLabel();
    }

    final void updateDownloadLabel() {
        // The listener and text are rebuilt on each call. The whole text gets the link span, turns
        // grey when the download button is disabled, and the view's enabled state follows the
        // button.
        TextView downloadHere = (TextView) findViewById(R.id.DownloadHere);
        downloadHere.setOnClickListener(new DownloadButtonListener(this));
        DisabledLinkSpan span = new DisabledLinkSpan(this, "");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.msg_download_here));
        builder.setSpan(span, 0, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        boolean enabled = this.downloadButton.isEnabled();
        if (!enabled) {
            ForegroundColorSpan span2 = new ForegroundColorSpan(Color.GRAY);
            builder.setSpan(span2, 0, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        downloadHere.setEnabled(enabled);
        downloadHere.setText(builder);
    }

    @Override
    public void onClick(View v) {
        // Confirm passes both totals to the network dialog, and its listener carries the download
        // on from there.
        switch (v.getId()) {
            case R.id.CancelButton:
                finish();
                break;
            case R.id.ConfirmDownload:
                DownloadUtils.showNetworkDialog(this,
                        new DownloadDialogListener(this),
                        this.totals.start, this.totals.end);
                break;
        }
    }

    public enum Storage {
        INTERNAL, EXTERNAL, INTERNAL_SD;

        /**
         * Reads block counts from StatFs for getPath(). The long cast makes the product 64-bit, so
         * 2,000,000 blocks of 4096 bytes give 8,192,000,000 rather than an overflowed int.
         */
        private long getSpace(boolean total) {
            String path = getPath();
            StatFs stats = new StatFs(path);
            int blockSize = stats.getBlockSize();
            int blocks = (total) ? stats.getBlockCount() : stats
                    .getAvailableBlocks();
            return blocks * (long) blockSize;
        }

        public final long getFreeSpace() {
            return getSpace(false);
        }

        public final RadioButton getRadioButton(Activity a) {
            return (RadioButton) a.findViewById(getRadioId());
        }

        public final long getTotalSpace() {
            return getSpace(true);
        }

        /**
         * EXTERNAL and INTERNAL_SD use the first listed storage of their kind and fall back to
         * StartThread.getDefaultStorage when none is listed, so StatFs still gets a path.
         */
        public final String getPath() {
            switch (this) {
                case INTERNAL:
                    return Environment.getDataDirectory().getPath();
                case EXTERNAL:
                    if (this.isAvailable()) {
                        return (String) StorageOptions.removableStorages
                                .get(0);
                    }
                    break;
                case INTERNAL_SD:
                    if (this.isAvailable()) {
                        return (String) StorageOptions.internalStorages.get(0);
                    }
                    break;
            }
            return StartThread.getDefaultStorage();
        }

        /**
         * INTERNAL is always available; the other two depend on StorageOptions listing at least
         * one storage of that kind.
         */
        public final boolean isAvailable() {
            boolean isAvail = false;
            switch (this) {
                case INTERNAL:
                    isAvail = true;
                    break;
                case EXTERNAL:
                    isAvail = StorageOptions.removableStorages.isEmpty() == false;
                    break;
                case INTERNAL_SD:
                    isAvail = StorageOptions.internalStorages.isEmpty() == false;
                    break;
            }
            return isAvail;
        }

        public final int getRadioId() {
            int rid = -1;
            switch (this) {
                case INTERNAL:
                    rid = R.id.DiskStorage;
                    break;
                case EXTERNAL:
                    rid = R.id.SDCard;
                    break;
                case INTERNAL_SD:
                    rid = R.id.InternalSDCard;
                    break;
            }
            return rid;
        }

        /**
         * EXTERNAL shares its arm with default, so it yields 1, INTERNAL yields 2 and INTERNAL_SD
         * yields 3; these ids feed file paths and ClientState.
         */
        public final int getStorageId() {
            int rid;
            switch (this) {
                case EXTERNAL:
                default:
                    rid = 1;
                    break;
                case INTERNAL:
                    rid = 2;
                    break;
                case INTERNAL_SD:
                    rid = 3;
                    break;
            }
            return rid;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_selected_layout);
        setTitle(R.string.msg_download_data);
        // Result code 2 is set up front, so it is what the caller receives unless something sets
        // another code later.
        setResult(2);
        baseManager = BaseManager.getInstance(this);
        totals = new ByteRange();
        // A missing extra becomes an empty list, so later contains and isEmpty calls need no null
        // check.
        downloadIds = getIntent().getStringArrayListExtra(EXTRA_DOWNLOAD_ITEMS);
        if (downloadIds == null)
            downloadIds = new ArrayList(1);
        // Items are loaded before the views are bound because updateCheckBoxes below reads them.
        loadItems();

        mainCheckBox = (CheckBox) findViewById(R.id.AllData);
        soundCheckBox1 = (CheckBox) findViewById(R.id.SoundData1);
        soundCheckBox2 = (CheckBox) findViewById(R.id.SoundData2);
        sizeText = (TextView) findViewById(R.id.Size);
        externalRadio = (RadioButton) findViewById(R.id.SDCard);
        internalSdRadio = (RadioButton) findViewById(R.id.InternalSDCard);
        internalRadio = (RadioButton) findViewById(R.id.DiskStorage);
        cancelButton = (Button) findViewById(R.id.CancelButton);
        downloadButton = (Button) findViewById(R.id.ConfirmDownload);
        cancelButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // The array has to exist before binding listeners and filling checkboxes, since both loop
        // over it.
        soundCheckBoxes = new CheckBox[]{soundCheckBox1, soundCheckBox2};
        bindSoundListeners();
        bindRadioListeners();
        updateCheckBoxes();
        // Sets radio visibility, enabled state and a default choice; the radio labels and the
        // total text are filled in during onResume.
        updateStorageOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, when the list already exists, so it only re-reads
        // the byte counts on each storage.
        loadItems();

        // Each label shows free and total space, with the path prefix from storageLabel only when
        // several storages exist.
        externalRadio.setText(getString(R.string.msg_card_free,
                storageLabel(Storage.EXTERNAL),
                DownloadUtils.formatSize((Storage.EXTERNAL.getFreeSpace())),
                DownloadUtils.formatSize(Storage.EXTERNAL.getTotalSpace())));
        internalSdRadio.setText(getString(R.string.msg_card_free,
                storageLabel(Storage.INTERNAL_SD),
                DownloadUtils.formatSize(Storage.INTERNAL_SD.getFreeSpace()),
                DownloadUtils.formatSize(Storage.INTERNAL_SD.getTotalSpace())));
        internalRadio.setText(getString(R.string.msg_disk_free,
                DownloadUtils.formatSize(Storage.INTERNAL.getFreeSpace()),
                DownloadUtils.formatSize(Storage.INTERNAL.getTotalSpace())));
        // refreshState re-runs the space checks and the total text against the freshly read byte
        // counts.
        refreshState();
    }
}
