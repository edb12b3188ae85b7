/*
 * Displays the latest capture as a circular, zoomable thumbnail and reports shot-to-see timing
 * when a new image arrives. playThumbnailAnimation chooses by the configured animation style: it
 * either sets the image straight onto the ThumbnailBackground view or starts a SnapShotAnimation.
 * It then reads the current mode from the camera environment to send performance reports. Drawing
 * clips to a circle path chosen at construction and applies a canvas zoom kept in zoomScale.
 * clearAnimation is redirected to a UI-thread action, while the scene tag is static and shared by
 * every instance.
 */
package com.huawei.camera2.uiservice.widget.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.activity.ActionById;
import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.ui.element.AntiColorImageView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera.util.HwCameraCustUtils;
import com.huawei.camera.util.HwCustCustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;

import app.shortcut.CaptureTimingTracker;
import app.shortcut.ViewAnimUtil;
import app.mode2.ModeEnvironment;

/**
 * the thumbnailView has animation and thumbnailImage
 */
public class ThumbnailView extends AntiColorImageView {
    private Context context;
    /**
     * Set from outside through setSceneTag and read when reporting single-capture timing.
     */
    private static String sceneTag;

    private final Path clipPath;
    /**
     * Canvas zoom applied around the view centre in onDraw; 1.0 means no zoom.
     */
    private float zoomScale = 1.0f;

    /**
     * constructor for the ThumbnailView
     *
     * @param context the ThumbnailView's context
     * @param attrs attributes
     */
    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        HwCustCustomConfigurationUtil customConfigurationUtil = null;
        try {
            Object customConfigCreator = HwCameraCustUtils.createObj(HwCustCustomConfigurationUtil.class);
            if (customConfigCreator instanceof HwCustCustomConfigurationUtil) {
                customConfigurationUtil = (HwCustCustomConfigurationUtil) customConfigCreator;
            }
        } catch (Exception e) {
            // ignored
        }

