/*
 * Supplies a beauty tip dialog on top of the shared TipDialog base. It gives the dialog's title
 * and name, and fills the inherited option dialog with an off/on pair of portrait images, labels
 * and accessibility descriptions.
 */
package com.huawei.camera2.function.beauty;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.commonui.DialogController;
import com.huawei.camera2.commonui.OptionSelectDialog;
import com.huawei.camera2.commonui.TipDialog;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;

public class BeautyTipDialog extends TipDialog {
    public static final String DIALOG_NAME = "BeautyTipDialog";

    public BeautyTipDialog(Context context, DialogController.DialogStateChangedListener dialogStateChangedListener,
                           Bus bus) {
        super(context, dialogStateChangedListener, bus);
    }

    @Override
    protected String getDialogTitle() {
        return AppUtil.getString(R.string.beauty_tip_title);
    }

    /**
     * Builds the AlertDialog first and then fills in the option dialog, with the off choice on the
     * left, the on choice on the right, and the bottom text hidden. Returns null when the
     * inherited option dialog is absent, so callers must check the result.
     */
    @Override
    public AlertDialog showTipDialog() {
        if (optionSelectDialog != null) {
            AlertDialog alertDialog = optionSelectDialog.createDialog();
            optionSelectDialog.setLeftBitmap(BitmapUtil.getBitMapById(R.drawable.img_camera_portrait_front_01));
            optionSelectDialog.setRightBitmap(BitmapUtil.getBitMapById(R.drawable.img_camera_portrait_front_02));
            optionSelectDialog.setLeftText(AppUtil.getString(R.string.pop_item_off));
            optionSelectDialog.setRightText(AppUtil.getString(R.string.pop_item_on));
            optionSelectDialog.setLeftLayoutDescription(AppUtil.getString(R.string.beauty_off));
            optionSelectDialog.setRightLayoutDescription(AppUtil.getString(R.string.beauty_on));
            optionSelectDialog.setBottomTextVisibility(View.GONE);
            return alertDialog;
        }
        return null;
    }

    @Override
    protected String getDialogName() {
        return DIALOG_NAME;
    }
}
