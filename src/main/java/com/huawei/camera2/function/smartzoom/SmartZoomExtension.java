/*
 * Runs a settings toggle for a camera subject-tracking zoom. It writes mode, enable and
 * manual-region keys into preview and capture requests, and reads tracking results from each
 * preview frame. A user tap-to-focus passes through FocusService callbacks, which record the tap,
 * unlock focus and then send the tap region as the manual target. processCaptureResult reacts to
 * the response and target keys by moving an on-screen indicator, starting or stopping zoom and
 * passing the crop region to the smart zoom callback. Touching the indicator toggles zooming; zoom
 * ratio changes, conflicting video settings, switching the option off and detach all stop it.
 */
package com.huawei.camera2.function.smartzoom;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.SmartZoomService;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.focus.RegionCalculator;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class SmartZoomExtension extends FunctionBase {
    protected static final String TAG = "OSGI_NCAM_" + SmartZoomExtension.class.getSimpleName();

    private TipsPlatformService mTipService;
    private ActivityLifeCycleService mActivityLifeCycleService;
    private FocusService mFocusService;
    /**
     * The SmartZoomService from preAttach, cast to its callback type. It receives the tracking
     * crop region while zooming, and one final call with false when zooming stops.
     */
    private SmartZoomService.SmartZoomCallback mSmartZoomCallback;
    /**
     * The MenuConfigurationService from preAttach, used through its listener interface so
     * updateConfiguration can publish the stored smart_zoom_enable value.
     */
    private MenuConfigurationService.MenuConfigurationListener mMenuConfigurationListener;

    private SmartZoomIndicator mSmartZoomIndicator;
    private Coordinate mCoordinateCalculator;
    /**
     * Active sensor array from onCameraOpened. While it is null, target rectangles are mapped to
     * the UI through mCoordinateCalculator instead of calculateCenterPoint.
     */
    private Rect mMaxSensorArray = null;
    private Size mPreviewLayoutSize;
    /**
     * Parameter map of the capture in flight. It is taken in the pre-capture handler and cleared
     * when that capture completes or fails, so startZooming can still mark that capture.
     */
    private Map<String, String> mCaptureParameters = null;

    private View mIntroduceView;

    /**
     * Last crop region built from the tracking-region result while zooming; stopZooming passes it
     * once more with false, then clears it.
     */
    private Rect mReceivedCropRegion;

    /**
     * Reporting marks that keep each statistic from being reported on every frame. The set helpers
     * switch them together and stopZooming clears them.
     */
    private boolean mIsObjectLostReported;
    private boolean mIsObjectGetReported;
    private boolean mIsAutoRecognizeReported;
    /**
     * True while a conflicting video setting is active; processCaptureResult and the focus
     * callbacks then skip their smart zoom work.
     */
    private boolean mIsSmartZoomForbidden;
    private boolean mIsSmartZooming;
    /**
     * Set when the driver answers a manual target, when the response wait times out, or when the
     * mode is switched on. Target results are read only while it is true.
     */
    private boolean mIsTargetLocationResponse;
    /**
     * Set when a manual target has been sent or the mode is switched on, and cleared by a user
     * focus tap; onUnLocked sends a new target only while it is false.
     */
    private boolean mIsTargetLocationSended;
    /**
     * Lets the first-use toast show once per resume; onPause sets it back to true.
     */
    private boolean mIsFirstTime;
    /**
     * Frames counted while waiting for a response to a sent target; setTargetLocation resets it to
     * 0.
     */
    private int mReceivedResponseCount;
    /**
     * Gates the unlocked indicator while not zooming. It is incremented on each tracked frame, and
     * the indicator shows only while the count is between 0 and 100, so a negative start delays
     * it. Starting from -3, the first two tracked frames show nothing and the third, reaching 0,
     * shows it. Once the count passes 100 the indicator is hidden.
     */
    private int mReceivedLoationCount;
    private boolean mIsSmartZoomModeOn;

    /**
     * UI point of the last user focus tap. It is used for the manual target region, and for the
     * indicator until tracking results arrive.
     */
    private Point mPreviewPoint;
    /**
     * UI point of the tracked target from the latest frame.
     */
    private Point mCurrentPoint;
    /**
     * True between startZooming and stopZooming; the indicator touch uses it to choose between
     * starting and stopping.
     */
    private boolean mIsFocusLocked;
    /**
     * Whether the focus run in progress came from a user tap; onFocused only unlocks focus for
     * those.
     */
    private boolean mIsFocusFromUser;

    /**
     * Each permit flag tracks one conflicting video setting; smart zoom is allowed only while all
     * three are true.
     */
    private boolean isResolutionPermit = true;
    private boolean isBeautyLevelPermit = true;
    private boolean isMoiveEffectPermit = true;

    /**
     * Decides whether prepareFunctionUi builds the hint tip. Change it before that call, since the
     * tip is only built while tipConfiguration is null.
     */
    private boolean needHintTip = true;


    public SmartZoomExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        optionConfiguration = initOptionConfiguration();
        mCoordinateCalculator = environment.get(Coordinate.class);

        mIsFirstTime = true;

        bus.register(this);
    }

    @Override
    public void preAttach(Mode m) {
        super.preAttach(m);
        if (null != platformService) {
            mActivityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            mFocusService = platformService.getService(FocusService.class);
            mTipService = platformService.getService(TipsPlatformService.class);
            mSmartZoomCallback = (SmartZoomService.SmartZoomCallback) platformService.getService(SmartZoomService.class);
            mMenuConfigurationListener = (MenuConfigurationService.MenuConfigurationListener) platformService.getService(MenuConfigurationService.class);
        }
        if (null != mActivityLifeCycleService) {
            mActivityLifeCycleService.addCallback(mLifeCycleCallback);
        }
    }

    @Override
    public void attach(Mode m) {
        isDetach = false;
        super.attach(m);
        if (null != mFocusService) {
            mFocusService.addStateCallback(mFocusStateCallback);
        }
        if (null != menuConfigurationService && !isDetach) {
                menuConfigurationService.addMenuConfigurationListener(mConflictListener, new String[]{"video_resolution_extension", "mivovia_resolution_extension", "beauty_extension_video"});
        }
        // Reads the persisted toggle so the driver mode key matches it when the mode attaches.
        mIsSmartZoomModeOn = "on".equals(optionConfiguration.getValue());
        if (mIsSmartZoomModeOn) {
            processSmartZoomMode(true);
        }
        // Every completed preview frame is passed to processCaptureResult.
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback(getSourceType()) {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
                processCaptureResult(result);
            }
        });

        // Before each capture, writes the toggle state and whether zooming is active into the
        // capture's parameter map. It keeps a reference to that map so startZooming can update it
        // later, and completes the promise even when the parameter is null.
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 0;
            }
            @Override
            public void handle(CaptureParameter captureParameter, Promise promise) {
                if (captureParameter != null) {
                    mCaptureParameters = captureParameter.getCaptureParameters();
                    mCaptureParameters.put("AIsmart_transmirror", mIsSmartZoomModeOn ? "on" : "off");
                    mCaptureParameters.put("smartzoom", mIsSmartZooming ? "on" : "off");
                }
                if (promise != null) {
                    promise.done();
                }
            }
        });
        // Whether the capture succeeds or fails, active zooming ends and the stored parameter map
        // is dropped.
        mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessFailed(CaptureFailure captureFailure) {
                if (mIsSmartZooming) {
                    stopZooming();
                }
                mCaptureParameters = null;
                Log.d(TAG, "onCaptureProcessFailed");
            }
            @Override
            public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
                if (mIsSmartZooming) {
                    stopZooming();
                }
                mCaptureParameters = null;
                Log.d(TAG, "onCaptureProcessCompleted");
            }
        });
    }

    @Override
    public void destroy() {
        // Unregistering here pairs with the registration in init.
        super.destroy();
        if (bus != null) {
            bus.unregister(this);
        }
    }

    /**
     * Returns this for chaining. It only takes effect before prepareFunctionUi first builds the
     * tip.
     */
    public SmartZoomExtension setNeedHintTip(boolean needHintTip) {
        this.needHintTip = needHintTip;
        return this;
    }

    /**
     * Returns null when the hint is turned off. Otherwise it returns a hint tip showing the
     * introduce view, which prepareFunctionUi creates just before calling this.
     */
    private TipConfiguration initHintTipConfiguration() {
        if (needHintTip) {
            return getBaseTipConfigurationBuilder().tipHint(mIntroduceView, true);
        }
        return null;
    }

    @Override
    public Configuration getConfiguration() {
        Configuration c = super.getConfiguration();
        c.add(tipConfiguration);
        return c;
    }

    /**
     * Handles one preview result in two stages. First, the fifth element of the manual-region
     * response decides between stopping, acting on an accepted target, or counting toward a
     * timeout. Then, once a response has arrived or timed out, the target key gives a rectangle
     * and status that move the indicator or stop zooming. The tracking-region key gives the crop
     * region sent to the smart zoom callback. The method returns early without a mode or
     * coordinate helper, or while the option is off or forbidden.
     */
    private void processCaptureResult(@NonNull TotalCaptureResult totalCaptureResult) {
        if (mCoordinateCalculator == null || mode == null) {
            return;
        }
        if (!mIsSmartZoomModeOn || mIsSmartZoomForbidden) {
            return;
        }
        try {
            int[] receivedResponse = totalCaptureResult.get(CaptureResultEx.HUAWEI_SMART_ZOOM_TRACKING_MANUAL_REGION_RESPONSE);
            if (receivedResponse != null) {
                // Status 0 and 1 both count as an answer to the sent target; any other value is
                // treated as still waiting.
                int responseStatus = receivedResponse[4];
                Log.d(TAG, "receivedResponse: " + responseStatus);
                if (responseStatus == 0 || responseStatus == 1) {
                    mIsTargetLocationResponse = true;
                }
                if (responseStatus == 0) {
                    Log.d(TAG, "stopZoom from receivedResponse is 0");
                    stopZooming();
                    return;
                } else if (responseStatus == 1) {
                    ReporterWrap.reporSmartzoomManualRecognize();
                    setObjectRecognizeReportMark();
                    // A negative start skips the per-frame unlocked indicator for the next 99
                    // tracked frames. The indicator therefore stays at the tap point shown below
                    // instead of following the tracked point.
                    mReceivedLoationCount = -100;
                    // Before zooming starts, the indicator shows at the tap point and zooming
                    // waits for a touch on it. If focus is already locked, the accepted target
                    // starts zooming directly.
                    if (!mIsFocusLocked) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mPreviewPoint != null) {
                                    if (mSmartZoomIndicator != null) {
                                        mSmartZoomIndicator.showUnlock(mPreviewPoint);
                                        if (mIsFirstTime) {
                                            showFirstEnterTips();
                                            mIsFirstTime = false;
                                        }
                                    }
                                }
                            }
                        });
                        return;
                    } else {
                        if (!mIsSmartZooming) {
                            startZooming();
                            return;
                        }
                    }
                } else {
                    // Counts frames while a sent target has no answer. After 20 counted frames,
                    // the next one hides the indicator and stops waiting, so target results are
                    // read from then on.
                    if (mIsTargetLocationSended && !mIsTargetLocationResponse) {
                        if (mReceivedResponseCount < 20) {
                            mReceivedResponseCount++;
                        } else {
                            Log.d(TAG, "receive response timeout");
                            if (mSmartZoomIndicator != null) {
                                mSmartZoomIndicator.hideImmediately();
                            }
                            mIsTargetLocationResponse = true;
                        }
                    }
                }
            }
            // Target results are ignored until a response has arrived, has timed out, or the mode
            // was just switched on.
            if (mIsTargetLocationResponse) {
                int[] receivedLocation = totalCaptureResult.get(CaptureResultEx.HUAWEI_SMART_ZOOM_TARGET);
                int[] receivedCropRegion = totalCaptureResult.get(CaptureResultEx.HUAWEI_SMART_ZOOM_TRACKING_REGION);
                // Without a target there is nothing to place, so the indicator is hidden and the
                // frame is skipped.
                if (receivedLocation == null) {
                    Log.w(TAG, "receivedLocation is null");
                    if (mSmartZoomIndicator != null) {
                        mSmartZoomIndicator.hideImmediately();
                    }
                    return;
                }
                if (receivedCropRegion == null) {
                    Log.w(TAG, "receivedCropRegion is null");
                } else {
                    Log.d(TAG, "receivedCropRegion[0]: " + receivedCropRegion[0] + ", receivedCropRegion[1]: " + receivedCropRegion[1] +
                            ", receivedCropRegion[2]: " + receivedCropRegion[2] + ", receivedCropRegion[3]: " + receivedCropRegion[3]);
                    if (mIsSmartZooming) {
                        // Converts the left, top, width, height array into a Rect. For example,
                        // 100, 200, 400, 300 gives right 500 and bottom 500. The Rect is only sent
                        // to the callback while zooming.
                        mReceivedCropRegion = new Rect(receivedCropRegion[0], receivedCropRegion[1], receivedCropRegion[0] + receivedCropRegion[2], receivedCropRegion[1] + receivedCropRegion[3]);
                        mSmartZoomCallback.onSmartZoomCallback(mReceivedCropRegion, mIsSmartZooming);
                    }
                }

                Log.d(TAG, "receivedLocation[0]: " + receivedLocation[0] + ", receivedLocation[1]: " + receivedLocation[1] +
                        ", receivedLocation[2]: " + receivedLocation[2] + ", receivedLocation[3]: " + receivedLocation[3] +
                        ", receivedLocation[4]: " + receivedLocation[4]);
                // The target array holds left, top, width and height, plus a status in its fifth
                // element.
                Rect tempRect = new Rect(receivedLocation[0], receivedLocation[1], receivedLocation[0] + receivedLocation[2], receivedLocation[1] + receivedLocation[3]);
                int status = receivedLocation[4];
                // With no sensor array known, the helper maps the driver rectangle to the UI.
                // Otherwise calculateCenterPoint scales it by the sensor array and the preview
                // size.
                if (mMaxSensorArray == null) {
                    Rect receiveRect = mCoordinateCalculator.driverToUi(tempRect);
                    mCurrentPoint = new Point(receiveRect.centerX(), receiveRect.centerY());
                } else {
                    mCurrentPoint = calculateCenterPoint(mMaxSensorArray, tempRect);
                }
                Log.d(TAG, String.format("calculate point x = (%d), y = (%d)", mCurrentPoint.x, mCurrentPoint.y));
                // Status 0 hides the indicator and resets the counter to 0, so the next tracked
                // frame shows it again. A loss is reported once per lock.
                if (status == 0) {
                    Log.d(TAG, "object lost");
                    if (mSmartZoomIndicator != null) {
                        mSmartZoomIndicator.hideImmediately();
                    }
                    mReceivedLoationCount = 0;
                    if (mIsSmartZooming && !mIsObjectLostReported) {
                        ReporterWrap.reportSmartzoomLock(false);
                        setObjectLostReportMark();
                    }
                } else if (status == 1 || status == 2) {
                    if (!mIsSmartZooming && !mIsAutoRecognizeReported) {
                        ReporterWrap.reportSmartzoomAutoRecognize();
                        setObjectRecognizeReportMark();
                    }
                    if (mIsSmartZooming && !mIsObjectGetReported) {
                        ReporterWrap.reportSmartzoomLock(true);
                        setObjectLockReportMark();
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSmartZoomIndicator != null) {
                                if (!mIsSmartZooming) {
                                    mReceivedLoationCount++;
                                    if (mReceivedLoationCount >= 0 && mReceivedLoationCount <= 100) {
                                        mSmartZoomIndicator.showUnlock(mCurrentPoint);
                                    } else if (mReceivedLoationCount > 100) {
                                        mSmartZoomIndicator.hideImmediately();
                                    }
                                    if (mIsFirstTime) {
                                        showFirstEnterTips();
                                        mIsFirstTime = false;
                                    }
                                } else {
                                    if (status == 1) {
                                        mSmartZoomIndicator.showLock(mCurrentPoint);
                                    } else {
                                        mSmartZoomIndicator.showCaution(mCurrentPoint);
                                    }
                                }
                            }
                        }
                    });
                } else if (status == 3) {
                    Log.d(TAG, "object is changed");
                    stopZooming();
                }
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "can not find any tag from hal");
        }
    }

    @Override
    public void detach() {
        isDetach = true;
        super.detach();
        if (null != mFocusService) {
            mFocusService.removeStateCallback(mFocusStateCallback);
        }
        if (null != menuConfigurationService) {
            menuConfigurationService.removeMenuConfigurationListener(mConflictListener, new String[]{"video_resolution_extension", "mivovia_resolution_extension", "beauty_extension_video"});
        }
        Log.d(TAG, "stopZoom from detach");
        stopZooming();
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics sc) {
        return CameraUtil.isSmartZoomSupported(sc);
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics sc) {
        if (sc != null) {
            mMaxSensorArray = sc.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        }
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        Log.d(TAG, "initOptionConfiguration...");
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder().
                rank(UiRankConstant.SettingsMenu.SMART_ZOOM.ordinal()).defaultValue("off");
        return builder.describedToggle(Location.SETTINGS_MENU);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        if (mIntroduceView == null) {
            mIntroduceView = UIUtil.getCommonIntroduceView(context, new int[]{R.animator.smart_focus_guide_animation},
                    new String[]{context.getString(R.string.remark_smart_zoom)}, UIUtil.ModeIntroduceType.SINGLE, bus);
        }
        if (tipConfiguration == null) {
            tipConfiguration = initHintTipConfiguration();
        }
        updateOptionConfiguration();
        if (mSmartZoomIndicator == null) {
            mSmartZoomIndicator = new SmartZoomIndicator(context);
            mSmartZoomIndicator.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    // Only a down event inside the indicator's bounds is consumed; all other
                    // events fall through.
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mSmartZoomIndicator.touchInBounds((int) ev.getX(), (int) ev.getY())) {
                            Log.d(TAG, "get touch position x: " + (int) ev.getX() + ", y: " + (int) ev.getY() + ", mIsFocusLocked: "
                                    + mIsFocusLocked);
                            // An unlocked indicator starts zooming only once the target has been
                            // answered; a locked one reports the close and stops zooming.
                            if (!mIsFocusLocked) {
                                if (!mIsSmartZooming && mIsTargetLocationResponse) {
                                    startZooming();
                                }
                            } else {
                                Log.d(TAG, "stopZoom from mSmartZoomIndicator onTouch");
                                ReporterWrap.reportSmartzoomClose();
                                stopZooming();
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public List<UiElement> getUiElements() {
        // The indicator is the only UI element, placed in the preview area. It stays null until
        // prepareFunctionUi runs.
        return Collections.singletonList((UiElement) new UiElementImpl(0, Location.PREVIEW_AREA, mSmartZoomIndicator, null, null));
    }
    /**
     * Sets the option's texts and icon, plus a listener that stops zooming when the option is
     * turned off and then writes the mode key for either value.
     */
    private void updateOptionConfiguration() {
        Log.d(TAG, "updateOptionConfiguration");
        optionConfiguration.setTitle(pluginContext.getString(R.string.title_smart_zoom));
        optionConfiguration.setIcon(pluginContext.getDrawable(R.drawable.ic_camera_setting_4d_tracking));
        optionConfiguration.setRemark(pluginContext.getString(R.string.remark_smart_zoom));

        optionConfiguration.setOptionChangeListener(new MenuConfiguration.ValueChangedListener() {
            @Override
            public void onValueChanged(String value, boolean fromUser) {
                mIsSmartZoomModeOn = "on".equals(value);
                if (!mIsSmartZoomModeOn) {
                    Log.d(TAG, "stopZoom from onValueChanged");
                    stopZooming();
                }
                processSmartZoomMode(mIsSmartZoomModeOn);
            }
        });
        optionConfiguration.updateSelection(true);
    }

    /**
     * Writes mode key 1 or 0 to both flows and reports the setting. It also sets the sent and
     * response flags to the mode state. After switching on, target results are read at once, but
     * no new target is sent until a user tap clears the flags.
     */
    private void processSmartZoomMode(boolean isModeOn) {
        if (isModeOn) {
            applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_MODE, (byte) 1);
        } else {
            applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_MODE, (byte) 0);
        }
        ReporterWrap.atSettingsChanged("AIsmart_transmirror",
                isModeOn ? "on" : "off",
                0);

        mIsTargetLocationSended = isModeOn;
        mIsTargetLocationResponse = isModeOn;
    }

    /**
     * Publishes smart_zoom_enable as on or off through the stored-configuration callback with
     * change type 1. Nothing is published if the service was missing.
     */
    private void updateConfiguration(boolean on) {
        if (on) {
            if (mMenuConfigurationListener != null) {
                mMenuConfigurationListener.onStoredConfigurationChanged(1, "smart_zoom_enable", "on");
            }
        } else {
            if (mMenuConfigurationListener != null) {
                mMenuConfigurationListener.onStoredConfigurationChanged(1, "smart_zoom_enable", "off");
            }
        }
    }
    /**
     * Source type passed to the preview capture callback.
     */
    private int getSourceType() {
        return 0;
    }


    /**
     * Turns the tap point into a region with RegionCalculator and sends it as left, top, width and
     * height. Marking it sent and resetting the counter starts the response wait in
     * processCaptureResult.
     */
    private void setTargetLocation() {
        Log.begin(TAG, "setTargetLocation");
        Rect mSelectCropRegion = RegionCalculator.calculateTapRegion(mPreviewPoint, 1.0f).getRect();
        int[] location = new int[] {mSelectCropRegion.left, mSelectCropRegion.top, mSelectCropRegion.width(), mSelectCropRegion.height()};
        applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_TRACKING_MANUAL_REGION, location);
        Log.d(TAG, "mSelectCropRegion left:" + mSelectCropRegion.left + ", top: " + mSelectCropRegion.top +
                ", width:" + mSelectCropRegion.width() + ", height:" + mSelectCropRegion.height());
        mIsTargetLocationSended = true;
        mReceivedResponseCount = 0;
        Log.end(TAG, "setTargetLocation");
    }

    /**
     * Enables zooming in the driver and marks any in-flight capture. It sets the zooming and
     * focus-locked flags together, publishes the enabled state and shows a toast.
     */
    private void startZooming() {
        Log.begin(TAG, "startZooming");
        applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_ENABLE, (byte) 1);
        Map<String, String> tempParameter = mCaptureParameters;
        if (tempParameter != null) {
            tempParameter.put("smartzoom", "on");
        }
        mIsSmartZooming = true;
        mIsFocusLocked = true;
        updateConfiguration(true);
        if (null != mTipService) {
            mTipService.showToast(context.getString(R.string.toast_smart_zoom_enter), "smart_zoom_toast", 2000);
        }
        Log.end(TAG, "startZooming");
    }

    /**
     * Requests clearing of the manual region and enable keys and hides the indicator on every
     * call. The callback and the quit toast fire only if zooming was active. Setting the counter
     * to -3 delays the unlocked indicator by two tracked frames, and the report marks, current
     * point and crop region are reset.
     */
    private void stopZooming() {
        Log.begin(TAG, "stopZooming");
        applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_TRACKING_MANUAL_REGION, new int[]{0, 0, 0, 0});
        applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_ENABLE, (byte) 0);
        if (mIsSmartZooming) {
            mIsSmartZooming = false;
            mSmartZoomCallback.onSmartZoomCallback(mReceivedCropRegion, false);
            if (null != mTipService) {
                mTipService.showToast(context.getString(R.string.toast_smart_zoom_quit), "smart_zoom_toast", 2000);
            }
        }
        mReceivedLoationCount = -3;
        if (mSmartZoomIndicator != null) {
            mSmartZoomIndicator.hideImmediately();
        }
        updateConfiguration(false);
        mIsFocusLocked = false;
        mCurrentPoint = null;
        mReceivedCropRegion = null;
        clearSmartzoomReportMark();
        Log.end(TAG, "stopZooming");
    }

    /**
     * Sets the same key on both the preview and capture flows so later captures match the preview,
     * then issues a preview capture with no callback. It does nothing when there is no mode or
     * preview flow.
     */
    private <T> void applyMetadata(CaptureRequest.Key<T> key, T value) {
        final Mode m = mode;
        if (m == null || m.getPreviewFlow() == null) {
            return;
        }
        m.getPreviewFlow().setParameter(key, value);
        m.getCaptureFlow().setParameter(key, value);
        m.getPreviewFlow().capture(null);
        Log.d(TAG, "applyMetadata end key = " + key + ", value = " + value);
    }

    /**
     * Maps the target's center from sensor coordinates to the preview layout. Degenerate
     * rectangles or an unknown layout size give (0, 0).
     */
    private Point calculateCenterPoint(Rect maxArray, Rect tempRect) {
        if (maxArray == null || tempRect == null || maxArray.width() == 0 || maxArray.height() == 0 || tempRect.width() == 0 || tempRect.height() == 0) {
            return new Point(0, 0);
        }
        if (mPreviewLayoutSize == null) {
            return new Point(0, 0);
        }

        // Example: an array from 0,0 sized 4000x3000 and a target at left 1000, top 600, size
        // 400x300 give center (1200, 750) and ratios 0.3 and 0.25. A 1080x1440 layout then yields
        // x = 1080 × 0.75 = 810 and y = 1440 × 0.3 = 432. The halving is integer division done
        // before the float conversion.
        float pointXOffset = (tempRect.width() / 2) + tempRect.left;
        float pointYOffset = (tempRect.height() / 2) + tempRect.top;
        float pointXRatio = (pointXOffset - maxArray.left) / maxArray.width();
        float pointYRatio = (pointYOffset - maxArray.top) / maxArray.height();
        Log.d(TAG, "mPreviewLayoutSize: (width = " + mPreviewLayoutSize.getWidth() + ", height = " + mPreviewLayoutSize.getHeight() + ")");
        // Sensor axes are swapped relative to the preview layout: sensor y maps to inverted preview x
        int finalPointX = (int) (mPreviewLayoutSize.getWidth() * (1 - pointYRatio));
        int finalPointY = (int) (mPreviewLayoutSize.getHeight() * pointXRatio);
        return new Point(finalPointX, finalPointY);
    }

    /**
     * First-use toast, shared by the accepted-target path and the tracking path.
     */
    private void showFirstEnterTips(){
        if (null != mTipService) {
            mTipService.showToast(context.getString(R.string.toast_smart_zoom_first_tip), "smart_zoom_toast", 2000);
        }
    }

    /**
     * Recognition resets the lost and lock marks so each can be reported again.
     */
    private void setObjectRecognizeReportMark() {
        mIsAutoRecognizeReported = true;
        mIsObjectLostReported = false;
        mIsObjectGetReported = false;
    }
    /**
     * The lost and lock marks exclude each other, so alternating loss and relock each report once
     * per change.
     */
    private void setObjectLostReportMark() {
        mIsObjectLostReported = true;
        mIsObjectGetReported = false;
    }
    private void setObjectLockReportMark() {
        mIsObjectGetReported = true;
        mIsObjectLostReported = false;
    }
    private void clearSmartzoomReportMark() {
        mIsAutoRecognizeReported = false;
        mIsObjectLostReported = false;
        mIsObjectGetReported = false;
    }

    @Subscribe
    public void onZoomRatioChanged(GlobalChangeEvent.ZoomRatioChanged event) {
        if (event == null) {
            return;
        }
        if (mIsSmartZooming) {
            Log.d(TAG, "stopzooming from onZoomRatioChanged");
            ReporterWrap.reportSmartzoomManualExit();
            stopZooming();
        }
    }

    /**
     * Tracks three video settings that conflict with smart zoom, each updating its own permit
     * flag. When all allow it and the option was disabled, the option is re-enabled with its
     * refreshed value and the mode key is reapplied. Otherwise the option is forced off and
     * disabled, zooming stops and the mode key is cleared. A null value for a watched key returns
     * before that check.
     */
    private MenuConfigurationService.MenuConfigurationListener mConflictListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int opertaionType, String key, String value) {
            if ("video_resolution_extension".equals(key)) {
                if (value == null) {
                    return;
                }
                // These resolutions forbid smart zoom; any other value permits it.
                if ("3840x2160".equals(value)||"2160x1080".equals(value)||"1920x1080_60".equals(value)||"2560x1080".equals(value)||"1680x720".equals(value)) {
                    isResolutionPermit = false;
                } else {
                    isResolutionPermit = true;
                }
            }
            if ("mivovia_resolution_extension".equals(key)) {
                if (value == null) {
                    return;
                }
                // Only the value None permits smart zoom.
                if ("None".equals(value)) {
                    isMoiveEffectPermit = true;
                } else {
                    isMoiveEffectPermit = false;
                }
            }
            if("beauty_extension_video".equals(key)){
                if (value == null) {
                    return;
                }
                // Rounds the beauty level: 0.4 rounds to 0 and permits, while 0.5 rounds to 1 and
                // forbids. A non-numeric value makes Float.valueOf throw NumberFormatException.
                float valueFloat = Float.valueOf(value);
                int level = Math.round(valueFloat);
                if (level > 0) {
                    isBeautyLevelPermit = false;
                } else {
                    isBeautyLevelPermit = true;
                }
            }
            if (isResolutionPermit && isBeautyLevelPermit && isMoiveEffectPermit) {
                // Re-enabling happens only when leaving the disabled state, so repeated permitting
                // changes do not reapply the mode.
                if (!optionConfiguration.isEnabled()) {
                    mIsSmartZoomForbidden = false;
                    refreshConfigurationValue();
                    mIsSmartZoomModeOn = "on".equals(optionConfiguration.getValue());
                    if (!mIsSmartZoomModeOn) {
                        stopZooming();
                    }
                    optionConfiguration.setEnable(true, false);
                    optionConfiguration.updateSelection(true);
                    processSmartZoomMode(mIsSmartZoomModeOn);
                }
            } else {
                mIsSmartZoomForbidden = true;
                optionConfiguration.setValue("off", false);
                optionConfiguration.setEnable(false, true);
                optionConfiguration.updateSelection(true);
                Log.d(TAG, "stopZoom from onConfigurationChanged");
                stopZooming();
                processSmartZoomMode(false);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int changedType, String key, String value) {

        }
    };

    /**
     * Drives the tap-to-target sequence. A user tap clears the target state and stops zooming,
     * onFocused unlocks focus, and onUnLocked sends the tap region as the new target.
     */
    private FocusService.FocusStateCallback mFocusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public void onStart(Point point, boolean isFromUser) {
            // Any focus start hides the indicator; only user taps change the target state.
            if (mSmartZoomIndicator != null) {
                mSmartZoomIndicator.hideImmediately();
            }
            mIsFocusFromUser = isFromUser;
            Log.d(TAG, "isFromUser: " + isFromUser);
            if (mSmartZoomIndicator != null) {
                if (isFromUser) {
                    // Without a coordinate helper the tap is ignored, just as processCaptureResult
                    // skips frames in that case.
                    if (mCoordinateCalculator == null) {
                        return;
                    }
                    mPreviewPoint = point;
                    mIsFocusLocked = false;
                    mIsTargetLocationSended = false;
                    mIsTargetLocationResponse = false;

                    stopZooming();
                }
            }
        }

        @Override
        public boolean onFocused(boolean lockAFAE, boolean isSnapShotFocus) {
            // For user focus outside snapshots, focus is unlocked immediately with no delay while
            // smart zoom is on and allowed.
            if (mIsFocusFromUser && !isSnapShotFocus) {
                if (mIsSmartZoomModeOn && !mIsSmartZoomForbidden) {
                    mFocusService.unlockFocus(0L);
                }
            }
            return false;
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onUnLocked() {
            Log.v(TAG, "onUnLocked");
            // Sends a target once per tap, since onStart clears the sent flag and
            // setTargetLocation sets it again. No target is sent while zooming or while the option
            // is off or forbidden, and the tap-point indicator is shown on the UI thread.
            if (!mIsFocusLocked && !mIsTargetLocationSended && mIsSmartZoomModeOn && !mIsSmartZoomForbidden) {
                setTargetLocation();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSmartZoomIndicator != null && mPreviewPoint != null) {
                            mSmartZoomIndicator.showFocused(mPreviewPoint);
                        }
                    }
                });
            }
        }

        @Override
        public void onEnterMeteringSeparate(boolean isEnter) {

        }

        @Override
        public void onManualFocusDistanceChanged(float distance) {

        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode focusMode) {

        }
    };

    @Subscribe
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        if (event == null) {
            return;
        }
        mPreviewLayoutSize = event.getSize();
    }

    /**
     * Only pause acts: it lets the first-use toast show again after the activity resumes.
     */
    private ActivityLifeCycleService.LifeCycleCallback mLifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
        }
        @Override
        public void onPause() {
            mIsFirstTime = true;
            Log.d(TAG, "onPause isFirstTime: " +mIsFirstTime);
        }
        @Override
        public void onDestroy() {

        }
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {

        }
    };
}
