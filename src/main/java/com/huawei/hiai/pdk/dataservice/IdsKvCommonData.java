package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Parcelable holder pairing a common-data object with a key-value HashMap; writeToParcel writes
 * the object first and the map second, and the Parcel constructor must read them in that order.
 */
public class IdsKvCommonData implements Parcelable{

    private IdsCommonData commonData = new IdsCommonData();
    private HashMap kvMap;


    public static final Creator<IdsKvCommonData> CREATOR = new Creator<IdsKvCommonData>() {
        public IdsKvCommonData createFromParcel(Parcel in) {
            return new IdsKvCommonData(in);
        }

        public IdsKvCommonData[] newArray(int size) {
            return new IdsKvCommonData[size];
        }
    };

    protected IdsKvCommonData(Parcel in) {
        // Uses this class's loader, which also has to resolve the IdsCommonData class stored in
        // the parcel.
        this.commonData = in.readParcelable(this.getClass().getClassLoader());
        this.kvMap = in.readHashMap(this.getClass().getClassLoader());
    }

    public IdsKvCommonData() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.commonData, flags);
        dest.writeMap(this.kvMap);
    }
}
