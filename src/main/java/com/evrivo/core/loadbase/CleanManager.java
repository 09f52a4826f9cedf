/*
 * Deletes base files left on storages 1 and 3 by an older folder layout. The work runs at most
 * once per install, with a preference flag recording that it has been done. startCleanup hands the
 * job to a CleanTask on a new thread while the flag is unset. The static helpers take the manager
 * as an argument so that task can run the deletion and set the flag.
 */
package com.evrivo.core.loadbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrivo.core.StartThread;
import com.evrivo.core.Utils;
import com.evrivo.reg.oald.DownloadSelectedActivity;

import java.io.File;
import java.util.List;

public class CleanManager {
	// clean up all files from old base

	Context context;

	public CleanManager(Context context) {
		this.context = context;
	}

	static void removeOldBaseFiles(CleanManager manager) {
		// Mask 5 picks WORDS and SOUND bases, and also IMAGE bases, whose flag of 0 passes any
		// mask.
		for (BaseManager.Base base : (List<BaseManager.Base>) BaseManager.getInstance(manager.context).getBasesByFlags(5)) {
			int[] storageIds = {1, 3};
			for (int storageId : storageIds) {
				DownloadSelectedActivity.Storage storage = StartThread.storageForType(storageId);
				String folder;
				// An unavailable storage yields a null folder, which the empty check below skips.
				if (storage.isAvailable()) {
					folder = storage.getPath();
				} else {
					folder = null;
				}
				if (!TextUtils.isEmpty(folder)) {
					if (!folder.endsWith("/")) {
						folder = folder + "/";
					}
					StringBuilder builder = new StringBuilder(folder);
					// The old file sits in a fixed subfolder under the storage root, named after
					// the base with its current extension.
					builder.append("Oxford/").append(base.name).append(base.extType.toString());
					File file = new File(builder.toString());
					if (file.exists()) {
						// The result of the delete is not checked.
						file.delete();
					}
				}
			}
		}
	}

	final boolean isOldBaseRemoved() {
		return Utils.getSettings(context).getBoolean("key_old_base_removed", false);
	}

	static void markOldBaseRemoved(CleanManager manager) {
		SharedPreferences.Editor editor = Utils.getSettings(manager.context).edit();
		editor.putBoolean("key_old_base_removed", true);
		editor.commit();
	}

	public final void startCleanup() {
		if (!isOldBaseRemoved()) {
			// Does nothing once the flag is set; the flag itself is written through
			// markOldBaseRemoved, not here.
			new Thread(new CleanTask(this)).start();
		}
	}
}
