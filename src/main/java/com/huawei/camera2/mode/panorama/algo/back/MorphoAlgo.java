/*
 * Runs a back-camera panorama session on top of the native stitcher held in mMorphoPanoramaGP. It
 * sizes and initializes the stitcher, feeds it preview frames, and draws a guide bar that shows
 * stitching progress and where to move. It hands captured stills to the stitcher and finally
 * writes the stitched JPEG. start() must come first, because it runs prepare, initAlgo and
 * startAlgo in that order; after that, mPreviewCallback extracts each frame and posts it through
 * mHandler to the UI thread, where attachPreview drives the stitcher and reports to
 * mMorphoPanorama. The stitcher, mAlgoHasEnd and the bar bitmaps are shared across threads under
 * mSyncObj, and the drawn bar, hint and busy flags reach the UI through the BackPanoramaParameter
 * singleton.
 */
package com.huawei.camera2.mode.panorama.algo.back;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.algo.StillImageData;
import com.huawei.camera2.mode.panorama.back.BackPanoramaParameter;
import com.huawei.camera2.mode.panorama.mode.PanoramaCaptureFlowImpl;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.ui.element.ShutterButtonHelper;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.hwmnote.HwMnoteInfo;
import com.jalravik.core.MorphoPanoramaGP;
import com.jalravik.utils.multimedia.JpegHandler;
import com.jalravik.utils.multimedia.MediaProviderUtils;

