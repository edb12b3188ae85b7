/*
 * Stand-in for com.huawei.hiai.vision.visionkit.internal.MemoryShare of the maker's HiAI vision SDK: an image handed to the vision service in shared memory, by its file descriptor path.
 */
package com.huawei.hiai.vision.visionkit.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder of an image handed to the vision service in shared memory, by its file descriptor path.
 */
public class MemoryShare implements Parcelable {
    /**
     * Reads a value written by {@link #writeToParcel}.
     */
    public static final Parcelable.Creator<MemoryShare> CREATOR = new Parcelable.Creator<MemoryShare>() {
        @Override
        public MemoryShare createFromParcel(Parcel source) {
            return new MemoryShare(source.readString());
        }

        @Override
        public MemoryShare[] newArray(int size) {
            return new MemoryShare[size];
        }
    };

    private final String value;

    /**
     * Creates the holder.
     *
     * @param value the shared memory path
     */
    public MemoryShare(String value) {
        this.value = value;
    }

    /**
     * Returns the shared memory path.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }
}
