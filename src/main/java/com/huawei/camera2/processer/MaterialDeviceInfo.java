package com.huawei.camera2.processer;

/**
 * Material selection constants shared by the material engines.
 */
public final class MaterialDeviceInfo {
    /**
     * Index of the material selected by default: the first one.
     */
    public static final int DEFAULT_INDEX = 0;

    private MaterialDeviceInfo() {
    }

    /**
     * Returns the folder, relative to the app's files folder, that holds the materials downloaded
     * for a photo mode: one folder per mode, named after the mode.
     *
     * @param photoModeName the photo mode of the materials
     * @return the relative folder
     */
    public static String getMaterialDownloadPath(String photoModeName) {
        // The folder is the mode name itself, with no prefix or separator added, so a mode "X"
        // gives the folder "X".
        return photoModeName;
    }
}
