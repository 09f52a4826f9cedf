/*
 * Value holder for one notification's progress: bytes downloaded, total (-1 when unknown), up to
 * two messages with a count, title, path and id.
 */
package com.evrivo.core.loadbase;

final class ProgressState {
        long downloaded = 0;
        long totalSize = 0;
        int count = 0;
        String[] messages = new String[2];
        String lastMessage = null;
        String title;
        String path;
        int notificationId;
    }
