/*
 * Capture mode that stamps watermark bitmaps onto each captured JPEG before saving it. On resume
 * it binds a WatermarkDelegate to the activity's watermark component, but only once GPS is "on"
 * and no GPS dialog is showing. Binding registers delegate callbacks, a preview touch delegate,
 * zoom/focus bar listeners and a timer listener, and pause removes them again. onCapture snapshots
 * the delegate's current watermark holders into WaterMarkConfig objects and hands them to a
 * WaterMarkAsynProcessor, which decodes, draws, re-encodes with EXIF and saves. The mode and its
 * processors share the reusable mRealPictureBitmap, the mIsProcess guard and the mProcessorNum
 * counter.
 */
package com.huawei.camera.model.capture.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.PreviewTouchEventProcessor;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.callback.ICaptureCallback;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.TimerEventListener;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.PhotoReviewState;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.capture.watermark.parameter.GPSDialogShowHideStatusParameter;
import com.huawei.camera.model.capture.watermark.parameter.WaterMarkPageInflateStatusParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.GPSMenuParameter;
import com.huawei.camera.model.storage.MediaSaveManager;
import com.huawei.camera.model.storage.StorageService;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.element.AbstractHwSeekBar;
import com.huawei.camera.ui.element.FocusBar;
import com.huawei.camera.ui.element.ZoomBar;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.BitmapUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Size;
import com.huawei.camera.util.StringUtil;
import com.huawei.camera.util.Util;
import com.huawei.camera.util.WaterMarkUtil;
import com.huawei.camera.util.exif.Exif;
import com.huawei.camera.util.exif.ExifInterface;
import com.huawei.camera.wm.CameraWMCategoryListView;
import com.huawei.camera.wm.CameraWMDotListView;
import com.huawei.camera.wm.CameraWMLocalLibBaseView;
import com.huawei.camera.wm.CameraWMLocalLibPager;
import com.huawei.camera.wm.CameraWMShowWMLocalLibButton;
import com.huawei.watermark.WatermarkDelegate;
import com.huawei.watermark.ui.WMComponent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to three parameters, GPS menu, GPS dialog status and watermark page inflate status,
 * which are registered in onResume and removed in onPause.
 */
public class WaterMarkMode extends CaptureMode implements ParameterChangedListener{

    private static final String TAG = "CAMERA3_" + WaterMarkMode.class.getSimpleName();
    /**
     * Created once in the constructor and not reassigned anywhere here, so the null checks below
     * never see null in this class.
     */
    private WatermarkDelegate mWatermarkDelegate;
    /**
     * True between a completed resumeWatermarkDelegate and the next pauseWatermarkDelegate;
     * onPause only pauses the delegate when it is set, and onParameterChanged uses it to avoid
     * binding twice.
     */
    private boolean mHasResumeWatermark = false;
    private boolean mGPSDialogShow      = false;// whether the GPS dialog is currently showing
    /**
     * Set false in onResume and true in onPause; callbacks and the delayed resume timer check it
     * so no UI binding happens after the mode has paused.
     */
    private boolean mIsPaused;

    private ZoomBar mZoomBar;
    private FocusBar mFocusBar;
    /**
     * Hides the watermark while the zoom or focus bar is visible, and shows it again when a bar
     * hides unless the menu page is up (see isMenuShow).
     */
    private AbstractHwSeekBar.OnBarStatusChangedListener mBarStatusChangedListener = new AbstractHwSeekBar.OnBarStatusChangedListener() {
        @Override
        public void onShow(View view) {
            hide();
        }

        @Override
        public void onHide(View view) {
            if (!isMenuShow()) {
                show();
            }
        }
    };

    /**
     * While this checker is registered on the shutter button it reports capture as unavailable;
     * getTakePhotoLockIfNeed adds it and releaseTakePhotoLock removes it.
     */
    private ShutterButton.CaptureAvailableChecker mCaptureAvailableChecker = new ShutterButton.CaptureAvailableChecker() {

        @Override
        public boolean isCaptureAvailable() {
            // false means cannot take watermark picture now
            return false;
        }
    };

