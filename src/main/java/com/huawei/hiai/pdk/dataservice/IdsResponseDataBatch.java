package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries a batch response across a Parcel: an error code, a message and a list of items, written
 * and read back in exactly that order.
 */
public class IdsResponseDataBatch implements Parcelable {
    private int errorCode;
    private String message;
    /**
     * Starts empty, so a response made by the no-argument constructor writes error code 0, a null
     * message and an empty list.
     */
    private ArrayList dataList = new ArrayList();

    public static final Creator<IdsResponseDataBatch> CREATOR = new Creator<IdsResponseDataBatch>() {
        public IdsResponseDataBatch createFromParcel(Parcel in) {
            return new IdsResponseDataBatch(in);
        }

        public IdsResponseDataBatch[] newArray(int size) {
            return new IdsResponseDataBatch[size];
        }
    };

    protected IdsResponseDataBatch(Parcel in) {
        this.errorCode = in.readInt();
        this.message = in.readString();
        // Elements are decoded with this class's loader.
        this.dataList = in.readArrayList(this.getClass().getClassLoader());
    }

    public IdsResponseDataBatch() {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.message);
        dest.writeList(this.dataList);
    }
}
