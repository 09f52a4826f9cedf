/*
 * Computes a CRC-32 over a downloaded file as its chunks arrive, so the result can be compared
 * with the CRC value stored in the file's header. Bytes go to the header calculator first. Once
 * the header is complete, the body calculator is set up from the header's body length and CRC,
 * then fed the header bytes, and later chunks go to it until it is done. After that, chunks extend
 * the checksum through the native engine. The progress is saved to shared preferences under
 * suffixed keys so an interrupted download can resume; setKeySuffix has to run first, because the
 * keys stay null until it does.
 */
package com.evrivo.core.loadbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrivo.core.Base64;
import com.evrivo.core.Utils;
import com.evrivo.wrappers.engine.JNIEngine;

import java.io.IOException;

public class CRCManager {

	private static String crcKey;
    /**
     * These keys are package-visible; of them, only crcKey is written directly by this class, in
     * saveState.
     */
    static String headerKey;
    static String headerSizeKey;
    static String resourceSizeKey;
    static String resourceCountKey;
    static String resourceCrcKey;
    private long checksum = 0;

    private JNIEngine engine;

    private HeaderCrcCalculator headerTracker;
    private BodyCrcCalculator resourceTracker;
    private byte[] headerBytes;

    public CRCManager() {
        engine = new JNIEngine();
        headerTracker = new HeaderCrcCalculator(engine);
        resourceTracker = new BodyCrcCalculator(engine);
    }
   
	public static void setKeySuffix(String aKeySuffix) {
		String keySuffix = "_" + aKeySuffix;
		crcKey = "crc_key" + keySuffix;
		headerKey = "header_key" + keySuffix;
		headerSizeKey = "header_size_key" + keySuffix;
		resourceSizeKey = "resource_size_key" + keySuffix;
		resourceCountKey = "resource_count_key" + keySuffix;
		resourceCrcKey = "resource_crc_key" + keySuffix;
	}

    // Reads four bytes as a little-endian int, widened to long.
    static long readLittleEndianInt(byte[] buf, int offset) {
        // Byte 0 is the low byte, so 01 00 00 00 gives 1. The expression is an int before
        // widening, so a top byte of 0x80 or more gives a negative long; for example FF FF FF FF
        // gives -1.
        return buf[offset] & 0xff | (buf[offset + 1] & 0xff) << 8 | (buf[offset + 2] & 0xff) << 16
                | (buf[offset + 3] & 0xff) << 24;
    }

    public final void saveState(Context context) {
        SharedPreferences settings = Utils.getSettings(context);
        headerTracker.saveState(settings);
        resourceTracker.saveState(settings);
        settings.edit().putLong(crcKey, checksum).commit();
    }

    /**
     * With cleanUp set, all six keys are removed and nothing is loaded; otherwise the checksum,
     * header and body state are read back.
     */
    public final void restoreState(Context context, boolean cleanUp) {
        SharedPreferences settings = Utils.getSettings(context);
        if (cleanUp) {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(crcKey);
            editor.remove(headerKey);
            editor.remove(headerSizeKey);
            editor.remove(resourceSizeKey);
            editor.remove(resourceCountKey);
            editor.remove(resourceCrcKey);
            editor.commit();
        } else {
            checksum = settings.getLong(crcKey, 0);
            String header = settings.getString(headerKey, null);
            int headerSize = settings.getInt(headerSizeKey, 0);
            if (header != null) {
                try {
                    // The saved header is Base64 text and is replayed through feed to rebuild the
                    // header state; if decoding fails, the error is printed and the header stays
                    // unfed.
                    headerTracker.feed(Base64.decode(header), headerSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            resourceTracker.restoreState(settings);
        }
    }

    public final void updateChecksum(byte[] buf, int len) {
        try {
        	
        	if (!headerTracker.isDone()) {
                if (headerTracker.feed(buf, len)) {
                    // Header complete: set the body tracker up from the header
                    // values, then feed it the header bytes.
                    
                    resourceTracker.setState((int) headerTracker.getHeader().bodyLength,
                        headerTracker.getCrc());

                    // The header bytes also count toward the body CRC; if they alone complete the
                    // body, the checksum is set here.
                    headerBytes = headerTracker.getData();
                    if (resourceTracker.feed(headerBytes, headerBytes.length)) {
                        checksum = resourceTracker.getCrc();
                    }
                }
            } else if (!resourceTracker.isDone()) {
                if (resourceTracker.feed(buf, len)) {
                    checksum = resourceTracker.getCrc();
                }
            } else {
            	// Once the body calculator is finished, each further chunk extends the running
            	// CRC, with the previous checksum as the seed.
            	checksum = engine.computeCrc32(buf, len, (int)checksum, false);
            }
        } catch (Exception e) {
            // On any failure the error is printed and the checksum keeps its previous value.
            e.printStackTrace();
        }
    }

    public final boolean isChecksumValid() {
        return headerTracker.getHeader().crcValue == checksum;
    }

    public final void invertChecksum() {
        // Flips all 64 bits of the long, so 0 becomes -1.
        checksum = ~checksum;
    }
}
