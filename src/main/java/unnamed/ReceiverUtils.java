/*
 * Groups static helpers with no shared state besides the log tag. One classifies the calling app's
 * own package name into a category code. One maps exception types to short messages. Two register
 * or unregister broadcast receivers, logging any thrown exception instead of propagating it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.secure.android.common.util.LogsUtil;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.jar.JarException;

public final class ReceiverUtils {
    /**
     * Resolves to WM_ReceiverUtils.
     */
    public static final String TAG = "WM_" + ReceiverUtils.class.getSimpleName();

    /**
     * The package name comes from the PackageManager lookup of context.getPackageName(), the
     * context's own package. Names are upper-cased with English rules before matching, so
     * com.example.camera matches CAMERA. The camera check runs first and wins over a name that
     * also contains GALLERY or PHOTOS. A null context, a failed lookup or no match returns an
     * empty string.
     */
    public static final String getPackageCategoryCode(Context context) {
        String topPackageName = "";
        // Camera packages report 10014
        boolean isCameraPackage = false;
        try {
            if (context != null && context.getPackageName() != null) {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                topPackageName = packageInfo.packageName;
                isCameraPackage = !TextUtils.isEmpty(topPackageName) && topPackageName.toUpperCase(Locale.ENGLISH).contains("CAMERA");
                LogsUtil.d(AppLog.TAG, "packageNames  " + topPackageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogsUtil.f(AppLog.TAG, "getPackageName failed.");
        }
        if (isCameraPackage) {
            return "10014";
        }
        // Gallery or photos packages report 10015
        boolean isGalleryPackage = false;
        // The second block repeats the lookup on its own, and it runs only when the camera check
        // did not already return.
        try {
            if (context != null && context.getPackageName() != null) {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                topPackageName = packageInfo.packageName;
                isGalleryPackage = !TextUtils.isEmpty(topPackageName)
                        && (topPackageName.toUpperCase(Locale.ENGLISH).contains("GALLERY")
                        || topPackageName.toUpperCase(Locale.ENGLISH).contains("PHOTOS"));
                LogsUtil.d(AppLog.TAG, "packageNames  " + topPackageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogsUtil.f(AppLog.TAG, "getPackageName failed.");
        }
        if (isGalleryPackage) {
            return "10015";
        }
        return "";
    }

    /**
     * Maps known exception types to a short description; otherwise returns the exception's message.
     */
    public static String getExceptionMessage(Exception error) {
        // The checks run in order and the first match wins. NotOwnerException is matched by exact
        // class name, so its subclasses fall through. Anything unmatched returns getMessage(),
        // which may be null. A null error passes the instanceof tests and throws
        // NullPointerException at getClass.
        String localizedDescription;
        if (error instanceof FileNotFoundException) {
            localizedDescription = "Invalid file.";
        } else if (error instanceof JarException) {
            localizedDescription = "Invalid JAR.";
        } else if (error instanceof MissingResourceException) {
            localizedDescription = "Invalid resource.";
        } else if ("java.security.acl.NotOwnerException".equals(error.getClass().getName())) {
            localizedDescription = "Invalid owner.";
        } else if (error instanceof ConcurrentModificationException) {
            localizedDescription = "Detected concurrent modification.";
        } else if (error instanceof BindException) {
            localizedDescription = "Bind fail.";
        } else if ((Object) error instanceof OutOfMemoryError) {
            localizedDescription = "Internal error.";
        } else if ((Object) error instanceof StackOverflowError) {
            localizedDescription = "Internal error.";
        } else if (error instanceof SQLException) {
            localizedDescription = "Database error.";
        } else {
            localizedDescription = error.getMessage();
        }
        return localizedDescription;
    }

    public static void unregisterReceiverSafely(final Context context, final BroadcastReceiver receiver) {
        LogsUtil.d(TAG, "unregisterReceiver ");
        // Exceptions are caught and logged, including the IllegalArgumentException Android throws
        // for a receiver that is not registered, so a second call does not crash.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogsUtil.f(TAG, "unregisterReceiver exception" + e.getMessage());
        }
    }

    public static void registerReceiverSafely(final Context context, final BroadcastReceiver receiver
            , final IntentFilter filter) {
        LogsUtil.d(TAG, "registerReceiver ");
        try {
            // The Intent returned by registerReceiver is discarded. A failure is only logged, so
            // callers cannot tell whether registration happened.
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            LogsUtil.f(TAG, "registerReceiver exception" + e.getMessage());
        }
    }
}
