/*
 * Builds a DownloadData for every named base on the first call, with its final and temporary file
 * paths and the bytes already on disk. Later calls reuse that cache and return only the entries
 * whose names appear in the given list. The cache is rebuilt only while it is empty, so
 * downloadedSize reflects the disk at the time it was built.
 */
package com.evrivo.core.loadbase;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

// Builds and caches download data for the known bases.
public class DownloadDataManager {

	private Context context;

	public DownloadDataManager(Context context) {
		this.context = context;
	}

	private List cachedData;

	public final List filterDownloads(List baseNames) {
		List res = null;

		// An empty cache is replaced and rebuilt on each call.
		if ((cachedData == null) || cachedData.isEmpty()) {
			cachedData = new ArrayList(6);
		}

		if (cachedData.isEmpty()) {

			for (final BaseManager.Base base : (List<BaseManager.Base>) BaseManager.getInstance(
					context).getBases()) {
				if (TextUtils.isEmpty(base.name)) {
					continue;
				}
				List currList = cachedData;
				DownloadData data = new DownloadData();
				data.name = base.name;
				data.size = base.size;
				data.baseType = base.baseType;
				data.label = base.label;
				data.path = base.path;

				data.filePath = BaseManager.getBaseFilePath(context, base);
				data.tmpFilePath = BaseManager
						.getBaseFilePath(context, base, BaseManager.ExtType.TMP);
				// A partial .tmp file takes precedence; only when it has 0 bytes is the finished
				// file's size used, so a completed base reports its full size.
				data.downloadedSize = DownloadUtils.getFileSize(data.tmpFilePath);
				if (data.downloadedSize == 0L) {
					data.downloadedSize = DownloadUtils
							.getFileSize(data.filePath);
				}
				currList.add(data);
			}
		}
		res = cachedData;
		if (res != null) {
			ArrayList<DownloadData> filtered = new ArrayList<DownloadData>(6);
			for (final DownloadData data : (List<DownloadData>) res) {
				// The returned list is new, but its DownloadData objects are the cached ones, so
				// changes to them affect later calls.
				if (baseNames.contains(data.name)) {
					filtered.add(data);
				}
			}
			res = filtered;
		}

		return res;
	}
}
