/*
 * Adds expansion, visibility, group and caption fields to the base block; its null text leaves
 * length at 0.
 */
package com.evrivo.translation.blocks;

public class HideBlock extends BaseBlockAbstract {
    
    public boolean expanded = false;
    public boolean visible = false;
    public int groupIndex = 0;
    public String caption;

    public HideBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
