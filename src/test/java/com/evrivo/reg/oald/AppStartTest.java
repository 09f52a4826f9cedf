/*
 * Launches the app through AppHost in a fresh sandbox per test and checks the screen where the
 * start chain ends. That screen depends on what is in storage. With no bases, the registration
 * launcher reaches RegistrationActivity and the tabs launcher reaches the download screen. With
 * bases, the tabs reach a dictionary word list, and a base the engine cannot open finishes the
 * tabs with a toast. One test also checks that the launcher's loader runs posted work after a
 * release and a fresh initialize.
 */
package com.evrivo.reg.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.ListView;

import com.evrivo.core.Launcher;
import com.evrivo.core.WordItem;
import com.evrivo.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evrivo.host.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheRegistrationForm() {
        // Mounts storage and resolves the folder without copying any base.
        AppHost.storage();
        Activity first = AppHost.launch(EvriVoTabActivity.class);
        assertEquals(RegistrationActivity.class, first.getClass());
        assertTrue(AppHost.texts(first.getWindow().getDecorView()).contains("Register"));
    }

    @Test
    public void withBasesTheTabsShowTheWordList() throws Exception {
        AppHost.installBases();
        Activity tabs = AppHost.launch(OALDTabActivity.class);
        assertEquals(OALDTabActivity.class, tabs.getClass());
        String shown = AppHost.texts(tabs.getWindow().getDecorView());
        for (String tab : new String[]{"Dictionary", "Favorites", "Settings", "Information"}) {
            assertTrue(tab, shown.contains(tab));
        }
        // Two nested ActivityGroups: the tab activity's current child is itself a group whose
        // current child is the dictionary.
        Activity group = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        Activity dictionary = ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
        assertEquals(DictionaryActivity.class, dictionary.getClass());
        ListView list = dictionary.findViewById(R.id.ListViewWords);
        // The list must hold more than 20 words and begin with "apple".
        assertTrue(list.getAdapter().getCount() > 20);
        assertEquals("apple", ((WordItem) list.getAdapter().getItem(0)).getText());
    }

    @Test
    public void aReloadAfterReleaseRunsTheLoaderWorkAgain() throws Exception {
        AppHost.installBases();
        AppHost.launch(OALDTabActivity.class);
        Launcher launcher = ((LaunchApplication) AppHost.app()).getLauncher();
        // After release, initialize(true, true) must succeed, and a task posted to the loader must
        // count the latch down within five seconds.
        launcher.release();
        assertTrue(launcher.initialize(true, true));
        CountDownLatch ran = new CountDownLatch(1);
        launcher.postToLoader(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void withoutBasesTheDownloadScreenOpens() {
        AppHost.storage();
        assertEquals(DownloadSelectedActivity.class, AppHost.launch(OALDTabActivity.class).getClass());
    }

    @Test
    public void aBaseTheEngineCannotOpenEndsTheStartWithAMessage() throws Exception {
        File dir = AppHost.installBases();
        // Overwrites the words base with 256 bytes of zeros.
        Files.write(new File(dir, "oald_words.sdc").toPath(), new byte[256]);
        Activity tabs = AppHost.launch(OALDTabActivity.class);
        assertTrue(tabs.isFinishing());
        // The toast text must equal the string with that resource id.
        assertEquals(tabs.getString(0x7f060014), ShadowToast.getTextOfLatestToast());
    }
}
