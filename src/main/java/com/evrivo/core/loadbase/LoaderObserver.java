/*
 * ContentObserver whose callbacks run on a Handler bound to the constructing thread's looper; each
 * change makes the owning service send a progress update.
 */
package com.evrivo.core.loadbase;

import android.database.ContentObserver;
import android.os.Handler;

/* Observes the changes in downloads */
final class LoaderObserver extends ContentObserver {
    
	final BaseLoaderService service;
	
	public LoaderObserver(BaseLoaderService service) {
        super(new Handler());
		this.service = service;
    }

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
        BaseLoaderService.sendProgressUpdate(service);
	}
}
