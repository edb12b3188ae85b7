/*
 * Adds a manual or auto trigger choice to super slow motion and, in auto mode, holds each capture
 * until the camera reports that motion was found in a check area the user places on the preview.
 * The option listener and attach set the same state: the slow-motion request parameter (1 for
 * manual, 2 for auto), the VideoFlow trigger mode, the tip text and whether the pre-capture
 * handler is registered. In auto mode the pre-capture handler sends the check area's left-top
 * point to the preview flow and keeps the capture's Promise. The capture callback reads a status
 * from each result and completes that promise on status 4. Back presses, shutter events and detach
 * end checking by sending the off area and cancelling the kept promise. attach reads the option
 * configuration and the indicator view, which init and prepareFunctionUi create.
 */
package com.huawei.camera2.mode.superslowmotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;


/**
 * SlowMotionTriggerExtension defines menu and functional nodes.
 */
public class SlowMotionTriggerExtension extends FunctionBase {
    private static final String TAG = SlowMotionTriggerExtension.class.getSimpleName();
    /**
     * Created once in prepareFunctionUi and used without null checks by the other methods, so
     * prepareFunctionUi has to run first.
     */
    private MotionCheckIndicatorView mMotionCheckIndicatorView = null;
    /**
     * Read inside posted runnables in showTipText, so a tip that runs after detach is dropped.
     */
    private boolean mIsAttach = false;
    /**
     * Set when status 4 starts recording and cleared on status 2 or 3 and in detach; while it is
     * true, back presses are not used to cancel checking.
     */
    private boolean mIsRecording = false;
    /**
     * Chooses which trigger tip is restored when a result reports status 3.
     */
    private boolean mIsAutoTrigger = true;
    /**
     * Set by a back press and cleared when a new check begins, so a late status 4 from a cancelled
     * check does not start recording.
     */
    private boolean mIsCancelByBack = false;
    /**
     * True from the pre-capture handler until status 4 or stopChecking; shutter events only stop
     * checking while it is true.
     */
    private boolean mIsChecking = false;
    /**
     * The promise of the capture that waits for motion: done() on status 4, cancel() in
     * stopChecking and detach. It is not cleared afterwards.
     */
    private Promise mAutoTriggerPromise;
    private TipsPlatformService mTipService;
    /**
     * Taken from the camera environment in init and used to map the check rectangle into preview
     * coordinates.
     */
    private Coordinate mCoordinateCalculator;
    /**
     * Sent as the check-area parameter to turn checking off; the same array is reused on every
     * send.
     */
    private int[] mCheckingOff = new int[]{-1, -1};

    public SlowMotionTriggerExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public Configuration getConfiguration() {
        return super.getConfiguration();
    }

