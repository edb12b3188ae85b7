/*
 * While a countdown runs, shows a live, mirrored crop of the camera preview around the biggest
 * detected face, with the remaining seconds on top. onCountDownStart picks a small camera output
 * size that matches the UI aspect ratio, polling every 20 ms until one can be computed. Setup then
 * goes to the worker handler, which allocates the scratch bitmap and matrix, and then to the UI
 * thread, which registers the face callback and adds the ImageReader surface to the preview
 * request. Frames are converted from YUV to RGB on the worker thread and cropped to faceClipRect,
 * which is shared with the face callback under rectLock. onCountDownStop undoes the request target
 * and the callback and resets the state.
 */
package com.huawei.camera2.function.timercapture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.FaceRectService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

import java.util.Arrays;
import java.util.List;

/**
 * JiongJiong view.
 *
 */
public class JiongJiongView extends CountDownView implements JiongJiongController {

    private static final String TAG = "OSGI_NCAM_"
            + JiongJiongView.class.getSimpleName();

    /**
     * RenderScript context shared by every instance, created lazily on the first YUV2RGB call and
     * reused after that.
     */
    private static RenderScript rsYUV2RGB;

    private TextView jiongJiongText;
    private ImageView jiongJiongBox;
    private ImageView jiongJiongBoxFrame;

    private FaceRectService faceRectService;
    private SilentCameraCharacteristics characteristics;
    private Mode mode;
    private OnFirstFrameDrawnListener mListener;

    // 用于显示的人脸框
    private RectF faceClipRect = null;

    /**
     * In portrait products, face rect x values are bounded by this size's height and y values by
     * its width, which is why reviseRect and scaleRect swap the two.
     */
    private Size previewUiSize;
    /**
     * Chosen camera output size; its width and height are the frame dimensions passed to YUV2RGB
     * and the size of smallPreviewBitmap.
     */
    private Size smallPreviewSize;

    /**
     * Full-frame RGB scratch bitmap, written on the worker thread and recycled by recycleBitmap.
     */
    private Bitmap smallPreviewBitmap;
    /**
     * Crop currently shown in jiongJiongBox; read and replaced only on the UI thread.
     */
    private Bitmap faceRectBitmap;

    /**
     * Mirror, and in portrait also rotation, applied when cropping each frame; null until
     * doCountDownStart builds it.
     */
    private Matrix matrix;

    private ImageReader imageReader;

    /**
     * Set on the UI thread when the first crop is shown; until then onCountDown does not write the
     * number, so the number and the picture appear together.
     */
    private boolean isFirstFrameReceived;

    /**
     * Guards faceClipRect, which the face callback writes and createBitmap reads on the worker
     * thread.
     */
    private Object rectLock = new Object();

    /**
     * Last value from onCountDown; reset to 0 on stop, which blocks the first-frame reveal in
     * processPreviewFrame.
     */
    private int remainingSeconds;

    /**
     * Debounce counters used by isNeedCalculateFaceRect; doCountDownStart resets both.
     */
    private int faceDisappearCount = 0;
    private int faceAppearCount = 0;

    /**
     * The debounced face state flips only on the callback after more than 10 disagreeing ones, so
     * on the 11th.
     */
    private static final int APPEAR_COUNT_TO_CALCULATE_RECT = 10;
    private static final int DISAPPEAR_COUNT_TO_CALCULATE_RECT = 10;

    /**
     * Debounced result of face detection.
     */
    private boolean isFaceDetected = false;
    /**
     * Set true on the UI thread only after the bitmap and matrix exist, and false first thing on
     * stop; frames are dropped while it is false.
     */
    private boolean isInCountingDown;
    /**
     * Allowed gap between a candidate's aspect ratio and the UI ratio; for a UI ratio of 1.333,
     * 1.3 passes (gap 0.033) and 1.25 fails (gap 0.083).
     */
    private static final double RATIO_DISTURB = 0.05;
    /**
     * Preferred minimum height in pixels for the small preview size.
     */
    private static final int MIN_HEIGHT_BIGGER_THAN = 280;
    /**
     * Cap on the face enlargement factor when no scale is configured.
     */
    private static final float DEFAULT_FACE_DETECTION_SCALE_MAX_SIZE = 1.3f;