    /**
     * Only the available case acts: it drops the shutter lock taken in resumeWatermarkDelegate,
     * while the unavailable case leaves the lock as it is.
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
        public void setLocalLibPageShowStatus(boolean show) {
            // Ignored after onPause so the delegate cannot reopen or close the menu while the mode
            // is inactive.
            if (!mIsPaused) {
                if (show) {
                    CameraActivity cameraActivity = (CameraActivity) mCameraContext.getActivity();
                    cameraActivity.getUiManager().showWaterMarkMenu();
                    // The pager layout is handed to the delegate only after the menu is shown, so
                    // the local library page is built into that container.
                    RelativeLayout watermarkPagerLayout = (RelativeLayout) (mCameraContext.getActivity())
                            .findViewById(R.id.camera_activity_root_watermark_pager);
                    if (mWatermarkDelegate != null) {
                        mWatermarkDelegate.setWMLocalLibMenuBaseView(watermarkPagerLayout);
                    }
                } else {
                    CameraActivity cameraActivity = (CameraActivity) mCameraContext.getActivity();
                    cameraActivity.getUiManager().hideMenuNoAnimation();
                }
            }
        }
    };

    private WatermarkDelegate.WatermarkFullScreenViewShowStatusCallBack mWatermarkFullScreenViewShowStatusCallBack = new WatermarkDelegate.WatermarkFullScreenViewShowStatusCallBack() {

        @Override
        public void setFullScreenViewShowStatus(boolean show) {
            if (show) {
                // Flash is forced "off" while the delegate's full-screen view is open; null is
                // passed when that view closes.
                mCameraDevice.setFlashStatus("off");
            } else {
                mCameraDevice.setFlashStatus(null);
            }
        }
    };

    private WatermarkDelegate.ExitWatermarkBySelfCallBack mExitWatermarkBySelfCallBack = new WatermarkDelegate.ExitWatermarkBySelfCallBack() {
        @Override
        public void exit() {
            // Leaving the watermark from inside the delegate goes through the capture mode
            // parameter's back handling, the same path as the back key.
            CaptureModeParameter currentMode = mCameraContext.getCurrentParameter(CaptureModeParameter.class);
            currentMode.onBackPressed();

        }
    };

    private WatermarkDelegate.LocationSettingDelegate mLocationSettingDelegate = new WatermarkDelegate.LocationSettingDelegate() {

        @Override
        public boolean getGPSMenuSetting() {
            // Reports true only for the exact value "on"; any other value, including null, gives
            // false because equals is called on the literal.
            GPSMenuParameter gpsMenuParameter = mCameraContext.getParameter(GPSMenuParameter.class);
            String gpsValue = gpsMenuParameter.get();
            if ("on".equals(gpsValue)) {
                return true;
            } else {
                return false;
            }
        }
    };

    private WatermarkDelegate.TouchEventDelegateCallBack mTouchEventDelegateCallBack = new WatermarkDelegate.TouchEventDelegateCallBack() {

        // Uses the same pager touch delegate and the same argument 1 as setUseTouchEventDelegate,
        // so both routes reach one handler.
        @Override
        public void setSuperDelegate() {
            ((CameraActivity) (mCameraContext.getActivity())).setSuperDelegate(mPreviewTouchEventDelegateForWatermarkViewPager,
                    1);
        }

        @Override
        public void clearSuperDelegate() {
            ((CameraActivity) (mCameraContext.getActivity())).clearSuperDelegate();
        }

    };

    /**
     * Set when resumeWatermarkDelegate finds no watermark component in the layout yet; a later
     * "Finish" page inflate status retries the resume.
     */
    private boolean needResumeButCannot = false;
    /**
     * While a capture timer runs, the delegate ignores user operations and the watermark is
     * hidden; mJiongJiongIng stays true until stop or cancel, and show() refuses to show while it
     * is set.
     */
    private TimerEventListener timerEventListener = new TimerEventListener() {

        @Override
        public void onTimerStart() {
            setIgnoreUserOperateEventStatus(true);
            mJiongJiongIng = true;
            hide();
        }

        @Override
        public void onTimerStop() {
            setIgnoreUserOperateEventStatus(false);
            mJiongJiongIng = false;
            show();
        }

        @Override
        public void onTimerCancel() {
            setIgnoreUserOperateEventStatus(false);
            mJiongJiongIng = false;
            show();
        }

    };

    /**
     * Forwards preview touches to the watermark component only when it exists and is visible;
     * otherwise returns false so the preview keeps handling the touch.
     */
    private PreviewTouchEventProcessor.PreviewTouchEventDelegate mPreviewTouchEventDelegateForWatermarkViewPager = new PreviewTouchEventProcessor.PreviewTouchEventDelegate() {

        @Override
        public boolean onTouch(PreviewTouchEventProcessor previewTouchEventProcessor, View view, MotionEvent event) {
            if (mWatermarkDelegate == null || view == null) {
                return false;
            }
            WMComponent wmComponent = mWatermarkDelegate.getWatermarkBaseView();

            if (wmComponent == null) {
                return false;
            }
            int status = wmComponent.getVisibility();
            if (status != View.VISIBLE) {
                return false;
            }
            boolean mIgnoreStatus = mWatermarkDelegate.getIgnoreUserOperateEventStatus();

            // Returning true here consumes the touch, so while the delegate ignores user
            // operations the preview does not react to it either.
            if (mIgnoreStatus){
                return true;
            }

            // the former is current view,and the latter is WatermarkComponent view
            // convert the two views in the same stander
            int viewlocation[] = new int[2];
            // Event coordinates are relative to the touched view, so they are shifted by the
            // offset between the two views on screen. Example: view at (0,100), component at
            // (0,300) gives offsets (0,-200), so a touch at y=350 in the view becomes y=150 in the
            // component.
            view.getLocationOnScreen(viewlocation);
            int viewx = viewlocation[0];
            int viewy = viewlocation[1];
            int[] wmcomponentlocation = mWatermarkDelegate.getWMLocation();
            // With no component location the touch is consumed without forwarding rather than sent
            // to the preview.
            if (CollectionUtil.isEmptyCollection(wmcomponentlocation)) {
                return true;
            }
            int wmcomponentx = wmcomponentlocation[0];
            int wmcomponenty = wmcomponentlocation[1];
            int x_pos = viewx - wmcomponentx;
            int y_pos = viewy - wmcomponenty;
            // A copy is moved and dispatched so the caller's event keeps its coordinates; the copy
            // is recycled right after, and the untouched original goes to processEvent, whose
            // result decides consumption.
            MotionEvent wmevent = MotionEvent.obtain(event);
            wmevent.setLocation(wmevent.getX() + x_pos, wmevent.getY() + y_pos);
            mWatermarkDelegate.superDispatchTouchEvent(wmevent);
            wmevent.recycle();
            return mWatermarkDelegate.processEvent(event);

        }
    };

