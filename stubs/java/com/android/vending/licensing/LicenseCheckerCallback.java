/*
 * Stand-in for the Google Play Licensing (LVL) library's LicenseCheckerCallback, as
 * com.evrivo.lvl.GoogleLicenseCallback implements it: a() allow, b() don't allow,
 * c() application error.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    void a();

    void b();

    void c();
}
