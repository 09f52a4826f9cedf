/*
 * Tells the user which dictionary bases are missing and offers to download them. onCreate reads
 * the requested item names from the "downloadItems" intent extra and asks BaseManager for word,
 * sound and morphology bases. From these it builds per-type text of missing bases and one list of
 * their file paths. The text becomes the summary in statusText, and the paths go into the
 * confirmation text shown by dialog 4. screenState records which view is showing (2 for the
 * summary, 3 for the storage message), and the back key steps between these states. Button and
 * dialog listeners are separate classes that receive this activity.
 */
package com.evrivo.reg.oald;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrivo.core.StartThread;
import com.evrivo.core.Utils;
import com.evrivo.core.loadbase.BaseManager;
import com.evrivo.core.loadbase.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadBase extends ThemeActivity
{
    private String storagePath;
    private Button cancelButton;
    private TextView dialogText;
    private AlertDialog dialog;
    /**
     * Package-visible so refreshContentLayout can toggle it; onCreate makes it visible to show the
     * summary.
     */
    LinearLayout contentLayout;
    private View dialogView;
    private LayoutInflater inflater;
    private LinearLayout mainLayout;
    private LinearLayout detailsLayout;
    private LinearLayout waitLayout;
    private Button downloadButton;
    /**
     * Names of bases the caller asked to download; here it only decides whether missing sound
     * bases are listed, and onCreate ensures it is never null.
     */
    ArrayList downloadItems;
    private TextView titleView;
    TextView statusText;
    private String wordsInfo;
    private String soundInfo;
    private String morphoInfo;
    private int stage;
    private boolean loading = false;
    private boolean ready = false;
    private String[] buttonLabels = new String[2];
    private String[] nameLabels = new String[2];
    private String[] descLabels = new String[2];
    private String[] textLabels = new String[6];
    private int[] counts = new int[2];
    private int[] offsets = new int[2];
    private int[] flags = new int[2];
    private ArrayList pendingItems = new ArrayList();
    /**
     * onCreate fills only the first two of the six slots.
     */
    private String[] stateLabels = new String[6];
    /**
     * Holds the most recently created LoadBase; each onCreate overwrites it.
     */
    private static LoadBase instance;
    private String confirmText;
    private String errorMessage;
    /**
     * Back-key state read by onKeyDown: onCreate sets 2 for the summary, showStorageMessage sets
     * 3, and several back-key branches reset it to 1.
     */
    int screenState = 1;
    /**
     * Built once in onCreate and shown again when back is pressed from the storage message.
     */
    String summaryText;

    /**
     * Returns a title and size line for each missing base in the list, and appends each base's
     * file path to paths as a side effect.
     */
    private StringBuilder buildMissingNames(StringBuilder paths, List bases)
    {
        StringBuilder names = new StringBuilder();
        for (BaseManager.Base base : (List<BaseManager.Base>) bases)
        {
            // Membership is checked by base name against the intent's list.
            boolean requested = downloadItems.contains(base.name);
            // Sound bases are listed only when they were requested for download
            if (!base.isInstalled(this) && (base.baseType != BaseManager.BaseType.SOUND || requested))
            {
                // Each entry is the label, the formatted size in parentheses and two newlines, so
                // entries are separated by a blank line.
                names.append(base.label).append(" (").append(DownloadUtils.formatSize((double)base.size)).append(")").append("\n\n");
                // Each path starts with a newline, so the collected paths read one per line in the
                // confirmation text.
                paths.append("\n").append(base.getFilePath(this, 1));
            }
        }
        return names;
    }

    final void showStorageMessage()
    {
        // The same storage path is shown in either message.
        String path = StartThread.getStoragePath(this, 1);
        // "shared" is the external storage state while the card is shared over USB; that case gets
        // its own message.
        if ("shared".equals(Environment.getExternalStorageState()))
            statusText.setText(getString(R.string.lb_storage_shared_msg, new Object[] {
                path
            }));
        else
            statusText.setText(getString(R.string.lb_storage_msg, new Object[] {
                path
            }));
        // From this state the back key restores the summary.
        screenState = 3;
    }

    // Hides and shows the content layout again to force it to be laid out anew
    static void refreshContentLayout(LoadBase base)
    {
        base.contentLayout.setVisibility(View.GONE);
        base.contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the forced-download intent and closes this screen; the back key calls this in state
     * 1.
     */
    public final void launchDownloadAndFinish()
    {
        startActivity(DownloadUtils.createForceIntent(this));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.load_base);
        instance = this;
        storagePath = Utils.getStoragePath(this);
        BaseManager basemanager = BaseManager.getInstance(this);
        // The extra may be absent, and the empty replacement lets buildMissingNames call contains
        // without a null check.
        downloadItems = getIntent().getStringArrayListExtra("downloadItems");
        if (downloadItems == null)
            downloadItems = new ArrayList(1);
        setTitle(R.string.lb_title);
        mainLayout = (LinearLayout)findViewById(R.id.lb_main_layout);
        detailsLayout = (LinearLayout)findViewById(R.id.lb_details_layout);
        waitLayout = (LinearLayout)findViewById(R.id.lb_wait_layout);
        contentLayout = (LinearLayout)findViewById(R.id.lb_content_layout);
        downloadButton = (Button)findViewById(R.id.lb_download_button);
        cancelButton = (Button)findViewById(R.id.lb_cancel_button);
        statusText = (TextView)findViewById(R.id.lb_status_text);
        titleView = (TextView)findViewById(R.id.lb_title);
        // All three layouts start hidden; the content layout is shown again once the summary is
        // ready.
        detailsLayout.setVisibility(View.GONE);
        waitLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        stateLabels[0] = getString(R.string.lb_state0);
        stateLabels[1] = getString(R.string.lb_state1);
        buttonLabels[0] = getString(2131099833);
        buttonLabels[1] = getString(R.string.lb_button1);
        StringBuilder paths = new StringBuilder();
        // Each string ends up empty when no base of that type is missing, which the isEmpty checks
        // below rely on.
        wordsInfo = soundInfo = morphoInfo = "";
        // All three calls append to the same paths builder, so it collects missing files of every
        // type in word, sound, morphology order.
        wordsInfo = buildMissingNames(paths, basemanager.getBasesByType(BaseManager.BaseType.WORDS)).toString();
        soundInfo = buildMissingNames(paths, basemanager.getBasesByType(BaseManager.BaseType.SOUND)).toString();
        morphoInfo = buildMissingNames(paths, basemanager.getBasesByType(BaseManager.BaseType.MORPHO)).toString();
        StringBuilder summary = new StringBuilder();
        summary.append(getString(R.string.lb_summary_header));
        // A section is added only when that type has missing bases; with none missing, only the
        // header remains.
        if (!TextUtils.isEmpty(wordsInfo))
            summary.append(getString(R.string.lb_words_section, new Object[] {
                "\n" + wordsInfo
            }));
        if (!TextUtils.isEmpty(soundInfo))
            summary.append(getString(R.string.lb_sound_section, new Object[] {
                "\n" + soundInfo
            }));
        if (!TextUtils.isEmpty(morphoInfo))
            summary.append(getString(R.string.lb_morpho_section, new Object[] {
                "\n" + morphoInfo
            }));
        summaryText = summary.toString();
        // confirmText is what dialog id 4 displays.
        confirmText = getString(R.string.lb_confirm, new Object[] {
            paths
        });
        downloadButton.setOnClickListener(new LoadBaseButtonClickListener(this));
        cancelButton.setOnClickListener(new LoadBaseDownloadClickListener(this));
        DownloadSelectedActivity.createDownloadDirs(this);
        stage = 1;
        downloadButton.requestFocus();
        // Hides the main layout and shows the summary; with screenState 2, back finishes the
        // activity.
        mainLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        statusText.setText(summaryText);
        screenState = 2;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Ids other than 2, 3 and 4 return null.
        AlertDialog created = null;
        inflater = LayoutInflater.from(this);
        // Every case reassigns the shared dialogView, dialogText and dialog fields, so they refer
        // to the last dialog created.
        switch (id)
        {
            // Error dialog showing errorMessage as it was when the dialog was first created; OK
            // runs LoadBaseCancelListener.
            case 2:
            {
                dialogView = inflater.inflate(R.layout.info_message_dialog, null);
                dialogText = (TextView)dialogView.findViewById(R.id.info_msg);
                dialogText.setText(errorMessage);
                dialog = (new AlertDialog.Builder(this)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.err_title).setView(dialogView).setPositiveButton(R.string.btn_ok, new LoadBaseCancelListener(this)).create();
                created = dialog;
                break;
            }
            // Storage-not-mounted dialog that cannot be cancelled or dismissed by touching
            // outside, so the user must press OK, which runs LoadBaseErrorDismissListener.
            case 3:
                dialogView = inflater.inflate(R.layout.info_message_dialog, null);
                dialogText = (TextView)dialogView.findViewById(R.id.info_msg);
                dialogText.setText(R.string.lb_sd_not_mounted);
                dialog = (new AlertDialog.Builder(this)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.err_title).setView(dialogView).setPositiveButton(R.string.btn_ok, new LoadBaseErrorDismissListener(this)).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                created = dialog;
                break;
            // Confirmation dialog showing the missing file paths; OK runs LoadBaseExitListener.
            case 4:
                dialogView = inflater.inflate(R.layout.info_message_dialog, null);
                dialogText = (TextView)dialogView.findViewById(R.id.info_msg);
                dialogText.setText(confirmText);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.err_title).setView(dialogView).setPositiveButton(R.string.btn_ok, new LoadBaseExitListener(this)).create();
                created = dialog;
                break;
            default:
                break;
        }
        return created;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        // Handles the back key by stepping back through the screens. Each step returns before
        // the state is reset to 1 unless it finishes or leaves the details view.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            switch (screenState)
            {
                // State 1 starts the forced download and closes the screen without touching
                // screenState.
                case 1:
                    launchDownloadAndFinish();
                    return handled;
                // State 2 finishes the activity and then falls through to the reset to 1.
                case 2:
                    finish();
                    break;
                // Back from the storage message shows the summary again and returns to state 2.
                case 3:
                    statusText.setText(summaryText);
                    screenState = 2;
                    return handled;
                // State 4 goes back to the storage message, which sets state 3.
                case 4:
                    showStorageMessage();
                    return handled;
                // State 5 swaps the details view back for the main view before the reset to 1.
                case 5:
                    detailsLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    break;
                // Unknown states consume the key and change nothing.
                default:
                    return handled;
            }
            screenState = 1;
        }
        else
        {
            // Keys other than back get the default handling, which decides whether they count as
            // handled.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
