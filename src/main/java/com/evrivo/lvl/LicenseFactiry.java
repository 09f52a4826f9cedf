/*
 * Picks a license checker from the configured app store: Google and Google Biglobe get
 * DRMGoogleChecker and Samsung gets DRMSamsungChecker. Unlike
 * ParagonLicenseChecker.createForStore, which falls back to an always-allowing checker, any other
 * store throws IllegalStateException here.
 */
package com.evrivo.lvl;

import android.content.Context;

import com.evrivo.core.HardcodedConstants;

public class LicenseFactiry {
	public static ParagonLicenseChecker createChecker(Context context) {
		ParagonLicenseChecker checker;

		if (HardcodedConstants.AppStore.isOneOf(HardcodedConstants.AppStore.GOOGLE,
				HardcodedConstants.AppStore.GOOGLE_BIGLOBE)) {
			checker = new DRMGoogleChecker(context);
		} else if (HardcodedConstants.AppStore.isOneOf(HardcodedConstants.AppStore.SAMSUNG)) {
			checker = new DRMSamsungChecker(context);
		} else {
			throw new IllegalStateException("DRM for appstore :" + HardcodedConstants.AppStore.current.name()
					+ " doesn't exist!");
		}
		return checker;
	}

	private static LicenseFactiry instance = new LicenseFactiry();

}
