/*
 * Runs the base download end to end under Robolectric against a local HTTP server, a BaseServer or
 * an inline HttpServer on the same port. The servers serve files from AppHost.DATA or a temporary
 * copy. A fresh app without bases opens DownloadSelectedActivity: click() presses a button and
 * confirm() the latest AlertDialog's positive button. download() follows to the progress screen,
 * feeds queued service intents to BaseLoaderService through runService(), and waits until that
 * screen starts the tabs, which it builds. Tests compare installed files byte for byte with the
 * source and cover pause and resume, a corrupted base, an HTTP error, a voice download from the
 * sound settings, manual copying and no network.
 */
package com.evrivo.reg.oald;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrivo.core.StartThread;
import com.evrivo.core.WordItem;
import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;
import com.evrivo.reg.oald.settings.SettingsSoundActivity;
import com.evrivo.stubs.server.BaseServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class DownloadBasesTest {
    /**
     * A new folder for each test, removed after it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private BaseServer server;
    /**
     * One service instance is kept across runService() calls, as Android keeps a started service
     * until it stops itself.
     */
    private ServiceController<BaseLoaderService> service;

    @After
    public void stopServer() {
        // Some tests start no BaseServer.
        if (server != null) {
            server.stop();
        }
    }

    /** Mounted storage with free space (Robolectric's StatFs knows only the paths it is given). */
    private static void storageWithSpace() {
        AppHost.storage();
        // Both paths the app may check for space get 100000 blocks, 50000 of them free and
        // available.
        for (String path : new String[]{Environment.getDataDirectory().getPath(), StartThread.getDefaultStorage()}) {
            ShadowStatFs.registerStats(path, 100000, 50000, 50000);
        }
    }

    /** A fresh app without bases: the download screen. */
    private static DownloadSelectedActivity freshStart() {
        storageWithSpace();
        return (DownloadSelectedActivity) AppHost.launch(OALDTabActivity.class);
    }

    /** Hands the intents the app sent to BaseLoaderService to it, as Android does. */
    private void runService() {
        Intent intent;
        // Each call removes one queued intent; the loop ends once the queue is empty.
        while ((intent = shadowOf(AppHost.app()).getNextStartedService()) != null) {
            // A service that called stopSelf is destroyed, so the next intent is given to a newly
            // created instance.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            if (service == null) {
                service = Robolectric.buildService(BaseLoaderService.class, intent).create();
            }
            // Delivers the intent with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Confirms the download on the screen that asks for it; returns the tabs, which the end of the download starts once. */
    private Activity download(Activity screen) {
        // The progress screen that the confirmed download started.
        Activity progress = AppHost.follow(screen);
        runService();
        // Waits up to 50 idle rounds for the progress screen to start something; peek leaves the
        // intent queued.
        for (int i = 0; i < 50 && shadowOf(progress).peekNextStartedActivity() == null; i++) {
            AppHost.idle();
        }
        // One more round, so a second start of the tabs would show up in the check below.
        AppHost.idle();
        Intent tabs = shadowOf(progress).getNextStartedActivity();
        // Once the tabs intent is taken the queue must be empty: the end of the download starts
        // the tabs only once.
        assertNull(shadowOf(progress).peekNextStartedActivity());
        // Android pauses and destroys the finished progress screen.
        new Instrumentation().callActivityOnPause(progress);
        new Instrumentation().callActivityOnDestroy(progress);
        // Builds the tab screen from the intent the progress screen sent; callers assert that the
        // returned screen is the tab activity.
        return AppHost.follow(Robolectric.buildActivity(OALDTabActivity.class, tabs).setup().get());
    }

    /** The first word of the dictionary tab's word list. */
    private static String firstWord(Activity tabs) {
        Activity group = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        Activity dictionary = ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
        ListView list = dictionary.findViewById(R.id.ListViewWords);
        // Item 0 of the dictionary list, "apple" once the downloaded bases are in use.
        return ((WordItem) list.getAdapter().getItem(0)).getText();
    }

    private static void click(Activity activity, int id) {
        // Fails if the button is disabled, which a user could not press.
        assertTrue(activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
        AppHost.idle();
    }

    private static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Read before the click, since the click closes the dialog and dialogText() returns "" for
        // a closed one.
        String text = dialogText();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        return text;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string when no dialog shows, so contains() checks on it are false.
        return dialog == null || !dialog.isShowing() ? "" : AppHost.texts(dialog.getWindow().getDecorView());
    }

    private static void assertSameFile(File dir, String name) throws Exception {
        // The installed base must equal the served file byte for byte.
        assertArrayEquals(name, Files.readAllBytes(new File(AppHost.DATA, name).toPath()),
                Files.readAllBytes(new File(dir, name).toPath()));
    }

    @Test
    public void aFreshAppDownloadsItsBasesAndOpensTheTabs() throws Exception {
        server = BaseServer.start(AppHost.DATA);
        DownloadSelectedActivity select = freshStart();
        // An old base in the legacy folder, which the app removes once it runs with its bases.
        File old = new File(StartThread.getDefaultStorage(), "Oxford/oald_words.sdc");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[1]);
        // The selection screen shows the combined size of the bases before anything is fetched.
        assertTrue(AppHost.texts(select.getWindow().getDecorView()).contains("Total: 34.2 Kb"));
        click(select, R.id.ConfirmDownload);
        assertTrue(confirm().contains("Data size: 34.2 Kb"));
        Activity tabs = download(select);

        assertEquals(OALDTabActivity.class, tabs.getClass());
        File dir = AppHost.storage();
        assertSameFile(dir, "oald_words.sdc");
        assertSameFile(dir, "oald_morpho.prc");
        // The partial .tmp file is gone once the base is complete.
        assertFalse(new File(dir, "oald_words.tmp").exists());
        assertEquals("apple", firstWord(tabs));
        // The legacy file is removed later, so the test polls up to 20 idle rounds.
        for (int i = 0; i < 20 && old.exists(); i++) {
            AppHost.idle();
        }
        assertFalse(old.exists());
    }

    @Test
    public void pauseKeepsThePartOfTheBaseAndResumeContinuesIt() throws Exception {
        // A server that sends the first 8 KB of a base and the rest only once the gate opens.
        CountDownLatch gate = new CountDownLatch(1);
        // Binds loopback on BaseServer.PORT, so the app's requests reach this server; no
        // BaseServer runs yet.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), BaseServer.PORT), 0);
        slow.createContext("/bases/", exchange -> {
            // substring(7) drops the 7 characters of "/bases/", so "/bases/oald_morpho.prc" reads
            // "oald_morpho.prc".
            byte[] file = Files.readAllBytes(new File(AppHost.DATA, exchange.getRequestURI().getPath().substring(7)).toPath());
            // The full length is announced, so the client waits for more than the 8192 bytes sent
            // before the gate opens.
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file, 0, 8192);
                out.flush();
                // Blocks at most 60 s.
                gate.await(60, TimeUnit.SECONDS);
                out.write(file, 8192, file.length - 8192);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the server's handler thread.
                Thread.currentThread().interrupt();
            }
        });
        slow.start();
        DownloadProgressActivity progress = null;
        // Partial data goes to a .tmp file; the test expects the morphology base to be fetched
        // first.
        File tmp = new File(AppHost.storage(), "oald_morpho.tmp");
        try {
            DownloadSelectedActivity select = freshStart();
            click(select, R.id.ConfirmDownload);
            confirm();
            progress = (DownloadProgressActivity) AppHost.follow(select);
            runService();
            // Waits until the first 8 KB have reached the .tmp file.
            for (int i = 0; i < 50 && tmp.length() < 8192; i++) {
                AppHost.idle();
            }
            AppHost.idle();
            String shown = AppHost.texts(progress.getWindow().getDecorView());
            // The progress text must report a non-zero downloaded amount.
            assertTrue(shown, shown.contains("Total: 34.2 Kb downloaded: ") && !shown.contains("downloaded: 0.0 b"));

            click(progress, R.id.pause);
            // The pause intent reaches the service before the gate opens, while the connection is
            // still blocked.
            runService();
            gate.countDown();
            Button button = progress.findViewById(R.id.pause);
            for (int i = 0; i < 50 && !button.getText().equals("Resume"); i++) {
                AppHost.idle();
            }
        } finally {
            // Opened again in finally so the handler never stays blocked; stop(0) then frees the
            // port for BaseServer.
            gate.countDown();
            slow.stop(0);
        }
        assertEquals("Resume", progress.<Button>findViewById(R.id.pause).getText());
        // The partial file is kept: more than zero bytes and fewer than the whole base.
        assertTrue(tmp.length() > 0 && tmp.length() < new File(AppHost.DATA, "oald_morpho.prc").length());

        server = BaseServer.start(AppHost.DATA);
        // The same button, now "Resume", asks for confirmation and restarts the download.
        click(progress, R.id.pause);
        confirm();
        Activity tabs = download(progress);
        assertEquals(OALDTabActivity.class, tabs.getClass());
        assertSameFile(AppHost.storage(), "oald_morpho.prc");
        assertFalse(tmp.exists());
        // A resumed base must pass its check: no CRC error dialog.
        assertFalse(dialogText().contains(tabs.getString(R.string.msg_crc_invalid)));
    }

    @Test
    public void aCorruptedBaseIsNotInstalledAndIsDownloadedAgain() throws Exception {
        File data = temp.newFolder();
        // Works on copies so the corruption below leaves AppHost.DATA unchanged.
        for (String name : AppHost.BASES) {
            Files.copy(new File(AppHost.DATA, name).toPath(), new File(data, name).toPath());
        }
        byte[] words = Files.readAllBytes(new File(data, "oald_words.sdc").toPath());
        // a letter of the comment that opens the text
        words[130] = 'X';
        Files.write(new File(data, "oald_words.sdc").toPath(), words);
        server = BaseServer.start(data);
        DownloadSelectedActivity select = freshStart();
        click(select, R.id.ConfirmDownload);
        confirm();
        Activity tabs = download(select);
        // The corrupted base fails its check: the error dialog shows and neither the base nor its
        // .tmp file stays.
        assertTrue(dialogText().contains(tabs.getString(R.string.msg_crc_invalid)));
        assertFalse(new File(AppHost.storage(), "oald_words.sdc").exists());
        assertFalse(new File(AppHost.storage(), "oald_words.tmp").exists());

        // The dialog's button finds the base missing; a new download fetches it whole.
        server.stop();
        server = BaseServer.start(AppHost.DATA);
        confirm();
        // After the dialog, the tabs start the download screen again.
        select = (DownloadSelectedActivity) AppHost.follow(tabs);
        click(select, R.id.ConfirmDownload);
        confirm();
        tabs = download(select);
        assertSameFile(AppHost.storage(), "oald_words.sdc");
        assertEquals("apple", firstWord(tabs));
    }

    @Test
    public void aServerErrorShowsItsTextAndLeavesTheDownloadToResume() throws Exception {
        // An empty folder, so every request fails with 404.
        server = BaseServer.start(temp.newFolder());
        DownloadSelectedActivity select = freshStart();
        click(select, R.id.ConfirmDownload);
        confirm();
        DownloadProgressActivity progress = (DownloadProgressActivity) AppHost.follow(select);
        runService();
        for (int i = 0; i < 50 && !dialogText().contains("404"); i++) {
            AppHost.idle();
        }
        // The error names the status and oald_morpho.prc, the first file requested.
        assertTrue(dialogText(), dialogText().contains("HTTP 404") && dialogText().contains("oald_morpho.prc"));
        // The download is left paused, ready to resume.
        assertEquals("Resume", progress.<Button>findViewById(R.id.pause).getText());
    }

    /** Android's showDialog: Robolectric's prepares a dialog once only, and not through onPrepareDialog(int, Dialog, Bundle). */
    @Implements(Activity.class)
    public static class AndroidShowDialog extends ShadowActivity {
        /**
         * The Activity this shadow stands in for.
         */
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            // Calls Activity's own showDialog rather than the shadow's, so the dialog is prepared
            // each time it shows.
            return reflector(Direct.class, activity).showDialog(id, args);
        }

        @ForType(Activity.class)
        interface Direct {
            /**
             * Marks the call to reach the real implementation.
             */
            @org.robolectric.util.reflector.Direct
            boolean showDialog(int id, Bundle args);
        }
    }

    @Test
    @Config(shadows = AndroidShowDialog.class)
    public void theSoundSettingsDownloadAVoice() throws Exception {
        server = BaseServer.start(AppHost.DATA);
        storageWithSpace();
        // Only the two dictionary bases are installed, so the UK voice is missing and its button
        // offers a download.
        AppHost.installBases("oald_words.sdc", "oald_morpho.prc");
        OALDTabActivity tabs = (OALDTabActivity) AppHost.launch(OALDTabActivity.class);
        tabs.selectTab("settings");
        AppHost.idle();
        ActivityGroup group = (ActivityGroup) tabs.getLocalActivityManager().getCurrentActivity();
        ((ListView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.settings_list)).performItemClick(null, 2, 2);
        AppHost.idle();
        SettingsSoundActivity sound = (SettingsSoundActivity) group.getLocalActivityManager().getCurrentActivity();
        Button uk = sound.findViewById(R.id.button_uk);
        // Kept to check that the button text changes once the voice is installed.
        String before = uk.getText().toString();
        click(sound, R.id.button_uk);
        confirm();

        DownloadSelectedActivity select = (DownloadSelectedActivity) AppHost.follow(sound);
        click(select, R.id.ConfirmDownload);
        confirm();
        // Confirming finishes the download screen and leaves the download to run behind the sound
        // screen.
        assertTrue(select.isFinishing());
        // Back on the sound screen (Android pauses and resumes the tabs around the download screen).
        new Instrumentation().callActivityOnPause(tabs);
        new Instrumentation().callActivityOnResume(tabs);
        // The sound screen shows its own progress area for the download.
        assertEquals(View.VISIBLE, sound.findViewById(R.id.container_load_layout).getVisibility());
        runService();
        for (int i = 0; i < 50 && !dialogText().contains("downloaded"); i++) {
            AppHost.idle();
        }
        assertTrue(dialogText().contains(sound.getString(R.string.settings_download_complete_for)));
        // The voice file must equal the served one.
        assertSameFile(AppHost.storage(), "OAUK.sdc");
        assertNotEquals(before, uk.getText().toString());
    }

    @Test
    public void theManualRouteTellsWhereToCopyTheBasesAndChecksThem() throws Exception {
        DownloadSelectedActivity select = freshStart();
        // The manual route opens the LoadBase screen.
        click(select, R.id.DownloadHere);
        LoadBase manual = (LoadBase) AppHost.follow(select);
        TextView status = manual.findViewById(R.id.lb_status_text);
        assertTrue(status.getText().toString(), status.getText().toString().contains("Dictionary data (21.7 Kb)")
                && status.getText().toString().contains("Word forms data (12.4 Kb)"));
        // The first press adds the storage folder to the status text.
        click(manual, R.id.lb_cancel_button);
        assertTrue(status.getText().toString().contains(AppHost.storage().getPath()));
        click(manual, R.id.lb_cancel_button);
        AppHost.installBases("oald_words.sdc", "oald_morpho.prc");
        // With the bases now in place, the next press leads on to the tabs.
        click(manual, R.id.lb_cancel_button);
        assertEquals(OALDTabActivity.class, AppHost.follow(manual).getClass());
    }

    @Test
    public void withoutANetworkTheDownloadShowsItsError() {
        DownloadSelectedActivity select = freshStart();
        // No active network.
        shadowOf(select.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(select, R.id.ConfirmDownload);
        assertTrue(dialogText().contains(select.getString(R.string.dl_no_network)));
        // The error stops the flow: no progress screen starts.
        assertNull(shadowOf(select).getNextStartedActivity());
    }
}

