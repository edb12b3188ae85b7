/*
 * Stand-in for the theme store's account in the watermark helpers (unnamed.WatermarkUtils): the store's sign-in and
 * membership service can't be had here, so nobody is logged in and paid watermarks stay locked.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.secure.android.common.util.LogsUtil;

import java.io.File;

/**
 * Helpers of the watermark manager: whether theme watermarks are offered, files, dialogs, and the
 * account of the theme store. The account is a stand-in for the theme store's sign-in and
 * membership service, which cannot be had here: nobody is ever logged in, and the membership
 * answer is always "not a member", so paid watermarks stay locked.
 */
public final class WatermarkUtils {
    private static final String TAG = "WM_WatermarkUtils";

    /**
     * The theme store app that delivers theme watermarks.
     */
    private static final String THEME_MANAGER_PACKAGE = "com.huawei.android.thememanager";

    /**
     * Membership type of a user who is not a member, who is asked to open a membership.
     */
    private static final String VIP_TYPE_NOT_MEMBER = "1";

    private WatermarkUtils() {
    }

    /**
     * Theme watermarks are offered only when the theme store app is installed.
     *
     * @param context a context
     * @return true when the theme store is installed
     */
    public static boolean isThemeSupported(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(THEME_MANAGER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            LogsUtil.d(TAG, "theme manager is not installed");
            return false;
        }
    }

    /**
     * Returns the file of a path.
     *
     * @param path the path
     * @return the file
     */
    public static File getFile(String path) {
        return FileUtils.getFile(path);
    }

    /**
     * Deletes a file, or a folder with all it holds.
     *
     * @param file the file or folder
     * @return true when it was deleted
     */
    public static boolean deleteFile(File file) {
        return WatermarkResourceUtils.deleteFile(file);
    }

    /**
     * Whether a user is logged in to the theme store. The sign-in service is not available here,
     * so this always answers false.
     *
     * @param context a context
     * @return false
     */
    public static boolean isLoggedIn(Context context) {
        LogsUtil.d(TAG, "isLoggedIn: no account service, not logged in");
        return false;
    }

    /**
     * The membership of the logged-in user: the membership type ("0" member, "1" not a member,
     * "2" membership expired) and the address of the membership page. The membership service is not
     * available here, so the answer is always "not a member" with no page.
     *
     * @param context a context
     * @return the type and the page address
     */
    public static String[] getVipInfo(Context context) {
        LogsUtil.d(TAG, "getVipInfo: no membership service, not a member");
        return new String[]{VIP_TYPE_NOT_MEMBER, ""};
    }

    /**
     * Starts the theme store's sign-in. The sign-in service is not available here: nothing starts
     * and the user stays logged out.
     *
     * @param context a context
     */
    public static void startLogin(Context context) {
        LogsUtil.d(TAG, "startLogin: no account service");
    }

    /**
     * Builds the dialog and shows it while the context is an activity that is not finishing.
     *
     * @param context the context to show the dialog in
     * @param titleResId the title
     * @param messageResId the message
     * @param positiveResId the positive button's text
     * @param negativeResId the negative button's text
     * @param positiveAction run when the positive button is pressed
     * @param negativeAction run when the negative button is pressed or the dialog is cancelled,
     *     may be null
     * @return the dialog
     */
    public static AlertDialog showDialog(Context context, int titleResId, int messageResId, int positiveResId,
            int negativeResId, Runnable positiveAction, RunnableRouter negativeAction) {
        AlertDialog dialog = WmCommonUtils.createAlertDialog(context, titleResId, messageResId, positiveResId,
                negativeResId, positiveAction, negativeAction);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        } else {
            LogsUtil.d(TAG, "showDialog: no activity to show the dialog in");
        }
        return dialog;
    }
}
