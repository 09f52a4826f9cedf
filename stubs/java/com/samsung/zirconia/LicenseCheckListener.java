/*
 * Stand-in for the Samsung Zirconia licence library's LicenseCheckListener, as
 * com.evrivo.lvl.SamsungLicenseListener implements it.
 */
package com.samsung.zirconia;

public interface LicenseCheckListener {

    void licenseCheckedAsValid();

    void licenseCheckedAsInvalid();
}
