/*
 * Stand-in for com.huawei.hiai.pdk.dataservice.IdsCommonData of the maker's HiAI platform kit (data service): the
 * common part of a data-service request, sent in a parcel. No caller reads or sets anything in it.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The common part of a data-service request. It carries no value that the app reads or sets.
 */
public class IdsCommonData implements Parcelable {
    /**
     * Makes it from a parcel.
     */
    public static final Creator<IdsCommonData> CREATOR = new Creator<IdsCommonData>() {
        @Override
        public IdsCommonData createFromParcel(Parcel in) {
            return new IdsCommonData();
        }

        @Override
        public IdsCommonData[] newArray(int size) {
            return new IdsCommonData[size];
        }
    };

    /**
     * Creates it.
     */
    public IdsCommonData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // nothing to write: it holds no value
    }
}
