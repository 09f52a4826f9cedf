/*
 * Adds alignment, width limits, visibility and text fields for a column; numbers start at 0,
 * strings null, hidden false.
 */
package com.evrivo.translation.blocks;

public class TableColumnBlock extends BaseBlockAbstract {

    public int align = 0;
    public String footerText;
    public String headerText;
    public String format;
    public String style;
    public int maxWidth = 0;
    public int minWidth = 0;
    public int width = 0;
    public boolean hidden = false;
    public String tooltip;

    public TableColumnBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
