/*
 * Lists the supported languages. Each has an English name, a four-character short code, a
 * two-letter ISO 639-1 code, a native name and a keyboard layout string or null. The constructor
 * packs the short code into an int. The static lookups map an int code, ISO code, English name or
 * short code back to a constant and return English when nothing matches.
 */
package com.evrivo.core;

public enum Language {

    /**
     * Every non-null layout splits on '|' into nine groups: the first holds punctuation and the
     * other eight hold letters.
     */
    English("English", "engl", "en", "English",
			".,-|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"),
	German("German", "germ", "de", "Deutsch",
			".-*?|abc\u00e4|def|ghi|jkl|mno\u00f6|pqrs\u00df|tuv\u00fc|wxyz"),
	French("French", "fren", "fr", "Fran\u00e7ais",
			".-*?|abc\u00e0\u00e2\u00e6|def\u00e8\u00e9\u00ea\u00eb|ghi\u00ee\u0020\u00ef|jkl|mno\u00f1\u00f4\u0153|pqrs|tuv\u00f9\u00fb\u00fc|wxyz\u00ff\u00e7"),
	Spanish("Spanish", "span", "es", "Espa\u00f1ol",
			".-*?|abc\u00e1|def\u00e9|ghi\u00ed|jkl|mno\u00f1\u00f3|pqrs|tuv\u00fa\u00fc|wxyz"),
	Russian("Russian", "russ", "ru", "\u0420\u0443\u0441\u0441\u043A\u0438\u0439",
			".-*?|\u0430\u0431\u0432\u0433|\u0434\u0435\u0436\u0437|\u0438\u0439\u043A\u043B|\u043C\u043D\u043E\u043F|\u0440\u0441\u0442\u0443|\u0444\u0445\u0446\u0447|\u0448\u0449\u044A\u044B|\u044C\u044D\u044E\u044F"),
	Italian("Italian", "ital", "it", "Italiano",
		".-*?|abc\u00e0|def\u00e8\u00e9|ghi\u00ec\u00ed\u00ef|jkl|mno\u00f2\u00f3|pqrs|tuv\u00f9\u00fa|wxyz"),
	Dutch("Dutch", "dutc", "nl", "",
		".-*?|abc\u00e0\u00e1\u00e2\u00e4|def\u00e8\u00e9\u00ea\u00eb|ghi\u00ec\u00ed\u00ef\u00ee|jkl\u00f2\u00f3\u00f4\u00f6|mno|pqrs|tuv\u00f9\u00fa\u00fb\u00fc|wxyz"),
	Japanese("Japanese", "japa", "ja", "", null),
	Croatian("Croatian", "croa", "hr", "", ".-*?|abc\u010d\u0107|def\u0111|ghi|jkl|mno|pqrs\u0161|tuv|wxyz\u017e"),
	Czech("Czech", "czec", "cs", "Cestina",
		".-*?|abc\u00e1\u010d|def\u010f\u00e9\u011b|ghi\u00ed|jkl|mno\u0148\u00f3|pqrs\u0159\u0161|tuv\u0165\u00fa\u016f|wxyz\u00fd\u017e"),
	Estonian("Estonian", "esto", "et", "", ".-*?|abc\u00E4|def|ghi|jkl|mno\u00F5\u00F6|pqrs\u0161|tuv\u00FC|wxyz\u017E"),
	Greek("Greek", "gree", "el", "",
			".-*?|\u03B1\u03B2\u03B3|\u03B4\u03B5\u03B6|\u03B7\u03B8\u03B9|\u03BA\u03BB\u03BC|\u03BD\u03BE\u03BF|\u03C0\u03C1\u03C3\u03C2|\u03C4\u03C5\u03C6|\u03C7\u03C8\u03C9"),
	Hungarian("Hungarian", "hung", "hu", "",
			".-*?|abc\u00E1|def\u00E9|ghi\u00ED|jkl|mno\u00F3\u00F6\u0151|pqrs|tuv\u00fa\u00fc\u0171|wxyz"),
	Latin("Latin", "lati", "la", "", ".,-|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"),
	Lithuanian("Lithuanian", "lith", "lt", "",
			".-*?|abc\u0105\u00e7|def\u0119\u0117|ghi\u012f|jkl|mno|pqrs\u0161|tuv\u0173\u016b|wxyz\u017e"),
	Polish("Polish", "poli", "pl", "Polski", ".-*?|aabcc|deef|ghi|jkll|mnnoo|pqrss|tuv|wxyzzz"),
	Portuguese("Portuguese", "port", "pt", "",
			".-*?|abc\u00e0\u00e1\u00e2\u00e3\u00e7|def\u00e9\u00ea|ghi\u00ed|jkl|mno\u00f3\u00f4\u00f5|pqrs|tuv\u00fa\u00fc|wxyz"),
	Romanian("Romanian", "roma", "ro", "", ".-*?|abc\u0103\u00e2|def|ghi\u00ee|jkl|mno|pqrs\u015f\u0163|tuv|wxyz"),
	Serbian("Serbian", "serb", "sr", "", null),
	Slovenian("Slovenian", "slvn", "sl", "", ".-*?|abc\u0107\u010d|def\u0111|ghi|jkl|mno|pqrs\u0161|tuv|wxyz\u017e"),
	Swedish("Swedish", "swed", "sv", "", ".-*?|abc\u00e4\u00e5|def|ghi|jkl|mno\u00f6|pqrs|tuv|wxyz"),
	Turkish("Turkish", "turk", "tr", "", ".-*?|abcc|def|gghi|jkl|mnoo|pqrss|tuuv|wxyz"),
	Ukrainian("Ukrainian", "ukra", "uk", "",
		".-*?|\u0430\u0431\u0432\u0433\u0491|\u0434\u0435\u0454\u0436|\u0437\u0438\u0456\u0457|\u0439\u043A\u043B\u043C|\u043D\u043E\u043F\u0440|\u0441\u0442\u0443\u0444|\u0445\u0446\u0447\u0448|\u0449\u044e\u044f\u044c"),
	Bulgarian("Bulgarian", "bulg", "bg", "",
			".-*?|\u0430\u0431\u0432\u0433|\u0434\u0435\u0436\u0437|\u0438\u0439\u043A\u043B|\u043C\u043D\u043E\u043F|\u0440\u0441\u0442\u0443|\u0444\u0445\u0446\u0447|\u0448\u0449\u044A\u044B|\u044C\u044D\u044E\u044F"),
	Danish("Danish", "dani", "da", "", ".-*?|abc\u00e5\u00e6|def|ghi|jkl|mno\u00f8|pqrs|tuv|wxyz"),
	Norwegian("Norwegian", "norw", "no", "", null),
	Catalan("Catalan", "ctln", "ca", "",
			".-*?|abc\u00e1|def\u00e9|ghi\u00ed|jkl|mno\u00f1\u00f3|pqrs|tuv\u00fa\u00fc|wxyz"),
	Hebrew("Hebrew", "hebr", "he", "",
			".-*?|\u05d3\u05d4\u05d5|\u05d0\u05d1\u05d2|\u05de\u05e0\u05dd\u05df|\u05d9\u05db\u05dc\u05da|\u05d6\u05d7\u05d8|\u05e8\u05e9\u05ea|\u05e6\u05e7\u05e5|\u05e1\u05e2\u05e4\u05e3"),
	Arabic("Arabic", "arab", "ar", "",
			".-*?|\u062b\u0629\u062a\u0628|\u0621\u0626\u0624\u0649\u0622\u0625\u0623\u0627|\u0636\u0635\u0634\u0633|\u0632\u0631\u0630\u062f|\u062e\u062d\u062c|\u0649\u0648\u0647\u0646|\u0645\u0644\u0643\u0642\u0641|\u063a\u0639\u0638\u0637"),
	Chinese("Chinese", "chin", "zh", "", null),
	Latvian("Latvian", "latv", "lv", "", ".-*?|abc\u0101\u010d|def\u0113|ghi\u0123\u012b|jkl\u0137\u013c|mno\u0146|pqrs\u0161|tuv\u016b|wxyz\u017e"),
	Slovak("Slovak", "slov", "sk", "", null),
	Uzbek("Uzbek", "uzbe", "uz", "", null),
	;

