/*
 * Handles a pick from a list dialog of candidate words. The chosen string becomes the activity's
 * base word and is looked up through its launcher.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

import java.util.ArrayList;

final class ChoiceDialogListener implements DialogInterface.OnClickListener {
	final TranslateStrActivity activity;
	final ArrayList items;

	ChoiceDialogListener(TranslateStrActivity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
	}

	/**
	 * The dialog is closed before the lookup. selected indexes items directly, so the dialog
	 * entries and items must be in the same order.
	 */
	public final void onClick(DialogInterface dialog, int selected) {
		dialog.dismiss();
		activity.baseWord = (String)items.get(selected);
		activity.launcher.lookUpWord((String)items.get(selected));
	}
}
