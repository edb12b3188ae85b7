/*
 * Applies one of three view-setup actions to each item passed to accept. The classId chooses the
 * action, and the constructor's target supplies the fixed other argument.
 */
package com.huawei.camera2.ui.container;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.ProMenuBar;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.uiservice.renderer.RulerTabState;
import com.huawei.camera2.uiservice.renderer.ApertureRenderer;

import java.util.function.Consumer;

public final class MenuConsumer implements Consumer {
    public final int classId;
    public final Object target;

    public MenuConsumer(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object item) {
        int classId = this.classId;
        Object target = this.target;
        // In case 1 the target is an orientation-change event rather than a view, and each item is
        // a TextView rotated for it. In the default case the target is the View handed to
        // ApertureRenderer, and each item is a RulerTabState.
        switch (classId) {
            case 0:
                ((ProMenuBar) target).addView((ViewGroup) item);
                return;
            case 1:
                PopupButton.rotateTextView((GlobalChangeEvent.OrientationChanged) target, (TextView) item);
                return;
            default:
                ApertureRenderer.addView((View) target, (RulerTabState) item);
                return;
        }
    }
}
