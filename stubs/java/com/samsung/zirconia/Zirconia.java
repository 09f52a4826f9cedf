/*
 * Stand-in for the Samsung Zirconia licence library's Zirconia class, as
 * com.evrivo.lvl.DRMSamsungChecker and SamsungLicenseListener use it. It always refuses: a check
 * reports the licence invalid at once, with error 11 (not purchased).
 */
package com.samsung.zirconia;

import android.app.Activity;

public class Zirconia {

    private static final int NOT_PURCHASED = 11;

    private LicenseCheckListener listener;
    private int error = NOT_PURCHASED;

    public Zirconia(Activity activity) {
    }

    public void setLicenseCheckListener(LicenseCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Both flags are ignored here, unlike in Zirconia.
     */
    public void checkLicense(boolean checkOnline, boolean showDialog) {
        if (listener != null) {
            listener.licenseCheckedAsInvalid();
        }
    }

    public int getError() {
        return error;
    }
}
