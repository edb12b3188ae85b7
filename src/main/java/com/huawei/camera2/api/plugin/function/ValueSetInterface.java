/*
 * A list of string values with a float minimum and maximum, and void remove, union and and
 * operations that each take another set.
 */
package com.huawei.camera2.api.plugin.function;

import java.util.List;

public interface ValueSetInterface {

    List<String> getValues();

    float getMinValue();

    float getMaxValue();

    void remove(ValueSetInterface values);

    void union(ValueSetInterface values);

    void and(ValueSetInterface values);
}
