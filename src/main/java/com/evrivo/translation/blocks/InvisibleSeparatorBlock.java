/*
 * Uses the base no-arg constructor, so type and text stay null.
 */
package com.evrivo.translation.blocks;

/**
 * Invisible separator block
 * 
 */
public class InvisibleSeparatorBlock extends BaseBlockAbstract {

	public InvisibleSeparatorBlock() {
	}	
}
