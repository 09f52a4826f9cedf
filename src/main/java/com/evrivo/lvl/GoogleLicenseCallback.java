/*
 * Relays the Google checker's results to a DRMGoogleChecker's LicenseCheckCallback, logging each
 * one first; a and c both report allowed and b reports denied.
 */
package com.evrivo.lvl;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.evrivo.core.ShddLog;

/* package */final class GoogleLicenseCallback
    implements
        LicenseCheckerCallback {

    private final DRMGoogleChecker checker;

    GoogleLicenseCallback(DRMGoogleChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void a() {
        ShddLog.logInfo(this.checker.context, ShddLog.LVL, "Allow use app");
        // getCallback returns whatever setCallback stored, so setCallback must run before start or
        // this line throws NullPointerException.
        this.checker.getCallback().onAllowed();
    }

    @Override
    public final void b() {
        ShddLog.logInfo(this.checker.context, ShddLog.LVL, "Don't allow use app");
        this.checker.getCallback().onDenied();
    }

    @Override
    public final void c() {
        ShddLog.logInfo(this.checker.context, ShddLog.LVL, "Allow use app");
        this.checker.getCallback().onAllowed();
    }
}
