/*
 * Base activity for plugin screens that, on products where ProductTypeUtil.isBaliProduct() is
 * true, listens for fold-screen display mode changes while it exists and finishes itself when the
 * mode becomes 3. onCreate registers the listener with FoldScreenManager and onDestroy unregisters
 * it, both gated by the same product check and by registerCount. The listener keeps the current
 * and previous mode in fields that only it writes.
 */
package com.huawei.pluginmarket.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;

import outline.shared.text.helpers.LogHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * plugin activity base class
 */
public class PluginActivityBase extends FragmentActivity {
    private static final String TAG = PluginActivityBase.class.getSimpleName();
    /**
     * Counts registrations made by this instance: onCreate registers only while it is 0 and
     * onDestroy unregisters only once it falls back to 0, so one create/destroy pair takes it from
     * 0 to 1 to 0.
     */
    private AtomicInteger registerCount = new AtomicInteger(0);
    /**
     * -1 means no mode has been reported yet, so the first callback with any other mode counts as
     * a change.
     */
    private int currentDisplayMode = -1;
    private int lastDisplayMode = -1;

    private HwFoldScreenManagerEx.FoldDisplayModeListener foldDisplayModeListener =
            new HwFoldScreenManagerEx.FoldDisplayModeListener() {
        @Override
        public void onScreenDisplayModeChange(int displayMode) {
            Log.debug(TAG, LogHelper.newBuilder("onScreenDisplayModeChange: "
                    + "displayMode {} from ").append(currentDisplayMode).append(" to ").append(displayMode)
                    .toString());
            // Repeated reports of the same mode return early, so lastDisplayMode keeps the mode
            // from before the last real change.
            if (displayMode == currentDisplayMode) {
                return;
            }
            lastDisplayMode = currentDisplayMode;
            currentDisplayMode = displayMode;
            // The fields are updated on every product, but only products passing isBaliProduct act
            // on mode 3.
            if (!ProductTypeUtil.isBaliProduct()) {
                return;
            }
            if (currentDisplayMode == 3) {
                exitPluginActivity();
            }
        }
    };

    private void exitPluginActivity() {
        Log.debug(TAG, "exit plugin activity");
        SecurityUtil.safeFinishActivity(PluginActivityBase.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (!ProductTypeUtil.isBaliProduct()) {
            return;
        }
        if (registerCount.get() == 0) {
            Log.debug(TAG, "register fold display state change listener");
            FoldScreenManager.registerFoldDisplayStateChangeListener(foldDisplayModeListener);
        }
        registerCount.getAndIncrement();
        Log.debug(TAG, LogHelper.newBuilder("register method, register count: ").append(registerCount.get()).toString());
    }


    @Override
    protected void onDestroy() {
        Log.debug(TAG, "onDestroy");
        super.onDestroy();
        if (!ProductTypeUtil.isBaliProduct()) {
            return;
        }
        registerCount.getAndDecrement();
        Log.debug(TAG, LogHelper.newBuilder("unregister method, register count: ").append(registerCount.get()).toString());
        if (registerCount.get() == 0) {
            Log.debug(TAG, "unregister fold display state change listener");
            FoldScreenManager.unRegisterFoldDisplayStateChangeListener(foldDisplayModeListener);
        }
    }
}
