/*
 * Applies a FilePolicyInfo's label name, value and flag to a file through HwSfpPolicyManager.
 * setFilePolicy returns without effect below EMUI SDK level 27, on a null context, path or info,
 * or on an empty label name or value. Otherwise it reads the file's current label and flag and
 * calls setLabel only when either differs. Failures are logged and never reported to the caller.
 */
package com.huawei.util.filepolicy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.os.BuildEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.fileprotect.HwSfpPolicyManager;

public class FilePolicyUtil {
    private static final String TAG = FilePolicyUtil.class.getSimpleName();

    /**
     * Computed once when the class loads, so the version gate costs nothing per call.
     */
    private static final boolean IS_SUPPORT_EMUI_11_1 =
            (BuildEx.VERSION.EMUI_SDK_INT >= 27);

    private static boolean isPolicyParamsValid(Context context, String filePath, FilePolicyInfo policyInfo) {
        if (context == null || TextUtils.isEmpty(filePath) || policyInfo == null) {
            Log.w(TAG, "isPolicyParamsValid, param invalid");
            return false;
        }
        return true;
    }

    public static void setFilePolicy(Context context, String filePath, FilePolicyInfo policyInfo) {
        if (!IS_SUPPORT_EMUI_11_1) {
            return;
        }
        if (!isPolicyParamsValid(context, filePath, policyInfo)) {
            return;
        }
        String labelName = policyInfo.getLabelName();
        String labelValue = policyInfo.getLabelValue();
        if (TextUtils.isEmpty(labelName) || TextUtils.isEmpty(labelValue)) {
            Log.i(TAG, "setFileLabelPolicy, policy info invalid");
            return;
        }
        try {
            String preLabelValue = HwSfpPolicyManager.getDefault().getLabel(context, filePath, labelName);
            int preFlag = HwSfpPolicyManager.getDefault().getFlag(context, filePath, labelName);
            int flag = policyInfo.getFlag();
            // A null previous label always leads to a write. If the stored value equals labelValue
            // and the stored flag is 1 with the requested flag also 1, nothing is written.
            if (preLabelValue != null && preLabelValue.equals(labelValue) && preFlag == flag) {
                return;
            }
            int errCode = HwSfpPolicyManager.getDefault().setLabel(context, filePath,
                    labelName, labelValue, flag);
            // Only logged; the caller cannot tell that the label was not applied.
            if (errCode != 0) {
                Log.w(TAG, "setFileLabelPolicy fail, failCode = " + errCode);
            }
        } catch (NoExtAPIException | IllegalArgumentException | IllegalStateException | NoSuchMethodError e) {
            // Only the label name is logged, not the file path or the exception.
            Log.w(TAG, "setFileLabelPolicy exception, labelName = " + labelName);
        }
    }
}
