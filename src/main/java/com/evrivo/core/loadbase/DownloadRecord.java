/*
 * Plain mutable holder for one download's state, interrupted flag, paths, retry count, size and
 * message, with no logic.
 */
package com.evrivo.core.loadbase;

final class DownloadRecord {
    public int state = 0;
    public boolean interrupted = false;
    public String fullPath;
    public int retry = 0;
    public long size = 0;
    public String file;
    public String message;
}
