/*
 * Turns the keyboard's Go action into a call to the controller's OnEnterListener. It returns true
 * only for IME_ACTION_GO with a listener present; in every other case false lets the editor handle
 * the action itself.
 */
package com.evrivo.core;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionListener
        implements TextView.OnEditorActionListener
{

        EditorActionListener(EditTextController c, EditTextController.OnEnterListener listener)
        {
            controller = c;
            enterListener = listener;
        }

public final boolean onEditorAction(TextView textview, int id, KeyEvent keyevent)
{
    boolean handled = false;
    // With a null listener, even the Go action is left unhandled.
    if(id == EditorInfo.IME_ACTION_GO && enterListener != null)
    {
        enterListener.onEnter();
        handled = true;
    }
    return handled;
}

final EditTextController controller;
final EditTextController.OnEnterListener enterListener;
    }
