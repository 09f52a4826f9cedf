/*
 * Exposes hasHideElements to page JavaScript: it passes the reported flag to the activity and
 * posts a VisibilityRunnable with it.
 */
package com.evrivo.translation;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evrivo.reg.oald.TranslateActivity;

public class MyViewJSObject {
	private final  Handler mHandler;
	final TranslateActivity activity;

	public MyViewJSObject(TranslateActivity activity, Handler mHandler) {
		this.mHandler = mHandler;
		this.activity  = activity;
	}

	@JavascriptInterface 
	public void hasHideElements(String value) {

		// Any string other than "true" counts as false.
		boolean curStatus = value.equals("true") ? true : false;

		activity.setProgressing(curStatus);

		mHandler.post(new VisibilityRunnable(this, curStatus));
	}
}
