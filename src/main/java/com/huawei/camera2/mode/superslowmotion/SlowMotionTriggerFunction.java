/*
 * Lets the user switch super slow motion between manual and automatic triggering, and in automatic
 * mode runs a motion check before recording. set adds or removes a pre-capture handler, a
 * capture-result callback and a back-press listener together, and it sends a mode byte to the
 * preview flow. In automatic mode, the handler sends the indicator's check-area corner, mapped to
 * preview coordinates, to the preview flow and stores the capture promise. The result callback
 * completes that promise when status 4 arrives, while a back press or shutter event during the
 * check cancels it. set relies on attach having inflated the indicator view and stored env.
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
import android.widget.TextView;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uicontroller.TouchEventRank;
import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

public class SlowMotionTriggerFunction extends FunctionBase {
    private static final String TAG = SlowMotionTriggerFunction.class.getSimpleName();
    private MotionCheckIndicatorView mMotionCheckIndicatorView = null;
    /**
     * Checked inside showTipText's UI-thread runnable, so a tip posted just before detach is not
     * shown after it.
     */
    private boolean mIsAttach = false;
    /**
     * Becomes true on the first status 4 of a check and false on status 2 or 3 or on detach. Back
     * presses cancel the check only while it is false.
     */
    private boolean mIsRecording = false;
    private boolean mIsAutoTrigger = true;
    /**
     * Set by a back press and cleared at the start of each check, so a status 4 that arrives after
     * the user backed out does not start recording.
     */
    private boolean mIsCancelByBack = false;
    /**
     * True from handle until status 4 or stopChecking; onShutterEvent reacts only while it is set.
     */
    private boolean mIsChecking = false;
    /**
     * Sent as the check area in place of a real corner point, both when a check is stopped and
     * when recording starts.
     */
    private int[] mCheckingOff = new int[]{-1, -1};
    /**
     * Promise of the capture held by handle; it is completed on status 4 and cancelled by
     * stopChecking or detach.
     */
    private Promise mAutoTriggerPromise;
    private ActivityCallbackInterface.OnBackPressedListener stopCheckingOnBackPressed =
            new ActivityCallbackInterface.OnBackPressedListener() {
        @Override
        public boolean onBackPressed() {
            Log.i(TAG, "onBackPressed mIsRecording = " + mIsRecording);
            // Only a press while not recording cancels the check, and false is returned in both
            // branches.
            if (!mIsRecording) {
                mIsCancelByBack = true;
                stopChecking();
                return false;
            }
            return false;
        }
    };

    HwCaptureCallback autoSlowMotionStatusCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            // Results without the status key are ignored.
            Byte status = result.get(CaptureResultEx.HUAWEI_SUPER_SLOW_MOTION_STATUS);
            if (status == null) {
                return;
            }
            switch (status) {
                // Status 2 clears the recording flag and passes 0 to the indicator's
                // changeVisible.
                case 2:
                    mIsRecording = false;
                    mMotionCheckIndicatorView.changeVisible(0);
                    break;
                // Status 3 ends recording, restores the idle tip that matches the current trigger
                // type and shows the indicator unchecked.
                case 3:
                    if (mIsAutoTrigger) {
                        showTipText(2131428526);
                    } else {
                        showTipText(2131428533);
                    }
                    mIsRecording = false;
                    mMotionCheckIndicatorView.setCheckStatus(false);
                    mMotionCheckIndicatorView.changeVisible(255);
                    break;
                case 4:
                    // Only the first status 4 of a check acts, and not after a back-press cancel;
                    // otherwise control falls into default and does nothing.
                    if (!mIsRecording && !mIsCancelByBack) {
                        Log.d(TAG, "motion check done, video start.");
                        mIsRecording = true;
                        mIsChecking = false;
                        ActivityUtil.runOnUiThread((Activity) env.getContext(), new Runnable() {
                            @Override
                            public void run() {
                                env.getPlatformService().getService(TipsPlatformService.class)
                                        .hideTipText();
                                env.getPlatformService().getService(TipsPlatformService.class)
                                        .showBottomTextTip(env.getContext().getString(2131428536));
                            }
                        });
                        mMotionCheckIndicatorView.setCheckStatus(true);
                        mMotionCheckIndicatorView.changeVisible(255);
                        // The off pair replaces the check area before super slow motion is
                        // enabled, and this happens only when the preview flow is a
                        // VideoPreviewFlowImpl.
                        if (env.getMode().getPreviewFlow() instanceof VideoPreviewFlowImpl) {
                            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.
                                    HUAWEI_SUPER_SLOW_CHECK_AREA, mCheckingOff);
                            VideoPreviewFlowImpl videoPreviewFlow =
                                    (VideoPreviewFlowImpl) env.getMode().getPreviewFlow();
                            videoPreviewFlow.enableSuperSlowMotion(true);
                        }
                        // Completing the promise stored by handle lets the waiting capture go on.
                        if (mAutoTriggerPromise != null) {
                            mAutoTriggerPromise.done();
                        }
                        mMotionCheckIndicatorView.setMotionViewTouchable(true);
                        break;
                    }
                default:
                    break;
            }
        }
    };
    /**
     * Registered only in automatic mode, so each capture in that mode first waits here for the
     * motion check.
     */
    private Mode.CaptureFlow.PreCaptureHandler autoTriggerPreCaptureHandle = new
            Mode.CaptureFlow.PreCaptureHandler() {
                @Override
                public int getRank() {
                    return 39;
                }

                @Override
                public void handle(CaptureParameter captureParameter, Promise promise) {
                    Log.d(TAG, "wait motion check result until onBackPress, detach or start status.");
                    // Resetting the back flag here lets a new check start recording even if the
                    // previous one was cancelled by back.
                    mIsCancelByBack = false;
                    mIsChecking = true;
                    hideTips();
                    // The indicator stops taking touches during the check, so the area cannot move
                    // while the camera watches it, and it is restored when the check ends or the
                    // function is detached.
                    mMotionCheckIndicatorView.setMotionViewTouchable(false);
                    mMotionCheckIndicatorView.changeVisible(76);
                    showTipText(2131428530);
                    env.getPlatformService().getService(TipsPlatformService.class)
                            .showBottomTextTip(env.getContext().getString(2131428528));
                    Point previewPoint = getAreaLeftTopPoint();
                    Log.i(TAG, "check area. x=" + previewPoint.x + ", y=" + previewPoint.y);
                    int[] iCheckRect = new int[]{previewPoint.x, previewPoint.y};
                    // The area is set before capture(null) so that the single request sent carries
                    // the corner point; the promise is stored last and is released only by the
                    // result callback, a back press, a shutter event or detach.
                    env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.
                            HUAWEI_SUPER_SLOW_CHECK_AREA, iCheckRect);
                    env.getMode().getPreviewFlow().capture(null);
                    mAutoTriggerPromise = promise;
                }
            };

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SUPER_SLOW_MOTION_TRIGGER;
    }

    @Override
    public UiElementInterface getUiElements(Context context) {
        return new FixedUiElements()
                .add(new UiElement()
                        .setValue("trigger_manual")
                        .setTitleId(2131427897)
                        .setDescId(2131427926))
                .add(new UiElement()
                        .setValue("trigger_auto")
                        .setTitleId(2131427897)
                        .setDescId(2131428157))
                .setViewId(R.id.feature_slowmotiontrigger);
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("trigger_manual",
                "trigger_auto"));
    }

    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // With nothing stored, the trigger defaults to automatic.
        return read("persist_on_awhile",
                "super_slow_motion_trigger",
                true,
                false,
                "trigger_auto");
    }

    /**
     * Always returns true. The indicator view must exist, so this runs only after attach.
     */
    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        boolean isOk = true;
        // Only the exact manual literal selects manual; null or any other value takes the
        // automatic branch.
        if ("trigger_manual".equals(value)) {
            mIsAutoTrigger = false;
            hideTips();
            mMotionCheckIndicatorView.changeVisible(0);
            if (env.getMode().getCaptureFlow() instanceof VideoFlow) {
                ((VideoFlow) env.getMode().getCaptureFlow()).setTriggerMode(false);
            }
            showTipText(2131428533);
            // Each branch undoes the other's registrations, so switching modes never leaves both
            // the handler and the callback active.
            env.getMode().getCaptureFlow().removePreCaptureHandler(autoTriggerPreCaptureHandle);
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_SLOW_MOTION_MODE,
                    (byte) 1);
            notifyConfigurationChanged(fromAttach, fromUser,
                    "super_slow_motion_trigger",
                    "trigger_manual");
            env.getMode().getPreviewFlow().removeCaptureCallback(autoSlowMotionStatusCallback);
            env.getUiService().removeOnBackPressListener(stopCheckingOnBackPressed);
        } else {
            mIsAutoTrigger = true;
            mMotionCheckIndicatorView.changeVisible(
                    255);
            if (env.getMode().getCaptureFlow() instanceof VideoFlow) {
                ((VideoFlow) env.getMode().getCaptureFlow()).setTriggerMode(true);
            }
            showTipText(2131428526);
            env.getMode().getCaptureFlow().addPreCaptureHandler(autoTriggerPreCaptureHandle);
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_SLOW_MOTION_MODE,
                    (byte) 2);
            notifyConfigurationChanged(fromAttach, fromUser,
                    "super_slow_motion_trigger",
                    "trigger_auto");
            env.getMode().getPreviewFlow().addCaptureCallback(autoSlowMotionStatusCallback);
            env.getUiService().addOnBackPressListener(stopCheckingOnBackPressed);
        }
        // The value is persisted only when requested, under the same keys that get reads.
        if (persist) {
            persist("persist_on_awhile",
                    "super_slow_motion_trigger",
                    true,
                    false,
                    value);
        }
        return isOk;
    }

    /**
     * Converts the indicator's current check-rect top-left corner from picture to preview
     * coordinates through the camera environment's Coordinate service; only the corner is sent,
     * not the rect's size.
     */
    private Point getAreaLeftTopPoint() {
        Rect currentArea = mMotionCheckIndicatorView.getCurrentCheckRect();
        Point leftTopPoint = new Point(currentArea.left, currentArea.top);
        Point leftTopPreviewPoint = ActivityUtil.getCameraEnvironment(env.getContext())
                .get(Coordinate.class).pictureToPreview(leftTopPoint);
        return leftTopPreviewPoint;
    }

    @Override
    public void attach(FunctionEnvironmentInterface env) {
        super.attach(env);
        // The view is inflated once and kept across detach and attach, so its check rect survives
        // re-attachment.
        if (mMotionCheckIndicatorView == null) {
            LayoutInflater inflater = (LayoutInflater) env.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMotionCheckIndicatorView = (MotionCheckIndicatorView) inflater.inflate(2130968642, null);
            TextView checkAreaBubbleTipsText = (TextView) mMotionCheckIndicatorView.
                    findViewById(R.id.check_area_bubble_tips_text);
            Util.setLKTypeFace(AppUtil.getContext(), checkAreaBubbleTipsText);
        }
        mIsAttach = true;
        // Clears a check left over from before a detach, so shutter events are not misread.
        mIsChecking = false;
        env.getBus().register(this);
        env.getUiService().addPreviewTouchListener(mMotionCheckIndicatorView, TouchEventRank.MotionCheckIndicator);
        env.getUiService().addViewIn(mMotionCheckIndicatorView, Location.PREVIEW_AREA);
    }

    private void hideTips() {
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMotionCheckIndicatorView.hideTips();
            }
        });
    }

    @Override
    public void detach(boolean forever) {
        // Removes every hook either set branch may have added, whatever the current mode.
        env.getBus().unregister(this);
        env.getUiService().removeViewIn(mMotionCheckIndicatorView, Location.PREVIEW_AREA);
        mIsAttach = false;
        mIsRecording = false;
        // Cancelling here keeps a capture held by handle from waiting after the function is gone.
        if (mAutoTriggerPromise != null) {
            mAutoTriggerPromise.cancel();
        }
        mMotionCheckIndicatorView.setMotionViewTouchable(true);
        env.getMode().getCaptureFlow().removePreCaptureHandler(autoTriggerPreCaptureHandle);
        env.getMode().getPreviewFlow().removeCaptureCallback(autoSlowMotionStatusCallback);
        env.getUiService().removeOnBackPressListener(stopCheckingOnBackPressed);
        env.getUiService().removePreviewTouchListener(mMotionCheckIndicatorView);
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                env.getPlatformService().getService(TipsPlatformService.class).hideBottomTextTip();
                mMotionCheckIndicatorView.hideTips();
            }
        });
        super.detach(forever);
    }

    @Subscribe
    public void onShutterEvent(CameraKeyEvent.ShutterEvent event) {
        Log.i(TAG, "onShutterEvent state = " + event.getState());
        // Only shutter state 1 during a check cancels it, showing a toast for 2000 ms first.
        if (mIsChecking) {
            if (event.getState() == 1) {
                env.getPlatformService().getService(TipsPlatformService.class)
                        .showToast(env.getContext().getString(2131428529), 2000);
                stopChecking();
            }
        }
    }

    /**
     * Sends the off pair in one capture, cancels the held promise and returns the indicator and
     * tip to the automatic idle state; it is shared by back-press and shutter cancels.
     */
    private void stopChecking() {
        mIsChecking = false;
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_SLOW_CHECK_AREA, mCheckingOff);
        env.getMode().getPreviewFlow().capture(null);
        if (mAutoTriggerPromise != null) {
            mAutoTriggerPromise.cancel();
        }
        mMotionCheckIndicatorView.changeVisible(255);
        mMotionCheckIndicatorView.setMotionViewTouchable(true);
        showTipText(2131428526);
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface env) {
        // Availability depends only on camera characteristics, checked through CameraUtil.
        return CameraUtil.isSuperSlowMotionAutoTriggerSupported(env.getCharacteristics());
    }

    @Subscribe
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        // Keeps the indicator's layout in step with preview size changes so its check rect maps
        // correctly.
        mMotionCheckIndicatorView.setPreviewLayoutSize(event.getSize());
    }

    /**
     * Runs on the UI thread and reads mIsAttach there, at run time rather than at call time.
     */
    private void showTipText(final int stringId) {
        ActivityUtil.runOnUiThread((Activity) env.getContext(), new Runnable() {
            @Override
            public void run() {
                if (mIsAttach) {
                    env.getPlatformService().getService(TipsPlatformService.class)
                            .showTipText(env.getContext().getString(stringId));
                }
            }
        });
    }
}
