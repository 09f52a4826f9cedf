package com.evrivo.wrappers.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.morphology.jni.Native;

/**
 * Header texts of the native morphology base; id 7 is the English name of its language.
 */
public class MorphoDictionaryInfo implements IDictionaryInfo {
    private final JNIMorphoData owner;

    public MorphoDictionaryInfo(JNIMorphoData owner) {
        this.owner = owner;
    }

    public String getText(int index, int id) {
        Native nativeMorpho = owner.getNative();
        // Null until the native base is loaded; index is ignored.
        return nativeMorpho == null ? null : nativeMorpho.getHeader(id);
    }
}
