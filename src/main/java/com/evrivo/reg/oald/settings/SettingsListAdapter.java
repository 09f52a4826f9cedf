/*
 * Shows each SettingsListItem as a two-line row. ArrayAdapter fills text1 with the item's
 * toString, which is its title, and getView then puts the subtitle into text2.
 */
package com.evrivo.reg.oald.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class SettingsListAdapter extends ArrayAdapter {
    final SettingsActivity settingsActivity;

    public SettingsListAdapter(SettingsActivity settingsActivity, Context context, List list) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
        
        this.settingsActivity = settingsActivity;
    }
    
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View v = super.getView(position, view, parent);
        
        // The list must hold only SettingsListItem objects, or this cast throws.
        SettingsListItem item = (SettingsListItem)getItem(position);
        
        TextView text2 = (TextView)v.findViewById(android.R.id.text2);
        
        text2.setText(item.subtitle);
        
        return v;
    }
}
