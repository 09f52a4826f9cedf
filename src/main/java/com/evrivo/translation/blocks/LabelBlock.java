package com.evrivo.translation.blocks;

public class LabelBlock extends BaseBlockAbstract {

    public String text2; 
    public boolean bold2 = false;

    /**
     * Passes null text, so length starts at 0; text2 and bold2 are separate fields.
     */
    public LabelBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
