/*
 * Wraps a Request so it can be passed to ResponseTask, which fetches its URL.
 */
package com.evrivo.sound.slovosound;

/**
 * Администрирование звука
 */

public class RequestSound {
	
    Request request;
    
    public RequestSound(Request request) {
        this.request = request;
    }
}
