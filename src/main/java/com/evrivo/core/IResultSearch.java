/*
 * Marker type for search results; it declares no methods.
 */
package com.evrivo.core;

public interface IResultSearch {
}
