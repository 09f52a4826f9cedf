/*
 * Replaces Back with a switch to the dictionary tab of the enclosing tab activity: the key press
 * is consumed, and the tab changes when the key is released.
 */
package com.evrivo.reg.oald;

import android.view.KeyEvent;

import com.evrivo.core.Utils;

public class BackToMainActivity extends ThemeActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the press keeps the default Back handling from closing the activity before
            // onKeyUp runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.getTabActivity(this).selectTab(OALDTabActivity.TabsName.dictionary.name());
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


}