    /**
     * Number of WaterMarkAsynProcessor instances created and not yet finished: incremented in the
     * processor constructor, decremented at the end of onProcess and reset to 0 in onResume.
     * onCapture refuses new captures above 10.
     */
    private int mProcessorNum = 0;
    // true means the bitmap is used by other thread,cannot recycle it due to crash
    private boolean mIsProcess;

    /**
     * Decoded, unrotated copy of the last JPEG, kept so the next decode can reuse its memory;
     * recycled on pause, or by onProcess if the pause happened during processing.
     */
    private Bitmap mRealPictureBitmap;
    /**
     * True between timer start and timer stop or cancel.
     */
    private boolean mJiongJiongIng          = false;

    public WaterMarkMode(CameraContext cameraContext) {
        super(cameraContext);
        mWatermarkDelegate = new WatermarkDelegate();
        mHasResumeWatermark = false;
        needResumeButCannot = false;
    }

    /**
     * Resets the processor count and pause flag before super.onResume, then starts the preview
     * state and binds the watermark, directly or through a GPS change.
     */
    @Override
    public void onResume() {
        needResumeButCannot = false;
        mIsPaused = false;
        mProcessorNum = 0;
        super.onResume();
        // A photo review state survives the resume; any other state is replaced by a fresh
        // PreviewState.
        if (!(mCurrentState instanceof PhotoReviewState))
            mCurrentState = new PreviewState(this);
        mCurrentState.onStart();
        // Listeners are registered before the GPS value may be changed below, so any change
        // notification it triggers reaches onParameterChanged.
        mCameraContext.getParameter(WaterMarkPageInflateStatusParameter.class).addParameterChangedListener(this);
        mCameraContext.getParameter(GPSMenuParameter.class).addParameterChangedListener(this);
        mCameraContext.getParameter(GPSDialogShowHideStatusParameter.class).addParameterChangedListener(this);
        // While the GPS dialog shows, binding waits for its "Hide" status. Otherwise GPS already
        // "on" binds now, and any other value is switched to "on" and binding is left to
        // onParameterChanged.
        if (!mGPSDialogShow) {
            final GPSMenuParameter p = mCameraContext.getParameter(GPSMenuParameter.class);
            if ("on".equals(p.get())) {
                resumeWatermarkDelegate();
            } else {
                p.set("on");
                mCameraContext.setParameter(p, true);
            }
        }
    }

    /**
     * Order matters: listeners are removed first so no parameter change can rebind the delegate
     * while it is being paused.
     */
    @Override
    public void onPause() {
        mIsPaused = true;
        mCameraContext.getParameter(GPSDialogShowHideStatusParameter.class).removeParameterChangedListener(this);
        mCameraContext.getParameter(GPSMenuParameter.class).removeParameterChangedListener(this);
        mCameraContext.getParameter(WaterMarkPageInflateStatusParameter.class).removeParameterChangedListener(this);
        if (mHasResumeWatermark) {
            pauseWatermarkDelegate();
        }
        // The shared bitmap is recycled only when no processor is drawing on it; if one is,
        // onProcess recycles it when it finishes because mIsPaused is now true.
        if (!mIsProcess) {
            Bitmap tempBmp = mRealPictureBitmap;
            mRealPictureBitmap = null;
            BitmapUtil.recycleBitmap(tempBmp);
        }
        super.onPause();
    }

    /**
     * Binds the delegate to the watermark component and applies orientation, visibility,
     * lock-screen and layout settings before resume, then attaches bar and timer listeners. It
     * marks mHasResumeWatermark only at the end.
     */
    private void resumeWatermarkDelegate() {
        if (mCameraContext != null) {
            WMComponent wmComponent = (WMComponent) mCameraContext.getActivity().findViewById(R.id.water_mark_component);
            // The component may not be inflated yet; the flag lets the "Finish" page inflate
            // status retry later.
            if (wmComponent == null) {
                needResumeButCannot = true;
                return;
            }
            needResumeButCannot = false;
            mWatermarkDelegate.setWatermarkBaseView(wmComponent);
            // The shutter is locked before the delegate resumes so no capture starts before a
            // watermark can be built; currentWMAvailable releases it.
            getTakePhotoLockIfNeed();
            setCustomizeView();
            setCallBackToWaterMark();
            int orientation = Util.roundOrientation(mCameraContext.getParameter(ScreenOrientationParameter.class).get());
            mWatermarkDelegate.initWatermarkOrientationStatus(orientation, 1);
            // Watermark data is hidden when UiDisplayEventParameter is 1, the same value
            // isMenuShow treats as the menu page showing.
            boolean canShow = (1 != mCameraContext.getParameter(
                    UiDisplayEventParameter.class).get());
            mWatermarkDelegate.setCanShowWatermarkData(canShow);
            mWatermarkDelegate.setCanShowWhenLocked(((CameraActivity) mCameraContext.getActivity()).isSecureCamera());
            mWatermarkDelegate.resume();

            int previewWidth;
            int previewHeight;
            previewWidth = mCameraContext.getParameter(PreviewSizeParameter.class).get().width;
            previewHeight = mCameraContext.getParameter(PreviewSizeParameter.class).get().height;
            Size screenSize = AppUtil.getScreenPixel();
            // Same layout computation as onCapture, so the on-screen watermark area and the
            // processor's frame size come from identical preview and screen sizes.
            int[] wmsize = WaterMarkUtil.setWaterMarkLayout(previewWidth, previewHeight, screenSize.mWidth, screenSize.mHeight);
            mWatermarkDelegate.setAbsoluteLayout(wmsize, true);
            mZoomBar = (ZoomBar) mCameraContext.getActivity().findViewById(R.id.zoom_bar);
            mFocusBar = (FocusBar) mCameraContext.getActivity().findViewById(R.id.focus_bar);
            if (mZoomBar != null) {
                mZoomBar.addBarStatusChangedListener(mBarStatusChangedListener);
            }
            if (mFocusBar != null) {
                mFocusBar.addBarStatusChangedListener(mBarStatusChangedListener);
            }
            ((CameraManager) mCameraContext).addTimerEventListener(timerEventListener);
            mHasResumeWatermark = true;
        }
    }

