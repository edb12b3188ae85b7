/*
 * Relative layout whose getPriority always reports 2 to the conflict handling inherited from
 * ConflictableRelativeLayout.
 */
package com.huawei.camera2.modebase;

import android.content.Context;

import com.huawei.camera2.ui.element.ConflictableRelativeLayout;

public class CameraMoreLayout extends ConflictableRelativeLayout {
    public CameraMoreLayout(Context context) {
        super(context);
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
