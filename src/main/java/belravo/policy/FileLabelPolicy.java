/*
 * Applies the label "SecurityLevel" = "S2" with flag 0 to one file path through
 * HwSfpPolicyManager, and does nothing on builds whose EMUI SDK level is below 27. setFileLabel
 * checks support, then a non-null context and a non-empty path, reads the current label and flag,
 * and writes only when they differ from the target. A nonzero write code or any of the caught
 * exceptions is only logged, and the method returns normally, so callers never learn of a failure.
 */
package belravo.policy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.os.BuildEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.fileprotect.HwSfpPolicyManager;

public final class FileLabelPolicy
{
    /**
     * Fixed once at class load; when false, every setFileLabel call returns at once.
     */
    private static final boolean isSupported;
    
    public static void setFileLabel(final Context context, final String path, final FilePolicyInfo filePolicyInfo) {
        if (!FileLabelPolicy.isSupported) {
            return;
        }
        final boolean paramsValid;
        if (context != null && !TextUtils.isEmpty((CharSequence)path)) {
            paramsValid = true;
        }
        else {
            Log.w("b", "isPolicyParamsValid, param invalid");
            paramsValid = false;
        }
        if (!paramsValid) {
            return;
        }
        if (TextUtils.isEmpty((CharSequence)"SecurityLevel") || TextUtils.isEmpty((CharSequence)"S2")) {
            Log.i("b", "setFileLabelPolicy, policy info invalid");
            return;
        }
        try {
            final String label = HwSfpPolicyManager.getDefault().getLabel(context, path, "SecurityLevel");
            final int flag = HwSfpPolicyManager.getDefault().getFlag(context, path, "SecurityLevel");
            // the label is already applied
            if (label != null && label.equals("S2") && flag == 0) {
                return;
            }
            final int label2 = HwSfpPolicyManager.getDefault().setLabel(context, path, "SecurityLevel", "S2", 0);
            if (label2 != 0) {
                Log.w("b", "setFileLabelPolicy fail, failCode = " + label2);
            }
        }
        catch (NoExtAPIException | IllegalArgumentException | IllegalStateException | NoSuchMethodError e) {
            Log.w("b", "setFileLabelPolicy exception, labelName = " + "SecurityLevel");
        }
    }
    
    static {
        isSupported = (BuildEx.VERSION.EMUI_SDK_INT >= 27);
    }
}
