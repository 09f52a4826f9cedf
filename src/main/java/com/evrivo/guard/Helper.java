/*
 * Static helpers for activation state kept in the settings SharedPreferences: serial number, last
 * activation time, expiry time and a registration flag. sendRequest builds a guard request and
 * runs it through HttpEngine. ResponseHandler, running on the main looper, then delivers the
 * outcome through a message obtained from the caller's handler. clearActivation undoes an
 * activation by blanking the stored serial and time, deleting a key file and saving a false
 * restore flag.
 */
package com.evrivo.guard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evrivo.core.ClientState;
import com.evrivo.core.StartThread;
import com.evrivo.core.Utils;

import java.io.File;

public class Helper {
	
	public static void clearActivation(Context context) {
		setSerialNumber(context, null);  			// remove serial
		setLastActivation(context, 0); 				// remove last activation
		
		String storagePath = StartThread.getStoragePath(context, 2);
		StringBuffer sb = new StringBuffer(storagePath); 
		// The separator is added only when missing, so storage paths with and without a trailing
		// slash give the same key file path.
		if (!storagePath.endsWith("/")) sb.append("/");
		
		// The key file name is a string resource followed by ".key".
		sb.append(context.getString(2131099833)).append(".key");
		// The delete result is only logged, so a missing key file does not stop the restore flag
		// from being reset below.
		boolean del = new File(sb.toString()).delete();
		Log.i("OALD", "file keys is deleted:" + del);
		
		ClientState.setRestoreFlag(false);
		ClientState.saveRestoreFlag(context);
	}	
	
	/**
	 * Sends request to the server and retrieves the result as a guard response
	 * by sending the corresponding message to the handler
	 * 
	 * @param context
	 *            Context
	 * @param word
	 *            Value sent with the request
	 * @param handler
	 *            Handler to send the result to
	 */
	public static void sendRequest(Context context, String word, Handler handler) {
		// The reply is obtained now, bound to the caller's handler; ResponseHandler fills it and
		// sends it once the task completes.
		Message reply = Message.obtain(handler);

		Request request = RequestUtils.createRequest(context, word);

		// Do the request
		HttpEngine engine = new HttpEngine();

		// The main looper makes handleMessage run on the UI thread, where it updates preferences
		// and sends the reply.
		engine.execute2(request, new ResponseHandler(Looper.getMainLooper(),
				context, reply));

	}
	
	public static void setNeedRegistration(Context context, boolean value) {
		SharedPreferences settings = Utils.getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("needRegistration", value);
        editor.commit();
	}
	
	/**
	 * Returns the commit result so callers can tell whether the write was stored;
	 * setNeedRegistration and setTimeExpired discard theirs.
	 */
	public static boolean setLastActivation(Context context, long timeInMillis) {
		SharedPreferences settings = Utils.getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastActivation", timeInMillis);
        return editor.commit();
	}
	
	public static boolean setSerialNumber(Context context, String serialNumber) {
		SharedPreferences settings = Utils.getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sn", serialNumber);
        return editor.commit();
	}
	
	public static String getSerialNumber(Context context) {
		SharedPreferences settings = Utils.getSettings(context);
        return settings.getString("sn", null);
	}
	
	public static void setTimeExpired(Context context, long timeInMillis) {
		SharedPreferences settings = Utils.getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timeExpired", timeInMillis);
        editor.commit();
	}
	
	public static long getTimeExpired(Context context) {
		SharedPreferences settings = Utils.getSettings(context);
        // A result of -1 means no expiry time has been stored.
        return settings.getLong("timeExpired", -1);
	}
}
