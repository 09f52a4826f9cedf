/*
 * Shows nine display options as a multiple-choice checkbox list and keeps their states in the
 * default shared preferences. Row i is bound to the preference key that SettingsActivity.getKeyMap
 * maps to i, so the adapter's string order must follow that map. States are loaded in onResume,
 * defaulting to checked, and written back in onPause and onSaveInstanceState.
 */
package com.evrivo.reg.oald.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrivo.reg.oald.R;

import java.util.Map;

public class SettingsViewActivity extends SettingBaseActivity {
    private SharedPreferences prefs;
    private ListView listView;
    
    private Map keyMap;
    
    public SettingsViewActivity() {
        // The key map is read once, when the activity object is constructed, before onCreate runs.
        keyMap = SettingsActivity.getKeyMap();
    }
    
    private void saveCheckedItems() {
        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        for (int i = 0; i < keyMap.size(); i++) {
            // keyMap.get(i) looks up each key by the boxed index, so the map must be keyed by
            // Integer values starting at 0. Each key is committed separately with the checked
            // state of row i.
            prefs.edit().putBoolean((String)keyMap.get(i), checkedItemPositions.get(i)).commit();
        }        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings_view);
        setTitle(R.string.settings_category_view_text);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        listView = (ListView) findViewById(R.id.listView);
        
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(this, 
                R.layout.item_hide_base, 
                new String [] {
                getString(R.string.settings_view_item_1),
                getString(R.string.settings_view_item_2),
                getString(R.string.settings_view_item_3),
                getString(R.string.settings_view_item_voice),
                getString(R.string.settings_view_item_4),
                getString(R.string.settings_view_item_5),
                getString(R.string.settings_view_item_7),
                getString(R.string.settings_view_item_8),
                getString(R.string.settings_view_item_6)});
        listView.setAdapter(arrayadapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveCheckedItems();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < keyMap.size(); i++) {
            // Options with no stored value start checked, unlike the sound screen's hide list,
            // where they start unchecked.
            listView.setItemChecked(i, prefs.getBoolean((String) keyMap.get(i), true));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveCheckedItems();
    }
}
