/*
 * Turns a finished swipe into navigation between translations.
 */
package com.evrivo.reg.oald;

import com.evrivo.reg.oald.widget.SwitcherLayout;

final class SwitcherFillingListener implements SwitcherLayout.IFilling {
	final TranslateActivity activity;

	SwitcherFillingListener(TranslateActivity activity) {
		this.activity = activity;
	}

	public final void onSwitch(boolean forward, float correction) {
		// Nothing happens when navigation in that direction is not allowed. The animation is set
		// up before the translation opens, so the switch uses it.
		if(TranslateActivity.canNavigate(activity, forward)) {
			TranslateActivity.setupSwitchAnimation(activity, forward, correction);
			TranslateActivity.openTranslate(activity, TranslateActivity.TranslateDirection.fromForward(forward));
		}
	}
}
