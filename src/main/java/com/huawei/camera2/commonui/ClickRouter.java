/*
 * Dispatches a dialog button click by selector. 0 passes the dialog and button index to
 * DialogUtil's negative-button handler for the wrapped runnable; any other value finishes the
 * target Activity through SecurityUtil.
 */
package com.huawei.camera2.commonui;

import android.app.Activity;
import android.content.DialogInterface;

import com.huawei.camera2.utils.SecurityUtil;

public final class ClickRouter implements DialogInterface.OnClickListener {
    public final int selector;
    public final Object target;

    public ClickRouter(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (selector) {
            case 0:
                DialogUtil.onNegativeButtonClick((DialogUtil.DialogRunnableWrap) this.target, dialog, which);
                break;
            // The target must be an Activity for any selector other than 0.
            default:
                SecurityUtil.safeFinishActivity((Activity) this.target);
                break;
        }
    }
}
