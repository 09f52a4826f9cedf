package com.evrivo.core;

public enum StartThread$Error {
	/**
	 * start returns ERROR_NO on success and ERROR_JNI when setup throws.
	 */
	ERROR_COMMON, ERROR_JNI, ERROR_NO
}
