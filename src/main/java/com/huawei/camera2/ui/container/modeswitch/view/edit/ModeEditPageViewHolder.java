/*
 * A plain LinearLayout used as the popup container for the group edit page, whose notch adaptation
 * does nothing, so notch height never changes its layout.
 */
package com.huawei.camera2.ui.container.modeswitch.view.edit;

import android.content.Context;
import android.widget.LinearLayout;

import com.huawei.camera2.commonui.NotchCompatible;

public class ModeEditPageViewHolder extends LinearLayout implements NotchCompatible {
    public ModeEditPageViewHolder(Context context) {
        super(context);
    }

    @Override
    public void adaptLayoutForNotch(int heightRidOfNotch) {
    //do nothing
    }
}