    /**
     * Recomputes smallPreviewSize every 20 ms until it can be computed, then starts the
     * countdown. This handler runs on the main thread.
     */
    private final Handler doCountDownStartHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one handled; detach clears pending messages, which ends the
            // polling.
            if (msg.what == 1) {
                smallPreviewSize = getSmallPreviewSize(previewUiSize, characteristics);
                if (smallPreviewSize == null) {
                    Log.d(TAG, "smallPreviewSize is null, wait 20ms");
                    sendEmptyMessageDelayed(1, 20);
                } else {
                    doCountDownStart();
                }
            }
        }
    };

    /**
     * Worker handler: bitmap allocation, frame conversion and recycling all run here in the order
     * they are posted, so they never overlap one another.
     */
    private Handler handler = new Handler(HandlerThreadUtil.getLooper());

    /**
     * Listener for the view finished drawn
     *
     */
    public static interface OnFirstFrameDrawnListener {
        /**
         * Called on the UI thread when the first cropped frame of a countdown is shown.
         */
        void onFirstFrameDrawn();
    }

    /**
     * Each acquired image is closed whether or not it was used; frames are converted only while
     * counting down.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }
            if (isInCountingDown) {
                // Hands the bytes to the worker handler, so the conversion runs there and not on
                // this callback's thread.
                onPreviewFrame(CameraUtil.getDataFromImage(image));
            }

            image.close();
        }
    };

    /**
     * Receives the biggest face rectangle, or null when there is none, and turns it into
     * faceClipRect in small-preview coordinates.
     */
    private FaceRectService.FaceRectChangedCallback faceRectChangedCallback = new FaceRectService.FaceRectChangedCallback() {
        @Override
        public void onBiggestFaceRectChanged(Rect biggestFaceRect) {
            // While the debounced state is still settling, the previous faceClipRect stays in use.
            if (isNeedCalculateFaceRect(biggestFaceRect)) {
                RectF tmpFaceRect;
                if (biggestFaceRect != null) {
                    // 在UI preview中face框的坐标
                    tmpFaceRect = new RectF(biggestFaceRect);
                    // Enlarges the rect first, so the clamp that follows shifts the enlarged box
                    // back inside the preview.
                    scaleRect(tmpFaceRect);
                    if (CustomConfigurationUtil.isLandScapeProduct()) {
                        reviseRectForLandscape(tmpFaceRect);
                    } else {
                        reviseRect(tmpFaceRect);
                    }

                    // 节省内存，把人脸框的坐标映射到太小预览中
                    tmpFaceRect = toSmallUiRect(tmpFaceRect);

                } else {
                    // With no face, falls back to a centred square whose side is half the small
                    // preview height; for 640x480 this gives (200,120,440,360). It matches the
                    // fallback in createBitmap.
                    tmpFaceRect = new RectF(smallPreviewSize.getWidth() / 2.0f
                            - smallPreviewSize.getHeight() / 4.0f,
                            smallPreviewSize.getHeight() / 4.0f,
                            smallPreviewSize.getWidth() / 2.0f + smallPreviewSize.getHeight() / 4.0f,
                            smallPreviewSize.getHeight() / 4.0f + smallPreviewSize.getHeight() / 2.0f);
                }
                synchronized (rectLock) {
                    // Pulls the new rect toward the previous one; the first rect of a countdown
                    // has no previous rect and is used as it is.
                    smoothRect(faceClipRect, tmpFaceRect);
                    faceClipRect = tmpFaceRect;
                    // toSmallUiRect returns null when smallPreviewSize is null; createBitmap then
                    // uses its centred fallback.
                    if (faceClipRect == null) {
                        Log.d(TAG, "faceClipRect == null");
                    }
                }
            } else {
                Log.d(TAG, "onBiggestFaceRectChanged: do not need to calculate face rect");
            }
        }
    };


    /**
     * Constructor for this view.
     *
     * @param context the context
     * @param attrs   the attribute set
     */
    public JiongJiongView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        jiongJiongBox = (ImageView) findViewById(R.id.jiong_jiong_box);
        jiongJiongText = (TextView) findViewById(R.id.jiong_jiong_text);
        Util.setLKTypeFace(this.getContext(), jiongJiongText);
        jiongJiongBoxFrame = (ImageView) findViewById(R.id.jiong_jiong_box_frame_view);
        // Fixes the frame view as a square one pixel larger than the dimension; equal minimum and
        // maximum sizes keep layout from resizing it.
        int boxFrameWidth = AppUtil.getDimensionPixelSize(R.dimen.jiongjiong_width_dp) + 1;
        jiongJiongBoxFrame.setMinimumHeight(boxFrameWidth);
        jiongJiongBoxFrame.setMinimumWidth(boxFrameWidth);
        jiongJiongBoxFrame.setMaxHeight(boxFrameWidth);
        jiongJiongBoxFrame.setMaxWidth(boxFrameWidth);
    }

    @Override
    public void attach(Mode mode) {
        this.mode = mode;
    }

    @Override
    public void detach() {
        // Stops the size polling, releases the reader and bitmaps, and clears previewUiSize, so
        // the next start waits for a new size.
        doCountDownStartHandler.removeCallbacksAndMessages(null);
        removePreviewDataCallback();
        previewUiSize = null;
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics cameraCharacteristics) {
        this.characteristics = cameraCharacteristics;
    }

    @Override
    public void onCountDownStart() {
        // Tries immediately; if the size or characteristics are not known yet, starts the 20 ms
        // polling loop instead.
        smallPreviewSize = getSmallPreviewSize(previewUiSize, characteristics);
        if (smallPreviewSize == null) {
            Log.d(TAG, "smallPreviewSize is null, wait");
            doCountDownStartHandler.sendEmptyMessage(1);
            return;
        }

        doCountDownStart();
    }

    /**
     * Order matters: old bitmaps are recycled and the new scratch bitmap and matrix are built on
     * the worker first, and only then does the UI thread enable frame handling.
     */
    private void doCountDownStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                recycleBitmap();
                smallPreviewBitmap = Bitmap.createBitmap(smallPreviewSize.getWidth(), smallPreviewSize.getHeight(),
                        Bitmap.Config.ARGB_8888);
                // Both variants are built with mirroring on.
                matrix = CustomConfigurationUtil.isLandScapeProduct() ?
                        getMatrixForLandScape(smallPreviewBitmap, CameraUtil.getCameraOrientation(1), true) :
                        getMatrix(smallPreviewBitmap, CameraUtil.getCameraOrientation(1), true);
                ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
                    @Override
                    public void run() {
                        jiongJiongBox.setImageBitmap(null);
                        jiongJiongBoxFrame.setVisibility(View.INVISIBLE);
                        if (faceRectService != null) {
                            faceRectService.addFaceRectChangedCallback(faceRectChangedCallback);
                        }
                        // Each countdown starts the debounce counters from zero.
                        faceAppearCount = 0;
                        faceDisappearCount = 0;
                        isInCountingDown = true;
                        // Adds the reader surface to the preview request only when both the
                        // builder and a reader exist.
                        if (mode.getPreviewFlow().getRequestBuilder() != null && imageReader != null) {
                            mode.getPreviewFlow().getRequestBuilder().addTarget(imageReader.getSurface());
                            // need capture to make run request builder
                            mode.getPreviewFlow().capture(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCountDownStop(Promise promise) {
        // Cleared first, so frames arriving during teardown are ignored.
        isInCountingDown = false;
        if (mode.getPreviewFlow().getRequestBuilder() != null && imageReader != null) {
            mode.getPreviewFlow().getRequestBuilder().removeTarget(imageReader.getSurface());
            mode.getPreviewFlow().capture(null);
        }
        // Drops queued frames and any setup runnable still waiting on the worker thread.
        handler.removeCallbacksAndMessages(null);
        isFirstFrameReceived = false;
        remainingSeconds = 0;
        jiongJiongText.setText("");
        if (faceRectService != null) {
            faceRectService.removeFaceRectChangedCallback(faceRectChangedCallback);
        }
        synchronized (rectLock) {
            // Cleared so the next countdown starts without smoothing against an old box.
            faceClipRect = null;
        }

        jiongJiongBoxFrame.setVisibility(View.INVISIBLE);

        // Signals completion only after all teardown above has run.
        if (promise != null) {
            promise.done();
        }
    }

    @Override
    public void onCountDown(int remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
        // Before the first frame is shown, processPreviewFrame writes the number itself.
        if (remainingSeconds > 0 && isFirstFrameReceived) {
            jiongJiongText.setText(LocalizeUtil.getLocalizeNumber(remainingSeconds));
        }
    }

    /**
     * Get the smallest Size that can be selected in preview ratio & length.
     *
     * @return smallPreviewSize
     */
    public static Size getSmallPreviewSize(Size previewUiSize,
                                           SilentCameraCharacteristics previewCameraCharacteristics) {
        // Null means 'not ready yet'; onCountDownStart and the polling handler retry on null.
        if (previewUiSize == null || previewUiSize.getWidth() == 0 || previewUiSize.getHeight() == 0
                || previewCameraCharacteristics == null) {
            return null;
        }
        StreamConfigurationMap cameraConfigurationMap =
                previewCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        List<Size> previewSizeList = Arrays.asList(cameraConfigurationMap
                .getOutputSizes(SurfaceHolder.class));
        // For example, a 1440x1080 UI gives 1.333.
        double previewUiRatio = previewUiSize.getWidth() * 1.0 / previewUiSize.getHeight();

        Size smallestSize = null;
        Size suitSize = null;
        // Among sizes within RATIO_DISTURB, tracks the smallest one and the smallest one at least
        // 280 tall; a size replaces another only if it is strictly smaller in both dimensions. For
        // 1920x1440, 640x480, 320x240 at 4:3 this gives smallest 320x240 and suit 640x480, because
        // 240 is under 280.
        for (Size size : previewSizeList) {
            double ratioDouble = (double) size.getWidth() / size.getHeight();
            if (Math.abs(ratioDouble - previewUiRatio) > RATIO_DISTURB) {
                continue;
            }
            if (smallestSize == null) {
                smallestSize = size;
            }
            if (size.getWidth() < smallestSize.getWidth() && size.getHeight() < smallestSize.getHeight()) {
                smallestSize = size;
            }

            if (suitSize == null) {
                if (size.getHeight() >= MIN_HEIGHT_BIGGER_THAN) {
                    suitSize = size;
                }
            } else if (size.getWidth() < suitSize.getWidth() && size.getHeight() < suitSize.getHeight()
                    && size.getHeight() >= MIN_HEIGHT_BIGGER_THAN) {
                suitSize = size;
            }
        }

        // With no candidate 280 or taller, the smallest matching size is used; with no matching
        // ratio at all the result is null.
        if (suitSize == null) {
            suitSize = smallestSize;
        }

        return suitSize;
    }

    /**
     * Process preview frame data.
     *
     * @param data the preview data
     */
    public void onPreviewFrame(final byte[] data) {
        // Queued on the worker thread behind any pending setup or recycle runnables.
        handler.post(new FrameProcessor(data));
    }

    private void processPreviewFrame(byte[] data) {

        // calculate image to show, data is YUV image.
        final Bitmap bitmap = createBitmap(data);

        // show the bitmap via UI thread.
        if (jiongJiongBox != null) {
            // Shown on the UI thread, because the view may only be touched there.
            jiongJiongBox.post(new Runnable() {

                @Override
                public void run() {
                    jiongJiongBox.setImageBitmap(bitmap);
                    // The old crop is recycled only after the view holds the new one, so the view
                    // never draws a recycled bitmap.
                    if (faceRectBitmap != null) {
                        faceRectBitmap.recycle();
                    }
                    faceRectBitmap = bitmap;
                    // Runs once per countdown and only while a countdown value is set; it reveals
                    // the number and the frame and notifies the listener.
                    if (!isFirstFrameReceived && remainingSeconds != 0) {
                        jiongJiongText.setText(LocalizeUtil.getLocalizeNumber(remainingSeconds));
                        jiongJiongBoxFrame.setVisibility(View.VISIBLE);
                        isFirstFrameReceived = true;
                        if (mListener != null) {
                            mListener.onFirstFrameDrawn();
                        }
                    }
                }

            });
        }
    }

    /**
     * Debounces face presence. A callback that agrees with isFaceDetected returns true at once. A
     * disagreeing one increments a counter and returns true only on the call where the state
     * flips. From 'not detected', callbacks 1 to 10 with a face return false and the 11th sets the
     * state to true and returns true. Agreeing callbacks do not reset the counters.
     */
    private boolean isNeedCalculateFaceRect(Rect biggestFaceRect) {
        boolean isChanged = isFaceDetected;
        if (biggestFaceRect == null && isFaceDetected) {
            // 消失
            faceAppearCount = 0;
            faceDisappearCount++;
            if (faceDisappearCount > DISAPPEAR_COUNT_TO_CALCULATE_RECT) {
                isFaceDetected = false;
            }
        } else if (biggestFaceRect != null && !isFaceDetected) {
            // 出现
            faceDisappearCount = 0;
            faceAppearCount++;
            if (faceAppearCount > APPEAR_COUNT_TO_CALCULATE_RECT) {
                isFaceDetected = true;
            }
        } else {
            return true;
        }
        return isChanged != isFaceDetected;
    }

    /**
     * Shifts the rect, without resizing it, into x from 0 to the UI height and y from 0 to the UI
     * width (portrait axes). For example, left -20 and right 180 become 0 and 200.
     */
    private void reviseRect(RectF tmpFaceRect) {
        // +++++++++++++++++++++++该段代码用于纠正faceRect不对的情况+++++++++++++++++//

        if (tmpFaceRect.left < 0) {
            tmpFaceRect.right = -tmpFaceRect.left + tmpFaceRect.right;
            tmpFaceRect.left = 0;
        }

        if (tmpFaceRect.right > previewUiSize.getHeight()) {
            float differ = tmpFaceRect.right - previewUiSize.getHeight();
            tmpFaceRect.left -= differ;
            tmpFaceRect.right -= differ;
        }

        if (tmpFaceRect.top < 0) {
            tmpFaceRect.bottom = -tmpFaceRect.top + tmpFaceRect.bottom;
            tmpFaceRect.top = 0;
        }

        if (tmpFaceRect.bottom > previewUiSize.getWidth()) {
            float differ = tmpFaceRect.bottom - previewUiSize.getWidth();
            tmpFaceRect.top -= differ;
            tmpFaceRect.bottom -= differ;
        }

    }

    /**
     * Same shifting as reviseRect, but with landscape axes: x is bounded by the UI width and y by
     * the UI height.
     */
    private void reviseRectForLandscape(RectF tmpFaceRect) {
        // +++++++++++++++++++++++该段代码用于纠正faceRect不对的情况+++++++++++++++++//

        if (tmpFaceRect.left < 0) {
            tmpFaceRect.right = -tmpFaceRect.left + tmpFaceRect.right;
            tmpFaceRect.left = 0;
        }

        if (tmpFaceRect.right > previewUiSize.getWidth()) {
            float differ = tmpFaceRect.right - previewUiSize.getWidth();
            tmpFaceRect.left -= differ;
            tmpFaceRect.right -= differ;
        }

        if (tmpFaceRect.top < 0) {
            tmpFaceRect.bottom = -tmpFaceRect.top + tmpFaceRect.bottom;
            tmpFaceRect.top = 0;
        }

        if (tmpFaceRect.bottom > previewUiSize.getHeight()) {
            float differ = tmpFaceRect.bottom - previewUiSize.getHeight();
            tmpFaceRect.top -= differ;
            tmpFaceRect.bottom -= differ;
        }
    }

    /**
     * Scales by the smaller of the two size ratios, then maps into small-preview axes. In
     * portrait, axes are swapped and both are flipped: on 640x480, the scaled rect
     * (100,50,200,150) becomes (490,280,590,380). In landscape only x is flipped.
     */
    private RectF toSmallUiRect(RectF tmpFaceRect) {
        if (smallPreviewSize != null && tmpFaceRect != null) {

            float ratioW = (float) smallPreviewSize.getHeight() / previewUiSize.getHeight();
            float ratioH = (float) smallPreviewSize.getWidth() / previewUiSize.getWidth();
            float ratio = ratioW < ratioH ? ratioW : ratioH;
            tmpFaceRect.left *= ratio;
            tmpFaceRect.top *= ratio;
            tmpFaceRect.right *= ratio;
            tmpFaceRect.bottom *= ratio;

            if (CustomConfigurationUtil.isLandScapeProduct()) {
                return new RectF((smallPreviewSize.getWidth() - tmpFaceRect.right),
                        tmpFaceRect.top,
                        (smallPreviewSize.getWidth() - tmpFaceRect.left),
                        tmpFaceRect.bottom
                );
            } else {
                return new RectF((smallPreviewSize.getWidth() - tmpFaceRect.bottom),
                        (smallPreviewSize.getHeight() - tmpFaceRect.right),
                        (smallPreviewSize.getWidth() - tmpFaceRect.top),
                        (smallPreviewSize.getHeight() - tmpFaceRect.left)
                );
            }
        }

        // Null when either input is null; callers treat a null faceClipRect as 'use the centred
        // fallback'.
        return null;
    }

    /**
     * Grows the rect about its centre by the smaller bound-to-size ratio, capped at 1.3. For a
     * 200x200 face in a portrait 1080x1440 UI, the ratios are 7.2 and 5.4, the cap gives 1.3, and
     * the result is 260x260, 30 larger on each side.
     */
    private void scaleRect(RectF biggestFaceRect) {

        float scaleX = (CustomConfigurationUtil.isLandScapeProduct() ? previewUiSize.getWidth() : previewUiSize.getHeight())
                / biggestFaceRect.width();
        float scaleY = (CustomConfigurationUtil.isLandScapeProduct() ? previewUiSize.getHeight() : previewUiSize.getWidth())
                / biggestFaceRect.height();
        float scale = scaleX < scaleY ? scaleX : scaleY;
        String scaleFace = CustomConfigurationUtil.getFaceDetectionScaleSize();
        if (scaleFace.isEmpty()) {
            scale = scale > DEFAULT_FACE_DETECTION_SCALE_MAX_SIZE ? DEFAULT_FACE_DETECTION_SCALE_MAX_SIZE : scale;
        } else {
            // A configured value replaces the computed scale entirely; a non-numeric value makes
            // Float.parseFloat throw NumberFormatException.
            scale = Float.parseFloat(scaleFace);
        }

        float toHeight = (biggestFaceRect.height() * scale);
        float toWidth = (biggestFaceRect.width() * scale);

        float widthOffset = (toWidth - biggestFaceRect.width()) / 2.0f;
        float heightOffset = (toHeight - biggestFaceRect.height()) / 2.0f;

        biggestFaceRect.left -= widthOffset;
        biggestFaceRect.right += widthOffset;
        biggestFaceRect.top -= heightOffset;
        biggestFaceRect.bottom += heightOffset;
    }

    /**
     * Moves faceRect 75% of the way back toward oldRect's centre and size. With an old centre x of
     * 100 and a new one of 140, the offset is -30, giving 110. With an old width of 200 and a new
     * one of 240, each side moves in by 15, giving a width of 210.
     */
    private void smoothRect(RectF oldRect, RectF faceRect) {
        if (oldRect == null || faceRect == null) {
            return;
        }
        final float smoothFactor = 0.75f;
        float centerXOffset = (oldRect.centerX() - faceRect.centerX()) * smoothFactor;
        float centerYOffset = (oldRect.centerY() - faceRect.centerY()) * smoothFactor;
        faceRect.offset(centerXOffset, centerYOffset);
        float widthOffsetHalf = (oldRect.width() - faceRect.width()) * 0.5f * smoothFactor;
        float heightOffsetHalf = (oldRect.height() - faceRect.height()) * 0.5f * smoothFactor;
        faceRect.left -= widthOffsetHalf;
        faceRect.right += widthOffsetHalf;
        faceRect.top -= heightOffsetHalf;
        faceRect.bottom += heightOffsetHalf;
    }

    /**
     * Create an image to display from the preview data, clipped to the face box.
     *
     * @param data
     *            the data of camera2.
     * @return bitmap ready to display.
     */
    private Bitmap createBitmap(byte[] data) {
        // Rebuilt here if recycleBitmap has cleared it, using the current smallPreviewSize.
        if (smallPreviewBitmap == null){
            smallPreviewBitmap = Bitmap.createBitmap(smallPreviewSize.getWidth(),
                    smallPreviewSize.getHeight(), Bitmap.Config.ARGB_8888);
        }
        YUV2RGB(data, smallPreviewSize.getWidth(), smallPreviewSize.getHeight(), smallPreviewBitmap);
        Rect faceRect = null;
        // Copies the rect under the lock and truncates it to ints, so the face callback can
        // replace faceClipRect meanwhile.
        synchronized (rectLock) {
            if (faceClipRect != null) {
                faceRect = new Rect((int) faceClipRect.left, (int) faceClipRect.top,
                        (int) faceClipRect.right, (int) faceClipRect.bottom);
            }
        }
        Bitmap bitmap = null;
        if (faceRect != null) {
            // Crops and applies the matrix in one step; Bitmap.createBitmap requires the crop to
            // lie inside the source bitmap.
            bitmap = Bitmap.createBitmap(smallPreviewBitmap, faceRect.left, faceRect.top,
                    faceRect.width(), faceRect.height(), matrix, true);
        } else {
            Log.d(TAG, "createBitmap, should not be here");
            bitmap = Bitmap.createBitmap(smallPreviewBitmap, smallPreviewSize.getWidth() / 2 - smallPreviewSize.getHeight() / 4,
                    smallPreviewSize.getHeight() / 4, smallPreviewSize.getHeight() / 2, smallPreviewSize.getHeight() / 2, matrix, true);
        }
        return bitmap;
    }

    /**
     * Mirrors about x=0, then translates back by the width (0 or 180 degrees) or height (90 or
     * 270), then rotates about the centre. Orientation is normalised only when mirroring, and any
     * value that is not a multiple of 90 throws.
     */
    private Matrix getMatrix(Bitmap bitmap, int cameraOrientation, boolean mirror) {
        if ((cameraOrientation == 0) && !mirror) {
            return null; // Nothing changed, so return null.
        }
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (mirror) {
            matrix.postScale(-1, 1);
            cameraOrientation = (cameraOrientation + 360) % 360;
            switch (cameraOrientation) {
                case 0:
                case 180:
                    matrix.postTranslate(bitmap.getWidth(), 0);
                    break;
                case 90:
                case 270:
                    matrix.postTranslate(bitmap.getHeight(), 0);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid degrees="
                            + cameraOrientation);
            }
        }
        if (cameraOrientation != 0) {
            matrix.postRotate(cameraOrientation, bitmap.getWidth() / 2.0f,
                    bitmap.getHeight() / 2.0f);
        }
        return matrix;
    }

    /**
     * Landscape products get a horizontal flip only; the orientation is used only to decide
     * whether to return null.
     */
    private Matrix getMatrixForLandScape(Bitmap bitmap, int cameraOrientation, boolean mirror) {
        if ((cameraOrientation == 0) && !mirror) {
            return null; // Nothing changed, so return null.
        }
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        return matrix;
    }

    /**
     * smallPreviewBitmap is recycled on the calling thread (the worker in both callers).
     * faceRectBitmap is recycled on the UI thread after the view is cleared.
     */
    private void recycleBitmap() {
        if (smallPreviewBitmap != null) {
            Log.d(TAG, "recycleBitmap, recycle smallPreviewBitmap");
            smallPreviewBitmap.recycle();
            smallPreviewBitmap = null;
        }

        ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                if (faceRectBitmap != null) {
                    Log.d(TAG, "recycleBitmap, recycle faceRectBitmap");
                    jiongJiongBox.setImageBitmap(null);
                    faceRectBitmap.recycle();
                    faceRectBitmap = null;
                }
            }
        });
    }

    /**
     * Recycling is posted to the worker, so it runs after frames already queued there; the matrix
     * is cleared at once.
     */
    private void removePreviewDataCallback(){

        Log.d(TAG, "removePreviewDataCallback");
        matrix = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                recycleBitmap();
            }
        });

        if (imageReader != null) {
            Log.d(TAG, "removePreviewDataCallback, removeImageReader");
            mode.getPreviewFlow().removeImageReader(imageReader);
            imageReader = null;
        }

    }


    /**
     * Each call builds a fresh intrinsic and allocations and destroys them after use; only the
     * RenderScript context persists. The input is a 1-D byte allocation the size of data.
     * outputBitmap must be width x height in ARGB_8888 for copyTo to succeed.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("LI_LAZY_INIT_STATIC")
    public static void YUV2RGB(byte[] data, int width, int height, final Bitmap outputBitmap) {

        if (rsYUV2RGB == null) {
            rsYUV2RGB = RenderScript.create(AppUtil.getContext());
        }

        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rsYUV2RGB,
                Element.U8_4(rsYUV2RGB));

        Type.Builder yuvType = new Type.Builder(rsYUV2RGB, Element.U8(rsYUV2RGB)).setX(data.length);
        Allocation in = Allocation.createTyped(rsYUV2RGB, yuvType.create(), Allocation.USAGE_SCRIPT);

        Type.Builder rgbaType = new Type.Builder(rsYUV2RGB, Element.RGBA_8888(rsYUV2RGB)).setX(width).setY(height);
        Allocation out = Allocation.createTyped(rsYUV2RGB, rgbaType.create(),Allocation.USAGE_SCRIPT);

        in.copyFrom(data);

        yuvToRgbIntrinsic.setInput(in);
        yuvToRgbIntrinsic.forEach(out);

        out.copyTo(outputBitmap);

        // 需要手动将内存释放掉
        in.destroy();
        out.destroy();
        yuvToRgbIntrinsic.destroy();

    }

    /**
     * Carries one frame's bytes to the worker thread.
     */
    private class FrameProcessor implements Runnable {

        private byte[] mBuffer;

        public FrameProcessor(byte[] data) {
            this.mBuffer = data;
        }

        @Override
        public void run() {
            processPreviewFrame(mBuffer);
        }

    }

}
