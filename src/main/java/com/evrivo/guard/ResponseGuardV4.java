/*
 * Reads a version-4 guard answer by pulling XML events until the document ends or an error element
 * appears. A serial element supplies the serial number, the status, the reject reason and the date
 * strings as raw attribute text. An error element sets parsed. Status and reason default to
 * REJECTED and INVALID, so an answer without a serial element reads as an invalid rejection.
 */
package com.evrivo.guard;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResponseGuardV4 implements IResponseGuard {

	public enum StatusResponse {
		ACCEPTED, REJECTED
	}

	public enum Reject {
		INVALID, ACTIVATION_PERIOD_EXPIRED, USAGE_PERIOD_EXPIRED, MAX_USERS_EXCEEDED, BLOCKED
	}

	private StatusResponse statusResponse = StatusResponse.REJECTED;
	private Reject rejectReason = Reject.INVALID;
	private int serial;
	private String activateNotAfter;
	private String validUntil;
	private String today; 
	private boolean parsed;

	@Override
    public final IResponseGuard parse(XmlPullParser pullParser) throws IOException, XmlPullParserException {

		boolean end = false;
		while (!end) {
			switch (pullParser.next()) {
			case XmlPullParser.START_TAG:
				String name = pullParser.getName();
				if ("serial".equals(name)) {
					// Missing attributes come back null. Status and reason then keep their
					// defaults, but a missing num makes Integer.valueOf throw
					// NumberFormatException, which fails the whole parse.
					final String numStr = pullParser.getAttributeValue(null, "num");
					final String statusStr = pullParser.getAttributeValue(null, "status");
					final String rejectReasonStr = pullParser.getAttributeValue(null, "reject_reason");
					final String activateNotAfter = pullParser.getAttributeValue(null, "activate_not_after");
					final String validUntil = pullParser.getAttributeValue(null, "valid_until");
					final String todayStr = pullParser.getAttributeValue(null, "today");
					this.serial = Integer.valueOf(numStr);
					if (statusStr != null) {
						 // Attribute text is upper-cased to match the enum constants, for example
						 // "accepted" becomes ACCEPTED; an unknown value makes valueOf throw.
						 this.statusResponse = StatusResponse.valueOf(statusStr.toUpperCase());
					}
					if (rejectReasonStr != null) {
						this.rejectReason = Reject.valueOf(rejectReasonStr.toUpperCase());
					}
					this.activateNotAfter = activateNotAfter;
					this.validUntil = validUntil;
					this.today = todayStr;
				} 
				else if ("error".equals(name))
				{
					// parsed is set only by an error element; when it is true, ResponseHandler
					// skips all activation handling.
					parsed = true;
					end = true;
				}
				break;
			// This ends the loop for an answer with no error element; text and end-tag events fall
			// through the switch and are ignored.
			case XmlPullParser.END_DOCUMENT:
				end = true;
				break;
			}
		}
		return this;
	}
	public final StatusResponse getStatusResponse() {
		return statusResponse;
	}

	public final Reject getRejectReason() {
		return rejectReason;
	}

	public final String getActivateNotAfter() {
		return activateNotAfter;
	}

	public final String getValidUntil() {
		return validUntil;
	}
	
	public final boolean isParsed() {
		return parsed;
	}
}
