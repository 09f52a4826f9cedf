/*
 * Holds a list scroll position as a row index and a top pixel offset, and can store it in shared
 * preferences.
 */
package com.evrivo.reg.oald;

import android.content.SharedPreferences;

final class ScrollPosition {
	private final int index;
	private final int top;

	public ScrollPosition(int index, int top) {
		this.index = index;
		this.top = top;
	}

	public final int getIndex() {
		return index;
	}

	public final int getTop() {
		return top;
	}

	/**
	 * A null position is saved as 0 for both values. commit() writes synchronously.
	 */
	public static void savePosition(ScrollPosition dcpi, SharedPreferences settings) {
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("DictionaryActivity@SavePosition@index", dcpi == null ? 0 : dcpi.index);
		edit.putInt("DictionaryActivity@SavePosition@top", dcpi == null ? 0 : dcpi.top);
		edit.commit();
	}
}
