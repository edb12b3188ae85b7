/*
 * Holds allowed string values plus a float range and combines another set into this one in place.
 * and intersects the lists and narrows the range, remove subtracts the other list, and union
 * appends it without repeats; remove and union leave the range as is. Each edits a fresh ArrayList
 * copy, so a list given to setValues or the shared empty list is never changed, and a null list
 * stays null.
 */
package com.huawei.camera2.api.plugin.function.impl;

import com.huawei.camera2.api.plugin.function.ValueSetInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * set for keeping values and range
 */
public class ValueSet implements ValueSetInterface {
    /**
     * A fresh set has no values and, with both bounds zero, prints as (0.0,0.0).
     */
    private List<String> values = Collections.EMPTY_LIST;
    private float minValue;
    private float maxValue;

    public ValueSet() {
    }

    public ValueSet(ValueSetInterface other) {
        if (other == null) {
            return;
        }
        // A null source leaves those defaults; a null source list keeps the empty list while the
        // bounds are still copied.
        List<String> otherValues = other.getValues();
        if (otherValues != null) {
            setValues(new ArrayList<>(otherValues));
        }
        setMinValue(other.getMinValue());
        setMaxValue(other.getMaxValue());
    }

    @Override
    public void and(ValueSetInterface other) {
        if (other == null) {
            return;
        }
        if (values != null) {
            List<String> otherValues = other.getValues();
            if (otherValues != null) {
                values = new ArrayList<>(values); // copy first, the current list may be immutable
                values.retainAll(otherValues);
            }
        }
        // Bounds (0, 10) with (2, 8) give (2, 8); disjoint ranges such as (0, 1) with (5, 9) leave
        // min 5 above max 1.
        float otherMinValue = other.getMinValue();
        if (minValue < otherMinValue) {
            minValue = otherMinValue;
        }
        float otherMaxValue = other.getMaxValue();
        if (maxValue > otherMaxValue) {
            maxValue = otherMaxValue;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ValueSet)) {
            return false;
        }
        ValueSet valueSet = (ValueSet) object;
        // Objects.equals boxes the float bounds, so NaN equals NaN and 0.0 differs from -0.0.
        return Objects.equals(values, valueSet.values)
                && Objects.equals(minValue, valueSet.minValue)
                && Objects.equals(maxValue, valueSet.maxValue);
    }

    @Override
    public float getMaxValue() {
        return maxValue;
    }

    @Override
    public float getMinValue() {
        return minValue;
    }

    @Override
    public List<String> getValues() {
        return values;
    }

    /**
     * Returns a hash code value for the {@link ValueSetInterface}.
     *
     * @return A hash code value for the {@link ValueSetInterface}.
     */
    @Override
    public int hashCode() {
        return Objects.hash(values, minValue, maxValue);
    }

    @Override
    public void remove(ValueSetInterface other) {
        if (other == null) {
            return;
        }
        if (values != null) {
            List<String> otherValues = other.getValues();
            if (otherValues != null) {
                values = new ArrayList<>(values); // copy first, the current list may be immutable
                values.removeAll(otherValues);
            }
        }
    }

    public final ValueSet setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public final ValueSet setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    /**
     * Keeps the caller's list itself, not a copy, until a combining call replaces it.
     */
    public final ValueSet setValues(List<String> values) {
        this.values = values;
        return this;
    }

    @Override
    public String toString() {
        if (values != null && !values.isEmpty()) {
            return Arrays.toString(values.toArray());
        } else {
            return "(" + minValue + "," + maxValue + ")";
        }
    }

    @Override
    public void union(ValueSetInterface other) {
        if (other == null) {
            return;
        }
        if (values != null) {
            List<String> otherValues = other.getValues();
            if (otherValues != null) {
                values = new ArrayList<>(values); // copy first, the current list may be immutable
                // Removing first keeps shared entries single: [a, b, c] with [c, d] gives [a, b,
                // c, d].
                values.removeAll(otherValues);
                values.addAll(otherValues);
            }
        }
    }
}
