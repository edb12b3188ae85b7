/*
 * Runs one back-camera panorama session on the MorphoPanoramaGP engine, from setup through preview
 * guidance to the saved JPEG. start() reads the preview, picture and layout sizes from
 * CameraContext parameters, fills the engine's InitParam and starts the engine. Each preview frame
 * passes from mPreviewCallback into attachPreview while mSyncObj is held. The engine output in
 * mPreviewImage is scaled into the guide-bar bitmap mDispPreviewImage, arrows or target circles
 * are drawn over it, and the result and a hint string are published through BackPanoramaParameter.
 * When the engine returns a non-negative image ID, MorphoPanorama is asked to take a still, which
 * comes back through addStillImage. endAlgo, savePanoramaPicture and finishAlgo close the session,
 * and mAlgoHasEnd plus a null engine keep late frame callbacks away from the engine.
 */
package com.huawei.camera.model.capture.panorama.algo.back;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetPreviewCallbackWithBufferRequest;
import com.huawei.camera.device.request.StartPreviewRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.panorama.algo.StillImageData;
import com.huawei.camera.model.parameter.BackPanoramaParameter;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.DisplayOrientationParameter;
import com.huawei.camera.model.parameter.PanoramaThumbnailParameter;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.ZslParameter;
import com.huawei.camera.model.parameter.menu.LocationParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.MediaNameUtil;
import com.huawei.camera.util.UIUtil;
import com.huawei.camera.util.Util;
import com.jalravik.core.MorphoPanoramaGP;
import com.jalravik.utils.multimedia.JpegHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state for one panorama run at a time: prepare() resets counters and flags, and
 * clearResources() drops the buffer and bitmaps so that the next start() allocates them again.
 */
public class MorphoAlgo {
    private static final String TAG = "CAMERA3_" + MorphoAlgo.class.getSimpleName();

    private CameraContext mCameraContext;
    private ScreenOrientationParameter mScreenOrientation;
    private CameraActivity mActivity;
    /**
     * Layout size of the on-screen preview, refreshed by each prepare().
     */
    private int mFrameWidth;
    private int mFrameHeight;

    /**
     * Camera preview and still sizes, read in prepare() and copied into the engine's InitParam.
     */
    private int mCameraPreviewW;
    private int mCameraPreviewH;
    private int mCameraPictureW;
    private int mCameraPictureH;
    /**
     * Guide-bar bitmap dimensions. calculateScaleRatio() sets them, and createBitmap() needs them,
     * so setDirection() must run first.
     */
    private int mGuideBarHeight;
    private int mGuideBarLength;
    /**
     * Bar height divided by 0.9 in prepare(). This matches the 5%–95% crop in
     * drawPanoramaPreviewImage, which keeps 90% of the short side.
     */
    private int mPanoramaBarHeight;

    private byte[] mCameraPreviewBuff;
    private MorphoPanorama mMorphoPanorama;
    /**
     * mPreviewImage receives the engine's preview image in attachPreview; mDispPreviewImage is the
     * guide bar that is redrawn and published on each frame.
     */
    private Bitmap mPreviewImage;
    private Bitmap mDispPreviewImage;
    MorphoPanoramaGP.InitParam mInitParam;
    private int mPreviewCount;

    /**
     * Thresholds passed to the engine in initAlgo. mMotionlessThres is lowered to 2000 there when
     * ZSL is off, and mUseSensorThres stays at its default of 0.
     */
    private int mUseThres = 10;
    private int mMotionlessThres = 32768;
    private int mUseSensorThres;

    /**
     * With this false, initAlgo passes 0 as the second argument of setUseSensorAssist.
     */
    private boolean mUseSensorAWF = false;

    /**
     * Scales both preview sides in calculateScaleRatio. At 1.0 the raw preview size is used.
     */
    private double mThumbnailRatio = 1.0f;

    private MorphoPanoramaGP mMorphoPanoramaGP;
    /**
     * Single-element arrays serve as out-parameters for the engine calls.
     */
    private int[] mDirection = new int[1];
    private int mAppPanoramaDirection = 0;
    private int mCaptureOritation = 0;

    /**
     * Filled by attachPreview. A value of 0 or more makes attachPreview report that a still can be
     * taken, and drawCurrentAndDestCircle then shows the success bitmap.
     */
    private int[] mImageID = new int[1];
    private byte[] mMotionData = new byte[256];
    private int[] mStatus = new int[1];
    /**
     * Passed to the engine on each attachPreview. drawCurrentAndDestCircle sets it to 0 when the
     * current point is near the target and to -1 otherwise, and prepare() resets it to 0.
     */
    private int mUseImage = 0;
    /**
     * Progress out-parameter for saveOutputJpeg. It is preset to 5 before saving and reset to 0 by
     * clearProgress.
     */
    private int[] mJpegProgress = new int[1];

    /**
     * Arrow bitmaps, used only by drawArrows on the ZSL path and released in clearResources.
     */
    private Bitmap mDirection_Right;
    private Bitmap mDirection_Up;
    private Bitmap mDirection_Down;

    private boolean mIsZslON = false;

    /**
     * Endpoints of the alignment line, reused on each frame instead of being reallocated.
     */
    private Point mLineBeginPoint = new Point();
    private Point mLineEndPoint = new Point();
    /**
     * Replaced on each frame by updateCurrentAndDestPosition, in guide-bar pixel coordinates.
     */
    private Point mDetectCurrentPoint = new Point();
    private Point mDetectDestPoint = new Point();
    private Bitmap mGuideImage_In;
    private Bitmap mGuideImage_Out;
    private int mCurrentOrientation = 0;

    /**
     * Serializes engine access between the camera's preview callback and finishAlgo, endAlgo and
     * the save step.
     */
    private Object mSyncObj = new Object();
    /**
     * Once true, under mSyncObj, frames are ignored and drawing stops. Only prepare() clears it
     * again.
     */
    private boolean mAlgoHasEnd = false;
    /**
     * Countdown that keeps the slow-down hint showing for several frames after a jump; see
     * isMoveTooFast.
     */
    private int mTooFastCountingDowNum = 0;
    private int mPreviousx = 0;
    private int mPreviousy = 0;
    private Bitmap mCaptureSucess;
    private Bitmap mCaptureWarning;
    /**
     * Counts stills handed to the engine; clearResources resets it.
     */
    private int mPicTakenNum = 0;

