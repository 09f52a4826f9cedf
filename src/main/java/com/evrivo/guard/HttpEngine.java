package com.evrivo.guard;

import android.os.Handler;

/**
 * Http engine for sending the HttpRequest to the server and handling the
 * response
 */
public class HttpEngine   {

	/**
	 * A new task is created per call because an AsyncTask can execute only once.
	 */
	public final void execute2(Request req, Handler responseHandler) {
		new HttpRequestTask(this, responseHandler).execute(req);
	}
}
