/*
 * Builds and shows a two-option dialog that lets the user pick between an unmirrored and a
 * mirrored image, and writes the choice through a MirrorValueController. The constructor creates
 * the OptionSelectDialog with the inner click listener. show, or createTipDialog followed by a
 * show, fills in the bitmaps, texts and descriptions, and posts a task with both image views to
 * the main thread. A positive click, and a cancel on car products, runs applyMirrorSelection,
 * which switches the stored value between "on" and "off" and reports a change through
 * OnDialogResultListener. updateLayout flips one image horizontally according to the current value
 * and sizes both images from the frame dimensions.
 */
package com.huawei.camera2.function.mirror;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.camera2.api.external.controller.ActionRunnable;
import com.huawei.camera2.commonui.OptionSelectDialog;
import com.huawei.camera2.commonui.RoundImageView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResourceUtil;

import java.util.Objects;

/**
 * 镜像功能Dialog
 */

public final class MirrorTipDialog {
    public static final int OFF_VALUE = 0;
    private static final String TAG = "MirrorTipDialog";
    /**
     * Both frame sizes are read once, when the class loads, and updateLayout uses them to derive
     * the image height.
     */
    private static final int frameWidth = AppUtil.getDimensionPixelSize(2131166582);
    private static final int frameHeight = AppUtil.getDimensionPixelSize(2131166580);
    private final MirrorValueController valueController;
    private final Bitmap bitmap;
    private OptionSelectDialog optionDialog;
    private final OnDialogResultListener resultListener;
    /**
     * This is a field initializer, so it already exists when the constructor passes it to the
     * OptionSelectDialog.
     */
    private OptionSelectDialog.OptionDialogClickListener dialogClickListener = new OptionSelectDialog.OptionDialogClickListener() {
        @Override // com.huawei.camera2.commonui.OptionSelectDialog.OptionDialogClickListener
        public void onPositiveButtonClicked() {
            Log.debug(MirrorTipDialog.TAG, "PositiveButton onClick");
            applyMirrorSelection(MirrorTipDialog.this);
        }

        @Override // com.huawei.camera2.commonui.OptionSelectDialog.OptionDialogClickListener
        public void onDialogDismissed() {
            Log.debug(MirrorTipDialog.TAG, "Dialog dismissed.");
            // The result listener may be null, so it is checked before every call.
            if (MirrorTipDialog.this.resultListener != null) {
                MirrorTipDialog.this.resultListener.onDismiss();
            }
        }

        @Override // com.huawei.camera2.commonui.OptionSelectDialog.OptionDialogClickListener
        public void onDialogCancelled() {
            Log.debug(MirrorTipDialog.TAG, "Dialog canceled.");
            // On car products a cancel applies the selection like a positive click, and the toast
            // is skipped only when a radio option is checked. On other products a cancel always
            // shows the toast.
            if (ProductTypeUtil.isCarProduct()) {
                applyMirrorSelection(MirrorTipDialog.this);
                if (MirrorTipDialog.this.optionDialog.isRadioChecked()) {
                    return;
                }
            }
            Toast.makeText(ResourceUtil.getEmuiThemeContext(),
                    AppUtil.getContext().getResources().getString(2131887137),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 镜像Option的回调
     */
    public interface OnDialogResultListener {
        void onDismiss();

        void onShouldDoMirror();
    }

    /**
     * The title comes from a string resource. The bitmap may be null, in which case
     * createTipDialog sets no images.
     */
    public MirrorTipDialog(Context context, MirrorValueController valueController, Bitmap bitmap,
                           OnDialogResultListener onDialogResultListener) {
        this.valueController = valueController;
        this.bitmap = bitmap;
        this.resultListener = onDialogResultListener;
        this.optionDialog = new OptionSelectDialog(context, AppUtil.getString(2131887123),
                this.dialogClickListener);
    }

    /**
     * Creates the tip dialog and shows it.
     *
     * @return the shown dialog, or null when no option dialog exists
     */
    public AlertDialog show() {
        AlertDialog tipDialog = createTipDialog();
        if (tipDialog != null) {
            tipDialog.show();
        }
        return tipDialog;
    }

    /**
     * Returns null without building anything when optionDialog is null. Otherwise the same bitmap
     * goes on both sides, and the texts and content descriptions come from string resources.
     */
    public AlertDialog createTipDialog() {
        AlertDialog tipDialog = null;
        OptionSelectDialog optionSelectDialog = this.optionDialog;
        if (optionSelectDialog != null) {
            tipDialog = optionSelectDialog.createDialog();
            Bitmap mirrorBitmap = this.bitmap;
            if (mirrorBitmap != null) {
                this.optionDialog.setLeftBitmap(mirrorBitmap);
                this.optionDialog.setRightBitmap(mirrorBitmap);
            }
            this.optionDialog.setLeftText(AppUtil.getString(2131887135));
            this.optionDialog.setRightText(AppUtil.getString(2131887136));
            this.optionDialog.setBottomText(AppUtil.getString(2131886677));
            // 0 is View.VISIBLE, so the bottom text is shown.
            this.optionDialog.setBottomTextVisibility(0);
            this.optionDialog.setLeftLayoutDescription(
                    AppUtil.getString(2131887139));
            this.optionDialog.setRightLayoutDescription(
                    AppUtil.getString(2131887140));
            RoundImageView leftImage = this.optionDialog.getLeftImage();
            RoundImageView rightImage = this.optionDialog.getRightImage();
            // Both image views and this dialog are handed to an ActionRunnable posted to the main
            // thread, because view changes must run there.
            HandlerThreadUtil.runOnMainThread(new ActionRunnable(1, this, leftImage, rightImage));
            // Only car products let a touch outside the dialog cancel it.
            if (ProductTypeUtil.isCarProduct()) {
                tipDialog.setCanceledOnTouchOutside(true);
            } else {
                tipDialog.setCanceledOnTouchOutside(false);
            }
        }
        return tipDialog;
    }

    /**
     * A checked left radio targets "off" and a checked right radio targets "on". The value is
     * written, and onShouldDoMirror fired, only when the stored value differs from the target. For
     * example, "off" with the right radio checked becomes "on" and the listener is notified, while
     * "on" with the right radio checked changes nothing. A null value counts as not "on".
     */
    static void applyMirrorSelection(MirrorTipDialog dialog) {
        boolean shouldMirror = false;
        if (dialog.optionDialog != null && dialog.optionDialog.isLeftRadioChecked()
                && Objects.equals(dialog.valueController.getValue(), "on")) {
            dialog.valueController.setValue("off");
            shouldMirror = true;
        }
        if (dialog.optionDialog != null && dialog.optionDialog.isRightRadioChecked()
                && !Objects.equals(dialog.valueController.getValue(), "on")) {
            dialog.valueController.setValue("on");
            shouldMirror = true;
        }
        if (shouldMirror) {
            Log.debug(MirrorTipDialog.TAG, "onShouldDoMirror");
            if (dialog.resultListener != null) {
                dialog.resultListener.onShouldDoMirror();
            }
        }
    }

    public static void updateLayout(MirrorTipDialog dialog, RoundImageView leftImage, RoundImageView rightImage) {
        if (leftImage != null && rightImage != null) {
            // With "on" the left image gets scaleX -1, otherwise the right one does. A flip
            // applied earlier is not undone here.
            if (Objects.equals(dialog.valueController.getValue(), "on")) {
                leftImage.setScaleX(-1.0f);
            } else {
                rightImage.setScaleX(-1.0f);
            }
            // The height becomes frameWidth times frameHeight/frameWidth, which is about
            // frameHeight. For example, a width of 300 and a height of 400 give a ratio of
            // 1.3333334, and (int) 400.00002 = 400.
            float frameRatio = (((float) frameHeight) * 1.0f) / ((float) frameWidth);
            Log.debug(TAG, "updateLayout frameRatio = " + frameRatio);
            ViewGroup.LayoutParams leftParam = leftImage.getLayoutParams();
            RelativeLayout.LayoutParams leftParamNew = null;
            // If the left params are not RelativeLayout params, neither image is resized and the
            // method returns.
            if (leftParam instanceof RelativeLayout.LayoutParams) {
                leftParamNew = (RelativeLayout.LayoutParams) leftParam;
            }
            if (leftParamNew != null) {
                leftParamNew.height = (int) (((float) frameWidth) * frameRatio);
                leftImage.setLayoutParams(leftParamNew);
                ViewGroup.LayoutParams rightParam = rightImage.getLayoutParams();
                // When the right params are RelativeLayout params, they take the left image's new
                // height, so both images end up equally tall.
                if (rightParam instanceof RelativeLayout.LayoutParams) {
                    leftParamNew = (RelativeLayout.LayoutParams) rightParam;
                }
                leftParamNew.height = leftParam.height;
                rightImage.setLayoutParams(leftParamNew);
                return;
            }
            return;
        }
        // Reached when either image view is null; nothing is changed.
        Log.debug(TAG, "Left image or right image is null.");
    }
}
