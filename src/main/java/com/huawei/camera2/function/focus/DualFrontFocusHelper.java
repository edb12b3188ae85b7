/*
 * Handles tap focus for a dual front camera while the artistic blur effect is on. preAttach stores
 * the mode and whether the characteristics report dual-camera support. attach registers a listener
 * on "artistic_effect" that tracks the blur state, and detach cancels pending work and unregisters
 * it. A tap becomes a rectangle plus weight, written to both capture and preview flows and
 * followed by a preview capture. postDelayedResetFocus schedules a main-thread reset that writes
 * an all-zero region after the delay. Taps and reset scheduling do nothing unless both dual
 * support and blur are on.
 */
package com.huawei.camera2.function.focus;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

public class DualFrontFocusHelper {
    private static final String TAG = "OSGI_NCAM_DualFrontFocusHelper";
    private static final String SPACE = " ";
    /**
     * Delay in milliseconds before a scheduled reset runs, as passed to Handler.postDelayed.
     */
    private static final int ANIMITION_TIME = 3000;
    /**
     * Bound to the main looper, so the reset runs on the main thread whichever thread scheduled
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MenuConfigurationService menuConfigurationService;
    private boolean isArtisticBlurOpen = false;
    private boolean isDualCameraSupported = false;
    private Mode mode;
    /**
     * Kept as one instance so that removeCallbacks can cancel the exact runnable that postDelayed
     * queued.
     */
    private Runnable resetFocusRunnable = new Runnable() {
        @Override
        public void run() {
            resetFocus();
        }
    };

    public DualFrontFocusHelper(MenuConfigurationService menuConfigurationService) {
        this.menuConfigurationService = menuConfigurationService;
    }

    /**
     * Must run before attach, because attach and the tap path read the dual-camera flag set here
     * and the region writers need the mode.
     */
    public void preAttach(@NonNull Mode mode, SilentCameraCharacteristics characteristics) {
        this.mode = mode;
        isDualCameraSupported = CameraUtil.isDualCameraSupported(characteristics);
    }

    public void attach() {
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(conflictListener,
                new String[] {"artistic_effect"});
        }
        // If blur is already marked open at attach time, the region is cleared right away instead
        // of waiting for a tap.
        if (isDualCameraSupported && isArtisticBlurOpen) {
            resetFocus();
        }
    }

    public void detach() {
        // Pending resets are cancelled while the blur flag is still true, because removeResetFocus
        // does nothing once it is false.
        removeResetFocus();
        isArtisticBlurOpen = false;
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(conflictListener,
                new String[] {"artistic_effect"});
        }
    }

    public void onSingleTapUp(@NonNull MotionEvent motionEvent) {
        if (!isDualCameraSupported || !isArtisticBlurOpen) {
            return;
        }
        // Touch coordinates are truncated to whole pixels before the tap region is calculated.
        Point touchPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
        RectRegion focus = RegionCalculator.calculateTapRegion(touchPoint, 1.0F);
        setTouchFocus(focus);
    }

    public void removeResetFocus() {
        // Cancelling happens only while both flags are on. With either flag off, a reset already
        // queued still runs.
        if (isDualCameraSupported && isArtisticBlurOpen) {
            handler.removeCallbacks(resetFocusRunnable);
        }
    }

    public void postDelayedResetFocus() {
        if (isDualCameraSupported && isArtisticBlurOpen) {
            // Each call queues another run; earlier runs are not removed here.
            handler.postDelayed(resetFocusRunnable, ANIMITION_TIME);
        }
    }

    private MenuConfigurationService.MenuConfigurationListener conflictListener =
        new MenuConfigurationService.MenuConfigurationListener() {
            @Override
            public void onConfigurationChanged(int primaryId, @NonNull String subId, @NonNull String value) {
                if ("artistic_effect".equals(subId)) {
                    // Any value other than "on" closes blur. The pending reset is cancelled before
                    // the flag drops, for the same reason as in detach.
                    if ("on".equals(value)) {
                        isArtisticBlurOpen = true;
                    } else {
                        removeResetFocus();
                        isArtisticBlurOpen = false;
                    }
                }
            }

            @Override
            public void onStoredConfigurationChanged(int primaryId, @NonNull String subId, @NonNull String value) {
            }
        };

    private void resetFocus() {
        if (mode == null) {
            Log.warn(TAG, "mode is null, when reset focus");
            return;
        }
        // Five zeros, in the same layout that setTouchFocus uses, clear the touch region in both
        // flows; the preview capture then sends the change.
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FRONT_DUAL_TOUCH_REGIONS, new int[] {0, 0, 0, 0, 0});
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FRONT_DUAL_TOUCH_REGIONS, new int[] {0, 0, 0, 0, 0});
        mode.getPreviewFlow().capture(null);
    }

    private void setTouchFocus(RectRegion isoFocus) {
        if (mode == null) {
            Log.warn(TAG, "mode is null, when set focus");
            return;
        }
        if (isoFocus == null) {
            return;
        }
        // The array layout is left, top, right, bottom, weight, identical for capture and preview.
        // A null region leaves the flows unchanged.
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FRONT_DUAL_TOUCH_REGIONS,
            new int[] {isoFocus.getRect().left, isoFocus.getRect().top, isoFocus.getRect().right,
                isoFocus.getRect().bottom, isoFocus.getWeight()});
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FRONT_DUAL_TOUCH_REGIONS,
            new int[] {isoFocus.getRect().left, isoFocus.getRect().top, isoFocus.getRect().right,
                isoFocus.getRect().bottom, isoFocus.getWeight()});
        mode.getPreviewFlow().capture(null);
        Log.debug(TAG, isoFocus.getRect().left + SPACE + isoFocus.getRect().top + SPACE + isoFocus.getRect().right
            + SPACE + isoFocus.getRect().bottom + SPACE + isoFocus.getWeight());
    }
}
