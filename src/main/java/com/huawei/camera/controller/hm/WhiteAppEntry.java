package com.huawei.camera.controller.hm;

/**
 * One "enable" entry of the distributed camera white list: an app allowed to use the remote
 * camera, as read from the white list file. Attributes missing from the entry are null.
 */
final class WhiteAppEntry {
    private final String name;
    private final String packageName;
    private final String version;
    private final String options;

    /**
     * Creates an entry.
     *
     * @param name the app name
     * @param packageName the package name of the app
     * @param version the app version
     * @param options the options of the entry
     */
    WhiteAppEntry(String name, String packageName, String version, String options) {
        this.name = name;
        this.packageName = packageName;
        this.version = version;
        this.options = options;
    }

    /**
     * Returns the package name of the app.
     *
     * @return the package name, may be null
     */
    String getPackage() {
        // No null check is made here. A caller that compares package names must handle an entry
        // that has no package attribute.
        return packageName;
    }

    @Override
    public String toString() {
        // Missing attributes print as "null", so partial entries log in the same format.
        return "WhiteAppEntry{name=" + name + ", package=" + packageName + ", version=" + version
                + ", options=" + options + "}";
    }
}
