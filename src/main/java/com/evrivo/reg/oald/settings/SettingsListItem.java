/*
 * One row of the settings list, with a title, a subtitle and an integer value; toString returns
 * the title so that ArrayAdapter shows it on the first line.
 */
package com.evrivo.reg.oald.settings;

final class SettingsListItem {
    final SettingsActivity settingsActivity;
    String title;
    String subtitle;
    
    int value;
    
    public SettingsListItem(SettingsActivity settingsActivity, String title, String subtitle, int value) {
        this.settingsActivity = settingsActivity;
        
        this.title = title;
        this.subtitle = subtitle;
        this.value = value;
    }
    
    @Override
    public final String toString() {
        return title;
    }
}
