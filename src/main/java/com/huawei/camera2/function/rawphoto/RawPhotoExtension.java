/*
 * Adds an optional RAW capture to the camera: while its settings toggle is on, each completed
 * still capture is paired with the sensor's raw image and written as a DNG file. preAttach and the
 * menu listener decide whether raw is enabled and register a raw-data handler with the mode's
 * capture flow. Once the session is configured, a capture callback, a capture-process callback and
 * a pre-capture handler are added. The capture result and the raw image arrive separately and are
 * both handed to one shared save thread, where whichever comes second triggers the save. A barrier
 * blocks all user actions from pre-capture until the save finishes, fails or times out after five
 * seconds, and detach waits on a condition variable for pending save-thread work.
 */
package com.huawei.camera2.function.rawphoto;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.DngCreator;
import android.hardware.camera2.TotalCaptureResult;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.RawService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureImage;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.storageservice.RealStorageService;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import android.content.Context;

/**
 * init must run before prepareFunctionUi and preAttach, since both read optionConfiguration.
 * isAvailable only reflects a camera after onCameraOpened has run, and rawSupported stays false
 * until then.
 */
public class RawPhotoExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_RawPhotoExtension";

    /**
     * Indicator shown over the preview while raw saving is enabled; created in initRawIcon and
     * hidden whenever raw is off or super high ISO is on.
     */
    private ImageView rawIcon;
    /**
     * Result of the capability check in init(SilentCameraCharacteristics); isAvailable returns it
     * unchanged.
     */
    private boolean rawSupported;
    private TipsPlatformService tipService;
    /**
     * Label in the capture state bar, shown from the start of a DNG write until its save callback
     * runs or the five-second timeout fires.
     */
    private TextView savingStateTextView;
    /**
     * Five-second timeout for the current capture; a new one is created on the save thread for
     * each completed capture and cancelled once the DNG is saved, or in detach.
     */
    private Timer getRawTimer;
    /**
     * True from onCaptureCompleted until the save callback, the timeout or detach clears it. While
     * it is set, turning raw off keeps the raw-data handler registered so the pending image can
     * still arrive.
     */
    private boolean isSavingRaw;
    /**
     * Set by detach and cleared by attach; a save that finishes after detach uses it to unregister
     * the raw handler and drop the mode itself.
     */
    private boolean detached;
    /**
     * One capture callback per attach: onConfigured adds it only when this is null, and detach
     * resets it so the next session gets a fresh one.
     */
    private HwCaptureCallback captureCallback;
    private UserActionService userActionService;
    /**
     * Blocks every user action from pre-capture until the raw save ends, fails or times out;
     * inserted in mPreCaptureHandler and removed on each of those paths.
     */
    private UserActionBarrier barrierAllEvent = new UserActionBarrier(UserActionBarrier.Type.ALL);
    /**
     * Wall-clock time of the latest capture start, passed to the storage call as the DNG's
     * timestamp.
     */
    private long captureStartTimeStamp;
    /**
     * Starts open. It is closed when a capture result is posted to the save thread and reopened
     * once that post has run, so detach can block until that work settles.
     */
    private final ConditionVariable waitSavingRawImageDone = new ConditionVariable(true);
    private StorageService storageService;
    private RawService rawService;
    /**
     * EXIF rotation for the DNG, recomputed on each known orientation change.
     */
    private int orientation;
    /**
     * The raw image and the capture result are filled independently on the save thread and both
     * cleared after a save starts; a save needs both.
     */
    private CaptureImage rawImage = null;
    private TotalCaptureResult rawResult = null;
    /**
     * Set when the timeout drops a result whose image never came, so the next image to arrive is
     * treated as that late one and discarded rather than paired with a later result.
     */
    private boolean rawImageTimedOut;

    /**
     * Shared by all instances and created lazily; every post touching the image/result pair goes
     * to this one thread, so those fields are updated in order.
     */
    private static HandlerThread saveRawThread = null;
    private static Handler saveRawHandler = null;

    /**
     * Receives the raw image from the capture flow and hands it to the save thread, where it
     * either completes a waiting result or waits for one.
     */
    private Mode.CaptureFlow.RawDataPostProcessHandler rawPostProcessHandler = new Mode.CaptureFlow.RawDataPostProcessHandler() {

        @Override
        public void handle(final CaptureImage image) {
            Log.d(TAG, "image got");
            // Posting keeps this handoff on the same thread as the result handling in
            // RawCaptureCallback, so rawImage, rawResult and the timeout flag are not changed
            // concurrently by those two paths.
            getSaveRawHandler().post(new Runnable() {

                @Override
                public void run() {
                    // The flag is consumed here: the first late image clears it, so only one image
                    // is dropped per timeout.
                    if (rawImageTimedOut) {
                        // This image belongs to a capture whose result was already given up on.
                        rawImageTimedOut = false;
                        Log.d(TAG, "late rawImage dropped");
                        return;
                    }
                    // If the result is not there yet, doSaveImage returns early and the result's
                    // own post saves this image later.
                    rawImage = image;
                    doSaveImage(getRawTimer);
                }
            });
        }
    };
    /**
     * Lifts the user-action barrier when the capture fails, fails to prepare or is cancelled,
     * since no raw save will follow to remove it. On normal completion the barrier stays until the
     * DNG is saved or the wait times out.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            userActionService.removeBarrier(barrierAllEvent);
        }

        @Override
        public void onCaptureProcessPrepare() {
        }

        @Override
        public void onCaptureProcessPrepareFailed() {
            userActionService.removeBarrier(barrierAllEvent);
        }

        @Override
        public void onCapturePostProcessCanceled() {
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
        }

        @Override
        public void onCaptureProcessCanceled() {
            userActionService.removeBarrier(barrierAllEvent);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
        }

        @Override
        public void onCapturePostProcessCompleted() {
        }

    };

    /**
     * Rank 100 among pre-capture handlers; inserts the barrier before the capture begins and
     * resolves the promise at once, so the capture is not held up.
     */
    private Mode.CaptureFlow.PreCaptureHandler mPreCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 100;
        }

        @Override
        public void handle(CaptureParameter parameter, Promise pro) {
            userActionService.insertBarrier(barrierAllEvent);
            if (pro != null) {
                pro.done();
            }
        }
    };

    /**
     * Keeps raw and super high ISO mutually exclusive. While super high ISO is on, the raw toggle
     * is forced off, greyed out and given an explanatory remark; when super high ISO goes off, the
     * persisted raw choice comes back.
     */
    private MenuConfigurationService.MenuConfigurationListener conflictListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int scope, final String key, final String value) {

            if ("super_high_iso".equals(key)) {
                // Menu updates and icon visibility touch views, so the work is moved to the main
                // thread.
                HandlerThreadUtil.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if ("on".equals(value)) {
                            if (null != optionConfiguration) {
                                Log.d(TAG, "value on");
                                // The option is enabled before its value, remark and selection are
                                // changed, and is only disabled after those updates.
                                optionConfiguration.setEnable(true, false);
                                // raw is turned off while super high iso is on
                                optionConfiguration.setValue("off", false);
                                optionConfiguration.setRemark(pluginContext.getString(R.string.raw_disable_remark_for_super_high_iso_new));
                                optionConfiguration.updateSelection(true);
                                // disable it
                                optionConfiguration.setEnable(false, true);
                                optionConfiguration.update();
                            }
                            if (rawIcon != null) {
                                rawIcon.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (null != optionConfiguration) {
                                Log.d(TAG, "value off");
                                // Restores the value the user last stored rather than forcing
                                // "on", so a raw toggle that was off stays off.
                                optionConfiguration.setValue(optionConfiguration.getPersistedValue(), false);
                                optionConfiguration.setRemark(pluginContext.getString(R.string.raw_image_store_description));
                                optionConfiguration.setEnable(true, false);
                                optionConfiguration.updateSelection(true);
                                // raw is available when high iso isn't opened
                                if (null != rawIcon) {
                                    // The icon reappears only if the restored value is on;
                                    // otherwise it stays hidden from the "on" branch.
                                    if (optionConfiguration.getValue().equals("on")) {
                                        rawIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onStoredConfigurationChanged(int scope, String key, String value) {

        }
    };

    public RawPhotoExtension(Context bundleContext, FunctionConfiguration configuration) {
        super(bundleContext, configuration);
    }

    /**
     * Builds the toggle option and looks up the tip, user-action, storage and raw services;
     * tipService, storageService and rawService are null-checked where they are used.
     */
    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        optionConfiguration = initOptionConfiguration();
        tipService = platformService.getService(TipsPlatformService.class);
        userActionService = platformService.getService(UserActionService.class);
        storageService = platformService.getService(StorageService.class);
        rawService = platformService.getService(RawService.class);
    }

    /**
     * Delivered through the event bus that preAttach registers and detach unregisters.
     * ORIENTATION_UNKNOWN is ignored, so the last known rotation is kept.
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        if (null != event && event.getOrientationChanged() != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // Converted with the camera's characteristics into the EXIF rotation that
            // DngCreator.setOrientation takes.
            orientation = CameraUtil.getExifInterfaceRotation(event.getOrientationChanged(),
                    cameraService.getCameraCharacteristics());
        }
    }

    /**
     * Builds the white 16 sp saving label, using the LK typeface when Util returns one, hidden
     * until a save starts.
     */
    private void initSavingText() {
        savingStateTextView = new TextView(context);
        savingStateTextView.setText(pluginContext.getText(R.string.raw_image_saving_tips));
        savingStateTextView.setTextSize(16);
        Typeface lKTypeFace = Util.getLKTypeFace(context);
        if (lKTypeFace != null) {
            savingStateTextView.setTypeface(lKTypeFace);
        }

        savingStateTextView.setTextColor(pluginContext.getColor(android.R.color.white));
        savingStateTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Landscape products pin the icon to the parent's bottom with a bottom margin; others align it
     * to the start with a top margin. Both margins equal the tab_bar_item_raw dimension minus the
     * 4:3 preview's top margin, e.g. 120 minus 40 gives 80. Initial visibility follows the current
     * toggle value.
     */
    private void initRawIcon() {
        rawIcon = new ImageView(context);
        rawIcon.setId(R.id.raw_icon);
        rawIcon.setImageResource(R.drawable.ic_camera_setting_raw);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.leftMargin = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.raw_margin_left_landscape));
            layoutParams.bottomMargin = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R
                            .dimen.tab_bar_item_raw))
                    - UIUtil.get4To3PreviewMarginTop((Activity) context);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_START);
            layoutParams.setMarginStart(AppUtil.toBaseDimension(AppUtil
                    .getDimensionPixelSize(R.dimen.raw_margin_left)));
            layoutParams.topMargin = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R
                            .dimen.tab_bar_item_raw))
                    - UIUtil.get4To3PreviewMarginTop((Activity) context);
        }
        rawIcon.setLayoutParams(layoutParams);
        if (optionConfiguration.getValue().equals("on")) {
            rawIcon.setVisibility(View.VISIBLE);
        } else {
            rawIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on the save thread from both arrival paths and proceeds only when the image and the
     * result are both present, so whichever arrives second triggers the write. mTimer is the
     * timeout of the capture being saved and is cancelled once the file is written.
     */
    private void doSaveImage(final Timer mTimer) {
        if (null == rawImage || null == rawResult) {
            Log.d(TAG, "doSaveImage not ready!");
            return;
        }
        Log.d(TAG, "doSaveImage()");
        // The saving label is shown on the UI thread before the DNG is built.
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (savingStateTextView != null) {
                    savingStateTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The DNG takes its metadata from the static characteristics plus this capture's result,
        // and its rotation from the last orientation event.
        DngCreator dngCreator = new DngCreator(cameraService.getCameraCharacteristics().getCharacteristics(),
                rawResult);
        dngCreator.setOrientation(orientation);
        if (storageService == null) {
            Log.d(TAG, "storageService is null");
        } else {
            // Writes into the camera's internal storage path with a "dng" extension and the
            // capture start time; the callback below ends the save.
            StorageUtil.saveRawImage(context, rawImage, dngCreator,
                    storageService.getCameraInternalStoragePath(), "dng", captureStartTimeStamp,
                    new RealStorageService.ImageSavedCallback() {

                        // Runs after a successful write: stops the timeout, lifts the barrier and
                        // hides the label. If detach ran meanwhile, it also does the work detach
                        // deferred by unregistering the raw handler and clearing the mode.
                        @Override
                        public void onImageSaved() {
                            Log.d(TAG, "raw saved");
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            if (detached) {
                                removeRawDataProcessHandler();
                                mode = null;
                            }
                            isSavingRaw = false;
                            userActionService.removeBarrier(barrierAllEvent);

                            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                                @Override
                                public void run() {
                                    if (savingStateTextView != null) {
                                        savingStateTextView.setVisibility(View.INVISIBLE);
                                    }
                                }

                            });
                        }
                    });
            // Reopens the condition variable once the save has been handed off, then clears the
            // pair so the next capture starts from nothing.
            waitSavingRawImageDone.open();

            rawImage = null;
            rawResult = null;
        }
    }

    /**
     * mode may already have been cleared by detach or by a completed save, hence the null check.
     */
    private void removeRawDataProcessHandler() {
        if (mode != null) {
            mode.getCaptureFlow().removeRawDataProcessHandler(rawPostProcessHandler);
        }
    }

    /**
     * Raw is enabled only when the toggle is on and super high ISO is not persisted as on. For
     * example, toggle "on" with super high ISO persisted gives false, so the raw handler is not
     * registered and RawService is told raw is closed. inOnCreate is true here, so
     * addRawDataProcessHandler receives false as its first argument.
     */
    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        // A fresh attach starts with no save in progress, so disabling raw here also unregisters
        // the raw handler.
        isSavingRaw = false;
        refreshConfigurationValue();
        boolean enableRaw;

        String persistedValueRawSwitch = optionConfiguration.getValue();
        boolean checkPersistSuperHighISO = CameraUtil.isPersistSuperHighISO();
        enableRaw = "on".equals(persistedValueRawSwitch) && !checkPersistSuperHighISO;
        Log.d(TAG, "preAttach, raw switch: " + persistedValueRawSwitch + " isPersistSuperHighISO: " + checkPersistSuperHighISO
                + " enableRaw: " + enableRaw);
        notifyRawModeStatusChanged(enableRaw);
        setRawDataProcessHandler(enableRaw , true, false);
        // Bus registration lets onOrientationChanged receive orientation events until detach
        // unregisters it.
        bus.register(this);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        detached = false;
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(conflictListener,
                    new String[]{"super_high_iso"});
        }
    }

    /**
     * Returns the two views built in prepareFunctionUi: the raw indicator for the tips screen and
     * the saving label for the capture state bar.
     */
    @Override
    public List<UiElement> getUiElements() {
        return Arrays.asList((UiElement) new UiElementImpl(0, Location.TIPSSCREEN,
                        rawIcon, null, null),
                new UiElementImpl(0, Location.CAPTURE_STATE_BAR,
                        savingStateTextView, null, null));
    }

    /**
     * Raw counts as supported only if the custom configuration allows saving raw and the camera
     * either lists the RAW capability or has a vendor raw stream configuration whose first entry
     * is RAW_SENSOR. With null characteristics and raw allowed, the previous value is left
     * unchanged.
     */
    private void init(SilentCameraCharacteristics characteristics) {
        if (CustomConfigurationUtil.isSupportedRawSaved() == false) {
            rawSupported = false;
        } else if (characteristics != null) {
            rawSupported = false;
            try {
                int[] availableCapabilities = characteristics.get(
                        CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                if (availableCapabilities != null) {
                    for (int item : availableCapabilities) {
                        if (item == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW) {
                            rawSupported = true;
                            break;
                        }
                    }
                }
                // Checked even after the standard capability matched; this check can only turn
                // support on, never off.
                int[] highResolutionOutputFormat;
                highResolutionOutputFormat = characteristics.get(
                        CameraCharacteristicsEx.HUAWEI_CAPTURE_RAW_STREAM_CONFIGURATIONS);
                if (highResolutionOutputFormat != null
                        && highResolutionOutputFormat[0] == ImageFormat.RAW_SENSOR) {
                    rawSupported = true;
                }
            } catch (IllegalArgumentException e) {
                // A missing key throws IllegalArgumentException; any support found before the
                // throw is kept.
                Log.e(TAG, "Exception ex:HUAWEI_FLASH_ASSIST_FOCUS_SUPPORTED:is not exist");
            }
        }
    }

    /**
     * Recomputes raw support for each newly opened camera so that isAvailable reflects it.
     */
    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        init(characteristics);
    }

    /**
     * Switches raw off without restarting preview and waits for any save-thread post from
     * onCaptureCompleted to finish. It then drops every queued save-thread task, such as late
     * images and timeout posts. A result left without its image is abandoned here. If a DNG write
     * is still running, the mode is kept so the save callback can unregister the raw handler.
     */
    @Override
    public void detach() {
        Log.begin(TAG, "detach");
        detached = true;
        bus.unregister(this);
        captureCallback = null;
        // Follows the same path as the user switching raw off: RawService hears closed, the
        // capture-process callback and pre-capture handler are removed, and the menu service is
        // notified.
        onRawValueChanged("off", false, false);
        waitSavingRawImageDone.block();
        // A null token removes every pending runnable and message on the shared save thread,
        // including ones posted by other instances.
        getSaveRawHandler().removeCallbacksAndMessages(null);
        waitSavingRawImageDone.block();
        if (getRawTimer != null) {
            getRawTimer.cancel();
            getRawTimer = null;
        }
        if (rawResult != null) {
            // The save for this result never started, so nothing will end it later.
            isSavingRaw = false;
            removeRawDataProcessHandler();
            userActionService.removeBarrier(barrierAllEvent);
        }

        // Any image that arrived without its result, and any pending timeout flag, are discarded
        // so the next attach starts empty.
        rawImage = null;
        rawResult = null;
        rawImageTimedOut = false;

        // While a write is still running the mode is kept; the save callback sees detached and
        // clears the mode after unregistering the raw handler.
        if (!isSavingRaw) {
            mode = null;
        }

        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(conflictListener,
                    new String[]{"super_high_iso"});
        }
        Log.end(TAG, "detach");
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        return rawSupported;
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .rank(UiRankConstant.SettingsMenu.RAW.ordinal()).defaultValue("off");
        return builder.describedToggle(Location.SETTINGS_MENU);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return builder.tipToast();
    }

    /**
     * Enabling registers rawPostProcessHandler with the capture flow, passing !inOnCreate through,
     * and adds the other callbacks only once the session reports configured. Disabling removes
     * them at once, but keeps the raw handler while a save is in progress so the pending image can
     * still be delivered. restartPreview only matters when that handler is actually removed.
     */
    private void setRawDataProcessHandler(boolean enableRaw, boolean inOnCreate, boolean restartPreview) {
        if (enableRaw) {
            mode.getCaptureFlow().addRawDataProcessHandler(!inOnCreate, new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The field keeps its callback across reconfigurations, so repeated
                    // onConfigured calls within one attach add it only once, while the process
                    // callback and pre-capture handler are added each time.
                    if (captureCallback == null) {
                        captureCallback = new RawCaptureCallback();
                        mode.getCaptureFlow().addCaptureCallback(captureCallback);
                    }
                    mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
                    mode.getCaptureFlow().addPreCaptureHandler(mPreCaptureHandler);
                    if (null != rawIcon) {
                        ActivityUtil.runOnUiThread((Activity) context,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (rawIcon != null) {
                                            rawIcon.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    if (!isSavingRaw && mode != null) {
                        mode.getCaptureFlow().removeRawDataProcessHandler(rawPostProcessHandler);
                    }
                }
            }, rawPostProcessHandler);
        } else {
            // These two are removed unconditionally, so no new barrier is inserted even while the
            // last save is still finishing.
            mode.getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
            mode.getCaptureFlow().removePreCaptureHandler(mPreCaptureHandler);
            if (!isSavingRaw) {
                mode.getCaptureFlow().removeRawDataProcessHandler(rawPostProcessHandler);
                // Preview is restarted only when the caller asks for it (menu changes) and only
                // when the raw handler was actually removed.
                if (restartPreview) {
                    mode.getPreviewFlow().restart();
                }
            }
            if (null != rawIcon) {
                ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        if (rawIcon != null) {
                            rawIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps the on/off state to RAW_OPEN or RAW_CLOSE; rawService is called through its
     * RawModeChangedCallback interface.
     */
    private void notifyRawModeStatusChanged(boolean isOpen) {
        if (rawService != null) {
            ((RawService.RawModeChangedCallback) rawService).onRawModeChanged(isOpen ? RawService.RawMode.RAW_OPEN : RawService.RawMode.RAW_CLOSE);
        }
    }

    /**
     * Single path for a raw on/off change, used by the menu listener and by detach. It informs
     * RawService and updates the capture-flow handlers. When the menu service is also a listener,
     * it then forwards the change with scope 3 and this function's name.
     */
    private void onRawValueChanged(String value, boolean inOnCreate, boolean restartPreview) {
        Log.d(TAG, "onRawValueChanged: " + value);
        notifyRawModeStatusChanged("on".equals(value));
        setRawDataProcessHandler("on".equals(value), inOnCreate, restartPreview);
        if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(3,
                    functionConfiguration.getName(), value);
        }
    }

    /**
     * Synchronized so concurrent first calls create only one thread and handler; the thread is
     * started before its looper is read and is never quit in this class.
     */
    protected synchronized static Handler getSaveRawHandler() {
        if (saveRawThread == null) {
            saveRawThread = new HandlerThread("SaveRawThread");
            saveRawThread.start();
            saveRawHandler = new Handler(saveRawThread.getLooper());
        }
        return saveRawHandler;
    }

    /**
     * Sets the menu entry's icon, title and default remark, and wires value changes to
     * onRawValueChanged with a preview restart; changes arriving while no mode is attached are
     * ignored.
     */
    private void updateOptionConfiguration() {
        optionConfiguration.setIcon(pluginContext.getDrawable(R.drawable.ic_camera_setting_raw));
        optionConfiguration.setTitle(pluginContext.getString(R.string.raw_image));
        optionConfiguration.setRemark(pluginContext.getString(R.string.raw_image_store_description));
        optionConfiguration.setOptionChangeListener(new MenuConfiguration.ValueChangedListener() {
            @Override
            public void onValueChanged(String value, boolean fromUser) {
                if (mode != null) {
                    onRawValueChanged(value, false, true);
                }
            }

        });
    }

    @Override
    public void prepareFunctionUi() {
        tipConfiguration = initTipConfiguration();
        updateOptionConfiguration();
        initRawIcon();
        initSavingText();
    }

    /**
     * Installed on the capture flow while raw is enabled. It records the start time and, on
     * completion, starts the save for that capture's result on the save thread.
     */
    class RawCaptureCallback extends HwCaptureCallback {

        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
                long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            // The toggle is read on every callback, so a capture made after raw was turned off is
            // ignored even if this callback is still registered.
            if (optionConfiguration.getValue().equals("on")) {
                captureStartTimeStamp = System.currentTimeMillis();
                Log.d(TAG, "onCaptureStarted " + captureStartTimeStamp);
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                final TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            if (optionConfiguration.getValue().equals("on")) {
                Log.d(TAG, "onCaptureCompleted " + captureStartTimeStamp);
                // Marked as saving, and the condition variable closed, before the post, so detach
                // blocks until the result has been stored and its timeout scheduled.
                isSavingRaw = true;
                waitSavingRawImageDone.close();
                getSaveRawHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        rawResult = result;
                        // A new timer per capture; doSaveImage gets it so a successful write can
                        // cancel this capture's timeout.
                        getRawTimer = new Timer();
                        // Saves immediately if the raw image came first; otherwise it returns, and
                        // rawPostProcessHandler triggers the save when the image arrives.
                        doSaveImage(getRawTimer);
                        // give up waiting for the raw image after five seconds
                        getRawTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                // The timer fires on its own thread, so the timeout work is posted
                                // back to the save thread to stay ordered with image and result
                                // handling.
                                getSaveRawHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.d(TAG, "get rawImage timeOut");

                                        ActivityUtil.runOnUiThread((Activity) context,
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (savingStateTextView != null) {
                                                            savingStateTextView
                                                                    .setVisibility(View.INVISIBLE);
                                                        }
                                                    }

                                                });

                                        // Shows the failure message for 2000 ms, but only when
                                        // both the tip service and its configuration exist.
                                        if (tipService != null && tipConfiguration != null) {
                                            tipService
                                                    .show(tipConfiguration, pluginContext
                                                            .getString(R.string.raw_image_saving_failed_tips), 2000);
                                        }

                                        // Dropping the stale result, and the image if it comes late,
                                        // stops that image from being saved with the next capture's
                                        // metadata.
                                        if (rawResult != null) {
                                            rawImageTimedOut = true;
                                        }
                                        rawResult = null;
                                        isSavingRaw = false;

                                        // remove user action barrier
                                        userActionService.removeBarrier(barrierAllEvent);
                                    }
                                });
                            }
                        }, 1000 * 5);
                        // Reopened after the timer is scheduled, releasing any detach that is
                        // waiting in block.
                        waitSavingRawImageDone.open();
                    }
                });
            }
        }
    }
}
