package com.evrivo.reg.oald.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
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

    /** WCAG contrast ratio of two colours: 1 (the same) to 21 (black on white). */
    private static double contrast(int a, int b) {
        double la = Color.luminance(a) + 0.05;
        double lb = Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    /** The text view stands on the theme's colour in the picture, with its darkest ink readable on it. */
    private static void assertReadableOn(int theme, Bitmap picture, View text) {
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int background = 0;
        double ink = 1;
        for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + text.getHeight(); y++) {
                int pixel = picture.getPixel(x, y);
                background += pixel == theme ? 1 : 0;
                ink = Math.max(ink, contrast(pixel, theme));
            }
        }
        assertTrue(text + " on the theme colour", background > text.getWidth() * text.getHeight() / 2);
        assertTrue(text + " readable: " + ink, ink > 7);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void whiteAndSepiaThemesShowReadableText() throws Exception {
        AppHost.installBases();
        OALDTabActivity tabs = (OALDTabActivity) AppHost.launch(OALDTabActivity.class);
        for (int theme : new int[]{R.color.theme_color_1, R.color.theme_color_2}) {
            int colour = tabs.getResources().getColor(theme);
            tabs.selectTab("dictionary");
            AppHost.idle();
            View row = ((ListView) current(current(tabs)).findViewById(R.id.ListViewWords)).getChildAt(0);
            Bitmap picture = AppHost.picture(tabs);
            assertReadableOn(colour, picture, row.findViewById(R.id.text));
            assertReadableOn(colour, picture, row.findViewById(R.id.pron));
            tabs.selectTab("settings");
            AppHost.idle();
            assertReadableOn(colour, AppHost.picture(tabs), ((ListView) current(current(tabs)).findViewById(R.id.settings_list)).getChildAt(0));

            Activity general = openSettings(tabs, 0);
            picture = AppHost.picture(tabs);
            assertReadableOn(colour, picture, general.findViewById(R.id.header_title));
            assertReadableOn(colour, picture, general.findViewById(R.id.preview_text));
            assertReadableOn(colour, picture, ((ListView) general.findViewById(R.id.option_list)).getChildAt(0));
            ((ListView) general.findViewById(R.id.theme_list)).performItemClick(null, 1, 1);
            back(tabs);
        }

        // The article page has the sepia background, clearly apart from each colour of the base's text.
        int sepia = tabs.getResources().getColor(R.color.theme_color_2);
        tabs.selectTab("dictionary");
        AppHost.idle();
        ((ListView) current(current(tabs)).findViewById(R.id.ListViewWords)).performItemClick(null, 0, 0);
        TranslateActivity article = Robolectric.buildActivity(TranslateActivity.class,
                shadowOf(AppHost.app()).getNextStartedActivity()).setup().get();
        AppHost.idle();
        WebView page = ((ViewSwitcher) article.findViewById(R.id.switcher)).getCurrentView().findViewById(R.id.translator_view);
        assertEquals(sepia, shadowOf(page).getBackgroundColor());
        Object script = shadowOf(page).getJavascriptInterface("Android");
        String css = (String) script.getClass().getMethod("background").invoke(script);
        assertTrue(css, css.startsWith("rgba(" + Color.red(sepia) + "," + Color.green(sepia) + "," + Color.blue(sepia) + ","));
        Matcher colours = Pattern.compile("color :#(\\p{XDigit}{6})").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        int count = 0;
        for (; colours.find(); count++) {
            int text = 0xFF000000 | Integer.parseInt(colours.group(1), 16);
            assertTrue(colours.group(), contrast(text, sepia) > 3);
        }
        assertTrue(count > 0);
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
        int ukSounds = Utils.reverseBytes(Utils.stringToInt("OAUK"));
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
