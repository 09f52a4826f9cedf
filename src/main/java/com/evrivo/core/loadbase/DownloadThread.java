package com.evrivo.core.loadbase;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the files of one DownloadInfo in turn. Each file is fetched over HTTP from its base
 * address into "<name>.tmp", resuming from the size already there, checked with CRCManager and
 * renamed to its final name, or deleted when damaged. A cancel keeps the .tmp file, so the next
 * start resumes it.
 */
final class DownloadThread extends Thread {

    private final Context context;
    private final DownloadInfo info;

    // 200 all done, 4 network error (LoaderThread retries), 9 stopped
    private int status = 9;
    private String error;
    /**
     * Stays true until a file fails its check; combined across all files.
     */
    private boolean validCrc = true;
    /**
     * Starts at 0, so the first progress update inside the loop is sent at once.
     */
    private long lastUpdate;

    DownloadThread(Context context, RealSystemFacade facade, DownloadInfo info) {
        // DownloadUtils.isDownloadThreadAlive looks the thread up by this name.
        super("DownloadThread");
        this.context = context;
        this.info = info;
    }

    @Override
    public final void run() {
        // Background priority keeps the download from slowing the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        List dataList = info.dataList;
        int current = 0;
        long offset = 0;
        try {
            for (; current < dataList.size(); current++) {
                DownloadData data = (DownloadData) dataList.get(current);
                info.fileName = data.name;
                info.uri = data.path;
                // The total size of the files before this one: sizes 100 and 250 give offsets 0,
                // 100 and 350.
                info.baseOffset = offset;
                if (!download(new DownloadSession(data), data)) {
                    // current stays at the refused file, so retryData starts with it.
                    break;
                }
                offset += data.size;
            }
            // After a break, status keeps what download set.
            if (current == dataList.size()) {
                status = 200;
            }
        } catch (DownloadCancelException e) {
            status = 9;
        } catch (IOException e) {
            Log.e("Oald", "download failed: " + info.uri, e);
            status = 4;
            error = e.toString();
        } finally {
            // All fields are set under one lock so readers see them together; observers are
            // notified after the lock is released.
            synchronized (info) {
                info.status = status;
                info.error = error;
                // sent on as "validCRC"
                info.validCrc = validCrc;
                info.lastModified = System.currentTimeMillis();
                List retry = new ArrayList();
                if (status != 200) {
                    // The file that failed or was cancelled is kept, together with every file
                    // after it.
                    retry.addAll(dataList.subList(current, dataList.size()));
                }
                info.retryData = retry;
                info.running = false;
            }
            info.notifyObservers();
        }
    }

    /**
     * Fetches one file; false (with status and error set) when the server refuses it.
     */
    private boolean download(DownloadSession session, DownloadData data)
            throws IOException, DownloadCancelException {
        session.tempPath = data.tmpFilePath;
        File tmp = new File(data.tmpFilePath);
        File target = new File(data.filePath);
        // A target with a .tmp file still present is fetched again and replaced.
        if (!tmp.exists() && target.exists()) {
            // already installed
            return true;
        }

        CRCManager crc = new CRCManager();
        // The suffix has to be set before restoreState, since it selects which file's saved
        // checksum is used.
        CRCManager.setKeySuffix(data.name);
        // The resume point is the current length of the .tmp file.
        session.written = (int) tmp.length();
        // A resumed file continues the checksum saved when it was interrupted.
        crc.restoreState(context, session.written == 0);

        HttpURLConnection conn = (HttpURLConnection) new URL(data.path).openConnection();
        // Each timeout is 20 seconds; a timeout surfaces as an IOException and so as status 4.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        if (session.written > 0) {
            // An open-ended range: "bytes=1000-" asks for everything from byte 1000 on.
            conn.setRequestProperty("Range", "bytes=" + session.written + "-");
        }
        try {
            int code = conn.getResponseCode();
            // 416: nothing is left to fetch, the .tmp file is complete
            if (code != 416) {
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    // Server errors (5xx) are retried; any other refusal stops the download.
                    status = code >= 500 ? 4 : 9;
                    error = "HTTP " + code + " " + conn.getResponseMessage() + ": " + data.path;
                    return false;
                }
                if (code == HttpURLConnection.HTTP_OK && session.written > 0) {
                    // the server ignored the range: start the file again
                    session.written = 0;
                    crc = new CRCManager();
                    crc.restoreState(context, true);
                }
                receive(session, crc, conn.getInputStream());
            }
        } finally {
            conn.disconnect();
        }

        boolean valid;
        try {
            // Runs only after the last chunk has been added to the checksum.
            crc.invertChecksum();
            valid = crc.isChecksumValid();
        } catch (RuntimeException e) {
            // no header was seen, so the file cannot be verified
            valid = false;
        }
        // The same reset as for a fresh file, done once this file is finished, valid or not.
        crc.restoreState(context, true);
        validCrc &= valid;

        // The old target is removed first, both for the rename and so that a damaged download
        // leaves no file behind.
        target.delete();
        if (!valid) {
            // A damaged file is not installed: the next start finds the base missing.
            tmp.delete();
        } else if (!tmp.renameTo(target)) {
            status = 9;
            error = "Cannot rename " + tmp + " to " + target;
            return false;
        }
        session.finished = true;
        return true;
    }

    private void receive(DownloadSession session, CRCManager crc, InputStream in)
            throws IOException, DownloadCancelException {
        // Appends when resuming; otherwise an existing .tmp file is truncated.
        session.output = new FileOutputStream(session.tempPath, session.written > 0);
        byte[] buf = new byte[4096];
        // The first progress reported is the resume point.
        info.updateProgress(session.written);
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                session.output.write(buf, 0, n);
                crc.updateChecksum(buf, n);
                session.written += n;
                // The cancel check comes after the chunk is written and counted, so the saved
                // checksum matches the .tmp file.
                if (info.cancelled == 1) {
                    throw new DownloadCancelException(this);
                }
                long now = System.currentTimeMillis();
                // Progress is sent at most every 500 ms.
                if (now - lastUpdate >= 500) {
                    lastUpdate = now;
                    info.updateProgress(session.written);
                }
            }
        } catch (IOException e) {
            // The checksum state is saved so the next start continues from the same byte as the
            // .tmp file.
            crc.saveState(context);
            throw e;
        } catch (DownloadCancelException e) {
            crc.saveState(context);
            throw e;
        } finally {
            // The file and the stream are closed on every path, including a cancel.
            session.output.close();
            session.closed = true;
            in.close();
        }
    }
}
