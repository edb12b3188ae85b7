/*
 * Reports whether a fixed package name is known to the package manager, returning false for a null
 * context or a missing package.
 */
package hiai;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import sdklog.SdkLog;

public final class HiaiApkChecker {
    private static final String TAG = "sdk_" + HiaiApkChecker.class.getSimpleName();

    private HiaiApkChecker() {
    }

    public static boolean isHiaiInstalled(Context context) {
        if (TextUtils.isEmpty("com.huawei.hiai") || context == null) {
            // A null context returns false before the package manager is touched.
            return false;
        }
        try {
            // 8192 also matches packages that are uninstalled but still have data
            return context.getPackageManager().getApplicationInfo("com.huawei.hiai", 8192) != null;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package throws NameNotFoundException, which is logged and turned into
            // false.
            SdkLog.log(TAG, new Object[]{"checkApkExist false PackageManager.NameNotFoundException"});
            return false;
        }
    }
}
