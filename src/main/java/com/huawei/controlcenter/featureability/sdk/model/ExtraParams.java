/*
 * Parcelable bundle of a key, a mode, a string array of values and an extra string, used as a
 * parameter of the register and device-list calls. Fields are filled through setters.
 * writeToParcel writes the array first, then key, mode and extra, and CREATOR reads them back in
 * that order.
 */
package com.huawei.controlcenter.featureability.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ExtraParams information
 *
 */

public class ExtraParams implements Parcelable {

    private String key;

    private String mode;

    private String[] values;

    private String extra;

    public static final Parcelable.Creator<ExtraParams> CREATOR = new Parcelable.Creator<ExtraParams>() {
        @Override
        public ExtraParams createFromParcel(Parcel in) {
            // Unlike Device, a null parcel here gives an instance whose fields are all null rather
            // than empty strings.
            ExtraParams extraParams = new ExtraParams();
            if (in == null) {
                return extraParams;
            }
            // createStringArray has to come first to match the writeStringArray call at the start
            // of writeToParcel; a null array written there is read back as null.
            extraParams.setValues(in.createStringArray());
            extraParams.setKey(in.readString());
            extraParams.setMode(in.readString());
            extraParams.setExtra(in.readString());
            return extraParams;
        }

        @Override
        public ExtraParams[] newArray(int size) {
            return new ExtraParams[size];
        }
    };

    public final void setMode(String mode) {
        this.mode = mode;
    }

    public final void setValues(String[] values) {
        this.values = values;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(values);
        dest.writeString(key);
        dest.writeString(mode);
        dest.writeString(extra);
    }

}
