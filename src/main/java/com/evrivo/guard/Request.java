/*
 * Collects URL-encoded query parameters for a guard request, encrypting a value first when asked.
 * It builds the GET URL from the evrivo.activation.url system property, or a built-in default when
 * that property is unset. code stays 0 unless markProtocolV4 sets it to 4, which selects the
 * response parser.
 */
package com.evrivo.guard;

import java.net.URLEncoder;
import java.nio.channels.UnsupportedAddressTypeException;

public class Request  {
	private Type type;
	private StringBuffer params;
	private int code;
	
	public final int getCode() {
		return code;
	}

	public enum Type {
		HTTP_GET
	}

	public Request(Type type) {
		this.type = type;
		params = new StringBuffer();
	}

	public final void addParam(String name, String value, boolean needEncrypt) {
		try {
			if(needEncrypt)
				value = Blowfish.bytesToString(RequestUtils.encryptString(value)); 
			// The & is added only between parameters, so the first one follows directly after the
			// ? that buildUrl inserts.
			if (params.length() != 0) {
				params.append("&");
			}
			params.append(URLEncoder.encode(name)).append("=").append(
					URLEncoder.encode(value));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void markProtocolV4() {
		this.code = 4;
	}
	

	public final String buildUrl() {
		// HTTP_GET is the only type; the else branch throws for anything else.
		if (type == Type.HTTP_GET) {
			String url = System.getProperty("evrivo.activation.url", "http://activation.example/fcgid/sld1_android.fcg");
			return url + "?" + params.toString();
		} else {
			throw new UnsupportedAddressTypeException();
		}
	}
}
