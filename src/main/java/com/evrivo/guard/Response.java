/*
 * Carries the result from the request task to the response handler: a status code that stays 0
 * unless the task marks a failure, plus the parsed guard, if any.
 */
package com.evrivo.guard;

public class Response {

	private int status = 0;
	private IResponseGuard guard;

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setGuard(IResponseGuard guard) {
		this.guard = guard;
	}

	public final IResponseGuard getGuard() {
		return guard;
	}
	
}
