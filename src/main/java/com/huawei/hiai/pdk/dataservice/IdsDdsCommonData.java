package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Parcelable holder for a common-data object, a HashMap of values and a string key. The fields go
 * into the Parcel as parcelable, map, then string, and the Parcel constructor reads them back in
 * that same order.
 */
public class IdsDdsCommonData implements Parcelable{

    private IdsCommonData commonData =new IdsCommonData();
    private HashMap dataMap;
    private String key;

    public static final Creator<IdsDdsCommonData> CREATOR = new Creator<IdsDdsCommonData>() {
        public IdsDdsCommonData createFromParcel(Parcel in) {
            return new IdsDdsCommonData(in);
        }

        public IdsDdsCommonData[] newArray(int size) {
            return new IdsDdsCommonData[size];
        }
    };

    protected IdsDdsCommonData(Parcel in) {
        // Replaces the default instance set at the field with whatever the parcel holds, decoded
        // with IdsCommonData's class loader.
        this.commonData = in.readParcelable(IdsCommonData.class.getClassLoader());
        this.dataMap = in.readHashMap(this.getClass().getClassLoader());
        this.key = in.readString();
    }

    public IdsDdsCommonData() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.commonData, flags);
        dest.writeMap(this.dataMap);
        dest.writeString(this.key);
    }
}
