/*
 * Receives Zirconia's license verdict for a DRMSamsungChecker, stores it in the checker's result
 * and reports it to the checker's callback. Only error code 11 leads to a denial; an invalid
 * verdict with any other code is handled as valid.
 */
package com.evrivo.lvl;

import com.samsung.zirconia.LicenseCheckListener;
import com.evrivo.core.ShddLog;

import java.net.HttpURLConnection;

/* package */final class SamsungLicenseListener
    implements
        LicenseCheckListener {

    final DRMSamsungChecker checker;

    SamsungLicenseListener(DRMSamsungChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void licenseCheckedAsInvalid() {
        // setFollowRedirects is static, so both handlers turn on redirect following for every
        // HttpURLConnection in the process.
        HttpURLConnection.setFollowRedirects(true);
        ShddLog.logError(this.checker.context, ShddLog.LVL, "Error code: " + this.checker.zirconia.getError());
        // 11: the app was not purchased
        if (this.checker.zirconia.getError() == 11) {
            ShddLog.logError(this.checker.context, ShddLog.LVL, "NOT_PURCHASED");
            // Setting result before onDenied lets the callback read NOTLICENSED from checkLicense.
            this.checker.result = ParagonLicenseChecker.CheckResult.NOTLICENSED;
            ShddLog.logInfo(this.checker.context, ShddLog.LVL, "Don't allow use app");
            this.checker.getCallback().onDenied();
        } else {
            ShddLog.logInfo(this.checker.context, ShddLog.LVL, "Allow use app");
            // Delegating sets result to LICENSED and calls onAllowed, so a failed check with any
            // code but 11 still allows use.
            this.licenseCheckedAsValid();
        }

    }

    @Override
    public final void licenseCheckedAsValid() {
        HttpURLConnection.setFollowRedirects(true);
        ShddLog.logInfo(this.checker.context, ShddLog.LVL, "LICENSED");
        this.checker.result = ParagonLicenseChecker.CheckResult.LICENSED;
        ShddLog.logInfo(this.checker.context, ShddLog.LVL, "Allow use app");
        this.checker.getCallback().onAllowed();
    }
}
