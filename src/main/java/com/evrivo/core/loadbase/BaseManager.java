package com.evrivo.core.loadbase;

import android.content.Context;

import com.evrivo.core.ClientState;
import com.evrivo.core.StartThread;
import com.evrivo.reg.oald.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseManager {

    private static BaseManager instance;

    private Context context;

    private List bases;

    /**
     * Order matters: the list holds the bundled morphology base first, then the downloadable
     * bases.
     */
    private BaseManager(Context aContext) {
        context = aContext;

        if (bases == null) {
            bases = new ArrayList(6);
            bases.add(
                    createBase(
                            R.string.oald_baseName,
                            R.string.oald_baseLabel,
                            R.string.oald_baseSize,
                            R.string.oald_basePath,
                            BaseManager$BaseType.MORPHO,
                            BaseManager$ExtType.SDC,
                            -1,
                            true));

            bases.add(
                    createBase(
                            R.string.oald_profileBaseName,
                            R.string.oald_profileBaseLabel,
                            R.string.oald_profileBaseSize,
                            R.string.oald_profileBasePath,
                            BaseManager$BaseType.MORPHO,
                            BaseManager$ExtType.PRC,
                            -1,
                            false));

            bases.add(
                    createBase(
                            R.string.oald_dictBaseName,
                            R.string.oald_dictBaseLabel,
                            R.string.oald_dictBaseSize,
                            R.string.oald_dictBasePath,
                            BaseManager$BaseType.WORDS,
                            BaseManager$ExtType.SDC,
                            -1,
                            false));

            bases.add(
                    createBase(
                            R.string.oald_extendedDictBaseName,
                            R.string.oald_extendedDictBaseLabel,
                            R.string.oald_extendedDictBaseSize,
                            R.string.oald_extendedDictBasePath,
                            BaseManager$BaseType.WORDS,
                            BaseManager$ExtType.SDC,
                            -1,
                            false));

            bases.add(
                    createBase(
                            R.string.oald_ameBaseName,
                            R.string.oald_ameBaseLabel,
                            R.string.oald_ameBaseSize,
                            R.string.oald_ameBasePath,
                            BaseManager$BaseType.SOUND,
                            BaseManager$ExtType.SDC,
                            R.string.oald_ameBaseExtra,
                            false));

            bases.add(
                    createBase(
                            R.string.oald_breBaseName,
                            R.string.oald_breBaseLabel,
                            R.string.oald_breBaseSize,
                            R.string.oald_breBasePath,
                            BaseManager$BaseType.SOUND,
                            BaseManager$ExtType.SDC,
                            R.string.oald_breBaseExtra,
                            false));
        }
    }

    private BaseManager$Base createBase(int name,
                            int label,
                            int size,
                            int path,
                            BaseManager$BaseType baseType,
                            BaseManager$ExtType extType,
                            int extraName,
                            boolean bundled) {
        BaseManager$Base base = new BaseManager$Base();
        base.name = getString(name);
        base.label = getString(label);
        // Throws NumberFormatException if the size string resource is not a decimal number.
        base.size = Long.valueOf(getString(size));
        base.path = getString(path);
        base.extType = extType;
        base.baseType = baseType;
        // -1 means no extra name, and extraName stays null.
        if (extraName != -1) {
            base.extraName = getString(extraName);
        }
        base.bundled = bundled;
        return base;
    }

    /**
     * Not synchronized, and the first caller's context is kept for the life of the process.
     */
    public static BaseManager getInstance(Context aContext) {
        if (instance == null) {
            instance = new BaseManager(aContext);
        }
        return instance;
    }

    public static String getBaseFilePath(Context context, BaseManager$Base base) {
        return getBaseFilePath(context, base, base.extType);
    }

    public static String getBaseFilePath(Context context,
                                         BaseManager$Base base,
                                         BaseManager$ExtType extType) {
        // Types without their own stored version fall back to version 2.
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

        return buildFilePath(context, base.name, extType, version);
    }

    public static String buildFilePath(Context context,
                                       String name,
                                       BaseManager$ExtType extType,
                                       int version) {
        String folder = StartThread.getStoragePath(context, version);
        StringBuilder res = new StringBuilder();
        // Path is folder/name plus extension, e.g. "/sd/x" and "a" with SDC give "/sd/x/a.sdc".
        res.append(folder).append("/").append(name).append(extType.toString());
        return res.toString();
    }

    private String getString(int resId) {
        return context.getString(resId);
    }

    public final BaseManager$Base findBase(String name) {
        Iterator basesIter = bases.iterator();
        while (basesIter.hasNext()) {
            BaseManager$Base base = (BaseManager$Base) basesIter.next();
            if (base.name.equals(name)) {
                return base;
            }
        }
        return null;
    }

    public final List getBases() {
        return bases;
    }

    /**
     * A base matches when all bits of its type flag are set in flags, e.g. flags 5 matches WORDS
     * (1) and SOUND (4). IMAGE has flag 0 and so always matches.
     */
    public final List getBasesByFlags(int flags) {
        List baseList = new ArrayList(2);

        for (final BaseManager$Base base : (List<BaseManager$Base>) bases) {
            int flag = base.baseType.getFlag();
            if (!base.isNameEmpty() && ((flags & flag) == flag)) {
                baseList.add(base);
            }
        }

        return baseList;
    }

    public final List getBasesByType(BaseManager$BaseType baseType) {
        List baseList = new ArrayList(2);

        for (final BaseManager$Base base : (List<BaseManager$Base>) bases) {
            if (!base.isNameEmpty() && (base.baseType == baseType)) {
                baseList.add(base);
            }
        }

        return baseList;
    }

    /**
     * Bases with an empty name are skipped, so they add nothing to the total.
     */
    public final long getTotalSize(BaseManager$BaseType baseType) {
        long size = 0;

        for (final BaseManager$Base base : (List<BaseManager$Base>) bases) {
            size += (!base.isNameEmpty() && (base.baseType == baseType)) ?
                    base.size : 0;
        }

        return size;
    }
}
