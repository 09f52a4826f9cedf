package com.evrivo.translation.blocks;

public class LinkBlock extends BaseBlockAbstract {

    public int end = 0;
    public int color = 0;
    public int linkId = 0;
    public boolean underlined = false;
    public int start2;
    public String target = null;
    /**
     * Passes null text, so length starts at 0; end starts at 0.
     */
    public LinkBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
