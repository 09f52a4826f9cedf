package com.evrivo.reg.oald.widget;

public interface SwitcherLayout$IFilling {
	/**
	 * direction is true for a leftward swipe; delta is the horizontal drag distance.
	 */
	void onSwitch(boolean direction, float delta);
}
