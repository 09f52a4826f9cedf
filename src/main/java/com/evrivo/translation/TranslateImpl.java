/*
 * Drives a dictionary translation page shown in a WebView. It loads HTML, intercepts link clicks
 * through TranslateWebViewClient and routes each scheme in handleUrl to a launcher action, a
 * sound, an image or table viewer, mail, registration or a purchase page. Back and forward
 * movement walks the launcher's history by pageIndex. ProgressHandler shows a delayed loading
 * dialog, and JavaScriptEvrivo gives page scripts colors and a translate call, which runs on the
 * main thread and feeds back into handleUrl. setWebView must come before loadHtml, clearPage,
 * handleUrl's link branch or the script calls, since these use the stored webView.
 */
package com.evrivo.translation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrivo.core.AboutHelper;
import com.evrivo.core.ClientState;
import com.evrivo.core.DialogUtils;
import com.evrivo.core.FastHelpActicle;
import com.evrivo.core.History;
import com.evrivo.core.Launcher;
import com.evrivo.core.ThemeManager;
import com.evrivo.core.Utils;
import com.evrivo.core.WindowBuy;
import com.evrivo.core.WordItem;
import com.evrivo.reg.oald.AboutActivity;
import com.evrivo.reg.oald.R;
import com.evrivo.reg.oald.TranslateActivity;
import com.evrivo.reg.oald.WebImage;
import com.evrivo.reg.oald.settings.SettingsActivity;

import java.net.URLDecoder;
import java.util.List;

public class TranslateImpl implements ITranslationTarget {
    Activity activity;
    Launcher launcher;
    /**
     * Index into history of the entry shown. nextItem and previousItem keep it within 0..size-1,
     * and clearNavigation resets it to 0.
     */
    int pageIndex = 0;
    private Handler progressHandler;
    private WebView webView;
    /**
     * Set once, by TranslateWebViewClient on the first finished translation page, and not reset
     * anywhere in this class.
     */
    WordItem initialItem = null;
    private WordItem selectedItem = null;
    private History history;
    /**
     * Package-visible so TranslateWebViewClient can call it; may be null, and each use checks for
     * that.
     */
    TranslateActivity.OnPageStatus pageStatusListener;
    /**
     * File URI of the help article, against which link handling and onPageFinished compare page
     * URLs.
     */
    String helpUrl;


	/**
	 * Builds the ProgressHandler and its dialog up front, and caches the launcher's history and
	 * the help file URI.
	 */
	public TranslateImpl(Activity activity, Launcher launcher) {
		this.activity = activity;
		this.launcher = launcher;
		progressHandler = new ProgressHandler(this.activity);
		history = this.launcher.getHistory();
		helpUrl = Uri.fromFile(FastHelpActicle.getHelpFile(this.activity)).toString();
	}

    /**
     * Only for an additional TranslateActivity: it records url as the last query, returns it to
     * the caller as the "url" extra with RESULT_OK, finishes and returns true. Otherwise it
     * returns false, and handleUrl opens the link in place.
     */
    private boolean openInActivity(Activity activity, String url) {
        boolean isOpenedInThisActivity = false;

        if (activity instanceof TranslateActivity && ((TranslateActivity) activity).isAdditional()) {
            launcher.setLastQuery(url);
            Intent intent = new Intent();
            intent.putExtra("url", url);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            isOpenedInThisActivity = true;
        }

        return isOpenedInThisActivity;
    }

    /**
     * Closes the launcher's current dialog only when one exists and the loader is idle, so a
     * dialog open during loading stays up.
     */
    private void dismissDialog() {
        if (launcher.getCurrentBuilder() != null && launcher.isLoaderIdle()) {
            launcher.getCurrentBuilder().dismiss();
        }
    }