    /**
     * Receives camera preview frames in the buffer given by registerPreviewCallback.
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            synchronized (mSyncObj) {
                // A failed startAlgo or a finishAlgo nulls the engine, and endAlgo or finishAlgo
                // sets mAlgoHasEnd, so late frames are dropped.
                if (mMorphoPanoramaGP != null && !mAlgoHasEnd) {
                    // prepare() sets this to -1, so the first frame that is handled gets number 0.
                    ++mPreviewCount;

                    MorphoAlgoDebugInfo.savePreviewImage(data, mPreviewCount,
                            "YVU420_SEMIPLANAR", mCameraPreviewW, mCameraPreviewH);

                    attachPreview(data);

                    // With ZSL the single buffer goes straight back to the camera for the next
                    // frame. Without ZSL, attachPreview registers the callback again only while no
                    // still is pending.
                    if (CameraUtil.isZslON(mCameraContext)) {
                        camera.addCallbackBuffer(mCameraPreviewBuff);
                    }
                }
            }
        }
    };

    public MorphoAlgo(CameraContext context, MorphoPanorama morphoPanorama) {
        mCameraContext = context;
        mActivity = (CameraActivity) mCameraContext.getActivity();
        mMorphoPanorama = morphoPanorama;
        mScreenOrientation = mCameraContext.getParameter(ScreenOrientationParameter.class);

    }

    /**
     * On a non-zero code the engine reference is dropped, so that later frames and calls see null
     * instead of a half-started engine.
     */
    private boolean startAlgo() {
        boolean startAlgoSucess = true;
        int ret = mMorphoPanoramaGP.start();
        if (ret != 0) {
            Log.e(TAG, String.format("[MorphoPanoramaGP] start() -> 0x%x", ret));
            mMorphoPanoramaGP = null;
            startAlgoSucess = false;
        }

        return startAlgoSucess;
    }

    /**
     * True when isScreenPortrait() equals isHorizontalShot(), i.e. a portrait screen with a
     * horizontal sweep or a landscape screen with a vertical one.
     */
    private boolean isPhoneAndAppDirectionApeak() {
        boolean ret = false;

        if ((mScreenOrientation.isScreenPortrait() && isHorizontalShot())
                || (!(mScreenOrientation.isScreenPortrait()) && !(isHorizontalShot()))) {
            ret = true;
        }

        return ret;
    }

    /**
     * Builds InitParam in this order: sizes, ZSL drawing flag, direction, engine size calculation,
     * width cap. It then initializes the engine, applies the thresholds and allocates the bitmaps.
     * A failed initialize() reports onException and returns false.
     */
    private boolean initAlgo() {
        boolean initSuccess = true;
        mMorphoPanoramaGP = new MorphoPanoramaGP();
        mInitParam = new MorphoPanoramaGP.InitParam();

        mInitParam.format = "YVU420_SEMIPLANAR";

        mInitParam.preview_width = mCameraPreviewW;
        mInitParam.preview_height = mCameraPreviewH;
        mInitParam.still_width = mCameraPictureW;
        mInitParam.still_height = mCameraPictureH;
         // switch this value according to different cameras
        mInitParam.angle_of_view_degree = 60.f;

        // The ZSL flag is stored in mIsZslON here and read later by isMoveTooFast and
        // startPreview.
        mIsZslON = mCameraContext.getParameter(ZslParameter.class).isZslOn();
        if (mIsZslON) {
            mInitParam.draw_cur_image = 1;
        } else {
            mInitParam.draw_cur_image = 0;
        }

        // Only 0 or 1 is set here. The value selects the branch in setDirection and createBitmap
        // and the crop axis in drawPanoramaPreviewImage.
        if (isPhoneAndAppDirectionApeak()) {
            mAppPanoramaDirection = 0;
        } else {
            mAppPanoramaDirection = 1;
        }

        // setDirection fills direction, destination and preview image sizes and output rotation
        // before calcImageSize reads the param.
        setDirection(mInitParam);

        MorphoPanoramaGP.calcImageSize(mInitParam, 360.0f);

        // limit the output width and shrink the preview width by the same ratio
        if (25000 < mInitParam.dst_img_width) {
            float ratio = (float) 25000
                    / (float) mInitParam.dst_img_width;
            mInitParam.dst_img_width = 25000;
            mInitParam.preview_img_width *= ratio;
        }

        // Clearing the lowest bit rounds both preview sizes down to even numbers, e.g. 4801 to
        // 4800.
        mInitParam.preview_img_width = (mInitParam.preview_img_width & ~1);
        mInitParam.preview_img_height = (mInitParam.preview_img_height & ~1);

        int[] imageID = new int[1];
        // The image ID returned here goes into a local array; per-frame IDs arrive later in
        // mImageID.
        int ret = mMorphoPanoramaGP.initialize(mInitParam, imageID);
        if (ret != 0) {
            Log.e(TAG, String.format("[MorphoPanoramaGP] initialize() -> 0x%x", ret));
            mMorphoPanorama.onException();
            initSuccess = false;
        } else {
            // Without ZSL the motionless threshold drops from 32768 to 2000 before it is passed to
            // the engine.
            if (!CameraUtil.isZslON(mCameraContext)) {
                mMotionlessThres = 2000;

            }
            mMorphoPanoramaGP.setMotionlessThreshold(mMotionlessThres);
            mMorphoPanoramaGP.setUseThreshold(mUseThres);
            mMorphoPanoramaGP.setUseSensorThreshold(mUseSensorThres);

            // Must come after setDirection, because calculateScaleRatio inside it sets the
            // guide-bar sizes used for mDispPreviewImage.
            createBitmap(mInitParam);

            int useSA = mUseSensorAWF ? 1 : 0;

            ret = mMorphoPanoramaGP.setUseSensorAssist(0, useSA);
            if (ret != 0) {
                Log.e(TAG,
                        String.format("[MorphoPanoramaGP] setUseSensorAssist -> 0x%x", ret));
            }

            mDirection[0] = mInitParam.direction;

            MorphoAlgoDebugInfo.setShootDateForDebug();
            MorphoAlgoDebugInfo.createDebugInfoDir();

        }

        return initSuccess;
    }

