/*
 * Plain data holder for one bundle's version, location, symbolic name, name and numeric id.
 */
package com.huawei.bundle;

public class BundleData {
    /**
     * 版本
     */
    public String version;

    /**
     * 位置
     */
    public String location;

    /**
     * symbolicName
     */
    public String symbolName;

    /**
     * name
     */
    public String name;

    /**
     * 唯一id
     */
    public long id;
}
