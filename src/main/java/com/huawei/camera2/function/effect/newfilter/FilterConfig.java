/*
 * Holds one filter setting as three strings (attribute, mode type and value), fixed at
 * construction. isEqual compares all three with Objects.equals, so two null fields match, and
 * toString quotes each field for logs.
 */
package com.huawei.camera2.function.effect.newfilter;

import java.util.Objects;

public class FilterConfig {
    private String attribute;

    private String modeType;

    private String value;

    public FilterConfig(String attribute, String modeType, String value) {
        this.attribute = attribute;
        this.modeType = modeType;
        this.value = value;
    }

    public String getAttribute() {
        return this.attribute;
    }

    public String getModeType() {
        return this.modeType;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * other must be non-null, since its fields are read directly. Because equals and hashCode are
     * not overridden, collections still compare instances by identity.
     */
    public boolean isEqual(FilterConfig other) {
        return Objects.equals(this.attribute, other.attribute)
                && Objects.equals(this.modeType, other.modeType)
                && Objects.equals(this.value, other.value);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("FilterConfig{");
        stringBuilder.append("attribute='").append(this.attribute).append('\'');
        stringBuilder.append(", modeType='").append(this.modeType).append('\'');
        stringBuilder.append(", value='").append(this.value).append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
