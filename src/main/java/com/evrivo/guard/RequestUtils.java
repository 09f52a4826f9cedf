package com.evrivo.guard;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrivo.core.Utils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class RequestUtils {
	
	protected static UUID deviceUuid;
	
	/**
	 * Creates guard request data
	 * 
	 * @param context
	 *            Context
	 * @param word
	 *            Value sent as the p3 parameter
	 * @return Guard request data
	 */
	public static Request createRequest(Context context, String word) {
		// Parameters go in the order protocol, p1, p2, p3. Only p1 and p3 are encrypted; the model
		// name is sent as is.
		final Request request = new Request(Request.Type.HTTP_GET);
		request.markProtocolV4();
		final String deviceId = getDeviceUuid(context);
		request.addParam("protocol", "4", false);
		request.addParam("p1", Blowfish.prepareInput(deviceId), true);
		request.addParam("p2", Build.MODEL, false);
		request.addParam("p3", Blowfish.prepareInput(word), true);
		return request;
	}

	/**
	 * Gets the device unique id
	 * 
	 * @param context
	 *            Context
	 * @return Device unique id
	 */
	public static String getDeviceUuid(Context context) {
		// Cached for the process and kept in settings, so the id stays the same across restarts
		// even when it was random.
		if (deviceUuid == null) {
			final SharedPreferences settings = Utils.getSettings(context);
			final String id = settings.getString("device_id", null);

			if (id != null) {
				deviceUuid = UUID.fromString(id);
			} else {
				// Fallback order: IMEI, then Wi-Fi MAC, then ANDROID_ID, then a random UUID.
				try {
					final TelephonyManager tmanager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// refused (SecurityException) from API 29 on; the catch falls back to a random id
					String imei = tmanager.getDeviceId();
					// The all-zero placeholder IMEI and an empty IMEI count as missing.
					if (imei != null && !imei.equals("0000000000000")
							&& !TextUtils.isEmpty(imei)) {
						// nameUUIDFromBytes is deterministic, so the same IMEI always gives the
						// same UUID.
						deviceUuid = UUID.nameUUIDFromBytes(imei
								.getBytes("utf8"));
					} else {
						final WifiManager wm = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						String mac;
						if (wm != null && wm.getConnectionInfo() != null
								&& (mac = wm.getConnectionInfo().getMacAddress()) != null) {
							deviceUuid = UUID.nameUUIDFromBytes(mac
									.getBytes("utf8"));
						} else {
							String androidId = Settings.Secure.getString(
									context.getContentResolver(),
									Settings.Secure.ANDROID_ID);

							// a missing id or the shared 9774d56d682e549c is not unique
							if (androidId == null
									|| "9774d56d682e549c".equals(androidId)) {
								deviceUuid = UUID.randomUUID();
							}
							else {
								deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							}
						}
					}
				} catch (Exception e) {
					// Any failure while reading the hardware ids falls back to a random id, which
					// is then stored.
					deviceUuid = UUID.randomUUID();
				}
				settings.edit().putString("device_id", deviceUuid.toString())
						.commit();
			}
		}
		return deviceUuid.toString();
	}

	/**
	 * Encrypts the string using the encryptBytes method
	 * 
	 * @param input
	 *            String to encrypt
	 * @return Encrypted string
	 */
	public static byte[] encryptString(String input) {
		// Returns null if UTF-8 is unavailable.
		byte[] inputBytes = null;
		try {
			inputBytes = input.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// it should really never happen
			e.printStackTrace();
			return null;
		}
		return encryptBytes(inputBytes);
	}

	/**
	 * Encrypts the bytes with Blowfish
	 * 
	 * @param inputBytes
	 *            Input bytes
	 * @return Encrypted bytes
	 */
	private static byte[] encryptBytes(final byte[] inputBytes) {
		byte key[] = null;
		Blowfish mBf = new Blowfish();
		try {
			 // The 56-byte key (the Blowfish maximum) depends only on the index, so it is the same
			 // on every call.
			 key = new byte[56];
	        for(int i=0; i<56; i++) {
	            key[i]=(byte)((i*i*i-i*2*i+i*7)%256);
	        }
	        mBf.setKey(key);
	        return mBf.encrypt(inputBytes);
		} catch (BlowfishException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null signals that encryption failed.
		return null;		
	}


}
