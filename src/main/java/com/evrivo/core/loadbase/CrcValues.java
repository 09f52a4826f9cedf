/*
 * Reads four little-endian integers at byte offsets 12, 16, 24 and 28 of a raw header into CRC
 * value, seed, body length and body CRC; instances come only from fromHeader.
 */
package com.evrivo.core.loadbase;

final class CrcValues {
	long crcValue;
	long crcSeed;
	long bodyLength;
	long bodyCrc;
	private CrcValues() {}
	public static CrcValues fromHeader(byte[] aBytes) {
		CrcValues values = new CrcValues();
		values.crcValue = CRCManager.readLittleEndianInt(aBytes, 12);
		values.crcSeed = CRCManager.readLittleEndianInt(aBytes, 16);
		values.bodyLength = CRCManager.readLittleEndianInt(aBytes, 24);
		values.bodyCrc = CRCManager.readLittleEndianInt(aBytes, 28);
		return values;
	}
}
