/*
 * Continues a CRC-32 over a download's body, counting bytes against a known total and saving the
 * total, count and running CRC to SharedPreferences so a resumed download can continue. setState
 * or restoreState must run before feed, because feed compares against total.
 */
package com.evrivo.core.loadbase;

import android.content.SharedPreferences;

import com.evrivo.wrappers.engine.JNIEngine;

final class BodyCrcCalculator extends CrcCalculator {
	
	private int total;
	private int processed;
	
	public BodyCrcCalculator(JNIEngine engine) {
		super(engine);
		processed = 0;
	}
	
	public final void setState(int aTotal, long aCrc) {
		total = aTotal;
		crc = aCrc;
	}
	
	public final void saveState(SharedPreferences aPrefs) {
		SharedPreferences.Editor e = aPrefs.edit();
		e.putInt(CRCManager.resourceSizeKey, total);
		e.putInt(CRCManager.resourceCountKey, processed);
		e.putLong(CRCManager.resourceCrcKey, crc);
		e.commit();
	}

	/**
	 * Returns true once the count reaches total. The final chunk is split: the first rest bytes
	 * are hashed with the first flag set, then the remaining bytes after them. For example, total
	 * 100, processed 90 and a 16-byte chunk give rest 10 and 6 overflow bytes.
	 */
	public final boolean feed(byte[] bytes, int bytesNum) {
		int rest = total - processed;
		processed += bytesNum;
		if(processed >= total) {
			if(rest >= 0 && rest <= 8192) {
				byte[] readBytes = new byte[rest];
				System.arraycopy(bytes, 0, readBytes, 0, rest);
				updateCrc(readBytes, rest, true);
				byte[] overflow = new byte[bytesNum - rest];
				System.arraycopy(bytes, rest, overflow, 0, overflow.length);
				updateCrc(overflow, overflow.length, false);
			}
			markDone();
			return true;
		} else {
			updateCrc(bytes, bytesNum, false);
			return false;
		}
	}
	
	public final void restoreState(SharedPreferences aPrefs) {
		total = aPrefs.getInt(CRCManager.resourceSizeKey, 0);
		processed = aPrefs.getInt(CRCManager.resourceCountKey, 0);
		crc = aPrefs.getLong(CRCManager.resourceCrcKey, 0);
		// A saved count at or above the total marks the work finished; with no saved values both
		// default to 0, so it counts as done.
		if(processed >= total)
			markDone();
	}
}