    /**
     * Gathers the sizes and orientation for the session and resets the per-session state. It does
     * not touch the engine, so initAlgo can build on these values.
     */
    private void prepare() {
        PreviewSizeParameter previewSize = mCameraContext.getParameter(PreviewSizeParameter.class);

        mCameraPreviewW = previewSize.get().width;
        mCameraPreviewH = previewSize.get().height;

        PictureSizeParameter mParameter = mCameraContext.getParameter(PictureSizeParameter.class);

        mCameraPictureW = mParameter.getWidth();
        mCameraPictureH = mParameter.getHeight();

        CameraScreenNailParameter displayPreviewSize = mCameraContext
                .getParameter(CameraScreenNailParameter.class);
        mFrameWidth = displayPreviewSize.getPreviewLayoutWidth();
        mFrameHeight = displayPreviewSize.getPreviewLayoutHeight();

        ScreenOrientationParameter mOrientation = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        // This orientation is later passed to saveOutputJpeg, the EXIF writer, the media insert
        // and the thumbnail decode.
        mCaptureOritation = mOrientation.get();

        // Sized for a 4:2:0 frame of w*h*3/2 bytes, e.g. 1920x1080 gives 3,110,400. clearResources
        // nulls it, so each session reallocates it for the current preview size.
        if (mCameraPreviewBuff == null) {
            mCameraPreviewBuff = new byte[mCameraPreviewW * mCameraPreviewH * 3 / 2];
        }
        mPreviewCount = -1;

        synchronized (mSyncObj) {
            mAlgoHasEnd = false;
        }

        mUseImage = 0;

        mDirection_Right = AppUtil.getBitMapByID(R.drawable.ic_direction_right);
        mDirection_Up = AppUtil.getBitMapByID(R.drawable.ic_direction_up);
        mDirection_Down = AppUtil.getBitMapByID(R.drawable.ic_direction_down);

        // The circle and warning bitmaps are loaded only without ZSL, because only the circle
        // drawing path and its helpers read them.
        if (!CameraUtil.isZslON(mCameraContext)) {
            mGuideImage_In = AppUtil.getBitMapByID(R.drawable.ic_guide_in);
            mGuideImage_Out = AppUtil.getBitMapByID(R.drawable.ic_guide_out);
            mCaptureSucess = AppUtil.getBitMapByID(R.drawable.ic_capture_success);
            mCaptureWarning = AppUtil.getBitMapByID(R.drawable.ic_capture_warning);
        }

        // Example: a 180 px bar dimension becomes about 200 px after dividing by 0.9 and
        // truncating.
        if (mOrientation.isScreenPortrait() == isHorizontalShot()) {
            mPanoramaBarHeight = (int) (AppUtil.getDimensionPixelSize(R.dimen.panorama_width) * (1 / 0.9));
        } else {
            mPanoramaBarHeight = (int) (AppUtil.getDimensionPixelSize(R.dimen.panorama_width_land) * (1 / 0.9));
        }

        // Resets the saved-progress value shown from BackPanoramaParameter before the new run.
        clearProgress();

        mTooFastCountingDowNum = 0;
        mPreviousx = 0;
        mPreviousy = 0;

    }

    /**
     * Allocates only while mPreviewImage is null, so bitmaps from a finished session must be
     * cleared first. Direction 1 swaps the guide-bar sides so that the bar is mGuideBarHeight
     * wide.
     */
    private void createBitmap(MorphoPanoramaGP.InitParam initParam) {

        int camDirection = mAppPanoramaDirection;

        if (mPreviewImage == null) {
            switch (camDirection) {
            case 0:
                mPreviewImage = Bitmap.createBitmap(initParam.preview_img_width,
                        initParam.preview_img_height, Bitmap.Config.ARGB_8888);
                mDispPreviewImage = Bitmap.createBitmap(mGuideBarLength, mGuideBarHeight,
                        Bitmap.Config.ARGB_8888);
                break;
            case 1:
                mPreviewImage = Bitmap.createBitmap(initParam.preview_img_width,
                        initParam.preview_img_height, Bitmap.Config.ARGB_8888);
                mDispPreviewImage = Bitmap.createBitmap(mGuideBarHeight, mGuideBarLength,
                        Bitmap.Config.ARGB_8888);
                break;
            case 2:
                mPreviewImage = Bitmap.createBitmap(initParam.preview_img_width,
                        initParam.preview_img_height, Bitmap.Config.ARGB_8888);

                mDispPreviewImage = Bitmap.createBitmap(mGuideBarLength, mGuideBarHeight,
                        Bitmap.Config.ARGB_8888);

                break;
            default:
                mPreviewImage = Bitmap.createBitmap(initParam.preview_img_width,
                        initParam.preview_img_height, Bitmap.Config.ARGB_8888);
                mDispPreviewImage = Bitmap.createBitmap(mGuideBarLength, mGuideBarHeight,
                        Bitmap.Config.ARGB_8888);
                break;
            }

        }

    }

