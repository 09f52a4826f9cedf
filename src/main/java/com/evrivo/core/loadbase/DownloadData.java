package com.evrivo.core.loadbase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One base file to download: its name, where it is fetched from and where it is written.
 */
public class DownloadData implements Parcelable {

    /**
     * Android looks the creator up by the name CREATOR, so it has to stay public static.
     */
    public static final Parcelable.Creator CREATOR = new DownloadDataCreator();

    public String name;
    public String label;
    // final file and the partial file that is appended to
    public String filePath;
    public String tmpFilePath;
    // download address
    public String path;
    public String checksum;
    public long size;
    // bytes already on disk (tmp file, else the final file)
    public long downloadedSize;
    public BaseManager.BaseType baseType;

    public DownloadData() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side means
     * changing the other.
     */
    public DownloadData(Parcel in) {
        name = in.readString();
        label = in.readString();
        filePath = in.readString();
        tmpFilePath = in.readString();
        path = in.readString();
        checksum = in.readString();
        size = in.readLong();
        downloadedSize = in.readLong();
        String type = in.readString();
        // Null stays null. A name that is not in BaseType makes valueOf throw
        // IllegalArgumentException.
        baseType = type != null ? BaseManager.BaseType.valueOf(type) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(filePath);
        dest.writeString(tmpFilePath);
        dest.writeString(path);
        dest.writeString(checksum);
        dest.writeLong(size);
        dest.writeLong(downloadedSize);
        // The enum goes into the parcel as its name, so renaming a constant breaks parcels written
        // earlier.
        dest.writeString(baseType != null ? baseType.name() : null);
    }
}
