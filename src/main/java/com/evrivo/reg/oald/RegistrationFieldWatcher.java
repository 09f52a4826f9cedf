/*
 * Watches one registration field. Once its text is exactly five characters long, focus moves to
 * the EditText at index in the activity's editTexts list.
 */
package com.evrivo.reg.oald;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class RegistrationFieldWatcher implements TextWatcher {
    final RegistrationActivity activity;
    final int index;
    
    RegistrationFieldWatcher(RegistrationActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    /**
     * The check is for exactly 5, so text that goes past five in one edit, such as a longer paste,
     * does not move focus.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        // move focus to the next field once this one is full
        if (s.length() == 5) {
            ((EditText) activity.editTexts.get(index)).requestFocus();
        }
    }

    /**
     * The two remaining callbacks are required by TextWatcher and do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {
    }
}
