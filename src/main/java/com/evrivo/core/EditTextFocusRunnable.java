/*
 * Runnable that makes the controller's edit text visible and then requests focus for it, in that
 * order.
 */
package com.evrivo.core;

import android.view.View;

final class EditTextFocusRunnable implements Runnable {

    EditTextFocusRunnable(EditTextController c) {
        this.controller = c;
    }

    public final void run() {
        controller.editText.setVisibility(View.VISIBLE);
        controller.editText.requestFocus();
    }

    final EditTextController controller;
}
