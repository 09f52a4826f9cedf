/*
 * Stand-in for the Google Play Licensing (LVL) library's Policy interface, as
 * com.evrivo.lvl.DRMGoogleChecker uses it (the library cannot be had). Only the response values.
 */
package com.android.vending.licensing;

public interface Policy {

    enum LicenseResponse {
        LICENSED, NOT_LICENSED, RETRY
    }
}
