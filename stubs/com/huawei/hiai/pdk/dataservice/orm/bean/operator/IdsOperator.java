/*
 * Stand-in for com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator of the maker's HiAI platform kit (data
 * service ORM): an operator of a query filter (AND, OR, comparisons, sort orders), sent to the data service in a
 * parcel.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcelable;

/**
 * An operator of a query filter: its id, sent in parcels, and its SQL text.
 */
public interface IdsOperator extends Parcelable {
    /**
     * Returns the operator's id.
     *
     * @return the id
     */
    int getOperatorId();

    /**
     * Returns the operator's SQL text.
     *
     * @return the text
     */
    String getSqlOperator();
}