public class MorphoAlgo {
    /**
     * Motionless thresholds handed to the stitcher: initAlgo keeps 32768 when ZSL is on and
     * switches to 2000 when it is off.
     */
    private static final int MOTIONLESS_THRESHOLD_2000 = 2000;
    private static final int MOTIONLESS_THRESHOLD_32768 = 32768;
    /**
     * Upper bound for the stitched image's width; initAlgo clamps dst_img_width to it and shrinks
     * preview_img_width by the same ratio.
     */
    private static final float SMALL_PICTURE_LONGEST = 25000.0f;
    private static final String TAG = ("OSGI_NCAM_" + MorphoAlgo.class.getSimpleName());
    private Handler mHandler;
    private Handler mSmallPreviewInCaptureStateHandler;
    private Handler mSmallPreviewInPreviewStateHandler;
    private IPanoramaModeContext mContext;
    private int mCurrentOrientation = 0;
    private Point mDetectCurrentPoint = new Point();
    private Point mDetectDestPoint = new Point();
    private Bitmap mDirection_Down;
    private Bitmap mDirection_Right;
    private Bitmap mDirection_Up;
    private Bitmap mDispPreviewImage;
    private Bitmap mGuideImage_In;
    private Bitmap mGuideImage_Out;
    private Point mLineBeginPoint = new Point();
    private Point mLineEndPoint = new Point();
    private MorphoPanorama mMorphoPanorama;
    private MorphoPanoramaGP mMorphoPanoramaGP;
    private Bitmap mPreviewImage;
    /**
     * Countdown for the "moving too fast" hint; isMoveTooFast reloads it to 8 on a large jump and
     * decrements it on every other frame.
     */
    private int mTooFastCountingDowNum = 0;
    /**
     * Passed to the stitcher on each attachPreview; the non-ZSL drawing sets it to 0 when the
     * current point is close to the target and to -1 otherwise, so it takes effect on the next
     * frame.
     */
    private int mUseImage = 0;
    public boolean canHandlePreview = false;
    private Bitmap mCaptureSucess;
    private Bitmap mCaptureWarning;
    private int mCaptureOritation = 0;
    /**
     * One-element out-parameters filled by the stitcher's attachPreview: a non-negative
     * mImageID[0] makes attachPreview report a capturable still, and mMotionData and mStatus[0] go
     * into that still's BackStillImageData.
     */
    private int[] mImageID = new int[1];
    private byte[] mMotionData = new byte[256];
    private int[] mStatus = new int[1];
    private int mGuideBarLength;
    private int mGuideBarHeight;
    MorphoPanoramaGP.InitParam mInitParam;
    /**
     * Fallback sizes, used only when the context returns no picture or preview size in prepare.
     */
    private int mCameraPictureW = 3264;
    private int mCameraPictureH = 2448;
    private int mCameraPreviewW = 1440;
    private int mCameraPreviewH = 1080;
    private byte[] mCameraPreviewBuff;
    private int mPanoramaBarHeight;
    private int mPreviewCount;
    private int mUseSensorThres;
    /**
     * Starts at 32768, and initAlgo lowers it to 2000 when ZSL is off.
     */
    private int mMotionlessThres = MOTIONLESS_THRESHOLD_32768;
    private boolean mUseSensorAWF = false;
    private int mPreviousx = 0;
    private int mPreviousy = 0;
    private int mPicTakenNum = 0;
    /**
     * The stitcher writes JPEG save progress here; getSaveProgress reads it and clearProgress
     * resets it to 0.
     */
    private int[] mJpegProgress = new int[1];
    private int[] mDirection = new int[1];
    private int mAppPanoramaDirection = 0;
    private Object mAttachPreviewSyncObj = new Object();
    private Object mSyncObj = new Object();
    private boolean mAlgoHasEnd = false;
    /**
     * Scale applied to the preview dimensions in calculateScaleRatio; at 1.0 the display size
     * equals the preview size.
     */
    private double mThumbnailRatio = 1.0d;
    /**
     * Set by startAlgo and cleared by finishAlgo; while true, frames go to the stitcher, and while
     * false, handlePreviewDate builds the small preview instead.
     */
    public boolean isTakePicture = false;
    /**
     * Busy flag for handlePreviewDate, read and written only under the MorphoAlgo.class lock, so a
     * frame arriving during a conversion is skipped.
     */
    private boolean isCreateBitmap = false;
    /**
     * Post-capture handler for preview frames with rank 50. It completes the promise on every
     * branch, so dropping a frame never stalls the capture pipeline.
     */
    public Mode.CaptureFlow.PostCaptureHandler mPreviewCallback = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 50;
        }

        @Override
        public void handle(CaptureData data, final Promise promise) {
            // A frame is dropped while the previous bar is still being drawn or the UI still holds
            // the bar image, so no more than one frame waits on the draw flag.
            if (BackPanoramaParameter.instance().getDisplayPreviewDrawFlag() || BackPanoramaParameter.instance().getDisplayPreviewUseFlag()) {
                if (null != promise) {
                    promise.done();
                }
            } else if (!MorphoAlgo.this.isTakePicture) {
                if (null != promise) {
                    promise.done();
                }
            } else {
                // The image bytes are extracted here, before the promise is completed, and only
                // that byte array is carried into the posted tasks.
                final byte[] imageData = CameraUtil.getDataFromImage(data.getImage());
                MorphoAlgo.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The stitcher may have been dropped by a failed start or ended by
                        // finishAlgo/endAlgo while this task was queued, so both are checked under
                        // mSyncObj.
                        synchronized (MorphoAlgo.this.mSyncObj) {
                            if (MorphoAlgo.this.mMorphoPanoramaGP == null || MorphoAlgo.this.mAlgoHasEnd) {
                                return;
                            }
                        }
                        // The busy flags are checked again because they can change between posting
                        // and running.
                        if (!BackPanoramaParameter.instance().getDisplayPreviewDrawFlag() && !BackPanoramaParameter.instance().getDisplayPreviewUseFlag()) {
                            // prepare sets the count to -1, so the first forwarded frame is
                            // numbered 0; the count later goes into BackStillImageData and gates
                            // isMoveTooFast after 5 frames.
                            MorphoAlgo.this.mPreviewCount++;
                            ActivityUtil.runOnUiThread((Activity) MorphoAlgo.this.mContext.getContext(), new Runnable() {
                                @Override
                                public void run() {
                                    MorphoAlgo.this.attachPreview(imageData);
                                }
                            });
                        }
                    }
                });
                // The promise is completed at once rather than after the posted work, so the
                // pipeline never waits on stitching.
                if (null != promise) {
                    promise.done();
                }
            }
        }
    };
    private boolean isAttachPreview = false;
    private float mCurrentArrowX = 0.0f;
    private float mCurrentArrowY = 0.0f;

    /**
     * Builds three handlers, each on HandlerThreadUtil.getLooper(): mHandler carries capture-time
     * frames, and the small-preview handler carries pre-capture frames.
     */
    public MorphoAlgo(IPanoramaModeContext ctx, MorphoPanorama panorama) {
        this.mContext = ctx;
        this.mMorphoPanorama = panorama;
        this.mHandler = new Handler(HandlerThreadUtil.getLooper());
        this.mSmallPreviewInPreviewStateHandler = new Handler(HandlerThreadUtil.getLooper());
        this.mSmallPreviewInCaptureStateHandler = new Handler(HandlerThreadUtil.getLooper());
    }

    /**
     * Sets isTakePicture before calling start(), so frames are forwarded from then on; on a
     * non-zero result it logs the code in hex, drops the stitcher so queued frame tasks return
     * early, and returns false.
     */
    private boolean startAlgo() {
        this.isTakePicture = true;
        int startRet = this.mMorphoPanoramaGP.start();
        if (startRet != 0) {
            Log.e(TAG, String.format("[MorphoPanoramaGP] start() -> 0x%x", Integer.valueOf(startRet)));
            this.mMorphoPanoramaGP = null;
            return false;
        }
        return true;
    }

    /**
     * Returns true exactly when isScreenPortrait() equals isHorizontalShot(): portrait with a
     * horizontal shot, or landscape with a vertical shot. initAlgo maps true to
     * mAppPanoramaDirection 0 and false to 1, and updateCurrentAndDestPosition uses it to pick
     * which axis the target tracks.
     */
    private boolean isPhoneAndAppDirectionApeak() {
        boolean phoneNPA = false;
        if (isScreenPortrait() && isHorizontalShot()) {
            phoneNPA = true;
        } else if (!isScreenPortrait()) {
            phoneNPA = true ^ isHorizontalShot();
        }
        return phoneNPA;
    }

    /**
     * Builds a fresh stitcher on every call, fills InitParam from the sizes read in prepare, and
     * derives the output geometry through setDirection and calcImageSize. It returns true only
     * when initialize() returns 0; a failure calls mMorphoPanorama.onException and returns false
     * before any bitmap is created.
     */
    private boolean initAlgo() {
        int initRet;
        // The support check only logs; initialization continues whatever it returns.
        if (MorphoPanoramaGP.isMorphoPanoramaGPSupported()) {
            Log.e(TAG, "isMorphoPanoramaGPSupported");
        }
        if (this.mMorphoPanoramaGP != null) {
            Log.d(TAG, "mMorphoPanoramaGP != null");
            this.mMorphoPanoramaGP = null;
        }
        this.mMorphoPanoramaGP = new MorphoPanoramaGP();
        this.mInitParam = new MorphoPanoramaGP.InitParam();
        // The frame layout is 4:2:0 semi-planar at 12 bits per pixel, which matches the
        // width*height*3/2 buffer allocated in prepare.
        this.mInitParam.format = "YVU420_SEMIPLANAR";
        this.mInitParam.use_threshold = 10;
        this.mInitParam.preview_width = this.mCameraPreviewW;
        this.mInitParam.preview_height = this.mCameraPreviewH;
        this.mInitParam.still_width = this.mCameraPictureW;
        this.mInitParam.still_height = this.mCameraPictureH;
        this.mInitParam.angle_of_view_degree = 60.0d;
        // The stitcher is asked to draw the current frame only when ZSL is on.
        if (CameraUtil.isZslON()) {
            this.mInitParam.draw_cur_image = 1;
        } else {
            this.mInitParam.draw_cur_image = 0;
        }
        // setDirection reads this value, so it must be decided first.
        if (isPhoneAndAppDirectionApeak()) {
            this.mAppPanoramaDirection = 0;
        } else {
            this.mAppPanoramaDirection = 1;
        }
        setDirection(this.mInitParam);
        // calcImageSize receives the parameters filled by setDirection and a 360-degree sweep; the
        // width read back next is the one the clamp works on.
        MorphoPanoramaGP.calcImageSize(this.mInitParam, 360.0d);
        // Example: a dst_img_width of 50000 gives a ratio of 0.5, so dst_img_width becomes 25000
        // and a preview_img_width of 2000 becomes 1000; the heights are left as they are.
        if (25000 < this.mInitParam.dst_img_width) {
            float ratio = 25000.0f / ((float) this.mInitParam.dst_img_width);
            this.mInitParam.dst_img_width = (int) SMALL_PICTURE_LONGEST;
            MorphoPanoramaGP.InitParam initParam = this.mInitParam;
            initParam.preview_img_width = (int) (((float) initParam.preview_img_width) * ratio);
        }
        // AND with -2 clears the lowest bit, rounding odd sizes down to even, so 1081 becomes
        // 1080.
        this.mInitParam.preview_img_width &= -2;
        this.mInitParam.preview_img_height &= -2;
        Log.d(TAG, "mInitParam.preview_img_width == " + this.mInitParam.preview_img_width);
        Log.d(TAG, "mInitParam.preview_img_height == " + this.mInitParam.preview_img_height);
        int[] data_size = new int[1];
        int initRet2 = this.mMorphoPanoramaGP.initialize(this.mInitParam, data_size);
        if (initRet2 != 0) {
            Log.e(TAG, String.format("[MorphoPanoramaGP] initialize() -> 0x%x", Integer.valueOf(initRet2)));
            this.mMorphoPanorama.onException();
            initRet = 0;
        } else {
            // Without ZSL the motionless threshold drops from 32768 to 2000 before it is handed to
            // the stitcher.
            if (!CameraUtil.isZslON()) {
                this.mMotionlessThres = MOTIONLESS_THRESHOLD_2000;
            }
            this.mMorphoPanoramaGP.setMotionlessThreshold(this.mMotionlessThres);
            this.mMorphoPanoramaGP.setUseSensorThreshold(this.mUseSensorThres);
            // The bitmaps are sized from preview_img_* and from mGuideBarLength/mGuideBarHeight,
            // which calculateScaleRatio set during setDirection, so this call must follow
            // setDirection.
            createBitmap(this.mInitParam);
            // mUseSensorAWF is false here, so 0 is passed as the second argument; a non-zero
            // result is only logged and does not fail initialization.
            int ret = this.mMorphoPanoramaGP.setUseSensorAssist(0, this.mUseSensorAWF ? 1 : 0);
            if (ret != 0) {
                Log.e(TAG, String.format("[MorphoPanoramaGP] setUseSensorAssist -> 0x%x", Integer.valueOf(ret)));
            }
            this.mDirection[0] = this.mInitParam.direction;
            MorphoAlgoDebugInfo.setShootDateForDebug();
            MorphoAlgoDebugInfo.createDebugInfoDir();
            initRet = 1;
        }
        if (initRet != 0) {
            return true;
        }
        return false;
    }

    /**
     * Refreshes the per-session state before initAlgo. It reads the current preview and picture
     * sizes, keeping the earlier values when the context returns null, and records the capture
     * orientation. It reloads any bitmaps that clearResources nulled and resets the frame counter,
     * the end flag, the save progress and the speed tracking.
     */
    private void prepare() {
        Size previewSize = this.mContext.getPreviewSize();
        if (previewSize != null) {
            this.mCameraPreviewW = previewSize.getWidth();
            this.mCameraPreviewH = previewSize.getHeight();
        }
        Log.d(TAG, "mCameraPreviewW == " + this.mCameraPreviewW);
        Log.d(TAG, "mCameraPreviewH == " + this.mCameraPreviewH);
        Size pictureSize = this.mContext.getPostPictureSize();
        if (pictureSize != null) {
            this.mCameraPictureW = pictureSize.getWidth();
            this.mCameraPictureH = pictureSize.getHeight();
        }
        Log.d(TAG, "mCameraPictureW == " + this.mCameraPictureW);
        Log.d(TAG, "mCameraPictureH == " + this.mCameraPictureH);
        this.mCaptureOritation = this.mContext.getOrientation();
        if (this.mCameraPreviewBuff == null) {
            // The buffer is allocated only when null, and clearResources nulls it; for 1440x1080
            // it holds 1440*1080*3/2 = 2,332,800 bytes.
            this.mCameraPreviewBuff = new byte[this.mCameraPreviewW * this.mCameraPreviewH * 3 / 2];
        }
        this.mPreviewCount = -1;
        // mAlgoHasEnd is cleared under the same lock that the frame tasks and attachPreview read
        // it under.
        synchronized (this.mSyncObj) {
            this.mAlgoHasEnd = false;
        }
        this.mUseImage = 0;
        if (this.mDirection_Right == null) {
            this.mDirection_Right = ShutterButtonHelper.getBitmap(this.mContext.getContext(), 2130838747);
        }
        if (this.mDirection_Up == null) {
            this.mDirection_Up = ShutterButtonHelper.getBitmap(this.mContext.getContext(), 2130838748);
        }
        if (this.mDirection_Down == null) {
            this.mDirection_Down = ShutterButtonHelper.getBitmap(this.mContext.getContext(), 2130838745);
        }
        // The circle-style guide images are used only by the non-ZSL drawing path, so they are
        // loaded only then.
        if (!CameraUtil.isZslON()) {
            this.mGuideImage_In = BitmapUtil.getBitMapById(2130838058);
            this.mGuideImage_Out = BitmapUtil.getBitMapById(2130838059);
            this.mCaptureSucess = BitmapUtil.getBitMapById(2130838057);
            this.mCaptureWarning = BitmapUtil.getBitMapById(2130838060);
        }
        // The bar height is the chosen dimension times 10/9; which dimension is used depends on
        // whether the screen orientation matches the shot direction. For example, 180 px becomes
        // 200.
        if (isScreenPortrait() == isHorizontalShot()) {
            this.mPanoramaBarHeight = (int) (AppUtil.getDimensionPixelSize(2131362033) * 1.1111111111111112d);
        } else {
            this.mPanoramaBarHeight = (int) (AppUtil.getDimensionPixelSize(2131361869) * 1.1111111111111112d);
        }
        clearProgress();
        this.mTooFastCountingDowNum = 0;
        this.mPreviousx = 0;
        this.mPreviousy = 0;
    }

    /**
     * Runs only when mPreviewImage is null, so bitmaps persist until clearResources. mPreviewImage
     * gets the stitcher's preview size, and mDispPreviewImage gets the guide-bar size; for app
     * direction 1 its width and height are swapped, so the bar runs vertically.
     */
    private void createBitmap(MorphoPanoramaGP.InitParam initParam) {
        if (this.mPreviewImage == null) {
            int appDirection = 0 + this.mAppPanoramaDirection;
            if (appDirection == 1) {
                this.mPreviewImage = Bitmap.createBitmap(initParam.preview_img_width, initParam.preview_img_height, Bitmap.Config.ARGB_8888);
                this.mDispPreviewImage = Bitmap.createBitmap(this.mGuideBarHeight, this.mGuideBarLength, Bitmap.Config.ARGB_8888);
            } else {
                this.mPreviewImage = Bitmap.createBitmap(initParam.preview_img_width, initParam.preview_img_height, Bitmap.Config.ARGB_8888);
                this.mDispPreviewImage = Bitmap.createBitmap(this.mGuideBarLength, this.mGuideBarHeight, Bitmap.Config.ARGB_8888);
            }
        }
    }

    /**
     * Sets the stitcher's scan direction code, output rotation, output sizes and preview sizes
     * from mAppPanoramaDirection, the product's orientation and the shot direction. The scale from
     * calculateScaleRatio stretches the axis the camera sweeps along. preview_shrink_ratio is 5 on
     * every path.
     */
    private void setDirection(MorphoPanoramaGP.InitParam initParam) {
        int tmpDegrees = this.mContext.getOrientation();
        float DispScale = calculateScaleRatio();
        int appDirection = 0 + this.mAppPanoramaDirection;
        if (appDirection == 0) {
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                initParam.direction = 3;
                initParam.output_rotation = 0;
            } else {
                initParam.direction = 4;
                initParam.output_rotation = 90;
            }
            // Example for direction 0: with a 1440x1080 preview and a scale of 2.0, preview_img
            // becomes 2160 wide (1080*2.0) by 1440 high.
            initParam.dst_img_width = (int) (((float) initParam.still_height) * DispScale);
            initParam.dst_img_height = initParam.still_width;
            initParam.preview_img_width = (int) (((float) initParam.preview_height) * DispScale);
            initParam.preview_img_height = initParam.preview_width;
            initParam.preview_shrink_ratio = 5;
        } else if (appDirection == 1) {
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                if (isHorizontalShot()) {
                    initParam.direction = 5;
                } else {
                    initParam.direction = 4;
                }
                initParam.output_rotation = 0;
                initParam.preview_shrink_ratio = 5;
            } else {
                if (isHorizontalShot()) {
                    initParam.direction = 3;
                } else {
                    initParam.direction = 2;
                }
                initParam.output_rotation = 90;
                initParam.preview_shrink_ratio = 5;
            }
            // For direction 1 the unscaled side is the width, and the height carries the scale.
            initParam.dst_img_width = initParam.still_height;
            initParam.dst_img_height = (int) (((float) initParam.still_width) * DispScale);
            initParam.preview_img_width = initParam.preview_height;
            initParam.preview_img_height = (int) (((float) initParam.preview_width) * DispScale);
        } else if (appDirection != 2) {
            initParam.direction = 4;
            initParam.dst_img_width = initParam.still_width;
            initParam.dst_img_height = (int) (((float) initParam.still_height) * DispScale);
            initParam.preview_img_width = initParam.preview_width;
            initParam.preview_img_height = (int) (((float) initParam.preview_height) * DispScale);
            // In these branches an orientation of 180 gives an output rotation of 180; every other
            // orientation gives 0.
            if (tmpDegrees != 180) {
                initParam.output_rotation = 0;
                initParam.preview_shrink_ratio = 5;
                return;
            }
            initParam.output_rotation = 180;
            initParam.preview_shrink_ratio = 5;
        } else {
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                if (isHorizontalShot()) {
                    initParam.direction = 2;
                } else {
                    initParam.direction = 3;
                }
            } else if (!isHorizontalShot()) {
                initParam.direction = 2;
            } else {
                initParam.direction = 3;
            }
            initParam.dst_img_width = (int) (((float) initParam.still_width) * DispScale);
            initParam.dst_img_height = initParam.still_height;
            initParam.preview_img_width = (int) (((float) initParam.preview_width) * DispScale);
            initParam.preview_img_height = initParam.preview_height;
            if (tmpDegrees != 180) {
                initParam.output_rotation = 0;
                initParam.preview_shrink_ratio = 5;
                return;
            }
            initParam.output_rotation = 180;
            initParam.preview_shrink_ratio = 5;
        }
    }

    /**
     * Returns how many times longer the panorama is than one frame along the sweep, measured on
     * the guide bar. It also sets mGuideBarLength and mGuideBarHeight as a side effect, and
     * createBitmap depends on those values. Example: a 1440x1080 preview in portrait with a
     * horizontal shot gives an imageWHRatio of 1080/1440 = 0.75; with a bar length of 1000 and an
     * mPanoramaBarHeight of 200, the result is 1000/(200*0.75) ≈ 6.67.
     */
    private float calculateScaleRatio() {
        int disp_w = (int) (((double) this.mCameraPreviewW) * this.mThumbnailRatio);
        int disp_h = (int) (((double) this.mCameraPreviewH) * this.mThumbnailRatio);
        float imageWHRatio = 0.0f;
        int PanoramaBarHeight = this.mPanoramaBarHeight;
        // Width over height is used when the screen is landscape with a horizontal shot or
        // portrait with a vertical shot, and height over width otherwise.
        if ((!isScreenPortrait() && isHorizontalShot()) || (isScreenPortrait() && !isHorizontalShot())) {
            imageWHRatio = ((float) disp_w) / ((float) disp_h);
        } else {
            imageWHRatio = ((float) disp_h) / ((float) disp_w);
        }
        if (isScreenPortrait() == isHorizontalShot()) {
            if (!ProductTypeUtil.isDocomoTablet() || CustomConfigurationUtil.isLandScapeProduct()) {
                this.mGuideBarLength = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131361835));
            } else {
                this.mGuideBarLength = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131361952));
            }
            this.mGuideBarHeight = AppUtil.getDimensionPixelSize(2131362033);
            // On tablets with a 16:9 preview, twice the pad margin is taken off the bar length.
            if (AppUtil.isTabletProduct() && isPreviewAspect_16_9_ForPad()) {
                this.mGuideBarLength -= AppUtil.getMarginValueForPad() * 2;
            }
        } else {
            if (!ProductTypeUtil.isDocomoTablet() || CustomConfigurationUtil.isLandScapeProduct()) {
                this.mGuideBarLength = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131361870));
            } else {
                this.mGuideBarLength = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131361951));
            }
            this.mGuideBarHeight = AppUtil.getDimensionPixelSize(2131361869);
        }
        return ((float) this.mGuideBarLength) / (((float) PanoramaBarHeight) * imageWHRatio);
    }

    private boolean isHorizontalShot() {
        return this.mMorphoPanorama.isHorizontalShot();
    }

    /**
     * Entry point for a capture: all three steps must run in this order, and a false from initAlgo
     * or startAlgo fails the whole start.
     */
    public boolean start() {
        prepare();
        if (initAlgo()) {
            return startAlgo();
        }
        return false;
    }

    /**
     * Before capture starts, each frame is converted off the UI thread into the small preview
     * bitmap and published through BackPanoramaParameter; during capture, frames are ignored here.
     */
    public void handlePreviewDate(final byte[] imageData, final int width, final int height) {
        if (!this.isTakePicture) {
            this.mSmallPreviewInPreviewStateHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The lock is on the class, so it is shared by every MorphoAlgo instance.
                    synchronized (MorphoAlgo.class) {
                        if (MorphoAlgo.this.isCreateBitmap) {
                            return;
                        }
                    }
                    synchronized (MorphoAlgo.class) {
                        MorphoAlgo.this.isCreateBitmap = true;
                    }
                    Bitmap bitmap = YUVUtil.createBitmap(imageData, width, height);
                    BackPanoramaParameter.instance().setPreviewImage(bitmap);
                    BackPanoramaParameter.instance().setNeedShowSmallPreview(true);
                    synchronized (MorphoAlgo.class) {
                        MorphoAlgo.this.isCreateBitmap = false;
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread. It feeds one frame to the stitcher and redraws the bar while holding
     * mSyncObj, so finishAlgo and endAlgo cannot free the bitmaps mid-draw. Only while the preview
     * callback is registered: a frame still queued when a still was asked for is dropped.
     */
    private void attachPreview(byte[] data) {
        // All stitcher calls and bar drawing happen under mSyncObj, the same lock that finishAlgo,
        // savePanoramaPicture and endAlgo take.
        synchronized (this.mSyncObj) {
            if (this.mMorphoPanoramaGP != null) {
                if (!this.mAlgoHasEnd && this.canHandlePreview) {
                    // While the UI still holds the previous bar image, that image is not
                    // overwritten.
                    if (BackPanoramaParameter.instance().getDisplayPreviewUseFlag()) {
                        Log.d(TAG, "mDispPreviewImage not use");
                        return;
                    }
                    // The draw flag makes mPreviewCallback drop incoming frames until
                    // drawPanoramaPreviewImage or the failure path clears it.
                    BackPanoramaParameter.instance().setDisplayPreviewDrawFlag(true);
                    // The stitcher fills mImageID, mMotionData and mStatus and renders its
                    // progress into mPreviewImage, using mUseImage as it was left by the previous
                    // draw.
                    int ret = this.mMorphoPanoramaGP.attachPreview(data, this.mUseImage, this.mImageID, this.mMotionData, this.mStatus, this.mPreviewImage);
                    if (ret != 0) {
                        Log.e(TAG, String.format("[MorphoPanoramaGP] attachPreview() -> 0x%x", Integer.valueOf(ret)));
                        this.mMorphoPanorama.onException();
                        // The flag is cleared on failure so that later frames are not dropped for
                        // good.
                        BackPanoramaParameter.instance().setDisplayPreviewDrawFlag(false);
                        return;
                    }
                    drawPanoramaPreviewImage();
                    // With ZSL, leaving the bar always reports out of bounds; without ZSL, it does
                    // so only when the stitcher did not return a still id on this frame.
                    if (outOfBounder() && (CameraUtil.isZslON() || (!CameraUtil.isZslON() && this.mImageID[0] < 0))) {
                        this.mMorphoPanorama.onOutOfBounder();
                    } else if (this.mImageID[0] >= 0) {
                        // A non-negative id means a still can be taken now; the id, the frame
                        // count, the motion data and the status travel with it.
                        this.mMorphoPanorama.onCaptureEnabled(new BackStillImageData(this.mImageID[0], this.mPreviewCount, this.mMotionData, this.mStatus[0]));
                    } else if (!CameraUtil.isZslON()) {
                        registerPreviewCallbackHandle();
                    }
                }
            }
        }
    }

    /**
     * Toggles the gate that attachPreview checks; endAlgo clears it before ending the stitcher, so
     * frames already queued on the UI thread do nothing.
     */
    void registerPreviewCallbackHandle() {
        this.canHandlePreview = true;
    }

    void unRegisterPreviewCallbackHandle() {
        this.canHandlePreview = false;
    }

    /**
     * The current point counts as close when it lies within a quarter of the warning icon's height
     * of the target. Example: an icon 80 px high gives r = 20; dx 12 and dy 15 give 144 + 225 =
     * 369 < 400, so it is close.
     */
    private boolean currentAndDestCloseEnough() {
        int r = this.mCaptureWarning.getHeight() / 4;
        int distanceX = Math.abs(this.mDetectCurrentPoint.x - this.mDetectDestPoint.x);
        int distanceY = Math.abs(this.mDetectCurrentPoint.y - this.mDetectDestPoint.y);
        if ((distanceX * distanceX) + (distanceY * distanceY) < r * r) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the current point has left the display bar. Which check runs depends on
     * whether the screen orientation matches the shot direction; with ZSL, a margin of half the
     * projected frame extent is added on the leading edge.
     */
    private boolean outOfBounder() {
        boolean ret = false;
        float ration = 0.9f;
        int dw = this.mDispPreviewImage.getWidth();
        int dh = this.mDispPreviewImage.getHeight();
        float delta = 0.0f;
        if (isScreenPortrait() == isHorizontalShot()) {
            ret = handleScreenPortraitHorizontal(ret, ration, dw, dh, delta);
        } else {
            ret = handleScreenPortraitNotHorizontal(ret, ration, dw, dh, delta);
        }
        return ret;
    }

    private boolean handleScreenPortraitHorizontal(boolean ret, float ration, int dw, int dh, float delta) {
        if (CameraUtil.isZslON()) {
            // Example: dh 200, picture 3264x2448 and ration 0.9 give 200*0.5*2448/(3264*0.9) ≈
            // 83.3, so the point is out of bounds once x + 83.3 exceeds dw.
            delta = (float) (dh * 0.5d * this.mCameraPictureH / (this.mCameraPictureW * ration));
        }
        if (this.mDetectCurrentPoint.x < 0 || this.mDetectCurrentPoint.x + delta > dw || this.mDetectCurrentPoint.y < 0 || this.mDetectCurrentPoint.y > dh) {
            return true;
        }
        return ret;
    }

    private boolean handleScreenPortraitNotHorizontal(boolean ret, float ration, int dw, int dh, float delta) {
        if (CameraUtil.isZslON()) {
            delta = (float) (dw * 0.5d * this.mCameraPictureW / (this.mCameraPictureH * ration));
        }
        if (isHorizontalShot()) {
            if (this.mDetectCurrentPoint.x < 0 || this.mDetectCurrentPoint.x > dw || this.mDetectCurrentPoint.y < 0 || this.mDetectCurrentPoint.y + delta > dh) {
                return true;
            }
            return ret;
        } else if (this.mDetectCurrentPoint.x < 0 || this.mDetectCurrentPoint.x > dw || this.mDetectCurrentPoint.y < delta || this.mDetectCurrentPoint.y > dh) {
            return true;
        } else {
            return ret;
        }
    }

    /**
     * The positional warning is computed first; with ZSL, the too-fast hint replaces it whenever
     * the countdown is active.
     */
    private void updateHint() {
        int hintID = getWarningHintID();
        if (CameraUtil.isZslON() && isMoveTooFast()) {
            hintID = 2131427402;
        }
        BackPanoramaParameter parameter = BackPanoramaParameter.instance();
        parameter.setHintID(hintID);
    }

    private int getWarningHintID() {
        BackPanoramaParameter parameter = BackPanoramaParameter.instance();
        int currentHintID = parameter.getHintID();
        // The default hint is 2131427407 with ZSL and -1 without.
        int hintID = CameraUtil.isZslON() ? 2131427407 : -1;
        int dw = this.mDispPreviewImage.getWidth();
        int dh = this.mDispPreviewImage.getHeight();
        // A wider margin is used once a warning hint is already shown
        float currentRation = currentHintID != 2131427407 ? 0.4f : 0.33333334f;
        // Example with dh 200: at ratio 0.4 a warning shows for y < 80 or y > 120, and at one
        // third for y < 66 or y > 133, so a warning clears only after the point moves further back
        // toward the centre.
        if (isHorizontalShot()) {
            return getHintIDWhenHorizontalSlot(hintID, dw, dh, currentRation);
        }
        return getHintIDWhenNotHorizontalSlot(hintID, dw, dh, currentRation);
    }

    /**
     * For a horizontal shot the drift is measured across the sweep: along y at orientations 0 and
     * 180 and along x at 90 and 270. Opposite orientations swap the two warning hints, and any
     * other orientation keeps the default.
     */
    private int getHintIDWhenHorizontalSlot(int hintID, int dw, int dh, float currentRation) {
        if (this.mContext.getOrientation() == 0) {
            if (this.mDetectCurrentPoint.y < ((int) (((float) dh) * currentRation))) {
                return 2131427406;
            }
            if (this.mDetectCurrentPoint.y > ((int) (((float) dh) * (1.0f - currentRation)))) {
                return 2131427403;
            }
            return hintID;
        } else if (this.mContext.getOrientation() == 180) {
            if (this.mDetectCurrentPoint.y < ((int) (((float) dh) * currentRation))) {
                return 2131427403;
            }
            if (this.mDetectCurrentPoint.y > ((int) (((float) dh) * (1.0f - currentRation)))) {
                return 2131427406;
            }
            return hintID;
        } else if (this.mContext.getOrientation() == 270) {
            if (this.mDetectCurrentPoint.x > ((int) (((float) dw) * (1.0f - currentRation)))) {
                return 2131427406;
            }
            if (this.mDetectCurrentPoint.x < ((int) (((float) dw) * currentRation))) {
                return 2131427403;
            }
            return hintID;
        } else if (this.mContext.getOrientation() != 90) {
            return hintID;
        } else {
            if (this.mDetectCurrentPoint.x > ((int) (((float) dw) * (1.0f - currentRation)))) {
                return 2131427403;
            }
            if (this.mDetectCurrentPoint.x < ((int) (((float) dw) * currentRation))) {
                return 2131427406;
            }
            return hintID;
        }
    }

    /**
     * For a vertical shot the axes are exchanged: x at orientations 0 and 180 and y at 90 and 270,
     * again with the hints swapped between opposite orientations.
     */
    private int getHintIDWhenNotHorizontalSlot(int hintID, int dw, int dh, float currentRation) {
        if (this.mContext.getOrientation() == 0) {
            if (this.mDetectCurrentPoint.x < ((int) (((float) dw) * currentRation))) {
                return 2131427404;
            }
            if (this.mDetectCurrentPoint.x > ((int) (((float) dw) * (1.0f - currentRation)))) {
                return 2131427405;
            }
            return hintID;
        } else if (this.mContext.getOrientation() == 180) {
            if (this.mDetectCurrentPoint.x < ((int) (((float) dw) * currentRation))) {
                return 2131427405;
            }
            if (this.mDetectCurrentPoint.x > ((int) (((float) dw) * (1.0f - currentRation)))) {
                return 2131427404;
            }
            return hintID;
        } else if (this.mContext.getOrientation() == 270) {
            if (this.mDetectCurrentPoint.y < ((int) (((float) dh) * currentRation))) {
                return 2131427404;
            }
            if (this.mDetectCurrentPoint.y > ((int) (((float) dh) * (1.0f - currentRation)))) {
                return 2131427405;
            }
            return hintID;
        } else if (this.mContext.getOrientation() != 90) {
            return hintID;
        } else {
            if (this.mDetectCurrentPoint.y < ((int) (((float) dh) * currentRation))) {
                return 2131427405;
            }
            if (this.mDetectCurrentPoint.y > ((int) (((float) dh) * (1.0f - currentRation)))) {
                return 2131427404;
            }
            return hintID;
        }
    }

    /**
     * Works only with ZSL and after the first 5 frames. The move is measured as the Manhattan
     * distance from the point of the previous draw, which updatePreviewPos stores after updateHint
     * runs. Example: going from (100,50) to (110,58) is 10 + 8 = 18 > 15, so the countdown is
     * reset to 8 and the hint stays for the next 7 slower frames.
     */
    private boolean isMoveTooFast() {
        int x = this.mDetectCurrentPoint.x;
        int y = this.mDetectCurrentPoint.y;
        boolean tooFast = false;
        if (this.mPreviewCount > 5 && CameraUtil.isZslON()) {
            if (Math.abs(x - this.mPreviousx) + Math.abs(y - this.mPreviousy) > 15) {
                this.mTooFastCountingDowNum = 8;
            } else {
                this.mTooFastCountingDowNum--;
            }
            if (this.mTooFastCountingDowNum > 0) {
                tooFast = true;
            }
        }
        return tooFast;
    }

    /**
     * The stitcher reports the attached and guide positions in mPreviewImage pixels, and they are
     * scaled into mDispPreviewImage pixels. Example: with sw 2160 and dw 1080, ratioX is 0.5, so x
     * 800 becomes 400. The target is pinned to the bar's middle on the cross axis.
     */
    private void updateCurrentAndDestPosition() {
        int sw = this.mPreviewImage.getWidth();
        int sh = this.mPreviewImage.getHeight();
        int dw = this.mDispPreviewImage.getWidth();
        int dh = this.mDispPreviewImage.getHeight();
        Point attachedPos = new Point();
        Point guidePos = new Point();
        this.mMorphoPanoramaGP.getGuidancePos(attachedPos, guidePos);
        float ratioY = ((float) dh) / ((float) sh);
        float ratioX = ((float) dw) / ((float) sw);
        attachedPos.x = (int) (((float) attachedPos.x) * ratioX);
        attachedPos.y = (int) (((float) attachedPos.y) * ratioY);
        if (isPhoneAndAppDirectionApeak()) {
            guidePos.x = (int) (((float) guidePos.x) * ratioX);
            guidePos.y = dh / 2;
        } else {
            guidePos.x = dw / 2;
            guidePos.y = (int) (((float) guidePos.y) * ratioY);
        }
        this.mDetectCurrentPoint = attachedPos;
        this.mDetectDestPoint = guidePos;
    }

    /**
     * With ZSL, places the direction arrow ahead of the current point by half the projected frame
     * extent, keeps it at least 5 px inside the bar, and records its position in mCurrentArrowX/Y.
     */
    private void drawArrows(Canvas canvas) {
        if (canvas != null) {
            int dw = this.mDispPreviewImage.getWidth();
            int dh = this.mDispPreviewImage.getHeight();
            float ration = 0.9f;
            Bitmap arrowBitMap;
            int radius;
            float arrowX;
            float arrowY;
            if (isHorizontalShot()) {
                if (isScreenPortrait()) {
                    arrowBitMap = this.mDirection_Right;
                    radius = this.mDirection_Right.getHeight() / 2;
                    arrowX = Math.min(dw - 5 - this.mDirection_Right.getWidth(), (float) (this.mDetectCurrentPoint.x + dh * 0.5d * this.mCameraPictureH / (this.mCameraPictureW * ration)));
                    arrowY = this.mDetectCurrentPoint.y - radius;
                } else {
                    arrowBitMap = this.mDirection_Down;
                    radius = this.mDirection_Down.getWidth() / 2;
                    arrowX = this.mDetectCurrentPoint.x - radius;
                    arrowY = Math.min(dh - 5 - this.mDirection_Down.getHeight(), (float) (this.mDetectCurrentPoint.y + dw * 0.5d * this.mCameraPictureW / (this.mCameraPictureH * ration)));
                }
            } else if (isScreenPortrait()) {
                arrowBitMap = this.mDirection_Up;
                radius = this.mDirection_Up.getWidth() / 2;
                arrowX = this.mDetectCurrentPoint.x - radius;
                arrowY = Math.max(5.0f, (float) (this.mDetectCurrentPoint.y - dw * 0.5d * this.mCameraPictureW / (this.mCameraPictureH * ration) - this.mDirection_Up.getHeight()));
            } else {
                arrowBitMap = this.mDirection_Right;
                radius = this.mDirection_Right.getHeight() / 2;
                arrowX = Math.min(dw - 5 - arrowBitMap.getWidth(), (float) (this.mDetectCurrentPoint.x + dh * 0.5d * this.mCameraPictureH / (this.mCameraPictureW * ration)));
                arrowY = this.mDetectCurrentPoint.y - radius;
            }
            this.mCurrentArrowX = arrowX;
            this.mCurrentArrowY = arrowY;
            canvas.drawBitmap(arrowBitMap, arrowX, arrowY, null);
        }
    }

    /**
     * Returns true when a circle of half the warning icon's height, centred on the point, crosses
     * any edge of the display bar.
     */
    private boolean circleInedge(Point currentPoint) {
        int dw = this.mDispPreviewImage.getWidth();
        int dh = this.mDispPreviewImage.getHeight();
        int r = this.mCaptureWarning.getHeight() / 2;
        if (currentPoint.y >= r && currentPoint.y + r <= dh && currentPoint.x >= r && currentPoint.x + r <= dw) {
            return false;
        }
        return true;
    }

    /**
     * Non-ZSL overlay. When the stitcher returned a still id, the success icon is drawn at the
     * current point. Otherwise the guide circle is drawn at the target, and the current point gets
     * the warning icon when it is near an edge and the target is not. Each choice also sets the
     * mUseImage value passed on the next frame.
     */
    private void drawCurrentAndDestCircle(Canvas canvas) {
        if (canvas != null) {
            if (this.mImageID[0] == 0) {
                canvas.drawBitmap(this.mCaptureSucess, (float) (this.mDetectCurrentPoint.x - (this.mCaptureSucess.getWidth() / 2)), (float) (this.mDetectCurrentPoint.y - (this.mCaptureSucess.getHeight() / 2)), null);
            } else if (this.mImageID[0] > 0) {
                canvas.drawBitmap(this.mCaptureSucess, (float) (this.mDetectCurrentPoint.x - (this.mCaptureSucess.getWidth() / 2)), (float) (this.mDetectCurrentPoint.y - (this.mCaptureSucess.getHeight() / 2)), null);
            } else {
                canvas.drawBitmap(this.mGuideImage_In, (float) (this.mDetectDestPoint.x - (this.mGuideImage_In.getWidth() / 2)), (float) (this.mDetectDestPoint.y - (this.mGuideImage_In.getHeight() / 2)), null);
                if (circleInedge(this.mDetectCurrentPoint) && !circleInedge(this.mDetectDestPoint)) {
                    canvas.drawBitmap(this.mCaptureWarning, (float) (this.mDetectCurrentPoint.x - (this.mGuideImage_In.getWidth() / 2)), (float) (this.mDetectCurrentPoint.y - (this.mGuideImage_In.getHeight() / 2)), null);
                    this.mUseImage = -1;
                } else {
                    canvas.drawBitmap(this.mGuideImage_Out, (float) (this.mDetectCurrentPoint.x - (this.mGuideImage_In.getWidth() / 2)), (float) (this.mDetectCurrentPoint.y - (this.mGuideImage_In.getHeight() / 2)), null);
                    if (currentAndDestCloseEnough()) {
                        this.mUseImage = 0;
                    } else {
                        this.mUseImage = -1;
                    }
                }
            }
        }
    }

    /**
     * Redraws the guide bar for one frame and publishes it. If either bitmap is missing or
     * recycled, or the session has ended, it only clears the draw flag, so frames resume.
     */
    private void drawPanoramaPreviewImage() {
        if (this.mPreviewImage == null || this.mPreviewImage.isRecycled() || this.mDispPreviewImage == null || this.mDispPreviewImage.isRecycled() || this.mAlgoHasEnd) {
            BackPanoramaParameter.instance().setDisplayPreviewDrawFlag(false);
            return;
        }
        int sw = this.mPreviewImage.getWidth();
        int sh = this.mPreviewImage.getHeight();
        int dw = this.mDispPreviewImage.getWidth();
        int dh = this.mDispPreviewImage.getHeight();
        Canvas canvas = new Canvas(this.mDispPreviewImage);
        // SRC mode with a transparent colour wipes the previous frame's pixels, including alpha.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        Rect dst = new Rect(0, 0, dw, dh);
        // 5% is cropped from each side of the cross axis. Example: with sh 1440, the source rows
        // are 72 to 1368.
        Rect src = this.mAppPanoramaDirection != 1 ? new Rect(0, (sh * 5) / 100, sw, (sh * 95) / 100) : new Rect((sw * 5) / 100, 0, (sw * 95) / 100, sh);
        updateLineBeginAndEndPoints();
        // The centre line is drawn before the preview image, so the image is painted over it.
        if (CameraUtil.isZslON()) {
            UIUtil.drawLinesInPanoramaMode(canvas, this.mLineBeginPoint, this.mLineEndPoint);
        }
        canvas.drawBitmap(this.mPreviewImage, src, dst, null);
        updateCurrentAndDestPosition();
        if (CameraUtil.isZslON()) {
            drawArrows(canvas);
        } else {
            drawCurrentAndDestCircle(canvas);
        }
        // updateHint must run before updatePreviewPos, because isMoveTooFast compares against the
        // previous frame's point.
        updateHint();
        updatePreviewPos();
        // The flag is cleared before the bar is published, so the next frame is accepted.
        BackPanoramaParameter.instance().setDisplayPreviewDrawFlag(false);
        BackPanoramaParameter parameter = BackPanoramaParameter.instance();
        parameter.setGuideBarImage(this.mDispPreviewImage);
        parameter.notifyParameterChanged(BackPanoramaParameter.class, null);
    }

    private void updatePreviewPos() {
        this.mPreviousx = this.mDetectCurrentPoint.x;
        this.mPreviousy = this.mDetectCurrentPoint.y;
    }

    /**
     * Sets a line through the middle of the bar along the sweep axis; the far end is pulled in by
     * 2 px, or the near end pushed in by 2 px for the vertical portrait line.
     */
    private void updateLineBeginAndEndPoints() {
        if (isScreenPortrait()) {
            if (isHorizontalShot()) {
                this.mLineBeginPoint.x = 0;
                this.mLineBeginPoint.y = this.mDispPreviewImage.getHeight() / 2;
                this.mLineEndPoint.x = this.mDispPreviewImage.getWidth() - 2;
                this.mLineEndPoint.y = this.mDispPreviewImage.getHeight() / 2;
                return;
            }
            this.mLineBeginPoint.x = this.mDispPreviewImage.getWidth() / 2;
            this.mLineBeginPoint.y = 2;
            this.mLineEndPoint.x = this.mDispPreviewImage.getWidth() / 2;
            this.mLineEndPoint.y = this.mDispPreviewImage.getHeight();
        } else if (isHorizontalShot()) {
            this.mLineBeginPoint.x = this.mDispPreviewImage.getWidth() / 2;
            this.mLineBeginPoint.y = 0;
            this.mLineEndPoint.x = this.mDispPreviewImage.getWidth() / 2;
            this.mLineEndPoint.y = this.mDispPreviewImage.getHeight() - 2;
        } else {
            this.mLineBeginPoint.x = 0;
            this.mLineBeginPoint.y = this.mDispPreviewImage.getHeight() / 2;
            this.mLineEndPoint.x = this.mDispPreviewImage.getWidth() - 2;
            this.mLineEndPoint.y = this.mDispPreviewImage.getHeight() / 2;
        }
    }

    /**
     * Stops capture and frees the session bitmaps. Under mSyncObj it stops frame forwarding,
     * finishes the stitcher and sets mAlgoHasEnd before freeing anything, so an attachPreview
     * waiting on the lock finds the end flag and does not touch the bitmaps. It also clears and
     * re-notifies the shared parameters.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    public void finishAlgo() {
        synchronized (this.mSyncObj) {
            this.isTakePicture = false;
            int finishRet = this.mMorphoPanoramaGP.finish();
            this.mAlgoHasEnd = true;
            if (finishRet != 0) {
                Log.e(TAG, String.format("[MorphoPanoramaGP] finish() -> 0x%x", Integer.valueOf(finishRet)));
            }
            BackPanoramaParameter p = BackPanoramaParameter.instance();
            if (p != null) {
                p.clear();
                p.notifyParameterChanged(BackPanoramaParameter.class, null);
            }
            clearResources();
        }
    }

    /**
     * Recycles or releases the arrow and bar bitmaps through BitmapUtil and nulls every reference,
     * so prepare and createBitmap rebuild them on the next start; it also resets the still
     * counter.
     */
    private void clearResources() {
        this.mCameraPreviewBuff = null;
        BitmapUtil.clearBitmap(this.mDirection_Right);
        BitmapUtil.clearBitmap(this.mDirection_Up);
        BitmapUtil.clearBitmap(this.mDirection_Down);
        BitmapUtil.clearBitmap(this.mDispPreviewImage);
        BitmapUtil.clearBitmap(this.mPreviewImage);
        this.mDirection_Right = null;
        this.mDirection_Up = null;
        this.mDirection_Down = null;
        this.mDispPreviewImage = null;
        this.mPreviewImage = null;
        this.mPicTakenNum = 0;
    }

    /**
     * Expects a BackStillImageData, as produced by attachPreview. The still is attached with its
     * id and motion data; a failure reports onException, but the still is still counted and its
     * data freed.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
    public void addStillImage(StillImageData dataInput) {
        BackStillImageData data = (BackStillImageData) dataInput;
        MorphoAlgoDebugInfo.saveStillImageDebugInfo(data);
        int addRet = this.mMorphoPanoramaGP.attachStillImageExt(data.mImage, data.mId, data.mMotionData);
        if (addRet != 0) {
            Log.e(TAG, String.format("[MorphoPanoramaGP] attachStillImageExt() -> 0x%x, ImageID = %d", Integer.valueOf(addRet), Integer.valueOf(data.mId)));
            this.mMorphoPanorama.onException();
        }
        this.mPicTakenNum++;
        data.free();
    }

    /**
     * Writes the stitched panorama as a JPEG named from the current time, in the preferred storage
     * path or a fixed fallback directory. Every exit path calls onPanoramaSaved. On success it
     * then updates the thumbnail, EXIF data and media store, and refreshes the storage space.
     */
    public void savePanoramaPicture() {
        MorphoAlgoDebugInfo.savePanoramaSetting(this.mInitParam, 10, this.mMotionlessThres);
        Rect c_rect = new Rect();
        String title = MediaNameUtil.createJpegName(System.currentTimeMillis());
        String savePath = null;
        if (this.mContext.getStorageService() != null) {
            savePath = this.mContext.getStorageService().getCameraPreferStoragePath();
        }
        if (savePath == null) {
            savePath = "/storage/emulated/0/DCIM/Camera/";
        }
        if (!FileUtil.makeAndCheckDirectory(savePath)) {
            Log.e(TAG, String.format("writeFile directory is not available path : %s", savePath));
            this.mMorphoPanorama.onPanoramaSaved();
            return;
        }
        StringBuilder filenameBuilder = new StringBuilder();
        filenameBuilder.append(savePath);
        filenameBuilder.append(title);
        filenameBuilder.append(".jpg");
        String path = filenameBuilder.toString();
        // Clipping and encoding run under mSyncObj, so they cannot overlap finishAlgo or endAlgo.
        synchronized (this.mSyncObj) {
            int ret = this.mMorphoPanoramaGP.getClippingRect(c_rect);
            if (ret != 0) {
                Log.e(TAG, String.format("[MorphoPanoramaGP] getClippingRect -> 0x%x", Integer.valueOf(ret)));
                this.mMorphoPanorama.onException();
                this.mMorphoPanorama.onPanoramaSaved();
                return;
            }
            Log.e(TAG, String.format("[MorphoPanoramaGP] path-> %s", path));
            // Progress is set to 5 before encoding, so a poll made before the stitcher's first
            // update already shows a non-zero value.
            this.mJpegProgress[0] = 5;
            int ret2 = this.mMorphoPanoramaGP.saveDenoiseOutputJpeg(StorageUtil.getInternalPath(path), c_rect, this.mCaptureOritation, this.mJpegProgress);
            if (ret2 != 0) {
                Log.e(TAG, String.format("[MorphoPanoramaGP] saveDenoiseOutputJpeg()-> 0x%x", Integer.valueOf(ret2)));
                File file = new File(path);
                // A failed encode can leave a partial file at the path, so it is deleted before
                // the failure is reported.
                if (file.isFile() && file.exists()) {
                    boolean deleteSuccess = file.delete();
                    Log.e(TAG, "save fail, delete path ==" + path + " ,delete success = " + deleteSuccess);
                }
                this.mMorphoPanorama.onPanoramaSaved();
                Log.d(TAG, "save fail,  mMorphoPanorama.onPanoramaSaved()");
                return;
            }
        }
        setResultBitMap(path);
        Location location = this.mContext.getGpsLocation();
        HwMnoteInfo info = new HwMnoteInfo(false, 8);
        JpegHandler.setExifData(path, location, this.mCaptureOritation, info);
        if (this.mContext.getContext() != null) {
            MediaProviderUtils.addImageExternal(this.mContext.getContext().getContentResolver(), path, "image/jpeg", this.mCaptureOritation, location);
        }
        this.mMorphoPanorama.onPanoramaSaved();
        MorphoAlgoDebugInfo.saveLastPreviewImage(this.mPreviewImage);
        if (this.mContext.getStorageService() != null) {
            this.mContext.getStorageService().updateStorageSpace(null);
        }
    }

    /**
     * Clears the preview gate before taking the lock, so frames queued on the UI thread return
     * without calling the stitcher, then ends it under mSyncObj.
     */
    public void endAlgo() {
        unRegisterPreviewCallbackHandle();
        synchronized (this.mSyncObj) {
            this.mAlgoHasEnd = true;
            int ret = this.mMorphoPanoramaGP.end();
            if (ret != 0) {
                Log.e(TAG, String.format("[MorphoPanoramaGP] end() -> 0x%x", Integer.valueOf(ret)));
            }
        }
    }

    /**
     * Reads the value the stitcher writes during saveDenoiseOutputJpeg: 0 after clearProgress and
     * 5 just before encoding starts.
     */
    public int getSaveProgress() {
        return this.mJpegProgress[0];
    }

    /**
     * Returns true only for status 1, 3 or 10.
     */
    public boolean needFinishByAlgo(int status) {
        return status == 1 || status == 3 || status == 10;
    }

    private void clearProgress() {
        this.mJpegProgress[0] = 0;
        BackPanoramaParameter parameter = BackPanoramaParameter.instance();
        parameter.setSaveProgress(0);
        BackPanoramaParameter.instance().notifyParameterChanged(null, "save_progress_parameter");
    }

    /**
     * Decodes the saved file at size 540 with the capture rotation, crops it square, and passes it
     * to the thumbnail service when one exists.
     */
    private void setResultBitMap(String path) {
        Bitmap bMap = BitmapUtil.makeSquareBitmap(BitmapUtil.makeBitmap(new File(path), 540, this.mCaptureOritation), true);
        if (this.mContext.getThumbnailService() != null) {
            this.mContext.getThumbnailService().updateThumbnail(bMap);
        }
    }

    public void startPreview() {
        Log.d(TAG, "startPreview");
    }

    /**
     * Orientations 0 and 180 count as portrait; every other value counts as landscape.
     */
    private boolean isScreenPortrait() {
        if (this.mContext.getOrientation() == 0 || this.mContext.getOrientation() == 180) {
            return true;
        }
        return false;
    }

    /**
     * Height over width must lie within 0.05 of 0.5625. Example: 1080/1920 = 0.5625 passes, and
     * 1080/1440 = 0.75 fails.
     */
    public boolean isPreviewAspect_16_9_ForPad() {
        return this.mContext.getPreviewSize() != null && Math.abs((((double) this.mContext.getPreviewSize().getHeight()) / ((double) this.mContext.getPreviewSize().getWidth())) - 0.5625d) < 0.05d;
    }

    /**
     * Triggers a capture only when the mode's capture flow is a PanoramaCaptureFlowImpl; otherwise
     * nothing happens.
     */
    public void takePicture() {
        if (this.mContext.getMode().getCaptureFlow() instanceof PanoramaCaptureFlowImpl) {
            ((PanoramaCaptureFlowImpl) this.mContext.getMode().getCaptureFlow()).panoramaCapture();
        }
    }
}
