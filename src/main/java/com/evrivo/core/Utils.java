package com.evrivo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrivo.core.loadbase.DownloadUtils;
import com.evrivo.guard.Helper;
import com.evrivo.reg.oald.AdditionalActivity;
import com.evrivo.reg.oald.LaunchApplication;
import com.evrivo.reg.oald.OALDTabActivity;
import com.evrivo.reg.oald.R;
import com.evrivo.reg.oald.TabGroupActivity;
import com.evrivo.reg.oald.TranslateActivity;
import com.evrivo.reg.oald.TranslateProgressActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.Normalizer;
import java.util.Locale;

/**
 * Static helpers shared by the screens: settings, dialogs and messages, navigation between
 * screens, sizes, paths, word checks and the byte order of engine language codes.
 */
public final class Utils {

    /**
     * Built once per process from the first context passed in and kept even when it is only the
     * fallback.
     */
    private static Typeface defaultTypeface;

    private Utils() {
    }

    /**
     * The one private preference file of the app; registration, restore state and base data live
     * here.
     */
    public static SharedPreferences getSettings(Context context) {
        // Other classes read this same file name; renaming it loses every stored value.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers get 0 here. UpdateBase stores it like a real version code.
            return 0;
        }
    }

    /**
     * The product code, the first block of every serial number of this application.
     */
    public static String getAppCode(Context context) {
        return context.getString(R.string.app_code);
    }

    /**
     * The registration flag the start passes to Launcher.initialize: only the store builds whose
     * license is checked by the store start as registered.
     */
    public static boolean getStartParams(Context context) {
        // True only for these stores; every other build starts unregistered.
        return HardcodedConstants.AppStore.isOneOf(HardcodedConstants.AppStore.GOOGLE,
                HardcodedConstants.AppStore.GOOGLE_BIGLOBE, HardcodedConstants.AppStore.SAMSUNG,
                HardcodedConstants.AppStore.AMAZON, HardcodedConstants.AppStore.AMAZON_BIGLOBE);
    }

    /**
     * A license with an end date is a trial.
     */
    public static boolean isTrial(Context context) {
        // -1 from Helper means the license has no end date.
        return Helper.getTimeExpired(context) != -1L;
    }

    /**
     * Without a stored serial the application runs as a demo.
     */
    public static boolean isDemo(Context context) {
        return Helper.getSerialNumber(context) == null;
    }

    /**
     * The page of the product in the store of this build.
     */
    public static Uri getBuyUri(Context context) {
        // Only the first "reg." is removed: "com.evrivo.reg.oald" gives the store id
        // "com.evrivo.oald".
        String id = context.getPackageName().replace("reg.", "");
        switch (HardcodedConstants.AppStore.current) {
            case AMAZON:
            case AMAZON_BIGLOBE:
                return Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + id);
            case SAMSUNG:
                return Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + id);
            // Any store not listed above falls back to Google Play.
            default:
                return Uri.parse("http://play.google.com/store/apps/details?id=" + id);
        }
    }

    /**
     * This device needs a longer delay before typed text is searched.
     */
    public static boolean isLgP920Device() {
        return "LG-P920".equals(Build.MODEL);
    }

    public static boolean isChangeTabEnabled(Context context) {
        return getSettings(context).getBoolean("change_tab", false);
    }

    public static void setChangeTab(Context context, boolean changed) {
        getSettings(context).edit().putBoolean("change_tab", changed).commit();
    }

    /**
     * The folder of the dictionary bases in the storage chosen for them.
     */
    public static String getStoragePath(Context context) {
        return StartThread.getStoragePath(context, ClientState.getStorageBase());
    }

    public static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    /**
     * Where the asset folder/name starts inside the package, or -1 when it is missing or
     * compressed.
     */
    public static long getAssetOffset(Context context, String name, String folder) {
        String path = findAssetPath(context, name, folder);
        if (path == null) {
            return -1L;
        }
        try {
            // openFd fails on compressed assets, so these also give -1.
            return context.getAssets().openFd(path).getStartOffset();
        } catch (IOException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * The asset path of the file in folder named name, with or without an extension; null when
     * there is none.
     */
    public static String findAssetPath(Context context, String name, String folder) {
        try {
            String[] files = context.getAssets().list(folder);
            if (files != null) {
                for (String file : files) {
                    // The first match in listing order wins. "base" matches "base.dat" but not
                    // "base2".
                    if (file.equals(name) || file.startsWith(name + ".")) {
                        // An empty folder is the asset root, so no slash is put in front.
                        return folder.length() == 0 ? file : folder + "/" + file;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void writeCacheFile(Context context, String contents, String fileName) {
        try {
            // Any existing file is overwritten, and the text is always written as UTF-8. Failures
            // are only logged.
            Writer writer = new OutputStreamWriter(
                    new FileOutputStream(new File(context.getCacheDir(), fileName)), "UTF-8");
            try {
                writer.write(contents);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an engine language code into a Language code and back: the same four bytes in the
     * other order.
     */
    public static int reverseBytes(int value) {
        // 0x656E676C becomes 0x6C676E65; applying it twice gives the original value.
        return Integer.reverseBytes(value);
    }

    /**
     * Packs the first four characters high to low, as Language does: "engl" gives 0x656E676C.
     */
    public static int stringToInt(String text) {
        // Only the first four characters are read; a shorter text throws
        // StringIndexOutOfBoundsException.
        return (text.charAt(0) << 24) | (text.charAt(1) << 16) | (text.charAt(2) << 8) | text.charAt(3);
    }

    public static String intToString(int value) {
        // The inverse of stringToInt for characters up to 0xFF: 0x656E676C gives "engl".
        return new String(new char[] {(char) ((value >>> 24) & 0xFF), (char) ((value >>> 16) & 0xFF),
                (char) ((value >>> 8) & 0xFF), (char) (value & 0xFF)});
    }

    public static String removeAccents(String text) {
        // NFD splits an accented letter into the base letter and its mark, and the marks are then
        // removed: "é" becomes "e".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static String normalizeWord(String word) {
        // Locale.ENGLISH keeps lowercasing the same on every device locale; under a Turkish
        // locale, for example, "I" would not become "i".
        return removeAccents(word.trim()).toLowerCase(Locale.ENGLISH);
    }

    public static boolean containsWildcard(String text) {
        return text.indexOf('*') != -1 || text.indexOf('?') != -1;
    }

    /**
     * True for data that starts, after a byte order mark and white space, with an XML
     * declaration or an svg element.
     */
    public static boolean isXmlData(byte[] data) {
        if (data == null) {
            return false;
        }
        int i = 0;
        // Skips the UTF-8 byte order mark EF BB BF.
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            i = 3;
        }
        while (i < data.length && Character.isWhitespace((char) data[i])) {
            i++;
        }
        // At most five bytes are read, fewer near the end. Data that is empty after the white
        // space gives "" and so false.
        String start = new String(data, i, Math.min(5, data.length - i));
        // "<svg" has only four characters, so a prefix test is used instead of equals.
        return start.equals("<?xml") || start.startsWith("<svg");
    }

    /**
     * True for an item that points at an entry of its list.
     */
    public static boolean isValidItem(WordItem item) {
        // A count of -1 marks an item that is not tied to a list position.
        return item != null && item.getCount() != -1;
    }

    /**
     * False when a neighbouring entry has the same headword, as for homonyms.
     */
    public static boolean isItemUnique(Dictionary dictionary, WordItem item) {
        int index = item.getCount();
        String text = item.getText();
        // Only the direct neighbours are compared, so equal headwords count as duplicates only
        // when they are adjacent.
        if (index > 0 && dictionary.compareNormalized(dictionary.getWordText(index - 1), text) == 0) {
            return false;
        }
        // The last entry has no next entry to compare with.
        return index + 1 >= dictionary.getWordCount()
                || dictionary.compareNormalized(dictionary.getWordText(index + 1), text) != 0;
    }

    public static boolean hasWord(Dictionary dictionary, String word) {
        return dictionary.findPrefixIndex(word) != -1;
    }

    /**
     * Shows the title of the current list in the interface language.
     */
    public static void setTitle(TextView view, Dictionary dictionary) {
        view.setText(dictionary.getCurrentListInfo().getWord(getInterfaceLanguageCode()));
    }

    /**
     * The font of the word lists and the search box, which also holds the phonetic signs.
     */
    public static Typeface getDefaultTypeface(Context context) {
        if (defaultTypeface == null) {
            try {
                // A missing or unreadable font falls back to the default. The fallback is cached
                // too, so the asset is never tried again.
                defaultTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
            } catch (RuntimeException e) {
                defaultTypeface = Typeface.DEFAULT;
            }
        }
        return defaultTypeface;
    }

    /**
     * Maps the font size setting (65 to 285) to 9 to 29 points, times factor; 175 gives 19.
     */
    public static float getFontSize(int size, float factor) {
        return factor * (size + 34) / 11f;
    }

    public static float getScaledFontSize() {
        return getFontSize(ClientState.getFontSize(), 1.0f);
    }

    /**
     * The font size setting as a factor: the default 150 gives 1.5.
     */
    public static float getScaledIconSize() {
        return ClientState.getFontSize() / 100f;
    }

    /**
     * The value id of list titles: the engine code of the interface language.
     */
    public static int getInterfaceLanguageCode() {
        // Language codes hold the same bytes in the opposite order to engine codes.
        return reverseBytes(ClientState.getLanguage().getCode());
    }

    public static int getHighlightColor(Context context) {
        return context.getResources().getColor(R.color.highlight);
    }

    /**
     * The text shown by an empty favorites list, with the favorites icon in its place.
     */
    public static Spanned getHtmlWithFavIcon(Context context) {
        return Html.fromHtml(context.getString(R.string.favorites_empty), new DrawableImageGetter(context), null);
    }

    /**
     * Puts the interface language chosen in the application into the resources of context.
     */
    public static void applyLocale(Context context) {
        Locale locale = ((LaunchApplication) context.getApplicationContext()).getLocale();
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // The configuration is only updated when the locale differs, so repeated calls cost
        // nothing.
        if (!locale.equals(config.locale)) {
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public static void updateWebView(WebView webView) {
        // Posted, so the update runs on the UI thread after the work already queued for the view.
        webView.post(new WebViewInvalidator(webView));
    }

    public static void scheduleWebViewScroll(WebView webView) {
        // Runs half a second later, after the page has had time to lay out.
        webView.postDelayed(new WebViewRefresher(webView), 500L);
    }

    /**
     * The tab group an activity runs in, on which its dialogs are built; the activity itself
     * outside of a group.
     */
    public static Activity getRootActivity(Activity activity) {
        Activity root = activity;
        // Stops at the first TabGroupActivity or at the topmost activity.
        while (!(root instanceof TabGroupActivity) && root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /**
     * The tab host among the parents of the activity, or null.
     */
    public static OALDTabActivity getTabActivity(Activity activity) {
        Activity parent = activity;
        while (parent != null && !(parent instanceof OALDTabActivity)) {
            parent = parent.getParent();
        }
        // Casting null gives null when no tab host is found.
        return (OALDTabActivity) parent;
    }

    public static Context getDialogContext(Activity activity) {
        // Only one level up, unlike getRootActivity.
        return activity.getParent() != null ? activity.getParent() : activity;
    }

    /**
     * Opens the screen in the tab group of the activity, above it.
     */
    public static void startTabActivity(Activity activity, Intent intent) {
        ((TabGroupActivity) activity.getParent()).startTab(intent.getComponent().getClassName(), intent);
    }

    /**
     * Without a loaded dictionary the main screen is started again, which loads it, and the
     * activity closes; returns true then.
     */
    public static boolean restartIfNotLaunched(Activity activity, Launcher launcher) {
        if (launcher.isDictManagerReady()) {
            return false;
        }
        // The activity is finished so that it does not stay under the restarted main screen.
        activity.startActivity(DownloadUtils.createForceIntent(activity));
        activity.finish();
        return true;
    }

    /**
     * Opens the article of the item; result 3 brings back the word it ended on.
     */
    public static void openTranslation(Activity activity, WordItem item) {
        Intent intent = new Intent(activity, TranslateActivity.class);
        intent.putExtra("type", 101);
        intent.putExtra("item", item);
        intent.putExtra("dict", true);
        // openTranslation, openAdditional and openAdditionalActivity all use request code 201; the
        // extras tell the screens apart.
        activity.startActivityForResult(intent, 201);
    }

    /**
     * Opens the article of the word, looked up in the current list.
     */
    public static void openDictionary(Activity activity, String word) {
        Launcher launcher = ((LaunchApplication) activity.getApplicationContext()).getLauncher();
        Intent intent = new Intent(activity, TranslateActivity.class);
        intent.putExtra("type", 100);
        intent.putExtra("word", word);
        // The list current when the article opens; a later change of list does not affect it.
        intent.putExtra("dictId", launcher.getDictionary().getCurrentDictionaryId());
        activity.startActivity(intent);
    }

    public static void openDictionaryTab(Activity activity) {
        // Needs a tab host among the parents: getTabActivity returns null otherwise, and this line
        // then throws.
        getTabActivity(activity).selectTab(OALDTabActivity.TabsName.dictionary.name());
    }

    /**
     * Opens entry wordIndex of list dictIndex on its own screen; a link followed there comes back
     * as the "url" of the result.
     */
    public static void openAdditional(TranslateProgressActivity activity, String label, int dictIndex, int wordIndex,
                                      String translation) {
        Intent intent = new Intent(activity, AdditionalActivity.class);
        intent.putExtra("type", 102);
        intent.putExtra("additional", true);
        intent.putExtra("dictId", dictIndex);
        intent.putExtra("wordId", wordIndex);
        intent.putExtra("label", label);
        activity.startActivityForResult(intent, 201);
    }

    public static void openAdditionalActivity(Activity activity, int listIndex, int wordIndex) {
        Intent intent = new Intent(activity, AdditionalActivity.class);
        intent.putExtra("type", 102);
        intent.putExtra("additional", true);
        intent.putExtra("dictId", listIndex);
        intent.putExtra("wordId", wordIndex);
        activity.startActivityForResult(intent, 201);
    }

    /**
     * Result of the serial check: an accepted serial ("sn") is stored and handed to the engines.
     */
    public static void handleActivityResult(Activity activity, int resultCode, Intent data) {
        // Anything but RESULT_OK with a serial leaves the stored state unchanged.
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("sn") == null) {
            return;
        }
        // The serial and its activation time are stored first, then the restore flag is saved, so
        // the stored state is complete before the engines are told.
        Helper.setSerialNumber(activity, data.getStringExtra("sn"));
        Helper.setLastActivation(activity, System.currentTimeMillis());
        Helper.setNeedRegistration(activity, true);
        ClientState.setRestoreFlag(true);
        ClientState.saveRestoreFlag(activity);
        Launcher launcher = ((LaunchApplication) activity.getApplicationContext()).getLauncher();
        // With no ready dictionary the engines are not updated here; only the stored values
        // change.
        if (launcher != null && launcher.isDictManagerReady()) {
            Launcher.updateRegistration(launcher, true);
        }
    }

    public static Dialog createModalDialog(Context context, DialogInterface.OnClickListener listener, int messageId,
                                           Object... args) {
        return new AlertDialog.Builder(context)
                .setMessage(context.getString(messageId, args))
                .setPositiveButton(R.string.ok, listener)
                .setCancelable(false)
                .create();
    }

    public static Dialog createCancelableDialog(Context context, DialogInterface.OnClickListener listener, int titleId,
                                                int positiveId, int messageId) {
        return new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(positiveId, listener)
                .setCancelable(true)
                .create();
    }

    public static Dialog createDialog(Context context, DialogInterface.OnClickListener listener, int messageId,
                                      int titleId, int negativeId, int positiveId) {
        // Both buttons share one listener; the which argument tells them apart.
        return new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setNegativeButton(negativeId, listener)
                .setPositiveButton(positiveId, listener)
                .create();
    }

    /**
     * A toast, so the message stays on screen when the activity closes right after.
     */
    public static void showMessage(Context context, int messageId) {
        // An empty array picks the Object[] overload, not the one with an icon.
        showMessage(context, messageId, new Object[0]);
    }

    /**
     * Takes the format arguments as an array, not as varargs, so that calls with an icon and a
     * message pick the overload below.
     */
    public static void showMessage(Context context, int messageId, Object[] args) {
        Toast.makeText(context, context.getString(messageId, args), Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, int iconId, int messageId, Object... args) {
        TextView text = new TextView(context);
        text.setText(context.getString(messageId, args));
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        // 8 is in pixels, not dp.
        text.setCompoundDrawablePadding(8);
        text.setBackgroundResource(android.R.drawable.toast_frame);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast(Context context, int messageId) {
        // Short, unlike showMessage, which stays long.
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
