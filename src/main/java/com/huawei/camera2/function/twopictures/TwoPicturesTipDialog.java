/*
 * Builds the two-pictures tip as a two-option dialog on the option-select dialog supplied by the
 * TipDialog base. The left side is "off" with the original image, and the right side is "on" with
 * the wide image. Both preview images are resized to a fixed height-to-width ratio. DIALOG_NAME is
 * the simple class name and is reported through getDialogName.
 */
package com.huawei.camera2.function.twopictures;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.commonui.DialogController;
import com.huawei.camera2.commonui.RoundImageView;
import com.huawei.camera2.commonui.TipDialog;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Log;

/**
 * Class which holds ways construct the general tip dialog.
 */
public class TwoPicturesTipDialog extends TipDialog {
    private static final String TAG = TwoPicturesTipDialog.class.getSimpleName();
    public static final String DIALOG_NAME = TwoPicturesTipDialog.class.getSimpleName();

    /**
     * Constructor of tip dialog
     *
     * @param context the context
     * @param dialogStateChangedListener the dialog state listener
     * @param bus    the communication interface
     */
    public TwoPicturesTipDialog(Context context, DialogController.DialogStateChangedListener dialogStateChangedListener, Bus bus) {
        super(context, dialogStateChangedListener, bus);
    }

    /**
     * Sets each image's height to its width times rlRatio. Example: width 300 and ratio 0.69 gives
     * (int) 207.0 = 207. It returns early when the left image lacks RelativeLayout params. When
     * the right image's params are of another type, it reuses the left image's params object
     * instead.
     */
    private void updateImageLayout(RoundImageView orgImg, RoundImageView wideImg, float rlRatio) {
        Log.debug(TAG, "updateLayout frameRatio = " + rlRatio);
        ViewGroup.LayoutParams p = orgImg.getLayoutParams();
        RelativeLayout.LayoutParams s = p instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) p : null;
        if (s == null) {
            return;
        }
        s.height = (int) (s.width * rlRatio);
        orgImg.setLayoutParams(s);

        ViewGroup.LayoutParams p2 = wideImg.getLayoutParams();
        RelativeLayout.LayoutParams s2 = p2 instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) p2 : s;
        s2.height = (int) (s2.width * rlRatio);
        wideImg.setLayoutParams(s2);
    }

    @Override
    protected String getDialogTitle() {
        return AppUtil.getString(R.string.two_pictures_button);
    }

    @Override
    protected String getDialogName() {
        return DIALOG_NAME;
    }

    @Override
    public AlertDialog showTipDialog() {
        AlertDialog optionDialog = null;
        // When no option-select dialog exists, nothing is configured and null is returned.
        if (optionSelectDialog != null) {
            optionDialog = optionSelectDialog.createDialog();
            optionSelectDialog.setLeftBitmap(BitmapUtil.getBitMapById(R.drawable.img_camera_two_pictures_tips_org));
            optionSelectDialog.setRightBitmap(BitmapUtil.getBitMapById(R.drawable.img_camera_two_pictures_tips_wide));
            optionSelectDialog.setLeftText(AppUtil.getString(R.string.pop_item_off));
            optionSelectDialog.setRightText(AppUtil.getString(R.string.pop_item_on));
            optionSelectDialog.setTopText(AppUtil.getString(R.string.tips_two_pictures));
            // Only the top text is shown; the bottom text is hidden.
            optionSelectDialog.setTopTextVisibility(View.VISIBLE);
            optionSelectDialog.setBottomTextVisibility(View.GONE);
            optionSelectDialog.setLeftLayoutDescription(AppUtil.getString(R.string.two_pictures_tip_off));
            optionSelectDialog.setRightLayoutDescription(AppUtil.getString(R.string.two_pictures_tip_on));
            // 0.69 is the height-to-width ratio applied to both preview images.
            updateImageLayout(optionSelectDialog.getLeftImage(), optionSelectDialog.getRightImage(), 0.69F);
        }
        return optionDialog;
    }
}
