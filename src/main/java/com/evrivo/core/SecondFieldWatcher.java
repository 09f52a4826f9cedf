/*
 * Moves focus from the second serial field to the third once the second holds exactly five
 * characters; like the first field's watcher, it reacts only in afterTextChanged.
 */
package com.evrivo.core;

import android.text.Editable;
import android.text.TextWatcher;

final class SecondFieldWatcher implements TextWatcher {
    final WindowRegister owner;

    SecondFieldWatcher(WindowRegister owner) {
        this.owner = owner;
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {

    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

    }

    public final void afterTextChanged(Editable editable) {
        if(editable.length() == 5)
            WindowRegister.fields[2].requestFocus();
    }
}
