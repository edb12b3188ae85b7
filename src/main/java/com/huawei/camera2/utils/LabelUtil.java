/*
 * Writes a "SecurityLevel" label onto a file path through HwSfpPolicyManager and returns the
 * manager's result code, or -1 when the device is a Hisi build or reports an EMUI SDK level below
 * 27. setLabel passes a caller-chosen value and flag. setLabelS2 and setLabelS3 get the current
 * activity from AppUtil and hand a one-element result array to a consumer, while the apply methods
 * write the S2 or S3 label result straight into such an array.
 */
package com.huawei.camera2.utils;

import android.app.Activity;
import android.content.Context;

import com.huawei.android.os.BuildEx;
import com.huawei.fileprotect.HwSfpPolicyManager;

import org.greenrobot.eventbus.EventBus;

import unnamed.DrawOrLabelConsumer;
import unnamed.LabelOrDrawConsumer;

public class LabelUtil {
    private static final int FLAG_COMPLETE = 0;
    private static final int FLAG_COMPLETE_UNLESS_OPEN = 1;
    private static final String LABEL_VALUE_S2 = "";
    private static final String LABEL_VALUE_S3 = "";
    /**
     * Returned by every public entry point when the version check fails, and left in the result
     * array when no label call writes into it.
     */
    private static final int NO_SETLABEL = -1;

    private LabelUtil() {
    }

    public static void applySecurityLabelS3(int[] result, String path, Activity activity) {
        setSecurityLabelS3(result, path, activity);
    }

    public static void applySecurityLabelS2(int[] result, String path, Activity activity) {
        setSecurityLabelS2(result, path, activity);
    }

    private static void setSecurityLabelS2(int[] result, String path, Activity activity) {
        // Flag 0 is the value of FLAG_COMPLETE, while the S3 variant passes 1, the value of
        // FLAG_COMPLETE_UNLESS_OPEN; the result code goes into slot 0 of the caller's array.
        result[0] = HwSfpPolicyManager.getDefault().setLabel(activity, path, "SecurityLevel", LABEL_VALUE_S2, 0);
    }

    private static void setSecurityLabelS3(int[] result, String path, Activity activity) {
        result[0] = HwSfpPolicyManager.getDefault().setLabel(activity, path, "SecurityLevel", LABEL_VALUE_S3, 1);
    }

    public static int setLabel(Context context, String path, String value, int flag) {
        if (!AppUtil.isHisiVersion() && BuildEx.VERSION.EMUI_SDK_INT >= 27) {
            return HwSfpPolicyManager.getDefault().setLabel(context, path, "SecurityLevel", value, flag);
        }
        Log.debug("EventBus", "The version does not meet requirements.");
        return NO_SETLABEL;
    }

    public static int setLabelS2(final String path) {
        if (!AppUtil.isHisiVersion() && BuildEx.VERSION.EMUI_SDK_INT >= 27) {
            // Prepare output
            final int[] result = {NO_SETLABEL};
            // The array stays at -1 unless the consumer runs and stores a code, so with no
            // activity available the method returns -1.
            AppUtil.getActivity().ifPresent(new DrawOrLabelConsumer(2, result, path));
            Log.debug("LabelUtil", "Security label result code : " + result[0] + ", path : " + path);
            return result[0];
        }
        Log.debug("EventBus", "The version does not meet requirements.");
        return NO_SETLABEL;
    }

    public static int setLabelS3(final String path) {
        if (!AppUtil.isHisiVersion() && BuildEx.VERSION.EMUI_SDK_INT >= 27) {
            final int[] result = {NO_SETLABEL};
            AppUtil.getActivity().ifPresent(new LabelOrDrawConsumer(1, result, path));
            Log.debug("LabelUtil", "Security label result code : " + result[0] + ", path : " + path);
            return result[0];
        }
        Log.debug("EventBus", "The version does not meet requirements.");
        return NO_SETLABEL;
    }
}
