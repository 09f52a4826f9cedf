/*
 * Background task that sends one guard request as an Apache HttpClient GET, parses the XML body
 * into a response guard and posts the Response to the callback handler. Status stays 0 only when a
 * guard was parsed. I/O failures give 1. A non-200 status, an empty body, a code with no parser,
 * or any other exception gives 2.
 */
package com.evrivo.guard;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

final class HttpRequestTask extends AsyncTask {
	final HttpEngine engine;
	private Handler callback;

	public HttpRequestTask(HttpEngine engine, Handler callback) {
		this.engine = engine;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		Request req = (Request)arg0[0];
		IResponseGuard guard = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet method = new HttpGet(req.buildUrl());
		method.setHeader("User-Agent", "EvriVo");
		HttpEntity entity = null;
		// Read and connect timeouts of five seconds each; a timeout surfaces as an IOException and
		// so gives status 1.
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 5000);
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 5000);
		Response response = new Response();
		try {
			HttpResponse httpResponse = httpclient.execute(method);
			entity = httpResponse.getEntity();
			final HttpResponse res = httpResponse;
			// getContentLength returns -1 when the length is unknown, so only an explicitly empty
			// body is rejected here, and a body of unknown length is still parsed.
			if (res.getStatusLine().getStatusCode() == 200
					&& entity.getContentLength() != 0) {

				InputStream is = entity.getContent();
				final int code = req.getCode();
				if (is != null) {
					final XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					final XmlPullParser xmlPullParser = factory.newPullParser();
					xmlPullParser.setInput(is, "utf-8");
					// Only code 4, set by markProtocolV4, has a parser; any other code leaves
					// guard null, and the response gets status 2.
					switch (code) {
					case 4:
						guard = new ResponseGuardV4();
						guard.parse(xmlPullParser);
						break;
					default:
						break;
					}
				}
				if (guard != null) {
					response.setGuard(guard);
				} else {
					// Something is wrong
					response.setStatus(2);
				}
			} else {
				response.setStatus(2);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// This catch comes before the general Exception one, so network failures stay
			// distinguishable as status 1.
			response.setStatus(1);
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(2);
		} finally {
			try {
				if (entity != null) {
					// Consuming the entity in finally releases its content even when parsing
					// threw.
					entity.consumeContent();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return response;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Response response = (Response)result;
		super.onPostExecute(response);
		
		
		// The task sends only this message code; ResponseHandler reads just obj.
		int what = 1;
		Message reply = callback.obtainMessage(what, response);
		reply.sendToTarget();
		
	}

}
