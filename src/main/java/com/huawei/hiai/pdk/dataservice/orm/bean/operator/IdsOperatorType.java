/*
 * Tags which family an operator belongs to and sends that tag across a Parcel as an int code.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

import logging.LogUtil;

/**
 * type of operator
 *
 */
public enum IdsOperatorType implements Parcelable {

    ERROR(0),

    NO_ELEMENT_OPERATOR(1),

    ONE_ELEMENT_OPERATOR(2),

    TWO_ELEMENT_OPERATOR(3),

    SORT_ORDER_OPERATOR(4);

    /**
     * Each constant's code equals its ordinal, from ERROR at 0 to SORT_ORDER_OPERATOR at 4.
     * createFromParcel relies on this by indexing values() with the code, so reordering the
     * constants or changing a code breaks decoding.
     */
    private final int sqlOperatorType;

    IdsOperatorType(int sqlOperatorType) {
        this.sqlOperatorType = sqlOperatorType;
    }

    public static final Creator<IdsOperatorType> CREATOR = new Creator<IdsOperatorType>() {
        @Override
        public IdsOperatorType createFromParcel(Parcel in) {
            int element = in.readInt();
            // A code outside 0 to 4, such as 7 or -1, is logged and decoded as ERROR instead of
            // causing an out-of-bounds array access.
            if (element < 0 || element >= values().length) {
                LogUtil.warn("IdsOperatorType", "unknown type of operator!");
                return ERROR;
            }
            return values()[element];
        }

        @Override
        public IdsOperatorType[] newArray(int size) {
            return new IdsOperatorType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sqlOperatorType);
    }
}
