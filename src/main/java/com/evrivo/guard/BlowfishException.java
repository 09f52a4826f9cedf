package com.evrivo.guard;

/**
 * Raised when the Blowfish cipher cannot encrypt the given data.
 */
public class BlowfishException extends Exception {

	/**
	 * The cipher's own exception is kept as the cause.
	 */
	public BlowfishException(String message, Throwable cause) {
		super(message, cause);
	}
}