    /**
     * Chooses the engine sweep direction and sizes the output and preview images. One side keeps
     * the camera size and the other is stretched by the ratio from calculateScaleRatio.
     */
    private void setDirection(MorphoPanoramaGP.InitParam intParam) {

        int screenDirection = mCameraContext.getParameter(DisplayOrientationParameter.class).get();

        // Also sets mGuideBarLength and mGuideBarHeight as a side effect.
        float ratio = calculateScaleRatio();
        int camDirection = mAppPanoramaDirection;

        switch (camDirection) {
        // Example: a 1920x1080 preview in portrait with a horizontal sweep, a 1000 px bar length
        // and a 180 px bar width give a ratio near 8.889 and a 9600x1920 preview image. Its 5%–95%
        // crop, 9600x1728, has the same 5.56:1 shape as the 1000x180 bar.
        case 0:
            intParam.direction = 4;
            intParam.dst_img_width = (int) (intParam.still_height * ratio);
            intParam.dst_img_height = intParam.still_width;
            intParam.preview_img_width = (int) (intParam.preview_height * ratio);
            intParam.preview_img_height = intParam.preview_width;
            intParam.output_rotation = 90;
            break;
        // The sweep axis runs along the image height here, so the heights are scaled and the
        // widths keep the camera's still and preview heights.
        case 1:
            if (isHorizontalShot()) {
                intParam.direction = 3;
            } else {
                intParam.direction = 2;
            }
            intParam.output_rotation = 90;
            intParam.dst_img_width = intParam.still_height;
            intParam.dst_img_height = (int) (intParam.still_width * ratio);
            intParam.preview_img_width = intParam.preview_height;
            intParam.preview_img_height = (int) (intParam.preview_width * ratio);
            break;
        // Keeps the camera orientation and scales the widths. output_rotation follows the display
        // orientation, 180 or otherwise 0.
        case 2:
             if (!isHorizontalShot()) {
             intParam.direction = 2;
             } else {
                 intParam.direction = 3;
             }
             intParam.dst_img_width = (int) (intParam.still_width * ratio);
             intParam.dst_img_height = intParam.still_height;

             intParam.preview_img_width = (int) (intParam.preview_width * ratio);
             intParam.preview_img_height = intParam.preview_height;

            switch (screenDirection) {
            case 180:
                intParam.output_rotation = 180;
                intParam.preview_shrink_ratio = 5;
                break;
            default:
                intParam.output_rotation = 0;
                intParam.preview_shrink_ratio = 5;
                break;
            }
            break;
        default:
            intParam.direction = 4;
            intParam.dst_img_width = intParam.still_width;
            intParam.dst_img_height = (int) (intParam.still_height * ratio);
            intParam.preview_img_width = intParam.preview_width;
            intParam.preview_img_height = (int) (intParam.preview_height * ratio);
            switch (screenDirection) {
            case 180:
                intParam.output_rotation = 180;
                intParam.preview_shrink_ratio = 5;
                break;
            default:
                intParam.output_rotation = 0;
                intParam.preview_shrink_ratio = 5;
                break;
            }
            break;
        }

        // Sets the shrink ratio to 5 whichever branch ran.
        intParam.preview_shrink_ratio = 5;
    }

    /**
     * Returns the factor that stretches the preview side along the sweep, so that the engine's
     * preview image matches the guide bar's shape after the 90% crop.
     */
    private float calculateScaleRatio() {
        int previewLongSide;
        int previewShortSide;
        previewLongSide = (int) (mCameraPreviewW * mThumbnailRatio);
        previewShortSide = (int) (mCameraPreviewH * mThumbnailRatio);

        int barShortSide = mPanoramaBarHeight;
        float ratio = 1.0f;
        // Picks long/short or short/long depending on how screen and sweep are oriented, e.g.
        // 1920/1080 = 1.778 or 1080/1920 = 0.5625.
        if ((!(mScreenOrientation.isScreenPortrait()) && isHorizontalShot())
                || (mScreenOrientation.isScreenPortrait() && !(isHorizontalShot()))) {
            ratio = ((float) previewLongSide) / previewShortSide;
        } else {
            ratio = ((float) previewShortSide) / previewLongSide;
        }
        if (mScreenOrientation.isScreenPortrait() == isHorizontalShot()) {
            mGuideBarLength = AppUtil.getDimensionPixelSize(R.dimen.panorama_length);
            mGuideBarHeight = AppUtil.getDimensionPixelSize(R.dimen.panorama_width);

            // On tablets with a 16:9 preview, the bar loses a side margin at each end.
            if (AppUtil.isTabletProduct() && mActivity.isPreviewAspect_16_9_ForPad()) {
                mGuideBarLength -= AppUtil.getMarginValueForPad() * 2;
            }
        } else {
            mGuideBarLength = AppUtil.getDimensionPixelSize(R.dimen.panorama_length_land);
            mGuideBarHeight = AppUtil.getDimensionPixelSize(R.dimen.panorama_width_land);
        }

        // Bar length divided by the scaled bar height, e.g. 1000 / (200 * 0.5625) ≈ 8.889.
        ratio = mGuideBarLength / (barShortSide * ratio);

        return ratio;
    }

    private boolean isHorizontalShot() {
        return mMorphoPanorama.isHorizontalShot();
    }

    /**
     * Returns false when initialization or engine start fails. prepare() always runs first so that
     * the sizes are set.
     */
    public boolean start() {
        prepare();

        if (initAlgo()) {
            return startAlgo();
        }
        return false;
    }

    /**
     * Registers the callback with the single mCameraPreviewBuff as its only buffer.
     */
    void registerPreviewCallback() {
        List<byte[]> buffers = new ArrayList<byte[]>();
        buffers.add(mCameraPreviewBuff);
        DeviceManager.instance().sendRequest(
                new SetPreviewCallbackWithBufferRequest(mPreviewCallback, buffers));
    }

    /**
     * Passing nulls detaches the callback; endAlgo does this before it ends the engine.
     */
    void unregisterPreviewCallback() {
        DeviceManager.instance().sendRequest(
                new SetPreviewCallbackWithBufferRequest(null, null));
    }

    /**
     * Uses a radius of a quarter of the warning bitmap's height. Example: height 80 gives radius
     * 20, and an offset of (12, 15) gives 144 + 225 = 369 < 400, so the points are close enough.
     */
    private boolean currentAndDestCloseEnough() {
        boolean closeEnough = false;
        int captureSuccessRatio = 4;
        int radious = (mCaptureWarning.getHeight() / captureSuccessRatio);
        int diff_x = Math.abs(mDetectCurrentPoint.x - mDetectDestPoint.x);
        int diff_y = Math.abs(mDetectCurrentPoint.y - mDetectDestPoint.y);

        if (diff_x * diff_x + diff_y * diff_y < radious * radious) {
            closeEnough = true;
        }

        return closeEnough;
    }

