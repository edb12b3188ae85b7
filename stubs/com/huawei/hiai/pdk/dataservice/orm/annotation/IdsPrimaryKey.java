/*
 * Stand-in for com.huawei.hiai.pdk.dataservice.orm.annotation.IdsPrimaryKey of the maker's HiAI platform kit (data
 * service ORM): marks the field of a data bean that is the table's primary key.
 */
package com.huawei.hiai.pdk.dataservice.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as the primary key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IdsPrimaryKey {
    /**
     * Whether the key is given by the table, counting up.
     *
     * @return true when it counts up by itself
     */
    boolean autoIncrement();
}
