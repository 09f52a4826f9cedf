/*
 * Installs the bases without any activation, opens the tabs and clicks "house" in the dictionary
 * list. It then builds TranslateActivity from the intent the click started, because nothing
 * follows it automatically. The page must be the demo page with a Registration link. The link is
 * passed to the WebView's client, and the serial dialog that opens is filled in and confirmed. The
 * result must be a warning with nothing started and no serial stored, and OK on the warning must
 * reopen the dialog with the typed fields kept.
 */
package com.evrivo.reg.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evrivo.core.WordItem;
import com.evrivo.guard.Helper;
import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Without an activation a locked entry shows the demo page; its Registration link opens the serial dialog. */
@RunWith(AppTestRunner.class)
public class DemoRegistrationTest {

    @Test
    public void lockedEntryShowsTheDemoPageAndItsRegistrationLinkIsRefused() throws Exception {
        AppHost.installBases();
        Activity tabs = AppHost.launch(OALDTabActivity.class);
        Activity group = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        Activity dictionary = ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
        ListView list = dictionary.findViewById(R.id.ListViewWords);
        // Linear search through the adapter for the position of "house".
        int house = 0;
        while (!"house".equals(((WordItem) list.getAdapter().getItem(house)).getText())) {
            house++;
        }
        // No row view is passed; the position and the id are both the found index.
        list.performItemClick(null, house, house);
        AppHost.idle();
        // The click starts the article through the application, so its intent is read from the
        // application's shadow.
        Intent open = shadowOf(AppHost.app()).getNextStartedActivity();
        TranslateActivity article = Robolectric.buildActivity(TranslateActivity.class, open).setup().get();
        AppHost.idle();
        WebView page = article.translator.getWebView();
        // The HTML most recently handed to loadDataWithBaseURL.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("not available in the demo version"));
        assertTrue(html, html.contains("<a href=\"http://Registration/\">"));

        // true means the app takes over the link rather than letting the page load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://Registration/"));
        AppHost.idle();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(article.getString(R.string.ec_register_title), shadowOf(input).getTitle().toString());
        // The first field comes filled with "00127"; the test types the other three parts.
        assertEquals("00127", ((EditText) input.findViewById(R.id.reg_word_text)).getText().toString());
        String[] parts = {"12345", "67890", "24680"};
        int[] fields = {R.id.field1, R.id.field2, R.id.field3};
        for (int i = 0; i < 3; i++) {
            ((EditText) input.findViewById(fields[i])).setText(parts[i]);
        }
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(article.getString(R.string.registration), shadowOf(warning).getTitle().toString());
        // The refused serial starts no activity and stores no serial number.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertNull(Helper.getSerialNumber(article));

        // OK on the warning brings back the input dialog, and field2 still holds the typed
        // "67890".
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        assertEquals("67890", ((EditText) again.findViewById(R.id.field2)).getText().toString());
    }
}
