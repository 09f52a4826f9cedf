package com.evrivo.reg.oald;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.evrivo.core.History;
import com.evrivo.core.WordItem;
import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.translation.TranslateImpl.JavaScriptEvrivo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewAnimator;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Articles (C4-C7, demo page): open from the list, follow links, navigate, hide blocks, pictures. */
@RunWith(AppTestRunner.class)
@Config(shadows = {TranslateActivityTest.ShadowPageWebView.class, TranslateActivityTest.ShadowNextViewSwitcher.class})
public class TranslateActivityTest {

    /**
     * As Android's WebView, a page loaded with loadDataWithBaseURL tells the client it has
     * finished, and its history entry (getUrl) defaults to "about:blank".
     */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        /**
         * Page-load callbacks are switched on for this load only and switched off after it.
         */
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl == null ? "about:blank" : historyUrl);
            performNoPageLoadClientCallbacks();
        }
    }

    /** Robolectric keeps the shown child apart from ViewSwitcher's own: the next view follows it. */
    @Implements(ViewSwitcher.class)
    public static class ShadowNextViewSwitcher extends ShadowViewAnimator {
        @Implementation
        protected View getNextView() {
            // With two children, the next view is whichever one is not displayed.
            return ((ViewGroup) realView).getChildAt(getDisplayedChild() == 0 ? 1 : 0);
        }
    }

    /** Starts the app behind the gate, taps the headword in the list and opens its article. */
    static TranslateActivity open(String headword, int nth) throws Exception {
        AppHost.installBases();
        Activity tabs = AppHost.launch(OALDTabActivity.class);
        Activity group = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        DictionaryActivity dict = (DictionaryActivity) ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
        ListView list = dict.findViewById(R.id.ListViewWords);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // nth counts down only on matching rows, so nth 1 taps the second row with that
            // headword. With no such row nothing is tapped and next is null.
            if (headword.equals(((WordItem) adapter.getItem(i)).getText()) && nth-- == 0) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), next.getComponent().getClassName());
        TranslateActivity tr = Robolectric.buildActivity(TranslateActivity.class, next).setup().get();
        settle(tr);
        return tr;
    }

    /** Runs the app until the article it is loading has been handed to the WebView. */
    static void settle(TranslateActivity tr) {
        // The first round always runs, since the progress may not have started yet; there are 20
        // rounds at most.
        for (int i = 0; i < 20 && (i == 0 || tr.isProgressRunning()); i++) {
            AppHost.idle();
        }
    }

    static String page(TranslateActivity tr) {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(tr.translator.getWebView()).getLastLoadDataWithBaseURL();
        // A page loaded some other way fails here.
        assertEquals("fake:/translation", load.baseUrl);
        return load.data;
    }

    /** What a tap on a link in the page does: the WebView hands its URL to the page's client. */
    static void follow(TranslateActivity tr, String url) {
        WebView view = tr.translator.getWebView();
        // True means the app handled the link instead of letting the WebView load it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        settle(tr);
    }

    static void click(TranslateActivity tr, int id) {
        assertTrue(tr.findViewById(id).isEnabled());
        tr.findViewById(id).performClick();
        settle(tr);
    }

    @Test
    public void opensEntryFromListWithItsArticle() throws Exception {
        TranslateActivity tr = open("apple", 0);
        String html = page(tr);
        assertTrue(html, html.contains("<span class = \"S0\">apple</span>"));
        assertTrue(html, html.contains(".S0 {\n\tcolor :#1F3F7F;"));
        assertTrue(html, html.contains("ˈæpl/"));
        assertTrue(html, html.contains("<span class = \"S5\">an apple tree; She ate an apple after lunch.</span>"));
        assertTrue(html, html.contains("<a onClick=\"l(0,13,0,'false','');\"><span class = \"S2\">fruit</span></a>"));
        assertTrue(html, html.contains("<script src=\"file:///android_asset/functions.js\">"));
        // one page in the session: nothing to go back or forward to; the show/hide toggle is offered
        assertFalse(tr.findViewById(R.id.back).isEnabled());
        assertFalse(tr.findViewById(R.id.forward).isEnabled());
        assertEquals(View.VISIBLE, tr.findViewById(R.id.toggle).getVisibility());
    }

    @Test
    public void linkOpensEntryAndBackForwardWalkTheSession() throws Exception {
        TranslateActivity tr = open("apple", 0);
        // The URL a link's onClick gives: l(0,13,0,'false','') becomes
        // link:/0?id=13&type=0&self=false#, with the last argument after the #.
        follow(tr, "link:/0?id=13&type=0&self=false#");
        assertTrue(page(tr).contains("\"S0\">fruit</span>"));
        assertFalse(tr.findViewById(R.id.forward).isEnabled());
        click(tr, R.id.back);
        assertTrue(page(tr).contains("<span class = \"S0\">apple</span>"));
        assertFalse(tr.findViewById(R.id.back).isEnabled());
        click(tr, R.id.forward);
        assertTrue(page(tr).contains("\"S0\">fruit</span>"));
    }

    @Test
    public void aWordOpenedTwiceInARowIsKeptOnceInTheSession() {
        History history = new History();
        WordItem item = new WordItem();
        item.setText("went");
        item.setBaseForm("go");
        history.pushRecent(item);
        history.pushRecent(item);
        assertEquals(1, history.size());
    }

    @Test
    public void anchorInfoLinkAndWordTap() throws Exception {
        TranslateActivity tr = open("go", 0);
        WebView view = tr.translator.getWebView();
        String html = page(tr);
        assertTrue(html, html.contains("<a onClick=\"l(0,14,0,'true','idioms');\">"));
        assertTrue(html, html.contains("<a name=\"idioms\">"));
        // self=true with an anchor stays on the page and only jumps to the anchor, so the last
        // loaded URL is that anchor on the same base.
        follow(tr, "link:/0?id=14&type=0&self=true#idioms");
        assertEquals("fake:/translation#idioms", shadowOf(view).getLastLoadedUrl());
        // an information page of the other list, by its title
        follow(tr, "info:/1#Irregular verbs");
        html = page(tr);
        assertTrue(html, html.contains("<span class = \"S0\">Irregular</span>"));
        assertTrue(html, html.contains("<a onClick=\"l(0,23,0,'false','');\"><span class = \"S2\">run</span></a>"));
        // a tap on a plain word: functions.js hands it with its style class to the "Android" bridge
        ((JavaScriptEvrivo) shadowOf(view).getJavascriptInterface("Android")).translate("run.", "S1");
        settle(tr);
        // The tapped text keeps its trailing period, yet the article still opens on run.
        assertTrue(page(tr).contains("\"S0\">run</span>"));
    }

    @Test
    public void linkFromAnInformationPageComesBackToTheArticle() throws Exception {
        TranslateActivity tr = open("go", 0);
        // an information page opens on a screen of its own, in additional mode
        assertTrue(page(tr).contains("<a onClick=\"l(1,1,0,'false','');\"><span class = \"S2\">irregular verbs</span></a>"));
        // A link into list 1 is started for a result instead of being opened in place.
        follow(tr, "link:/1?id=1&type=0&self=false#");
        Intent intent = shadowOf(tr).getNextStartedActivityForResult().intent;
        AdditionalActivity info = Robolectric.buildActivity(AdditionalActivity.class, intent).setup().get();
        settle(info);
        assertTrue(page(info).contains("\"S0\">Irregular</span>"));
        // Additional mode hides the top controls.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.top_controls).getVisibility());
        // its links are handed back to the article screen, which opens them
        follow(info, "link:/0?id=23&type=0&self=false#");
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The two screens are built separately, so the result is handed to the article by hand.
        shadowOf(tr).receiveResult(intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        settle(tr);
        assertTrue(page(tr).contains("\"S0\">run</span>"));
    }

    // The velocity is the distance times 20: going from 400 to 80 gives -6400, a swipe to the
    // left.
    static void fling(TranslateActivity tr, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // what the switcher's gesture detector reports for a horizontal swipe
        new SwitcherGestureListener(tr).onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 300, 0), (toX - fromX) * 20, 0);
        settle(tr);
    }

    @Test
    public void swipeMovesToNeighbourWordsOfTheList() throws Exception {
        TranslateActivity tr = open("apple", 0);
        WebView applePage = tr.translator.getWebView();
        // A left swipe moves on to the next word, bank, shown on the switcher's other WebView.
        fling(tr, 400, 80);
        assertTrue(page(tr).contains("<span class = \"S0\">bank</span>"));
        assertNotSame(applePage, tr.translator.getWebView());
        // back to the first word: the page kept in the switcher comes back
        fling(tr, 80, 400);
        assertSame(applePage, tr.translator.getWebView());
        assertEquals("apple", tr.translator.getSelectedItem().getText());
        // nothing before the first word
        fling(tr, 80, 400);
        // A right swipe at the first word changes nothing.
        assertSame(applePage, tr.translator.getWebView());
        // the release that ends a vertical scroll is kept from the article, not taken as a tap
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0);
        SwitcherGestureListener gestures = new SwitcherGestureListener(tr);
        gestures.onDown(down);
        // The finger moved up by 150, the difference 400 - 250, passed as distanceY.
        gestures.onScroll(down, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 250, 0), 0, 150);
        assertTrue(((ViewGroup) tr.switcher.getCurrentView())
                .onInterceptTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 200, 250, 0)));
    }

    @Test
    public void toggleHidesAndShowsBlocksAfterFirstConfirm() throws Exception {
        TranslateActivity tr = open("apple", 0);
        WebView view = tr.translator.getWebView();
        assertTrue(page(tr).contains("<DIV class=\"examples\" id=\"hide-body-2\" name=\"examples\"  style=\"display: inline;\">"));
        tr.findViewById(R.id.toggle).performClick();
        // the first time, a dialog asks whether to choose the blocks in the settings; "no" just hides
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // No still hides the blocks on the current page, by script.
        assertEquals("javascript:HideElements()", shadowOf(view).getLastLoadedUrl());
        // the next article comes with the named blocks hidden
        follow(tr, "link:/0?id=13&type=0&self=false#");
        String html = page(tr);
        assertTrue(html, html.contains("name=\"phonetics\"  style=\"display: none;\">"));
        assertTrue(html, html.contains("function HideElements()\n{\n\tvar tagsToHide = new Array("));
        tr.findViewById(R.id.toggle).performClick();
        // No new dialog appears: the question is asked the first time only.
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertEquals("javascript:ShowAll()", shadowOf(tr.translator.getWebView()).getLastLoadedUrl());
    }

    /** The picture as the WebView gets it: from the app's resource server on loopback. */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static byte[] picture(int n) throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root. The stub holds tab-separated lines of PIC, a number, b64 and the data.
        String data = new String(Files.readAllBytes(Paths.get("stubs/data/oald_words.sdc")), StandardCharsets.UTF_8);
        // The tab after n keeps 1 from matching 11.
        Matcher pic = Pattern.compile("\nPIC\t" + n + "\tb64\t(\\S+)").matcher(data);
        assertTrue(pic.find());
        return Base64.getDecoder().decode(pic.group(1));
    }

    static Matcher find(String regex, String html) {
        Matcher m = Pattern.compile(regex).matcher(html);
        assertTrue(html, m.find());
        return m;
    }

    @Test
    public void picturesInlineFromTheResourceServerAndZoomed() throws Exception {
        TranslateActivity tr = open("apple", 0);
        Matcher img = find("<img style='max-width: 100% !important; height:[0-9.]+;' src=\"(http://localhost:[0-9]+/-1_-1_0_34_34.jpg)\" />", page(tr));
        // The served bytes must equal picture 0 of the stub exactly.
        assertArrayEquals(picture(0), fetch(img.group(1)));
        // an SVG picture is written into the page, sized for the screen
        follow(tr, "link:/0?id=6&type=0&self=false#");
        assertTrue(page(tr).contains("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"68.611755px\" height=\"68.611755px\" viewBox=\"0 0 48 48\">"));
        // a picture larger than 64 px links to the zoom view
        follow(tr, "link:/0?id=28&type=0&self=false#");
        // In the zoom link, the colon before the port is encoded as %3A.
        Matcher zoom = find("<a href=\"(image://localhost%3A[0-9]+/-1_-1_2_0_0.jpg)\"><img style='max-width: 100% !important; height:auto;' src=\"http://localhost:[0-9]+/-1_-1_2_68_51.jpg\" /></a>", page(tr));
        follow(tr, zoom.group(1));
        Intent intent = shadowOf(tr).getNextStartedActivity();
        WebImage image = Robolectric.buildActivity(WebImage.class, intent).setup().get();
        String html = shadowOf((WebView) image.findViewById(R.id.image_webview)).getLastLoadDataWithBaseURL().data;
        // The zoom view starts at zoom 1.0 and fetches the same file as picture 2.
        img = find("<img src=\"(http://localhost:[0-9]+/-1_-1_2_0_0.jpg)\" style=\"zoom:1.0\"/>", html);
        assertArrayEquals(picture(2), fetch(img.group(1)));
    }

    @Test
    public void lockedEntryInDemoShowsTheRegistrationPage() throws Exception {
        // The second bank entry is locked in the demo.
        TranslateActivity tr = open("bank", 1);
        String html = page(tr);
        assertTrue(html, html.contains("not available in the demo version"));
        assertTrue(html, html.contains("<a href=\"http://Registration/\">"));
        assertTrue(html, html.contains("<a href=\"mailto:911@vendor.example\">"));
        assertTrue(html, html.contains("<a href=\"http://www.vendor.example/support\">"));
        // split leaves one more piece than there are links, so the page has exactly four links.
        assertEquals(html, 4, html.split("<a href=").length - 1);
        // A locked page offers no show/hide toggle.
        assertEquals(View.GONE, tr.findViewById(R.id.toggle).getVisibility());
        follow(tr, "http://Registration/");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a free entry opens as before
        follow(tr, "link:/0?id=1&type=0&self=false#");
        assertTrue(page(tr).contains("\"S0\">bank</span>"));
    }

    @Test
    public void quickLoadShowsNoLoadingDialogAndBackgroundAlphaIsCss() throws Exception {
        TranslateActivity tr = open("apple", 0);
        // a load that ends within the second: the hide comes before the delayed show
        Handler progress = tr.getProgressHandler();
        progress.sendEmptyMessage(0);
        progress.sendEmptyMessage(14);
        // Idling two seconds runs any delayed show; the progress dialog must still be hidden after
        // it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(tr.isProgressShown());
        // a style's background under a locale that writes decimals with a comma
        SldStyleInfo style = new SldStyleInfo();
        // Alpha 255 gives 255/255 = 1.000000, which must be written with a point even under the
        // German locale, which uses a comma.
        style.setBackgroundColor(0xFFFF00);
        style.setBackgroundColorAlpha(255);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        String css = style.toString();
        // Restored so later tests keep the default locale.
        Locale.setDefault(locale);
        assertTrue(css, css.contains("rgba(255, 255, 0, 1.000000);"));
    }
}
