/*
 * Under the CleanManager's lock, removes the old base files and marks them removed, unless they
 * are already marked.
 */
package com.evrivo.core.loadbase;

final class CleanTask implements Runnable {

	final CleanManager manager;
	
	CleanTask(CleanManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		synchronized (manager) {
			if (!manager.isOldBaseRemoved()) {
				CleanManager.removeOldBaseFiles(manager);
				CleanManager.markOldBaseRemoved(manager);
			}
		}
	}
}
