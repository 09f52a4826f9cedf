/*
 * Mutable per-download working state. The constructor copies name, path, checksum and base type
 * from a DownloadData; the other fields track the temp file, output stream, bytes written, retries
 * and closed or finished flags.
 */
package com.evrivo.core.loadbase;

import java.io.FileOutputStream;

final class DownloadSession {
        public BaseManager.BaseType baseType;
		public String tempPath;
		public FileOutputStream output;
		public int written = 0;
		public String path;
		public boolean closed = false;
		public int retries = 0;
		public boolean finished = false;
		
		public DownloadSession(DownloadData data) {
			name = data.name;
			path = data.path;
			checksum = data.checksum;
			baseType = data.baseType;
		}
		
		public String name;
		public String checksum;
    }
