/*
 * Defines the logical connectives AND and OR that join conditions. Each has a numeric id that
 * crosses a Parcel and SQL text that is exposed through IdsOperator, and fromId turns an id back
 * into a constant.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;

/**
 * no element operator ENUM
 *
 */
public enum NoElementOperator implements IdsOperator {

    /**
     * error
     */
    ERROR(-1, " ERROR"),

    /**
     * AND
     */
    AND(0, " AND"),

    /**
     * OR
     */
    OR(1, " OR");

    /**
     * Ids are set explicitly rather than taken from ordinals: ERROR is -1, AND is 0 and OR is 1.
     */
    private final int operatorId;

    /**
     * Each text begins with a space, so it can be appended straight after the preceding text and
     * still keep a separator.
     */
    private final String sqlOperator;

    NoElementOperator(int operatorId, String operator) {
        this.operatorId = operatorId;
        this.sqlOperator = operator;
    }

    /**
     * get no element operator by id
     *
     * @param id operator id
     * @return operator
     */
    public static NoElementOperator fromId(int id) {
        // Linear scan for a matching id. For example, 1 gives OR, while 2 or any other unknown id
        // gives ERROR.
        for (NoElementOperator noElementOperator : NoElementOperator.values()) {
            if (noElementOperator.operatorId == id) {
                return noElementOperator;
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
        // Only the id is written; createFromParcel maps it back with fromId, so ERROR round-trips
        // as -1.
        dest.writeInt(operatorId);
    }

    @Override
    public int getOperatorId() {
        return operatorId;
    }

    @Override
    public String getSqlOperator() {
        return sqlOperator;
    }

    public static final Creator<NoElementOperator> CREATOR = new Creator<NoElementOperator>() {
        @Override
        public NoElementOperator createFromParcel(Parcel in) {
            int element = in.readInt();
            return NoElementOperator.fromId(element);
        }

        @Override
        public NoElementOperator[] newArray(int size) {
            return new NoElementOperator[size];
        }
    };
}
