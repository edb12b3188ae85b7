package com.huawei.camera2.api.internal;

import app.camera.focus.SuperMacroController;

import android.app.Dialog;
import android.content.Context;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DialogRotate;
import com.huawei.camera2.ui.element.TipViewImpl;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.secure.android.common.util.LogsUtil;

import mivovia.material.MemoryMonitor;

import app.shortcut.MediaProviderBinder;

import unnamed.PriorityItem;
import unnamed.WatermarkResourceUtils;

/* Runs the action selected by type on the receiver with the given argument. */
public final class CallbackDispatchRunnable implements Runnable {
    /**
     * The receiver and argument types depend on type; a mismatched pair fails with
     * ClassCastException only when run() executes.
     */
    public final Object receiver;
    public final Object argument;
    public final int type;

    public CallbackDispatchRunnable(int type, Object receiver, Object argument) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any type other than 0 to 7 falls to the default branch, which expects a ProgressCallback
        // and a PriorityItem.
        switch (this.type) {
            case 0:
                TipManager.dispatchTip((TipManager) this.receiver, (TipManager.Tip) this.argument);
                break;
            case 1:
                DialogRotate.doOnDialogShow((DialogRotate) this.receiver, (Dialog) this.argument);
                break;
            case 2:
                MemoryMonitor.handleStatsMessage((MemoryMonitor) this.receiver, (String) this.argument);
                break;
            case 3:
                SuperMacroController.handleMacroMessage((SuperMacroController) this.receiver, (String) this.argument);
                break;
            case 4:
                TipViewImpl.doOnUiTypeChanged((TipViewImpl) this.receiver, (UiType) this.argument);
                break;
            case 5:
                BaseInnerDrawable.invokeHideVoiceMiniDrawable((BaseInnerDrawable) this.receiver, (Runnable) this.argument);
                break;
            case 6:
                UiServiceImpl.registerUiTypeCallback((UiServiceImpl) this.receiver, (OnUiTypeChangedCallback) this.argument);
                break;
            case 7:
                MediaProviderBinder.doBindMediaProvider((MediaProviderBinder) this.receiver, (Context) this.argument);
                break;
            default: {
                WatermarkResourceUtils.ProgressCallback progressCallback = (WatermarkResourceUtils.ProgressCallback) this.receiver;
                PriorityItem priorityItem = (PriorityItem) this.argument;
                // The tag is read but not used; the log uses the literal watermark tag instead.
                String tag = WatermarkResourceUtils.logTag;
                // A null PriorityItem throws NullPointerException here.
                String code = priorityItem.code;
                LogsUtil.d("WM_WmManager", "onPackageProcessed:" + code);
                break;
            }
        }
    }
}
