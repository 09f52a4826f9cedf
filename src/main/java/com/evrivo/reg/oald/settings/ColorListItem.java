/*
 * Holds one color choice for ColorListAdapter, which paints the row background from the color
 * field.
 */
package com.evrivo.reg.oald.settings;

final class ColorListItem {
    final SettingsGeneralActivity generalActivity;
    int color;
    
    public ColorListItem(SettingsGeneralActivity generalSettingsActivity, int color) {
        generalActivity = generalSettingsActivity;
        this.color = color;
    }
    
    @Override
    public final String toString() {
        return "";
    }
}
