package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Wraps a single list so a batch of items can cross a Parcel as one object.
 */
public class IdsRequestDataBatch implements Parcelable {

    /**
     * Starts empty so a batch built with the no-argument constructor writes an empty list rather
     * than null.
     */
    private ArrayList dataList = new ArrayList();

    public static final Creator<IdsRequestDataBatch> CREATOR = new Creator<IdsRequestDataBatch>() {
        public IdsRequestDataBatch createFromParcel(Parcel in) {
            return new IdsRequestDataBatch(in);
        }

        public IdsRequestDataBatch[] newArray(int size) {
            return new IdsRequestDataBatch[size];
        }
    };

    protected IdsRequestDataBatch(Parcel in) {
        // Replaces the initial empty list with the one decoded from the parcel.
        this.dataList = in.readArrayList(this.getClass().getClassLoader());
    }

    public IdsRequestDataBatch() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.dataList);
    }
}
