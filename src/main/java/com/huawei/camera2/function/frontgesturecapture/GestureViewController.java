/*
 * Shows the gesture capture UI: first a gesture icon, then, 500 ms later, a countdown that plays a
 * sound for each remaining second except in LivePhotoMode, and finally the capture action. The
 * countdown view is inflated once, on the first startCountDown. Its status listener, focus
 * listener and cancel action stay bound to that first call's arguments, and the controller
 * registers itself on the bus at that point. Losing window focus, pressing back or calling
 * cancelCountDown removes the pending countdown start and hides the full-screen view. All delayed
 * work uses a main-looper handler.
 */
package com.huawei.camera2.function.frontgesturecapture;

import app.common.util.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.uiservice.FullScreenViewControllerInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

public class GestureViewController {
    private static final String TAG = GestureViewController.class.getSimpleName();

    /**
     * Value passed to the view's startCountDown when the delayed start fires.
     */
    private static final int FRONT_GESTURE_COUNT_DOWN_TIMER = 2;
    private static final int TIME_INTERVAL_BETWEEN_ICON_COUNTDOWN = 500;
    private GestureCountDownView gestureCountDownView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 500 ms after the icon appears, and removed by cancelCountDown and by back press, so a
     * cancel within that delay keeps the countdown from ever starting.
     */
    private Runnable startCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (gestureCountDownView == null) {
                return;
            }
            Log.debug(TAG, "gestureCountDownView.startCountDown");
            gestureCountDownView.startCountDown(FRONT_GESTURE_COUNT_DOWN_TIMER);
        }
    };

    private UiServiceInterface uiService;
    private Context context;
    private final Bus bus;

    public GestureViewController(Context context, UiServiceInterface uiService, PlatformService platformService,
            Bus bus) {
        this.context = context;
        this.uiService = uiService;
        this.bus = bus;
    }

    /**
     * Bound once per view, so later startCountDown calls keep the modeName and captureAction from
     * the call that inflated it.
     */
    private void setCountDownListener(final String modeName, final Runnable captureAction) {
        gestureCountDownView.setCountDownStatusListener(new GestureCountDownView.OnCountDownStatusListener() {
            @Override
            public void onRemainingSecondsChanged(int remainingSeconds) {
                LogHelper.logWithValue("onRemainingSecondsChanged ", remainingSeconds, TAG);
                // Plays a sound only for values above 0, e.g. reports of 2, 1 and 0 give two
                // sounds; LivePhotoMode stays silent.
                if (remainingSeconds > 0 && !"com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(modeName)) {
                    SoundUtil.playNormalSound(context, 0);
                }
            }

            @Override
            public void onCountDownFinished() {
                Log.debug(TAG, "onCountDownFinished");
                // Hides the view and clears the countdown flag before running the capture action.
                hideFullScreenView();

                gestureCountDownView.setDuringCountDownValue(false);
                captureAction.run();
            }
        });
    }

    private void hideFullScreenView() {
        // The UI service doubles as the full-screen controller; a null service simply skips
        // hiding.
        FullScreenViewControllerInterface fullScreenViewController = this.uiService;
        if (fullScreenViewController != null) {
            fullScreenViewController.hideFullScreenView();
        }
    }

    /**
     * Cancel countdown and hide view
     */
    public void cancelCountDown() {
        // Always removes a pending startCountDownRunnable. Otherwise does nothing when no view
        // exists or neither the gesture icon nor the countdown is showing.
        mainHandler.removeCallbacks(startCountDownRunnable);
        if (gestureCountDownView == null) {
            return;
        }

        if (!gestureCountDownView.isCountingDown() && !gestureCountDownView.getGestureIconExist()) {
            return;
        }
        gestureCountDownView.setDuringCountDownValue(false);
        Log.debug(TAG, "gestureCountDownView.cancelCountDown");
        gestureCountDownView.cancelCountDown();

        hideFullScreenView();
    }

    /**
     * Sticky subscription: once startCountDown registers, the latest portrait-movie event is
     * delivered at once. Its margin becomes the view's start padding, or 0 when disabled, applied
     * on the UI thread. Nothing happens when the context is not an Activity.
     */
    @Subscribe(sticky = true)
    public void onPortraitMovieModeSwitch(@NonNull final GlobalChangeEvent.PortraitMovieEvent event) {
        if (!(context instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (event.isEnable()) {
                    Log.info(TAG, "onPortraitMovieModeSwitch enable setMovieMargin "
                            + event.getMarginWidth());
                    gestureCountDownView.setPaddingRelative(event.getMarginWidth(), 0, 0, 0);
                } else {
                    Log.info(TAG, "onPortraitMovieModeSwitch disable setMovieMargin 0 ");
                    gestureCountDownView.setPaddingRelative(0, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Start a new countdown
     *
     * @param modeName mode name
     * @param captureAction capture action
     * @param cancelAction cancel action
     */
    public void startCountDown(final String modeName, final Runnable captureAction, final Runnable cancelAction) {
        Log.debug(TAG, "startCountDown");
        if (this.gestureCountDownView == null) {
            // Layout side is chosen once from configuration; later calls reuse the same view.
            int layoutId = CustomConfigurationUtilHelper.isFrontGestureRightPosition()
                    ? R.layout.gesture_layout_right : R.layout.gesture_layout_left;
            this.gestureCountDownView = (GestureCountDownView) View.inflate(
                    context, layoutId, null);
            // On focus loss, the function is notified first, recording the cancel time, and then
            // the view is cancelled.
            this.gestureCountDownView.setWindowFocusStatusListener(hasWindowFocus -> {
                if (!hasWindowFocus) {
                    cancelAction.run();
                    cancelCountDown();
                }
            });
            gestureCountDownView.setPaddingRelative(0, 0, 0, 0);
            setCountDownListener(modeName, captureAction);
            bus.register(this);
        }
        // Each start marks the view as counting and showing the icon before the full-screen view
        // is shown.
        gestureCountDownView.setDuringCountDownValue(true);
        gestureCountDownView.setGestureIconExist(true);
        gestureCountDownView.startGestureIcon();

        Log.debug(TAG, "showFullScreenView");
        uiService.showFullScreenView(new SimpleFullScreenView(gestureCountDownView) {
            @Override
            public boolean onBackPressed() {
                gestureCountDownView.setDuringCountDownValue(false);
                cancelAction.run();
                if (gestureCountDownView.getGestureIconExist()) {
                    mainHandler.removeCallbacks(startCountDownRunnable);
                    hideFullScreenView();
                    return true;
                }
                if (gestureCountDownView.isCountingDown()) {
                    cancelCountDown();
                    return true;
                }
                return false;
            }
        });

        // start the countdown 500ms after the gesture icon is shown
        mainHandler.postDelayed(startCountDownRunnable, TIME_INTERVAL_BETWEEN_ICON_COUNTDOWN);
    }
}