    /**
     * Undoes resumeWatermarkDelegate: listeners off, delegate paused, callbacks cleared and
     * shutter lock released so the shutter works again outside this mode.
     */
    private void pauseWatermarkDelegate() {
        if (mCameraContext != null) {
            ((CameraManager) mCameraContext).removeTimerEventListener(timerEventListener);
            if (mZoomBar != null) {
                mZoomBar.removeBarStatusChangedListener(mBarStatusChangedListener);
            }
            if (mFocusBar != null) {
                mFocusBar.removeBarStatusChangedListener(mBarStatusChangedListener);
            }
            mWatermarkDelegate.pause();
            releaseCallBackFromWaterMark();
            releaseTakePhotoLock();
            mHasResumeWatermark = false;
        }
    }

    /**
     * Posted to the component's message queue, so the custom views are created after the current
     * UI work. Each slot is filled only when empty, so repeated resumes keep the views already
     * set.
     */
    private void setCustomizeView() {

        if (mWatermarkDelegate.getWatermarkBaseView() != null) {
            mWatermarkDelegate.getWatermarkBaseView().post(new Runnable() {
                
                @Override
                public void run() {
                    if (mWatermarkDelegate.getWMShowWMLocalLibButton() == null) {
                        CameraWMShowWMLocalLibButton customButton = new CameraWMShowWMLocalLibButton(mCameraContext.getActivity());
                        mWatermarkDelegate.setWMShowWMLocalLibButton(customButton);
                    }
                    if (mWatermarkDelegate.getWMLocalLibBaseView() == null) {
                        CameraWMLocalLibBaseView customBaseView = new CameraWMLocalLibBaseView(mCameraContext.getActivity());
                        mWatermarkDelegate.setWMLocalLibBaseView(customBaseView);
                    }

                    if (mWatermarkDelegate.getWMCategoryListView() == null) {
                        CameraWMCategoryListView customCategoryListView = new CameraWMCategoryListView(mCameraContext.getActivity());
                        mWatermarkDelegate.setWMCategoryListView(customCategoryListView);
                    }

                    if (mWatermarkDelegate.getWMDotListView() == null) {
                        CameraWMDotListView customDotListView = new CameraWMDotListView(mCameraContext.getActivity());
                        mWatermarkDelegate.setWMDotListView(customDotListView);
                    }

                    if (mWatermarkDelegate.getWMLocalLibPager() == null) {
                        CameraWMLocalLibPager customPager = new CameraWMLocalLibPager(mCameraContext.getActivity());
                        mWatermarkDelegate.setWMLocalLibPager(customPager);
                    }
                }
            });
        }

    }

    /**
     * Callbacks are installed before the touch delegate is registered;
     * releaseCallBackFromWaterMark removes them in the reverse order.
     */
    private void setCallBackToWaterMark() {
        mWatermarkDelegate.setCurrentWMAvailableCallBack(mCurrentWMAvailableCallBack);
        mWatermarkDelegate.setWatermarkLocalLibPageShowStatusCallBack(mWatermarkLocalLibPageShowStatusCallBack);
        mWatermarkDelegate.setWatermarkFullScreenViewShowStatusCallBack(mWatermarkFullScreenViewShowStatusCallBack);
        mWatermarkDelegate.setExitWatermarkBySelfCallBack(mExitWatermarkBySelfCallBack);
        mWatermarkDelegate.setLocationSettingDelegate(mLocationSettingDelegate);
        mWatermarkDelegate.setTouchEventDelegateCallBack(mTouchEventDelegateCallBack);
        setUseTouchEventDelegate(mPreviewTouchEventDelegateForWatermarkViewPager);
    }

    private void releaseCallBackFromWaterMark() {
        setUseTouchEventDelegate(null);
        mWatermarkDelegate.setTouchEventDelegateCallBack(null);
        mWatermarkDelegate.setLocationSettingDelegate(null);
        mWatermarkDelegate.setExitWatermarkBySelfCallBack(null);
        mWatermarkDelegate.setWatermarkFullScreenViewShowStatusCallBack(null);
        mWatermarkDelegate.setWatermarkLocalLibPageShowStatusCallBack(null);
        mWatermarkDelegate.setCurrentWMAvailableCallBack(null);
    }

