/*
 * Adds nothing to TranslateActivity; onCreate only calls the parent.
 */
package com.evrivo.reg.oald;

import android.os.Bundle;

public class AdditionalActivity extends TranslateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
