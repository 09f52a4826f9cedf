/*
 * Holds one fetch result: either the body bytes, or an error value with isError set.
 */
package com.evrivo.sound.slovosound;

/**
 * класс формирования ответа
 */

 final class SlovoResponse {
	 
	final SlovoSound owner;
    Object body;
    boolean isError;
	
    public SlovoResponse(SlovoSound owner) {
    	this.owner = owner;
    	body = null;
    	isError = false;
    }
 }
