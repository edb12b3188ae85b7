/*
 * Builds a non-cancelable titled dialog that lists the readable labels of the given permissions,
 * with a single cancel button that finishes the host activity. The content text is a plural string
 * chosen by label count, followed by one bulleted line per label in set order.
 */
package com.huawei.camera.controller.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;

public class SecureCameraPermissionInfoDialog extends PermissionDialog {

    public SecureCameraPermissionInfoDialog(Context context, String[] needPermissions) {
        super(context);
        this.mAlertDialog = createPermissionInfoDialog();
        this.mAlertDialog.setView(inflateContentView(needPermissions));
    }

    private AlertDialog createPermissionInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.setTitle(R.string.low_battery_not_use_camera_calling_title).setNegativeButton(R.string.accessibility_review_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogClickCommonEvent(true, this);
            }
        }).create();
        dialog.setCancelable(false);
        return dialog;
    }

    private TextView createPermissionItemView(String message) {
        TextView textView = initTextView();
        // The middle dot is prefixed so each label reads as a bullet item.
        textView.setText("·" + message);
        textView.setTextColor(context.getColor(R.color.permission_info_dialog_content_text_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.permission_info_dialog_content_text_size));
        return textView;
    }

    private View inflateContentView(String[] permissions) {
        if (permissions == null || permissions.length <= 0) {
            return null;
        }

        queryPermissionInfoLabel(permissions);
        // With no recognised permission the view is null, and the dialog shows only its title and
        // button.
        if (mPermissionGroups.size() <= 0) {
            return null;
        }
        TextView txtContent = getContentView().findViewById(R.id.txt_content);
        int permissionGroupCount = mPermissionGroups.size();
        // The count is passed both to choose the plural form and as its format argument: CAMERA
        // plus both storage permissions give two labels, so the quantity and the value are both 2.
        String content = context.getResources().getQuantityString(R.plurals.permission_info_dialog_text_content, permissionGroupCount, permissionGroupCount);
        txtContent.setText(content);
        for (String groupName : mPermissionGroups) {
            addView(createPermissionItemView(groupName));
        }
        return getContentView();
    }

}
