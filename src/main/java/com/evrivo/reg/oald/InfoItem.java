/*
 * An entry for an InfoActivity list whose toString returns its text, so an ArrayAdapter displays
 * that text.
 */
package com.evrivo.reg.oald;

final class InfoItem {
    final InfoActivity activity;
    String text;
    int index;
   
    static final int INFO_HELP = 1;
    
    int type;
    
    public InfoItem(InfoActivity activity, String text, int type, byte marker) {
        this.activity = activity;
        this.text = text;
        this.type = type;
    }
    
    @Override
    public final String toString() {
        return text;
    }
    
    /**
     * Makes a help entry: its type is INFO_HELP and it carries the given index.
     */
    public InfoItem(InfoActivity activity, String text, int index) {
        this(activity, text, INFO_HELP, (byte) 0);
        this.index = index;
    }
}
