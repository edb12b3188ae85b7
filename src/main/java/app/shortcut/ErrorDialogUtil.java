/*
 * Builds the camera's error and info dialogs and holds the actions their buttons trigger.
 * getErrorResId maps an error code to a message resource, and getErrorMessage adjusts that text
 * for tablets without a flash. The create methods return non-cancelable AlertDialog.Builder
 * objects whose buttons use the listener classes of this package, which call back into
 * openGuideTips, openGuideAndFinish or openPermissionSettings. Callers show the returned builder
 * themselves.
 */
package app.shortcut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.ClickRouter;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;

/**
 * Public class for dialog util.
 */
public final class ErrorDialogUtil
{
    public static final int ZERO_CODE = 0;

    /**
     * Error code to string resource id, filled once in the static block and only read afterwards:
     * codes 1 to 3 map to the failure text, and 4 and 5 to the disabled text.
     */
    private static final ArrayMap<Integer, Integer> resIdByCode = new ArrayMap<>();
    /**
     * Sent as the permissionType extra when the permission settings screen is opened.
     */
    private static final Long PERMISSION_TYPE = 1024L;

    static
    {
        ArrayMap<String, Integer> resIdByCodeForRecording = new ArrayMap<>();
        resIdByCode.put(1, R.string.camera_failed);
        resIdByCode.put(2, R.string.camera_failed);
        resIdByCode.put(3, R.string.camera_failed);
        resIdByCode.put(4, R.string.camera_disabled);
        resIdByCode.put(5, R.string.camera_disabled);

        resIdByCodeForRecording.put("-13", R.string.camera_failed);
        resIdByCodeForRecording.put("-19", R.string.camera_failed);
        resIdByCodeForRecording.put("-38", R.string.camera_failed);
        resIdByCodeForRecording.put("-95", R.string.camera_failed);
        resIdByCodeForRecording.put("-22", R.string.camera_failed);
        resIdByCodeForRecording.put("-16", R.string.camera_disabled);
        resIdByCodeForRecording.put("-87", R.string.camera_failed);
    }

