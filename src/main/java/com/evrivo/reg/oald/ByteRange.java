/*
 * Holds a start and an end offset as two mutable long fields.
 */
package com.evrivo.reg.oald;

final class ByteRange {
    long start;
    long end;
}
