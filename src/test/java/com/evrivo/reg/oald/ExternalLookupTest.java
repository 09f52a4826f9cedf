/*
 * Plays another app asking the dictionary to look up selected text. ask() sends an intent to
 * StartTranslateActivity with client, query and value extras, runs its lifecycle and idles until
 * it finishes. The tests then read its result code and build the screen it started with next(). A
 * word or a form of it leads to TranslateActivity and a sentence to TranslateStrActivity with
 * linked words. A misspelling leads to SimilarItemsActivity, gibberish only to a toast, and
 * missing extras or bases give other result codes. shows() polls the WebView's last loaded page,
 * tags stripped, for the expected article text.
 */
package com.evrivo.reg.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Another app asks the dictionary to look up what its user selected. */
@RunWith(AppTestRunner.class)
public class ExternalLookupTest {

    /** Sends the request as another app does and waits until the screen has answered. */
    private static Activity ask(String value) {
        // The default query names dictionary id 0.
        return ask(value, "content://dictionary?dictId=0");
    }

    private static Activity ask(String value, String query) {
        Intent intent = new Intent(AppHost.app(), StartTranslateActivity.class);
        // A null value sends the intent with no extras at all.
        if (value != null) {
            intent.putExtra("client", "com.example.reader").putExtra("query", query)
                    .putExtra("value", value);
        }
        ActivityController<StartTranslateActivity> controller =
                Robolectric.buildActivity(StartTranslateActivity.class, intent).create();
        Activity screen = controller.get();
        if (!screen.isFinishing()) { // Android does not start an activity that finished in onCreate
            controller.start().postCreate(null).resume().visible();
        }
        // Every request must end with the screen finishing within 20 idle rounds.
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
            AppHost.idle();
        }
        assertTrue(screen.isFinishing());
        return screen;
    }

    /** Starts the screen that the given one started. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started intent must name the expected class before that screen is built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.idle();
        return screen;
    }

    /** Whether the article page given to the WebView shows the text, once the app has loaded it. */
    private static boolean shows(WebView page, String text) {
        for (int i = 0; i < 20; i++) {
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
            // Removing the tags lets text split by markup still match.
            if (loaded != null && loaded.data.replaceAll("<[^>]*>", "").contains(text)) {
                return true;
            }
            AppHost.idle();
        }
        return false;
    }

    private static boolean shows(TranslateActivity screen, String text) {
        // The article must show and the screen must stay open.
        return shows(screen.translator.getWebView(), text) && !screen.isFinishing();
    }

    @Test
    public void aWordOrAFormOfItOpensItsArticle() throws Exception {
        AppHost.installBases();
        AppHost.launch(OALDTabActivity.class);
        for (String word : new String[]{"apple", "apples"}) {
            Activity request = ask(word);
            // The word and its form "apples" both give result code 10 and open the same article.
            assertEquals(10, shadowOf(request).getResultCode());
            assertTrue(shows(next(request, TranslateActivity.class), "a round fruit"));
        }
        // a query with no dictionary id looks the word up in the current one
        assertEquals(10, shadowOf(ask("apple", "content://dictionary")).getResultCode());
    }

    @Test
    public void aSentenceShowsItsWordsHighlightedAndATapTranslatesEach() throws Exception {
        AppHost.installBases();
        AppHost.launch(OALDTabActivity.class);
        Activity request = ask("The dog ate the orange fruit.");
        assertEquals(12, shadowOf(request).getResultCode());
        TranslateStrActivity text = next(request, TranslateStrActivity.class);
        Spanned shown = (Spanned) ((TextView) text.findViewById(R.id.result_text)).getText();
        List<String> links = new ArrayList<>();
        for (TranslateStrUrlSpan link : shown.getSpans(0, shown.length(), TranslateStrUrlSpan.class)) {
            links.add(link.getURL());
        }
        // Only these four words are links; "The", "the" and the full stop are not.
        assertEquals(List.of("dog", "ate", "orange", "fruit"), links);
        BackgroundColorSpan[] marked = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        // The first highlighted word is "dog", whose article shows first.
        assertEquals("dog", shown.subSequence(shown.getSpanStart(marked[0]), shown.getSpanEnd(marked[0])).toString());
        assertTrue(shows(text.webView, "an animal with four legs"));

        // Link 2 is "orange" and link 1 below is "ate"; each tap loads that word's article into
        // the same WebView.
        shown.getSpans(0, shown.length(), TranslateStrUrlSpan.class)[2].onClick(text.textView);
        assertTrue(shows(text.webView, "a colour between red and yellow"));
        shown.getSpans(0, shown.length(), TranslateStrUrlSpan.class)[1].onClick(text.textView);
        assertTrue(shows(text.webView, "to put food in your mouth"));
    }

    @Test
    public void aMisspeltWordListsSimilarWordsAndGibberishIsNotFound() throws Exception {
        AppHost.installBases();
        AppHost.launch(OALDTabActivity.class);
        Activity request = ask("appel");
        // A misspelling gives result code 13 and a list of similar words.
        assertEquals(13, shadowOf(request).getResultCode());
        SimilarItemsActivity similar = next(request, SimilarItemsActivity.class);
        assertTrue(AppHost.texts(similar.getWindow().getDecorView()).contains("Words similar to \"appel\":"));
        ListView list = similar.listView;
        // The list's items are plain strings.
        assertEquals("apple", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        assertTrue(shows(next(similar, TranslateActivity.class), "a round fruit"));

        request = ask("qxzqv");
        // Gibberish gives result code 14, starts no screen and shows only a toast.
        assertEquals(14, shadowOf(request).getResultCode());
        assertNull(shadowOf(request).getNextStartedActivity());
        assertEquals("\"qxzqv\" was not found in the dictionary.",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void withoutExtrasTheCallIsCancelledAndWithoutBasesTheDictionaryIsNotAvailable() {
        // Storage is set up, but no bases are installed.
        AppHost.storage();
        // No extras cancel the request; a word with no bases gives result code 11.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ask(null)).getResultCode());
        assertEquals(11, shadowOf(ask("apple")).getResultCode());
        assertEquals("The dictionary is not available.",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
