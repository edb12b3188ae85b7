/*
 * Holds a source string, a value of any type and a target string, and moves them through a Parcel.
 * The constructor reads the three fields in the same order that writeToParcel writes them. CREATOR
 * uses that constructor to rebuild instances.
 */
package com.huawei.hiai.pdk.dataservice.relationaldb.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RelationInfo
 *
 */
public class RelationInfo implements Parcelable {
    private String source;

    private Object value;

    private String target;

    protected RelationInfo(Parcel in) {
        source = in.readString();
        // This class's loader is passed so readValue can rebuild a Parcelable value.
        value = in.readValue(getClass().getClassLoader());
        target = in.readString();
    }

    public static final Creator<RelationInfo> CREATOR = new Creator<RelationInfo>() {
        @Override
        public RelationInfo createFromParcel(Parcel in) {
            return new RelationInfo(in);
        }

        @Override
        public RelationInfo[] newArray(int size) {
            return new RelationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeValue(value);
        dest.writeString(target);
    }
}
