/*
 * Stand-in for the Google Play Licensing (LVL) library's ServerManagedPolicy, as
 * com.evrivo.lvl.DRMGoogleChecker uses it. There is no licence server here, so the last response
 * a() reports is always NOT_LICENSED.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }

    // the last licence response
    public Policy.LicenseResponse a() {
        return Policy.LicenseResponse.NOT_LICENSED;
    }
}
