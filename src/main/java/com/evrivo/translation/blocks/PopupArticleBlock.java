/*
 * A link block built at start 0 with a null type.
 */
package com.evrivo.translation.blocks;

public class PopupArticleBlock extends LinkBlock {
	protected PopupArticleBlock() {
		super(0, null);
	}
}
