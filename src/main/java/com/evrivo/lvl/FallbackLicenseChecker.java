package com.evrivo.lvl;

import android.content.Context;

/**
 * Fallback checker for unsupported app stores; always allows use.
 */
/* package */final class FallbackLicenseChecker
    extends ParagonLicenseChecker {

    FallbackLicenseChecker(Context contextParam) {
        super(contextParam);
    }

    @Override
    public final void start() {
        // Reports allowed at once, so a callback must be set before start is called.
        this.getCallback().onAllowed();

    }

    @Override
    public final CheckResult checkLicense() {
        return CheckResult.LICENSED;
    }

}
