/*
 * Holds one XML filter entry's attribute, mode type and value, any of which may be null; matches
 * compares all three with Objects.equals, which CharacteristicsUtil uses to skip duplicate
 * entries.
 */
package filter;

import java.util.Objects;

import unnamed.PathJoiner;

public final class FilterConfig {
    private String attribute;
    private String modeType;
    private String value;

    /**
     * The XML type attribute lands in modeType, which getFilterIds compares with the simplified
     * mode name.
     */
    public FilterConfig(String attr, String type, String val) {
        this.attribute = attr;
        this.modeType = type;
        this.value = val;
    }

    public final String getAttribute() {
        return this.attribute;
    }

    public final String getModeType() {
        return this.modeType;
    }

    public final String getValue() {
        return this.value;
    }

    public final boolean matches(FilterConfig toCompare) {
        return Objects.equals(this.attribute, toCompare.attribute) && Objects.equals(this.modeType, toCompare.modeType) && Objects.equals(this.value, toCompare.value);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("FilterConfig{attribute='");
        builder.append(this.attribute);
        builder.append("', modeType='");
        builder.append(this.modeType);
        builder.append("', value='");
        return PathJoiner.join(builder, this.value, "'}");
    }
}
