/*
 * Opens the renderer's single-choice dialog when its menu item is clicked, storing the shown
 * dialog on the renderer's shared dialog field so that a click while it is still up does nothing.
 * It also stays closed when the environment's dialog wrapper is a DialogRotateWrapper that reports
 * another dialog showing, and when the holder's index, the label count written by
 * SingleChoiceDialogRenderer.setValueAndListener, is 1 or less.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;

import com.huawei.camera2.api.uiservice.DialogWrapper;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogRotateWrapper;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

/**
 * Dialog show click listener
 * 
 */
final class DialogShowClickListener implements View.OnClickListener {
    final SingleChoiceDialogRenderer renderer;
    final RendererItemInfo holder;

    DialogShowClickListener(SingleChoiceDialogRenderer renderer, RendererItemInfo holder) {
        this.renderer = renderer;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Log.debug("SingleChoiceDialog", "show dialog in single choice");
        if (null != renderer.dialog && renderer.dialog.isShowing()) {
            Log.debug("P", "onClick: dialog is showing!");
            return;
        }

        DialogWrapper mDialogWrapper = ActivityUtil.getCameraEnvironment(renderer.context)
                .get(UiServiceInterface.class).getDialogWrapper();
        if (mDialogWrapper instanceof DialogRotateWrapper
                && ((DialogRotateWrapper) mDialogWrapper).isAnyDialogShowing()) {
            Log.debug("P", "Has dialog shown, return.");
            return;
        }
        // The index is the number of labels, so a setting with a single option never opens a
        // dialog.
        if (holder.getIndex() > 1) {
            renderer.dialog = holder.getDialogBuilder().show();
            // Touches outside do not dismiss the dialog; it closes through a choice, which
            // SingleChoiceClickListener cancels, or through the cancel button.
            renderer.dialog.setCanceledOnTouchOutside(false);
            mDialogWrapper.bind(renderer.dialog, null);
        }
    }
}
