/*
 * Abstract base that holds the BlockContainer a formatter reads in format(); setContainer()
 * replaces it and finish() clears it.
 */
package com.evrivo.translation.formatter;

import com.evrivo.translation.BlockContainer;

import java.util.List;

public abstract class BaseFormatter implements IFormatter {

    abstract public void prepare();
    
    public final void setContainer(BlockContainer blockContainer) {
        this.container = blockContainer;
    }
    
    protected BlockContainer container;
    
    public BaseFormatter(BlockContainer container) {
        this.container = container;
    }
    
    public abstract void beginList(List keywords);
    
    public abstract void format();
    
    public void finish() {
        // The null check covers formatters built with no container, such as
        // OpenDictionaryAPIFormatter.
        if (container != null) {
            container.clear();
        }
    }
    
}
