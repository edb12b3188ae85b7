/*
 * Shared base for permission dialogs: subclasses set mAlertDialog and fill a content view that
 * this class inflates once and reuses. queryPermissionInfoLabel maps permission names to readable
 * labels and gathers them in a set, so the two storage permissions collapse into one label and
 * unknown names are logged and dropped. addView appends to the layout_permissions container of
 * that content view. show displays the dialog and then binds it to the UI service's dialog wrapper
 * when one is found.
 */
package com.huawei.camera.controller.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.HashSet;
import java.util.Set;

public abstract class PermissionDialog {
    private static final String TAG = "PermissionDialog";
    /**
     * Persists across calls to queryPermissionInfoLabel, so labels from repeated queries
     * accumulate and duplicates are stored once.
     */
    protected Set<String> mPermissionGroups = new HashSet<>(30);
    protected Context context;
    protected AlertDialog mAlertDialog;
    protected View contentView;

    public PermissionDialog(Context context) {
        this.context = context;
    }

    protected void addView(View view) {
        LinearLayout container = getContentView().findViewById(R.id.layout_permissions);
        container.addView(view);
    }

    protected void dialogClickCommonEvent(boolean isFinish, Object object) {
        // Only a true flag with an Activity context finishes the activity; a false flag does
        // nothing here.
        if (isFinish && (null != context) && (context instanceof Activity)) {
            SecurityUtil.safeFinishActivity((Activity) context);
        }
    }

    protected View getContentView() {
        // Inflated lazily and cached, so every addView call and the final getContentView return
        // the same view; it stays null if the system service is not a LayoutInflater.
        if (null == contentView) {
            Object object = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (object instanceof LayoutInflater) {
                LayoutInflater inflater = (LayoutInflater) object;
                contentView = inflater.inflate(R.layout.permission_info_dialog_content, null);
            }
        }
        return contentView;
    }

    protected String getPermissionStr(String permission) {
        if (!TextUtils.isEmpty(permission)) {
            switch (permission) {
                case "android.permission.CAMERA":
                    return AppUtil.getString(R.string.permission_camera);
                case "android.permission.RECORD_AUDIO":
                    return AppUtil.getString(R.string.permission_audio);
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                case "android.permission.READ_EXTERNAL_STORAGE":
                    return AppUtil.getString(R.string.permission_storage);
                case "android.permission.ACCESS_FINE_LOCATION":
                    return AppUtil.getString(R.string.permission_location);
                default:
                    break;
            }
        }

        // The empty string marks an unknown or empty permission, which queryPermissionInfoLabel
        // treats as a failed lookup.
        return "";
    }

    public void hide() {
        if (null != mAlertDialog && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    protected TextView initTextView() {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        return textView;
    }

    protected void queryPermissionInfoLabel(String[] permissions) {
        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission)) {
                String label = getPermissionStr(permission);
                if (label == null || label.length() <= 0) {
                    Log.error(TAG, "checkRequest: Fail to get permission label : " + permission);
                } else {
                    mPermissionGroups.add(label);
                }
            }
        }
    }

    public void show() {
        if (null != mAlertDialog) {
            mAlertDialog.show();
            // Binding happens after show, and is skipped when no UI service is found for the
            // context.
            final UiServiceInterface uiService = ActivityUtil.getUiService(context);
            if (uiService != null) {
                uiService.getDialogWrapper().bind(mAlertDialog, null, false);
            }
        }
    }
}
