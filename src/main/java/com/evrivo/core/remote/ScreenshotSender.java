/*
 * Renders a view into an ARGB_8888 bitmap and passes it to OpenDictionaryAPIService.sendBitmap as
 * the answer to the owner's pending call. If anything fails, it reports the error through
 * reportError instead. In every case the finally block tells the service's request handler to
 * dispatch the next queued request, so a failure does not stall later requests.
 */
package com.evrivo.core.remote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Messenger;

final class ScreenshotSender implements Runnable {
	final PictureReadyListener host;
	private Messenger savedReplyTo;
	
	ScreenshotSender(PictureReadyListener host) {
		this.host = host;
		
		// The reply target is captured now and restored at the start of run, so the answer goes to
		// the messenger that was set when this task was created.
		savedReplyTo = host.owner.pendingCall.message.replyTo;
    }
	
	public final void run() {
		host.owner.pendingCall.message.replyTo = savedReplyTo;

		try {
			// A view width or height of zero makes createBitmap throw, and the Throwable handler
			// turns that into an error report.
			Bitmap bmp = Bitmap.createBitmap(host.view.getWidth(), host.view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			host.view.draw(c);

			OpenDictionaryAPIService.sendBitmap(host.owner.pendingCall.service, host.owner.pendingCall.message, host.owner.requestHandler, bmp);
			
			try {
				// An exception from recycle is swallowed here, so it cannot turn a bitmap that was
				// already sent into an error report.
				bmp.recycle();
			} catch (Exception e) {
			}
		} 
		catch (Throwable t) {
			OpenDictionaryAPIService.reportError(host.owner.pendingCall.service, host.owner.pendingCall.message, "Error while creating image of translation ("
					+ t.getClass().getSimpleName()
					+ (t.getMessage() == null ? "" : ": " + t.getMessage()) + ")", t);
		} 
		finally {
			host.owner.pendingCall.service.requestHandler.dispatchNext();
		}
	}
}
