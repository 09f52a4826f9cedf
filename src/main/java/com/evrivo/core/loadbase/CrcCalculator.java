/*
 * Base for the incremental CRC calculators: holds the engine that computes CRC-32, the running
 * value and a done flag that subclasses set when their part of the stream is complete.
 */
package com.evrivo.core.loadbase;

import com.evrivo.wrappers.engine.JNIEngine;

abstract class CrcCalculator {
	
	protected JNIEngine engine;
	private boolean done;
	protected long crc;
	
	public CrcCalculator(JNIEngine aEngine) {
		engine = aEngine;
	}
	
	/**
	 * Null, empty or over-8192-byte chunks leave the CRC unchanged; the running value is passed
	 * back to the engine as an int seed.
	 */
	protected final void updateCrc(byte[] aBytes, int aBytesNum, boolean aFirst) {
		if(aBytes != null && aBytesNum > 0 && aBytesNum <= 8192)
			crc = engine.computeCrc32(aBytes, aBytesNum, (int) crc, aFirst);
	}
	
	protected byte[] getData() {
		return null;
	}
	
	public final boolean isDone() {
		return done;
	}
	
	protected final void markDone() {
		done = true;
	}
	
	public final long getCrc() {
		return crc;
	}
}
