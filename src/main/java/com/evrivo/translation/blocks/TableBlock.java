/*
 * Adds header and border flags, both false at first; length starts at 0.
 */
package com.evrivo.translation.blocks;

public class TableBlock extends BaseBlockAbstract {

    public boolean header = false;
    public boolean bordered = false;

    public TableBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
