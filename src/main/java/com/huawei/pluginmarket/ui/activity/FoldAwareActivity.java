/*
 * Base activity for the plugin market pages that reacts to fold-screen events. onCreate registers
 * a foldable-state listener on every product, and onDestroy unregisters it. On Bali products only,
 * it also registers a display-mode listener, guarded by a per-instance counter, and drops it again
 * in onDestroy. The state listener changes the action bar, the requested orientation and the
 * fragment's half-fold layout through the overridable setActionBarVisible and getFoldableFragment.
 * It calls resizeToHalfFold on whatever getFoldableFragment returns, so a subclass has to return a
 * non-null fragment. The display-mode listener finishes the activity when the reported mode
 * becomes 3.
 */
package com.huawei.pluginmarket.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class FoldAwareActivity extends FragmentActivity {

    /**
     * Default display mode.
     */
    public static final int DEFAULT_DISPLAY_MODE = 0;
    private static final String TAG = "a";
    /**
     * Bound to the main looper, so subclasses can post UI changes to it from listener callbacks.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts onCreate calls on Bali products that onDestroy has not yet matched. The listener is
     * registered when the count goes from 0 to 1 and unregistered when it returns to 0.
     */
    private AtomicInteger registerCount = new AtomicInteger(0);
    /**
     * Starts at -1, so a first report of any other mode counts as a change.
     */
    private int displayMode = -1;

    /**
     * set action bar visable.
     * @param visible whether hide acton bar
     */
    public void setActionBarVisible(boolean visible) {
    }

    /**
     * get Foldable Fragment
     * @return HalfFoldFragment
     */
    public HalfFoldFragment getFoldableFragment() {
        // The base returns no fragment; subclasses return their own HalfFoldFragment.
        return null;
    }

    /**
     * Converts the current configuration orientation into a requested-orientation constant.
     * Landscape and portrait map across directly; any other value, such as undefined, gives
     * UNSPECIFIED.
     */
    public final int getScreenOrientation() {
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return screenOrientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Registered before the product check, so every product receives fold-state changes.
        FoldScreenManager.registerFoldableStateListener(foldableStateListener);
        if (!ProductTypeUtil.isBaliProduct()) {
            return;
        }
        // Only the first registration on a Bali product adds the listener, so it is never added
        // twice for this instance.
        if (registerCount.get() == 0) {
            Log.debug(TAG, "register fold display state change listener");
            FoldScreenManager.registerFoldDisplayStateChangeListener(foldDisplayModeListener);
        }
        registerCount.getAndIncrement();
        Log.debug(TAG, "register method, register count: " + registerCount.get());
    }

    @Override
    protected void onDestroy() {
        Log.debug(TAG, "onDestroy");
        super.onDestroy();
        FoldScreenManager.unregisterFoldableStateListener(foldableStateListener);
        if (!ProductTypeUtil.isBaliProduct()) {
            return;
        }
        // The count is decremented before the check, so the call that brings it back to zero is
        // the one that unregisters.
        registerCount.getAndDecrement();
        Log.debug(TAG, "unregister method, register count: " + registerCount.get());
        if (registerCount.get() == 0) {
            Log.debug(TAG, "unregister fold display state change listener");
            FoldScreenManager.unRegisterFoldDisplayStateChangeListener(foldDisplayModeListener);
        }
    }

    private HwFoldScreenManagerEx.FoldDisplayModeListener foldDisplayModeListener = new HwFoldScreenManagerEx.FoldDisplayModeListener() {
        @Override
        public void onScreenDisplayModeChange(int mode) {
            Log.debug(TAG, "onScreenDisplayModeChange: displayMode {} from " + displayMode + " to " + mode);
            // Repeated reports of the same mode are ignored. A new mode is stored before the
            // product check.
            if (mode == displayMode) {
                return;
            }
            displayMode = mode;
            if (!ProductTypeUtil.isBaliProduct()) {
                 return;
            }
             // Mode 3 finishes this activity through SecurityUtil.
             if (displayMode == 3) {
                Log.debug(TAG, "exit plugin activity");
                SecurityUtil.safeFinishActivity(FoldAwareActivity.this);
             }
        }
    };

    private HwFoldScreenManagerEx.FoldableStateListener foldableStateListener = new HwFoldScreenManagerEx.FoldableStateListener() {
        @Override
        public void onStateChange(Bundle bundle) {
            // A null bundle is logged and ignored, with no layout change.
            if (bundle == null) {
                Log.error(TAG, "Bundle extra is null, return.");
                return;
            }
            // A missing "fold_state" key reads as 0, which takes the else branch below.
            int curRotation = bundle.getInt("fold_state", 0);
            // On Alta products, state 3 locks the current orientation and switches the fragment to
            // half-fold. Any other state, or any other product, returns to UNSPECIFIED orientation
            // and the full layout.
            if (ProductTypeUtil.isAltaProduct() && curRotation == 3) {
                Log.debug(TAG, "plugin view change to portrait display");
                setActionBarVisible(true);
                int orientation = getScreenOrientation();
                setRequestedOrientation(orientation);
                getFoldableFragment().resizeToHalfFold(true, orientation);
            } else {
                setActionBarVisible(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                getFoldableFragment().resizeToHalfFold(false, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    };
}
