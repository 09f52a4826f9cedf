/*
 * Adds alignment, indent, margin, spacing and line-count fields, all starting at zero or false;
 * null text leaves length at 0.
 */
package com.evrivo.translation.blocks;

import com.evrivo.translation.SldStyleInfo.ESldTextDirectionEnum;

public class ParagraphBlock extends BaseBlockAbstract {
    
    public boolean centered = false;
    public int indent = 0;
    public int leftMargin = 0;
    public int rightMargin = 0;
    public int spacing = 0;
    /**
     * Starts as null; no default direction is set here.
     */
    public ESldTextDirectionEnum direction;

    public int lineCount = 0;

    public ParagraphBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
