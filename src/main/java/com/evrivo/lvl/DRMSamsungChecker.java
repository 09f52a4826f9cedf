/*
 * Checks the license through Samsung's Zirconia library. start registers a SamsungLicenseListener
 * and starts the check, the listener writes its verdict into result, and checkLicense returns that
 * field.
 */
package com.evrivo.lvl;

import android.app.Activity;
import android.content.Context;

import com.samsung.zirconia.Zirconia;

public class DRMSamsungChecker extends ParagonLicenseChecker {

	Zirconia zirconia;
	CheckResult result;

	public DRMSamsungChecker(Context context) {
		super(context);

		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		zirconia = new Zirconia((Activity) context);
		// Starts as LICENSED, so checkLicense allows use until the listener stores NOTLICENSED.
		result = CheckResult.LICENSED;
	}

	@Override
	public final void start() {
		zirconia.setLicenseCheckListener(new SamsungLicenseListener(this));
		zirconia.checkLicense(false, false);
	}

	@Override
	public final CheckResult checkLicense() {
		return result;
	}
	
	
}
