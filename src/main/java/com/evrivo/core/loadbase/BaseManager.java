/*
 * Holds one process-wide list of six bases built from string resources, and works out where each
 * base file lives on storage. A path is the storage folder chosen by a version number, plus the
 * base name and extension; WORDS and MORPHO bases take their version from ClientState, SOUND and
 * IMAGE bases from a preference keyed by the base name. isInstalled probes versions 1 to 3 and
 * records the version it finds, which later path lookups then use. The filter and total methods
 * skip bases whose name is empty.
 */
package com.evrivo.core.loadbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrivo.core.ClientState;
import com.evrivo.core.StartThread;
import com.evrivo.core.Utils;
import com.evrivo.reg.oald.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseManager {

    /**
     * Created lazily and without locking; the context from the first getInstance call is the one
     * used for all resource lookups.
     */
    private static BaseManager instance;

    private Context context;

    /**
     * Kept in insertion order; findBase returns the first entry whose name matches.
     */
    private List bases;

    private BaseManager(Context aContext) {
        context = aContext;

        if (bases == null) {
            bases = new ArrayList(6);
            // The only bundled base, so isInstalled looks for it among the assets instead of on
            // storage.
            bases.add(
                    createBase(
                            R.string.oald_baseName,
                            R.string.oald_baseLabel,
                            R.string.oald_baseSize,
                            R.string.oald_basePath,
                            BaseType.MORPHO,
                            ExtType.SDC,
                            -1,
                            true));

            bases.add(
                    createBase(
                            R.string.oald_profileBaseName,
                            R.string.oald_profileBaseLabel,
                            R.string.oald_profileBaseSize,
                            R.string.oald_profileBasePath,
                            BaseType.MORPHO,
                            ExtType.PRC,
                            -1,
                            false));

            bases.add(
                    createBase(
                            R.string.oald_dictBaseName,
                            R.string.oald_dictBaseLabel,
                            R.string.oald_dictBaseSize,
                            R.string.oald_dictBasePath,
                            BaseType.WORDS,
                            ExtType.SDC,
                            -1,
                            false));

            bases.add(
                    createBase(
                            R.string.oald_extendedDictBaseName,
                            R.string.oald_extendedDictBaseLabel,
                            R.string.oald_extendedDictBaseSize,
                            R.string.oald_extendedDictBasePath,
                            BaseType.WORDS,
                            ExtType.SDC,
                            -1,
                            false));

            // SOUND bases pass an extra name resource; the other entries pass -1 for none.
            bases.add(
                    createBase(
                            R.string.oald_ameBaseName,
                            R.string.oald_ameBaseLabel,
                            R.string.oald_ameBaseSize,
                            R.string.oald_ameBasePath,
                            BaseType.SOUND,
                            ExtType.SDC,
                            R.string.oald_ameBaseExtra,
                            false));

            bases.add(
                    createBase(
                            R.string.oald_breBaseName,
                            R.string.oald_breBaseLabel,
                            R.string.oald_breBaseSize,
                            R.string.oald_breBasePath,
                            BaseType.SOUND,
                            ExtType.SDC,
                            R.string.oald_breBaseExtra,
                            false));
        }
    }

    private Base createBase(int name,
                            int label,
                            int size,
                            int path,
                            BaseType baseType,
                            ExtType extType,
                            int extraName,
                            boolean bundled) {
        Base base = new Base();
        base.name = getString(name);
        base.label = getString(label);
        // The size resource must be a decimal number, or Long.valueOf throws and the manager is
        // not built.
        base.size = Long.valueOf(getString(size));
        base.path = getString(path);
        base.extType = extType;
        base.baseType = baseType;
        // -1 means no extra name, which leaves extraName null.
        if (extraName != -1) {
            base.extraName = getString(extraName);
        }
        base.bundled = bundled;
        return base;
    }

    public static BaseManager getInstance(Context aContext) {
        if (instance == null) {
            instance = new BaseManager(aContext);
        }
        return instance;
    }

    public static String getBaseFilePath(Context context, Base base) {
        return getBaseFilePath(context, base, base.extType);
    }

    public static String getBaseFilePath(Context context,
                                         Base base,
                                         ExtType extType) {
        int version = 2;
        switch (base.baseType) {
            case WORDS:
                version = ClientState.getStorageBase();
                break;
            case MORPHO:
                version = ClientState.getStorageMorph();
                break;
            case SOUND:
            case IMAGE:
                version = base.getStoredVersion(context);
                break;
            default:
                break;
        }

        // Passing TMP instead of the base's own extension puts the partial file in the same folder
        // as the finished one.
        return buildFilePath(context, base.name, extType, version);
    }

    public static String buildFilePath(Context context,
                                       String name,
                                       ExtType extType,
                                       int version) {
        String folder = StartThread.getStoragePath(context, version);
        StringBuilder res = new StringBuilder();
        // The extension string already starts with a dot, so folder F, name N and SDC give
        // F/N.sdc.
        res.append(folder).append("/").append(name).append(extType.toString());
        return res.toString();
    }

    private String getString(int resId) {
        return context.getString(resId);
    }

    public final Base findBase(String name) {
        Iterator basesIter = bases.iterator();
        while (basesIter.hasNext()) {
            Base base = (Base) basesIter.next();
            if (base.name.equals(name)) {
                return base;
            }
        }
        return null;
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter the manager's list.
     */
    public final List getBases() {
        return bases;
    }

    /**
     * flags is an OR of BaseType flags; for example 5 is WORDS (1) plus SOUND (4) and selects
     * those bases. IMAGE has flag 0, which passes the test for any flags value.
     */
    public final List getBasesByFlags(int flags) {
        List baseList = new ArrayList(2);

        for (final Base base : (List<Base>) bases) {
            int flag = base.baseType.getFlag();
            if (!base.isNameEmpty() && ((flags & flag) == flag)) {
                baseList.add(base);
            }
        }

        return baseList;
    }

    public final List getBasesByType(BaseType baseType) {
        List baseList = new ArrayList(2);

        for (final Base base : (List<Base>) bases) {
            if (!base.isNameEmpty() && (base.baseType == baseType)) {
                baseList.add(base);
            }
        }

        return baseList;
    }

    /**
     * Sums the declared sizes of named bases of the given type; the values are the resource sizes,
     * not sizes on disk.
     */
    public final long getTotalSize(BaseType baseType) {
        long size = 0;

        for (final Base base : (List<Base>) bases) {
            size += (!base.isNameEmpty() && (base.baseType == baseType)) ?
                    base.size : 0;
        }

        return size;
    }

    public static class Base {
        public String name;
        public String label;
        public long size;
        public String path;
        public String extraName;
        // engine version that an installed base must have (UpdateBase); no resource sets it
        public String version;
        public ExtType extType;
        public BaseType baseType;
        /**
         * Bundled bases are looked up in the assets; the others are looked up as files on storage.
         */
        public boolean bundled;

        /**
         * Always uses the version stored in preferences, even for WORDS and MORPHO bases, unlike
         * getBaseFilePath.
         */
        public final String getFolder(Context context) {
            return StartThread.getStoragePath(context, getStoredVersion(context));
        }

        public final String getFilePath(Context context, int version) {
            return BaseManager.buildFilePath(context, name, extType, version);
        }

        public final boolean isNameEmpty() {
            return name.equals("");
        }

        public final String getTmpFilePath(Context context, int version) {
            return BaseManager.buildFilePath(context, name, ExtType.TMP, version);
        }

        public final boolean isInstalled(Context context) {
            if (!bundled) {
                // Versions 1 to 3 are tried in order and the first existing file wins. Its version
                // is recorded in ClientState for WORDS and MORPHO, and in preferences for SOUND;
                // nothing is recorded for IMAGE.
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
                // MORPHO assets are looked up under the "morpho" folder; every other type uses an
                // empty folder name.
                String folder = "";

                switch (baseType) {
                    case MORPHO:
                        folder = "morpho";
                        break;
                    default:
                        break;
                }

                return Utils.findAssetPath(context, name, folder) != null;
            }
        }

        public final int getStoredVersion(Context context) {
            // Defaults to version 1 when no value has been saved under the base's name.
            return Utils.getSettings(context).getInt(name, 1);
        }

        public final void saveVersion(Context context, int version) {
            SharedPreferences.Editor editor = Utils.getSettings(context).edit();
            editor.putInt(name, version);
            editor.commit();
        }
    }

    public enum BaseType {
        WORDS,
        SOUND,
        MORPHO,
        IMAGE;

        /**
         * Returns distinct bits 1, 2 and 4 so that types can be combined into a mask; IMAGE gets
         * 0.
         */
        public final int getFlag() {
            int res = 0;

            switch (this) {
                case WORDS:
                    res = 1;
                    break;
                case MORPHO:
                    res = 2;
                    break;
                case SOUND:
                    res = 4;
                    break;
                default:
                    res = 0;
                    break;
            }

            return res;
        }

    }

    public enum ExtType {
        PRC,
        SDC,
        TMP;

        @Override
        public final String toString() {
            String res = null;

            switch (this) {
                case PRC:
                    res = ".prc";
                    break;
                case SDC:
                    res = ".sdc";
                    break;
                case TMP:
                    res = ".tmp";
                    break;
                default:
                    res = null;
                    break;
            }

            return res;
        }
    }
}
