/*
 * Holds the position, text and style fields shared by every block subclass in this package. The
 * three-argument constructor derives length from the text, and isSameStyle compares only a subset
 * of the style fields between two blocks.
 */
package com.evrivo.translation.blocks;

import android.text.TextUtils;

/**
 * Attributes for the styled text block
 *
 */
public abstract class BaseBlockAbstract {
	
	public int start = 0;
	
	public int length = 0;
	
	public String text = null;
	
	public boolean bold = false;
	
	public boolean underline = false;
	
	public boolean italic = false;
	
	public boolean strikethrough = false;
	
	public int size = 0;
	
	public StyledBlockType type = null;
	
	/**
	 * Links to other blocks; both start as null, and nothing in this class sets them.
	 */
	public BaseBlockAbstract next = null;
	
	public BaseBlockAbstract previous = null;
	
	public BaseBlockAbstract(int start, String text, StyledBlockType type) {
		this.start = start;
		this.text = text;
		this.type = type;
		// Null or empty text gives length 0; text "abc" gives length 3.
		this.length = (TextUtils.isEmpty(text)) ? 0 : this.text.length();
	}
	
	public BaseBlockAbstract() {
	}

	/**
	 * Compares type, start, bold and underline of the two blocks.
	 */
	public final boolean isSameStyle(final BaseBlockAbstract block) {
		// Throws NullPointerException for a null block; blocks that differ only in italic,
		// strikethrough or size still count as the same style.
		return this.type == block.type 
			&& this.start == block.start 
			&& this.bold == block.bold 
			&& this.underline == block.underline;
	}

	@Override
	public int hashCode() {
		if (text != null) {
			text.hashCode();
		}
		return super.hashCode();
	}

	public enum StyledBlockType {
		BlockTypeText,
		BlockTypePhonetic,
		EBlockTypeLink,
		EBlockTypeImage,
		EBlockTypeSound,
		EBlockTypeTable,
		EBlockTypeTableRow,
		EBlockTypeTableColumn,
		EBlockTypeParagraph,
		EBlockTypeLabel,    
		EBlockTypeHide,
		EBlockTypeHideControl,
		EBlockTypeInvisibleSeparator,

		//Test
		EBlockTypeTest,
		EBlockTypeTestInput,
		EBlockTypeTestToken,

		EBlockPopupImage,
		EBlockUrl,

		EUiElement,
		EBlockPopupArticle,
	};
}
