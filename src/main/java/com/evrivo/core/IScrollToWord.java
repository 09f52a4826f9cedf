/*
 * Callback that asks its implementer to scroll to a word.
 */
package com.evrivo.core;

public interface IScrollToWord {

	public void scrollTo(String word);
	
}
