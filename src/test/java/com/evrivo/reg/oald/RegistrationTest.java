/*
 * Launches the tab activity with only storage prepared, which shows the registration form. It
 * checks that a typed serial is refused with a dialog and no stored serial, with or without an
 * active network, and that the buy and help buttons start a store view and show a help page.
 * registerIsRefused types into whichever field has focus, so it depends on the form moving focus
 * on after each filled field.
 */
package com.evrivo.reg.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrivo.guard.Helper;
import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;
import com.evrivo.reg.oald.widget.HelpDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class RegistrationTest {
    /**
     * The four serial field ids in screen order; the form prefills the first, so typing starts at
     * index 1.
     */
    private static final int[] FIELDS = {R.id.serialEditText1, R.id.serialEditText2, R.id.serialEditText3, R.id.serialEditText4};

    private RegistrationActivity openForm() {
        AppHost.storage();
        return (RegistrationActivity) AppHost.launch(EvriVoTabActivity.class);
    }

    /** Types a serial into the fields 1-3 as the focus moves on, presses Register; checks the refusal. */
    private static AlertDialog registerIsRefused(RegistrationActivity form) {
        // If focus did not move on after each part, all three parts would land in the same field
        // and the focus check on the fourth field would fail.
        form.findViewById(FIELDS[1]).requestFocus();
        for (String part : new String[]{"12345", "67890", "24680"}) {
            ((EditText) form.getWindow().getDecorView().findFocus()).setText(part);
        }
        assertTrue(form.findViewById(FIELDS[3]).isFocused());
        form.findViewById(R.id.registerButton).performClick();
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(form.getString(R.string.invalid_serial), shadowOf(dialog).getTitle().toString());
        TextView text = dialog.findViewById(R.id.serialDialogText);
        assertEquals(form.getString(R.string.serial_incorrect), text.getText().toString());
        assertFalse(form.isFinishing());
        // A refused serial must leave no serial number stored.
        assertNull(Helper.getSerialNumber(form));
        return dialog;
    }

    @Test
    public void typedSerialIsRefusedByTheEngineCheck() {
        RegistrationActivity form = openForm();
        assertEquals("00127", ((EditText) form.findViewById(FIELDS[0])).getText().toString());
        AlertDialog refused = registerIsRefused(form);
        // The positive button only closes the dialog: the form stays open and no activity is
        // started.
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(refused.isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void offlineTheLocalCheckComesBeforeTheNetworkCheck() {
        RegistrationActivity form = openForm();
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same refusal dialog appears, so the local serial check runs
        // without needing the network.
        shadowOf(cm).setActiveNetworkInfo(null);
        registerIsRefused(form);
    }

    @Test
    public void buyOpensTheStoreAndNeedHelpTheHelpPage() {
        RegistrationActivity form = openForm();
        // The store intent is read from the form's shadow, since the form started it.
        form.findViewById(R.id.buyNowButton).performClick();
        Intent buy = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("market://details?id=com.evrivo.oald", buy.getDataString());

        form.findViewById(R.id.needHelp).performClick();
        AppHost.idle();
        // Help is shown in a dialog on the form, not in a new activity, and its WebView receives
        // the help page as data.
        HelpDialog help = (HelpDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        WebView page = help.findViewById(R.id.main_help_webview);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("How to register"));
    }
}
