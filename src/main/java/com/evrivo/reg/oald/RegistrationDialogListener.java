/*
 * Every button of the dialog completes registration; which button was pressed is not checked.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class RegistrationDialogListener implements DialogInterface.OnClickListener {
	final RegistrationActivity activity;

	RegistrationDialogListener(RegistrationActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		RegistrationActivity.completeRegistration(activity);
	}
}
