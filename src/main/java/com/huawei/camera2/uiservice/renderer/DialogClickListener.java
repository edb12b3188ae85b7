/*
 * Dialog click listener whose onClick has an empty body, so it ignores every click.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
