/*
 * Parcelable creator that rebuilds a DownloadData from a Parcel and allocates DownloadData arrays,
 * as Android needs when reading them back.
 */
package com.evrivo.core.loadbase;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadDataCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
        return new DownloadData(source);
    }
    
	@Override
    public final Object[] newArray(int size) {
        return new DownloadData[size];
    }
}
