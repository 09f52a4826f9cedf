package com.evrivo.wrappers.engine;

/**
 * Engine contract; loadDictionary must fail by throwing rather than by a return value.
 */
public interface IEngine {

    /** Opens a dictionary; throws if the engine reports an error. */
    public abstract void loadDictionary(String path, String name, String directory);

}
