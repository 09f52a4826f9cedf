/*
 * Writes to the Android log, tagged with the context's package name, each message prefixed with
 * the level's name in brackets, for example "[LVL] text".
 */
package com.evrivo.core;

import android.content.Context;
import android.util.Log;

public enum ShddLog {
	LVL;
	
	public static void logInfo(Context ctx, ShddLog lvl, String m) {
		Log.i(ctx.getPackageName(), "[" + lvl.name() + "] " + m);
	}
	
	public static void logError(Context ctx, ShddLog lvl, String m) {
		Log.e(ctx.getPackageName(), "[" + lvl.name() + "] " + m);
	}
}
