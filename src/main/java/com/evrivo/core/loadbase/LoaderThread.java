/*
 * Runs a download at background priority while holding the service's lock. It starts the
 * download's worker thread, waits for it, and repeats until the status is 200 or 9, the download
 * is cancelled or more than three retries are counted. It then clears the service's download state
 * and stops the service.
 */
package com.evrivo.core.loadbase;

import android.os.Process;

/**
 * Thread that runs a download.
 */
final class LoaderThread extends Thread {
	
    private DownloadInfo info;	
    final BaseLoaderService service;

    /**
     * Instantiates a new download thread
     *
     * @param info the download to run
     */
    public LoaderThread(BaseLoaderService service, DownloadInfo info) {
		this.service = service;
        this.info = info;
    }

    /**
     * Executed in the new thread. It executes the download.
     */
    @Override
	public final void run() {
    	synchronized (service) {
    	
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    		System.currentTimeMillis();
    		info.retries = 0;
    		while (true) {
        		Thread t = info.startDownloadThread();
        		
        		// A null thread ends the loop without clearing state or stopping the service.
        		if (t == null)
                	return;
        		
        		try {t.join();} catch (InterruptedException e) {e.printStackTrace();}
        		
        		synchronized (info) {
			        if (info.status == 200
			            || info.status == 9
			            || info.retries > 3 || info.cancelled == 1) {
			            BaseLoaderService.clearDownloading(service);
			            service.stopSelf();
			            return;
			        }
        		}
		        // Status 4 counts a retry and waits 2 s; any other status restarts at once without
		        // counting.
		        if(info.status == 4)
		        {
		        	try {
		        		++info.retries;
		        		Thread.sleep(2000);
		        	} catch (InterruptedException e) {e.printStackTrace();}
		        }
    		}
    	}
    }
    
}
