/*
 * Holds one text style as integers filled in one by one through setters, and turns them into a
 * CSS-like declaration block in toString. Flag fields count as on only when they equal 1. toString
 * reads the global base font size from ClientState, so the same style can print different sizes as
 * that setting changes. The nested enums name text directions, font families and font names, and
 * only ESldTextDirectionEnum maps an int to a constant.
 */
package com.evrivo.translation;

import com.evrivo.core.ClientState;
import com.evrivo.core.Utils;

import java.util.Locale;

public class SldStyleInfo {

	private int language;
	private int level;
	/**
	 * Stored as ints; the is... getters treat exactly 1 as true and every other value, such as 2
	 * or -1, as false.
	 */
	private int bold;
	private int italic;
	private int underline;
	private int strikethrough;
	/**
	 * Values 0, 1 and 2 select base, small or big relative sizes in toString, and any other value
	 * is scaled to points.
	 */
	private int textSize;
	private int color;
	private int colorAlpha;
	private int backgroundColor;
	private int backgroundColorAlpha;
	private int fontName;
	private int fontFamily;
	private int styleMetaType;
	private int styleUsage;
	private boolean visible;

	public final int getLanguage() {
		return this.language;
	}

	public final boolean isBold() {
		return this.bold == 1;
	}

	private boolean isStrikethrough() {
		return this.strikethrough == 1;
	}

	public int getColor() {
		return this.color;
	}

	public int getBackgroundColor() {
		return this.backgroundColor;
	}

	public boolean isItalic() {
		return this.italic == 1;
	}

	public final boolean isUnderline() {
		return this.underline == 1;
	}

	public final int getLevel() {
		return this.level;
	}

	public final int getTextSize() {
		return this.textSize;
	}

	// setters

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundColorAlpha(int backgroundColorAlpha) {
		this.backgroundColorAlpha = backgroundColorAlpha;
	}

	public void setBold(int bold) {
		this.bold = bold;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setColorAlpha(int colorAlpha) {
		this.colorAlpha = colorAlpha;
	}

	public void setFontFamely(int fontFamely) {
		this.fontFamily = fontFamely;
	}

	public void setFontName(int fontName) {
		this.fontName = fontName;
	}

	public void setItalic(int italic) {
		this.italic = italic;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setStrikethrough(int strikethrough) {
		this.strikethrough = strikethrough;
	}

	public void setStyleMetaType(int styleMetaType) {
		this.styleMetaType = styleMetaType;
	}

	public void setStyleUsage(int styleUsage) {
		this.styleUsage = styleUsage;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setUnderline(int underline) {
		this.underline = underline;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Formats the int as uppercase hex with at least six digits, so a value with alpha bits
		// set prints more, e.g. 0xFF112233 gives FF112233.
		sb.append("{\n").append("\tcolor :#").append(String.format("%06X", getColor())).append(";\n");
		sb.append("\tbackground-color : ");
		// -1 means no background. Any other value is split into red, green and blue bytes with
		// backgroundColorAlpha/255 as alpha, e.g. 0x336699 with alpha 255 gives rgba(51, 102, 153,
		// 1.000000).
		if (getBackgroundColor() == -1) {
			sb.append("transparent");
		} else {
			int bgAlpha = backgroundColorAlpha;
			int bc = getBackgroundColor();
			sb.append(String.format(Locale.US, " rgba(%d, %d, %d, %f)", bc >> 16 & 0xFF, bc >> 8 & 0xFF, bc & 0xFF, bgAlpha / 255f));
		}
		sb.append(";\n");

		if (isBold()) {
			sb.append("\tfont-weight: bold;\n");
		}
		if (isItalic()) {
			sb.append("\tfont-style: italic;\n");
		}

		// base font size in percentage
		int baseFontSize = ClientState.getFontSize();
		// obtain the font size for the big letters in percentage
		int bigFontSize = (int) (baseFontSize * 1.3);
		// obtain the font size for the small letters in percentage
		int smallFontSize = (int) (baseFontSize * 0.75);
		// The casts drop fractions: base 100 gives 100%, 75% and 130% for sizes 0, 1 and 2, while
		// base 90 gives 67% for the small size.
		sb.append("\tfont-size: ");
		switch (textSize) {
		case 0:
			sb.append(baseFontSize).append("%;\n");
			break;
		case 1:
			sb.append(smallFontSize).append("%;\n");
			break;
		case 2:
			sb.append(bigFontSize).append("%;\n");
			break;
		default:
			// Any other textSize is used as an absolute size, multiplied by
			// Utils.getScaledIconSize and truncated to whole points.
			sb.append((int)(textSize * Utils.getScaledIconSize())).append("pt;");
			break;
		}
		
		// Levels 0, 1 and 2 give baseline, sub and super, and any other level writes no
		// vertical-align line.
		switch (level) {
		case 0:
			sb.append("\tvertical-align: baseline;\n");
			break;
		case 1:
			sb.append("\tvertical-align: sub;\n");
			break;
		case 2:
			sb.append("\tvertical-align: super;\n");
			break;
		}

		// Both decorations can appear together as "underline line-through", and with neither flag
		// set, none is written out.
		if (isUnderline() || isStrikethrough()) {
			sb.append("\ttext-decoration:");
			if (isUnderline()) {
				sb.append(" underline");
			}
			if (isStrikethrough()) {
				sb.append(" line-through");
			}
			sb.append(";\n");
		} else {
			sb.append("\ttext-decoration: none;\n");
		}

		sb.append("}\n");

		return sb.toString();
	}

	public enum ESldTextDirectionEnum {
		eTextDirection_LTR,
		eTextDirection_RTL,
		eTextDirection_Unknown;

		/**
		 * 0 maps to left-to-right, 1 to right-to-left and every other value to Unknown.
		 */
		public static ESldTextDirectionEnum fromValue(int v) {
			switch (v) {
			case 0:
				return eTextDirection_LTR;
			case 1:
				return eTextDirection_RTL;
			default:
				return eTextDirection_Unknown;
			}
		}

	}

	public enum FontFamely {
		eFontFamily_SansSerif, eFontFamily_Serif, eFontFamily_Fantasy, eFontFamily_Monospace, eFontFamily_Unknown;
	}

	public enum FontName {
		eFontName_DejaVu_Sans, eFontName_Lucida_Sans, eFontName_Verdana, eFontName_Georgia, eFontName_HelveticaNeueLT_Std, eFontName_DejaVu_Serif, eFontName_Helvetica, eFontName_Unknown;
	}
}
