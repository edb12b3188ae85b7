/*
 * Parcelable holder of four version counters: album, file, media library and disk. They travel as
 * four longs in a fixed order, so the parcel constructor and writeToParcel must list them
 * identically, and CREATOR rebuilds instances on the receiving side.
 */
package com.huawei.media.medialibrary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * data version info
 *
 */
public class DataVersion implements Parcelable {
    protected long albumVersion;
    protected long fileVersion;
    /**
     * These two fields are private, so subclasses reach only albumVersion and fileVersion; the
     * shown code sets these two only from a parcel.
     */
    private long mediaLibraryVersion;
    private long diskVersion;

    public DataVersion() {
    }

    public DataVersion(Parcel in) {
        // Reads four consecutive longs in write order. Swapping two of these lines would silently
        // swap their values, because all four share one type and no read would fail.
        this.albumVersion = in.readLong();
        this.fileVersion = in.readLong();
        this.mediaLibraryVersion = in.readLong();
        this.diskVersion = in.readLong();
    }

    public static final Creator<DataVersion> CREATOR = new Creator<DataVersion>() {
        @Override
        public DataVersion createFromParcel(Parcel in) {
            return new DataVersion(in);
        }

        @Override
        public DataVersion[] newArray(int size) {
            return new DataVersion[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "DataVersion" +
                "{albumVersion=" + albumVersion  +
                ", fileVersion=" + fileVersion +
                ", mediaLibraryVersion=" + mediaLibraryVersion  +
                ", diskVersion=" + diskVersion  +
                "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.albumVersion);
        dest.writeLong(this.fileVersion);
        dest.writeLong(this.mediaLibraryVersion);
        dest.writeLong(this.diskVersion);
    }
}
