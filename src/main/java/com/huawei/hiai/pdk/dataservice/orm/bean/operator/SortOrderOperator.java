/*
 * Defines the ascending and descending sort directions. Each has a numeric id used on the wire and
 * SQL text exposed through IdsOperator, and fromId maps a parceled id back to a constant.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;

/**
 * sort order
 *
 */
public enum SortOrderOperator implements IdsOperator {
    /**
     * error
     */
    ERROR(-1," ERROR"),

    /**
     * Ascending order
     */
    ASC(0," ASC"),

    /**
     * Descending order
     */
    DESC(1," DESC");

    /**
     * Explicit ids rather than ordinals: ERROR is -1, ASC is 0 and DESC is 1.
     */
    private final int operatorId;

    /**
     * The text starts with a space, so it can follow a column name directly, giving, for example,
     * name DESC.
     */
    private final String sqlSortOrder;

    SortOrderOperator(int operatorId, String sqlSortOrder) {
        this.operatorId = operatorId;
        this.sqlSortOrder = sqlSortOrder;
    }

    /**
     * get sort order operator by order ID.
     *
     * @param id order id
     * @return SortOrderOperator
     */
    public static SortOrderOperator fromId(int id) {
        // Linear scan for a matching id. For example, 0 gives ASC, while 5 or any other unknown id
        // gives ERROR instead of throwing.
        for (SortOrderOperator sortOrderOperator : SortOrderOperator.values()) {
            if (sortOrderOperator.operatorId == id) {
                return sortOrderOperator;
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
        // Only the id is parceled; the reading side decodes it through fromId, so ERROR
        // round-trips as -1.
        dest.writeInt(operatorId);
    }

    @Override
    public int getOperatorId() {
        return operatorId;
    }

    @Override
    public String getSqlOperator() {
        return sqlSortOrder;
    }

    public static final Creator<SortOrderOperator> CREATOR = new Creator<SortOrderOperator>() {
        @Override
        public SortOrderOperator createFromParcel(Parcel in) {
            int element = in.readInt();
            return SortOrderOperator.fromId(element);
        }

        @Override
        public SortOrderOperator[] newArray(int size) {
            return new SortOrderOperator[size];
        }
    };
}
