/*
 * Drives the exposure tip: a tappable image view that shows when preview frames are too dark or
 * too bright and opens a dialog offering to reset Pro parameters. ExposureStateCallback, returned
 * by getCaptureCallback, updates the shared frameCount and exposureState fields. updateTipView
 * posts show or hide runnables to the UI thread. createTipView should run before frames or zoom
 * actions arrive, since those paths read tipView and context. registerActionCallback restarts the
 * frame warm-up, and unregisterActionCallback returns the tip to the normal state.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.UserActionService.ActionCallback;
import com.huawei.camera2.api.platform.service.UserActionService.DialogAction;
import com.huawei.camera2.api.platform.service.UserActionService.UserAction;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;

import app.belmetra.CameraLogHelper;
import app.feature.aperture.ProActionClickListener;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Functional class for handling PRO exposure tip display logic, including capture callbacks and click listeners
 *
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public final class ProExposureTip {
    private static final String TAG = "ProExposureTip";
    private static final String TIP_VIEW_TAG = "view_tag_exposure_tip";

    /**
     * exposureState starts at STATE_NORMAL. That state keeps the tip hidden and makes
     * showExposureDialog return without a dialog.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_BRIGHT = 1;
    static final int STATE_DARK = 2;

    Context context;
    private AlertDialog dialog;

    /**
     * Frames counted by ExposureStateCallback since the last registerActionCallback, used to skip
     * the first frames.
     */
    int frameCount = 0;
    private int exposureState = 0;
    boolean zoomSmoothing;
    FunctionalImageView tipView;
    /**
     * Message resource of the dialog last shown, or -1 before any dialog. It tells whether a
     * repeated tap asks for the same message.
     */
    private int dialogState = -1;

    /**
     * Makes the tip fully transparent while a zoom change is shown and restores alpha 1
     * afterwards. Visibility is untouched, and other actions or non-Boolean values are ignored.
     */
    private ActionCallback actionCallback = new ActionCallback() {
        @Override
        public void onAction(final UserAction action, Object value) {
            if (UserAction.ACTION_SHOW_ZOOM_CHANGE == action && null != value && value instanceof Boolean) {
                boolean isZoomChange = (boolean) value;
                CameraLogHelper.logDebugWithFlag("UserAction.ACTION_SHOW_ZOOM_CHANGE zoom visibility. =",
                        isZoomChange, TAG);
                tipView.setAlpha(isZoomChange ? 0 : 1);
            }
        }
    };

    /**
     * Built with this instance so that the callback shares the fields above.
     */
    private HwCaptureCallback captureCallback = new ExposureStateCallback(this);

    final void registerActionCallback(UserActionService actionService) {
        // Resetting the count makes ExposureStateCallback ignore the next five frames after each
        // registration.
        frameCount = 0;
        if (actionService != null) {
            actionService.addActionCallback(actionCallback);
        }
    }

    final void unregisterActionCallback(UserActionService actionService, Context activityContext) {
        if (actionService != null) {
            actionService.removeActionCallback(actionCallback);
        }
        // A dark or bright state is cleared so the view is hidden and a tap shows no dialog until
        // frames are sorted again.
        if (getExposureState() != STATE_NORMAL) {
            setExposureState(STATE_NORMAL);
            updateTipView(tipView, STATE_NORMAL, activityContext);
        }
    }

    final HwCaptureCallback getCaptureCallback() {
        return captureCallback;
    }

    /**
     * Synchronized so that writes from the capture callback and reads from UI code such as
     * showExposureDialog see one another.
     */
    final synchronized int getExposureState() {
        return exposureState;
    }

    final synchronized void setExposureState(int state) {
        exposureState = state;
    }

    final void setZoomSmoothing(boolean zoomSmoothing) {
        this.zoomSmoothing = zoomSmoothing;
    }

    /**
     * Builds the tip view hidden, keeps the context for later UI posts, and wires its click
     * listener with this tip, the callback, the service and the listener.
     */
    final ImageView createTipView(Context context, ActionCallback callback, UiServiceInterface uiService,
                                  ProFunctionListener listener) {
        this.context = context;

        tipView = new FunctionalImageView(context);
        tipView.setTag(TIP_VIEW_TAG);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                AppUtil.getDimensionPixelSize(2131167396),
                AppUtil.getDimensionPixelSize(2131167396));
        tipView.setLayoutParams(layoutParams);
        tipView.setImageResource(2131231793);
        int padding = AppUtil.getDimensionPixelSize(2131167395);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setVisibility(View.GONE);
        tipView.setId(R.id.pro_exposure_tip_view);
        tipView.setOnClickListener(new ProActionClickListener(this, callback, uiService, context, listener));

        return tipView;
    }

    // Hides the tip view if it is currently shown
    public static void hideTipView(ProExposureTip tip) {
        View view = tip.tipView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            tip.tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Dark and bright post their show runnables and any other value hides the view. The context is
     * cast to Activity, so callers must pass an Activity.
     */
    final static void updateTipView(FunctionalImageView tipView, int newExposureState, Context context) {
        if (newExposureState == STATE_DARK) {
            ActivityUtil.runOnUiThread((Activity) context, new ShowDarkExposureTipRunnable(tipView, context));
        } else if (newExposureState == STATE_BRIGHT) {
            ActivityUtil.runOnUiThread((Activity) context, new ShowBrightExposureTipRunnable(tipView, context));
        } else {
            ActivityUtil.runOnUiThread((Activity) context, new HideTipViewRunnable(tipView));
        }
    }

    /**
     * A tap while the same message is already showing only vibrates, and a different message
     * dismisses the old dialog first. Confirm runs ResetParamsDialogRunnable and both cancel slots
     * run CancelDialogRunnable. The dialog is bound through the UI service, touches outside it do
     * not cancel it, and SHOW is then reported to the action callback.
     */
    public static void showExposureDialog(ProExposureTip tip, final ActionCallback actionCallback,
                                          UiServiceInterface uiService, final Context context,
                                          final ProFunctionListener listener) {
        if (tip.getExposureState() == STATE_NORMAL) {
            return;
        }
        Runnable onPositiveRunnable = new ResetParamsDialogRunnable(context, listener, actionCallback);
        Runnable onNegativeRunnable = new CancelDialogRunnable(actionCallback);

        int showResId = 0;
        switch (tip.getExposureState()) {
            case STATE_BRIGHT:
                showResId = 2131886948;
                break;
            case STATE_DARK:
                showResId = 2131886949;
                break;
            default:
                break;
        }
        if (tip.dialog != null && tip.dialog.isShowing()) {
            if (tip.dialogState == showResId) {
                VibrateUtil.doClick();
                return;
            }
            tip.dialog.dismiss();
        }

        DialogUtil.DialogRunnableWrap dialogRunnableWrap = new DialogUtil.DialogRunnableWrap(
                onPositiveRunnable, onNegativeRunnable, onNegativeRunnable, null, null);
        tip.dialog = DialogUtil.initDialog(
                context, new DialogUtil.ResWrap(0, 0, 0, 0, showResId),
                dialogRunnableWrap);
        tip.dialog.setCanceledOnTouchOutside(false);
        // Recording the message lets a later tap for the same state be recognised.
        tip.dialogState = showResId;
        Log.debug(TAG, "show dialog in profunction");
        uiService.getDialogWrapper().bind(tip.dialog, null);
        actionCallback.onAction(UserAction.ACTION_RESTORE_EXPOSURE_PARAMS, DialogAction.SHOW);
        VibrateUtil.doClick();
    }
}
