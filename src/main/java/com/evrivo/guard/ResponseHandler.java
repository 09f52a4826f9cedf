/*
 * Runs on the given looper and turns the task's Response into a reply to the caller. A rejection
 * for USAGE_PERIOD_EXPIRED or BLOCKED clears the activation and puts the reason in obj. An
 * accepted answer records the current time as the last activation. Every other path, including
 * failures and error answers, sends the reply without setting obj.
 */
package com.evrivo.guard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class ResponseHandler extends Handler {
	final Message replyMessage;
	final Context context;
	
	ResponseHandler(Looper looper, Context context, Message messageToReplyTo) {
		super(looper);
		
		this.context = context;
		replyMessage = messageToReplyTo;
	}
	
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		Response response = (Response)msg.obj;
		
		switch (response.getStatus()) {
		case 0:
			// Status 0 is set only when the task parsed a guard, and code 4 yields a
			// ResponseGuardV4, so this cast gets a non-null object.
			ResponseGuardV4 g = (ResponseGuardV4) response.getGuard(); 
			if(!g.isParsed()) {
				if (g.getStatusResponse() == ResponseGuardV4.StatusResponse.REJECTED) {
					switch (g.getRejectReason()) {
					case USAGE_PERIOD_EXPIRED:
					case BLOCKED:
						Helper.clearActivation(context);
						replyMessage.obj = g.getRejectReason();
						replyMessage.sendToTarget();
						return;
					default:
						// Other reject reasons are only logged; the reply is sent without obj, as
						// it is for a network failure.
						Log.e("OALD",
								"Guard error: answer is "
										+ g.getRejectReason().name());
						replyMessage.sendToTarget();
						return;
					}
				} else {
					Helper.setLastActivation(context, System.currentTimeMillis());
				}
				break;
			}	
			break;
		case 1:
		case 2:
			break;
		}
		
		replyMessage.sendToTarget();
	}
}
