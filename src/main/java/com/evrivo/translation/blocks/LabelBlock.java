package com.evrivo.translation.blocks;

public class LabelBlock extends BaseBlockAbstract {

    public String anchorName; 
    public boolean closing = false;

    /**
     * Passes null text, so length starts at 0; anchorName and closing are separate fields.
     */
    public LabelBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
