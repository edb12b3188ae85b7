/*
 * Stand-in for com.huawei.hiai.vision.visionkit.internal.AnnotateResult of the maker's HiAI vision SDK: the result of a detection, as JSON text.
 */
package com.huawei.hiai.vision.visionkit.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder of the result of a detection, as JSON text.
 */
public class AnnotateResult implements Parcelable {
    /**
     * Reads a value written by {@link #writeToParcel}.
     */
    public static final Parcelable.Creator<AnnotateResult> CREATOR = new Parcelable.Creator<AnnotateResult>() {
        @Override
        public AnnotateResult createFromParcel(Parcel source) {
            return new AnnotateResult(source.readString());
        }

        @Override
        public AnnotateResult[] newArray(int size) {
            return new AnnotateResult[size];
        }
    };

    private final String value;

    /**
     * Creates the holder.
     *
     * @param value the result JSON
     */
    public AnnotateResult(String value) {
        this.value = value;
    }

    /**
     * Returns the result JSON.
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
