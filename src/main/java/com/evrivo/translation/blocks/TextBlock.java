package com.evrivo.translation.blocks;

/**
 * Styled block of text.
 *
 */
public class TextBlock extends BaseBlockAbstract {
	
	/**
	 * @param start
	 * @param text
	 * @param type
	 */
	public TextBlock(int start, String text, StyledBlockType type) {
		// Length comes from text, so a null text gives length 0.
		super(start, text, type);
	}
	
	public TextBlock() {
	}
	
	/**
	 * @param block
	 */
	private TextBlock(TextBlock block) {
		this.start = block.start;
		this.text = block.text;
		this.type = block.type;
		this.italic = block.italic;
		this.underline = block.underline;
		this.bold = block.bold;
		this.length = block.length;
		this.size = block.size;
		this.strikethrough = block.strikethrough;
	}
	
	/**
	 * Copies the block, dropping the first characters of its text.
	 * @param start	number of leading characters to drop
	 */
	public TextBlock(TextBlock block, int start) {
		this(block);
		this.length = block.length - start;
		this.text = block.text.substring(start);
	}
	
}