    /**
     * Null unregisters the activity's delegate with argument 1 and turns the delegate's flag off;
     * a non-null value turns the flag on before registering.
     */
    private void setUseTouchEventDelegate(
            PreviewTouchEventProcessor.PreviewTouchEventDelegate previewTouchEventDelegate) {
        if(previewTouchEventDelegate==null){
            ((CameraActivity)(mCameraContext.getActivity())).unRegisterPreviewTouchEventDelegate(1);
            mWatermarkDelegate.setUseTouchEventDelegateStatus(false);
        }else{
            mWatermarkDelegate.setUseTouchEventDelegateStatus(true);
            ((CameraActivity)(mCameraContext.getActivity())).registerPreviewTouchEventDelegate(
                    previewTouchEventDelegate,1);
        }
    }

    /**
     * Backpressure for pending processors: above 10, sleeps 25 ms and reports true so onCapture
     * returns false. Example: with 11 pending, one call sleeps once and no capture is sent.
     */
    private boolean sleepWhenTooMuchProcessor() {
        boolean sleepStatus = false;
        if (mProcessorNum > 10) {
            sleep();
            sleepStatus = true;
        }
        return sleepStatus;
    }

    /**
     * An interrupted sleep is only logged, so the caller still treats the capture as refused.
     */
    private void sleep(){
        try {
            Thread.sleep(25);
        } catch (Exception e) {
            Log.d(TAG, "sleep exception="+e);
        }
        Log.d(TAG, "WaterMark sleep mProcessorNum=" + mProcessorNum);
    }

    /**
     * Snapshots the watermarks at shutter time so later changes on screen do not affect this
     * picture, then sends a capture request whose callback runs the processor.
     */
    @Override
    public boolean onCapture() {
        Log.d(TAG, "onCapture");
        if (sleepWhenTooMuchProcessor()) {
            return false;
        }
        mIsCaptureFinished = false;

        ArrayList<WaterMarkConfig> configs;
        configs = coverViewToWMConfig();
        if (configs != null && !configs.isEmpty()) {
            // Only the first watermark's name is kept for getNowWMNameWhenCapture.
            mCurrentWatermarkName = configs.get(0).getWaterMarkName();
        }
        if (mCameraContext == null) {
            return false;
        }
        int frameWidth;
        int frameHeight;
        frameWidth = mCameraContext.getParameter(PreviewSizeParameter.class).get().width;
        frameHeight = mCameraContext.getParameter(PreviewSizeParameter.class).get().height;
        Size screenSize = AppUtil.getScreenPixel();
        // Elements 4 and 5 of the layout array become the processor's frame width and height used
        // for scaling and coordinate translation; the screen orientation is also fixed at this
        // point.
        int[] wmsize = WaterMarkUtil.setWaterMarkLayout(frameWidth, frameHeight, screenSize.mWidth, screenSize.mHeight);
        ICaptureCallback captureCallback = genCaptureCallback(
                mCameraDevice,
                new WaterMarkAsynProcessor(wmsize[4], wmsize[5], configs,
                        getParameter(ScreenOrientationParameter.class).get()));
        DeviceManager.instance().sendRequest(genCaptureRequest(captureCallback));
        Log.d(TAG, "onCapture end");
        return true;
    }
    /**
     * Name of the first watermark at the last capture; the getter maps an empty string to null.
     */
    private String mCurrentWatermarkName;
    public String getNowWMNameWhenCapture(){
        if(StringUtil.isEmptyString(mCurrentWatermarkName)){
            return null;
        }else{
            return mCurrentWatermarkName;
        }
    }

    @Override
    public boolean supportBurst() {
        return false;
    }

    /**
     * Snapshot of one holder's position and bitmap. The getters fall back to the holder when the
     * snapshot value is 0 or null; e.g. an x of 0 at capture time is read again from the holder
     * when drawing.
     */
    public static class WaterMarkConfig {
        private float mX, mY;
        private Bitmap mWaterMarkBitmap;
        private WatermarkDelegate.WaterMarkHolder mHolder;

        public WaterMarkConfig(WatermarkDelegate.WaterMarkHolder holder) {
            mHolder = holder;
            mX = mHolder.getX();
            mY = mHolder.getY();
            mWaterMarkBitmap = mHolder.getWaterMarkBitmap();
        }

        public float getX() {
            return mX == 0 ? mHolder.getX() : mX;
        }

        public float getY() {
            return mY == 0 ? mHolder.getY() : mY;
        }

        public Bitmap getWaterMarkBitmap() {
            return mWaterMarkBitmap == null ? mHolder.getWaterMarkBitmap() : mWaterMarkBitmap;
        }

        public String getWaterMarkName() {
            return mHolder.getWaterMarkName();
        }

        /**
         * Called once per config at the end of onProcess; afterwards mHolder is null, so the
         * getters must not be used on a released config.
         */
        private void release() {
            mHolder.release();
            mHolder = null;
            mWaterMarkBitmap = null;
        }
    }

    /**
     * Runs after the JPEG arrives: decodes it, draws each config's bitmap scaled to the picture,
     * re-encodes with the old EXIF and stores the result.
     */
    private class WaterMarkAsynProcessor implements ICaptureCallback.AsynProcessor {
        private ArrayList<WaterMarkConfig> waterMarkConfigList;

