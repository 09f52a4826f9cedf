/*
 * Sends the logout broadcast through RealSystemFacade and checks which screens finish. When the
 * launch leads to the download screen and the tabs are stopped behind it, both finish. When bases
 * are installed and the tabs are in front, they stay open.
 */
package com.evrivo.reg.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evrivo.core.loadbase.RealSystemFacade;
import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The logout broadcast that DownloadNotification sends after a completed download closes stale screens. */
@RunWith(AppTestRunner.class)
public class LogoutTest {
    /**
     * The idle lets the broadcast reach its receivers before the assertions run.
     */
    private static void logout() {
        new RealSystemFacade(AppHost.app()).sendIntent(new Intent("com.evrivo.reg.oald.ACTION_LOGOUT"));
        AppHost.idle();
    }

    @Test
    public void logoutClosesTheDownloadScreenAndTheTabsBehindIt() {
        AppHost.storage();
        ActivityController<OALDTabActivity> tabs = Robolectric.buildActivity(OALDTabActivity.class).setup();
        Activity download = AppHost.follow(tabs.get());
        assertEquals(DownloadSelectedActivity.class, download.getClass());
        // Pausing and stopping the tabs leaves them behind the download screen, the state in which
        // the broadcast must close them.
        tabs.pause().stop();
        logout();
        assertTrue(download.isFinishing());
        assertTrue(tabs.get().isFinishing());
    }

    @Test
    public void tabsInFrontStayOpen() throws Exception {
        AppHost.installBases();
        Activity tabs = AppHost.launch(OALDTabActivity.class);
        assertEquals(OALDTabActivity.class, tabs.getClass());
        logout();
        assertFalse(tabs.isFinishing());
    }
}