    /**
     * Feeds one frame and mUseImage to the engine, redraws the guide bar, then picks one outcome:
     * out of bounds, capture enabled, or (without ZSL) waiting for the next frame.
     */
    void attachPreview(byte[] data) {
        int ret = mMorphoPanoramaGP.attachPreview(data, mUseImage, mImageID,
                mMotionData, mStatus, mPreviewImage);
        if (ret != 0) {
            Log.e(TAG, String.format("[MorphoPanoramaGP] attachPreview() -> 0x%x", ret));
            mMorphoPanorama.onException();
        } else {
            drawPanoramaPreviewImage();

            // With ZSL, leaving the bar always stops the run. Without ZSL it does so only when no
            // still is pending, so a ready capture wins.
            if (outOfBounder()
                    && (CameraUtil.isZslON(mCameraContext) || !CameraUtil.isZslON(mCameraContext) && mImageID[0] < 0)) {
                mMorphoPanorama.onOutOfBounder();
            } else if (mImageID[0] >= 0) {
                StillImageData imageData = new BackStillImageData(mImageID[0], mPreviewCount, mMotionData, mStatus[0]);
                mMorphoPanorama.onCaptureEnabled(imageData);
            } else if (!CameraUtil.isZslON(mCameraContext)) {
                // Without ZSL the buffer is not returned in onPreviewFrame, so registering again
                // supplies it for the next frame.
                registerPreviewCallback();
            }
        }
    }

    /**
     * Tests whether the current point has left the guide bar. With ZSL, the far edge along the
     * sweep is moved in by half the still's footprint.
     */
    private boolean outOfBounder() {
        boolean outOfRect = false;
        float threshold = 0.90f;
        int imageWidth = mDispPreviewImage.getWidth();
        int imageHeight = mDispPreviewImage.getHeight();
        float offset = 0.f;
        if (mScreenOrientation.isScreenPortrait() == isHorizontalShot()) {

            if (CameraUtil.isZslON(mCameraContext)) {
                // Example: a 180 px bar height and a 4000x3000 still give 0.5 * 180 * 3000 / (0.9
                // * 4000) = 75, so x + 75 past the width counts as out.
                offset = (float) (0.5 * imageHeight * mCameraPictureH / (threshold * mCameraPictureW));
            }

            if ((mDetectCurrentPoint.x < 0) || mDetectCurrentPoint.x + offset > imageWidth
                    || (mDetectCurrentPoint.y < 0) || mDetectCurrentPoint.y > imageHeight) {
                outOfRect = true;
            }
        } else {

            if (CameraUtil.isZslON(mCameraContext)) {
                offset = (float) (0.5 * imageWidth * mCameraPictureW / (threshold * mCameraPictureH));
            }
            if (isHorizontalShot()) {
                if ((mDetectCurrentPoint.x < 0) || mDetectCurrentPoint.x > imageWidth
                        || (mDetectCurrentPoint.y < 0) || mDetectCurrentPoint.y + offset > imageHeight) {
                    outOfRect = true;
                }
            } else {
                if ((mDetectCurrentPoint.x < 0) || mDetectCurrentPoint.x > imageWidth
                        || mDetectCurrentPoint.y < offset || mDetectCurrentPoint.y > imageHeight) {
                    outOfRect = true;
                }
            }
        }

        return outOfRect;
    }

    /**
     * The ZSL slow-down hint overrides the alignment hint while isMoveTooFast reports true.
     */
    private void updateHint() {
        int warningMesgID = getWarningHintID();
        int waringID = warningMesgID;
        if (CameraUtil.isZslON(mCameraContext) && isMoveTooFast()) {
            waringID = R.string.msg_panorama_slow_down;
        }

        BackPanoramaParameter mPanoramaState = mCameraContext
                .getParameter(BackPanoramaParameter.class);
        mPanoramaState.setHintID(waringID);
    }

    /**
     * Returns a hint for drift across the sweep. The default is keep-align with ZSL and -1 without
     * it. The tolerance band widens while keep-align is already showing.
     */
    private int getWarningHintID() {

        BackPanoramaParameter mPanoramaState = mCameraContext
                .getParameter(BackPanoramaParameter.class);
        int hintID = mPanoramaState.getHintID();
        int warningMesgID = -1;
        if (CameraUtil.isZslON(mCameraContext)) {
            warningMesgID = R.string.msg_panorama_keep_align;
        }

        int imageWidth = mDispPreviewImage.getWidth();
        int imageHeight = mDispPreviewImage.getHeight();
        // Example with a 180 px height: at 0.4 a hint shows below 72 or above 108, and at 1/3 only
        // below 60 or above 120, so the keep-align hint does not flicker.
        float ratio = 0.4f;
        if (hintID == R.string.msg_panorama_keep_align) {
            ratio = 1.0f / 3;
        }

        if (isHorizontalShot()) {
            if (mScreenOrientation.isScreenPortrait()) {
                if (mDetectCurrentPoint.y < (int) (imageHeight * ratio)) {
                    warningMesgID = R.string.msg_panorama_down;
                } else if (mDetectCurrentPoint.y > (int) (imageHeight * (1.0f - ratio))) {
                    warningMesgID = R.string.msg_panorama_up;
                }

            } else {
                if (mDetectCurrentPoint.x > (int) (imageWidth * (1.0f - ratio))) {
                    warningMesgID = R.string.msg_panorama_down;
                } else if (mDetectCurrentPoint.x < (int) (imageWidth * ratio)) {
                    warningMesgID = R.string.msg_panorama_up;
                }
            }
        } else {
            if (mScreenOrientation.isScreenPortrait()) {
                if (mDetectCurrentPoint.x < (int) (imageWidth * ratio)) {
                    warningMesgID = R.string.msg_panorama_right;
                } else if (mDetectCurrentPoint.x > (int) (imageWidth * (1.0f - ratio))) {
                    warningMesgID = R.string.msg_panorama_left;
                }
            } else {
                if (mDetectCurrentPoint.y < (int) (imageHeight * ratio)) {
                    warningMesgID = R.string.msg_panorama_right;
                } else if (mDetectCurrentPoint.y > (int) (imageHeight * (1.0f - ratio))) {
                    warningMesgID = R.string.msg_panorama_left;
                }
            }
        }

        return warningMesgID;
    }

