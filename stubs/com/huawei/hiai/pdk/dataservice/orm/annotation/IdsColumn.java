/*
 * Stand-in for com.huawei.hiai.pdk.dataservice.orm.annotation.IdsColumn of the maker's HiAI platform kit (data
 * service ORM): marks a field of a data bean as a table column.
 */
package com.huawei.hiai.pdk.dataservice.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as the column of the given name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IdsColumn {
    /**
     * The column's name.
     *
     * @return the name
     */
    String columnName();
}
