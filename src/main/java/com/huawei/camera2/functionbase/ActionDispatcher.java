/*
 * Wraps one of three deferred calls as a Runnable: the opcode fixed at construction picks which
 * static helper run invokes, passing the stored target and argument cast to the types that helper
 * takes.
 */
package com.huawei.camera2.functionbase;


import app.ui.rulerlabel.OrientationLabelView;
import app.preview.surface.SurfaceListManagerImpl;

import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.menu.list.DoubleTipView;

import java.util.List;

/**
 * Runs a deferred call on a target object, selected by opcode.
 */
public final class ActionDispatcher implements Runnable {
    public final Object argument;
    public final Object target;
    public final int opcode;

    public ActionDispatcher(int opcode, Object target, Object argument) {

        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Opcodes 1 and 2 are matched exactly; any other value takes the default orientation label
        // call, so target and argument must then fit those casts.
        switch (opcode) {
            case 1:
                SurfaceListManagerImpl.doRemoveSurfaceList((SurfaceListManagerImpl) target, (List) argument);
                return;
            case 2:
                DoubleTipView.setTitleText((DoubleTipView) target, (String) argument);
                return;
            default:
                OrientationLabelView.showSecondaryLabel((OrientationLabelView) target,
                        (GlobalChangeEvent.OrientationChanged) argument);
        }
    }
}
