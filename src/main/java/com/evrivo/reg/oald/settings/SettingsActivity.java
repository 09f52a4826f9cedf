/*
 * Top-level settings screen that lists the general, view and sound sections and, when the store
 * build allows, a language entry; tapping an entry opens its screen inside the tab host or a
 * language picker. It also holds static getters and setters for display preferences in the default
 * shared preferences, each setter committing synchronously, and an index-to-key map over the nine
 * section hide preferences used by HideHelper.
 */
package com.evrivo.reg.oald.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrivo.core.ClientState;
import com.evrivo.core.HardcodedConstants.AppStore;
import com.evrivo.core.Utils;
import com.evrivo.reg.oald.BackToMainActivity;
import com.evrivo.reg.oald.R;
import com.evrivo.sound.SoundUtils.SoundType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BackToMainActivity implements AdapterView.OnItemClickListener {
    /**
     * Array order defines the indices handed out by getKeyMap; these are the same preference names
     * HideHelper maps section keys onto.
     */
    private static final String[] hidePrefKeys = {"key_hide_pron", "key_hide_pictures", "key_hide_synonim", "key_hide_examples", "key_hide_referens", "key_hide_help", "key_hide_orogin", "key_hide_idioms", "key_hide_verbs"};
    private static Map keyMap = null;
    private ListView listView;

    private SettingsListItem createItem(int titlteRes, int label, int color) {
        return new SettingsListItem(this, getString(titlteRes), getString(label), color);
    }

    /**
     * Builds the map lazily on first call and reuses it afterwards; each index maps to the key at
     * that position, e.g. 0 to "key_hide_pron" and 8 to "key_hide_verbs".
     */
    public static Map getKeyMap() {
        if (keyMap == null) {
            keyMap = new HashMap();
            for (int i = 0; i < hidePrefKeys.length; i++) {
                keyMap.put(Integer.valueOf(i), hidePrefKeys[i]);
            }
        }
        return keyMap;
    }

    /**
     * Stores the size and also pushes it to ClientState so code reading the shared client state
     * sees the new value at once.
     */
    public static void setFontSize(Context context, int fontSize) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_size", fontSize).commit();
        ClientState.setFontSize(fontSize);
    }

    public static void setHighlight(Context context, boolean isHighlighted) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("high_ligh", isHighlighted).commit();
    }

    public static boolean isHighlight(Context context) {
        // Highlighting is on until the user turns it off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("high_ligh", true);
    }

    /**
     * Only SOUND_EN_UK reads key_hide_uk; every other sound type reads key_hide_us. Both default
     * to not hidden.
     */
    public static boolean isSoundHidden(Context context, SoundType soundType) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(soundType == SoundType.SOUND_EN_UK ? "key_hide_uk" : "key_hide_us", false);
    }

    public static void setClearBox(Context context, boolean clearBox) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("clear_box", clearBox).commit();
    }

    public static boolean isClearBox(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("clear_box", false);
    }

    public static void setShowAll(Context context, boolean showAll) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_show_all", showAll).commit();
    }

    public static boolean isShowAll(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_show_all", true);
    }

    /**
     * One-shot flag: the alert shows until dismissAlert stores false, and nothing here sets it
     * back to true.
     */
    public static boolean shouldShowAlert(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_show_alert", true);
    }

    public static void dismissAlert(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_show_alert", false).commit();
    }

    public static boolean shouldShowSoundDialog(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_show_sound_dialog", true);
    }

    public static void dismissSoundDialog(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_show_sound_dialog", false).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        setTitle(R.string.tab_settings);
        this.listView = (ListView) findViewById(R.id.settings_list);
        this.listView.setOnItemClickListener(this);
        // The numeric value on each item is what onItemClick dispatches on; the fourth entry
        // exists only when AppStore.hasExtraSettings() is true.
        ArrayList arrayList = new ArrayList(3);
        arrayList.add(createItem(R.string.settings_general, R.string.settings_general_sub, 1));
        arrayList.add(createItem(R.string.settings_view, R.string.settings_view_sub, 2));
        arrayList.add(createItem(R.string.settings_sound, R.string.settings_sound_sub, 3));
        if (AppStore.hasExtraSettings()) {
            arrayList.add(createItem(R.string.settings_language, R.string.settings_language_sub, 4));
        }
        this.listView.setAdapter(new SettingsListAdapter(this, this, arrayList));
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Items are read back from the adapter by position, so the dispatch relies on the values
        // set in onCreate rather than on row order.
        SettingsListItem item = (SettingsListItem) parent.getAdapter().getItem(position);
        switch (item.value) {
            case 1:
                Utils.startTabActivity(this, new Intent(this, SettingsGeneralActivity.class));
                return;
            case 2:
                Utils.startTabActivity(this, new Intent(this, SettingsViewActivity.class));
                return;
            case 3:
                Utils.startTabActivity(this, new Intent(this, SettingsSoundActivity.class));
                return;
            case 4:
                // The language dialog is built on the parent activity, and the same parent is
                // passed to LanguageClickListener together with this screen.
                Activity parentActivity = getParent();
                AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                builder.setItems(R.array.ui_language_names, new LanguageClickListener(this, parentActivity));
                builder.create().show();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested again on every resume so key navigation lands on the list when
        // returning from a sub-screen.
        if (this.listView != null) {
            this.listView.requestFocus();
        }
    }
}
