/*
 * Reads big-endian PRC numbers at the file's current position: an unsigned 16-bit value (0 to
 * 65535) or a signed 32-bit int, each advancing the position.
 */
package com.evrivo.engine;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the big-endian numbers of a PRC file.
 */
public final class HexUtils {
    private HexUtils() {
    }

    public static int readShortPrc(RandomAccessFile file) throws IOException {
        return file.readUnsignedShort();
    }

    public static int readIntPrc(RandomAccessFile file) throws IOException {
        return file.readInt();
    }
}
