/*
 * Declares TElement, a public class with no fields or methods.
 */
package com.evrivo.jni.engine;

public class TElement {
}