        private int mFrameWidth;

        private int mFrameHeight;

        private int mOrientation;

        private WaterMarkAsynProcessor(int waterMarkWidth, int waterMarkHeight, ArrayList<WaterMarkConfig> waterMarkConfig,
                int orientation) {
            // Counted on creation so sleepWhenTooMuchProcessor sees this capture as pending until
            // onProcess ends.
            mProcessorNum++;
            this.waterMarkConfigList = waterMarkConfig;
            this.mOrientation = orientation;
            mFrameWidth = waterMarkWidth;
            mFrameHeight = waterMarkHeight;
        }

        @Override
        public byte[] onProcess(StorageService.ImageSaveInformation data) {
            Log.d(TAG, "WaterMarkAsynProcessor onProcess");
            mIsProcess = true;
            byte[] compressedPic = null;
            Bitmap originWMBmp = null;
            Bitmap scaledBitmap = null;
            Bitmap jepgBmp = null;
            try {
                // Missing inputs jump to the catch block; data.mJpegData is then left unchanged,
                // so the picture is still saved without a watermark.
                if (waterMarkConfigList == null || waterMarkConfigList.isEmpty() || data.mJpegData == null) {
                    throw new Exception("waterMarkConfig is null or data is null");
                }

                ExifInterface oldExif = readExif(data.mJpegData);
                jepgBmp = convertJepgToBitmap(data.mJpegData);
                if (jepgBmp == null) {
                    throw new Exception("jepgBmp is null ");
                }
                Canvas cashedCanvas = new Canvas(jepgBmp);
                // Despite its name this is the shorter side of the decoded picture. scaleRatio
                // maps frame units to picture pixels: a 3000x4000 picture with frame width 1000
                // gives 3.0, so a 200x80 watermark at (50,700) becomes 600x240 at (150,2100).
                int jpgOrientation = ((jepgBmp.getWidth() > jepgBmp.getHeight()) ? jepgBmp.getHeight() : jepgBmp.getWidth());
                float scaleRatio = jpgOrientation * 1.0f / mFrameWidth;

                for (WaterMarkConfig waterMarkConfig : waterMarkConfigList) {
                    originWMBmp = waterMarkConfig.getWaterMarkBitmap();
                    if (originWMBmp == null) {
                        throw new Exception("originWMBmp is null ");
                    }
                    PointF p = translateCoordinate(mOrientation, waterMarkConfig.getX(), waterMarkConfig.getY(), originWMBmp.getWidth(),
                            originWMBmp.getHeight());
                    float pos_x = p.x;
                    float pos_y = p.y;

                    scaledBitmap = Bitmap.createScaledBitmap(originWMBmp,
                            (int) (originWMBmp.getWidth() * scaleRatio), (int) (originWMBmp.getHeight() * scaleRatio),
                            true);
                    if (scaledBitmap == null) {
                        throw new Exception("scaledBitmap is null ");
                    }

                    pos_x = pos_x * scaleRatio;
                    pos_y = pos_y * scaleRatio;
                    // Clamps the scaled watermark inside the picture. Example: pos_x 2600 with a
                    // 600-wide bitmap on a 3000-wide picture overflows, so pos_x becomes 2400.
                    if (pos_x < 0f) {
                        pos_x = 0f;
                    }
                    if (pos_y < 0f) {
                        pos_y = 0f;
                    }
                    if (pos_x + scaledBitmap.getWidth() > jepgBmp.getWidth()) {
                        pos_x = jepgBmp.getWidth() - scaledBitmap.getWidth();
                    }
                    if (pos_y + scaledBitmap.getHeight() > jepgBmp.getHeight()) {
                        pos_y = jepgBmp.getHeight() - scaledBitmap.getHeight();
                    }
                    cashedCanvas.drawBitmap(scaledBitmap, pos_x, pos_y, null);
                }
                // data.mJpegData is replaced only after every watermark has been drawn and
                // encoded, so an exception midway saves the original JPEG.
                compressedPic = writeExif(oldExif, jepgBmp);
                data.mJpegData = compressedPic;
            } catch (Exception e) {
                Log.e(TAG, "watermark process got an exception", e);
            }
            // The decoded bitmap is recycled only when it is a rotated copy; the unrotated
            // mRealPictureBitmap is kept for reuse by the next capture.
            BitmapUtil.recycleBitmap(scaledBitmap);
            BitmapUtil.recycleBitmap(originWMBmp);
            if (mRealPictureBitmap != jepgBmp) {
                BitmapUtil.recycleBitmap(jepgBmp);
            }
            mIsProcess = false;
            // Completes the cleanup onPause skipped because this processor was still running.
            if (mIsPaused && (mRealPictureBitmap != null)) {
                Bitmap tempBitmap = mRealPictureBitmap;
                mRealPictureBitmap = null;
                BitmapUtil.recycleBitmap(tempBitmap);
            }

            // Photo-capture intents are not stored here; the caller receives the returned bytes
            // instead.
            if (!mCameraEntryParameter.isPhotoCaptureIntent()) {
                MediaSaveManager.instance().storeImageAync(data.mJpegData, 0L, data.mTitle, data.mSavePath,
                        data.mWidth, data.mHeight, data.mIsHdr, data.mHasDepthInfo, data.mLocation, data.mOrientation,
                        data.mIsAddToMediaStore, data.mPictureSavedCallback);
            }
            if (waterMarkConfigList != null && !waterMarkConfigList.isEmpty()) {
                for (WaterMarkConfig waterMarkConfig : waterMarkConfigList) {
                    if (waterMarkConfig != null) {
                        waterMarkConfig.release();
                    }
                }
            }

            // Decremented only after saving and releasing, so the count covers the whole
            // processing time.
            mProcessorNum--;

            return data.mJpegData;
        }

