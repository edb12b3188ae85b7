/*
 * Builds a non-cancelable dialog that names the missing permissions and offers either to open this
 * app's settings page or to cancel. The constructor copies the permission array and builds the two
 * buttons. It then turns the permissions into deduplicated labels through the base class and picks
 * one of three sentence templates by label count. Cancel finishes the activity when any core
 * permission is among those listed. Otherwise cancel leaves the activity running and invokes the
 * callback's onPermissionsResultFromSettings.
 */
package com.huawei.camera.controller.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.PermissionService;
import com.huawei.camera2.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GuideToSettingsPermissionInfoDialog extends PermissionDialog {

    private static final int PERMISSION_LENGTH_ONE = 1;
    private static final int PERMISSION_LENGTH_TWO = 2;
    private static final int PERMISSION_LENGTH_THREE = 3;
    private static final int ID_ZERO = 0;
    private static final int ID_FIRST = 1;
    private static final int ID_SECOND = 2;
    private final String[] mNeedPermissions;
    private int requestCode;
    private PermissionService.Callback callback ;

    public GuideToSettingsPermissionInfoDialog(Context context, String[] needPermissions, int requestCode, PermissionService.Callback callback) {
        super(context);
        this.callback = callback;
        // The array is cloned so later changes by the caller cannot alter the permissions this
        // dialog checks; a null array stays null and yields no content view.
        if (null != needPermissions) {
            this.mNeedPermissions = needPermissions.clone();
        } else {
            this.mNeedPermissions = null;
        }
        this.requestCode = requestCode;
        mAlertDialog = createPermissionInfoDialog();
        mAlertDialog.setView(inflateContentView(mNeedPermissions));
    }

    private AlertDialog createPermissionInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.setNegativeButton(R.string.accessibility_review_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                boolean isContainCorePermission = isContainCorePermissions(mNeedPermissions);
                // With a core permission missing, cancel finishes the activity; with only other
                // permissions missing, the activity is kept and the callback, when set, receives
                // onPermissionsResultFromSettings.
                if (isContainCorePermission){
                    dialogClickCommonEvent(true, this);
                }else {
                    dialogClickCommonEvent(false, this);
                    if (callback != null) {
                        callback.onPermissionsResultFromSettings();
                    }
                }
            }
        }).setPositiveButton(R.string.permission_dialog_goto_setting_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Settings can only be opened for a result from an Activity; with any other
                // context the button just closes the dialog, since passing false to
                // dialogClickCommonEvent never finishes anything.
                if (context instanceof Activity) {
                    PermissionAdapter.gotoSettingPermission((Activity) context, requestCode);
                }
                dialogClickCommonEvent(false, this);
            }
        }).create();
        dialog.setCancelable(false);
        return dialog;
    }

    private TextView createPermissionItemView(String message) {
        TextView textView = initTextView();
        textView.setText(message);
        textView.setTextColor(context.getColor(R.color.permission_info_dialog_content_big_text_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.permission_info_dialog_big_text_size));
        return textView;
    }

    private TextView createPermissionView(String message) {
        TextView textView = initTextView();
        textView.setTextColor(context.getColor(R.color.permission_info_dialog_content_text_color));
        textView.setText(message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.permission_info_dialog_text_size));
        return textView;
    }

    private View inflateContentView(String[] permissions) {
        if (permissions == null || permissions.length <= 0) {
            return null;
        }

        queryPermissionInfoLabel(permissions);
        // Only permissions known to getPermissionStr produce labels, so a list of unknown
        // permissions leaves the dialog without content.
        if (mPermissionGroups.size() <= 0) {
            return null;
        }
        // Labels come from a HashSet, so their order in the sentence follows set iteration rather
        // than the order of the permissions.
        List<String> strListPermission = new ArrayList<>(10);
        for (String groupName : mPermissionGroups) {
            strListPermission.add(groupName);
        }

        String bigText = null;
        String text = null;

        // The case follows the number of distinct labels, not of permissions: CAMERA,
        // READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE give two labels and take the
        // two-parameter template. Four labels, as when camera, audio, storage and location are all
        // missing, fall to default and leave both texts null.
        switch (strListPermission.size()) {
            case PERMISSION_LENGTH_ONE:
                bigText = String.format(Locale.ENGLISH, context.getResources().getString(
                        R.string.permission_dialog_big_text_one_param), strListPermission.get(ID_ZERO));
                text = context.getResources().getString(R.string.permission_dialog_text_one_param);
                break;
            case PERMISSION_LENGTH_TWO:
                bigText = String.format(Locale.ENGLISH, context.getResources().getString(
                        R.string.permission_dialog_big_text_two_params), strListPermission.get(ID_ZERO), strListPermission.get(ID_FIRST));
                text = context.getResources().getString(R.string.permission_dialog_text_three_params);
                break;
            case PERMISSION_LENGTH_THREE:
                bigText = String.format(Locale.ENGLISH, context.getResources().getString(
                        R.string.permission_dialog_big_text_three_params), strListPermission.get(ID_ZERO), strListPermission.get(ID_FIRST), strListPermission.get(ID_SECOND));
                text = context.getResources().getString(R.string.permission_dialog_text_three_params);
                break;
            default:
                break;
        }
        // The larger summary line is added above the smaller explanatory line, and both go into
        // the base class's shared content view.
        addView(createPermissionItemView(bigText));
        addView(createPermissionView(text));
        return getContentView();
    }

    private boolean isContainCorePermissions(String[] needPermissions) {
        if (needPermissions == null) {
            return false;
        }
        for (String permission : needPermissions) {
            // A permission matches when it equals any entry of the core list, and the first match
            // returns true.
            String[] corePermissions = PermissionUtil.getCorePermissions();
            for (String vipPermission : corePermissions) {
                if (permission.equals(vipPermission)) {
                    return true;
                }
            }
        }
        return false;
    }
}
