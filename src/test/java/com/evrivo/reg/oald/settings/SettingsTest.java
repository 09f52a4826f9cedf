package com.evrivo.reg.oald.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evrivo.core.ClientState;
import com.evrivo.core.Launcher;
import com.evrivo.core.Utils;
import com.evrivo.core.Language;
import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;
import com.evrivo.reg.oald.LaunchApplication;
import com.evrivo.reg.oald.OALDTabActivity;
import com.evrivo.reg.oald.R;
import com.evrivo.reg.oald.TranslateActivity;
import com.evrivo.sound.SoundUtils;
import com.evrivo.sound.SoundUtils.SoundType;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    private static Activity current(Activity group) {
        return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
    }

    /** Opens the settings tab and taps its item at position; returns the screen that opens. */
    private static Activity openSettings(OALDTabActivity tabs, int position) {
        tabs.selectTab("settings");
        AppHost.idle();
        ListView items = current(current(tabs)).findViewById(R.id.settings_list);
        items.performItemClick(null, position, position);
        AppHost.idle();
        return current(current(tabs));
    }

    /** Back in a tab: the group finishes its top screen; Android then hands it to finishFromChild (Robolectric does not). */
    private static void back(OALDTabActivity tabs) {
        ActivityGroup group = (ActivityGroup) current(tabs);
        Activity top = current(group);
        group.onBackPressed();
        group.finishFromChild(top);
        AppHost.idle();
    }

    private static float rowTextSize(ListView words) {
        return ((TextView) words.getAdapter().getView(0, null, words).findViewById(R.id.text)).getTextSize();
    }

    @Test
    public void generalFontSizeAndThemeTakeEffect() throws Exception {
        AppHost.installBases();
        OALDTabActivity tabs = (OALDTabActivity) AppHost.launch(OALDTabActivity.class);
        ListView words = current(current(tabs)).findViewById(R.id.ListViewWords);
        float before = rowTextSize(words);

        SettingsGeneralActivity general = (SettingsGeneralActivity) openSettings(tabs, 0);
        ((SeekBar) general.findViewById(R.id.sb_text_size)).setProgress(220);
        ListView themes = general.findViewById(R.id.theme_list);
        themes.performItemClick(null, 1, 1);
        back(tabs);

        // The settings list is painted in the sepia colour when it comes back.
        Activity settings = current(current(tabs));
        int sepia = settings.getResources().getColor(R.color.theme_color_2);
        assertEquals(sepia, ((ColorDrawable) settings.findViewById(R.id.header).getBackground()).getColor());
        // The word list uses the larger font.
        tabs.selectTab("dictionary");
        AppHost.idle();
        assertTrue(rowTextSize(words) > before);
    }

    @Test
    public void viewAndSoundOptionsHideInArticle() throws Exception {
        AppHost.installBases();
        OALDTabActivity tabs = (OALDTabActivity) AppHost.launch(OALDTabActivity.class);
        // The article's hide toggle is set to hide: the sections checked in View are hidden.
        SettingsActivity.setShowAll(tabs, false);

        // View: examples are no longer hidden.
        ListView sections = openSettings(tabs, 1).findViewById(R.id.listView);
        sections.performItemClick(null, 3, 3);
        back(tabs);
        // Sound: the British sound icons are hidden.
        ListView icons = openSettings(tabs, 2).findViewById(R.id.listView_hide_sound_base);
        icons.performItemClick(null, 0, 0);
        back(tabs);

        tabs.selectTab("dictionary");
        AppHost.idle();
        Activity dict = current(current(tabs));
        ((ListView) dict.findViewById(R.id.ListViewWords)).performItemClick(null, 0, 0);
        Intent open = shadowOf(AppHost.app()).getNextStartedActivity();
        TranslateActivity article = Robolectric.buildActivity(TranslateActivity.class, open).setup().get();
        AppHost.idle();
        String html = shadowOf((WebView) ((ViewSwitcher) article.findViewById(R.id.switcher)).getCurrentView().findViewById(R.id.translator_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.matches("(?s).*name=\"examples\"\\s+style=\"display: inline;\".*"));
        assertTrue(html.matches("(?s).*name=\"see also\"\\s+style=\"display: none;\".*"));
        assertFalse(html.contains(SoundUtils.getSoundIcon(article, SoundType.SOUND_EN_UK)));
        assertTrue(html.contains(SoundUtils.getSoundIcon(article, SoundType.SOUND_EN_US)));
    }

    @Test
    public void interfaceLanguageIsApplied() throws Exception {
        AppHost.installBases();
        OALDTabActivity tabs = (OALDTabActivity) AppHost.launch(OALDTabActivity.class);
        openSettings(tabs, 3);
        // The store allows the choice: the dialog lists the languages; German is chosen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deutsch", dialog.getListView().getAdapter().getItem(1).toString());
        shadowOf(dialog).clickOnItem(1);
        AppHost.idle();

        assertEquals(Language.German, ClientState.getLanguage());
        // The tabs are rebuilt in German, the settings list with them.
        String shown = AppHost.texts(tabs.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Einstellungen") && shown.contains("Allgemein"));
    }

    @Test
    public void removingTheBritishVoiceDeletesItsBase() throws Exception {
        File uk = new File(AppHost.installBases(), "OAUK.sdc");
        OALDTabActivity tabs = (OALDTabActivity) AppHost.launch(OALDTabActivity.class);
        Launcher launcher = ((LaunchApplication) AppHost.app()).getLauncher();
        int ukSounds = Utils.reverseColorBytes(Utils.stringToInt("OAUK"));
        assertTrue(launcher.hasSound(ukSounds));

        Activity sound = openSettings(tabs, 2);
        Button button = sound.findViewById(R.id.button_uk);
        assertTrue(button.getText().toString().startsWith("Remove British voice"));
        button.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        assertFalse(uk.exists());
        assertTrue(button.getText().toString().startsWith("Download British voice"));
        // The articles' British sounds no longer play from the removed base.
        assertFalse(launcher.hasSound(ukSounds));
    }
}
