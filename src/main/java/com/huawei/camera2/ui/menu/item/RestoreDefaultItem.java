/*
 * Builds a settings-menu row whose button asks the user, through a confirm dialog, whether to
 * reset camera settings. A click goes from the button to showRestoreDefaultDialog, which builds
 * one dialog at a time and binds it through the activity's UI service. Confirming runs the
 * listener's pre-hook, then restoreDefault, then the post-hook, and each show, confirm and cancel
 * is reported to the user action callback. initialize must supply a service that is also an
 * ActionCallback before the button is used, because the dialog steps call that callback without a
 * null check. releaseDialogRotate drops the dialog so the next click builds a new one.
 */
package com.huawei.camera2.ui.menu.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import state.CurrentModeHolder;

import mivovia.material.HwCameraAdapterWrap;

/**
 *恢复设置按钮
 */
public class RestoreDefaultItem extends LinearLayout {
    private static final String TAG = "RestoreDefaultItem";
    /**
     * Kept so that a second click while the dialog is still showing is ignored, and so that
     * releaseDialogRotate can dismiss it.
     */
    private AlertDialog dialog = null;//恢复设置对话框

    /**
     * Set only by initialize, and only when the given service implements ActionCallback; it stays
     * null otherwise.
     */
    private UserActionService.ActionCallback userActionCallback;

    /**
     * Optional; it is told right before and right after settings are restored, and a null listener
     * simply skips both calls.
     */
    private OnRestoreDefaultListener onRestoreDefaultListener;

    public RestoreDefaultItem(Context context) {
        this(context, null);
    }

    public RestoreDefaultItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RestoreDefaultItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RestoreDefaultItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflating with this as root attaches the layout to this view and returns this view,
        // which is a LinearLayout, so the button lookup always runs.
        View view = LayoutInflater.from(context).inflate(R.layout.restore_default_item, this);
        if (view instanceof LinearLayout) {
            //恢复默认设置
            Button restoreBtn = view.findViewById(R.id.restore_default_textview);
            restoreBtn.setOnClickListener(v -> onRestoreClick(v));
        }
    }

    /**
     *恢复默认
     */
    public void onRestoreClick(View v) {
        showRestoreDefaultDialog();
    }
    /**
     *还原相机的一些配置
     */
    private void restoreDefault() {
        // Nothing is restored unless the view sits in an Activity, because the entry type is read
        // from that Activity.
        Context context = getContext();
        if (context instanceof Activity) {//判断是否是Activity
            Activity currentActivity = (Activity) context;
            int cameraEntryType = ActivityUtil.getCameraEntryType(currentActivity);//获取相机类型
            // The camera id and mode are read before restore wipes the preferences, so they can be
            // written back afterwards and the user stays on the same camera; the back camera name
            // is the fallback when no id is stored.
            String currentCameraId = PreferencesUtil.readPersistCameraId(cameraEntryType, ConstantValue.CAMERA_BACK_NAME);//获取相机id
            // 当前模式，后置相机默认照片模式，前置相机默认美颜模式
            String currentMode = PreferencesUtil.readPersistMode(cameraEntryType,
                    HwCameraAdapterWrap.getCameraAbility().isBackFacingCamera(currentCameraId)
                            ? "com.huawei.camera2.mode.photo.PhotoMode"
                            : "com.huawei.camera2.mode.beauty.BeautyMode");
            // Order matters: restoring first and writing the saved id and mode afterwards keeps
            // them from being reset along with everything else.
            PreferencesUtil.restore(context);//默认配置
            PreferencesUtil.writePersistCameraId(cameraEntryType, currentCameraId, false);//前后置摄像头配置
            PreferencesUtil.writeLastCameraId(cameraEntryType, currentCameraId);//最后使用的摄像头的id
            PreferencesUtil.writePersistMode(cameraEntryType, currentMode, false);//模式
            //恢复默认无需暂停
            PreferencesUtil.writeString("persist_forever", "restore_without_pause", "true");
            // Also pushes the kept id into the mode holder, so that state matches the rewritten
            // preferences.
            CurrentModeHolder.restoreCameraId(currentCameraId);
        }
    }

    /**
     *弹出确认框
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void showRestoreDefaultDialog() {
	    /* User action callback. */
        Runnable runOnConfirm = new Runnable() {
            @Override
            public void run() {
                // Confirm reports the action first, then runs the pre-hook, the reset and the
                // post-hook in that order, so listeners see the settings both before and after the
                // reset.
                userActionCallback.onAction(UserActionService.UserAction.ACTION_RESTORE_DEFAULT_DIALOG, UserActionService.DialogAction.CONFIRM);
                if (onRestoreDefaultListener != null) {
                    onRestoreDefaultListener.onPreRestoreDefault();
                }
                restoreDefault();
                if (onRestoreDefaultListener != null) {
                    onRestoreDefaultListener.onRestoreDefault();
                }
            }
        };
        Runnable runOnCancel = new Runnable() {
            @Override
            public void run() {
                userActionCallback.onAction(UserActionService.UserAction.ACTION_RESTORE_DEFAULT_DIALOG, UserActionService.DialogAction.CANCEL);
            }
        };
        /* Nothing to do. */
        Runnable runOnNeutral = new Runnable() {
            @Override
            public void run() {
            }
        };

        if (null != dialog && dialog.isShowing()) {//如果已经在弹出确认框则直接返回
            Log.d(TAG, "showRestoreDefaultDialog: dialog is showing!");
            return;
        }
        // Show confirm dialog via UI service.
        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());//当前UI服务
        if (null == uiService) {//如果没有UI则直接返回
            return;
        }
        //打开对话框
        dialog = DialogUtil.initDialog(getContext(), new DialogUtil.ResWrap(0, 0,
                        0, 0, R.string.restore_default_msg),
                new DialogUtil.DialogRunnableWrap(runOnConfirm, runOnCancel, runOnNeutral, null, null));
        dialog.setCanceledOnTouchOutside(false);//点击对话框之外不取消对话框
        // The dialog is bound through the UI service's dialog wrapper rather than shown here, and
        // SHOW is reported only once that binding is done.
        uiService.getDialogWrapper().bind(dialog, null);//View绑定到对话框
        userActionCallback.onAction(UserActionService.UserAction.ACTION_RESTORE_DEFAULT_DIALOG, UserActionService.DialogAction.SHOW);
    }
    /**
     * Releases the confirmation dialog on destroy: dismisses it if it is showing and drops it.
     */
    public void releaseDialogRotate() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing the field lets the next showRestoreDefaultDialog pass its guard and build a
        // fresh dialog for the current context.
        dialog = null;
    }

    /**
     *初始化用户操作回调
     */
    public void initialize(UserActionService userActionService) {
        // Any other service type is ignored and leaves the callback as it was, so the dialog
        // runnables depend on this check passing.
        if (userActionService instanceof UserActionService.ActionCallback) {
            userActionCallback = (UserActionService.ActionCallback) userActionService;//初始化所需类的实例
        }
    }
    /**
     *设置恢复设置监听
     */
    public void setOnRestoreDefaultListener(OnRestoreDefaultListener listener) {
        onRestoreDefaultListener = listener;
    }
    /**
     *恢复设置监听
     */
    public interface OnRestoreDefaultListener {

        void onPreRestoreDefault();

        void onRestoreDefault();
    }
}
