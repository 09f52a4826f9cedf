/*
 * Collects the first 128 bytes of a stream, possibly across several chunks, then parses CrcValues
 * from them and runs the CRC, seeded with 0xFFFFFFFF, over the header. Bytes past the header in
 * the completing chunk are kept and returned by getData.
 */
package com.evrivo.core.loadbase;

import android.content.SharedPreferences;

import com.evrivo.core.Base64;
import com.evrivo.wrappers.engine.JNIEngine;

final class HeaderCrcCalculator extends CrcCalculator {
	
	private int headerLength;
	private byte[] headerBytes;
	private byte[] overflow;
	private CrcValues header;
	
	public HeaderCrcCalculator(JNIEngine engine) {
		super(engine);
		crc = 0xFFFFFFFFL;
		headerBytes = new byte[128];
		headerLength = 0;
	}
	
	/**
	 * Saves the whole 128-byte buffer together with how many bytes are filled, so a partial header
	 * can be restored. Nothing is written if encoding yields null.
	 */
	public final void saveState(SharedPreferences aPrefs) {
		String base64 = Base64.encode(headerBytes);
		if(base64 != null) {
			SharedPreferences.Editor e = aPrefs.edit();
			e.putString(CRCManager.headerKey, base64);
			e.putInt(CRCManager.headerSizeKey, headerLength);
			e.commit();
		}
	}
	
	/**
	 * Copies only the bytes still missing. For example, with 100 bytes buffered, a 50-byte chunk
	 * gives 28; the header completes and the other 22 become the overflow. Returns false until all
	 * 128 bytes are in.
	 */
	public final boolean feed(byte[] bytes, int bytesNum) {
		int rest = 128 - headerLength;
		int readBytesNum = bytesNum <= rest ? bytesNum : rest;
		System.arraycopy(bytes, 0, headerBytes, headerLength, readBytesNum);
		headerLength += readBytesNum;
		if(headerLength >= 128) {
			header = CrcValues.fromHeader(headerBytes);
			byte[] bytesForEval = new byte[headerBytes.length];
			System.arraycopy(headerBytes, 0, bytesForEval, 0, headerBytes.length);
			// the header's own CRC field (bytes 12..15) is zeroed before hashing
			for(int c = 0; c < 4; ++c)
				bytesForEval[12 + c] = 0;
			updateCrc(bytesForEval, bytesForEval.length, true);
			int restLen = bytesNum - readBytesNum;
			overflow = new byte[restLen];
			System.arraycopy(bytes, readBytesNum, overflow, 0, restLen);
			markDone();
			return true;
		}
		return false;
	}

	@Override
	public final byte[] getData() {
		return overflow;
	}
	
	public final CrcValues getHeader() {
		return header;
	}
}
