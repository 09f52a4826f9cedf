/*
 * Moves focus from the first serial field to the second once the first holds exactly five
 * characters. Only afterTextChanged acts, and a paste that jumps straight past five characters
 * does not move focus.
 */
package com.evrivo.core;

import android.text.Editable;
import android.text.TextWatcher;

final class FirstFieldWatcher implements TextWatcher
{
    final WindowRegister owner;

    FirstFieldWatcher(WindowRegister owner)
    {
        this.owner = owner;
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void afterTextChanged(Editable editable)
    {
        if (editable.length() == 5) {
            WindowRegister.fields[1].requestFocus();
        }
    }
}
