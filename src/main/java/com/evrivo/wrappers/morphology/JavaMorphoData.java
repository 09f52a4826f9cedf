/*
 * Adapts a pure-Java MorphoData to the morphology core contract by forwarding each call to one
 * instance created along with the wrapper, so opening, info, lookup and closing all act on that
 * same instance.
 */
package com.evrivo.wrappers.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldExceptionStr;
import com.evrivo.engine.sldPRC;
import com.evrivo.morphology.IMorphology;
import com.evrivo.morphology.MorphoData;
import com.evrivo.morphology.WordForm;

public class JavaMorphoData implements IMorphology, IMorphologyCore {

    private MorphoData morphoData = new MorphoData();

    @Override
    final public IDictionaryInfo getDictionaryInfo() {
        return morphoData.getInfo();
    }

    @Override
    public final void open(String filename, String additionalDataFilename, sldPRC prc) throws sldExceptionResource, sldExceptionStr {
        // The third argument to MorphoData.open is always passed as null here.
        morphoData.open(filename, additionalDataFilename, null, prc);
    }

    @Override
    final public void close() throws sldExceptionResource {
        morphoData.close();
    }

    @Override
    public WordForm[] getBaseForms(String word) {
        return morphoData.getBaseForms(word);
    }
}