        /**
         * Maps a watermark position from the preview frame into the rotated picture. Orientation
         * -1 or a multiple of 360 keeps it unchanged. Example for 270 with frame width 1000, point
         * (100,50) and a 200x80 bitmap: x becomes 50 and y becomes 1000-100-80=820. Values not
         * handled keep x and y unchanged.
         */
        private PointF translateCoordinate(int orientation, float x, float y, int width, int height) {
            PointF p = null;
            if (orientation == -1 || orientation % 360 == 0) {
                p = new PointF(x, y);
            } else {
                float pos_x = x;
                float pos_y = y;
                if (mOrientation == 270) {// landscape
                    pos_x = y;
                    pos_y = mFrameWidth - x - height;
                } else if (mOrientation == 90) {
                    pos_x = mFrameHeight - y - width;
                    pos_y = x;
                } else if (mOrientation == 180) {
                    pos_x = mFrameWidth - x - width;
                    pos_y = mFrameHeight - y - height;
                }
                p = new PointF(pos_x, pos_y);
            }
            return p;
        }

        /**
         * Encodes at JPEG quality 90, then writes the old EXIF with orientation set to 1 because
         * the pixels were already rotated in convertJepgToBitmap.
         */
        private byte[] writeExif(ExifInterface oldExif, Bitmap cashedBitmap) {
            byte[] compressedPic = null;
            long mBeginTime = System.currentTimeMillis();
            ByteArrayOutputStream jpegOut = new ByteArrayOutputStream();
            cashedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpegOut);
            compressedPic = jpegOut.toByteArray();
            FileUtil.closeSilently(jpegOut);
            Log.v("", "compress jpeg cost:" + (System.currentTimeMillis() - mBeginTime));
            ByteArrayOutputStream expectExifOut = new ByteArrayOutputStream();
            try {
                oldExif.setTagValue(ExifInterface.TAG_ORIENTATION, (short) 1);
                // write exif data together with the compressed jpeg into the output stream
                oldExif.writeExif(compressedPic, expectExifOut);
                compressedPic = expectExifOut.toByteArray();
            } catch (Exception e) {
                Log.e(TAG, "writeExif got a exception", e);
            }
            // If the EXIF write fails, the compressed JPEG is returned without the EXIF block.
            FileUtil.closeSilently(expectExifOut);
            return compressedPic;
        }

        /**
         * A bounds-only decode gives the size needed to check whether mRealPictureBitmap can be
         * reused; if not, it is recycled and a new bitmap is decoded. A non-zero EXIF orientation
         * produces a rotated copy, leaving mRealPictureBitmap unrotated.
         */
        private Bitmap convertJepgToBitmap(byte[] jpegData) {

            BitmapFactory.Options optionsBound = BitmapUtil.newOptions();
            optionsBound.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, optionsBound);

