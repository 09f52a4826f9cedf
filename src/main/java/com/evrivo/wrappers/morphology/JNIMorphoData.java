/*
 * Serves base-form lookups through a native morphology library that reads data stored inside the
 * installed application package. open creates the native handle and points it at the asset's
 * offset; getBaseForms normalizes the word and turns the native pairs into one WordForm per
 * distinct base; close releases the native side. open must run before getBaseForms, because the
 * handle stays null until then.
 */
package com.evrivo.wrappers.morphology;

import android.content.Context;

import com.evrivo.core.Utils;
import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.morphology.WordForm;
import com.evrivo.morphology.jni.Native;
import com.evrivo.reg.oald.R;

import java.util.ArrayList;
import java.util.HashMap;

public class JNIMorphoData implements IMorphologyCore {

    private Context context;

    Native nativeMorpho;

    public JNIMorphoData(Context context) {
        this.context = context;
    }

    @Override
    final public IDictionaryInfo getDictionaryInfo() {
        return new MorphoDictionaryInfo(this);
    }

    @Override
    public final void open(String fileName, String additionalDataFilename, sldPRC prc) throws sldExceptionResource {
        // The handle is created only on the first open, so later calls to open reuse the same
        // native object.
        if (nativeMorpho == null) {
            nativeMorpho = new Native();
        }

        // The fileName and prc arguments are not used here; the data location comes from the
        // string resource that names the asset, and from that asset's offset within the package
        // file.
        String assetName = context.getString(R.string.morpho_asset_name);
        long offset = Utils.getAssetOffset(context, assetName, "morpho");
        String apk = Utils.getApkPath(context);

        // the native side reads the morphology data from the package at the given offset
        int rc = nativeMorpho.open(apk, additionalDataFilename, offset);
        // Any non-zero native result becomes a resource exception with code 516.
        if (rc != 0) {
            throw new sldExceptionResource(516);
        }
    }

    @Override
    final public void close() {
        if (nativeMorpho != null)
            nativeMorpho.close();
    }

    public final Native getNative() {
        return nativeMorpho;
    }

    @Override
    public WordForm[] getBaseForms(String word) {

        word = Utils.normalizeWord(word);

        // pairs of (base form, form name)
        String baseForms[] = nativeMorpho.getBaseForms(word);
        if (baseForms == null) {
            return null;
        }

        HashMap<String, ArrayList<String>> baseFormsMap = new HashMap<String, ArrayList<String>>();
        // The loop walks the flat array in pairs; if the length is odd, the integer division skips
        // the trailing element. For example, {go, past, go, past, go, participle} gives go ->
        // [past, participle].
        for (int i = 0; i < baseForms.length / 2; i++) {
            ArrayList<String> array = baseFormsMap.get(baseForms[i * 2]);
            if (array == null) array = new ArrayList<String>();
            if (!array.contains(baseForms[i * 2 + 1])) array.add(baseForms[i * 2 + 1]);
            baseFormsMap.put(baseForms[i * 2], array);
        }

        // The output order follows the HashMap's key iteration, not the order the native side
        // returned.
        WordForm[] word_forms = new WordForm[baseFormsMap.size()];
        int k = 0;
        for (String w : baseFormsMap.keySet()) {
            word_forms[k] = new WordForm();
            word_forms[k].word = w;
            ArrayList<String> formNames = baseFormsMap.get(word_forms[k].word);
            word_forms[k].formNames = formNames.toArray(new String[formNames.size()]);
            k++;
        }

        return word_forms;
    }
}
