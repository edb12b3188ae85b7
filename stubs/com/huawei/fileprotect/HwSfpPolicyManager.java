/*
 * Stand-in for com.huawei.fileprotect.HwSfpPolicyManager, the phone platform's file-protection policy manager
 * (security-level labels on files).
 */
package com.huawei.fileprotect;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Security labels of files. This platform has no file-protection service: the labels are kept by this process only,
 * by path and label name.
 */
public final class HwSfpPolicyManager {
    private static final HwSfpPolicyManager DEFAULT = new HwSfpPolicyManager();

    private static final int RESULT_OK = 0;

    private final Map<String, String> labels = new ConcurrentHashMap<>();

    private final Map<String, Integer> flags = new ConcurrentHashMap<>();

    private HwSfpPolicyManager() {
    }

    /**
     * Returns the manager.
     *
     * @return the manager
     */
    public static HwSfpPolicyManager getDefault() {
        return DEFAULT;
    }

    private static String key(String path, String labelName) {
        return path + '\u0000' + labelName;
    }

    /**
     * Sets a label of a file.
     *
     * @param context the context
     * @param path the file
     * @param labelName the label name
     * @param labelValue the label value
     * @param flag the label's flag
     * @return 0 (done)
     */
    public int setLabel(Context context, String path, String labelName, String labelValue, int flag) {
        labels.put(key(path, labelName), labelValue);
        flags.put(key(path, labelName), flag);
        return RESULT_OK;
    }

    /**
     * Returns a label of a file.
     *
     * @param context the context
     * @param path the file
     * @param labelName the label name
     * @return the value, or null when the file has no such label
     */
    public String getLabel(Context context, String path, String labelName) {
        return labels.get(key(path, labelName));
    }

    /**
     * Returns the flag of a label of a file.
     *
     * @param context the context
     * @param path the file
     * @param labelName the label name
     * @return the flag, 0 when the file has no such label
     */
    public int getFlag(Context context, String path, String labelName) {
        Integer flag = flags.get(key(path, labelName));
        return flag == null ? 0 : flag;
    }
}