	private String englishName;
	private String shortCode;
	private String isoCode;
	/**
	 * Null for Japanese, Serbian, Norwegian, Chinese, Slovak and Uzbek; any other value follows
	 * the nine-group form.
	 */
	private String keyboardLayout;
	private String nativeName;

	/**
	 * The short code packed into one int with its first character in the high byte; fromCode
	 * searches on it.
	 */
	private int code;
	
	private Language(String englishName, String shortCode, String isoCode, String nativeName, String keyboardLayout) {
		// getChars throws if the short code has fewer than four characters and reads only the
		// first four; every constant here has exactly four.
		final char[] sc = new char[4];
		shortCode.getChars(0, 4, sc, 0);
		// Example: "engl" gives 0x65 << 24 + 0x6E << 16 + 0x67 << 8 + 0x6C = 0x656E676C, the same
		// order FastSldFile.getResource uses for types. The chars are not masked, so any char
		// above 0xFF would overlap its neighbouring byte; all short codes here are ASCII.
		this.code = (sc[3] << 0) + (sc[2] << 8) + (sc[1] << 16) + (sc[0] << 24);
		
		this.englishName = englishName;
		this.shortCode = shortCode;
		this.isoCode = isoCode;
		this.nativeName = nativeName;
		this.keyboardLayout = keyboardLayout;
	}
	
	public final String getIsoCode() {
		return isoCode;
	}

	public final String getShortCode() {
		return shortCode;
	}

	public final String getEnglishName() {
		return englishName;
	}

	public final int getCode() {
		return code;
	}
	
	/**
	 * Scans values() in order. An unknown code returns English rather than null, so a caller
	 * cannot tell a miss from a real English match.
	 */
	public static Language fromCode(int code) {
		for (Language l : values())
			if (l.code == code)
				return l;
		return English;
	}
	
	/**
	 * Matching is exact and case-sensitive. A null argument throws NullPointerException, because
	 * equals is called on it. Unknown codes give English.
	 */
	public static Language fromIsoCode(String isoCode) {
		for (Language l : values())
			if (isoCode.equals(l.isoCode))
				return l;
		return English;
	}

	/**
	 * Same exact, case-sensitive match on the English name, with English as the fallback.
	 */
	public static Language fromEnglishName(String englishName) {
		for (Language l : values())
			if (englishName.equals(l.englishName))
				return l;
		return English;
	}
	
	/**
	 * Matches the short code exactly; for example "germ" gives German, and anything unknown gives
	 * English.
	 */
	public static Language fromShortCode(String shortCode) {
		for (Language l : values()) 
			if (shortCode.equals(l.shortCode))
				return l;
		return English;
	}


}
