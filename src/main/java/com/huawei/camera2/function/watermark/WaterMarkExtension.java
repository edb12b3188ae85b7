/*
 * Adds a movable watermark overlay to the camera preview and draws the same watermarks into each
 * captured JPEG. The class hands its inflated views and callbacks to a WatermarkDelegate and sends
 * preview touches to it. At capture time the pre-capture handler copies the current watermark
 * holders into a WaterMarkAsynProcessor and appends it to a FIFO queue. The JPEG process callback
 * later takes one processor per JPEG, which decodes the picture, draws scaled watermark bitmaps on
 * it and re-encodes it with EXIF. The calls run in this order: init gets the services,
 * prepareFunctionUi inflates the views, attach registers callbacks and posts message 1 so the
 * delegate resumes on the main looper, and detach undoes this.
 */
package com.huawei.camera2.function.watermark;

import com.huawei.camera.R;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.api.platform.service.LocationService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.IReArrangeable;
import com.huawei.camera2.api.uiservice.IUiService;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.watermark.wm.CameraWMCategoryListView;
import com.huawei.camera2.function.watermark.wm.CameraWMDotListView;
import com.huawei.camera2.function.watermark.wm.CameraWMLocalLibBaseView;
import com.huawei.camera2.function.watermark.wm.CameraWMLocalLibPager;
import com.huawei.camera2.function.watermark.wm.CameraWMShowWMLocalLibButton;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.exif.Exif;
import com.huawei.camera2.utils.exif.ExifInterface;
import com.huawei.camera2.utils.hwmnote.HwMnoteInfo;
import com.huawei.watermark.WatermarkDelegate;
import com.huawei.watermark.ui.WMComponent;
import com.huawei.watermark.wmdata.WMSettingData;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import android.content.Context;

/**
 * Camera function plugin that owns the watermark delegate for one mode at a time, between attach
 * and detach, and fills in the host hooks: preview touches, capture flow, JPEG processing,
 * orientation and layout events.
 */
public class WaterMarkExtension extends FunctionBase {
    private static final String TAG = WaterMarkExtension.class.getSimpleName();
    /**
     * Inflated in prepareFunctionUi, returned as the only UI element and set as the delegate's
     * base view, so it must exist before attach posts the delegate resume.
     */
    private WMComponent wmComponent;
    private DialogRotate mDialogRotate;
    /**
     * Becomes true once a move passes 10 px from the down point; handleWatermarkActionUp reads it
     * and clears it.
     */
    private boolean isWatermarkMoving = false;
    /**
     * Private copy of the last ACTION_DOWN, used to measure drag distance and recycled on
     * ACTION_UP.
     */
    private MotionEvent downEvent;
    private RelativeLayout wmLocalLibBaseView;
    private LocationService locationService;
    /**
     * Take-photo lock: false while the delegate cannot yet build the watermark picture, and the
     * pre-capture handler cancels captures while it is false.
     */
    private boolean mCurrentWMAvailable = true;
    /**
     * Decoded JPEG bitmap kept between captures so the next decode can reuse its memory when
     * BitmapUtil.canReuse allows it; freed by detach or at the end of onProcess.
     */
    private Bitmap mRealPictureBitmap;
    /**
     * True from detach until the next attach; it makes initWaterMark and the local-library page
     * callback do nothing.
     */
    private boolean mIsPaused;
    /**
     * True while a processor is inside onProcess, so recycleUselessBitmap does not free the shared
     * bitmap that is being drawn on.
     */
    private boolean mIsProcess;
    private JpegProcessService jpegProcessService;
    private UserActionService.ActionCallback userActionCallback;
    /**
     * Preview frame size, replaced by each PreviewLayoutSizeChanged event; these defaults hold
     * only until the first event arrives.
     */
    private int mFrameWidth = 1080;
    private int mFrameHeight = 1440;
    private LayoutInflater layoutInflater;
    private JpegProcessService.JpegProcessCallback waterMarkJpegProcessCallback;
    /**
     * Set from the opened camera's characteristics; writeExif passes whether it equals 1 to the
     * maker-note info.
     */
    private int mCameraType = -1;
    private UserActionService userActionService;
    /**
     * Runs on the main looper so that attach and the GPS-dialog callback both reach initWaterMark
     * on the UI thread; detach removes any message still pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    initWaterMark();
                    break;
                default:break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Last device orientation in degrees, after the landscape-product shift of +90; every queued
     * processor copies it at shutter time.
     */
    private int orientation = 0;
    /**
     * Preview touch listener, installed by setCallBackToWaterMark, that passes each touch to the
     * delegate and tracks whether the watermark is being dragged.
     */
    private View.OnTouchListener waterMarkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (watermarkDelegate == null || v == null) {
                return false;
            }

