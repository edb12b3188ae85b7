/*
 * Names the ORM operation that a request asks for, and parcels it by its string name. The
 * receiving side decodes it with fromString, so decoding does not depend on the order of the
 * constants.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * To recognize what operations from user.
 *
 */
public enum IdsOrmMethod implements Parcelable {
    /**
     * undefined method
     */
    ERROR("ERROR"),

    /**
     * insert
     */
    INSERT("INSERT"),

    /**
     * update
     */
    UPDATE("UPDATE"),

    /**
     * delete
     */
    DELETE("DELETE"),

    /**
     * query quantity
     */
    QUERY_COUNT("QUERY_COUNT"),

    /**
     * query list
     */
    QUERY_LIST("QUERY_LIST");

    private final String mOrmMethod;

    /**
     * Constructor.
     *
     * @param ormMethod ormMethod
     */
    IdsOrmMethod(String ormMethod) {
        this.mOrmMethod = ormMethod;
    }

    /**
     * Linear scan comparing each constant's name string with value. The match is case-sensitive,
     * so "insert" yields ERROR. A null value or any unmatched string also yields ERROR rather than
     * throwing.
     */
    public static IdsOrmMethod fromString(String value) {
        for (IdsOrmMethod status : IdsOrmMethod.values()) {
            if (status.mOrmMethod.equals(value)) {
                return status;
            }
        }
        return ERROR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name string is written; the reading side turns an unknown string back into
        // ERROR.
        dest.writeString(mOrmMethod);
    }

    public static final Creator<IdsOrmMethod> CREATOR = new Creator<IdsOrmMethod>() {
        @Override
        public IdsOrmMethod createFromParcel(Parcel in) {
            String element = in.readString();
            return IdsOrmMethod.fromString(element);
        }

        @Override
        public IdsOrmMethod[] newArray(int size) {
            return new IdsOrmMethod[size];
        }
    };
}
