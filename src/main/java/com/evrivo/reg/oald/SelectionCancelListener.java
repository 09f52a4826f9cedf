/*
 * When the word dialog is cancelled, restores the previous word that TranslateStrUrlSpan saved and
 * clears the text selection.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;
import android.text.Selection;
import android.text.Spannable;

final class SelectionCancelListener implements DialogInterface.OnCancelListener {
	final TranslateStrActivity activity;

	SelectionCancelListener(TranslateStrActivity activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		activity.word = activity.pendingText;
		// The text view's text must be Spannable, or the cast throws.
		Selection.removeSelection((Spannable) activity.textView.getText());
	}
}
