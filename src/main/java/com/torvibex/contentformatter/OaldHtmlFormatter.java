package com.torvibex.contentformatter;

/**
 * Formats the full-screen picture page.
 */
public class OaldHtmlFormatter implements IHtmlFormatter
{
	/**
	 * A page that shows the picture at url, zoomed by scale.
	 */
	public String getPicture(String url, double scale)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<html><body style=\"margin:0\">");
		// url and scale go in unescaped, so url must not contain a double quote. A scale of 1.5
		// becomes "zoom:1.5".
		sb.append("<img src=\"").append(url).append("\" style=\"zoom:").append(scale).append("\"/>");
		sb.append("</body></html>");
		return sb.toString();
	}
}
