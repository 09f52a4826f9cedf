/*
 * Holds a context and records whether the input-method EditorInfo class can be loaded at runtime.
 */
package com.evrivo.core;

import android.content.Context;

public class KeyboardManager {

	private Context context;
	/**
	 * Field initializers run before the constructor body, so each instance does this probe before
	 * context is set.
	 */
	private boolean hasInputMethod = isInputMethodAvailable();
	
	public KeyboardManager(Context c) {
		super();
		
		context = c;
	}

	private static boolean isInputMethodAvailable() {
		boolean available = false;
		try {
			Class.forName("android.view.inputmethod.EditorInfo");
			available = true;
		} catch(ClassNotFoundException e) {}
		return available;
	}
}