    /**
     * Closes the dialog first, then starts a fixed permission settings activity of another package
     * in a new task. If that activity is not installed, the error is only logged and nothing else
     * happens.
     */
    public static void openPermissionSettings(Activity activity, DialogInterface dialog)
    {
        dialog.dismiss();
        try
        {
            Bundle bundle = new Bundle();
            bundle.putLong("permissionType", PERMISSION_TYPE);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClassName("com.huawei.security.privilegemanager",
                    "com.huawei.security.enhanced.permission.ui.activity.PermissionSettingActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Log.error("ErrorDialogUtil", "gotoSettings ActivityNotFoundException e=" + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Opens the guide tips page through a VIEW intent, then closes the dialog. The application
     * context is used, so FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an
     * activity.
     */
    public static void openGuideTips(DialogInterface dialog)
    {
        Uri uri = Uri.parse("hwtips://com.huawei.guide/detail?funNum=SF-10044789_f6509");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextCompat.startActivity(AppUtil.getContext(), intent, null);
        dialog.dismiss();
    }

    /**
     * Same guide launch as openGuideTips, but it finishes the given activity instead of dismissing
     * a dialog.
     */
    public static void openGuideAndFinish(Activity activity)
    {
        Uri uri = Uri.parse("hwtips://com.huawei.guide/detail?funNum=SF-10044789_f6509");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextCompat.startActivity(AppUtil.getContext(), intent, null);
        SecurityUtil.safeFinishActivity(activity);
    }

    /**
     * An empty name always gives the generic failure text, whatever the code. Otherwise a mapped
     * code returns its text, so code 4 gives camera_disabled, and an unmapped code such as 7 falls
     * back to camera_failed.
     */
    public static int getErrorResId(int errorCode, String name)
    {
        if (StringUtil.isEmptyString(name))
        {
            return R.string.camera_failed;
        }
        Integer errorMessage = resIdByCode.get(errorCode);
        if (errorMessage != null && errorMessage != ZERO_CODE)
        {
            return errorMessage;
        }
        return R.string.camera_failed;
    }

    /**
     * Loads the text for msgId. On tablets lacking the camera flash feature it cuts out the first
     * parenthesised part, so "A (B) C" becomes "A  C", with the spaces on both sides kept.
     */
    private static String getErrorMessage(Activity activity, int msgId)
    {
        String message = AppUtil.getString(msgId);
        if (AppUtil.isTabletProduct() && !activity.getPackageManager().hasSystemFeature("android.hardware.camera.flash"))
        {
            String startStr = "(";
            String endStr = ")";
            // Only the first "(" and the first ")" are used; text without both is returned
            // unchanged.
            if (message.contains(startStr) && message.contains(endStr))
            {
                int start = message.indexOf(startStr);
                int end = message.indexOf(endStr);
                StringBuilder newMsg = new StringBuilder();
                newMsg.append(message, 0, start);
                newMsg.append(message.substring(end + 1));
                return newMsg.toString();
            }
        }
        return message;
    }

    /**
     * Create customize error dialogs from application theme.
     *
     * @param activity activity.
     * @param msgId    message.
     * @return {@link AlertDialog.Builder}
     */
    public static AlertDialog.Builder createErrorDialog(@NonNull Activity activity, int msgId)
    {
        // The dialog can't be dismissed by back or outside touch, so one of its two buttons must
        // close it: positive opens guide tips, negative only closes.
        Log.debug("ErrorDialogUtil", "Show customized error dialog");
        // Get the default icon from context.
        TypedValue iconAttr = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, iconAttr, true);
        // Create dialogs.
        AlertDialog.Builder builder =
            new AlertDialog.Builder(activity, UiUtil.getDialogTheme(activity))
            .setCancelable(false)
            .setPositiveButton(R.string.camera_info_segment_tip, new GuideTipsClickListener())
            .setNegativeButton(R.string.camera_cancel_button, new DismissClickListener());

        // Inflate the custom error dialog view.
        View view = LayoutInflater.from(activity).inflate(R.layout.error_dialog, null);
        // If inflation gives no view, the builder is returned with buttons but no message text.
        if (view == null)
        {
            return builder;
        }
        // Set error message.
        TextView textView = view.findViewById(R.id.error_message);
        // getErrorMessage may strip a bracketed part from the text before it is shown.
        textView.setText(getErrorMessage(activity, msgId));
        // Load the view.
        builder.setView(view);
        return builder;
    }

    /**
     * Create customize error dialogs from application theme.
     *
     * @param activity activity.
     * @return {@link AlertDialog.Builder}
     */
    public static AlertDialog.Builder createFinishErrorDialog(@NonNull Activity activity)
    {
        // Unlike createErrorDialog, both buttons end the activity: positive opens the guide and
        // then finishes, and negative finishes through ActionClickListener type 0.
        Log.debug("ErrorDialogUtil", "Show customized error dialog and finish activity");
        // Get the default icon from context.
        TypedValue iconAttr = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, iconAttr, true);
        // Create dialogs.
        AlertDialog.Builder builder =
            new AlertDialog.Builder(activity, UiUtil.getDialogTheme(activity))
            .setCancelable(false)
            .setPositiveButton(R.string.camera_info_segment_tip, new GuideFinishClickListener(activity))
            .setNegativeButton(R.string.camera_cancel_button, new ActionClickListener(activity, 0));

        // Inflate the custom error dialog view.
        View view = LayoutInflater.from(activity).inflate(R.layout.error_dialog, null);
        if (view == null)
        {
            return builder;
        }

        // Set error message.
        TextView textView = view.findViewById(R.id.error_message);
        // The message resource id here is fixed rather than passed in by the caller.
        textView.setText(getErrorMessage(activity, 2131886659));
        // Load the view.
        builder.setView(view);
        return builder;
    }

    /**
     * Show runtime error hint.
     *
     * @param activity the activity
     * @param msgId error msg
     * @return the builder
     */
    public static AlertDialog.Builder createNeutralErrorDialog(@NonNull Activity activity, int msgId)
    {
        // A title, a message and a single neutral button handled by ClickRouter; no custom layout
        // is inflated.
        ClickRouter clickRouter = new ClickRouter(activity, 1);
        TypedValue iconAttr = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, iconAttr, true);
        AlertDialog.Builder builder =
            new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.camera_error_title)
            .setMessage(getErrorMessage(activity, msgId))
            .setNeutralButton(R.string.activity_finish, clickRouter);
        return builder;
    }

    /**
     * Show runtime error hint.
     *
     * @param activity the activity
     * @param msgId error msg
     * @return the builder
     */
    public static AlertDialog.Builder createNeutralInfoDialog(@NonNull Activity activity, int msgId)
    {
        // Same shape as createNeutralErrorDialog but with the info title; the neutral button
        // finishes the activity.
        FinishActivityClickListener listener = new FinishActivityClickListener(activity);
        TypedValue iconAttr = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, iconAttr, true);
        AlertDialog.Builder builder =
            new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.camera_info_title)
            .setMessage(getErrorMessage(activity, msgId))
            .setNeutralButton(R.string.activity_finish, listener);
        return builder;
    }
}
