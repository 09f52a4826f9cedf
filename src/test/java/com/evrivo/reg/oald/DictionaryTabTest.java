/*
 * Drives the dictionary tab under Robolectric. start() or open() launches the tab screen and digs
 * the DictionaryActivity out of two nested ActivityGroups into the dict field. Each test then
 * types text, presses the action key or clicks rows, and reads the list back. Typing sets off
 * delayed and background work, so every step goes through settle(), which moves the main looper on
 * in 500 ms steps and keeps going while the latest dialog still shows. rows() and title() turn the
 * list into strings to compare, and opened() takes the WordItem from the next started activity.
 */
package com.evrivo.reg.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrivo.core.WordItem;
import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;
import com.evrivo.reg.oald.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The dictionary tab: the word list, typing, Enter, wildcard and full-text search, kept state. */
@RunWith(AppTestRunner.class)
public class DictionaryTabTest {
    /**
     * Set by show(); every helper reads its searchText and listView, so start() or open() must run
     * first.
     */
    private DictionaryActivity dict;

    private void start() throws Exception {
        AppHost.installBases();
        show(AppHost.launch(OALDTabActivity.class));
    }

    private void show(Activity tabs) {
        // The tab host's current child is itself an ActivityGroup, and that group's current child
        // is the dictionary screen; both casts throw ClassCastException if another tab is showing.
        Activity group = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        dict = (DictionaryActivity) ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
    }

    /** Types the text into the field and lets the app's delayed steps and threads run. */
    private void type(String text) throws InterruptedException {
        dict.searchText.setText(text);
        settle();
    }

    /** Runs 4 s of the app's time, and on while a search (on a background thread) is still shown as running. */
    private void settle() throws InterruptedException {
        // At least 8 steps of 500 ms (4 s) always run; after that the loop goes on only while
        // searching() is true, up to 300 steps, that is 150 s of looper time.
        for (int i = 0; i < 8 || i < 300 && searching(); i++) {
            // idleFor moves only the main looper's clock and runs what falls due, so a task posted
            // with a 500 ms delay runs within one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Gives background search threads real time to post their results before the next
            // step.
            Thread.sleep(30);
        }
    }

    private static boolean searching() {
        // getLatestDialog is the most recently created dialog; none, or a dismissed one, counts as
        // no search running.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** The headwords the list shows, with the part of speech; "-" for a title row. */
    private String rows() {
        ListAdapter adapter = dict.listView.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            WordItem item = (WordItem) adapter.getItem(i);
            // Each row reads as text and pronunciation, which in this list hold the headword and
            // part of speech, e.g. row 2 gives "bank/verb".
            out.append(item == null ? "-" : item.getText() + "/" + item.getPronunciation()).append(' ');
        }
        // trim drops the trailing space, so a list holding only a title row gives "-".
        return out.toString().trim();
    }

