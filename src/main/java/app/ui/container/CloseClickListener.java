/*
 * Click handler that closes the screen hosting the tip area. When the TipScreenArea's context is
 * an Activity, it asks SecurityUtil to finish it. With any other context the click does nothing.
 */
package app.ui.container;

import android.app.Activity;
import android.view.View;

import com.huawei.camera2.utils.SecurityUtil;

final class CloseClickListener implements View.OnClickListener {
    final TipScreenArea controller;

    CloseClickListener(TipScreenArea tipScreenArea) {
        this.controller = tipScreenArea;
    }

    @Override
    public final void onClick(View view) {
        TipScreenArea tipScreenArea = this.controller;
        if (tipScreenArea.context instanceof Activity) {
            SecurityUtil.safeFinishActivity((Activity) tipScreenArea.context);
        }
    }
}
