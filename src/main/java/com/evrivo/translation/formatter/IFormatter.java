/*
 * Empty marker type implemented by BaseFormatter.
 */
package com.evrivo.translation.formatter;

public interface IFormatter {
}
