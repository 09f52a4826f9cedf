/*
 * A click opens whichever word TranslateStrActivity.openSelectedWord treats as selected.
 */
package com.evrivo.reg.oald;

import android.view.View;

final class TranslateStrClickListener implements View.OnClickListener {
	final TranslateStrActivity activity;

	TranslateStrClickListener(TranslateStrActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		TranslateStrActivity.openSelectedWord(activity);
	}
}
