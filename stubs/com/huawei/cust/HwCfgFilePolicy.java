/*
 * Stand-in for com.huawei.cust.HwCfgFilePolicy, the phone platform's lookup of customisation (carrier/region)
 * configuration files.
 */
package com.huawei.cust;

import java.io.File;

/**
 * Finds customisation files. This platform has no customisation layers: no file is found.
 */
public final class HwCfgFilePolicy {
    private HwCfgFilePolicy() {
    }

    /**
     * Returns the customisation file of a relative path, from the highest layer that has it.
     *
     * @param fileName the relative path
     * @param type the lookup type
     * @return null: no customisation layers
     */
    public static File getCfgFile(String fileName, int type) {
        return null;
    }

    /**
     * Returns the downloaded customisation files of a relative path.
     *
     * @param dir the directory
     * @param fileName the relative path
     * @return an empty array: no customisation layers
     */
    public static String[] getDownloadCfgFile(String dir, String fileName) {
        return new String[0];
    }
}
