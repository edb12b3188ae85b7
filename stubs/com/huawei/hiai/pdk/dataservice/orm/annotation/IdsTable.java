/*
 * Stand-in for com.huawei.hiai.pdk.dataservice.orm.annotation.IdsTable of the maker's HiAI platform kit (data service
 * ORM): names the table a data bean is stored in.
 */
package com.huawei.hiai.pdk.dataservice.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table of a bean class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IdsTable {
    /**
     * The table's name.
     *
     * @return the name
     */
    String tableName();
}
