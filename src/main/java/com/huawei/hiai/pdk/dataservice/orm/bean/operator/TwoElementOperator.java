/*
 * Defines the comparison operators that take a column and one bound value. Each carries a numeric
 * id for parceling and SQL text ending in a ? placeholder, and fromId restores a constant from a
 * parceled id.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;

/**
 * two element operator ENUM
 *
 */
public enum TwoElementOperator implements IdsOperator {

    /**
     * error
     */
    ERROR(-1, "ERROR"),

    /**
     * equals
     */
    EQUAL(0, "=?"),

    /**
     * not equals
     */
    NOT_EQUAL(1, "<>?"),

    /**
     * greater than or equals
     */
    GREATER_OR_EQUAL(2, ">=?"),

    /**
     * smaller than or equals
     */
    SMALLER_OR_EQUAL(3, "<=?"),

    /**
     * greater than
     */
    GREATER_THAN(4, ">?"),

    /**
     * smaller than
     */
    SMALLER_THAN(5, "<?");

    /**
     * Explicit ids rather than ordinals, running from ERROR at -1 through SMALLER_THAN at 5.
     */
    private final int operatorId;

    /**
     * Each comparison text ends with ?, a SQL parameter placeholder, so one argument value must be
     * supplied per use. Unlike the connective and sort texts, these have no leading space, and the
     * ERROR text has no placeholder.
     */
    private final String sqlOperator;

    TwoElementOperator(int operatorId, String sqlOperator) {
        this.operatorId = operatorId;
        this.sqlOperator = sqlOperator;
    }

    /**
     * get two element operator by ID
     *
     * @param id operator id
     * @return operator
     */
    public static TwoElementOperator fromId(int id) {
        // Linear scan over all constants. For example, id 2 yields GREATER_OR_EQUAL, while 6 or -2
        // yields ERROR rather than throwing.
        for (TwoElementOperator twoElementOperator : TwoElementOperator.values()) {
            if (twoElementOperator.operatorId == id) {
                return twoElementOperator;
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
        // Only the id is written; createFromParcel feeds it back through fromId, so an unknown id
        // on the reading side becomes ERROR.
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

    public static final Creator<TwoElementOperator> CREATOR = new Creator<TwoElementOperator>() {
        @Override
        public TwoElementOperator createFromParcel(Parcel in) {
            int element = in.readInt();
            return TwoElementOperator.fromId(element);
        }

        @Override
        public TwoElementOperator[] newArray(int size) {
            return new TwoElementOperator[size];
        }
    };
}
