package com.evrivo.translation.builder;

import android.text.SpannableStringBuilder;

import com.evrivo.core.Dictionary;
import com.evrivo.translation.BlockContainer;
import com.evrivo.translation.blocks.BaseBlockAbstract;
import com.evrivo.translation.formatter.SpannableFormatter;

/**
 * Collects blocks and formats them into a spannable text.
 */
public class SpannableBuilder extends BaseBuilder {
	
	private SpannableFormatter formatter;
	
	private Dictionary dictionary;
	
	protected BlockContainer container;
	
	/**
	 * Without start(), process() throws because container is still null.
	 */
	public SpannableBuilder(Dictionary dictionary) {
        super();
		this.dictionary = dictionary;
	}
	
	/**
	 * Without a dictionary, getDictionary returns null.
	 */
	public SpannableBuilder() {
	}

	public final String getOutput() {
		return null;
	}

	public final void reset() {
	}
	
	/**
	 * Returns the content of the builder.
	 * @return	spannable resulting string or null if nothing was formatted yet
	 */
	public final SpannableStringBuilder getText() {
		// Returns null until finish() has run.
		return (formatter != null) ? formatter.getSpannable() : null;
	}

	/**
	 * Call start() first; each block's text is replaced in place with its unescaped form.
	 */
	public final void process(BaseBlockAbstract block) {
		// Replaces percent escape sequences with characters
		block.text = unescapePercent(block.text);
		// Adds block to container
		container.append(block);
	}

	/**
	 * Each call drops blocks collected earlier.
	 */
	public final void start() {
		this.container = new BlockContainer();
	}

	/**
	 * Builds a new formatter from the collected blocks, so start() must have run.
	 */
	public final void finish() {
		// Formats the text
		formatter = new SpannableFormatter(this, container);
		formatter.format();
		formatter.finish();
	}

	public final boolean isWrapping() {
		return false;
	}

	public final Dictionary getDictionary() {
		return this.dictionary;
	}

}
