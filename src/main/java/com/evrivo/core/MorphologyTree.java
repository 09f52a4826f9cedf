/*
 * Exposes three private int fields through SldStyleInfo getters: offset as the color, length as
 * the background color, and a nonzero enabled as italic.
 */
package com.evrivo.core;

import com.evrivo.translation.SldStyleInfo;

public class MorphologyTree extends SldStyleInfo {
	private int enabled;
	public MorphologyTree() {}
	private int offset;
	private int length;

	@Override
	public final int getColor() {
		return offset;
	}

	@Override
	public final boolean isItalic() {
		return enabled != 0;
	}

	@Override
	public final int getBackgroundColor() {
		return length;
	}
}
