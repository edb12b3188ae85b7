package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

/**
 * Carries an error code, a message and a list of results across a Parcel. The Parcel constructor
 * reads the fields in the order writeToParcel writes them (int, string, list), so changing one
 * order without the other misreads every later field.
 */
public class IdsCommonResponseData implements Parcelable{
    private int errorCode;
    private String message;
    private ArrayList dataList;

    public static final Creator<IdsCommonResponseData> CREATOR = new Creator<IdsCommonResponseData>() {
        public IdsCommonResponseData createFromParcel(Parcel in) {
            return new IdsCommonResponseData(in);
        }

        public IdsCommonResponseData[] newArray(int size) {
            return new IdsCommonResponseData[size];
        }
    };

    protected IdsCommonResponseData(Parcel in) {
        this.errorCode = in.readInt();
        this.message = in.readString();
        this.dataList = new ArrayList();
        // Elements are decoded into a new empty list using the class loader of Map rather than
        // this class's.
        in.readList(this.dataList, Map.class.getClassLoader());
    }

    public IdsCommonResponseData() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.message);
        dest.writeList(this.dataList);
    }
}
