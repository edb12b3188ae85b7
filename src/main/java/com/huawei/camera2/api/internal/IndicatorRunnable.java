package com.huawei.camera2.api.internal;

import app.camera.focus.SuperMacroController;

import android.view.View;

import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;

/* Runs the action selected by type on the receiver with the given argument and flag. */
public final class IndicatorRunnable implements Runnable {
    public final Object receiver;
    public final boolean flag;
    public final Object argument;
    public final int type;

    /**
     * This constructor takes the type last; the other constructor always sets type 1.
     */
    public IndicatorRunnable(Object receiver, Object argument, boolean flag, int type) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
        this.flag = flag;
    }

    /**
     * Type 1 routes run() to the SuperMacroController branch, which matches this receiver.
     */
    public IndicatorRunnable(SuperMacroController superMacroController, boolean flag, String message) {
        this.type = 1;
        this.receiver = superMacroController;
        this.flag = flag;
        this.argument = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any type other than 1 is treated as an IndicatorBar call with a View argument.
        switch (this.type) {
            case 1:
                SuperMacroController.dealWithUiConflict((SuperMacroController) this.receiver, this.flag, (String) this.argument);
                break;
            default:
                ((IndicatorBar) this.receiver).forceShowViewIndicator((View) this.argument, this.flag);
                break;
        }
    }
}
