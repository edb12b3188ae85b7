/*
 * Stand-in for com.huawei.hiai.vision.visionkit.internal.Feature of the maker's HiAI vision SDK: the kind of detection asked for, with its parameters as JSON text.
 */
package com.huawei.hiai.vision.visionkit.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder of the kind of detection asked for, with its parameters as JSON text.
 */
public class Feature implements Parcelable {
    /**
     * Reads a value written by {@link #writeToParcel}.
     */
    public static final Parcelable.Creator<Feature> CREATOR = new Parcelable.Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel source) {
            return new Feature(source.readString());
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    private final String value;

    /**
     * Creates the holder.
     *
     * @param value the feature JSON
     */
    public Feature(String value) {
        this.value = value;
    }

    /**
     * Returns the feature JSON.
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
