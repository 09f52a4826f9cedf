/*
 * List adapter for choosing a color: ArrayAdapter inflates each row from item_choose_base, and
 * getView then paints the row with the color of its ColorListItem.
 */
package com.evrivo.reg.oald.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evrivo.reg.oald.R;

import java.util.List;

final class ColorListAdapter extends ArrayAdapter {
    final SettingsGeneralActivity generalActivity;
    
    public ColorListAdapter(SettingsGeneralActivity generalSettingsActivity, Context context, List list) {
        super(context, R.layout.item_choose_base, list);
        
        this.generalActivity = generalSettingsActivity;
    }
    
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View v = super.getView(position, view, parent);
        // Every element of the list must be a ColorListItem; any other type makes this cast throw
        // ClassCastException.
        ColorListItem item = (ColorListItem) getItem(position);
        
        v.setBackgroundColor(item.color);
        
        return v;
    }
}
