/*
 * An ArrayAdapter that shows each InfoItem in the platform simple_list_item_1 row and sets the row
 * text to Utils.getScaledFontSize.
 */
package com.evrivo.reg.oald;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrivo.core.Utils;

import java.util.List;

final class InfoListAdapter extends ArrayAdapter<InfoItem> {
    final InfoActivity activity;
    
    public InfoListAdapter(InfoActivity activity, Context context, List<InfoItem> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills text1 from the item's toString;
        // only the size is changed afterwards.
        View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        // The size is set on every call, so recycled rows also pick up the current scaled size.
        text.setTextSize(Utils.getScaledFontSize());
        return view;
    }
}
