/*
 * Keeps the camera screen awake for a while after each user interaction or capture event, and when
 * that timer runs out it clears the keep-on flag and switches to a power-saving overlay that
 * pauses the camera. Every keep-awake request removes the pending MSG_RESET_SCREEN_ON message and
 * posts a new one, so the full delay always starts again. Leaving power saving resumes the camera
 * and removes the overlay when the first preview frame arrives, or after three seconds. The class
 * also sets window brightness: a camera value in automatic mode, full brightness for a brief LCD
 * compensation flash, and a dimmed level during power saving and object recognition. onResume
 * registers it with the camera context and onPause removes it.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.CameraEventListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.PhotoReviewState;
import com.huawei.camera.model.capture.beautyme.parameter.BeautyMeParameter;
import com.huawei.camera.model.capture.bestphoto.BestPhotoProcessState;
import com.huawei.camera.model.capture.objectrecognition.ObjectRecognitionProcessState;
import com.huawei.camera.model.capture.ocr.OcrMode;
import com.huawei.camera.model.capture.video.VideoReviewState;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.LCDCompensateParameter;
import com.huawei.camera.model.parameter.menu.ZoomParameter;
import com.huawei.camera.opengl.GLRootView;
import com.huawei.camera.thirdparty.qrcode.QrCodeActivity;
import com.huawei.camera.ui.CameraEventNotifier;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenController implements CaptureEventListener, LCDCompensateParameter.LCDCompensateEventListener,
        CameraEventNotifier {
    private static final String TAG = "CAMERA3_" + ScreenController.class.getSimpleName();

    /**
     * Message codes handled by mHandler; each is posted with a delay so that it can be removed
     * again before it fires.
     */
    private final static int MSG_RESET_SCREEN_ON = 1;
    private final static int MSG_RESET_LCD_COMPENSATE_LIGHT = 2;
    private final static int MSG_REMOVE_POWER_SAVING_MODE_VIEW = 3;

    private Activity mActivity;
    private boolean mIsCapturing = false;
    /**
     * Fallback window brightness on the 0..1 scale, used when the reflective brightness lookup in
     * the constructor returns -1.
     */
    private float mCameraBrightness = 0.7f;
    private PowerManager pm;
    private Dialog mPowerSavingModeView;
    private boolean mPaused = false;
    private boolean mDestroy = false;
    /**
     * Capture state from the previous onCaptureStateChanged call, used to notice when object
     * recognition ends.
     */
    private CaptureState mCaptureState;


    /**
     * Created without a Looper, so it runs on the looper of the thread that builds this
     * controller, and its messages reach the activity window from there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            // Turn off kept screen on after delay
            case MSG_RESET_SCREEN_ON:
                // The keep-awake period has ended with no new interaction, so the screen may turn
                // off and the camera enters power saving.
                mActivity.getWindow()
                        .clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                enterPowerSavingMode();
                break;
            case MSG_RESET_LCD_COMPENSATE_LIGHT:
                resetLcdCompensateLight();
                break;
            case MSG_REMOVE_POWER_SAVING_MODE_VIEW:
                // onPause posts this removal without checking for an overlay, so nothing happens
                // unless one is shown.
                if (mPowerSavingModeView != null)
                    removePowerSavingModeView();
                break;
            default:
                Log.v(TAG, "Unhandled message: " + msg.what);
                break;
            }
        }
    };
    private CameraContext mCameraContext;
    /**
     * Delay in milliseconds before power saving starts; the constructor replaces this default with
     * the resource value.
     */
    private long SCREEN_DELAY = 2 * 60 * 1000;// 2 min

    public ScreenController(Activity activity) {
        mActivity = activity;
        mCameraContext = ((CameraActivity) activity).getCameraContext();
        // The resource holds seconds; for example 120 becomes 120000 ms.
        SCREEN_DELAY = mActivity.getResources().getInteger(
                R.integer.screen_delay) * 1000;
        pm = (PowerManager) (mActivity.getSystemService(mActivity.POWER_SERVICE));
        // Dividing the result by 255 maps it to the window's 0..1 brightness scale: 204 gives 0.8,
        // while -1 keeps the 0.7 fallback.
        int tempCameraBrightness = transformBrightness(178, 60, 240);
        mCameraBrightness = (tempCameraBrightness == INVALID_SCREEN_BRIGHTNESS) ? mCameraBrightness
                : tempCameraBrightness / 255f;
    }

    @Override
    public void onCapturePrepare() {
    }

    @Override
    public void onCaptureCanceled() {
    }

    @Override
    public void onCaptureStart() {
        Log.d(TAG, "onCaptureStart");
        // While this is true, onUserInteraction skips restarting the timer, unless the state is
        // best-photo or object-recognition processing.
        mIsCapturing = true;
        // Keeps the screen on with no timeout, so power saving cannot start in the middle of a
        // capture.
        mActivity.runOnUiThread(new Runnable() {
        	
            @Override
            public void run() {
                keepScreenOn();
            }
        });
    }

    @Override
    public void onCaptureStop() {
    }

    @Override
    public void onCaptureFinished() {
        Log.d(TAG, "onCaptureFinished");
        // Capture is over, so the timed countdown starts again from the full delay.
        mIsCapturing = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                keepScreenOnAwhile();
            }
        });
    }

    @Override
    public void onFakeDataReport(int number, int total) {
    }

    public void onUserInteraction() {
        // && binds tighter than ||, so best-photo and object-recognition processing restart the
        // timer even while capturing or finishing.
        if (!mIsCapturing && !mActivity.isFinishing()
                || mCaptureState instanceof BestPhotoProcessState
                || mCaptureState instanceof ObjectRecognitionProcessState) {
            keepScreenOnAwhile();
        }
    }

    /**
     * Cancels the pending timeout and clears the flag at once, without entering power saving.
     */
    private void resetScreenOn() {
        mHandler.removeMessages(MSG_RESET_SCREEN_ON);
        mActivity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void keepScreenOnAwhile() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Removing before re-posting keeps exactly one pending timeout, so repeated calls
                // push the deadline back rather than stacking.
                mHandler.removeMessages(MSG_RESET_SCREEN_ON);
                mActivity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mHandler.sendEmptyMessageDelayed(MSG_RESET_SCREEN_ON,
                        SCREEN_DELAY);
            }
        });
    }

    /**
     * Touches the window directly, so callers must already be on the UI thread; the flag stays
     * until a later timed call or resetScreenOn clears it.
     */
    public void keepScreenOn() {
        mHandler.removeMessages(MSG_RESET_SCREEN_ON);
        mActivity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Clears both lifecycle flags before the timer starts, because enterPowerSavingMode and
     * removePowerSavingModeView check them.
     */
    public void onResume() {
        mPaused = false;
        mDestroy = false;
        keepScreenOnAwhile();
        initializeScreenBrightness();
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
        ((CameraListener) mCameraContext).addCameraEventNotifier(this);
        mCameraContext.getParameter(LCDCompensateParameter.class)
                .setLcdCompensateListener(this);
    }

    public void onPause() {
        mPaused = true;
        // Remove the power saving view after a short delay
        mHandler.sendEmptyMessageDelayed(MSG_REMOVE_POWER_SAVING_MODE_VIEW, 500);
        resetScreenOn();
        ((CameraListener) mCameraContext).removeCameraEventNotifier(this);
        ((CameraListener) mCameraContext).removeCaptureEventListener(this);
        mCameraContext.getParameter(LCDCompensateParameter.class)
                .setLcdCompensateListener(null);
    }

    /**
     * Returns true only when a power-saving overlay is showing, so the back key exits power saving
     * instead of closing the activity.
     */
    public boolean onBackPressed() {
        if (mPowerSavingModeView != null) {
            exitPowerSavingMode();
            return true;
        }
        return false;
    }

    /**
     * Only stops removePowerSavingModeView from dismissing the dialog after this point.
     */
    public void onDestroy() {
        mDestroy = true;
    }

    /**
     * A negative window screenBrightness means no override, so the window follows the system
     * setting.
     */
    private final static int INVALID_SCREEN_BRIGHTNESS = -1;

    private void setScreenMaxBrightness(boolean enable) {
        if (enable) {
            setScreenBrightness(1f);
        } else {
            resetScreenBrightness();
        }
    }

    private void initializeScreenBrightness() {
        resetScreenBrightness();
    }

    /**
     * In manual system mode this sets -1 and the user's own level applies. In automatic mode it
     * applies mCameraBrightness instead.
     */
    private void resetScreenBrightness() {
        float brightness = INVALID_SCREEN_BRIGHTNESS;
        boolean isAutomaticMode = Settings.System.getInt(mActivity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        if (isAutomaticMode) {
            brightness = mCameraBrightness;
        }
        setScreenBrightness(brightness);
    }

    /**
     * With reduce set, the value is subtracted from the window's current brightness rather than
     * assigned, so 0.7 becomes 0.4 when 0.3 is passed.
     */
    private void setScreenBrightness(float value, boolean reduce) {
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        if (reduce) {
            localLayoutParams.screenBrightness -= value;
        } else {
            localLayoutParams.screenBrightness = value;
        }
        window.setAttributes(localLayoutParams);
    }

    private void setScreenBrightness(float value) {
        setScreenBrightness(value, false);
    }

    /**
     * Looks up a transformBrightness method on the PowerManager at runtime. If it cannot be found
     * or invoked, the logged -1 is returned.
     */
    private int transformBrightness(int max, int min, int level) {
        Log.i(TAG, "app: transformBrightness: max = " + max + ";min = " + min
                + "; level = " + level);
        int brightness = -1;
        try {
            Class clazz = pm.getClass();
            Method m = clazz.getMethod("transformBrightness", int.class, int.class, int.class);
            brightness = (Integer) m.invoke(pm, max, min, level);
        } catch (NoSuchMethodException ex) {
            Log.w(TAG, "transformBrightness,NoSuchMethodException");
        } catch (IllegalAccessException ex) {
            Log.w(TAG, "transformBrightness,IllegalAccessException");
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "transformBrightness,IllegalArgumentException");
        } catch (InvocationTargetException ex) {
            Log.w(TAG, "transformBrightness,InvocationTargetException");
        } finally {
            Log.i(TAG, "app: transformBrightness: brightness = " + brightness);
            // Returning from finally hands back whatever brightness holds at that point, including
            // the initial -1 after a caught exception.
            return brightness;
        }

    }

    @Override
    public void setLcdCompensateLight() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "set lcd Compensate");
                setLcdCompensate();

            }
        });
    }

    /**
     * Sets full brightness and a solid preview background, then posts a restore half a second
     * later, which keeps the flash short.
     */
    private void setLcdCompensate() {
        setScreenMaxBrightness(true);
        setScreenBackgroud(mActivity.getResources().getColor(R.color.lock_screen_preview_background));
        mHandler.sendEmptyMessageDelayed(MSG_RESET_LCD_COMPENSATE_LIGHT, 500);
    }

    /**
     * Undoes setLcdCompensate: the background becomes transparent and brightness goes back to the
     * system or camera value.
     */
    private void resetLcdCompensateLight() {
        setScreenBackgroud(mActivity.getResources().getColor(
                android.R.color.transparent));
        setScreenMaxBrightness(false);
    }

    private void setScreenBackgroud(int color) {
        // Makes the camera layout visible, because the compensation colour has to be seen.
        View preview = mActivity.findViewById(R.id.camera_layout);
        preview.setVisibility(View.VISIBLE);
        preview.setBackgroundColor(color);
    }

    private void enterPowerSavingMode() {

        // Only one overlay may exist at a time, and none appears while paused, while finishing, or
        // in the QR code activity.
        if (mPowerSavingModeView == null && !mPaused
                && !mActivity.isFinishing() && !(mActivity instanceof QrCodeActivity)) {
            CameraEntryParameter parameter = mCameraContext.getParameter(CameraEntryParameter.class);
            // Power saving is skipped when the camera was started by an external capture intent.
            if (parameter == null || !parameter.isExternalCaptureIntent()) {
                ((CameraManager) mCameraContext).onPause();
                showPowerSavingModeView();
                BeautyMeParameter beautyMeParameter = mCameraContext.getParameter(BeautyMeParameter.class);
                if (beautyMeParameter != null) {
                    beautyMeParameter.set("None");
                }
                ZoomParameter zoomParameter = mCameraContext.getParameter(ZoomParameter.class);
                if (zoomParameter != null) {
					zoomParameter.persistValue();
				}
                ((GLRootView)mCameraContext.getActivity().findViewById(R.id.camera_panel)).disable(true);
            }
        }
    }

    /**
     * Does nothing unless the UI manager exists. Otherwise it resumes the camera and waits for the
     * first preview before removing the overlay.
     */
    private void exitPowerSavingMode() {
        UiManager uiManager = ((CameraActivity) mActivity).getUiManager();
        if (uiManager != null) {
            uiManager.hideMenuNoAnimation();
            ((CameraManager) mCameraContext).onResume();
            ((CameraManager) mCameraContext).addFirstPreviewStartedListener(mPowerExitCameraEventListener);
            // Fallback in case no first preview arrives: the overlay is still removed after three
            // seconds.
            mHandler.postDelayed(mRemovePowerSavingModeViewRunnable, 3000);
            // Starts a new keep-awake period, so the screen stays on again after power saving
            // ends.
            keepScreenOnAwhile();
        }
    }


    private void showPowerSavingModeView() {
        mPowerSavingModeView = new Dialog(mActivity, R.style.PowerSavingDialogTheme);

        // A secure camera shows over the lock screen without dismissing it, while the normal
        // camera dismisses the keyguard.
        if (((CameraActivity) mActivity).isSecureCamera()) {
            mPowerSavingModeView.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            mPowerSavingModeView.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        mPowerSavingModeView.getWindow().setWindowAnimations(R.style.PowerSavingDialogAnimTheme);
        mPowerSavingModeView.setContentView(R.layout.power_saving_mode);
        // Cancel, usually from the back key, and a touch on the time area both leave power saving
        // the same way.
        mPowerSavingModeView.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                exitPowerSavingMode();
            }
        });
        View timeWrapper = mPowerSavingModeView.findViewById(R.id.power_saving_mode_time_in_wrapper);
        if (timeWrapper != null) {
            timeWrapper.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    exitPowerSavingMode();
                    return true;
                }
            });
        }


        Window dialogWindow = mPowerSavingModeView.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sizes the dialog to the full screen width and the parent height, so it covers the
        // preview.
        lp.width = AppUtil.getScreenWidth();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        dialogWindow.setAttributes(lp);

        mPowerSavingModeView.show();
        // Dims by 0.3 relative to the current window brightness, which resetScreenBrightness in
        // removePowerSavingModeView restores.
        setScreenBrightness(0.3f, true);

    }

    /**
     * Both exit paths end here. It removes the first-preview listener and the pending runnable, so
     * whichever path fires first cancels the other.
     */
    private void removePowerSavingModeView() {
        if (mPowerSavingModeView != null && !mDestroy) {
            mPowerSavingModeView.dismiss();
            mPowerSavingModeView = null;
        }
        ((CameraManager) mCameraContext).removeFirstPreviewStartedListener(mPowerExitCameraEventListener);
        mHandler.removeCallbacks(mRemovePowerSavingModeViewRunnable);
        resetScreenBrightness();
    }

    private Runnable mRemovePowerSavingModeViewRunnable = new Runnable() {
        @Override
        public void run() {
            removePowerSavingModeView();
        }
    }; 

    /**
     * Listener registered only while leaving power saving. The first preview frame triggers
     * removal of the overlay on mHandler.
     */
    private CameraEventListener mPowerExitCameraEventListener = new CameraEventListener() {

        @Override
        public void onCameraOpened() {
        }

        @Override
        public void onFirstPreviewStarted() {
            mHandler.post(mRemovePowerSavingModeViewRunnable);
        }

    };

    @Override
    public void onParameterChanged(Parameter mParameter, boolean setImmediately) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        // Because of precedence, the null check covers only the OCR test. OCR mode, best-photo,
        // photo review and video review each restart the timer.
        if (captureState != null && captureState.getCurrentMode() instanceof OcrMode
                || captureState instanceof BestPhotoProcessState
                || captureState instanceof PhotoReviewState
                || captureState instanceof VideoReviewState) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    keepScreenOnAwhile();
                }
            });
        }
        // Entering object recognition dims the screen by 0.3. Since mCaptureState still holds the
        // previous state, the else branch restores brightness only when leaving object
        // recognition.
        if (captureState != null && captureState instanceof ObjectRecognitionProcessState) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    keepScreenOnAwhile();
                    setScreenBrightness(0.3f, true);
                }
            });
        } else if (mCaptureState instanceof ObjectRecognitionProcessState) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetScreenBrightness();
                }
            });
        }
        // Stored last, so the checks above compare the new state with the one before it.
        mCaptureState = captureState;
    }
}
