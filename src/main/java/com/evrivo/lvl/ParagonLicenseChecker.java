/*
 * Base for store-specific license checks. A subclass's start begins a check that ends by calling
 * onAllowed or onDenied on the callback given through setCallback, while checkLicense returns a
 * CheckResult without waiting. createForStore chooses the subclass from the configured app store,
 * and isNetworkAvailable is a standalone connectivity test.
 */
package com.evrivo.lvl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evrivo.core.HardcodedConstants;

public abstract class ParagonLicenseChecker {

	/**
	 * Null until setCallback runs; subclasses and their listeners call getCallback when a check
	 * ends, so it must be set before start.
	 */
	private ParagonLicenseChecker.LicenseCheckCallback callback;
	protected Context context;

	public static enum CheckResult {
		/**
		 * In the Google checker a RETRY response maps to ERROR, and NO_CHECKED is what remains
		 * when the response matches no known value.
		 */
		LICENSED, NOTLICENSED, ERROR, NO_CHECKED
	}

	public static interface LicenseCheckCallback {
		void onAllowed();
		void onDenied();
	}

	public ParagonLicenseChecker(Context contextParam) {
		this.context = contextParam;
	}

	public final void setCallback(ParagonLicenseChecker.LicenseCheckCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns the license state known to this checker.
	 * 
	 * @return license check result
	 */
	abstract public CheckResult checkLicense();

	abstract public void start();

	/**
	 * Among the checkers here, only DRMGoogleChecker overrides this.
	 */
	public void stop() {
		// no op for most of checkers
	}

	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, hence the null test before
		// isConnected.
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Factory method for checkers
	 */
	public static ParagonLicenseChecker createForStore(Context context) {
		ParagonLicenseChecker res;
		if (HardcodedConstants.AppStore.isOneOf(HardcodedConstants.AppStore.GOOGLE,
				HardcodedConstants.AppStore.GOOGLE_BIGLOBE)) {
			res = new DRMGoogleChecker(context);
		} else if (HardcodedConstants.AppStore.isOneOf(HardcodedConstants.AppStore.SAMSUNG)) {
			res = new DRMSamsungChecker(context);
		} else {
			// An unknown store is logged with a stack trace but not thrown, and the fallback
			// checker reports allowed as soon as start runs.
			Log.e("OALD", "unsupported app store", new IllegalStateException("LVL checker for appstore: \""
					+ HardcodedConstants.AppStore.current.name() + "\" doesn't exists!"));
			res = new FallbackLicenseChecker(context);
		}

		return res;
	}

	public final ParagonLicenseChecker.LicenseCheckCallback getCallback() {
		return callback;
	}
}
