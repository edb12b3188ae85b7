/*
 * Carries one album's fields across a Binder boundary as a Parcelable. The Parcel constructor and
 * writeToParcel move the same thirteen fields in the same order, and CREATOR lets the framework
 * rebuild single instances and arrays from a parcel. toString prints every field for logging.
 */
package com.huawei.media.medialibrary;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumData implements Parcelable {
    protected String albumId;
    protected String albumName;
    protected String relativeBucketId;
    protected String localPath;
    protected int hide;
    protected int sortIndex;
    protected int sideStatus;
    protected long albumUniqueId;
    protected String reserve;
    protected int errorCode;
    protected int operationType;
    protected long createdTime;
    /**
     * Unlike the other fields it is private, so subclasses cannot set it; in the shown code it
     * changes only when read from a parcel.
     */
    private int cloudSyncStatus;

    public AlbumData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel stores values by
     * position, not by name, so adding, removing or reordering a read here without the same change
     * there shifts every later value, for example a long read where an int was written.
     */
    public AlbumData(Parcel in) {
        this.albumId = in.readString();
        this.albumName = in.readString();
        this.relativeBucketId = in.readString();
        this.localPath = in.readString();
        this.hide = in.readInt();
        this.sortIndex = in.readInt();
        this.sideStatus = in.readInt();
        this.albumUniqueId = in.readLong();
        this.reserve = in.readString();
        this.errorCode = in.readInt();
        this.operationType = in.readInt();
        this.createdTime = in.readLong();
        this.cloudSyncStatus = in.readInt();
    }

    public static final Parcelable.Creator<AlbumData> CREATOR = new Parcelable.Creator<AlbumData>() {
        @Override
        public AlbumData createFromParcel(Parcel source) {
            return new AlbumData(source);
        }

        @Override
        public AlbumData[] newArray(int size) {
            return new AlbumData[size];
        }
    };

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public final String toString() {
        return "AlbumData " +
                "{albumId=" + albumId +
                ", albumName=" + albumName +
                ", relativeBucketId=" + relativeBucketId +
                ", localPath=" + localPath +
                ", hide=" + hide +
                ", sortIndex=" + sortIndex +
                ", sideStatus=" + sideStatus +
                ", albumUniqueId=" + albumUniqueId +
                ", reserve=" + reserve +
                ", errorCode=" + errorCode +
                ", operationType=" + operationType +
                ", createdTime=" + createdTime +
                ", cloudSyncStatus=" + cloudSyncStatus +
                "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: four strings, three ints, a long, a string, two ints, a
        // long, then an int.
        dest.writeString(this.albumId);
        dest.writeString(this.albumName);
        dest.writeString(this.relativeBucketId);
        dest.writeString(this.localPath);
        dest.writeInt(this.hide);
        dest.writeInt(this.sortIndex);
        dest.writeInt(this.sideStatus);
        dest.writeLong(this.albumUniqueId);
        dest.writeString(this.reserve);
        dest.writeInt(this.errorCode);
        dest.writeInt(this.operationType);
        dest.writeLong(this.createdTime);
        dest.writeInt(this.cloudSyncStatus);
    }
}
