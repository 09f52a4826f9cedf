/*
 * Robolectric tests that drive the tab activity's dictionary and favorites screens. Opening
 * entries from the dictionary list records them in history, and the article's add button records
 * favorites; both lists are then shown, reopened and emptied through confirm dialogs. A third test
 * seeds the preferences with Java-serialized, Base64-encoded item lists and checks that startup
 * removes those keys and shows their items. The helpers share the tabs controller: start runs
 * first, screen reaches a tab's nested screen, open launches an article from a tapped row and
 * pauses the tabs, and close finishes the article and resumes them.
 */
package com.evrivo.reg.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;
import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;

@RunWith(AppTestRunner.class)
public class HistoryFavoritesTest {
    /**
     * Set by start and read by every other helper, so start must run before screen, rows, open,
     * close or confirm.
     */
    private ActivityController<OALDTabActivity> tabs;

    /**
     * Builds and fully sets up the tab activity, then hands it to AppHost.follow before returning
     * it.
     */
    private OALDTabActivity start() {
        tabs = Robolectric.buildActivity(OALDTabActivity.class).setup();
        AppHost.follow(tabs.get());
        return tabs.get();
    }

    /**
     * Each tab hosts an ActivityGroup whose own local manager holds the visible screen, so the
     * screen is read two managers deep; the idle lets work queued by the tab switch run before the
     * lookup.
     */
    private Activity screen(String tab) {
        tabs.get().selectTab(tab);
        AppHost.idle();
        return ((ActivityGroup) tabs.get().getLocalActivityManager().getCurrentActivity())
                .getLocalActivityManager().getCurrentActivity();
    }

    /** The visible rows of the list, after a layout pass. */
    private String rows(ListView list) {
        // Measures and lays out the whole window at exactly 480 by 800 pixels, so the list creates
        // its row views before AppHost.texts reads them.
        View root = tabs.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return AppHost.texts(list);
    }

    /** Taps row pos, opens the article that the tap starts, and returns to the tabs after it. */
    private TranslateActivity open(Activity from, ListView list, int pos) {
        // Robolectric only records the intent a click starts, so the article is built from that
        // recorded intent by hand; the row's adapter id is passed as the list would pass it.
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
        Intent next = shadowOf(from).getNextStartedActivity();
        // The tabs are paused while the article covers them; close or an explicit resume brings
        // them back.
        tabs.pause();
        TranslateActivity article = Robolectric.buildActivity(TranslateActivity.class, next).setup().get();
        // Idles at most 20 times, stopping as soon as the article's WebView has received data
        // through loadDataWithBaseURL, so a load that never comes cannot loop forever.
        for (int i = 0; i < 20 && shadowOf(article.translator.getWebView()).getLastLoadDataWithBaseURL() == null; i++) {
            AppHost.idle();
        }
        for (int i = 0; i < article.switcher.getChildCount(); i++) {
            // the WebView tells the page has loaded, as it does on a device
            shadowOf((WebView) article.switcher.getChildAt(i).findViewById(R.id.translator_view))
                    .performSuccessfulPageLoadClientCallbacks();
        }
        // Sleeping moves the test clock on by a second, so delayed messages posted during loading
        // run on the following idle.
        SystemClock.sleep(1000);
        AppHost.idle();
        return article;
    }

    /**
     * Finishes the article and resumes the tabs, as when the user returns to the list; the idle
     * runs whatever the resumed screens post.
     */
    private void close(Activity article) {
        article.finish();
        tabs.resume();
        AppHost.idle();
    }