    /**
     * Example: a frame moving more than 15 px in total across x and y sets the count to 8. Seven
     * calm frames after that still report true, and the eighth reaches 0.
     */
    private boolean isMoveTooFast() {
        boolean moveTooFast = false;
        int curX = mDetectCurrentPoint.x;
        int curY = mDetectCurrentPoint.y;

        // The first frames are skipped, and the comparison uses the point saved by
        // updatePreviewPos on the previous frame.
        if (mPreviewCount > 5) {
            if (mIsZslON) {

                int offset_distance_threshold = 15;
                int offset_time_threshold = 8;
                if (Math.abs(curX - mPreviousx) + Math.abs(curY - mPreviousy) > offset_distance_threshold) {
                    mTooFastCountingDowNum = offset_time_threshold;
                } else {
                    --mTooFastCountingDowNum;
                }

                if (mTooFastCountingDowNum > 0) {
                    moveTooFast = true;
                }
            }
        }

        return moveTooFast;
    }

    /**
     * Takes the engine guidance points in mPreviewImage pixels and scales them into guide-bar
     * pixels.
     */
    private void updateCurrentAndDestPosition() {
        int width = mPreviewImage.getWidth();
        int height = mPreviewImage.getHeight();

        int imageWidth = mDispPreviewImage.getWidth();
        int imageHeight = mDispPreviewImage.getHeight();

        Point guidanceDirectionPos = new Point();
        Point destPos = new Point();

        mMorphoPanoramaGP.getGuidancePos(guidanceDirectionPos, destPos);

        float hRatio = (float) imageHeight / height;
        float wRatio = (float) imageWidth / width;

        guidanceDirectionPos.x = (int) (guidanceDirectionPos.x * wRatio);
        guidanceDirectionPos.y = (int) (guidanceDirectionPos.y * hRatio);

        // The target stays centered across the sweep and only its position along the sweep comes
        // from the engine.
        if (isPhoneAndAppDirectionApeak()) {
            destPos.x = (int) (destPos.x * wRatio);
            destPos.y = imageHeight / 2;
        } else {
            destPos.x = imageWidth / 2;
            destPos.y = (int) (destPos.y * hRatio);
        }

        mDetectCurrentPoint = guidanceDirectionPos;
        mDetectDestPoint = destPos;
    }

    /**
     * Last arrow position drawn, kept after each drawArrows call.
     */
    private float mCurrentArrowX = 0.0f;
    private float mCurrentArrowY = 0.0f;

    /**
     * Places the arrow ahead of the current point along the sweep by half the still's scaled
     * footprint. It is clamped 5 px from the bar edge and centered across the sweep.
     */
    private void drawArrows(Canvas canvas) {
        if (canvas != null) {
            Bitmap arrows = null;
            float arrowXLoc = 0;
            float arrowYLoc = 0;
            int fixedHalfWidth = 0;
            int fixedHalfHeight = 0;

            int imageWidth = mDispPreviewImage.getWidth();
            int imageHeight = mDispPreviewImage.getHeight();

            float threshold = 0.90f;
            if (isHorizontalShot()) {
                if (mScreenOrientation.isScreenPortrait()) {
                    arrows = mDirection_Right;
                    fixedHalfHeight = mDirection_Right.getHeight() / 2;
                    arrowXLoc = (float) (mDetectCurrentPoint.x + imageHeight * 0.5 * mCameraPictureH
                            / (threshold * mCameraPictureW));
                    arrowXLoc = Math.min(imageWidth - 5 - arrows.getWidth(),
                            arrowXLoc);
                    arrowYLoc = mDetectCurrentPoint.y - fixedHalfHeight;

                } else {
                    arrows = mDirection_Down;
                    fixedHalfWidth = mDirection_Down.getWidth() / 2;
                    arrowXLoc = mDetectCurrentPoint.x - fixedHalfWidth;
                    arrowYLoc = (float) (mDetectCurrentPoint.y + imageWidth * 0.5 * mCameraPictureW
                            / (threshold * mCameraPictureH));
                    arrowYLoc = Math.min(imageHeight - 5 - arrows.getHeight(),
                            arrowYLoc);
                }
            } else {
                if (mScreenOrientation.isScreenPortrait()) {
                    arrows = mDirection_Up;
                    fixedHalfWidth = mDirection_Up.getWidth() / 2;
                    arrowXLoc = mDetectCurrentPoint.x - fixedHalfWidth;
                    arrowYLoc = Math.max(
                            5.0f,
                            (float) (mDetectCurrentPoint.y - imageWidth * 0.5 * mCameraPictureW
                                    / (threshold * mCameraPictureH) - arrows.getHeight()));
                } else {
                    arrows = mDirection_Right;
                    fixedHalfHeight = mDirection_Right.getHeight() / 2;
                    arrowXLoc = (float) (mDetectCurrentPoint.x + imageHeight * 0.5 * mCameraPictureH
                            / (threshold * mCameraPictureW));
                    arrowXLoc = Math.min(imageWidth - 5 - arrows.getWidth(),
                            arrowXLoc);
                    arrowYLoc = mDetectCurrentPoint.y - fixedHalfHeight;
                }

            }

            mCurrentArrowX = arrowXLoc;
            mCurrentArrowY = arrowYLoc;
            canvas.drawBitmap(arrows, arrowXLoc, arrowYLoc,
                    null);
        }
    }

    /**
     * True when a point lies within half the warning bitmap's height of any guide-bar edge.
     */
    private boolean circleInedge(Point detectpoint) {
        boolean inEdge = false;

        int width = mDispPreviewImage.getWidth();
        int height = mDispPreviewImage.getHeight();
        int ImageHeightHafl = mCaptureWarning.getHeight() / 2;

        if (detectpoint.y < ImageHeightHafl || detectpoint.y + ImageHeightHafl > height
                || detectpoint.x < ImageHeightHafl || detectpoint.x + ImageHeightHafl > width) {
            inEdge = true;
        }

        return inEdge;
    }

