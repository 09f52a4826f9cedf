/*
 * Stand-in for the Google Play Licensing (LVL) library's AESObfuscator, as
 * com.evrivo.lvl.DRMGoogleChecker uses it: only the constructor. Nothing is stored here, so there
 * is nothing to obfuscate.
 */
package com.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
