/*
 * Fetches a sound request on a background thread through SlovoSound and posts the outcome to a
 * handler. Success arrives as what 1 with the body bytes, and failure as what 2.
 */
package com.evrivo.sound.slovosound;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

/**
 * Обработка ответов
 */

final class ResponseTask extends AsyncTask<RequestSound, Long, SlovoResponse> {

	final SlovoSound owner;
    private Handler handler;
    
	public ResponseTask (SlovoSound owner, Handler handler){
    	this.owner = owner;
    	this.handler = handler;
    }
	
	/** 
	 * Performs a computation on a background thread.
	 */
	
    @Override
    protected final SlovoResponse doInBackground(RequestSound... request) {
            // Only the first request is used, and a null one yields a null response.
            return request[0] != null ? owner.fetch(request[0].request) : null;
    }
    
	/**
	 * Runs on the UI thread after {@link #doInBackground}.
	 */
    
    @Override
    protected final void onPostExecute(SlovoResponse response) {
    	int what;
    	super.onPostExecute(response);
        // A missing response is sent as what 2 with the Integer 2 as its object, so it carries no
        // error text.
        if (response == null) {
        	what = 2;
        	Message message = handler.obtainMessage(what, what);
            message.sendToTarget();
        } else {
            what = response.isError ? 2 : 1;
        	Message message = handler.obtainMessage(what, response.body);
            message.sendToTarget();
        }
    }
}
