/*
 * Adds a header flag, false at first; null text leaves length 0.
 */
package com.evrivo.translation.blocks;

public class TableRowBlock extends BaseBlockAbstract {

    public boolean header = false;

    public TableRowBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
