/*
 * Builds and shows a non-cancelable alert dialog that lists, once each, the readable labels of the
 * permissions passed in, and closes the hosting activity when its only button is pressed. The
 * constructor registers on the context's event bus, creates the dialog, then resolves each
 * permission name through the package manager into a group or permission label and inflates a
 * content view with a count sentence and one row per label. show() displays the dialog and rotates
 * it to the screen orientation. Orientation events from the bus keep rotating it until the button
 * unregisters from the bus and finishes the activity.
 */
package com.huawei.camera.controller.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>the dialog to show camera all necessary permissions description.</p>
 */
public class PermissionInfoDialog {
    private static final String TAG = "PermissionInfoDialog";
    /**
     * Must be an Activity that also implements BusController: initBus casts it to BusController
     * and the button listener casts it to Activity to finish it.
     */
    private Context context;
    private AlertDialog mAlertDialog;
    /**
     * Set to null once the button is pressed, which turns later orientation events into no-ops.
     */
    private DialogRotate mDialogRotate;

    /**
     * <p>build the class PermissionInfoDialog instance.</p>
     * @param context the context of the application.
     * @param needPermissions the need necessary permissions.
     */
    public PermissionInfoDialog(Context context, String[] needPermissions) {
        this.context = context;
        mDialogRotate = new DialogRotate();
        initBus();
        mAlertDialog = createPermissionInfoDialog();
        // mPermissionGroup is declared below, but as a field initializer it is already set before
        // this body runs, so inflateContentView can fill it; with no permissions or no usable
        // label the view is null and the dialog shows only its title and button.
        mAlertDialog.setView(inflateContentView(needPermissions));
    }

    /** The set that contains all unique permission labels to be shown */
    private Set<String> mPermissionGroup = new HashSet<>();

    /**
     * <p>show the dialog.</p>
     */
    public void show() {
        mAlertDialog.show();
        // The rotator gets the dialog only after it is shown, and the current screen orientation
        // is applied once here; later turns arrive through onOrientationChanged.
        mDialogRotate.setDialog(mAlertDialog);
        mDialogRotate.setOrientation(mDialogRotate.getScreenOrientation(), true);
    }

    /**
     * Stays null when the context has no bus; the button listener checks it before unregistering.
     */
    private Bus bus;

    private void initBus() {
        bus = ((BusController) context).getBus();
        if (bus != null) {
            // Registering subscribes onOrientationChanged; the button listener is the only place
            // this instance unregisters.
            bus.register(this);
        } else {
            Log.w(TAG, "bus is null in PermissionInfoDialog.initBus");
        }
    }

    /**
     * <p>entity of create permission info dialog.</p>
     * @return the permission info dialog.
     */
    private AlertDialog createPermissionInfoDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mDialogRotate.setDialog(null);
                // onOrientationChanged checks for null, so clearing the rotator keeps it from
                // touching the dismissed dialog.
                mDialogRotate = null;
                // Unregisters before the activity finishes, so no further bus events reach this
                // instance.
                if (bus != null) {
                    bus.unregister(PermissionInfoDialog.this);
                }
                ((Activity) context).finish();
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.low_battery_not_use_camera_calling_title)
                .setNegativeButton(R.string.accessibility_review_cancel, listener)
                .create();
        // Back key and outside touches cannot dismiss it, so for the user the button, which also
        // finishes the activity, is the only way out.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * <p>inflate permission info dialogl content view.</p>
     * @param needPermissions the need permissions.
     * @return the permission info dialog content view.
     */
    private View inflateContentView(String[] needPermissions) {
        if (needPermissions == null || needPermissions.length <= 0) {
            return null;
        }

        // The labels go into a set, so permissions sharing one label give a single row; if none
        // resolve, no view is built.
        queryPermissionInfoLabel(needPermissions);
        if (mPermissionGroup.size() <= 0) {
            return null;
        }

        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.permission_info_dialog_content, null);
        TextView txtContent = (TextView) contentView.findViewById(R.id.txt_content);

        // The label count both picks the plural form and fills the number into the sentence; for
        // example, three permission names where two share a group label give a count of 2.
        int nPermissionCount = mPermissionGroup.size();
        String textContent = context.getResources().getQuantityString(
                R.plurals.permission_info_dialog_text_content, nPermissionCount, nPermissionCount);
        txtContent.setText(textContent);

        LinearLayout layouPermissions = (LinearLayout) contentView.findViewById(R.id.layout_permissions);
        TextView txView;
        // Rows follow the HashSet's iteration order, which is not tied to the order of the input
        // array.
        for (String str : mPermissionGroup) {
            txView = createPermissionItemView(str);
            layouPermissions.addView(txView);
        }

        return contentView;
    }

    /**
     * <p>query the permission info label and save.</p>
     * @param needPermissions the need permissions.
     */
    private void queryPermissionInfoLabel(String[] needPermissions) {
        final String TAG_PERMISSION_QUERY = "checkRequest";
        String PERMISSION_QUERY_FAIL_GET = "Fail to get permission info : ";
        String PERMISSION_QUERY_FAIL_GET_LABEL = "Fail to get permission label : ";
        PackageManager pm = context.getPackageManager();
        for (String permName : needPermissions) {
            if (TextUtils.isEmpty(permName)) {
                continue;
            }

            PermissionInfo permInfo = null;
            try {
                // Unknown names are logged and skipped, so they add no row and are not counted.
                permInfo = pm.getPermissionInfo(permName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, TAG_PERMISSION_QUERY + ": " + PERMISSION_QUERY_FAIL_GET + permName);
                continue;
            }
            CharSequence labelSeq = null;
            // The group's label is preferred so related permissions collapse into one row; a group
            // that cannot be found falls back to the permission's own label.
            if (permInfo.group != null) {
                try {
                    PackageItemInfo groupInfo = pm.getPermissionGroupInfo(permInfo.group, 0);
                    labelSeq = groupInfo.loadLabel(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    // if not found the group name
                }
            }
            if (labelSeq == null) {
                labelSeq = permInfo.loadLabel(pm);
            }
            // Missing or empty labels are logged and left out.
            if (labelSeq == null || labelSeq.length() <= 0) {
                Log.d(TAG, TAG_PERMISSION_QUERY + ": " + PERMISSION_QUERY_FAIL_GET_LABEL + permName);
            } else {
                mPermissionGroup.add(labelSeq.toString());
            }
        }
    }

    /**
     * <p>transfor permission info label to view.</p>
     * @param permissionDescrib the permission info label.
     * @return the permission info label view.
     */
    private TextView createPermissionItemView(String permissionDescrib) {
        TextView txView = new TextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txView.setLayoutParams(layoutParams);
        // Each row is the label with a middle dot in front.
        txView.setText("\u00B7" + permissionDescrib);
        txView.setTextColor(context.getColor(R.color.permission_info_dialog_content_text_color));
        // getDimension already returns pixels, so the size is applied in pixel units to avoid
        // scaling it twice.
        txView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.permission_info_dialog_content_text_size));
        return txView;
    }

    /**
     * When the orientation of the phone is changed, onOrientationChanged is called.
     * @param event OrientationChanged
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // Does nothing when the configuration does not support rotation; an event value of -1 is
        // also ignored, as are events that arrive after the button has cleared the rotator.
        if (!CustomConfigurationUtil.isSupportRotation()) {
            return;
        }
        if (event != null && event.getOrientationChanged() != -1) {
            if (mDialogRotate != null) {
                mDialogRotate.setOrientation(event.getOrientationChanged(), true);
            }
        }
        return;
    }
}
