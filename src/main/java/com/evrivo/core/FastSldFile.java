/*
 * Reads resources out of a ".prc" file opened read-only. open reads the resource count from the
 * header and marks the reader usable. getResource then scans the entry table after the header for
 * a matching type and id, sizes the entry, and reads its bytes. open must succeed before
 * getResource, and both methods move the same file pointer.
 */
package com.evrivo.core;

import com.evrivo.engine.HexUtils;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FastSldFile implements sldPRC {
	private RandomAccessFile file;
	private String path;

	private int fileLength;
	private int resourceCount;
	/**
	 * Recorded right after opening, so it is zero; the header, table and data offsets are all
	 * counted from it.
	 */
	private long dataStart;

	private boolean opened = false;

	private void seekToDataStart() throws IOException {
		file.seek(dataStart);
	}

	private boolean skip(long bytes) throws IOException {
		file.seek(file.getFilePointer() + bytes);
		return true;
	}

	@Override
	public void close() {
		try {
			if (file != null) file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getResource(sldResource resource, String type, int id)
			throws sldExceptionResource {
		// Error 515 means the reader was used before a successful open; 516 below covers a missing
		// entry and any I/O failure.
		if(!opened) throw new sldExceptionResource(515);

		try {
			// type needs at least four characters, and any beyond the fourth are ignored; the
			// first one lands in the high byte, so "abcd" packs to 0x61626364.
			int t0 = (type.charAt(0) & 0xff);
			int t1 = (type.charAt(1) & 0xff);
			int t2 = (type.charAt(2) & 0xff);
			int t3 = (type.charAt(3) & 0xff);

			int type_i = t0 << 24;
			type_i += t1 << 16;
			type_i += t2 << 8;
			type_i += t3;

			seekToDataStart();
			// resource table starts after the 78-byte header
			skip(78);

			for(int i = 0; i<resourceCount; i++) {
				int resourceType = HexUtils.readIntPrc(file);
				int resourceId = HexUtils.readShortPrc(file);
				int dataOffset = HexUtils.readIntPrc(file);

				if(resourceType == type_i && resourceId == id) {
					int resourceSize;
					// Example: offsets 100 and then 250 give a size of 150.
					if(i < resourceCount - 1) {
						// size is the distance to the next entry's offset
						HexUtils.readIntPrc(file);
						HexUtils.readShortPrc(file);
						resourceSize = HexUtils.readIntPrc(file) - dataOffset;
					}
					else {
						// The last entry runs to the end of the file.
						resourceSize = fileLength - dataOffset;
					}

					seekToDataStart();
					skip(dataOffset);

					// A null resource only checks that the entry exists; a big enough buffer is
					// reused, so data may be longer than size.
					if(resource != null) {
						resource.size = resourceSize;
						if(resource.data == null || resource.size > resource.data.length) resource.data = new byte[resource.size];
						byte[] buf = resource.data;

						file.readFully(buf, 0, resourceSize);
					}
					return;
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		}

		throw new sldExceptionResource(516);
	}

	@Override
	public void open(String path, String fileName)
			throws sldExceptionResource {
		// With this, "dir" and "dir/" both give "dir/name.prc".
		if(!path.endsWith("/")) path += "/";
		this.path = path + fileName + ".prc";
		File f = new File(this.path);
		try {
			file = new RandomAccessFile(f, "r");
			fileLength = (int)file.length();
			dataStart = file.getFilePointer();
			// resource count is stored at offset 76
			skip(76);
			resourceCount = HexUtils.readShortPrc(file);
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new sldExceptionResource(516);
		} catch (IOException e) {
			e.printStackTrace();
			close();
			throw new sldExceptionResource(516);
		}
		// Set only once the header read succeeds, so after a failed open getResource keeps
		// rejecting calls.
		opened = true;
	}
}
