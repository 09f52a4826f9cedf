package com.torvibex.contentformatter;

/**
 * Basic interface to use of html formatter 
 */
public interface IHtmlFormatter
{
	/**
	 * Gets the page markup for the picture at url
	 * @param url
	 * @param scale
	 */
	public String getPicture(String url, double scale);
}