    /** The key a keyboard sends for the field's action. */
    private void enter() throws InterruptedException {
        // onEditorAction expects an action id, so the mask keeps only the action bits of the
        // field's imeOptions.
        dict.searchText.onEditorAction(dict.searchText.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        settle();
    }

    /** The word of the article that the screen opened last, or null. */
    private String opened() {
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after it and assertNull(opened()) proves a step started nothing.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        return next == null ? null : ((WordItem) next.getSerializableExtra("item")).getText();
    }

    private String title(int row) {
        // Inflates a fresh view for the row and reads its R.id.title TextView, the view a title
        // row fills.
        View view = dict.listView.getAdapter().getView(row, null, dict.listView);
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theListShowsTheWordsInOrderWithPartOfSpeechInTheChosenFontSize() throws Exception {
        // Set before start() so the list is built with size 200.
        SettingsActivity.setFontSize(AppHost.app(), 200);
        start();
        // The installed test bases hold 34 rows in all.
        assertEquals(34, dict.listView.getAdapter().getCount());
        assertTrue(rows(), rows().startsWith("apple/noun bank/noun bank/verb big/adjective book/noun"));
        assertTrue(rows(), rows().endsWith("write/verb zebra/noun"));
        View row = dict.listView.getAdapter().getView(2, null, dict.listView);
        TextView head = row.findViewById(R.id.text);
        assertEquals("bank", head.getText().toString());
        assertEquals("verb", ((TextView) row.findViewById(R.id.pron)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pron).getVisibility());
        // With setting 200 the expected text size is (200 + 34) / 11, about 21.27 px.
        assertEquals((200 + 34) / 11f, head.getTextSize(), 0.01f);
    }

    @Test
    public void typingScrollsToTheNearestHeadwordAndEnterOpensTheEntryOrItsBaseForm() throws Exception {
        start();
        type("ban");
        // "ban" selects row 1, the first "bank".
        assertEquals(1, dict.listView.getSelectedItemPosition());
        type("wen");
        // "wen" begins no headword; the selection moves to the nearest one, "woman".
        assertEquals("woman", ((WordItem) dict.listView.getSelectedItem()).getText());
        // Upper case still finds row 14, "go".
        type("Go");
        assertEquals(14, dict.listView.getSelectedItemPosition());
        enter();
        assertEquals("go", opened());
        // Forms open their base entry: "went" opens "go", and below "children" opens "child".
        type("went");
        enter();
        assertEquals("go", opened());
        type("children");
        enter();
        assertEquals("child", opened());
    }

    @Test
    public void aWordWithNoMatchOpensNothingAndListsTheSpellingSuggestions() throws Exception {
        start();
        type("aple");
        // No headword matches "aple": the list becomes a partial-search title row followed by the
        // suggestion.
        assertEquals("- apple/noun", rows());
        assertEquals(dict.getString(R.string.fullsearch_partial), title(0));
        enter();
        assertNull(opened());
        // Position 1 because the title row sits at 0.
        dict.listView.performItemClick(null, 1, 1);
        assertEquals("apple", opened());
        // nothing near it: the whole list stays, scrolled to the nearest place
        type("xyzzy");
        assertEquals(34, dict.listView.getAdapter().getCount());
        // Row 33 is the last word, "zebra", since "xyzzy" sorts after every headword.
        assertEquals(33, dict.listView.getSelectedItemPosition());
        enter();
        assertNull(opened());
    }

    @Test
    public void aWildcardPatternListsItsHitsAndTheSearchingDialogCloses() throws Exception {
        start();
        dict.searchText.setText("b*");
        dict.searchText.setText("c?t*");   // typed on before the delay: only the latest runs
        settle();
        assertEquals("cat/noun", rows());
        // The search runs behind a ProgressDialog, which settle() waits for and which must be
        // closed afterwards.
        Dialog searching = ShadowDialog.getLatestDialog();
        assertTrue(searching instanceof ProgressDialog);
        assertFalse(searching.isShowing());
        type("b*");
        assertEquals("bank/noun bank/verb big/adjective book/noun book/verb", rows());
        // Position 4 is "book/verb"; the opened article's word is "book".
        dict.listView.performItemClick(null, 4, 4);
        assertEquals("book", opened());
        type("q*");
        // No hit leaves only the full-search title row.
        assertEquals("-", rows());
        assertEquals(dict.getString(R.string.fullsearch), title(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // an ordinary word leaves the search results for the whole list
        type("go");
        assertEquals(34, dict.listView.getAdapter().getCount());
        assertEquals(14, dict.listView.getSelectedItemPosition());
    }

    @Test
    public void theModeButtonSearchesTheFullTextGroupedByList() throws Exception {
        start();
        type("fruit");
        // The mode button runs a full-text search for the text already in the field.
        dict.findViewById(R.id.mode).performClick();
        settle();
        assertEquals("- fruit/noun apple/noun orange/noun", rows());
        // The title row names the list the hits below it come from.
        assertEquals("English Dictionary", title(0));
        dict.listView.performItemClick(null, 2, 2);
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        WordItem hit = (WordItem) next.getSerializableExtra("item");
        assertEquals("apple", hit.getText());
        // A full-text hit opens as a phrase and carries the searched text as its note.
        assertTrue(hit.isPhrase());
        assertEquals("fruit", hit.getNote());
        // an inflected form searches its base form
        type("ran");
        assertEquals("- run/verb", rows());
        // a misspelling offers suggestions; a tap puts one into the field and searches it
        type("frut");
        assertEquals("- fruit/noun", rows());
        dict.listView.performItemClick(null, 1, 1);
        // The tap fills the field and starts a new search, which settle() lets finish.
        settle();
        assertNull(opened());
        assertEquals("fruit", dict.searchText.getText().toString());
        assertEquals("- fruit/noun apple/noun orange/noun", rows());
        // no hit and an empty field show the single search row, which opens nothing
        for (String text : new String[] {"xyzzy", ""}) {
            type(text);
            assertEquals("-", rows());
            assertEquals(dict.getString(R.string.fullsearch), title(0));
            dict.listView.performItemClick(null, 0, 0);
            assertNull(opened());
        }
    }

    /** Starts the tab screen as Android does when the user comes back to the app. */
    private ActivityController<OALDTabActivity> open() throws InterruptedException {
        // setup() runs create through resume on a fresh instance; show() then reads the dictionary
        // from the screen AppHost.follow returns.
        ActivityController<OALDTabActivity> tabs = Robolectric.buildActivity(OALDTabActivity.class).setup();
        show(AppHost.follow(tabs.get()));
        settle();
        return tabs;
    }

    @Test
    public void anEmptyFieldShowsTheWholeListAndTheStateIsKeptUnlessTheClearBoxSettingIsOn() throws Exception {
        AppHost.installBases();
        ActivityController<OALDTabActivity> tabs = open();
        type("aple");
        type("");
        assertEquals(34, dict.listView.getAdapter().getCount());
        // Clearing the field brings back all 34 rows with row 0 selected.
        assertEquals(0, dict.listView.getSelectedItemPosition());
        type("go");
        // The next open() builds a new instance, so the asserts after it check only state that
        // outlives destroy.
        tabs.pause().stop().destroy();
        tabs = open();
        assertEquals("go", dict.searchText.getText().toString());
        assertEquals(14, dict.listView.getSelectedItemPosition());
        // The mode is switched before typing, so "fruit" runs as a full-text search, and that mode
        // comes back with the text.
        dict.findViewById(R.id.mode).performClick();
        type("fruit");
        tabs.pause().stop().destroy();
        tabs = open();
        assertEquals("fruit", dict.searchText.getText().toString());
        assertEquals("- fruit/noun apple/noun orange/noun", rows());
        // With clear-box on, the next start begins with an empty field.
        SettingsActivity.setClearBox(AppHost.app(), true);
        tabs.pause().stop().destroy();
        open();
        assertEquals("", dict.searchText.getText().toString());
    }
}
