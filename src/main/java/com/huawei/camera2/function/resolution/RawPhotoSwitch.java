/*
 * Saves a raw sensor frame as a DNG file next to each capture while a raw toggle is on.
 * rawPhotoInit decides support from camera characteristics; preAttach and attach load the
 * persisted toggle and wire up the menu item; setRawDataProcessHandler registers capture hooks
 * with the mode's capture flow. For each capture, the pre-capture handler blocks all user actions.
 * The capture result and the raw image arrive separately and are both handed to one shared
 * background thread, which writes the DNG once it has both. The block is lifted when the save
 * finishes, when a 5-second timer expires, or when the capture process fails, and detach waits for
 * any queued result to be handled.
 */
package com.huawei.camera2.function.resolution;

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
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.RawService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureImage;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.storageservice.RealStorageService;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.ui.menu.list.MenuItemLayout;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Timer;
import java.util.TimerTask;

public class RawPhotoSwitch {
    private static final String TAG = "RawPhotoSwitch";
    private static final String KEY_SUPER_HIGH_ISO = "super_high_iso";
    private static final String RAW_PHOTO_EXTENSION = "rawphoto_extension";
    private static final String VALUE_ON = "on";
    private static final String VALUE_OFF = "off";
    public ResolutionExtension parent;
    /**
     * One lazily started thread shared by every instance. Capture results, raw images and timeouts
     * are all handled on it, so their pairing runs one step at a time.
     */
    private static HandlerThread saveRawThread = null;
    private static Handler saveRawHandler = null;
    /**
     * Passed to DngCreator.setOrientation for each saved file.
     */
    public int orientation;
    /**
     * Timer for the latest completed capture. A new one replaces it on each completed capture, and
     * it is cancelled when that capture's DNG is saved or on detach.
     */
    private Timer getRawTimer;
    /**
     * Wall-clock milliseconds taken at capture start and passed with the image to the storage save
     * call.
     */
    private long captureStartTimeStamp;
    /**
     * Either "on" or "off". The capture callbacks read it to decide whether to do anything.
     */
    private String rawValue;
    /**
     * Set by detach so that a save finishing later also removes the raw data handler and clears
     * the mode itself.
     */
    private boolean detached;
    /**
     * True from capture completion until the save finishes or times out. While it is set, turning
     * raw off keeps the raw data handler so the pending image can still arrive.
     */
    private boolean isSavingRaw;
    /**
     * Set by the timeout when a result was waiting without its image. The next image delivered is
     * then dropped once and the flag is reset.
     */
    private boolean rawImageTimedOut;
    /**
     * Inserted before each raw capture to hold back all user actions until the save ends.
     */
    public UserActionBarrier barrierAllEvent = new UserActionBarrier(UserActionBarrier.Type.ALL);
    /**
     * Stays false unless rawPhotoInit finds raw support.
     */
    private boolean rawSupported;

    public boolean isRawSurpported() {
        return rawSupported;
    }

    /**
     * Starts open. It is closed when a completed result is queued and opened once the save thread
     * has stored it and armed the timer, so detach can block until that handoff is done.
     */
    private final ConditionVariable waitSavingRawImageDone = new ConditionVariable(true);
    /**
     * The two halves of a save; whichever arrives first waits here for the other.
     */
    private CaptureImage rawImage = null;
    private TotalCaptureResult rawResult = null;
    /**
     * Null means the next successful session configuration must create and register a fresh
     * callback.
     */
    private HwCaptureCallback captureCallback;
    public ImageView rawIcon;

    public RawPhotoSwitch(ResolutionExtension parent) {
        this.parent = parent;
    }