    /**
     * Matching the message against the resource makes sure the intended dialog is the one
     * confirmed, not one left over from an earlier step.
     */
    private void confirm(int message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(tabs.get().getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /**
     * Rows are opened in the order 1, 0, 1, which is bank, apple, bank. Newest first with each
     * word once therefore gives bank then apple, so the repeated bank moves to the top instead of
     * appearing twice.
     */
    @Test
    public void openedEntriesAreListedInHistoryNewestFirstOnceEachThenOpenedAndCleared() throws Exception {
        AppHost.installBases();
        start();
        DictionaryActivity dict = (DictionaryActivity) screen("dictionary");
        View historyButton = dict.findViewById(R.id.clearHistoryBtn);
        // The clear-history button is hidden while history is empty and shows once entries have
        // been opened.
        assertEquals(View.GONE, historyButton.getVisibility());
        ListView words = dict.findViewById(R.id.ListViewWords);
        for (int pos : new int[]{1, 0, 1}) {
            close(open(dict, words, pos));
        }
        assertEquals(View.VISIBLE, historyButton.getVisibility());

        // The button swaps the history screen into the dictionary tab's group, so
        // screen("dictionary") now returns HistoryActivity.
        historyButton.performClick();
        AppHost.idle();
        HistoryActivity history = (HistoryActivity) screen("dictionary");
        ListView list = history.findViewById(R.id.ListView);
        // Each row shows the word and its part of speech on two lines, so two entries give four
        // lines.
        assertEquals("bank\nnoun\napple\nnoun\n", rows(list));
        assertEquals("apple", open(history, list, 1).translator.getSelectedItem().getText());
        // open paused the tabs and close is not called here, so they are resumed directly before
        // the history screen is used again.
        tabs.resume();

        history.findViewById(R.id.ClearButton).performClick();
        confirm(R.string.dialog_msg_clear_history);
        assertEquals(history.getString(R.string.msg_history_cleared),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(history.isFinishing());
        history.getParent().finishFromChild(history); // as Android does for a finishing child
        AppHost.idle();
        // Once the history screen has finished, the list it used has no rows and the dictionary's
        // history button is hidden again.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, historyButton.getVisibility());
    }

    @Test
    public void favoritesAreAddedFromTheArticleListedOpenedAndDeleted() throws Exception {
        AppHost.installBases();
        start();
        DictionaryActivity dict = (DictionaryActivity) screen("dictionary");
        ListView words = dict.findViewById(R.id.ListViewWords);
        // Dictionary rows 1 and 6 are bank and cat; the add button disables itself after saving,
        // so the same word cannot be saved twice from one article.
        for (int pos : new int[]{1, 6}) {
            TranslateActivity article = open(dict, words, pos);
            View add = article.findViewById(R.id.add_to_defs);
            assertTrue(add.isEnabled());
            add.performClick();
            assertEquals(article.getString(R.string.item_saved), ShadowToast.getTextOfLatestToast());
            assertFalse(add.isEnabled());
            close(article);
        }

        FavoritesActivity favorites = (FavoritesActivity) screen("favorites");
        ListView list = favorites.findViewById(R.id.ListView);
        View deleteAll = favorites.findViewById(R.id.DeleteAllButton);
        View empty = favorites.findViewById(R.id.EmptyFavoritesLabel);
        // Favorites are listed in the order they were added: bank first, then cat.
        assertEquals("bank\nnoun\ncat\nnoun\n", rows(list));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("cat", open(favorites, list, 1).translator.getSelectedItem().getText());
        tabs.resume();

        // The long-click listener is called directly with a null view; it asks before deleting row
        // 0, and after the confirmation only cat remains.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
        confirm(R.string.msg_delete_favorite);
        assertEquals("cat\nnoun\n", rows(list));

        // After everything is deleted, the empty label replaces the list and the delete-all button
        // hides.
        deleteAll.performClick();
        confirm(R.string.msg_delete_all_favorites);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, deleteAll.getVisibility());
    }

    @Test
    public void oldPreferenceListsMoveIntoTheDatabaseAndAWordNoLongerFoundOpensTheDictionaryTab() throws Exception {
        AppHost.installBases();
        // The old keys are written before start so they are moved on the first launch. History
        // holds dog, and Favorites holds unicorn with no second value and cat with "noun".
        Utils.getSettings(AppHost.app()).edit()
                .putString("History", serialize("dog", "noun"))
                .putString("Favorites", serialize("unicorn", null, "cat", "noun")).commit();
        start();
        // Both preference keys are gone after startup, and the moved history entry makes the
        // clear-history button visible.
        assertFalse(Utils.getSettings(AppHost.app()).contains("History"));
        assertFalse(Utils.getSettings(AppHost.app()).contains("Favorites"));
        DictionaryActivity dict = (DictionaryActivity) screen("dictionary");
        assertEquals(View.VISIBLE, dict.findViewById(R.id.clearHistoryBtn).getVisibility());

        FavoritesActivity favorites = (FavoritesActivity) screen("favorites");
        ListView list = favorites.findViewById(R.id.ListView);
        // unicorn has a null second value, so its row shows only the word, which gives three lines
        // for two items.
        assertEquals("unicorn\ncat\nnoun\n", rows(list));
        // The unicorn row starts no activity; the tabs switch to the dictionary tab instead.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        AppHost.idle();
        assertNull(shadowOf(favorites).getNextStartedActivity());
        assertEquals("dictionary", tabs.get().tabHost.getCurrentTabTag());
    }

    /** A list of items as the app stored it in its preferences before it had a database. */
    private static String serialize(String... wordsAndParts) throws Exception {
        // Takes values in pairs, a word followed by the value set as its pronunciation; an odd
        // count fails on the missing second value. serialize("dog", "noun") gives a one-item list,
        // written with Java serialization and Base64-encoded as a single string.
        ArrayList<WordItem> items = new ArrayList<>();
        for (int i = 0; i < wordsAndParts.length; i += 2) {
            WordItem item = new WordItem();
            item.setText(wordsAndParts[i]);
            item.setPronunciation(wordsAndParts[i + 1]);
            items.add(item);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(items);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
