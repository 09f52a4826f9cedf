/*
 * Hosts one tab of the main tab screen as an activity group: onCreate maps the "tab" intent extra
 * to a first child activity and starts it through startTab. Destroying the dictionary group writes
 * a preference flag, and each resume reapplies the application's locale to the resources.
 */
package com.evrivo.reg.oald;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evrivo.reg.oald.settings.SettingsActivity;

import java.util.Locale;

public class GroupActivityImpl extends TabGroupActivity {
    private OALDTabActivity.TabsName currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tab = getIntent().getStringExtra("tab");
        if (!TextUtils.isEmpty(tab)) {
            // valueOf throws IllegalArgumentException for a name that is not a TabsName constant.
            // A missing or empty extra leaves currentTab null, so no child is started.
            currentTab = OALDTabActivity.TabsName.valueOf(tab);
        }
        GroupTabEntry firstTab = null;
        if (currentTab != null) {
            switch (currentTab) {
                case dictionary:
                    firstTab = new GroupTabEntry(this, "DictionaryActivity", DictionaryActivity.class);
                    break;
                case favorites:
                    firstTab = new GroupTabEntry(this, "FavoritesActivity", FavoritesActivity.class);
                    break;
                case settings:
                    firstTab = new GroupTabEntry(this, "SettingsActivity", SettingsActivity.class);
                    break;
                case information:
                    firstTab = new GroupTabEntry(this, "InfoActivity", InfoActivity.class);
                    break;
            }
        }
        if (firstTab != null) {
            startTab(firstTab.name, new Intent(this, firstTab.activityClass));
        }
    }

    @Override
    protected void onDestroy() {
        if (currentTab != null && currentTab == OALDTabActivity.TabsName.dictionary) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // commit writes the flag synchronously, before super.onDestroy runs.
            preferences.edit().putBoolean("key_other_search", true).commit();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the application's stored locale on every resume, so the resources in use
        // follow it.
        Locale locale = ((LaunchApplication)this.getApplication()).getLocale();
        Configuration conf = getResources().getConfiguration();
        conf.locale = locale;
        getResources().updateConfiguration(conf, null);
    }
}
