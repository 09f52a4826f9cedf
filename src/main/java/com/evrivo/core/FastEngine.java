/*
 * Opens a dictionary file in its own JNIEngine, separate from any engine a Dictionary wraps, to
 * report the loaded dictionary's version as "major.minor". close releases that native engine.
 */
package com.evrivo.core;

import android.content.Context;

import com.evrivo.wrappers.engine.JNIEngine;

public class FastEngine {

	private Context context;
	private JNIEngine engine = new JNIEngine();

	public FastEngine(Context context) {
		this.context = context;
	}

	public final String getEngineVersion() {
		StringBuilder builder = new StringBuilder();
		builder.append(engine.getDictionaryMajorVersion()).append(".")
				.append(engine.getDictionaryMinorVersion());
		return builder.toString();
	}

	public final void open(String dir, String file) {
		engine.loadDictionary(dir, file, StartThread.getStoragePath(context, 2));
	}

	public final void close() {
		engine.close();
	}
}