    /**
     * Receives the raw image and moves it onto the save thread, so it is paired with the result in
     * order with the result and timeout runnables.
     */
    private Mode.CaptureFlow.RawDataPostProcessHandler
            rawPostProcessHandler = new Mode.CaptureFlow.RawDataPostProcessHandler() {
        @Override
        public void handle(final CaptureImage image) {
            Log.d(TAG, "image got");

            getSaveRawHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (rawImageTimedOut) {
                        // This image belongs to a capture whose result was already given up on.
                        rawImageTimedOut = false;
                        Log.d(TAG, "late rawImage dropped");
                        return;
                    }
                    rawImage = image;
                    // Passes the current capture's timer so that a successful save cancels that
                    // capture's timeout.
                    doSaveImage(getRawTimer);
                }
            });
        }
    };

    /**
     * Only the cancel and failure paths lift the barrier here; on success the save or the timeout
     * lifts it.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback =
            new CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessStarted(Mode.UserEventType type) {
                }

                @Override
                public void onCaptureProcessCanceled() {
                    parent.getUserActionService().removeBarrier(barrierAllEvent);
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure failure) {
                    parent.getUserActionService().removeBarrier(barrierAllEvent);
                }

                @Override
                public void onCaptureProcessPrepare() {
                }

                @Override
                public void onCaptureProcessPrepareFailed() {
                    parent.getUserActionService().removeBarrier(barrierAllEvent);
                }

                @Override
                public void onCapturePostProcessCompleted() {
                }

                @Override
                public void onCapturePostProcessCanceled() {
                }
            };

    /**
     * Per-frame capture callback that does nothing unless raw is on.
     */
    class RawCaptureCallback extends HwCaptureCallback {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            if (VALUE_ON.equals(getRawValue())) {
                captureStartTimeStamp = System.currentTimeMillis();
                Log.d(TAG, "onCaptureStarted " + captureStartTimeStamp);
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, final TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);

            if (VALUE_ON.equals(getRawValue())) {
                Log.d(TAG, "onCaptureCompleted " + captureStartTimeStamp);
                // Marked as saving and the condition closed before posting, so a detach that
                // starts now blocks until the runnable below has run.
                isSavingRaw = true;
                waitSavingRawImageDone.close();

                getSaveRawHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        rawResult = result;
                        // A new timer for each capture; doSaveImage below gets the same instance
                        // so its save can cancel it.
                        getRawTimer = new Timer();
                        // Saves at once if the image arrived before the result; otherwise it
                        // returns and the image handler saves later.
                        doSaveImage(getRawTimer);
                        // Give up on the raw image if it has not arrived in time
                        getRawTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Posted back to the save thread so the timeout is ordered with
                                // the image and result runnables.
                                getSaveRawHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "get rawImage timeOut");
                                        ActivityUtil.runOnUiThread((Activity) parent.getContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                if (savingStateTextView != null) {
                                                    savingStateTextView.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        });
                                        // Shows the failure tip for 2000 ms when both the tip
                                        // service and its configuration exist.
                                        if (parent.getTipService() != null && parent.getTipConfiguration() != null) {
                                            parent.getTipService().show(
                                                    parent.getTipConfiguration(),
                                                    parent.getPluginContext().getString(R.string.raw_image_saving_failed_tips),
                                                    2000);
                                        }
                                        if (rawResult != null) {
                                            // The image has not come; drop it if it comes late.
                                            rawImageTimedOut = true;
                                        }
                                        rawResult = null;
                                        isSavingRaw = false;
                                        parent.getUserActionService().removeBarrier(barrierAllEvent);
                                    }
                                });
                            }
                        }, 5000);
                        // Opened only after the timer is armed, which releases any detach waiting
                        // on it.
                        waitSavingRawImageDone.open();
                    }
                });
            }
        }
    }

    /**
     * Resets the saving flag and decides whether the toggle may be used: raw must be supported,
     * the mode must be pro photo, and super high ISO must be off. Only then is the persisted value
     * read; otherwise raw is forced off without persisting. Example: supported, pro mode, ISO off,
     * stored "on" gives value "on", the raw service is told RAW_OPEN, and the handler is added.
     */
    public void preAttach() {
        isSavingRaw = false;
        boolean isSuperHighISO = CameraUtil.isPersistSuperHighISO();
        rawButtonEnable = rawSupported && parent.isProPhotoMode() && !isSuperHighISO;
        setRawValue(rawButtonEnable ? PreferencesUtil.readRawStatus(VALUE_OFF) : VALUE_OFF, false);
        boolean enableRaw = VALUE_ON.equals(getRawValue());
        Log.d(TAG, "preAttach, raw switch: " + getRawValue() + " isPersistSuperHighISO: " + isSuperHighISO
                + " rawButtonEnable: " + rawButtonEnable);
        notifyRawModeStatusChanged(enableRaw);
        if (enableRaw) {
            // initOrOnCreate is true here, so addRawDataProcessHandler receives false as its first
            // argument.
            setRawDataProcessHandler(true, true, false);
        } else {
            setRawDataProcessHandler(false, true, false);
        }
    }

    public TextView savingStateTextView;

    /**
     * Clears the detached flag, refreshes the remark, and listens for super high ISO changes. It
     * then syncs the icon and toggle on the UI thread with the value chosen in preAttach.
     */
    public void attach() {
        detached = false;
        updateRawMenuRemark();
        if (parent.getMenuConfigurationService() != null) {
            parent.getMenuConfigurationService().addMenuConfigurationListener(conflictListener,
                    new String[]{KEY_SUPER_HIGH_ISO});
        }
        if (rawMenuItem != null) {
            ActivityUtil.runOnUiThread((Activity) parent.getContext(), new Runnable() {
                @Override
                public void run() {
                    boolean enableRaw = VALUE_ON.equals(getRawValue());
                    rawIcon.setVisibility(enableRaw ? View.VISIBLE : View.INVISIBLE);
                    rawMenuItem.setToggleButtonChecked(enableRaw);
                    // The second argument is passed as the negation of the first.
                    rawMenuItem.setToggleButtonEnable(rawButtonEnable, !rawButtonEnable);
                    rawMenuItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // isPressed decides persistence, so only a change made by pressing the
                            // toggle is written to preferences; the preview is restarted either
                            // way.
                            onRawValueChanged(isChecked ? VALUE_ON : VALUE_OFF, false, true,
                                    buttonView.isPressed());
                        }
                    });
                }
            });
        }
    }

    /**
     * Turns raw off, waits for queued result handling to finish, drops pending save-thread work,
     * and clears the pairing state. Clearing the mode is left to onImageSaved when a save is still
     * running.
     */
    public void detach() {
        Log.begin(TAG, "detach");
        detached = true;
        captureCallback = null;
        // Turns raw off without persisting or restarting the preview; if a save is in progress,
        // the raw data handler stays registered.
        onRawValueChanged(VALUE_OFF, false, false, false);
        // Waits until any queued result runnable has stored its result and armed its timer.
        waitSavingRawImageDone.block();
        // Discards queued image and timeout runnables that have not yet run.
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
            parent.getUserActionService().removeBarrier(barrierAllEvent);
        }
        rawImage = null;
        rawResult = null;
        rawImageTimedOut = false;
        // When a save is running, onImageSaved sees detached and clears the mode itself.
        if (!isSavingRaw) {
            parent.setModeNull();
        }
        if (parent.getMenuConfigurationService() != null) {
            parent.getMenuConfigurationService().removeMenuConfigurationListener(conflictListener,
                    new String[]{KEY_SUPER_HIGH_ISO});
        }
        Log.end(TAG, "detach");
    }

    /**
     * A configuration check runs first and can force raw off. With null characteristics the
     * previous value is kept. Otherwise support is true if the standard RAW capability is listed
     * or if the extension raw stream configuration's first entry is RAW_SENSOR.
     */
    public void rawPhotoInit(SilentCameraCharacteristics characteristics){
        if(!CustomConfigurationUtil.isSupportedRawSaved()){
            rawSupported = false;
            return;
        }
        if (null != characteristics) {
            rawSupported = false;
            try {
                int[] availableCapList = characteristics
                        .get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                if (availableCapList != null) {
                    for (Integer cap : availableCapList) {
                        if (cap == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW) {
                            rawSupported = true;
                            break;
                        }
                    }
                }
                int[] rawSize = characteristics.get(CameraCharacteristicsEx.HUAWEI_CAPTURE_RAW_STREAM_CONFIGURATIONS);
                if (rawSize != null && rawSize[0] == ImageFormat.RAW_SENSOR) {
                    rawSupported = true;
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Exception ex:HUAWEI_FLASH_ASSIST_FOCUS_SUPPORTED:is not exist");
            }
        }
    }

    private String getRawValue() {
        return rawValue;
    }

    /**
     * Notifies the menu configuration service, passing 1 when persisting and 3 otherwise, and
     * writes to preferences only when asked.
     */
    private void setRawValue(String value, boolean needPersist) {
        rawValue = value;
        if (parent.getMenuConfigurationService() != null) {
            ((MenuConfigurationService.MenuConfigurationListener) parent.getMenuConfigurationService())
                    .onConfigurationChanged(needPersist ? 1 : 3, RAW_PHOTO_EXTENSION, value);
        }
        if (needPersist) {
            PreferencesUtil.writeRawStatus(rawValue);
        }
    }

    // Writes the DNG once both the raw image and its capture result are available
    private void doSaveImage(final Timer mTimer) {
        // Called from both the result runnable and the image runnable; the first caller returns
        // and the second performs the save.
        if (rawImage == null || rawResult == null) {
            Log.d(TAG, "doSaveImage not ready!");
            return;
        }
        Log.d(TAG, "doSaveImage()");
        ActivityUtil.runOnUiThread((Activity) parent.getContext(), new Runnable() {
            @Override
            public void run() {
                if (savingStateTextView != null) {
                    savingStateTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        // DNG metadata comes from the current camera characteristics and the paired capture
        // result.
        DngCreator dngCreator = new DngCreator(parent.getCameraService()
                .getCameraCharacteristics().getCharacteristics(), rawResult);
        dngCreator.setOrientation(orientation);
        if (parent.getStorageService() == null) {
            Log.d(TAG, "storageService is null");
            return;
        }
        // Writes the image with the "dng" extension under the internal storage path, stamped with
        // the capture start time.
        StorageUtil.saveRawImage(parent.getContext(),
                rawImage, dngCreator, parent.getStorageService()
                        .getCameraInternalStoragePath(), "dng",
                captureStartTimeStamp, new RealStorageService.ImageSavedCallback() {
                    @Override
                    public void onImageSaved() {
                        Log.d(TAG, "raw saved");
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        if (detached) {
                            removeRawDataProcessHandler();
                            parent.setModeNull();
                        }
                        isSavingRaw = false;
                        parent.getUserActionService().removeBarrier(barrierAllEvent);
                        ActivityUtil.runOnUiThread((Activity) parent.getContext(), new Runnable() {
                            @Override
                            public void run() {
                                if (savingStateTextView != null) {
                                    savingStateTextView.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                });
        // Clears both halves after handing them off, so the same pair cannot be saved again.
        waitSavingRawImageDone.open();
        rawImage = null;
        rawResult = null;
    }

    private void removeRawDataProcessHandler() {
        // Without a mode nothing was registered, so there is nothing to remove.
        if (parent.getMode() == null) {
            return;
        }
        parent.getMode().getCaptureFlow().removeRawDataProcessHandler(rawPostProcessHandler);
    }

    private boolean rawButtonEnable;
    /**
     * Pre-capture step with rank 100 that inserts the all-events barrier and resolves the promise
     * at once so the capture continues.
     */
    private Mode.CaptureFlow.PreCaptureHandler mPreCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 100;
        }

        @Override
        public void handle(CaptureParameter parameter, final Promise promise) {
            parent.getUserActionService().insertBarrier(barrierAllEvent);
            if (promise != null) {
                promise.done();
            }
        }
    };

    /**
     * When turning on, asks the capture flow to add the raw image handler; the capture, process
     * and pre-capture hooks and the icon follow once the session is configured. When turning off,
     * it removes the process callback and pre-capture handler at once, but keeps the raw handler
     * while a save is pending.
     */
    private void setRawDataProcessHandler(boolean chenged, boolean initOrOnCreate, boolean restartPreview) {

        if (parent.getMode() == null) {
            return;
        }
        if (chenged) {
            parent.getMode().getCaptureFlow().addRawDataProcessHandler(!initOrOnCreate,
                    new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // Guards against registering a second capture callback when the session is
                    // configured again.
                    if (captureCallback == null) {
                        captureCallback = new RawCaptureCallback();
                        parent.getMode().getCaptureFlow().addCaptureCallback(captureCallback);
                    }
                    parent.getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
                    parent.getMode().getCaptureFlow().addPreCaptureHandler(mPreCaptureHandler);
                    if (rawIcon != null) {
                        ActivityUtil.runOnUiThread((Activity) parent.getContext(), new Runnable() {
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
                    // Keeps the raw handler while a save still needs its image.
                    if (!isSavingRaw && parent.getMode() != null) {
                        parent.getMode().getCaptureFlow().
                                removeRawDataProcessHandler(rawPostProcessHandler);
                    }
                }
            }, rawPostProcessHandler);
        } else {
            parent.getMode().getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
            parent.getMode().getCaptureFlow().removePreCaptureHandler(mPreCaptureHandler);
            if (!isSavingRaw) {
                parent.getMode().getCaptureFlow().removeRawDataProcessHandler(rawPostProcessHandler);
                // The preview restarts only when the raw handler was actually removed and the
                // caller asked for it.
                if (restartPreview) {
                    parent.getMode().getPreviewFlow().restart();
                }
            }
            if (rawIcon != null) {
                ActivityUtil.runOnUiThread((Activity) parent.getContext(), new Runnable() {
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
     * Casts the raw service to its mode-change callback and reports RAW_OPEN or RAW_CLOSE.
     */
    private void notifyRawModeStatusChanged(final boolean rawOpen) {
        if (parent.getRawService() != null) {
            ((RawService.RawModeChangedCallback) parent.getRawService()).onRawModeChanged(rawOpen ? RawService.RawMode.RAW_OPEN : RawService.RawMode.RAW_CLOSE);
        }
    }

    /**
     * switchValue sets the value, the raw service state and the handlers. check chooses
     * persistence, init becomes initOrOnCreate, and restartPreview applies when turning off.
     */
    private void onRawValueChanged(String switchValue, boolean init, boolean restartPreview, boolean check) {
        Log.d(TAG, "onRawValueChanged: " + switchValue);
        setRawValue(switchValue, check);
        notifyRawModeStatusChanged(VALUE_ON.equals(switchValue));
        setRawDataProcessHandler(VALUE_ON.equals(switchValue), init, restartPreview);
    }

    /**
     * Reacts only to the super high ISO key, on the UI thread, by locking or restoring the raw
     * toggle.
     */
    private MenuConfigurationService.MenuConfigurationListener conflictListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int reason, String key, final String value) {
            if (KEY_SUPER_HIGH_ISO.equals(key)) {
                ActivityUtil.runOnUiThread((Activity) parent.getContext(), new Runnable() {
                    @Override
                    public void run() {
                        if (VALUE_ON.equals(value)) {
                            Log.d(TAG, "high iso on");
                            // Forced off without persisting, so the stored choice comes back when
                            // high ISO is turned off.
                            setRawValue(VALUE_OFF, false);
                            rawMenuItem.setToggleButtonRemark(parent.getPluginContext()
                                    .getString(R.string.raw_disable_remark_for_super_high_iso_new));
                            rawMenuItem.setToggleButtonChecked(false);
                            rawMenuItem.setToggleButtonEnable(false, true);
                            if (rawIcon != null) {
                                rawIcon.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            Log.d(TAG, "high iso off");
                            rawButtonEnable = parent.isProPhotoMode() && rawSupported;
                            // Reads the persisted value, falling back to the current one; it is
                            // forced off if raw is not allowed.
                            setRawValue(rawButtonEnable ? PreferencesUtil.readRawStatus(getRawValue()) : VALUE_OFF, false);
                            updateRawMenuRemark();
                            rawMenuItem.setToggleButtonChecked(VALUE_ON.equals(getRawValue()));
                            rawMenuItem.setToggleButtonEnable(rawButtonEnable, !rawButtonEnable);
                            if (rawIcon != null && VALUE_ON.equals(getRawValue())) {
                                rawIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onStoredConfigurationChanged(int reason, String key, String value) {

        }
    };
    /**
     * Synchronized so concurrent first calls start only one thread.
     */
    protected static synchronized Handler getSaveRawHandler() {
        if (saveRawThread == null) {
            saveRawThread = new HandlerThread("SaveRawThread");
            saveRawThread.start();
            saveRawHandler = new Handler(saveRawThread.getLooper());
        }
        return saveRawHandler;
    }

    public MenuItemLayout rawMenuItem;
    /**
     * The remark depends only on whether the mode is pro photo.
     */
    private void updateRawMenuRemark() {
        if (rawMenuItem == null) {
            return;
        }
        if (parent.isProPhotoMode()) {
            rawMenuItem.setToggleButtonRemark(
                    parent.getPluginContext().getString(R.string.raw_image_store_description));
        } else {
            rawMenuItem.setToggleButtonRemark(
                    parent.getPluginContext().getString(R.string.raw_image_not_support));
        }
    }

    /**
     * Builds the toggle-only menu item; attach wires up its state and listener later.
     */
    public void createRawMenuItem() {
        rawMenuItem = new MenuItemLayout(parent.getContext());
        rawMenuItem.showTitle(false);
        rawMenuItem.showListView(false);
        rawMenuItem.setSubTitle(parent.getPluginContext().getString(R.string.picture_format_tag));
        rawMenuItem.setToggleButtonTitle(parent.getPluginContext().getString(R.string.raw_image));
        rawMenuItem.showToggleButton(true);
    }

    /**
     * Creates the "saving" label hidden; doSaveImage shows it, and onImageSaved or the timeout
     * hides it.
     */
    public void initSavingText() {
        savingStateTextView = new TextView(parent.getContext());
        savingStateTextView.setText(parent.getPluginContext().getText(R.string.raw_image_saving_tips));
        savingStateTextView.setTextSize(16);
        Typeface typeFace = Util.getLKTypeFace(parent.getContext());
        if (typeFace != null) {
            savingStateTextView.setTypeface(typeFace);
        }
        savingStateTextView.setTextColor(parent.getPluginContext().getColor(android.R.color.white));
        savingStateTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the raw indicator and positions it for a landscape or portrait layout, with
     * visibility matching the current value.
     */
    public void initRawIcon() {
        rawIcon = new ImageView(parent.getContext());
        rawIcon.setId(R.id.raw_icon);
        rawIcon.setImageResource(R.drawable.ic_camera_setting_raw);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.leftMargin = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.raw_margin_left_landscape));
            // Vertical offset is the raw tab-bar dimension minus the 4:3 preview top margin; the
            // portrait branch uses it as the top margin.
            layoutParams.bottomMargin = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.tab_bar_item_raw))
                    - UIUtil.get4To3PreviewMarginTop((Activity) parent.getContext());
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_START);
            layoutParams.setMarginStart(AppUtil.toBaseDimension
                    (AppUtil.getDimensionPixelSize(R.dimen.raw_margin_left)));
            layoutParams.topMargin = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.tab_bar_item_raw))
                    - UIUtil.get4To3PreviewMarginTop((Activity) parent.getContext());
        }
        rawIcon.setLayoutParams(layoutParams);
        if (VALUE_ON.equals(getRawValue())) {
            rawIcon.setVisibility(View.VISIBLE);
        } else {
            rawIcon.setVisibility(View.INVISIBLE);
        }
    }

}
