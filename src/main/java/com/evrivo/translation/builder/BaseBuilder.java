package com.evrivo.translation.builder;

import android.text.TextUtils;

import com.evrivo.translation.blocks.BaseBlockAbstract;

public abstract class BaseBuilder implements IBuilder {
    private String ignoredChars;

	/**
	 * converts percent escape sequences in the text 
	 * to the appropriate unicode symbols
	 * @param escaped string with escape sequences
	 * @return unescaped string
	 */
	public static String unescapePercent(final String escaped) {
		String unescaped = escaped;
		if (!TextUtils.isEmpty(unescaped)) {
			StringBuffer sb = new StringBuffer(unescaped);

			int pos = sb.indexOf("\\%");
			while (pos != -1) {
				int ch = Integer.parseInt(sb.substring(pos+2, pos+4), 16);
				sb.delete(pos, pos+4);
				sb.insert(pos, (char)ch);

				// The search resumes after the inserted char, so a backslash produced by decoding
				// cannot start a new escape.
				pos = sb.indexOf("\\%", pos+1);
			}

			unescaped = sb.toString();
		}
		
		return unescaped;
	}	

	/**
	 * Sets the characters that must be removed in the input text
     * @param openingChar	first part of the characters to remove
     * @param closingChar	second part of the characters to remove
	 */
	public final void setIgnoredChars(String openingChar, String closingChar) {
        StringBuffer sb = new StringBuffer();
        sb.append(openingChar).append(closingChar);
        this.ignoredChars = sb.toString();
	}
	
	/**
	 * Returns true if ch need be removed in the input text
	 */
	public final boolean isIgnored(char ch) {
		// Before setIgnoredChars is called, no char is ignored.
		return (ignoredChars != null && ignoredChars.indexOf(ch) >= 0);
	}
	
	/**
	 * Removes characters that must be removed from the input text
	 */
	public final String stripIgnored(BaseBlockAbstract block) {
		StringBuilder buff = new StringBuilder(block.text);
		// i only advances when nothing is deleted, so consecutive ignored chars are all removed.
		for (int i=0; i < buff.length(); ) {
			if (isIgnored(buff.charAt(i))) {
				buff.deleteCharAt(i);
			}
			else {
				i++;
			}
		}
		
		return buff.toString();
	}

	public abstract void process(BaseBlockAbstract block);
	public abstract void start();
	public abstract void finish();
	public abstract boolean isWrapping();
	public abstract String getOutput();
	public abstract void reset();

	/**
	 * Closes the builder, dropping what it built for the previous article.
	 */
	public void dismiss() {
		reset();
	}
}