    /**
     * Draws the success mark once an image ID is ready. Otherwise it draws the target, a warning
     * or guide circle, and sets mUseImage for the next attachPreview call.
     */
    private void drawCurrentAndDestCircle(Canvas canvas) {
        if (canvas != null) {
            if ((mImageID[0] == 0)) {
                canvas.drawBitmap(mCaptureSucess,
                        mDetectCurrentPoint.x - mCaptureSucess.getWidth() / 2,
                        mDetectCurrentPoint.y - mCaptureSucess.getHeight() / 2,
                        null);
            } else if (mImageID[0] > 0) {
                canvas.drawBitmap(mCaptureSucess,
                        mDetectCurrentPoint.x - mCaptureSucess.getWidth() / 2,
                        mDetectCurrentPoint.y - mCaptureSucess.getHeight() / 2,
                        null);
            } else {
                canvas.drawBitmap(mGuideImage_In,
                        mDetectDestPoint.x - mGuideImage_In.getWidth() / 2,
                        mDetectDestPoint.y - mGuideImage_In.getHeight() / 2,
                        null);

                // The warning shows only when the current circle is at an edge and the target is
                // not, and that frame is marked not to be used.
                if (circleInedge(mDetectCurrentPoint) && !circleInedge(mDetectDestPoint)) {

                    canvas.drawBitmap(mCaptureWarning,
                            mDetectCurrentPoint.x - mGuideImage_In.getWidth() / 2,
                            mDetectCurrentPoint.y - mGuideImage_In.getHeight() / 2,
                            null);
                    mUseImage = -1;

                } else {

                    canvas.drawBitmap(mGuideImage_Out,
                            mDetectCurrentPoint.x - mGuideImage_In.getWidth() / 2,
                            mDetectCurrentPoint.y - mGuideImage_In.getHeight() / 2,
                            null);
                    if (currentAndDestCloseEnough()) {
                        mUseImage = 0;
                    } else {
                        mUseImage = -1;
                    }
                }
            }
        }

    }

    /**
     * Redraws the guide bar for one frame: it clears the bar, draws the line, draws the cropped
     * engine image, then the overlays, then updates the hint and publishes.
     */
    private void drawPanoramaPreviewImage() {
        if (mPreviewImage != null && !mPreviewImage.isRecycled()
                && mDispPreviewImage != null && !mDispPreviewImage.isRecycled()) {
            if (!mAlgoHasEnd) {
                int width = mPreviewImage.getWidth();
                int height = mPreviewImage.getHeight();

                int diswidth = mDispPreviewImage.getWidth();
                int disheight = mDispPreviewImage.getHeight();

                Canvas canvas = new Canvas(mDispPreviewImage);
                // SRC mode replaces every pixel, so nothing from the last frame remains.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

                Rect dis_rect = new Rect(0, 0, diswidth, disheight);
                Rect src_rect = null;
                // Trims 5% from each end of the axis across the sweep before scaling into the bar.
                switch (mAppPanoramaDirection) {
                case 1:
                    src_rect = new Rect(width * 5 / 100, 0, width * 95 / 100, height);
                    break;
                default:
                    src_rect = new Rect(0, height * 5 / 100, width, height * 95 / 100);
                    break;
                }

                updateLineBeginAndEndPoints();
                if (CameraUtil.isZslON(mCameraContext)) {
                    UIUtil.drawLinesInPanoramaMode(canvas, mLineBeginPoint, mLineEndPoint);
                }
                canvas.drawBitmap(mPreviewImage, src_rect, dis_rect, null);

                updateCurrentAndDestPosition();

                if (CameraUtil.isZslON(mCameraContext)) {
                    drawArrows(canvas);
                } else {
                    drawCurrentAndDestCircle(canvas);
                }

                // The hint must be updated before updatePreviewPos, because isMoveTooFast compares
                // against the previous frame's point.
                updateHint();
                updatePreviewPos();
                BackPanoramaParameter mPanoramaState = mCameraContext
                        .getParameter(BackPanoramaParameter.class);
                mPanoramaState.setGuideBarImage(mDispPreviewImage);
                // Publishes the same mDispPreviewImage instance on each frame, so later frames
                // redraw a bitmap that is already published.
                mCameraContext.setParameter(mPanoramaState, true);
            }
        }
    }

    private void updatePreviewPos() {
        mPreviousx = mDetectCurrentPoint.x;
        mPreviousy = mDetectCurrentPoint.y;
    }

    /**
     * Runs the center line along the sweep axis, inset 2 px at one end.
     */
    private void updateLineBeginAndEndPoints() {
        if (mScreenOrientation.isScreenPortrait()) {
            if (isHorizontalShot()) {
                mLineBeginPoint.x = 0;
                mLineBeginPoint.y = mDispPreviewImage.getHeight() / 2;
                mLineEndPoint.x = mDispPreviewImage.getWidth() - 2;
                mLineEndPoint.y = mDispPreviewImage.getHeight() / 2;
            } else {
                mLineBeginPoint.x = mDispPreviewImage.getWidth() / 2;
                mLineBeginPoint.y = 2;
                mLineEndPoint.x = mDispPreviewImage.getWidth() / 2;
                mLineEndPoint.y = mDispPreviewImage.getHeight();
            }
        } else {
            if (isHorizontalShot()) {
                mLineBeginPoint.x = mDispPreviewImage.getWidth() / 2;
                mLineBeginPoint.y = 0;
                mLineEndPoint.x = mDispPreviewImage.getWidth() / 2;
                mLineEndPoint.y = mDispPreviewImage.getHeight() - 2;
            } else {
                mLineBeginPoint.x = 0;
                mLineBeginPoint.y = mDispPreviewImage.getHeight() / 2;
                mLineEndPoint.x = mDispPreviewImage.getWidth() - 2;
                mLineEndPoint.y = mDispPreviewImage.getHeight() / 2;
            }
        }
    }

    /**
     * Ends the session under the lock: it stops frame handling, releases the engine, clears
     * BackPanoramaParameter and frees the bitmaps. A new start() is needed before the next use.
     */
    public void finishAlgo() {
        synchronized (mSyncObj) {
            int ret = mMorphoPanoramaGP.finish();
            mAlgoHasEnd = true;
            if (ret != 0) {
                Log.e(TAG, String.format("[MorphoPanoramaGP] finish() -> 0x%x", ret));
            }

            mMorphoPanoramaGP = null;

            BackPanoramaParameter mBackPanoramaSet = mCameraContext
                    .getParameter(BackPanoramaParameter.class);
            if (mBackPanoramaSet != null) {
                mBackPanoramaSet.clear();
                mCameraContext.setParameter(mBackPanoramaSet, true);
            }

            clearResources();
            Log.d(TAG, "finishAlgo do in morphoAlgo");
        }

    }

