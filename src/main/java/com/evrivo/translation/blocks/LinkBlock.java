package com.evrivo.translation.blocks;

public class LinkBlock extends BaseBlockAbstract {

    public int wordIndex = 0;
    public int self = 0;
    public int navigationType = 0;
    public boolean underlined = false;
    public int listIndex;
    public String target = null;
    /**
     * Passes null text, so length starts at 0; wordIndex starts at 0.
     */
    public LinkBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
