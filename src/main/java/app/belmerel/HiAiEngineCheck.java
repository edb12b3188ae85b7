/*
 * Reports whether the HiAI engine APK is installed, asking HiaiApkChecker only until a positive
 * answer has been cached in a static flag.
 */
package app.belmerel;

import android.content.Context;

import hiai.HiaiApkChecker;
import vision.log.LogUtil;

public final class HiAiEngineCheck
{
    private static boolean hiAiEngineInstalled;

    /**
     * 检查 HiAI 引擎 APK 是否已安装，已安装的结果会被缓存
     *
     * @param context context
     * @return 是否已安装
     */
    public static boolean isHiAiEngineInstalled(Context context)
    {
        if (hiAiEngineInstalled)
        {
            LogUtil.info("SystemUtil", "isHiAiEngineApkInstalled is true");
            return true;
        }
        if (context == null)
        {
            LogUtil.error("SystemUtil", "isHiAiEngineApkInstalled context is null");
            return false;
        }
        // A false result is not remembered, so a later call with a non-null context checks again.
        hiAiEngineInstalled = HiaiApkChecker.isHiaiInstalled(context);
        return hiAiEngineInstalled;
    }
}
