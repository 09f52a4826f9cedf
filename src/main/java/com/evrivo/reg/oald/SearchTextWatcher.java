/*
 * After each edit of the search field, it shows a clear icon at the right end while the field
 * holds text and removes the icon when the field is empty. It then runs
 * DictionaryActivity.callSearch with the current text.
 */
package com.evrivo.reg.oald;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final DictionaryActivity activity;

    SearchTextWatcher(DictionaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.length() == 0) {
            // Passing null for all four positions removes every compound drawable.
            activity.searchText.setCompoundDrawables(null, null, null, null);
        } else {
            activity.searchText.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, android.R.drawable.ic_notification_clear_all, 0);
        }
        // The search also runs when the text is empty.
        DictionaryActivity.callSearch(activity, text);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {
    }
}
