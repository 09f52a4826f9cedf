/*
 * Receives progress percentages, finished blocks and a completion signal; JNIEngine.setCallback
 * hands it to the native object.
 */
package com.evrivo.wrappers.engine;

import com.evrivo.translation.blocks.BaseBlockAbstract;

public interface IJNICallback {
	
	public void onProgress(int percent);
	
	public boolean onBlockReady(BaseBlockAbstract block);

	public void onComplete();

}
