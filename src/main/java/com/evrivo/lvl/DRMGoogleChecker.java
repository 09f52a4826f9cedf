package com.evrivo.lvl;

import android.content.Context;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.ServerManagedPolicy;

public class DRMGoogleChecker extends ParagonLicenseChecker {

	private LicenseChecker licenseChecker;

	// salt
	private static final byte[] aesKey = { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public DRMGoogleChecker(Context context) {
		super(context);
		ServerManagedPolicy policy = new ServerManagedPolicy(context,
				new AESObfuscator(aesKey, context.getPackageName(), Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		licenseChecker = new LicenseChecker(context, policy,
				"REPLACE_WITH_BASE64_PUBLIC_KEY");

	}

	@Override
	public final void start() {

		licenseChecker.a(new GoogleLicenseCallback(this));
	}

	@Override
	public final void stop() {
		licenseChecker.a();
	}

	@Override
	public final CheckResult checkLicense() {

		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		ServerManagedPolicy policy = new ServerManagedPolicy(context,
				new AESObfuscator(aesKey, context.getPackageName(), deviceId));

		// Any response value not named in the switch falls to the default branch and leaves
		// NO_CHECKED.
		CheckResult result = CheckResult.NO_CHECKED;

		switch (policy.a()) {

		// A RETRY response becomes ERROR, not a denial.
		case RETRY:
			result = CheckResult.ERROR;
			break;
		case LICENSED:
			result = CheckResult.LICENSED;
			break;
		case NOT_LICENSED:
			result = CheckResult.NOTLICENSED;
			break;
		default:
			break;

		}
		return result;
	}

}
