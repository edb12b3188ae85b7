/*
 * Adds light-painting behaviour to the slow-shutter capturing page. On resume it drives the
 * inherited timer from the exposure time and, in light mode, sets up a flash button. The flash
 * parameter picks the button's behaviour: off shows a fixed image, manual fires the flash on each
 * click, and any other mode runs a countdown that beeps on its ticks and fires the flash when it
 * stops. Firing posts a SetParameterRequest that sets ManualFlashParameter to "on". The button
 * countdown is cancelled on pause and on entering LightPaintingProcessState.
 */
package com.huawei.camera.ui.page;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingProcessState;
import com.huawei.camera.model.parameter.SoundParameter;
import com.huawei.camera.model.parameter.menu.ExposureModesParameter;
import com.huawei.camera.model.parameter.menu.ExposureTimeParameter;
import com.huawei.camera.model.parameter.menu.FlashParameter;
import com.huawei.camera.model.parameter.menu.ManualFlashParameter;
import com.huawei.camera.ui.element.TimerImageView;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.ResourceUtil;

/**
 * Light painting camera page of slowshutter feature
 */
public class LightPaintingCapturingPage extends SlowShutterCapturingPage {

    private static final String TAG = "CAMERA3_" + LightPaintingCapturingPage.class.getSimpleName();

    private TimerImageView mLightPaintFlashButton;
    private ImageView mLightPaintFlashButtonBG;
    /**
     * Image set passed to the button's initDrIds, used only in the automatic flash mode.
     */
    private int[] lightPaintFlashButtonDrIds = {2130837732, 2130837732, 2130837741, 2130837742, 2130837743, 2130837744,
            2130837746, 2130837747, 2130837748, 2130837749, 2130837733, 2130837735, 2130837736, 2130837737, 2130837738,
            2130837739};

    public LightPaintingCapturingPage(ModePage modePage) {
        super(modePage);
    }