    /**
     * Recycles through Util.clearBitmap and nulls each reference so that createBitmap and prepare
     * allocate fresh ones.
     */
    private void clearResources() {
        mCameraPreviewBuff = null;
        Util.clearBitmap(mDirection_Right);
        Util.clearBitmap(mDirection_Up);
        Util.clearBitmap(mDirection_Down);
        Util.clearBitmap(mDispPreviewImage);
        Util.clearBitmap(mPreviewImage);

        mDirection_Right = null;
        mDirection_Up = null;
        mDirection_Down = null;
        mDispPreviewImage = null;
        mPreviewImage = null;

        mPicTakenNum = 0;

    }

    /**
     * Expects BackStillImageData. The still is counted and freed even when the engine rejects it.
     */
    public void addStillImage(StillImageData data) {
        BackStillImageData stillImageData = (BackStillImageData) data;
        MorphoAlgoDebugInfo.saveStillImageDebugInfo(stillImageData);

        int ret = mMorphoPanoramaGP.attachStillImageExt(stillImageData.mImage,
                stillImageData.mId, stillImageData.mMotionData);
        if (ret != 0) {
            Log.e(TAG, String.format(
                    "[MorphoPanoramaGP] attachStillImageExt() -> 0x%x, ImageID = %d", ret,
                    stillImageData.mId));
            mMorphoPanorama.onException();
        }
        mPicTakenNum++;
        stillImageData.free();
    }

    /**
     * Writes the stitched JPEG under the lock, then the thumbnail, then EXIF and a media entry
     * when location settings exist. Every path ends with onPanoramaSaved.
     */
    public void savePanoramaPicture() {
        MorphoAlgoDebugInfo.savePanoramaSetting(mInitParam, mUseThres, mMotionlessThres);

        Rect rect = new Rect();
        String mFilename;

        long dateTaken = System.currentTimeMillis();
        mFilename = MediaNameUtil.createJpegName(dateTaken);
        String path = StorageLocationManager.instance().getCurrentDirectory()
                + "/" + mFilename + ".jpg";

        // The clip and save run under mSyncObj so that finishAlgo cannot release the engine
        // midway.
        synchronized (mSyncObj) {
            int ret = mMorphoPanoramaGP.getClippingRect(rect);
            if (ret != 0) {
                Log.e(TAG, String.format("[MorphoPanoramaGP] getClippingRect -> 0x%x", ret));
                mMorphoPanorama.onException();
                mMorphoPanorama.onPanoramaSaved();
                return;
            }

            Log.e(TAG, String.format("[MorphoPanoramaGP] path-> %s", path));
            mJpegProgress[0] = 5;
            ret = mMorphoPanoramaGP.saveOutputJpeg(path, rect, mCaptureOritation, mJpegProgress);
            if (ret != 0) {
                Log.e(TAG, String.format("[MorphoPanoramaGP] saveOutputJpeg()-> 0x%x", ret));
                mMorphoPanorama.onException();
                mMorphoPanorama.onPanoramaSaved();
                return;
            }
        }

        // Runs after the lock is released and reads the saved file back from path.
        setResultBitMap(path);

        LocationParameter locationParameter = mCameraContext
                .getParameter(LocationParameter.class);
        if (locationParameter != null) {
            Location location = locationParameter.getCurrentLocation();
            JpegHandler.setExifData(path, location, mCaptureOritation);
            ContentResolver resolver = mCameraContext.getActivity().getContentResolver();
            ActivityUtil.addImageExternal(resolver, path, "image/jpeg",
                    mCaptureOritation, location);
        }

        mMorphoPanorama.onPanoramaSaved();
        MorphoAlgoDebugInfo.saveLastPreviewImage(mPreviewImage);
        StorageLocationManager.instance().updateStorageSpace();
    }

    /**
     * Detaches the callback before ending, so that no new frames arrive, then sets mAlgoHasEnd
     * under the lock.
     */
    public void endAlgo() {
        unregisterPreviewCallback();
        synchronized (mSyncObj) {

            mAlgoHasEnd = true;
            int ret = mMorphoPanoramaGP.end();
            if (ret != 0) {
                Log.e(TAG, String.format("[MorphoPanoramaGP] end() -> 0x%x", ret));
            }
        }

    }

    /**
     * True only for the status values 1, 3 and 10; any other value, including 0, gives false.
     */
    public boolean needFinishByAlgo(int status) {
        boolean needFinish = false;
        if (status == 1
                || status == 3
                || status == 10) {
            needFinish = true;
        }

        return needFinish;
    }

    /**
     * Zeros the local progress and pushes a save progress of 0 into BackPanoramaParameter.
     */
    private void clearProgress() {
        mJpegProgress[0] = 0;
        BackPanoramaParameter state = mCameraContext.getParameter(BackPanoramaParameter.class);
        state.setSaveProgress(0);
        mCameraContext.setParameter(state, true);
    }

    /**
     * Builds the result thumbnail from the saved file through Util.makeBitmap and
     * Util.makeSquareBitmap and publishes it when the thumbnail parameter exists.
     */
    private void setResultBitMap(String path) {
        Bitmap bitmap = Util.makeBitmap(new File(path), 540,
                mCaptureOritation);

        bitmap = Util.makeSquareBitmap(bitmap, true);

        PanoramaThumbnailParameter panoramaThumbnailParameter = mCameraContext
                .getParameter(PanoramaThumbnailParameter.class);
        if (panoramaThumbnailParameter != null) {
            panoramaThumbnailParameter.setResultImage(bitmap);
            panoramaThumbnailParameter.setNeedShowThumbnail(true);

            mCameraContext.setParameter(panoramaThumbnailParameter, true);
        }
    }

    /**
     * Only with ZSL is a start-preview request sent; otherwise nothing happens.
     */
    public void startPreview() {
        if (mIsZslON) {
            DeviceManager.instance().sendRequest(new StartPreviewRequest(null));
        }
    }

}
