package com.evrivo.core.loadbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrivo.core.ClientState;
import com.evrivo.core.StartThread;
import com.evrivo.core.Utils;

import java.io.File;

public class BaseManager$Base {
    public String name;
    public String label;
    public long size;
    public String path;
    public String extraName;
    // engine version that an installed base must have (UpdateBase); no resource sets it
    public String version;
    public BaseManager$ExtType extType;
    public BaseManager$BaseType baseType;
    public boolean bundled;

    public final String getFolder(Context context) {
        return StartThread.getStoragePath(context, getStoredVersion(context));
    }

    public final String getFilePath(Context context, int version) {
        return BaseManager.buildFilePath(context, name, extType, version);
    }

    public final boolean isNameEmpty() {
        // Throws if name is null.
        return name.equals("");
    }

    public final String getTmpFilePath(Context context, int version) {
        return BaseManager.buildFilePath(context, name, BaseManager$ExtType.TMP, version);
    }

    /**
     * Downloaded bases are searched in storage versions 1 to 3, and the first version found is
     * recorded for that type. Bundled bases are looked up in assets instead.
     */
    public final boolean isInstalled(Context context) {
        if (!bundled) {
            for (int i = 1; i <= 3; i++) {
                String path = getFilePath(context, i);
                if (new File(path).exists()) {
                    switch (baseType) {
                        case WORDS:
                            ClientState.setStorageBase(i);
                            break;
                        case MORPHO:
                            ClientState.setStorageMorph(i);
                            break;
                        case SOUND:
                            saveVersion(context, i);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            }

            return false;
        } else {
            String folder = "";

            switch (baseType) {
                case MORPHO:
                    folder = "morpho";
                    break;
                default:
                    break;
            }

            String res = Utils.findAssetPath(context, name, folder);

            return res != null;
        }
    }

    public final int getStoredVersion(Context context) {
        // The preference key is the base name, and the default version is 1.
        return Utils.getSettings(context).getInt(name, 1);
    }

    public final void saveVersion(Context context, int version) {
        SharedPreferences.Editor editor = Utils.getSettings(context).edit();
        editor.putInt(name, version);
        editor.commit();
    }
}