    /**
     * Only the left-top corner of the view's current check rectangle is converted and sent, so the
     * camera receives a position but no size.
     */
    private Point getAreaLeftTopPoint() {
        Rect pictureArea = mMotionCheckIndicatorView.getCurrentCheckRect();
        // convert the left-top point from picture to preview coordinates
        Point pictureLeftTop = new Point(pictureArea.left, pictureArea.top);
        Point previewLeftTop = mCoordinateCalculator.pictureToPreview(pictureLeftTop);
        return previewLeftTop;
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        Log.d(TAG, "initOptionConfiguration, optionConfiguration=" + optionConfiguration);
        // Returns the already built configuration, so a repeat call reuses one instance and its
        // listener.
        if (optionConfiguration != null) {
            return optionConfiguration;
        }
        // The option values "trigger_manual" and "trigger_auto" are compared as strings in attach,
        // onBackPressed and the capture callback, so a rename must change all of those places.
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .persistType("persist_on_awhile")
                .rank(29)
                .name("super_slow_motion_trigger")
                .option(pluginContext.getString(R.string.lp_pop_item_manual), "trigger_manual", context.getDrawable(R.drawable.ic_camera_slowmotion_manual))
                .option(pluginContext.getString(R.string.pop_item_auto), "trigger_auto", context.getDrawable(R.drawable.ic_camera_slowmotion_auto))
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        // Reads the mode field once into a local; when no mode is attached the
                        // change does nothing.
                        Mode tempMode = mode;
                        if (tempMode == null) {
                            return;
                        }
                        if ("trigger_manual".equals(value)) {
                            mIsAutoTrigger = false;
                            hideTips();
                            mMotionCheckIndicatorView.changeVisible(0);
                            if (tempMode.getCaptureFlow() instanceof VideoFlow) {
                                ((VideoFlow) tempMode.getCaptureFlow()).setTriggerMode(false);
                            }
                            showTipText(R.string.super_slow_motion_manual_trigger);
                            // With the handler removed, manual captures start without waiting for
                            // a motion check.
                            tempMode.getCaptureFlow().removePreCaptureHandler(autoTriggerPreCaptureHandle);
                            // Uses the same parameter values as attach (1 manual, 2 auto), so the
                            // two places must agree.
                            tempMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_SLOW_MOTION_MODE, (byte) 1);
                            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(3, functionConfiguration.getName(), "trigger_manual");
                        } else {
                            mIsAutoTrigger = true;
                            mMotionCheckIndicatorView.changeVisible(255);
                            if (tempMode.getCaptureFlow() instanceof VideoFlow) {
                                ((VideoFlow) tempMode.getCaptureFlow()).setTriggerMode(true);
                            }
                            showTipText(R.string.super_slow_motion_auto_trigger);
                            // Registering the handler makes every auto-mode capture wait in the
                            // handler until the motion check ends.
                            tempMode.getCaptureFlow().addPreCaptureHandler(autoTriggerPreCaptureHandle);
                            tempMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_SLOW_MOTION_MODE, (byte) 2);
                            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(3, functionConfiguration.getName(), "trigger_auto");
                        }
                    }
                });
        builder.defaultValue("trigger_auto");
        // Shown as a toggle button on the effect bar.
        return builder.toggleButton(Location.EFFECT_BAR);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        mIsAttach = true;
        mIsChecking = false;
        bus.register(this);//register bus to subscribe event
        mode.getPreviewFlow().addCaptureCallback(hwCaptureCallback);
        uiController.addPreviewTouchListener(mMotionCheckIndicatorView);
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if ("trigger_auto".equals(optionConfiguration.getValue())) {
            mIsAutoTrigger = true;
            // Resets the indicator's check status, which status 4 sets to true.
            mMotionCheckIndicatorView.setCheckStatus(false);
            mMotionCheckIndicatorView.setAlpha(1);
            mMotionCheckIndicatorView.changeVisible(255);
            mMotionCheckIndicatorView.invalidatekDrawable();
            showTipText(R.string.super_slow_motion_auto_trigger);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_SLOW_MOTION_MODE, (byte) 2);
            mode.getCaptureFlow().addPreCaptureHandler(autoTriggerPreCaptureHandle);
            if (captureFlow instanceof VideoFlow) {
                ((VideoFlow) captureFlow).setTriggerMode(true);
            }
        } else {
            mIsAutoTrigger = false;
            mMotionCheckIndicatorView.changeVisible(0);
            showTipText(R.string.super_slow_motion_manual_trigger);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_SLOW_MOTION_MODE, (byte) 1);
            mode.getCaptureFlow().removePreCaptureHandler(autoTriggerPreCaptureHandle);
            if (captureFlow instanceof VideoFlow) {
                ((VideoFlow) captureFlow).setTriggerMode(false);
            }
        }
    }

    /**
     * Posts the view call through AppUtil to the UI thread, because callers such as the
     * pre-capture handler and option listener do not run on it.
     */
    private void hideTips() {
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMotionCheckIndicatorView.hideTips();
            }
        });
    }

    @Override
    public void detach() {
        bus.unregister(this);
        mIsAttach = false;
        mIsRecording = false;
        if (mAutoTriggerPromise != null) {
            mAutoTriggerPromise.cancel();
        }
        mMotionCheckIndicatorView.setMotionViewTouchable(true);
        mode.getCaptureFlow().removePreCaptureHandler(autoTriggerPreCaptureHandle);
        uiController.removePreviewTouchListener(mMotionCheckIndicatorView);
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTipService.hideBottomTextTip();
                mMotionCheckIndicatorView.hideTips();
            }
        });
        super.detach();
    }

    @Subscribe
    public void onShutterEvent(CameraKeyEvent.ShutterEvent event) {
        Log.i(TAG, "onShutterEvent state = " + event.getState());
        if (mIsChecking && event.getState() == 1) {
            mTipService.showToast(pluginContext.getString(R.string.super_slow_motion_checking_stop), 2000);
            stopChecking();
        }
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed mIsRecording = " + mIsRecording);
        if (!"trigger_manual".equals(optionConfiguration.getValue()) && !mIsRecording) {
            mIsCancelByBack = true;
            stopChecking();
            return super.onBackPressed();
        }
        return false;
    }

    /**
     * Sends the off area, issues a single capture so the value reaches the camera right away, and
     * cancels the kept promise so the held capture is abandoned. It then restores the indicator,
     * touch handling and auto tip.
     */
    private void stopChecking() {
        mIsChecking = false;
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_SLOW_CHECK_AREA, mCheckingOff);
        mode.getPreviewFlow().capture(null);
        if (mAutoTriggerPromise != null) {
            mAutoTriggerPromise.cancel();
        }
        mMotionCheckIndicatorView.changeVisible(255);
        mMotionCheckIndicatorView.setMotionViewTouchable(true);
        showTipText(R.string.super_slow_motion_auto_trigger);
    }

    @Override
    public List<UiElement> getUiElements() {
        // One UI element in the preview area, wrapping the indicator view.
        return Arrays.asList((UiElement) new UiElementImpl(0, Location.PREVIEW_AREA, mMotionCheckIndicatorView, null, null));
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        Log.d(TAG, "init");
        super.init(cameraEnvironment);
        optionConfiguration = initOptionConfiguration();
        mTipService = platformService.getService(TipsPlatformService.class);
        mCoordinateCalculator = cameraEnvironment.get(Coordinate.class);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        return CameraUtil.isSuperSlowMotionAutoTriggerSupported(silentCameraCharacteristics);
    }

    @Subscribe
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        mMotionCheckIndicatorView.setPreviewLayoutSize(event.getSize());
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        if (mMotionCheckIndicatorView == null) {
            mMotionCheckIndicatorView = (MotionCheckIndicatorView) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.check_area_bubble_tips_layout, null);
            mMotionCheckIndicatorView.setUiController(uiController);
        }
    }

    /**
     * Called for each preview result. It ignores results with no slow-motion status, and every
     * result while the option is not auto.
     */
    HwCaptureCallback hwCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            Byte type = result.get(CaptureResultEx.HUAWEI_SUPER_SLOW_MOTION_STATUS);
            if (null == type || !"trigger_auto".equals(optionConfiguration.getValue())) {
                return;
            }
            switch (type) {
                // Status 3 restores the trigger tip and returns the indicator to its unchecked
                // state.
                case 3:
                    // motion check failed
                    if (mIsAutoTrigger) {
                        showTipText(R.string.super_slow_motion_auto_trigger);
                    } else {
                        showTipText(R.string.super_slow_motion_manual_trigger);
                    }
                    mIsRecording = false;
                    mMotionCheckIndicatorView.setCheckStatus(false);
                    mMotionCheckIndicatorView.changeVisible(255);
                    break;
                case 4:
                    // motion check done
                    if (!mIsRecording && !mIsCancelByBack) {
                        Log.d(TAG, "motion check done, video start.");
                        mIsRecording = true;
                        mIsChecking = false;
                        // Tip calls are posted to the UI thread because this callback runs on the
                        // camera callback path.
                        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                            @Override
                            public void run() {
                                mTipService.hideTipText();
                                mTipService.showBottomTextTip(pluginContext.getString(R.string.super_slow_motion_recording));
                            }
                        });
                        mMotionCheckIndicatorView.setCheckStatus(true);
                        mMotionCheckIndicatorView.changeVisible(255);
                        Mode tempMode = mode;
                        if (tempMode != null && tempMode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
                            // Turns the check area off before enabling super slow motion, and only
                            // when the preview flow is a VideoPreviewFlowImpl.
                            tempMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_SLOW_CHECK_AREA, mCheckingOff);
                            VideoPreviewFlowImpl videoPreviewFlow = (VideoPreviewFlowImpl) tempMode.getPreviewFlow();
                            videoPreviewFlow.enableSuperSlowMotion(true);
                        }
                        if (mAutoTriggerPromise != null) {
                            // Completing the held promise lets the waiting capture go on, which
                            // starts the recording.
                            mAutoTriggerPromise.done();
                        }
                        mMotionCheckIndicatorView.setMotionViewTouchable(true);
                    }
                    break;
                // Status 2 clears the recording flag and hides the indicator.
                case 2:
                    // recording stopped, hide the check indicator
                    mIsRecording = false;
                    mMotionCheckIndicatorView.changeVisible(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The resource id is resolved on the UI thread, and the tip appears only if still attached
     * when the runnable runs.
     */
    private void showTipText(final int id) {
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (mIsAttach) {
                    mTipService.showTipText(pluginContext.getString(id));
                }
            }
        });
    }

    /**
     * Rank 39 places this handler among the other pre-capture handlers. It never completes the
     * promise itself; it only stores it for the capture callback or stopChecking.
     */
    private Mode.CaptureFlow.PreCaptureHandler autoTriggerPreCaptureHandle = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 39;
        }

        @Override
        public void handle(CaptureParameter captureParameter, Promise promise) {
            Log.d(TAG, "wait motion check result until onBackPress, detach or start status.");
            // Clears a back-press cancel left from an earlier check so this check's status 4 can
            // start recording.
            mIsCancelByBack = false;
            mIsChecking = true;
            hideTips();
            // Locks the indicator against touch so the check area cannot move while the camera is
            // checking it.
            mMotionCheckIndicatorView.setMotionViewTouchable(false);
            mMotionCheckIndicatorView.changeVisible(76);
            showTipText(R.string.super_slow_motion_checking_top_tips);
            mTipService.showBottomTextTip(pluginContext.getString(R.string.super_slow_motion_checking_bottom_tips));
            Point areaPoint = getAreaLeftTopPoint();
            Log.i(TAG, "check area. x=" + areaPoint.x + ", y=" + areaPoint.y);
            // The area is sent as an {x, y} pair under the same key that stopChecking and status 4
            // set to {-1, -1}.
            int[] checkAreaRequest = new int[]{areaPoint.x, areaPoint.y};
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_SLOW_CHECK_AREA, checkAreaRequest);
            // Issues a single capture so the new check area reaches the camera at once.
            mode.getPreviewFlow().capture(null);
            //make promise to wait check area result done, detach or cancel by back.
            mAutoTriggerPromise = promise;
        }
    };
}