            WMComponent wmComponent = watermarkDelegate.getWatermarkBaseView();
            if (wmComponent == null || wmComponent.getVisibility() != View.VISIBLE) {
                return false;
            }
            boolean mIgnoreStatus = watermarkDelegate.getIgnoreUserOperateEventStatus();
            // While the delegate ignores user operations, the touch is consumed, so other preview
            // listeners do not act on it either.
            if (mIgnoreStatus) {
                return true;
            }
            // Moves the event from the preview view's coordinates into the watermark component's,
            // by adding the view's screen origin minus the location the delegate reports. For
            // example, with the view at (0,200) and the component at (0,150), a touch at y=300 is
            // sent as y=350.
            int[] viewlocation = new int[2];
            v.getLocationOnScreen(viewlocation);
            int x = viewlocation[0];
            int y = viewlocation[1];
            int[] wmcomponentlocation = watermarkDelegate.getWMLocation();
            // An empty location is treated as not ready yet: the touch is consumed without being
            // dispatched.
            if (CollectionUtil.isEmptyCollection(wmcomponentlocation)) {
                return true;
            }
            int x2 = wmcomponentlocation[0];
            int y2 = wmcomponentlocation[1];
            x = x - x2;
            y = y - y2;
            // A shifted copy is dispatched and then recycled, so the original event stays
            // unchanged for processEvent and the drag check below.
            MotionEvent event2 = MotionEvent.obtain(event);
            event2.setLocation(event2.getX() + x, event2.getY() + y);
            watermarkDelegate.superDispatchTouchEvent(event2);
            event2.recycle();
            // Handle watermark moved.
            int action = event.getActionMasked();
            // ACTION_UP is handled before processEvent, so the drag state is reset even when the
            // delegate does not claim the event.
            if (action == MotionEvent.ACTION_UP) {
                handleWatermarkActionUp();
            }
            // Normally used to judge whether WM is displayed or not.
            boolean handled = watermarkDelegate.processEvent(event);
            // When the delegate does not claim the event, false is returned so other preview
            // listeners may handle it, and no drag tracking starts.
            if (!handled) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Copied with obtain because the framework may reuse the delivered MotionEvent
                // after this callback returns.
                downEvent = MotionEvent.obtain(event);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downEvent != null) {
                float distance = Util.distance(downEvent.getX(), downEvent.getY(), event.getX(), event.getY());
                // Strictly more than 10 px: a down at (100,100) followed by a move to (106,108) is
                // a distance of 10 and does not count as moving.
                if (distance > 10) { // hysteresis event
                    isWatermarkMoving = true;
                }
            }
            return true;
        }
    };
    /**
     * Six ints: left, top, right and bottom padding, then width and height. It is rebuilt on each
     * preview size event and pushed to the delegate, and entries 4 and 5 become each processor's
     * frame size. All are zero until the first event.
     */
    private int[] paddingAndWH = new int[6];
    /**
     * Set by resumeWatermarkDelegate and cleared by pauseWatermarkDelegate; detach pauses the
     * delegate only when this is set.
     */
    private boolean hasResumeWatermark = false;
    /**
     * Full-screen page that wraps the local watermark library view. While it is shown it turns off
     * flash, capture and event acceptance, hides the main UI and is hidden on pause.
     */
    private FullScreenView localLibBasePage = new FullScreenView() {
        @Override
        public View getView() {
            return wmLocalLibBaseView;
        }

        @Override
        public void onVisibilityChanged(int visibility) {
        }

        @Override
        public boolean onBackPressed() {
            Log.d(TAG, "local lib page back pressed.");
            // Back is passed to the delegate so it can close its own library state.
            if (watermarkDelegate != null) {
                watermarkDelegate.onBackPressed();
            }
            return false;
        }

        @Override
        public boolean isNeedDisableFlash() {
            return true;
        }

        @Override
        public boolean canAcceptEvent() {
            return false;
        }

        @Override
        public boolean isHideOnPause() {
            return true;
        }

        @Override
        public List<MainUiAears> needHideAreas() {
            List<MainUiAears> hideAears = new ArrayList<>();
            hideAears.add(MainUiAears.MAIN_UI_AEARS);
            return hideAears;
        }

        @Override
        public boolean hasPreview() {
            return false;
        }

        @Override
        public boolean isEnableCapture() {
            return false;
        }
    };
    /**
     * Keeps the last known visibility of the effect bar and of the curve bar. Every action updates
     * at most one flag, but each call then shows or hides the watermark from both stored flags, so
     * the watermark stays hidden while either bar is visible.
     */
    private UserActionService.ActionCallback processEffectBarActionCallback = new UserActionService.ActionCallback() {

        public boolean isEffectBarVisible;
        public boolean isCurveBarVisible;

        @Override
        public void onAction(UserActionService.UserAction action, Object extra) {
            if (UserActionService.UserAction.ACTION_EFFECT_BAR_VISIBILITY_CHANGED == action) {
                Log.d(TAG, "UserAction.ACTION_EFFECT_BAR effect water mark visibility.");
                // A null extra keeps the old flag, so the show/hide choice below uses the last
                // reported value.
                if (extra != null) {
                    isEffectBarVisible = (Boolean) extra;
                }
            } else if (UserActionService.UserAction.ACTION_CURVE_BAR_VISIBILITY_CHANGED == action) {
                Log.d(TAG, "UserAction.ACTION_CURVE_BAR_VISIBILITY_CHANGED effect water mark visibility.");
                if (extra != null) {
                    isCurveBarVisible = (Boolean) extra;
                }
            }
            if (isEffectBarVisible || isCurveBarVisible) {
                if (watermarkDelegate != null) {
                    watermarkDelegate.hide();
                }
            } else {
                if (watermarkDelegate != null) {
                    watermarkDelegate.show();
                }
            }
        }
    };
    /**
     * Runs before each capture, at rank 95, to decide whether the capture may go on and to record
     * the watermark layout for the JPEG that will come later.
     */
    private Mode.CaptureFlow.PreCaptureHandler wmPreCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {

        @Override
        public int getRank() {
            return 95;
        }

        @Override
        public void handle(CaptureParameter param, Promise promise) {
            // The checks short-circuit, so sleepWhenTooMuchProcessor, with its 25 ms sleep, runs
            // only when the lock is free and resources are ready. Any failed check cancels the
            // capture instead of saving it without a watermark.
            if (!mCurrentWMAvailable || !isResourceReady() || sleepWhenTooMuchProcessor()) {
                Log.d(TAG, "capture unavaiable " + "mCurrentWMAvailable is " + mCurrentWMAvailable + " and resource ready is "
                        + isResourceReady());
                promise.cancel();
                return;
            }
            // The layout is copied now, so the JPEG is marked as the watermark looked at the
            // shutter, even if the user moves it before the JPEG arrives.
            ArrayList<WaterMarkConfig> waterMarkConfigList = coverViewToWMConfig();
            if (waterMarkConfigList != null && !waterMarkConfigList.isEmpty()) {
                // Only the first watermark's name goes into the capture parameter "wm".
                param.addParameter("wm", waterMarkConfigList.get(0).getWaterMarkName());
            }
            // One processor is queued for each capture that is not cancelled, even when there are
            // no configs; such a processor returns the JPEG unchanged but still takes its turn in
            // the FIFO queue.
            mWaterMarkAsynQueue.add(new WaterMarkAsynProcessor(paddingAndWH[4], paddingAndWH[5], waterMarkConfigList, orientation));
            Log.d(TAG, "[watermark] add watermark queue element.");
            promise.done();
        }
    };

    /**
     * Count of processors created but not yet finished: the constructor increments it and
     * onProcess decrements it. It limits capture rate and decides whether detach may remove the
     * JPEG callback.
     */
    private int mProcessorNum = 0;
    /**
     * FIFO queue of capture snapshots: the pre-capture handler adds to it, onJpegProcessed takes
     * from it, and destroy clears it.
     */
    private Queue<WaterMarkAsynProcessor> mWaterMarkAsynQueue = new LinkedList<WaterMarkAsynProcessor>();
    /**
     * Read from the "is-secure-camera" extra in init. It lets the watermark show over the lock
     * screen and prevents the network request.
     */
    private boolean isSecureCamera = false;
    /**
     * Guard that lets resumeWatermarkDelegate run only once until pauseWatermarkDelegate clears
     * it.
     */
    private boolean mIsWatermarkDelegateResumed = false;
    private UserActionService.ActionCallback connectNetActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object extra) {
            if (UserActionService.UserAction.ACTION_GPS_DIALOG_DISAPPEAR.equals(action)) {
                Log.d(TAG, "UserActionService UserAction ACTION_GPS_DIALOG_DISAPPEAR cause watermark connect net dialog");
                // When the GPS dialog closes, the delegate is set up again through the same
                // main-looper message that attach uses.
                handler.sendEmptyMessage(1);
            }
        }
    };
    /**
     * Used only on fold-display products. After a layout change it refits the library pager and
     * button on the main thread, then pauses the delegate at once and resumes it on a later
     * main-looper turn so it lays out again.
     */
    private IReArrangeable mReArrangeableCallback = new IReArrangeable() {
        @Override
        public void reArrangeLayout() {
            if (null != wmComponent) {
                updateLibWidthAndBottomMargin();
                handler.post(() -> {
                    CameraWMShowWMLocalLibButton wmShowWMLocalLibButton = (CameraWMShowWMLocalLibButton) wmComponent
                            .getWMShowWMLocalLibButton();
                    if (null != wmShowWMLocalLibButton) {
                        wmShowWMLocalLibButton.reArrangeLayout();
                    }
                });
            }
            watermarkDelegate.pause();
            handler.post(() -> {
                if (watermarkDelegate != null) {
                    watermarkDelegate.resume();
                }
            });
        }
    };
    private UserActionService.ActionCallback watermarkPrivacyAboutActionCallback = new UserActionService.ActionCallback() {

        @Override
        public void onAction(UserActionService.UserAction action, Object extra) {
            // The privacy dialog result comes as the string "Positive" or "Negative" and runs the
            // matching runnable held by the watermark manager; any other value is ignored.
            if (UserActionService.UserAction.ACTION_WATERMARK_PRIVACY.equals(action)) {
                String type = null;
                if (extra instanceof String) {
                    type = String.valueOf(extra);
                }
                if ("Positive".equals(type)) {
                    Log.d(TAG, "executePositiveRunable ");
                    if (wmComponent != null && wmComponent.getWMManager() != null) {
                        wmComponent.getWMManager().executePositiveRunable();
                    }
                } else if ("Negative".equals(type)) {
                    Log.d(TAG, "executeCancelRunable ");
                    if (wmComponent != null && wmComponent.getWMManager() != null) {
                        wmComponent.getWMManager().executeNegativeRunable();
                    }
                }
            }
        }
    };
    /**
     * When the delegate shows a dialog, the dialog is attached to DialogRotate and turned to the
     * current screen orientation; network requests go to doRequestConnectNetwork.
     */
    private WatermarkDelegate.DialogCallback dialogCallback = new WatermarkDelegate.DialogCallback() {
        @Override
        public void onShow(Dialog dialog) {
            Log.d(TAG, "mDialogRotate.setDialog = " + dialog);
            if (mDialogRotate != null) {
                mDialogRotate.setDialog(dialog);
                setOrientation(mDialogRotate.getScreenOrientation(), true);
            }
        }

        @Override
        public void onRequestConnectNet() {
            doRequestConnectNetwork();
        }
    };
    /**
     * Only the available signal has an effect: it frees the take-photo lock, which is set only by
     * getTakePhotoLockIfNeed.
     */
    private WatermarkDelegate.CurrentWMAvailableCallBack mCurrentWMAvailableCallBack = new WatermarkDelegate.CurrentWMAvailableCallBack() {
        @Override
        public void currentWMUnAvailable() {
        }

        @Override
        public void currentWMAvailable() {
            releaseTakePhotoLock();
        }
    };

    private WatermarkDelegate.WatermarkLocalLibPageShowStatusCallBack mWatermarkLocalLibPageShowStatusCallBack = new WatermarkDelegate.WatermarkLocalLibPageShowStatusCallBack() {
        @Override
        public void setLocalLibPageShowStatus(boolean isShow) {
            Log.d(TAG, "setLocalLibPageShowStatus mIsPaused = " + mIsPaused);
            // Show and hide requests from the delegate are dropped while paused, so no full-screen
            // page opens after detach.
            if (!mIsPaused) {
                if (isShow) {
                    if (userActionCallback != null) {
                        // The user-action callback hears ACTION_CAMERA_MORE with "watermark"
                        // before the library page is shown.
                        userActionCallback.onAction(
                                UserActionService.UserAction.ACTION_CAMERA_MORE,
                                "watermark");
                    }
                    uiController.showFullScreenView(localLibBasePage);
                    if (watermarkDelegate != null) {
                        watermarkDelegate.setWMLocalLibMenuBaseView(wmLocalLibBaseView);
                        wmLocalLibBaseView.setVisibility(View.VISIBLE);
                    }
                } else {
                    uiController.hideFullScreenView();
                }
            }
        }
    };
    private LocationService.LocationSericeNetWorkCallBack mLocationSericeNetWorkCallBack;
    private WatermarkDelegate watermarkDelegate;

    public WaterMarkExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
        // One delegate is created per instance and kept across attach and detach cycles; resume
        // and pause only rewire it.
        watermarkDelegate = new WatermarkDelegate();
        watermarkDelegate.setAppIDInHealthPlatform(4);
        mIsWatermarkDelegateResumed = false;
    }

    // if use watermark, user will press and scroll it, and watermark will response move, so when finger stop move and up
    // we need to stop the animation show.
    private void handleWatermarkActionUp() {
        if (isWatermarkMoving && userActionService != null) {
            ((UserActionService.ActionCallback) userActionService)
                    .onAction(UserActionService.UserAction.ACTION_WATERMARK_MOVED, null);
        }
        isWatermarkMoving = false;
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        waterMarkJpegProcessCallback = new JpegProcessService.JpegProcessCallback() {

            // Pairs JPEGs with snapshots in capture order by taking the oldest processor. When the
            // queue is empty, the JPEG is returned unchanged.
            @Override
            public byte[] onJpegProcessed(byte[] data, String filePathOrUri, int orientation) {
                byte[] result = data;
                if (!mWaterMarkAsynQueue.isEmpty()) {
                    Log.d(TAG, "[watermark] process watermark queue element.");
                    result = mWaterMarkAsynQueue.poll().onProcess(data);
                } else {
                    Log.d(TAG, "[watermark] has not process watermark queue element.");
                }
                return result;
            }

            @Override
            public void onCaptureDataSaved(String filePathOrUri) {
                // do nothing
            }
        };

        if (platformService != null) {
            // userActionCallback and userActionService come from the same service lookup; one is
            // used as a callback, the other to register listeners.
            userActionCallback = (UserActionService.ActionCallback) platformService.getService(UserActionService.class);
            jpegProcessService = platformService.getService(JpegProcessService.class);
            userActionService = platformService.getService(UserActionService.class);
            locationService = platformService.getService(LocationService.class);
        }
        isSecureCamera = extraInfoCarrierBundle.getBoolean("is-secure-camera", false);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        // Both layouts are inflated with no parent; the component is added later through
        // getUiElements and the library view through the full-screen page.
        layoutInflater = LayoutInflater.from(context);
        wmComponent = (WMComponent) layoutInflater.inflate(R.layout.watermark_camera, null);
        wmLocalLibBaseView = (RelativeLayout) layoutInflater.inflate(R.layout.camera_watermark_local_lib_base_layout, null);
    }

    @Override
    public void attach(Mode mode) {
        // isDetach is cleared before super.attach, and the bus is registered before the resume
        // message, so orientation and preview size events are received from the start.
        isDetach = false;
        super.attach(mode);
        mIsPaused = false;
        mDialogRotate = new DialogRotate();
        bus.register(this);

        Log.d(TAG, "current process num in attach = " + mProcessorNum);
        if (jpegProcessService != null) {
            // Registered again on every attach, because detach removes it only when no processors
            // are pending.
            jpegProcessService.addJpegProcessCallback(waterMarkJpegProcessCallback);
        }

        if (CustomConfigurationUtil.isFoldDispProduct()) {
            if (uiService instanceof IUiService) {
                ((IUiService) uiService).addReArrangeCallback(mReArrangeableCallback);
            }
            if (wmComponent != null) {
                updateLibWidthAndBottomMargin();
            }
        }

        if (userActionService != null) {
            userActionService.addActionCallback(processEffectBarActionCallback);
            userActionService.addActionCallback(connectNetActionCallback);
            userActionService.addActionCallback(watermarkPrivacyAboutActionCallback);
        }

        // From here on every capture in this mode goes through wmPreCaptureHandler.
        mode.getCaptureFlow().addPreCaptureHandler(wmPreCaptureHandler);

        // The delegate is set up through the handler, on the next main-looper turn, and not inside
        // attach.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        mCameraType = CameraUtil.getCurrentCameraType(characteristics);
    }

    @Override
    public void detach() {
        // Marking paused first makes a pending initWaterMark or a late page callback do nothing
        // during teardown.
        isDetach = true;
        mIsPaused = true;

        if (handler != null) {
            Log.d(TAG, "detach remove callback and messages all.");
            handler.removeCallbacksAndMessages(null);
        }
        if (mDialogRotate != null) {
            mDialogRotate.setDialog(null);
            mDialogRotate = null;
        }
        Log.d(TAG, "detach pause watermark delegate hasResumeWatermark = " + hasResumeWatermark);
        // Pausing happens only if a resume actually ran, so a detach right after attach, before
        // message 1 ran, does not pause an idle delegate.
        if (hasResumeWatermark) {
            pauseWatermarkDelegate();
        }
        // Frees the shared bitmap unless a processor is drawing on it; in that case onProcess
        // frees it when it finishes, because mIsPaused is now true.
        recycleUselessBitmap();
        // While processors are still queued the JPEG callback stays registered, so those captures
        // still get their watermark; destroy removes it in every case.
        if (jpegProcessService != null && mProcessorNum == 0) {
            jpegProcessService.removeJpegProcessCallback(waterMarkJpegProcessCallback);
        }

        if (null != uiService && CustomConfigurationUtil.isFoldDispProduct()) {
            if (uiService instanceof IUiService) {
                ((IUiService) uiService).removeReArrangeCallback(mReArrangeableCallback);
            }
        }

        Log.d(TAG, "current process num in detach = " + mProcessorNum);
        if (userActionService != null) {
            userActionService.removeActionCallback(processEffectBarActionCallback);
            userActionService.removeActionCallback(connectNetActionCallback);
            userActionService.removeActionCallback(watermarkPrivacyAboutActionCallback);
        }
        if (null != locationService) {
            // Stops any location request started for watermark data.
            locationService.removeRequest();
        }
        mode.getCaptureFlow().removePreCaptureHandler(wmPreCaptureHandler);
        bus.unregister(this);
        super.detach();
    }

    @Override
    public List<UiElement> getUiElements() {
        ImageView holder = new ImageView(context);
        holder.setAlpha(0f);
        // Returns one element: the watermark component in the full center area.
        return Arrays.asList(new UiElement[]{
                new UiElementImpl(0, Location.FULL_CENTER_AREA, wmComponent, null, null),});
    }

    private void updateLibWidthAndBottomMargin() {
        // Posted to the main thread. Display mode 1 gives the library pager the menu container
        // width and a bottom margin equal to the footer background height; any other mode uses
        // MATCH_PARENT for both.
        handler.post(() -> {
            if (AppUtil.getDisplayMode() == 1) {
                wmComponent.setLibPagerWidth(AppUtil.getDimensionPixelSize(R.dimen
                        .common_menu_base_container_width));
                wmComponent.setMarginBottom(
                        UIUtil.getFootBackgroundHeight(context));
            } else {
                wmComponent.setLibPagerWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                wmComponent.setMarginBottom(ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
    }

    @Override
    public void destroy() {
        Log.d(TAG, "current process num in destroy = " + mProcessorNum);
        if (jpegProcessService != null) {
            Log.d(TAG, "removeJpegProcessCallback on destroy.");
            // Removed here in every case, unlike detach, and the queue is cleared, so snapshots
            // whose JPEG never came are dropped.
            jpegProcessService.removeJpegProcessCallback(waterMarkJpegProcessCallback);
        }
        mWaterMarkAsynQueue.clear();
        super.destroy();
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // -1 means the orientation is unknown and the event is ignored.
        if (event != null && event.getOrientationChanged() != -1) {
            orientation = event.getOrientationChanged();
            // Landscape products shift by 90 degrees: a raw 0 is stored as 90 and a raw 270 as 0.
            // The dialog then gets the stored value minus 90, which is 0 and -90 in these two
            // cases.
            orientation = CustomConfigurationUtil.isLandScapeProduct() ? (orientation + 90) % 360 : orientation;
            if (watermarkDelegate != null) {
                watermarkDelegate.setOrientation(Util.roundOrientation(orientation), 17);
            }
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                setOrientation(orientation - 90, true);
            } else {
                setOrientation(orientation, true);
            }
        }
    }

    /**
     * Does nothing when no DialogRotate exists, which is the case after detach.
     */
    public void setOrientation(int orientation, boolean animation) {
        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(orientation, animation);
        }
    }

    @Subscribe
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        if (event != null) {
            int padding_left, padding_top, padding_right, padding_bottom;
            mFrameWidth = event.getSize().getWidth();
            mFrameHeight = event.getSize().getHeight();
            Log.d(TAG, "mFrameWidth = " + mFrameWidth + " mFrameHeight = " + mFrameHeight);
            Size size = AppUtil.getScreenPixel();
            // Takes the shorter screen side as the screen width, for example 1080 for a 1080x2340
            // screen.
            int mRealScreenWidth = size.getWidth() > size.getHeight() ? size.getHeight() : size.getWidth();
            padding_top = CustomConfigurationUtil.isLandScapeProduct() ? 30 : event.getPreviewMarginTop();
            // Portrait bottom padding is what is left of the main view height after the frame and
            // the top margin, for example 2340 - 1440 - 200 = 700.
            padding_bottom = UIUtil.getMainViewPageHeight((Activity) context) - mFrameHeight - padding_top;
            // Landscape products use a fixed top of 30, a bottom of 0 and a right padding equal to
            // the unused screen width.
            padding_right = CustomConfigurationUtil.isLandScapeProduct() ? (mRealScreenWidth - mFrameWidth) : 0;
            padding_bottom = CustomConfigurationUtil.isLandScapeProduct() ? 0 : padding_bottom;
            // width and height is different for Landscape and Portrait.
            int width = CustomConfigurationUtil.isLandScapeProduct() ? mFrameWidth : mRealScreenWidth;
            // A narrower frame is centred: a short side of 2200 with a frame width of 1650 gives
            // left = right = round(550 * 0.5) = 275 and width 1650. This also replaces the
            // landscape right padding.
            if (ProductTypeUtil.isFoldProductWithFullDisp() && mFrameWidth < mRealScreenWidth) {
                padding_left = padding_right = Math.round((mRealScreenWidth - mFrameWidth) * 0.5f);
                width = mFrameWidth;
            } else if (ProductTypeUtil.isPortraitTab16To10Product()) {
                padding_left = padding_right = (mRealScreenWidth - mFrameWidth) / 2;
                width = mFrameWidth;
            } else {
                padding_left = 0;
            }
            // The width and height stored here become the frame size that later processors use to
            // scale watermarks onto the JPEG.
            paddingAndWH = new int[]{padding_left, padding_top, padding_right, padding_bottom, width, mFrameHeight};
            watermarkDelegate.setAbsoluteLayout(paddingAndWH, true);
        }
    }

    /**
     * Target of handler message 1. It does nothing while paused, otherwise passes the DM setting
     * and resumes the delegate once.
     */
    private void initWaterMark() {
        if (mIsPaused) {
            Log.d(TAG, "init watermark failed, may be paused.");
            return;
        }
        if (watermarkDelegate != null) {
            watermarkDelegate.setIsDMSupported(CustomConfigurationUtil.isDMSupported());
        }
        resumeWatermarkDelegate();
    }

    /**
     * The base view is set before setCustomizeView, because that method posts work onto the base
     * view. The lock check and callbacks come next, and the stored layout is pushed again in case
     * size events arrived while paused.
     */
    private void resumeWatermarkDelegate() {
        if (mIsWatermarkDelegateResumed) {
            // just return if already resumed
            return;
        }
        mIsWatermarkDelegateResumed = true;
        watermarkDelegate.setWatermarkBaseView(wmComponent);
        getTakePhotoLockIfNeed();
        setCustomizeView();
        setCallBackToWaterMark();
        watermarkDelegate.setCanShowWatermarkData(true);
        watermarkDelegate.setCanShowWhenLocked(isSecureCamera);
        watermarkDelegate.setAbsoluteLayout(paddingAndWH, true);
        hasResumeWatermark = true;
        watermarkDelegate.setDialogCallback(dialogCallback);
    }

    private void doRequestConnectNetwork() {
        // The network step is skipped on the secure camera or without the user-action service, but
        // the "watermark_rone" setting is still stored as true.
        if (!isSecureCamera && userActionService != null) {
            Log.begin(TAG, "RequestConnectNet");
            ROneSystemLocation();
            Log.end(TAG, "RequestConnectNet");
            watermarkDelegate.locationSettingStatusChanged(true);
        }
        WMSettingData.getInstance(context).setBooleanValue("watermark_rone", true);
    }

    /**
     * R one use system location
     */
    private void ROneSystemLocation() {
        // Uses the LocationService, cast to its network callback interface, and only when the
        // configuration reports ROne.
        if (CustomConfigurationUtil.isROne()) {
            mLocationSericeNetWorkCallBack = (LocationService.LocationSericeNetWorkCallBack) platformService.getService(LocationService.class);
            mLocationSericeNetWorkCallBack.openSystemNetwork();
        }
    }

    private void pauseWatermarkDelegate() {
        // The flag is cleared first so the next initWaterMark resumes again. Without a context
        // nothing else is released.
        mIsWatermarkDelegateResumed = false;
        if (context != null) {
            if (watermarkDelegate.getWatermarkBaseView() != null) {
                // delegate.pause is posted to the base view so it runs in order after the resume
                // that setCustomizeView posted.
                watermarkDelegate.getWatermarkBaseView().post(new Runnable() {

                    @Override
                    public void run() {
                        watermarkDelegate.pause();
                    }
                });
            }
            releaseCallBackFromWaterMark();
            // Taking the lock off means a later resume starts from an available state and checks
            // canConsWatermarkPic again.
            releaseTakePhotoLock();
            hasResumeWatermark = false;
        }
    }

    private void setCustomizeView() {
        if (watermarkDelegate.getWatermarkBaseView() != null) {
            // handleWatermarkDelegate runs through View.post, on the view's UI thread, after the
            // current work.
            watermarkDelegate.getWatermarkBaseView().post(new Runnable() {

                @Override
                public void run() {
                    handleWatermarkDelegate();
                }
            });
        }
    }

    private void handleWatermarkDelegate() {
        // Each camera-specific view is created only when its slot is empty, so later resumes reuse
        // the views built the first time.
        if (watermarkDelegate.getWMShowWMLocalLibButton() == null) {
            CameraWMShowWMLocalLibButton mCameraWMShowWMLocalLibButton = new CameraWMShowWMLocalLibButton(context, uiController, bus);
            watermarkDelegate.setWMShowWMLocalLibButton(mCameraWMShowWMLocalLibButton);
        }
        if (watermarkDelegate.getWMLocalLibBaseView() == null) {
            CameraWMLocalLibBaseView mCameraWMLocalLibBaseView = new CameraWMLocalLibBaseView(context);
            watermarkDelegate.setWMLocalLibBaseView(mCameraWMLocalLibBaseView);
        }
        if (watermarkDelegate.getWMCategoryListView() == null) {
            CameraWMCategoryListView mCameraWMCategoryListView = new CameraWMCategoryListView(context);
            watermarkDelegate.setWMCategoryListView(mCameraWMCategoryListView);
        }
        if (watermarkDelegate.getWMDotListView() == null) {
            CameraWMDotListView mCameraWMDotListView = new CameraWMDotListView(context);
            watermarkDelegate.setWMDotListView(mCameraWMDotListView);
        }
        if (watermarkDelegate.getWMLocalLibPager() == null) {
            CameraWMLocalLibPager mCameraWMLocalLibPager = new CameraWMLocalLibPager(context);
            watermarkDelegate.setWMLocalLibPager(mCameraWMLocalLibPager);
        }
        // The orientation is passed before resume, so the delegate starts with the current value.
        watermarkDelegate.initWatermarkOrientationStatus(orientation, 17);
        watermarkDelegate.resume();
    }

    //CHECKSTYLE:OFF
    private void setCallBackToWaterMark() {
        // set callback for drawwatermark
        watermarkDelegate.setCurrentWMAvailableCallBack(mCurrentWMAvailableCallBack);
        watermarkDelegate.setWatermarkLocalLibPageShowStatusCallBack(mWatermarkLocalLibPageShowStatusCallBack);
        // Registers the shared touch listener; releaseCallBackFromWaterMark removes it again with
        // null.
        setUseTouchEventDelegate(waterMarkTouchListener);
    }
    //CHECKSTYLE:ON

    private void setUseTouchEventDelegate(View.OnTouchListener onTouchListener) {
        Log.d(TAG, ((onTouchListener == null) ? "remove" : "add") + "use touch event delegate.");
        // With null, the method removes the waterMarkTouchListener field itself, so only that
        // listener can be removed this way.
        if (onTouchListener == null) {
            uiController.removePreviewTouchListener(waterMarkTouchListener);
            watermarkDelegate.setUseTouchEventDelegateStatus(false);
            return;
        }
        watermarkDelegate.setUseTouchEventDelegateStatus(true);
        uiController.addPreviewTouchListener(onTouchListener);
    }

    /**
     * cache the watermark configurations that need to be saved in a JPEG picture.
     *
     * @return if there's any watermark in the form, return their configurations; else return null
     */
    private ArrayList<WaterMarkConfig> coverViewToWMConfig() {
        // Returns null both when there is no delegate and when it holds no watermarks; otherwise
        // one config per holder, in holder order.
        ArrayList<WaterMarkConfig> configs = null;
        if (watermarkDelegate == null) {
            Log.d(TAG, "coverViewToWMConfig watermarkDelegate = null");
            return configs;
        }
        ArrayList<WatermarkDelegate.WaterMarkHolder> holderList = watermarkDelegate.getCurrentWaterMarkHolderList();
        configs = new ArrayList<WaterMarkConfig>();
        if (holderList == null || holderList.isEmpty()) {
            Log.d(TAG, "coverViewToWMConfig holderList = null");
            configs = null;
        } else {
            for (WatermarkDelegate.WaterMarkHolder temp : holderList) {
                WaterMarkConfig mTemp = new WaterMarkConfig(temp);
                configs.add(mTemp);
            }
        }
        return configs;
    }

    public void getTakePhotoLockIfNeed() {
        // This only ever takes the lock. It is freed by releaseTakePhotoLock, called from the
        // available callback and from pause.
        if (watermarkDelegate != null && context != null && !watermarkDelegate.canConsWatermarkPic()) {
            mCurrentWMAvailable = false;
        }
    }

    public void releaseTakePhotoLock() {
        // Without a context the lock stays as it is.
        if (context != null) {
            mCurrentWMAvailable = true;
        }
    }

    private void releaseCallBackFromWaterMark() {
        Log.d(TAG, "release CallBack From WaterMark");
        // Passing null goes through the remove branch of setUseTouchEventDelegate and clears the
        // touch delegation status.
        setUseTouchEventDelegate(null);
        watermarkDelegate.setWatermarkLocalLibPageShowStatusCallBack(null);
        watermarkDelegate.setCurrentWMAvailableCallBack(null);
    }

    private boolean isResourceReady() {
        return (watermarkDelegate == null) ? false : watermarkDelegate.isResourceReady();
    }

    /**
     * Recycle mRealPictureBitmap when no picture is being processed.
     */
    private void recycleUselessBitmap() {
        // Skipped while a processor is drawing; onProcess checks isNeedRecycleBitmap when it
        // finishes.
        if (!mIsProcess) {
            Bitmap bitmap = mRealPictureBitmap;
            mRealPictureBitmap = null;
            BitmapUtil.recycleBitmap(bitmap);
        }
    }

    private boolean isNeedRecycleBitmap() {
        // True only after detach while a bitmap is still held, so onProcess keeps the bitmap for
        // reuse during normal capturing.
        return mIsPaused && mRealPictureBitmap != null;
    }

    private boolean sleepWhenTooMuchProcessor() {
        Log.d(TAG, "[watermark] queue elements size = " + mWaterMarkAsynQueue.size());
        // if there are too much watermark processors,need to sleep every time to avoid capture so fast and cause oom.
        if (mProcessorNum > 10) {
            sleep();
            return true;
        }
        return false;
    }

    private void sleep() {
        try {
            // The sleep blocks the thread that runs the pre-capture handler.
            Thread.sleep(25);
        } catch (Exception e) {
            Log.d(TAG, "sleep exception=" + e);
        }
        Log.d(TAG, "WaterMark sleep mProcessorNum=" + mProcessorNum);
    }

    /**
     * Be used to save the watermarks into pictures
     */
    private class WaterMarkAsynProcessor {

        /**
         * These four values are copied at shutter time, so a later rotation or preview resize does
         * not change how this capture is marked.
         */
        private ArrayList<WaterMarkConfig> waterMarkConfigList;
        private int mOrientation;
        private int mFrameWidth;
        private int mFrameHeight;

        private WaterMarkAsynProcessor(int frameWidth, int frameHeight,
                ArrayList<WaterMarkConfig> waterMarkConfigList, int orientation) {
            // Counted at creation, before the processor is queued, so sleepWhenTooMuchProcessor
            // and detach see it at once.
            mProcessorNum++;
            Log.d(TAG, "current process num in new WaterMarkAsynProcessor = " + mProcessorNum);
            this.waterMarkConfigList = waterMarkConfigList;
            mOrientation = orientation;
            this.mFrameWidth = frameWidth;
            this.mFrameHeight = frameHeight;
        }

        /**
         * Add watermarks to the buffer of the picture captured.
         *
         * @return the buffer with watermarks
         */
        public byte[] onProcess(byte[] data) {
            // Exceptions are caught, so any failure before writeExif returns the original JPEG
            // bytes unchanged. Cleanup, config release and the counter decrement run in every
            // case.
            Log.d(TAG, "WaterMarkAsynProcessor onProcess");
            mIsProcess = true;
            Bitmap originWMBmp = null;
            Bitmap scaledBitmap = null;
            Bitmap jepgBmp = null;
            try {
                if (isNeedNotProcessImage(data)) {
                    throw new Exception("waterMarkConfig is null or data is null");
                }
                ExifInterface exif = readExif(data);
                jepgBmp = convertJepgToBitmap(data);
                if (jepgBmp == null) {
                    throw new Exception("jepgBmp is null ");
                }
                Canvas cashedCanvas = new Canvas(jepgBmp);
                float x, y;
                float pos_x, pos_y;
                // Scales from preview pixels to JPEG pixels by the JPEG's short side over the
                // frame width, or over the frame's short side on landscape products. For example,
                // a 3000x4000 JPEG and a 1080x1440 frame give about 2.78.
                int shortWidth = jepgBmp.getWidth() > jepgBmp.getHeight() ? jepgBmp.getHeight() : jepgBmp.getWidth();
                int shortFrameWidth = mFrameWidth > mFrameHeight ? mFrameHeight : mFrameWidth;
                float scaleRatio = shortWidth * 1.0f / (CustomConfigurationUtil.isLandScapeProduct()? shortFrameWidth : mFrameWidth);
                for (WaterMarkConfig waterMarkConfig : waterMarkConfigList) {
                    originWMBmp = waterMarkConfig.getWaterMarkBitmap();
                    if (originWMBmp == null) {
                        throw new Exception("originWMBmp is null ");
                    }
                    PointF point = translateCoordinate(mOrientation, waterMarkConfig.getX(), waterMarkConfig.getY(),
                            originWMBmp.getWidth(), originWMBmp.getHeight());
                    x = point.x;
                    y = point.y;

                    // With a ratio of about 2.78, a 200x100 watermark becomes 555x277, because
                    // both sizes are cut to integers.
                    scaledBitmap = Bitmap.createScaledBitmap(originWMBmp, (int) (originWMBmp.getWidth() * scaleRatio),
                            (int) (originWMBmp.getHeight() * scaleRatio), true);
                    if (scaledBitmap == null) {
                        throw new Exception("scaledBitmap is null ");
                    }

                    // The position is clamped so the watermark stays inside the picture: a pos_x
                    // of 2800 for a 555-wide mark on a 3000-wide picture becomes 2445.
                    pos_x = x * scaleRatio;
                    pos_y = y * scaleRatio;
                    if (pos_x < 0) {
                        pos_x = 0;
                    }
                    if (pos_y < 0) {
                        pos_y = 0;
                    }
                    if (pos_x + scaledBitmap.getWidth() > jepgBmp.getWidth()) {
                        pos_x = jepgBmp.getWidth() - scaledBitmap.getWidth();
                    }
                    if (pos_y + scaledBitmap.getHeight() > jepgBmp.getHeight()) {
                        pos_y = jepgBmp.getHeight() - scaledBitmap.getHeight();
                    }
                    cashedCanvas.drawBitmap(scaledBitmap, pos_x, pos_y, null);
                }

                // The data is replaced only when every watermark has been drawn and encoded.
                data = writeExif(exif, jepgBmp);
            } catch (Exception e) {
                Log.e(TAG, "watermark process got an exception", e);
            }

            BitmapUtil.recycleBitmap(scaledBitmap);
            BitmapUtil.recycleBitmap(originWMBmp);
            // The decoded bitmap is kept when it is the shared reuse bitmap, which happens when no
            // rotation was needed; a rotated copy is freed here.
            if (mRealPictureBitmap != jepgBmp) {
                BitmapUtil.recycleBitmap(jepgBmp);
            }
            mIsProcess = false;
            // Covers a detach that happened during processing, when recycleUselessBitmap had to
            // skip the bitmap.
            if (isNeedRecycleBitmap()) {
                BitmapUtil.recycleBitmap(mRealPictureBitmap);
                mRealPictureBitmap = null;
            }
            // clear history buffer
            handleWaterMarkConfig();
            // process image end
            mProcessorNum--;
            Log.d(TAG, "current process num in WaterMarkAsynProcessor on process = " + mProcessorNum);
            return data;
        }

        /**
         * Judge wether there's anything should be processed. If the configuration or the picture is null, don't process
         * the images.
         *
         * @param data The byte buffer of the image
         * @return true if there is nothing to process, otherwise false
         */
        private boolean isNeedNotProcessImage(byte[] data) {
            // Nothing is drawn without configs or JPEG data; onProcess turns this into a caught
            // exception and returns the data unchanged.
            return waterMarkConfigList == null || waterMarkConfigList.isEmpty() || data == null;
        }

        /**
         * Recycle all the bitmaps and release all used resources.
         */
        private void handleWaterMarkConfig() {
            // Releases every config, and so its holder, after the picture is done, whether or not
            // drawing succeeded.
            if (waterMarkConfigList != null && !waterMarkConfigList.isEmpty()) {
                for (WaterMarkConfig waterMarkConfig : waterMarkConfigList) {
                    if (waterMarkConfig != null) {
                        waterMarkConfig.release();
                    }
                }
            }
        }

        //CHECKSTYLE:OFF
        private PointF translateCoordinate(int orientation, float x, float y, int width, int height) {
            PointF point;
            // -1 and multiples of 360 keep the preview coordinates. The branches below test
            // mOrientation, which has the same value as the parameter at the only call.
            if (orientation == -1 || orientation % 360 == 0) {
                point = new PointF(x, y);
                return point;
            }
            // translate
            if (mOrientation == 270) {
                x = mFrameWidth - x - height;
                float t = x;
                x = y;
                y = t;
            } else if (mOrientation == 90) {
                float t = x;
                x = mFrameHeight - y - width;
                y = t;
            } else if (mOrientation == 180) {
                x = mFrameWidth - x - width;
                float t = y;
                y = mFrameHeight - t - height;
            }
            point = new PointF(x, y);
            return point;
        }
        //CHECKSTYLE:ON

        /**
         * Write watermark into the JAPEG files.
         *
         * @param exifInterface The ExifInterface.
         * @param cashedBitmap  JPEG pictures
         * @return picture with exif
         */
        private byte[] writeExif(ExifInterface exifInterface, Bitmap cashedBitmap) {
            // The marked bitmap is encoded again at quality 90, and the EXIF orientation is set to
            // 1 because the pixels are already upright.
            long time = System.currentTimeMillis();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            cashedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            byte[] encodedData = out.toByteArray();
            FileUtil.closeSilently(out);
            Log.v("", "compress jpeg cost:" + (System.currentTimeMillis() - time));
            ByteArrayOutputStream exifDataStream = new ByteArrayOutputStream();
            try {
                exifInterface.setTagValue(ExifInterface.TAG_ORIENTATION, Short.valueOf((short) 1));
                // The maker note gets the camera type flag and is written into the EXIF before the
                // EXIF is merged with the new JPEG bytes.
                HwMnoteInfo info = new HwMnoteInfo(mCameraType == 1, 13);
                ExifUtil.updateMakerNoteInfo(info, exifInterface);
                exifInterface.writeExif(encodedData, exifDataStream);
            } catch (Exception e) {
                Log.e(TAG, "writeExif got a exception", e);
                FileUtil.closeSilently(exifDataStream);
                return encodedData;
            }
            // If writing the EXIF fails, the encoded JPEG without EXIF is returned instead of this
            // stream.
            encodedData = exifDataStream.toByteArray();
            FileUtil.closeSilently(exifDataStream);
            return encodedData;
        }

        /**
         * Translate the JPEG picture to a bitmap, reusing mRealPictureBitmap when the size allows it, and rotate it
         * according to the JPEG orientation.
         */
        private Bitmap convertJepgToBitmap(byte[] data) {
            // to avoid oom and reduce memory cost, decode the Jepg by get bounds first.
            BitmapFactory.Options tempOptions = BitmapUtil.newOptions();
            // A bounds-only decode reads the size without allocating pixels, so the reuse check
            // can compare sizes.
            tempOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, tempOptions);
            boolean canReuse = BitmapUtil.canReuse(mRealPictureBitmap, tempOptions);
            // A bitmap that cannot be reused is freed before decoding, so two full-size bitmaps
            // are not held at once.
            if (!canReuse) {
                Log.v(TAG, "cannot reuse mRealPictureBitmap");
                BitmapUtil.recycleBitmap(mRealPictureBitmap);
                mRealPictureBitmap = null;
            }
            // BitmapUtil.newOptions is given the kept bitmap, or null after a failed reuse check,
            // for the full decode.
            mRealPictureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, BitmapUtil
                    .newOptions(mRealPictureBitmap));
            mRealPictureBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            Bitmap bitmap;
            // With rotation 0 the shared bitmap itself is returned. Otherwise a rotated copy is
            // made and the shared bitmap is kept for the next capture.
            int rotation = Exif.getOrientation(data);
            if (rotation == 0) {
                bitmap = mRealPictureBitmap;
            } else {
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postRotate(rotation);
                Log.d(TAG, "create bitmap size : " + mRealPictureBitmap.getWidth() + ", "
                        + mRealPictureBitmap.getHeight());
                bitmap = Bitmap.createBitmap(mRealPictureBitmap, 0, 0, mRealPictureBitmap.getWidth(),
                        mRealPictureBitmap.getHeight(), matrix, true);
            }
            return bitmap;
        }

        /**
         * Read all the Exif information built in the JPEG images.
         */
        private ExifInterface readExif(byte[] data) {
            // Read failures are only logged, and an ExifInterface is returned in every case. The
            // old thumbnail is removed so the written EXIF carries no thumbnail of the picture
            // without the watermark.
            ExifInterface exifInterface = new ExifInterface();
            try {
                exifInterface.readExif(data);
                exifInterface.removeCompressedThumbnail();
            } catch (Exception e) {
                Log.e(TAG, "readExif got a exception", e);
            }
            return exifInterface;
        }
    }

    /**
     * Used to create water mark configs.
     */
    public static class WaterMarkConfig {

        /**
         * -1 marks a value that was not captured: getX and getY then read the holder again.
         */
        private float mX = -1;
        private float mY = -1;
        private Bitmap mWaterMarkBitmap;
        private WatermarkDelegate.WaterMarkHolder mHolder;

        /**
         * Create a watermark config.
         */
        public WaterMarkConfig(WatermarkDelegate.WaterMarkHolder temp) {
            // Copies position and bitmap from the holder when the config is built, which happens
            // at shutter time in the pre-capture handler.
            mHolder = temp;
            mX = mHolder.getX();
            mY = mHolder.getY();
            mWaterMarkBitmap = mHolder.getWaterMarkBitmap();
        }

        public float getX() {
            return mX < 0 ? mHolder.getX() : mX;
        }

        public float getY() {
            return mY < 0 ? mHolder.getY() : mY;
        }

        public Bitmap getWaterMarkBitmap() {
            return mWaterMarkBitmap == null ? mHolder.getWaterMarkBitmap() : mWaterMarkBitmap;
        }

        public String getWaterMarkName() {
            return mHolder.getWaterMarkName();
        }

        private void release() {
            // Releases the holder and drops both references; onProcess calls this after the
            // picture is done.
            if (mHolder != null) {
                mHolder.release();
                mHolder = null;
            }
            mWaterMarkBitmap = null;
        }
    }
}
