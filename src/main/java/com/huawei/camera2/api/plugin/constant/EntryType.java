/*
 * Entry-point codes laid out as bit flags, plus combined masks.
 */
package com.huawei.camera2.api.plugin.constant;

public class EntryType
{
    private EntryType()
    {
    }

    public static final int CAMERA_ENTRY_VIDEO_3RD = 1;
    public static final int CAMERA_ENTRY_PHOTO_3RD = 2;
    public static final int CAMERA_ENTRY_PHOTO_VIDEO_3RD = 4;
    /**
     * Equals 1|2|4, covering all three third-party entry flags.
     */
    public static final int CAMERA_ENTRY_3RD = 7;

    /**
     * Equals 16|32, covering the normal and secure main entries.
     */
    public static final int CAMERA_ENTRY_MAIN = 48;

    public static final int CAMERA_ENTRY_MAIN_NORMAL = 16;
    public static final int CAMERA_ENTRY_MAIN_SECURE = 32;
}
