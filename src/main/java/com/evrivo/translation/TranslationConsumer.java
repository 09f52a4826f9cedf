/*
 * A sink that accumulates appended pieces and exposes them as text.
 */
package com.evrivo.translation;

public interface TranslationConsumer {

    public abstract CharSequence getText();

    public abstract void append(Object sldItem);

}