        // The clip shape is fixed at construction from the display type: the round-mode circle on
        // fold-screen displays, otherwise the same path as the background.
        this.clipPath = ViewAnimUtil.isBaliFoldScreenDisplay() ? RoundModeThumbnailBackground.createCirclePath() :
                ThumbnailBackground.createClipPath();
    }

    /**
     * playThumbnailAnimation
     *
     * @param bitmap        bitmap
     * @param keepOnScreen  keep on screen
     * @param useAnimation  use animation
     */
    public final void playThumbnailAnimation(Bitmap bitmap, boolean keepOnScreen, boolean useAnimation) {
        int thumbnailAnimationStyle = CustomConfigurationUtilHelper.getThumbnailAnimationStyle();

        // A null or recycled bitmap only clears the image, but the reporting below still runs.
        if ((bitmap == null) || (bitmap.isRecycled())) {
            setImageBitmap(null);

        } else if (thumbnailAnimationStyle == 2) {
            applyThumbnailBackground(bitmap, keepOnScreen);

        } else if (thumbnailAnimationStyle == 1) {

            if (keepOnScreen) {
                applyThumbnailBackground(bitmap, true);
            } else {
                SnapShotAnimation.startThumbnailAnimation(this, bitmap, false, true, true);
            }
        } else {
            SnapShotAnimation.startThumbnailAnimation(this, bitmap, keepOnScreen, useAnimation, false);
        }

        ModeEnvironment modeEnvironment = ActivityUtil.getCameraEnvironment(this.context).get(ModeEnvironment.class);
        if (modeEnvironment != null) {
            String modeName = ConfigurationMap.getReportModeName(modeEnvironment.getModeConfiguration().getName());

            if (modeEnvironment.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE
                    && !Util.isTimerCapture()) {
                CaptureTimingTracker.getInstance().reportVideoStopDelay(modeName);
            }

            SilentCameraCharacteristics characteristics = modeEnvironment.getCharacteristics();
            if (CameraUtil.isFrontCamera(characteristics)) {
                CameraPerformanceRadar.reportFrontShot2See();
            } else {
                CameraPerformanceRadar.reportRearShot2See();
            }

            // A tag shorter than 4 characters stops here, which skips the single-capture report
            // and the final reportShot2SeeEnd. For a tag such as abcdXYZ the scene mode becomes
            // XYZ, and a tag of exactly 4 characters gives an empty scene mode.
            if (ThumbnailView.sceneTag == null || ThumbnailView.sceneTag.length() < 4) {
                return;
            }

            String sceneMode = ThumbnailView.sceneTag.substring(4);
            int sceneModeEnum = CameraSceneModeUtil.getSceneModeEnum(modeEnvironment.getModeName());
            int cameraId = ReporterUtil.getCameraId(characteristics);

            if (modeEnvironment.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE) {
                CaptureTimingTracker.CaptureRecord record = CaptureTimingTracker.getInstance().fillRecord(cameraId,
                        modeName, ThumbnailView.sceneTag, sceneModeEnum);
                // No matching record means no shot-to-see report, and this return also skips
                // reportShot2SeeEnd.
                if (null == record) {
                    return;
                }

                long pausedDuration = record.getPausedDuration();
                ReporterWrap.reportShotToSee(modeName, pausedDuration, cameraId);
                // Only durations over 1000 ms go to the business monitor, and never for timer
                // captures or the listed modes. For example, 1500 ms in an ordinary photo mode is
                // logged and reported, while 1500 ms in the panorama mode is not.
                if (pausedDuration > 1000) {
                    String modeMarke = modeEnvironment.getModeConfiguration().getName();
                    boolean isTimerCapture = Util.isTimerCapture();
                    boolean isSuperMode = "com.huawei.camera2.mode.supercamera.SuperCameraMode".equals(modeMarke);
                    boolean isPanoramaMode = "com.huawei.camera2.mode.panorama.back.BackPanoramaMode".equals(modeMarke);
                    boolean isLightPaintingMode = "com.huawei.camera2.mode.lightpainting.LightPaintingMode".equals
                            (modeMarke);
                    boolean isLivePhotoMode = "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(modeMarke);
                    boolean isDocumentRecognitionMode =
                            "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(modeMarke);
                    boolean needReport = !(isSuperMode || isPanoramaMode || isLightPaintingMode ||
                            isLivePhotoMode || isDocumentRecognitionMode || isTimerCapture);
                    if (needReport) {
                        Log.info("ThumbnailView", "Shot to see cost time = " + pausedDuration + "ms");
                        CameraBusinessMonitor.reportCameraProcessDurationEvent(pausedDuration, sceneModeEnum, cameraId,
                                sceneMode, 0);
                    }
                }
            }
        }
        // Reached only when no environment is found or when the single-capture path runs to its
        // end without an early return.
        CameraPerformanceRadar.reportShot2SeeEnd();
    }

    /**
     * The bitmap becomes a drawable sized to the background's current width and height; if the
     * background is not in the view tree, nothing happens.
     */
    private void applyThumbnailBackground(Bitmap bitmap, boolean keepOnScreen) {
        ThumbnailBackground thumbnailBackground = getRootView().findViewById(R.id.thumbnail_background);
        if (thumbnailBackground != null) {
            Drawable circularDrawable = BitmapUtil.toThumbnailDrawable(bitmap, thumbnailBackground.getWidth(),
                    thumbnailBackground.getHeight());
            thumbnailBackground.setImageDrawable(circularDrawable);
            if (keepOnScreen) {
                thumbnailBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static route to View.clearAnimation, since the override below never calls it.
     */
    public static void callSuperClearAnimation(ThumbnailView thumbnailView) {
        thumbnailView.superClearAnimation();
    }

    private void superClearAnimation() {
        super.clearAnimation();
    }

    @Override
    public final void clearAnimation() {
        // Posts the action only when the context is an Activity; otherwise the call does nothing.
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) this.context, new ActionById(this, 25));
        }
    }

    @Override
    protected final void onDraw(@NonNull Canvas canvas) {
        canvas.save();
        canvas.clipPath(this.clipPath);
        // Scaling about the centre after the clip keeps the circle fixed while the image inside
        // grows or shrinks.
        canvas.scale(zoomScale, zoomScale, getWidth() / 2.0f, getHeight() / 2.0f);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!hasWindowFocus) {
            clearAnimation();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * set thumbnail zoom scale
     *
     * @param scale  zoom scale
     * @param redraw whether redraw
     */
    public final void setZoomScale(float scale, boolean redraw) {
        // The two modes exclude each other: property scaling resets the canvas zoom to 1, while
        // canvas zoom leaves the view's scale properties as they are. For example,
        // setZoomScale(1.2f, true) enlarges only the drawn image inside the circle, and the view
        // bounds stay the same.
        if (!redraw) {
            zoomScale = 1.0f;
            setScaleX(scale);
            setScaleY(scale);
        } else {
            zoomScale = scale;
            invalidate();
        }
    }

    /**
     * set scene tag
     *
     * @param sceneMode  current scene tag
     */
    public static void setSceneTag(String sceneMode) {
        ThumbnailView.sceneTag = sceneMode;
    }
}
