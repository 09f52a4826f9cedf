package com.evrivo.core;

/**
 * Called when the editor action key is pressed.
 */
public interface EditTextController$OnEnterListener {

    public void onEnter();
}