    /**
     * Blanks the page and closes any idle dialog before the launcher shows the history entry at
     * pageIndex; the listener gets onPageError, as on every notifyStatusListener call.
     */
    private void showCurrentItem() {
        clearPage();
        dismissDialog();

        WordItem item = history.getItem(pageIndex);
        notifyStatusListener();

        Launcher.showItem(launcher, item);
    }
    private void notifyStatusListener() {
        if (pageStatusListener != null) {
            pageStatusListener.onPageError();
        }

    }
    public final WebView getWebView() {
		return webView;
	}
    public final void setWebView(WebView webView) {
		this.webView = webView;
	}

    /**
     * Both buttons start enabled and are turned off by position. With 3 entries, index 0 disables
     * previous only, index 2 disables next only and index 1 keeps both; a single entry at index 0
     * disables both.
     */
    public final void updateNavButtons(ImageButton nextButton,
            ImageButton previousButton) {
        nextButton.setEnabled(true);
        previousButton.setEnabled(true);
        int count = history.size();

        if (pageIndex <= 0) {
            if (count == 1) {
                nextButton.setEnabled(false);
                previousButton.setEnabled(false);
            } else {
                previousButton.setEnabled(false);
            }

        } else {

            // The pre-decrement turns the size into the last valid index before the comparison.
            if (pageIndex == --count) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
                previousButton.setEnabled(true);
            }
        }
    }

    public final void saveToHistory(WordItem item) {
        history.pushRecent(item);

    }

    public final void setPageStatusListener(
            TranslateActivity.OnPageStatus pageStatusListener) {
        this.pageStatusListener = pageStatusListener;

    }

    public final void loadHtml(String html) {
        // The fake:/translation base URL is what onPageFinished and the in-page link branch
        // recognize as a translation page.
        webView.loadDataWithBaseURL("fake:/translation", html,
                "text/html", "UTF-8", null);
    }

    /**
     * Returns true for each recognized scheme, so the WebView does not load the URL itself, and
     * false for any other. Example: dict:/5?lang=...#word reads dictId 5 from the first path
     * segment, passes the lang value as given and opens "word".
     */
    public final boolean handleUrl(Activity activity, String url) {
        boolean result = false;

        Uri uri = Uri.parse(url);
        // The url must carry a scheme, since equals is called on it below without a null check.
        String scheme = uri.getScheme();
        List<String> pathSegments;
        int dictId = 0;

        // Table links leave the launcher's dialog open, while every other scheme first tries to
        // close it.
        if (!scheme.equals("table")) {
            dismissDialog();
        }

        pathSegments = uri.getPathSegments();
        // dictId stays 0 when the first path segment is missing or not a number, as with mailto or
        // http links.
        try {
            dictId = Integer.parseInt(pathSegments.get(0));
        } catch(Exception e) {
        }

        if (scheme.equals("dict")) {
            String wordLangFlags = uri.getQueryParameter("lang");
            if (!openInActivity(activity, url)) {
                String wordFragment = URLDecoder.decode(uri.getFragment());

                // Resetting pageIndex to 0 before the word opens lets onPageFinished save the new
                // page to history.
                clearNavigation();
                notifyStatusListener();

                launcher.openWordById(wordFragment, wordLangFlags);
            }
            result = true;
        } else if (scheme.equals("sound")) {
            String id = uri.getQueryParameter("id");
            // The id query value must be an integer, and a missing or bad one throws
            // NumberFormatException here.
            launcher.playEntry(dictId, Integer.valueOf(id));

            result = true;
        } else if (scheme.equals("extsnd")) {
            int extDictId = Integer.valueOf(uri.getQueryParameter("extDixtId"));
            // getFragment has already decoded once. Hiding % behind a placeholder stops a second
            // decode of escapes or a failure on a lone %, so this pass mostly turns + into spaces,
            // e.g. my+sound%.mp3 becomes my sound%.mp3.
            String fileName = URLDecoder.decode(uri.getFragment().replace("%", "<percentage>")).replace("<percentage>", "%");
            boolean needToShowDialog = SettingsActivity.shouldShowSoundDialog(this.activity);

            // Asks first only when the setting requests it and the launcher lacks the sound, and
            // otherwise plays it at once.
            if (needToShowDialog && !launcher.hasSound(extDictId)) {
                if (!this.activity.isFinishing()){
                    Utils.applyLocale(Utils.getRootActivity(this.activity));
                    AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getRootActivity(this.activity));
                    builder.setTitle(R.string.sound_dialog_title);

                    LayoutInflater li = this.activity.getLayoutInflater();
                    View v = li.inflate(R.layout.info_dialog, null);

                    TextView title = (TextView) v.findViewById(R.id.info_title);
                    title.setText(R.string.enable_sound_files);

                    builder.setView(v);
                    builder.setNegativeButton(R.string.doNotEnable, new DismissClickListener(this));

                    // The positive button plays the sound through OpenDictClickListener, and the
                    // negative one only dismisses.
                    builder.setPositiveButton(R.string.askAfterExit, new OpenDictClickListener(this, extDictId, dictId, fileName));
                    builder.create().show();
                }
            } else {
                launcher.playSound(this.activity, extDictId, dictId, fileName);
            }

            result = true;
        } else if (scheme.equals("link")) {
            String id = uri.getFragment();
            // self=true keeps the jump inside the current page, and any other or missing value
            // counts as false.
            boolean inner = Boolean.parseBoolean(uri.getQueryParameter("self"));

            if (inner) {

                String href = "fake:/translation";
                if (webView.getUrl().startsWith("file:///")) {
                    href = helpUrl;
                }
                // Restores the WordItem tagged on the WebView as current before the anchor load,
                // because onPageFinished reads ClientState's current item.
                Object tag = webView.getTag();
                if (tag != null && tag instanceof WordItem) {
                    ClientState.setCurrentWordItem((WordItem)tag);
                }
                webView.loadUrl(href + "#" + id);
            } else if (!openInActivity(activity, url)) {
                int item_id = Integer.parseInt(uri.getQueryParameter("id"));
                // type is an ordinal into NavigationTypeEnum, and a value outside its range throws
                // ArrayIndexOutOfBoundsException.
                HTMLBuilder.NavigationTypeEnum nav = HTMLBuilder.NavigationTypeEnum.values()[Integer.parseInt(uri.getQueryParameter("type"))];

                // Both branches navigate the same way; only a dictId found in the dictionary list
                // first notifies the listener and resets navigation.
                if (!launcher.getDictManager().getDictionaryLists().contains(dictId)){
                    launcher.navigate(dictId, item_id, nav, id);
                } else {
                    notifyStatusListener();
                    clearNavigation();
                    launcher.navigate(dictId, item_id, nav, id);
                }
            }

            result = true;
        } else if (scheme.equals("info")) {
            String wordPartOfSpeechIndexAndTargetPath =  uri.getFragment();
            // Resets pageIndex to 0 without trimming history, then opens the fragment's path in
            // dictionary dictId.
            pageIndex = 0;
            launcher.openWordInDict(dictId, wordPartOfSpeechIndexAndTargetPath);

            result = true;
        } else if (scheme.equals("image")) {
        	// The language id is the part of the path before the first underscore, with slashes
        	// removed, e.g. /3_pic gives 3. A non-negative id without images still returns true,
        	// so the click is consumed and nothing opens.
        	Integer languageId = Integer.parseInt(uri.getPath().replaceAll("/", "").split("_")[0]);
        	if(languageId >= 0 && !launcher.hasImage(languageId)) {
        		result = true;
        	} else {
            	Intent intent = new Intent(this.activity, WebImage.class);
            	intent.putExtra("tag", "img");  //"img, table"
            	Uri.Builder bld = new Uri.Builder();
            	// Rebuilds the link as http with the same authority and the still-encoded path for
            	// WebImage.
            	bld.scheme("http").encodedAuthority(uri.getAuthority()).encodedPath(uri.getPath());
            	String encodedUri = bld.build().toString();
            	intent.putExtra("url", encodedUri);
            	this.activity.startActivity(intent);

            	result = true;
        	}

        } else if (scheme.equals("table")) {
        	Intent intent = new Intent(this.activity, WebImage.class);
        	intent.putExtra("tag", "table");  //"img, table"
        	// Passes the path without its leading slash.
        	intent.putExtra("url", uri.getPath().substring(1));
            this.activity.startActivity(intent);

            result = true;
        } else if (scheme.equals("mailto")){
            // Mails the mailto address with the about text as the body.
            String body = new AboutHelper(this.activity).getAboutText(this.activity);
            AboutActivity.sendEmail(this.activity, url, body);

            result = true;
        } else if (scheme.equals("http")){

           // The authority Registration opens the registration input dialog, and any other http
           // link is decoded and opened as a buy page.
           if (uri.getAuthority().equals("Registration")){
              DialogUtils di = DialogUtils.getInstance();
              di.setActivity(this.activity);
              di.showInputDialog();
            } else {
              String decodeUrl = URLDecoder.decode(url);
              WindowBuy.openBuyPage(this.activity, decodeUrl);
            }
            result = true;
        }

        return result;
    }

    public final void clearPage() {
        webView.stopLoading();
        webView.loadData("", "text/html", "UTF-8");
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);



        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Page scripts reach JavaScriptEvrivo under the name Android.
        webView.addJavascriptInterface(new JavaScriptEvrivo(this, activity), "Android");

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setWebViewClient(new TranslateWebViewClient(this));
    }

    public final void setSelectedItem(WordItem item) {
        selectedItem = item;
    }

    /**
     * Steps forward and shows the entry only if it exists, and otherwise undoes the step so
     * pageIndex stays at size-1.
     */
    public final void nextItem() {
        ++pageIndex;
        if (pageIndex < history.size()) {
            showCurrentItem();
        } else {
            --pageIndex;
        }
    }

    /**
     * Steps back and shows the entry only if the index is still at least 0, and otherwise undoes
     * the step so pageIndex stays at 0.
     */
    public final void previousItem() {
        --pageIndex;
        if (pageIndex >= 0) {
            showCurrentItem();
        } else {
            pageIndex++;
        }
    }

    public final void clearNavigation() {
        // Passes the current pageIndex to removeOldest before the index is reset.
        history.removeOldest(pageIndex);
        pageIndex = 0;
    }

    public final Handler getHandler() {
        return progressHandler;
    }

    public final WordItem getInitialItem() {
        return initialItem;
    }

    public final WordItem getSelectedItem() {
        // Falls back to ClientState's current item while none has been selected.
        return selectedItem != null ? selectedItem : ClientState.getCurrentWordItem();
    }


    public final void showAll() {
        // Calls ShowAll, which must be defined by the loaded page's own script.
        webView.loadUrl("javascript:ShowAll()");
    }

    public final void hideElements() {
        webView.loadUrl("javascript:HideElements()");
    }

    /**
     * Uses the looper of the thread that constructs it, through Handler's no-argument constructor.
     */
    public static class ProgressHandler extends Handler {
        final Activity activity;
        final ProgressDialog progressDialog;

        public ProgressHandler(Activity activity) {
            this.activity = activity;
            progressDialog = new ProgressDialog(resolveActivity());
            progressDialog.setMessage(activity.getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }

        /**
         * For an embedded child activity, the parent is used both to build the dialog and to check
         * isFinishing.
         */
        private Activity resolveActivity() {
            final Activity targetActivity;
            if (activity.isChild()) {
                targetActivity = activity.getParent();
            } else {
                targetActivity = activity;
            }
            return targetActivity;
        }

        public final boolean isProgressShowing() {
            return progressDialog.isShowing();
        }

        // 0: loading started, 13: show the progress dialog, 14: hide it
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Delayed start: a 14 processed within the second removes the pending 13, so a quick
                // load shows no dialog.
                sendMessageDelayed(obtainMessage(13), 1000);
                break;

            case 13:
                // Skipped when the dialog is already showing or the target activity is finishing,
                // so repeated 13 messages show a single dialog.
                if (!progressDialog.isShowing()) {
                    Activity targetActivity = resolveActivity();
                    if (!targetActivity.isFinishing()) {
                        progressDialog.show();
                    }
                }
                break;

            case 14:
                removeMessages(13);
                if (progressDialog.isShowing()) {
                    Activity targetActivity = resolveActivity();
                    if (!targetActivity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
                break;

            default:
                super.handleMessage(msg);
            }
        }
    }

    /**
     *
     * Class for operations which must be accessed from javascript
     *
     */
    public static class JavaScriptEvrivo {
        final TranslateImpl owner;
        /**
         * Both CSS strings are computed once in the constructor, and later highlight or theme
         * changes do not reach them.
         */
        private final String colorCss;
        private final String backgroundCss;
        private Context context;
        private Handler handler;

        public JavaScriptEvrivo(TranslateImpl owner, Context context) {
        	this.owner = owner;
            this.context = context;
            // @JavascriptInterface calls arrive on a WebView background thread, so translate posts
            // its work to the main looper.
            handler = new Handler(context.getMainLooper());
            colorCss = toJsRgbaColor( Utils.getHighlightColor(context) );
            backgroundCss = toJsRgbaColor( ThemeManager.getThemeColor(owner.activity) );
        }

        /**
         * Splits an ARGB int into rgba() with alpha taken as the top byte minus 40, over 255. For
         * example, 0xFF336699 gives rgba(51,102,153,0.84313726), and an alpha byte under 40 gives
         * a negative alpha.
         */
        private String toJsRgbaColor(int color) {
            return "rgba(" + Integer.toString(color >>> 16 & 0xFF) + "," +
                    Integer.toString(color >>> 8 & 0xFF) + "," +
                    Integer.toString(color  & 0xFF) + "," +
                    Float.toString(((color >>> 24) - 40) / 255F)  + ")" ;
        }

        @JavascriptInterface
        public String color() {
            return colorCss;
        }

        @JavascriptInterface
        public String background() {
            return backgroundCss;
        }

        @JavascriptInterface
        public void translate(String word, String alias) {
            // Returns at once; TranslateJsRunnable does the work later on the main thread.
            handler.post(new TranslateJsRunnable(this, word, alias));
        }

        /**
         * alias is one prefix character followed by a style index, e.g. x12 selects style 12. That
         * style's language int is byte-reversed and written in decimal as the lang parameter.
         */
        final void translateImpl(String word, String alias) {
            StringBuffer normalized = new StringBuffer();
            SldStyleInfo styleItem = owner.launcher.getDictionary().getStyleInfo().get(Integer.parseInt(alias.substring(1)));
            String languageName = String.valueOf(Utils.reverseBytes(styleItem.getLanguage()));
            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                boolean add = true;
                // Drops whitespace, ASCII punctuation, apostrophes and further characters given by
                // numeric value, keeping everything else, so "(run!)" becomes run.
                add = add && c != ' ' && c != '\n' && c != '\t';
                add = add && c != '.' && c != ',' && c != '!' && c != '?';
                add = add && c != ';' && c != ':' && c != '(' && c != ')';
                add = add && c != '~' && c != '/' && c != '[' && c != ']';
                add = add && c != '<' && c != '>' && c != (char) 160 && c != 8226;
                add = add && c != 183 && c != 12539 && c != 65440 && c != '\'';
                add = add && c != 8217;

                // The range checks run only for characters that passed the single-character tests.
                if (add) {
                    add = add && !(c >= 12288 && c <= 12320);
                    add = add && !(c >= 65281 && c <= 65295);
                    add = add && !(c >= 65306 && c <= 65312);
                    add = add && !(c >= 65339 && c <= 65344);
                    add = add && !(c >= 65371 && c <= 65381);
                    add = add && !(c >= 65504 && c <= 65518);
                }
                if (add) {
                    normalized.append(word.charAt(i));
                }
            }
            // Builds dict:/<current dictionary id>?lang=<language>#<word> and handles it like a
            // clicked dict link.
            String url = "dict:/" + owner.launcher.getDictionary().getCurrentDictionaryId()
                    + "?lang=" + languageName + "#"
                    + normalized.toString();
            owner.handleUrl(owner.activity, url);
        }
    }
}
