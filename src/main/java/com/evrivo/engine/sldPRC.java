package com.evrivo.engine;

/**
 * A resource file: opened from a folder and a name, resources are found by type and id.
 */
public interface sldPRC {
    void open(String path, String fileName) throws sldExceptionResource;

    /**
     * Fills the given resource in place, so one object can be reused across calls.
     */
    void getResource(sldResource resource, String type, int id) throws sldExceptionResource;

    void close() throws sldExceptionResource;
}
