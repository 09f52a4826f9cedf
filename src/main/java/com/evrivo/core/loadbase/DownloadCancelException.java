/*
 * Throwable that carries a DownloadThread, so the code that catches it knows which thread it
 * belongs to.
 */
package com.evrivo.core.loadbase;

final class DownloadCancelException extends Throwable {
        
        final DownloadThread thread;
        DownloadCancelException(DownloadThread thread) {
            this.thread = thread;
        }
    }
