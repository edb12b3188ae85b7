/*
 * An immutable key that identifies a loadable split by its name and activator class. A null
 * activator marks the split as an external plugin.
 */
package com.huawei.camera2.plugin.info;

import java.util.Objects;

/*
 When the class of the plug-in is used as the loading unit key, the SplitInfo is the class of the overall transformation.
*/
/**
 * SplitInfo
 */
public class SplitInfo {
    private final String splitName;
    private final String activatorClass;
    private final boolean isExternalPlugin;

    public SplitInfo(String name, String activator) {
        splitName = name;
        activatorClass = activator;
        isExternalPlugin = activator == null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            SplitInfo splitInfoEach = (SplitInfo) obj;
            return Objects.equals(this.splitName, splitInfoEach.splitName) && Objects.equals(
                this.activatorClass, splitInfoEach.activatorClass);
        }
    }

    public String getActivatorClass() {
        return activatorClass;
    }

    public String getSplitName() {
        return splitName;
    }

    @Override
    public int hashCode() {
        // Hashes the name only. Equal objects always share a name and so share a hash; splits that
        // differ only in activator land in the same bucket.
        return Objects.hash(splitName);
    }

    public boolean isExternalPlugin() {
        return isExternalPlugin;
    }
}
