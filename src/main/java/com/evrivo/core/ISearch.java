/*
 * Controls a search: cancelling it and capping its result count.
 */
package com.evrivo.core;

public interface ISearch {

	public void cancel();
	public void setResultLimit(int limit);
	
}
