/*
 * Parcelable pair of directory paths, thumbDirectory then lcdDirectory, which are written and read
 * in that same order. Its toString passes both paths through LogUtils.garbleFilePath instead of
 * printing them as they are.
 */
package com.huawei.media.medialibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.media.gallery.util.logutils.LogUtils;

public class CacheConfig implements Parcelable {
    protected String thumbDirectory;
    protected String lcdDirectory;

    public CacheConfig() {
    }

    public CacheConfig(Parcel in) {
        // Must match the order in writeToParcel, since a Parcel holds values by position only.
        this.thumbDirectory = in.readString();
        this.lcdDirectory = in.readString();
    }

    public static final Creator<CacheConfig> CREATOR = new Creator<CacheConfig>() {
        @Override
        public CacheConfig createFromParcel(Parcel in) {
            return new CacheConfig(in);
        }

        @Override
        public CacheConfig[] newArray(int size) {
            return new CacheConfig[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "CacheConfig " +
                "{thumbDirectory=" + LogUtils.garbleFilePath(thumbDirectory) +
                ", lcdDirectory=" + LogUtils.garbleFilePath(lcdDirectory) +
                "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumbDirectory);
        dest.writeString(this.lcdDirectory);
    }
}
