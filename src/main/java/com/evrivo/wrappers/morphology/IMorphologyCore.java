/*
 * Declares a morphology data source that, besides base-form lookup, is opened from a main and an
 * additional data file, reports its dictionary info, and is then closed.
 */
package com.evrivo.wrappers.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldExceptionStr;
import com.evrivo.engine.sldPRC;
import com.evrivo.morphology.IMorphology;

public interface IMorphologyCore extends IMorphology {

    public IDictionaryInfo getDictionaryInfo();

    public void open(String filename, String additionalDataFilename, sldPRC prc) throws sldExceptionResource, sldExceptionStr;

    public void close() throws sldExceptionResource;
}
