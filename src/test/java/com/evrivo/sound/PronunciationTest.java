package com.evrivo.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioTrack;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;
import com.evrivo.reg.oald.DictionaryActivity;
import com.evrivo.reg.oald.OALDTabActivity;
import com.evrivo.reg.oald.R;
import com.evrivo.reg.oald.TranslateActivity;
import com.evrivo.reg.oald.settings.SettingsSoundActivity;
import com.evrivo.core.WordItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Pronunciation (C8): the sound icons of an article play the word from the three sources. */
@RunWith(AppTestRunner.class)
public class PronunciationTest {
    /** The onClick of the UK icon: e(list, id of the OAUK base as the engine gives it, word). */
    private static final String UK = "e(0," + ('O' | 'A' << 8 | 'U' << 16 | 'K' << 24) + ",";
    private static final String US = "e(0," + ('O' | 'A' << 8 | 'U' << 16 | 'S' << 24) + ",";
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final List<AudioTrack> tracks = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        tracks.add(track);
        played.write(data, 0, data.length);
    };

    @Before
    public void setUp() throws Exception {
        ShadowAudioTrack.addAudioDataListener(listener);
        // No sound service (a closed loopback port) unless a test starts it.
        System.setProperty("evrivo.sound.url", "http://127.0.0.1:1/sound");
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void entrySoundPlaysFromTheDictionary() throws Exception {
        AppHost.installBases();
        WebView page = open("apple");
        click(page, "s(0,0)");
        assertArrayEquals(pcm("oald_words.sdc", "0"), played());
    }

    @Test
    public void soundBaseIconsPlayFromTheInstalledBases() throws Exception {
        AppHost.installBases();
        WebView page = open("apple");
        click(page, UK);
        assertArrayEquals(pcm("OAUK.sdc", "0"), played());
        played.reset();
        click(page, US);
        assertArrayEquals(pcm("OAUS.sdc", "0"), played());
        // The UK sound's track is released once the next sound plays.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());
    }

    @Test
    public void withoutSoundBasesTheServiceSendsTheSoundAfterTheDialog() throws Exception {
        File dir = AppHost.installBases("oald_words.sdc", "oald_morpho.prc");
        new File(dir, "OAUK.sdc").delete();
        new File(dir, "OAUS.sdc").delete();
        AppHost.startServers();
        WebView page = open("apple");
        click(page, UK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("The sound files are not installed"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertArrayEquals(pcm("OAUK.sdc", "0"), played());
    }

    @Test
    public void aWordTheServiceLacksOrNoConnectionShowsTheErrorDialog() throws Exception {
        AppHost.installBases();
        WebView page = open("bank");
        click(page, UK);
        assertTrue(errorText().contains(AppHost.app().getString(R.string.err_code0)));
        AppHost.startServers();
        click(page, UK);
        assertTrue(errorText().contains("No sound for \"bank\""));
        assertEquals(0, played.size());
    }

    @Test
    public void hidingTheUkVoiceInSettingsDropsItsIcon() throws Exception {
        AppHost.installBases();
        ActivityController<SettingsSoundActivity> settings = Robolectric.buildActivity(SettingsSoundActivity.class).setup();
        ListView hide = settings.get().findViewById(R.id.listView_hide_sound_base);
        hide.performItemClick(hide.getChildAt(0), 0, 0);
        settings.pause().stop().destroy();
        String html = shadowOf(open("apple")).getLastLoadDataWithBaseURL().data;
        assertFalse(html.contains(UK));
        assertTrue(html.contains(US));
    }

    // --- helpers ---

    /** The text of the error dialog that the service's answer opened. */
    private static String errorText() {
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            AppHost.idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = AppHost.texts(dialog.getWindow().getDecorView());
        dialog.dismiss();
        ShadowAlertDialog.reset();
        return text;
    }

    /** Opens the entry from the dictionary tab's list and returns the article's WebView. */
    private static WebView open(String word) {
        Activity tabs = AppHost.launch(OALDTabActivity.class);
        Activity group = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        DictionaryActivity dict = (DictionaryActivity) ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
        ListView list = dict.findViewById(R.id.ListViewWords);
        int i = 0;
        while (!word.equals(((WordItem) list.getAdapter().getItem(i)).getText())) {
            i++;
        }
        list.performItemClick(null, i, i);
        TranslateActivity tr = Robolectric.buildActivity(TranslateActivity.class,
                shadowOf(AppHost.app()).getNextStartedActivity()).setup().get();
        AppHost.idle();
        ViewSwitcher switcher = tr.findViewById(R.id.switcher);
        return switcher.getCurrentView().findViewById(R.id.translator_view);
    }

    /** Taps the sound icon whose onClick starts with call, doing what its script does. */
    private void click(WebView page, String call) {
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        int at = html.indexOf("onClick=\"" + call);
        assertTrue(call + " in the article", at >= 0);
        String[] a = html.substring(html.indexOf('(', at) + 1, html.indexOf(')', at)).replace("'", "").split(",");
        String url = a.length == 2 ? "sound:/" + a[0] + "?id=" + a[1] : "extsnd:/" + a[0] + "?extDixtId=" + a[1] + "#" + a[2];
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        AppHost.idle();
    }

    /** Waits (bounded) for the player's AudioTrack to get data, then lets the sound play out. */
    private byte[] played() {
        for (int i = 0; i < 100 && played.size() == 0; i++) {
            AppHost.idle();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return played.toByteArray();
    }

    /** The PCM samples of sound n of a stubs/data base (the data chunk of its WAV). */
    private static byte[] pcm(String base, String n) throws Exception {
        String text = new String(Files.readAllBytes(new File(AppHost.DATA, base).toPath()), StandardCharsets.UTF_8);
        for (String line : text.split("\n")) {
            String[] f = line.split("\t");
            if (f[0].equals("SND") && f[1].equals(n)) {
                byte[] wav = Base64.getMimeDecoder().decode(f[3].trim());
                return Arrays.copyOfRange(wav, 44, wav.length);
            }
        }
        throw new AssertionError("no sound " + n + " in " + base);
    }
}
