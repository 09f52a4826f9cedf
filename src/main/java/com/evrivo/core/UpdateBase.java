package com.evrivo.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrivo.core.loadbase.BaseManager;

import java.io.File;
import java.util.List;

/**
 * After an update of the application, removes the installed bases whose version is not the one
 * this version needs, so that they are downloaded again.
 */
final class UpdateBase {
    private final Context context;

    UpdateBase(Context context) {
        this.context = context;
    }

    /**
     * True once per new version code of the application; the new code is stored.
     */
    final boolean checkVersionUpdated() {
        SharedPreferences settings = Utils.getSettings(context);
        int versionCode = Utils.getVersionCode(context);
        // The default of -1 makes the first run count as an update. A code of 0 from a failed read
        // is stored like any other code.
        if (settings.getInt("app_version", -1) == versionCode) {
            return false;
        }
        // The code is stored before returning, so a second call for the same version returns
        // false.
        settings.edit().putInt("app_version", versionCode).commit();
        return true;
    }

    /**
     * Deletes every installed base file whose engine version differs from the version given for
     * its base; true when a file was deleted.
     */
    final boolean deleteOutdatedBases() {
        boolean deleted = false;
        for (BaseManager.Base base : (List<BaseManager.Base>) BaseManager.getInstance(context).getBases()) {
            // Only downloaded SD-card bases that name a required version are checked; bundled and
            // missing bases are left alone.
            if (base.version == null || base.bundled || base.extType != BaseManager.ExtType.SDC
                    || !base.isInstalled(context)) {
                continue;
            }
            File file = new File(BaseManager.getBaseFilePath(context, base));
            FastEngine engine = new FastEngine(context);
            // The engine only reads the version and is closed before the file may be deleted.
            engine.open(file.getParent(), base.name);
            String installed = engine.getEngineVersion();
            engine.close();
            // A null installed version counts as different. The result is true only when the
            // delete really succeeded.
            if (!base.version.equals(installed) && file.delete()) {
                deleted = true;
            }
        }
        return deleted;
    }
}
