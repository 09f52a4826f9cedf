/*
 * Caches help HTML as helper.html in the app's cache directory, after recording the app version
 * code under help_version in the default shared preferences. getHelpFile returns that same path
 * for readers.
 */
package com.evrivo.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

public class FastHelpActicle {

	private Context context;

	public FastHelpActicle(Context context) {
		this.context = context;
	}

	public final void cacheHelp(String html) {
		Log.d("Oald", "cache help...");
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit();
		editor.putInt("help_version", Utils.getVersionCode(context));
		// commit writes the version synchronously, before the cache file itself is written.
		editor.commit();
		String contents = html;
		String weirdLine = " style='background-color: transparent;'>";
		int start = contents.indexOf(weirdLine);
		if (start != -1) {
			// Drops everything up to the style attribute plus one more character. When the
			// attribute is missing, the HTML is stored whole.
			contents = contents.substring(start + weirdLine.length() + 1);
		}
		Utils.writeCacheFile(context, contents, "helper.html");
	}

	public static File getHelpFile(Context context) {
		return new File(context.getCacheDir(), "helper.html");
	}
}