            boolean canReuse = BitmapUtil.canReuse(mRealPictureBitmap, optionsBound);
            if (!canReuse) {
                Log.v(TAG, "cannot reuse mRealPictureBitmap");
                BitmapUtil.recycleBitmap(mRealPictureBitmap);
                mRealPictureBitmap = null;
            }
            mRealPictureBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, BitmapUtil.newOptions(mRealPictureBitmap));
            int orientation = Exif.getOrientation(jpegData);
            Bitmap rotatedBmp = mRealPictureBitmap;
            if (orientation != 0) {
                Matrix newMatrix = new Matrix();
                newMatrix.reset();
                newMatrix.postRotate(orientation);
                rotatedBmp = Bitmap.createBitmap(rotatedBmp, 0, 0, rotatedBmp.getWidth(), rotatedBmp.getHeight(), newMatrix,
                        true);
            }
            return rotatedBmp;
        }

        /**
         * The old thumbnail is removed so the unstamped preview is not written into the new file.
         * On failure the returned object is whatever was read before the exception.
         */
        private ExifInterface readExif(byte[] jpegData) {
            ExifInterface exif = new ExifInterface();
            try {
                exif.readExif(jpegData);
                exif.removeCompressedThumbnail();
            } catch (Exception e) {
                Log.e(TAG, "readExif got a exception", e);
            }
            return exif;
        }
    }

    /**
     * A missing parameter counts as no menu showing.
     */
    public boolean isMenuShow() {
        UiDisplayEventParameter mUiDisplayEventParameter = mCameraContext.getCurrentParameter(UiDisplayEventParameter.class);
        // the condition for judging the menu page is showing  
        return (null != mUiDisplayEventParameter && 1 == mUiDisplayEventParameter.get());
    }

    /**
     * Refuses to show while the zoom or focus bar is visible or a capture timer is running; bar
     * onHide and timer stop call this again.
     */
    public void show() {
        if ((mZoomBar != null && mZoomBar.isShown()) || (mFocusBar != null && mFocusBar.isShown())) {
            return;
        }
        if (mJiongJiongIng) {
            return;
        }
        if (mWatermarkDelegate != null) {
            mWatermarkDelegate.show();
        }
    }

    /**
     * Hides only when the capture mode parameter's value equals this class's name, so bar and
     * timer events do nothing while another mode is selected.
     */
    public void hide() {
        CaptureModeParameter captureModeParam = mCameraContext.getParameter(CaptureModeParameter.class);
        String captureMode = captureModeParam.get();
        if (WaterMarkMode.class.getName().equals(captureMode)) {
            if (mWatermarkDelegate != null) {
                mWatermarkDelegate.hide();
            }
        }
    }

    private void setIgnoreUserOperateEventStatus(boolean status) {
        if (mWatermarkDelegate != null) {
            mWatermarkDelegate.setIgnoreUserOperateEventStatus(status);
        }
    }

    /**
     * Wraps every current holder in a config; returns null when there are no holders, in which
     * case the processor skips drawing and saves the plain JPEG.
     */
    private ArrayList<WaterMarkConfig> coverViewToWMConfig() {
        if (mWatermarkDelegate == null) {
            return null;
        }
        ArrayList<WatermarkDelegate.WaterMarkHolder> list = mWatermarkDelegate.getCurrentWaterMarkHolderList();
        ArrayList<WaterMarkConfig> configList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (WatermarkDelegate.WaterMarkHolder holder : list) {
                WaterMarkConfig config = new WaterMarkConfig(holder);
                configList.add(config);
            }
        } else {
            return null;
        }
        return configList;
    }

    /**
     * Locks the shutter only when the delegate reports that it cannot build a watermark picture
     * yet.
     */
    public void getTakePhotoLockIfNeed() {
        if (mWatermarkDelegate == null || mCameraContext == null) {
            return;
        }
        if (!mWatermarkDelegate.canConsWatermarkPic()) {
            ShutterButton mShutterButton = (ShutterButton) (mCameraContext.getActivity())
                    .findViewById(R.id.shutter_button);
            if (mShutterButton != null) {
                mShutterButton.addCaptureAvailableChecker(mCaptureAvailableChecker);
            }
        }
    }

    /**
     * Removes the checker whether or not it was added, so it is called both when a watermark
     * becomes available and on pause.
     */
    public void releaseTakePhotoLock() {
        if (mCameraContext!=null) {
            ShutterButton mShutterButton = (ShutterButton) (mCameraContext.getActivity())
                    .findViewById(R.id.shutter_button);
            if (mShutterButton != null) {
                mShutterButton.removeCaptureAvailableChecker(mCaptureAvailableChecker);
            }
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean upadteLatest) {
        // A GPS change that still needs its dialog is left for the dialog's "Hide" status.
        // Otherwise the delegate is bound when it is not yet bound, the mode is active, no dialog
        // shows and GPS is "on"; the location setting change is passed on in every case.
        if (parameter instanceof GPSMenuParameter) {
            GPSMenuParameter gpsMenuParameter = (GPSMenuParameter) parameter;
            if(gpsMenuParameter.needShowDialog(true)){
                return;
            }
            if (!mHasResumeWatermark && !mIsPaused && !mGPSDialogShow && "on".equals(parameter.get())) {
                resumeWatermarkDelegate();
            }
            if (mWatermarkDelegate != null) {
                mWatermarkDelegate.locationSettingStatusChanged("on".equals(parameter.get()));
            }
        }else if (parameter instanceof GPSDialogShowHideStatusParameter ) {
            // Only transitions act: a repeated "Show" or a "Hide" without an earlier "Show"
            // returns early, so each dialog closing binds at most once.
            String status = (String) parameter.get();
            if("Show".equals(status)){
                if (mGPSDialogShow) {
                    return;
                } else {
                    mGPSDialogShow = true;
                }
            } else if ("Hide".equals(status)) {
                if(mGPSDialogShow){
                    mGPSDialogShow = false;
                }else{
                    return;
                }
                if (mIsPaused) {
                    return;
                }
                GPSMenuParameter p = mCameraContext.getParameter(GPSMenuParameter.class);

                // If GPS was turned on, the resume is delayed by 400 ms with a timer, runs on the
                // UI thread, and is skipped if the mode pauses first.
                if ("on".equals(p.get())) {
                    TimerTask mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            mCameraContext.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mIsPaused) {
                                        resumeWatermarkDelegate();
                                    }
                                }
                            });
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(mTimerTask, 400);
                } else {
                    resumeWatermarkDelegate();
                }
            }
        } else if (parameter instanceof WaterMarkPageInflateStatusParameter) {
            String status = (String) parameter.get();
            // "Doing" needs no action; "Finish" retries only a resume that earlier found no
            // component view.
            if ("Doing".equals(status)) {

            } else if ("Finish".equals(status)
                    && needResumeButCannot) {
                resumeWatermarkDelegate();
            }
        }
        // Reached only when no branch above returned early; e.g. a GPS change that still needs its
        // dialog skips the superclass handling.
        super.onParameterChanged(parameter, upadteLatest);
    }

    /**
     * This mode never supplies preview frames for QR code scanning.
     */
    @Override
    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback callback) {
        return false;
    }

    @Override
    public void setParameter(Parameter parameter, boolean update) {
        super.setParameter(parameter, update);
    }

}
