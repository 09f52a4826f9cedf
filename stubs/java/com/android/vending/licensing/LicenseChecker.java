/*
 * Stand-in for the Google Play Licensing (LVL) library's LicenseChecker, as
 * com.evrivo.lvl.DRMGoogleChecker uses it. It always refuses: a check answers "don't allow".
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    // checkAccess: the app is not licensed
    public void a(LicenseCheckerCallback callback) {
        callback.b();
    }

    // onDestroy: nothing is bound, nothing to release
    public void a() {
    }
}
