/*
 * Adds size, position, body and closable fields to the base block; its null text leaves length at
 * 0.
 */
package com.evrivo.translation.blocks;

public class PopupBlock extends BaseBlockAbstract {

    public int maxWidth = 0;
    public int maxHeight = 0;
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public String body;
    public boolean closable;

	public PopupBlock(int start, StyledBlockType type) {
		super(start, null, type);
	}
}
