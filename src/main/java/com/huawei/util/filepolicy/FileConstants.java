package com.huawei.util.filepolicy;

public class FileConstants {

    /**
     * Protect types for SFP file labels.
     */
    public static final int PROTECT_TYPE_ECE = 0;
    public static final int PROTECT_TYPE_SECE = 1;

    /**
     * Flags for SFP file labels.
     */
    public static final int FLAG_FILE_PROTECTION_COMPLETE = 0;
    public static final int FLAG_FILE_PROTECTION_COMPLETE_UNLESS_OPEN = 1;

    /**
     * Holds only constants, so the private constructor keeps it from being instantiated.
     */
    private FileConstants() {}
}
