/*
 * Sends the calling thread's pid, tid and uid to IAwareSdkEx.reportData through reflection, using
 * one code when enabling and another when disabling. The method is looked up once in the static
 * initializer. The uid is resolved from the package manager on first use and kept in a static
 * field.
 */
package camera.runtime;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class SceneVipThread {
    /**
     * Stays null when the class or method is absent, which turns setVipThread into a call that
     * only logs.
     */
    private static Method reportDataMethod;
    /**
     * Zero means not yet resolved; a failed lookup leaves it zero, so the next call tries again.
     */
    private static int uid;

    static {
        try {
            reportDataMethod = Class.forName("com.huawei.android.iaware.IAwareSdkEx").getDeclaredMethod("reportData", new Class[]{Integer.TYPE, String.class});
        } catch (ClassNotFoundException unused) {
            Log.error("Camera_Scene", "ClassNotFoundException");
        } catch (NoSuchMethodException unused) {
            Log.error("Camera_Scene", "NoSuchMethodException");
        }
    }

    public static void setVipThread(Context context, boolean enable) {
        String errorMessage;
        Log.debug("Camera_Scene", "setVipThread " + enable);
        int myPid = Process.myPid();
        int myTid = Process.myTid();
        if (uid == 0 && context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.huawei.camera", 1);
                    if (applicationInfo != null) {
                        uid = applicationInfo.uid;
                        Log.infoFormat("Camera_Scene", "get uid from system: {}", new Integer[]{Integer.valueOf(uid)});
                    }
                }
            } catch (PackageManager.NameNotFoundException unused) {
                Log.error("Camera_Scene", "setVipThread NameNotFoundException");
            }
        }
        int code = enable ? 3006 : 3007;
        // Locale.ENGLISH keeps the digits ASCII. Example: pid 1234, tid 1240 and uid 10050 give
        // "pid:1234;tid:1240;uid:10050;". If the uid lookup failed, uid:0 is sent.
        String format = String.format(Locale.ENGLISH, "pid:%d;tid:%d;uid:%d;", Integer.valueOf(myPid), Integer.valueOf(myTid), Integer.valueOf(uid));
        String illegalAccessMessage = "IllegalAccessException";
        try {
            Method method = reportDataMethod;
            if (method != null) {
                // The receiver is null because reportData is looked up as a static method. Both
                // reflective failures fall through to the single error log below.
                method.invoke(null, Integer.valueOf(code), format);
                return;
            }
            return;
        } catch (IllegalAccessException unused2) {
            errorMessage = illegalAccessMessage;
        } catch (InvocationTargetException unused3) {
            errorMessage = "InvocationTargetException";
        }
        Log.error("Camera_Scene", errorMessage);
    }
}
