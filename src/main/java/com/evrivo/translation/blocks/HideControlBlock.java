/*
 * Adds expansion, group, caption and control-type fields to the base block; its null text leaves
 * length at 0.
 */
package com.evrivo.translation.blocks;

public class HideControlBlock extends BaseBlockAbstract {
    
    public boolean expanded = false;
    public int groupIndex = 0;
    public String caption;
    public int controlType;

    public HideControlBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
