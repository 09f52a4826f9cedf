/*
 * Runnable that delays a call to the controller's updateEditText, passing the EditText captured at
 * construction, until the runnable is executed.
 */
package com.evrivo.core;

import android.widget.EditText;

final class EditTextUpdateRunnable implements Runnable
{

        EditTextUpdateRunnable(EditTextController controller, EditText editText)
        {
            this.controller = controller;
            this.editText = editText;
        }

public final void run()
{
    controller.updateEditText(editText);
}

final EditTextController controller;
final EditText editText;
    }
