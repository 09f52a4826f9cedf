package com.torvibex.contentformatter;

/**
 * Basic interface to use of html formatter 
 */
public interface IHtmlFormatter
{
	/**
	 * Gets the picture markup for the given word
	 * @param firstWord
	 * @param maxheight
	 */
	public String getPicture(String firstWord, double maxheight);
}
