/*
 * Robolectric tests of the licence check that runs as the tab activity starts. Each case stores a
 * serial, a last-activation time and an expiry, launches the tabs and idles until a dialog shows.
 * An expired activation, or one last checked 31 days ago, must end in a dialog that clears the
 * serial. One checked 29 days ago must keep the serial and show no dialog.
 */
package com.evrivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.evrivo.guard.Helper;
import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;
import com.evrivo.reg.oald.OALDTabActivity;
import com.evrivo.reg.oald.R;
import com.evrivo.reg.oald.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** LicenseCheckTask at start (INSTITUTIONAL): expiry, and the 30-day re-check with the activation stand-in. */
@RunWith(AppTestRunner.class)
public class LicenseCheckTest {
    /**
     * 24L makes DAY a long, so daysAgo * DAY stays exact: 31 days is 2,678,400,000 ms, past the
     * int maximum.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Starts with a stored serial, last checked daysAgo, expiring at expiry; returns the tabs. */
    private static Activity start(int daysAgo, long expiry) throws Exception {
        AppHost.installBases();
        AppHost.startServers();
        Helper.setSerialNumber(AppHost.app(), "00127-12345-67890-24680");
        Helper.setLastActivation(AppHost.app(), System.currentTimeMillis() - daysAgo * DAY);
        Helper.setTimeExpired(AppHost.app(), expiry);
        Activity tabs = AppHost.launch(OALDTabActivity.class);
        // Idles at most 20 rounds and stops once a dialog exists; when none appears, as in the
        // kept case, all 20 rounds run.
        for (int i = 0; i < 20 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            AppHost.idle();
        }
        return tabs;
    }

    /** The dialog shows the message; the serial is gone; OK opens the registration form. */
    private static void assertCleared(Activity tabs, int messageId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tabs.getString(messageId), shadowOf(dialog).getMessage().toString());
        assertNull(Helper.getSerialNumber(tabs));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the click run before the next started activity is read.
        AppHost.idle();
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void expiredActivationIsClearedAndOkOpensTheRegistrationForm() throws Exception {
        assertCleared(start(0, System.currentTimeMillis() - DAY), R.string.msg_license_unregistered);
    }

    @Test
    public void activationOlderThan30DaysIsRecheckedAndTheRefusalClearsIt() throws Exception {
        // Thirty-one days is past the 30-day window, so the check is redone and refused.
        assertCleared(start(31, -1L), R.string.msg_license_blocked);
    }

    @Test
    public void activationCheckedWithin30DaysIsKept() throws Exception {
        // Twenty-nine days is inside the window, so no dialog may appear.
        Activity tabs = start(29, -1L);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(Helper.getSerialNumber(tabs));
    }
}
