/*
 * Maps camera open failures to string resource ids and builds error dialogs whose one button
 * finishes the activity. getResId picks the message id from the service error code, then from the
 * CameraDevice error, falling back to the caller's reason. Either show method then passes that id
 * through initErrorText before using it as the dialog message. Both return an unshown builder, so
 * the caller must create and show it.
 */
package com.huawei.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.camera2.CameraDevice;
import android.util.ArrayMap;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;

/**
 * Feature: APP 错误信息通知.
 */
public class ErrorDialogUtil {
    private static final String TAG = "ErrorDialogUtil";
    /**
     * Keyed by the service error code as a string, such as "-16", and looked up before
     * S_ACCESS_CAMERA_ERROR.
     */
    private static final ArrayMap<String, Integer> S_ERR_CODE_MAP = new ArrayMap<>();
    /**
     * Keyed by CameraDevice.StateCallback error constants and consulted only when the string code
     * has no entry.
     */
    private static final ArrayMap<Integer, Integer> S_ACCESS_CAMERA_ERROR = new ArrayMap<>();

    static {
        S_ACCESS_CAMERA_ERROR.put(CameraDevice.StateCallback.ERROR_CAMERA_IN_USE, R.string.cannot_connect_camera);
        S_ACCESS_CAMERA_ERROR.put(CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE, R.string.cannot_connect_camera);
        S_ACCESS_CAMERA_ERROR.put(CameraDevice.StateCallback.ERROR_CAMERA_DISABLED, R.string.cannot_connect_camera);
        S_ACCESS_CAMERA_ERROR.put(CameraDevice.StateCallback.ERROR_CAMERA_DEVICE, R.string.Dialog_StartCamera_DialogContent);
        S_ACCESS_CAMERA_ERROR.put(CameraDevice.StateCallback.ERROR_CAMERA_SERVICE, R.string.Dialog_StartCamera_DialogContent);

        S_ERR_CODE_MAP.put("-13", R.string.cannot_connect_camera); // EACCES: Permission denied
        S_ERR_CODE_MAP.put("-19", R.string.cannot_connect_camera); // ENODEV: No such device
        S_ERR_CODE_MAP.put("-38", R.string.cannot_connect_camera); // ENOSYS: Function not implemented
        S_ERR_CODE_MAP.put("-95", R.string.cannot_connect_camera); // EOPNOTSUPP: Not supported
        S_ERR_CODE_MAP.put("-22", R.string.cannot_connect_camera); // EINVAL: Invalid argument
        S_ERR_CODE_MAP.put("-16", R.string.Dialog_StartCamera_DialogContent); // EBUSY: Device or resource busy
        S_ERR_CODE_MAP.put("-87", R.string.cannot_connect_camera);
    }

    private ErrorDialogUtil() {
    }

    /**
     *
     * 获取从CameraService返回的错误码对应的错误信息字符串Id
     *
     * @param cameraError cameraError
     * @param cameraErrCode cameraErrCode
     * @param reason reason
     * @return resId
     */
    public static int getResId(int cameraError, String cameraErrCode, int reason) {
        // When cameraErrCode is empty, reason is returned and cameraError is ignored, even when
        // cameraError has an entry.
        int result = reason;
        if (StringUtil.isEmptyString(cameraErrCode)) {
            return result;
        }

        // Example: code "-16" gives Dialog_StartCamera_DialogContent whatever cameraError is,
        // while an unlisted code "-1" with ERROR_CAMERA_IN_USE gives cannot_connect_camera.
        Integer value = S_ERR_CODE_MAP.get(cameraErrCode);
        if (value == null) {
            value = S_ACCESS_CAMERA_ERROR.get(cameraError);
        }
        // An error code and cameraError found in neither table fall back to reason.
        result = (value != null && value != 0) ? value : reason;
        return result;
    }

    private static String initErrorText(int resId, Activity activity) {
        String value = AppUtil.getString(resId);
        // This applies only on a tablet without a camera flash, and it removes the first bracketed
        // part of the text. For "A (B) C" it keeps the text before the first "(" and after the
        // first ")", giving "A  C".
        if (AppUtil.isTabletProduct()
                && !activity.getPackageManager().hasSystemFeature("android.hardware.camera.flash")
                && value.contains("(")
                && value.contains(")")) {
            String message = value.substring(0, value.indexOf("("));
            String showErrorTips = value.substring(value.indexOf(")") + 1);
            value = message + showErrorTips;
        }
        return value;
    }

    /**
     *
     * 显示错误提示信息Dialog
     *
     * @param activity activity
     * @param resId resId
     * @param titleId titleId
     * @return Builder
     */
    public static AlertDialog.Builder showCustomizeErrorAndFinish(@NonNull final Activity activity, int resId,
            int titleId) {
        // Tapping the button finishes the activity. Because setCancelable(false) is set, neither
        // back nor an outside touch can dismiss the dialog.
        DialogInterface.OnClickListener buttonListener = (dialog, which) -> SecurityUtil.safeFinishActivity(activity);

        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);

        // The caller supplies the title and passes resId through initErrorText.
        return new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle(titleId) // custom title
                .setMessage(initErrorText(resId, activity))
                .setNeutralButton(R.string.dialog_ok, // "ok"
                        buttonListener);
    }

    /**
     *
     * 显示错误提示信息Dialog
     *
     * @param activity activity
     * @param resId resId
     * @return Builder
     */
    public static AlertDialog.Builder showErrorAndFinish(@NonNull final Activity activity, int resId) {
        // Builds the same dialog as showCustomizeErrorAndFinish, but with the fixed camera error
        // title.
        DialogInterface.OnClickListener buttonListener = (dialog, which) -> SecurityUtil.safeFinishActivity(activity);

        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);

        return new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle(R.string.camera_error_title) // "Camera error"
                .setMessage(initErrorText(resId, activity))
                .setNeutralButton(R.string.dialog_ok, // "ok"
                        buttonListener);
    }
}
