/*
 * Starts SerialCheckActivity with a serial extra, presses OK on its first dialog and idles until a
 * new dialog replaces it and any progress dialog, then compares that dialog's message with a
 * string resource. Servers are started before each test, and the activation URL property is saved
 * then. It is restored afterward, because the second test points it elsewhere. The tests cover a
 * refused serial, a closed port, no active network and an unserved path, and check that no serial
 * number is stored.
 */
package com.evrivo.guard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrivo.guard.Helper;
import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;
import com.evrivo.reg.oald.R;
import com.evrivo.stubs.server.ActivationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** SerialCheckActivity as WindowRegister starts it, asking the activation stand-in. */
@RunWith(AppTestRunner.class)
public class SerialCheckActivityTest {
    /**
     * Holds the activation URL as startServers set it, for restore to put back.
     */
    private String url;
    private SerialCheckActivity activity;

    @Before
    public void servers() throws Exception {
        AppHost.startServers();
        url = System.getProperty("evrivo.activation.url");
    }

    @After
    public void restore() {
        // Without this, the URL changed by noConnectionAndServerErrorShowTheirDialogs would carry
        // into later tests in the same JVM.
        System.setProperty("evrivo.activation.url", url);
    }

    /** Starts the check of a serial, presses OK on the first dialog, and returns what the answer's dialog says. */
    private String check() {
        Intent intent = new Intent(AppHost.app(), SerialCheckActivity.class).putExtra("sn", "00127-12345-67890-24680");
        // setup() runs create, start and resume, which shows the confirmation dialog checked
        // below.
        activity = Robolectric.buildActivity(SerialCheckActivity.class, intent).setup().get();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.serial_number_dialog_message), shadowOf(first).getMessage().toString());
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // ProgressDialog is an AlertDialog, so the loop waits past the progress dialog and the
        // first dialog, for up to 100 idle rounds.
        for (int i = 0; i < 100 && (ShadowAlertDialog.getLatestAlertDialog() == first
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            AppHost.idle();
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void activationStandInRefusesTheSerial() {
        assertEquals(AppHost.app().getString(R.string.invalid_serial_number), check());
        // OK on the refusal dialog ends the activity with result code 351.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
        assertEquals(351, shadowOf(activity).getResultCode());
        assertNull(Helper.getSerialNumber(activity));
    }

    @Test
    public void noConnectionAndServerErrorShowTheirDialogs() throws Exception {
        // Port 0 takes a free port; stopping the server at once leaves a URL where nothing
        // listens, which gives connection_problem.
        ActivationServer stopped = ActivationServer.start(0);
        stopped.stop();
        System.setProperty("evrivo.activation.url", stopped.getUrl());
        assertEquals(AppHost.app().getString(R.string.connection_problem), check());

        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity shows no_connection; this setting stays for the rest
        // of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(AppHost.app().getString(R.string.no_connection), check());

        // Only the path changes from /fcgid/ to /missing/, so the same server gets a request on a
        // path it is not asked on elsewhere, and server_error is expected.
        System.setProperty("evrivo.activation.url", url.replace("/fcgid/", "/missing/"));
        assertEquals(AppHost.app().getString(R.string.server_error), check());
        assertNull(Helper.getSerialNumber(activity));
    }
}
