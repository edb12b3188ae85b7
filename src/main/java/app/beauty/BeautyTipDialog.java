/*
 * Customizes the common TipDialog for beauty by supplying the dialog's name and its title string.
 * When shown, it creates the dialog from the inherited OptionSelectDialog, then fills the left and
 * right options with bitmaps, texts and layout descriptions from app resources. No dialog is
 * created if that OptionSelectDialog is absent.
 */
package app.beauty;

import android.app.AlertDialog;
import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.commonui.DialogController;
import com.huawei.camera2.commonui.OptionSelectDialog;
import com.huawei.camera2.commonui.TipDialog;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;

public final class BeautyTipDialog extends TipDialog {
    public BeautyTipDialog(Context context, DialogController.DialogStateChangedListener dialogStateChangedListener, Bus bus) {
        super(context, dialogStateChangedListener, bus);
    }

    @Override
    protected final String getDialogName() {
        return "BeautyTipDialog";
    }

    @Override
    protected final String getDialogTitle() {
        return AppUtil.getString(2131886565);
    }

    @Override
    public final AlertDialog showTipDialog() {
        // Returns null when no OptionSelectDialog exists; createDialog runs before any left or
        // right content is set.
        OptionSelectDialog optionSelectDialog = this.optionSelectDialog;
        AlertDialog alertDialog = null;
        if (optionSelectDialog == null) return alertDialog;
        alertDialog = optionSelectDialog.createDialog();
        this.optionSelectDialog.setLeftBitmap(BitmapUtil.getBitMapById(2131231870));
        this.optionSelectDialog.setRightBitmap(BitmapUtil.getBitMapById(2131231871));
        this.optionSelectDialog.setLeftText(AppUtil.getString(2131887467));
        this.optionSelectDialog.setRightText(AppUtil.getString(2131887468));
        this.optionSelectDialog.setLeftLayoutDescription(AppUtil.getString(2131886563));
        this.optionSelectDialog.setRightLayoutDescription(AppUtil.getString(2131886564));
        // 8 is View.GONE, so the bottom text is hidden.
        this.optionSelectDialog.setBottomTextVisibility(8);
        return alertDialog;
    }
}
