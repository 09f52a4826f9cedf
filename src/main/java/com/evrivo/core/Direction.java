package com.evrivo.core;

/**
 * Equality compares Language instances by identity, so it relies on Language values being shared.
 */
public final class Direction {

	private Language from;
	private Language to;

	/**
	 * @param shortOrIsoCode
	 *            - direction string made of two ISO codes (xx-yy) or of two
	 *            four-character codes, with or without a separator.
	 */
	public Direction(final String shortOrIsoCode) {
		// Five characters means "xx-yy"; eight means two four-character codes joined; nine has a
		// separator between them. Any other length leaves both null.
		if (shortOrIsoCode.length() == 5) {
			from = Language.fromIsoCode(shortOrIsoCode.substring(0, 2));
			to = Language.fromIsoCode(shortOrIsoCode.substring(3, 5));
		} else if (shortOrIsoCode.length() == 8) {
			from = Language.fromShortCode(shortOrIsoCode.substring(0, 4));
			to = Language.fromShortCode(shortOrIsoCode.substring(4, 8));
		} else if (shortOrIsoCode.length() == 9) {
			from = Language.fromShortCode(shortOrIsoCode.substring(0, 4));
			to = Language.fromShortCode(shortOrIsoCode.substring(5, 9));
		}
	}

	/**
	 * @param fromLangCode
	 *            - direction code in engine format.
	 * @param toLangCode
	 *            - direction code in engine format.
	 */
	public Direction(final int fromLangCode, final int toLangCode) {
		from = Language.fromCode(fromLangCode);
		to = Language.fromCode(toLangCode);
	}

	public final Language getFrom() {
		return from;
	}

	public final Language getTo() {
		return to;
	}

	@Override
	public final boolean equals(final Object other) {
		if (!(other instanceof Direction)) {
			return false;
		}

		final Direction otherDirection = (Direction) other;
		return otherDirection.from == from && otherDirection.to == to;
	}

	@Override
	public final int hashCode() {
		// Throws if either language is null.
		return (from.getIsoCode() + "-" + to.getIsoCode()).hashCode();
	}

	@Override
	public final String toString() {
		return from.getShortCode() + "-" + to.getShortCode();
	}

}