    @Override
    public void resume() {
        super.resume();
        mPage.show();
        // mTimer, mCameraContext and mPage are inherited. mPage.show() runs even when the timer
        // setup below is skipped.
        if (mTimer != null && mCameraContext != null) {
            ExposureModesParameter exposureModesParameter = mCameraContext
                    .getParameter(ExposureModesParameter.class);
            ExposureTimeParameter timeParameter = mCameraContext.getParameter(ExposureTimeParameter.class);
            if (exposureModesParameter != null && timeParameter != null) {
                int curExposureTime = timeParameter.getExposureTime(exposureModesParameter.get());
                // An exposure time of -1 selects start(). Any other value, for example 8, is
                // passed straight to countDown(8).
                if (curExposureTime == -1) {
                    mTimer.start();
                } else {
                    mTimer.countDown(curExposureTime);
                }
                // The flash button is set up only when both exposure parameters exist. Otherwise
                // the button fields keep their earlier values, which may be null, when pause
                // reaches releaseUI.
                initUI();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        // releaseUI runs after the superclass pause and null-checks each view first, so it copes
        // with a button that was never set up.
        releaseUI();
    }
    
    private void initUI() {
        initLightPaintFlashButton();
    }

    private void releaseUI() {
        releaseLightPaintFlashButton();
    }

    private void initLightPaintFlashButton() {
        ExposureModesParameter expModeParameter = mPage.getUiManager().getCameraContext()
                .getParameter(ExposureModesParameter.class);
        // Outside light mode nothing is looked up or registered, and both button fields keep their
        // previous values.
        if (expModeParameter.isLightMode()) {
            mLightPaintFlashButton = (TimerImageView) mPage.getView().findViewById(R.id.light_paint_flash_button);
            mLightPaintFlashButtonBG = (ImageView) mPage.getView().findViewById(R.id.light_paint_flash_BG_button);

            if (mLightPaintFlashButton != null && mLightPaintFlashButtonBG != null) {
                // The button is added to the page only when both views exist in the page's view.
                mPage.add(R.id.light_paint_flash_button);

                mLightPaintFlashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View index) {
                        Log.d(TAG, "LightPaintingCapturingPage mLightPaintFlashButton setManualFlash onClick");
                        FlashParameter flashParam = mPage.getUiManager().getCameraContext()
                                .getParameter(FlashParameter.class);
                        // A click fires the flash only while the flash parameter is manual, then
                        // swaps the button image.
                        if (flashParam.isManual()) {
                            fireFlash();
                            mLightPaintFlashButton.setImageResource(2130837752);
                        }

                    }
                });

                FlashParameter param = mPage.getUiManager().getCameraContext().getParameter(FlashParameter.class);
                // The background view is made visible only in manual mode.
                if (param.isOff()) {
                    setLightPaintFlashButtonBGVisibility(View.GONE);
                    mLightPaintFlashButton.setImageResource(2130837754);
                } else if (param.isManual()) {
                    setLightPaintFlashButtonBGVisibility(View.VISIBLE);
                    mLightPaintFlashButton.setImageResource(2130837583);
                } else {
                    // Auto mode
                    final int countDownTime = param.getCountDownTime();
                    // The image is a drawable looked up by name; for example, a countdown time of
                    // 5 gives "ic_btn_flash_auto5".
                    int drwableId = getLightPaintFlashButtonDrIDFromtTime(countDownTime);
                    setLightPaintFlashButtonBGVisibility(View.GONE);
                    mLightPaintFlashButton.setImageResource(drwableId);
                    mLightPaintFlashButton.initDrIds(lightPaintFlashButtonDrIds);
                    mLightPaintFlashButton.setListener(new TimerImageView.TimerStatusListener() {

                        @Override
                        public void onCancel() {
                            setLightPaintFlashButtonVisibility(View.GONE);
                            setLightPaintFlashButtonBGVisibility(View.GONE);

                        }

                        @Override
                        public void onTime(final int time) {

                            // A tick equal to the full countdown time plays nothing. Later ticks
                            // beep on a new thread, so the sleeps between sounds do not block the
                            // caller.
                            if (time != countDownTime) {

                                Thread thread = new Thread(new Runnable() {                                    
                                    @Override
                                    public void run() {
                                        // A tick of 2 or below plays three sounds and any other
                                        // tick plays one. With three sounds the thread sleeps 1000
                                        // / 3 = 333 ms between them and not after the last, so
                                        // they span about 0.67 s.
                                        int soundCount = playSoundCount(time, countDownTime);
                                        if (soundCount > 0) {
                                            for (int i = 0; i < soundCount; i++) {
                                                mCameraContext.getParameter(SoundParameter.class).playSound(3);
                                                if (soundCount > 1 && i < soundCount - 1) {
                                                    try {
                                                        Thread.sleep(1000 / soundCount);
                                                    } catch (Exception e) {
                                                        // An interrupted or failed sleep stops the remaining
                                                        // sounds.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    private int playSoundCount(int time, int timeSize) {
                                        int ret = 1;
                                        if (time <= 2) {
                                            ret = 3;
                                        }
                                        return ret;
                                    }
                                });
                                thread.start();
                            }
                        }

                        @Override
                        public void onStop() {
                            setLightPaintFlashButtonVisibility(View.GONE);
                            setLightPaintFlashButtonBGVisibility(View.GONE);
                            // When the countdown stops, both views are hidden and the same flash
                            // request that a manual click posts is sent.
                            fireFlash();
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onPause() {
                        }
                    });
                    // The countdown time is multiplied by 1000 as a long, so 5 becomes 5000L and
                    // large values cannot overflow an int.
                    mLightPaintFlashButton.countDown(countDownTime * 1000L);
                }
                // Shown in every flash mode once both views were found.
                setLightPaintFlashButtonVisibility(View.VISIBLE);
            }
        }
    }

    private void fireFlash() {
        CameraContext cameraContext = mPage.getUiManager().getCameraContext();
        ManualFlashParameter mFlashParam = cameraContext.getParameter(ManualFlashParameter.class);
        // The parameter is set to "on" before it goes into a freshly obtained request, which the
        // shared DeviceManager instance then posts.
        mFlashParam.set("on");
        SetParameterRequest request = SetParameterRequest.obtain();
        request.add(mFlashParam);
        DeviceManager.instance().postRequest(request);
    }

    private int getLightPaintFlashButtonDrIDFromtTime(final int countDownTime) {
        String resName = "ic_btn_flash_auto" + countDownTime;
        // The result is whatever ResourceUtil.getDrawableId reports for the built name, which
        // depends only on countDownTime.
        int drwableId = ResourceUtil.getDrawableId(mPage.getUiManager().getCameraContext().getActivity(), resName);
        return drwableId;
    }

    private void releaseLightPaintFlashButton() {
        ExposureModesParameter expModeParameter = mPage.getUiManager().getCameraContext()
                .getParameter(ExposureModesParameter.class);
        // The views may never have been found or set up, so each is checked before its visibility
        // is changed, since both setters dereference the views.
        if (expModeParameter.isLightMode()) {
            if (mLightPaintFlashButton != null) {
                setLightPaintFlashButtonVisibility(View.GONE);
            }
            if (mLightPaintFlashButtonBG != null) {
                setLightPaintFlashButtonBGVisibility(View.GONE);
            }
            if (mLightPaintFlashButton != null) {
                mLightPaintFlashButton.cancel();
            }
        }
    }

    private void setLightPaintFlashButtonVisibility(final int visibility) {
        // The change runs on the UI thread through the button's context. That context must be an
        // Activity, or the cast throws ClassCastException, and the button must be non-null when
        // this is called.
        ActivityUtil.runOnUiThread((Activity) mLightPaintFlashButton.getContext(), new Runnable() {
            @Override
            public void run() {
                mLightPaintFlashButton.setVisibility(visibility);
            }
        });
    }

    private void setLightPaintFlashButtonBGVisibility(final int visibility) {
        // Same rule as the button setter: the background view must be non-null and its context
        // must be an Activity.
        ActivityUtil.runOnUiThread((Activity) mLightPaintFlashButtonBG.getContext(), new Runnable() {
            @Override
            public void run() {
                mLightPaintFlashButtonBG.setVisibility(visibility);
            }
        });
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        // Entering LightPaintingProcessState cancels the automatic flash countdown before the
        // superclass handles the state.
        if (captureState instanceof LightPaintingProcessState) {
            if (mLightPaintFlashButton != null) {
                mLightPaintFlashButton.cancel();
            }
        }
        super.onCaptureStateChanged(captureState);
    }
}
