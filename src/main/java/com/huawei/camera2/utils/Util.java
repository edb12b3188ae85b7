package com.huawei.camera2.utils;

import com.huawei.camera.R;
import app.belmetra.CameraLogHelper;

import app.thumbnail.GalleryThumbnailHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.SharedElementCallback;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.transition.Slide;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.view.SceneUtil;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.solver.StringConcat;
import androidx.fragment.app.LogConcat;

import intents.BundleReader;

import app.camera.halffold.LogUtil;

import app.launcher.CurrentModeHolder;

import mivovia.material.StickerOrientationController;

import app.shortcut.ViewAnimUtil;

import app.ui.CameraCapabilityKeys;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.function.externalflash.ExternalFlashManager;
import com.huawei.camera2.function.externalflash.RenrirelState;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.ui.render.zoom.circlezoom.ChildViewInitTask;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.treasurebox.SlideLottieView;
import com.huawei.camera2.utils.constant.ConstantValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import surfaceinfo.FeatureSupport;
import surfaceinfo.FeatureSwitch;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    private static final int ENTER_GALLERY_SPEED = -1;

    private static final String ENTER_GALLERY_SCENE = "CAMERA_ENTER";

    private static final int SHOWDER_BITS = 0xFF;

    private static final double STABLE_EMS_VALUE = 10;

    private static final int DEFAULT_VALUE_1G = 1024 * 1024;

    private static final String TAG = Util.class.getSimpleName();

    private static final String LATIN_SCRIPT = "Latn";

    private static final int ORIENTATION_STEP = 90;

    private static final int DEGREES_360 = 360;

    private static final String LK_TYPEFACE_PATH = "/system/fonts/LK-Regular.ttf";

    private static final String LK_PRO_TYPEFACE_PATH = "/system/fonts/LK-Medium.ttf";

    private static final String DEFAULT_VALUE = "0";

    private static boolean isHasStartGalley;

    private static boolean isShow;

    private static final String TOTAL_MEMORY_PATH = "/proc/meminfo";

    private static final String RECOMMEND_BROADCAST_ACTION = "com.huawei.recsys.action.RECEIVE_EVENT";

    private static final String RECOMMEND_BROADCAST_PACKAGE = "com.huawei.recsys";

    private static final String RECOMMEND_BROADCAST_PERMISSION = "com.huawei.tips.permission.SHOW_TIPS";

    private static final String RECOMMEND_BROADCAST_KEY_STATUS = "eventOperator";

    private static final String RECOMMEND_BROADCAST_KEY_FEATURE = "eventItem";

    private static final String RECOMMEND_BROADCAST_VALUE_FEATURE = "LDOF_mode";

    private static final double DOUBLE_2 = 2;

    private static final String ACTION_NEW_VIDEO = "android.hardware.action.NEW_VIDEO";

    private static final String ACTION_NEW_PICTURE = "com.android.camera.NEW_PICTURE";

    /**
     * New image action is broadcasted to update the album in gallery.
     */
    private static final String ACTION_NEW_PICTURE_COMPATIBILITY = "android.hardware.action.NEW_PICTURE";

    private static final String FINGERPRINT_SLIDE_SWITCH = "fingerprint_slide_switch";

    private static final String KEY_CAMERA_DIRECTION = "camera_direction";

    private static final String CAMERA_TO_PHOTOS_TRANSITION = "camera_to_photos_transition";

    private static final String KEY_NO_CAMERA_BACK_ANIMATION = "no-camera-back-animation";

    private static final String KEY_GALLERY_START_ANIMATION = "cancel_gallery_start_animation";

    private static final int GALLERY_LOCKED_STATUS_OFF = 0;

    private static final int FINGERPRINT_SLIDE_SWITCH_ON = 1;

    private static final int FINGERPRINT_SLIDE_SWITCH_OFF = 0;

    private static final String ZER0 = "0";

    public static final int NEED_STABLEDETECTED_NUM = 3;

    private static final int INT_2 = 2;

    public static final int GALLERY_IN_OUT_IGNORED = -1;

    private static final float FLOAT_1000 = 1000.0f;

    private static final int INT_1000 = 1000;

    private static final int INVALID_DURATION = -1;

    private static long startTime = 0;

    private static long resumeTime = 0;

    public static final int GALLERY_IN_ALT_FOLD_OUT_TAH_FULL = 0;

    private static UiType uiTypeGotoGallery = null;

    private static boolean isCameraFromRapid;

    private static boolean isCameraFromGlobal;

    private static boolean isCameraFromWaterProofCase;

    private static View stashedView;

    private static boolean isCameraFromRapidForReport;

    private static boolean isCameraFromRapidStartOnly;

    private static boolean isUsingSecondarySensorOnly;

    // value of "fingerprint_slide_switch" saved before it is switched on
    private static int tmpFpSlideSwitch;

    private static boolean isLowTemp = false;

    private static boolean isShowLowTempDialog = false;

    private static int totalMemory;

    private static SlideLottieView arrowStub;

    private Util() {
        // do nothing
    }

    /**
     * Obtains the current preview frame for blur.
     *
     * @param context context
     */
    public static void prepareBlurFrame(Context context) {
        CapturePreviewUtil.obtainCurrentFrameForBlur(context);
    }

    /**
     * Turns on "fingerprint_slide_switch", saving its previous value first.
     *
     * @param context context environment to get content resolver.
     */
    public static void activeFingerPrintCaptureKey(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Record value of "fingerprint_slide_switch" firstly, then update it to FINGERPRINT_SLIDE_SWITCH_ON.
            // deactiveFingerPrintCaptureKey restores the value from tmpFpSlideSwitch.
            tmpFpSlideSwitch = Settings.System.getInt(context.getContentResolver(),
                    FINGERPRINT_SLIDE_SWITCH, FINGERPRINT_SLIDE_SWITCH_OFF);
            Settings.System.putInt(context.getContentResolver(),
                    FINGERPRINT_SLIDE_SWITCH, FINGERPRINT_SLIDE_SWITCH_ON);
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, "updateFromRapid: IllegalArgumentException"
                    + CameraUtil.getExceptionMessage(exception));
        } catch (Exception e) {
            Log.error(TAG, "Settings not found exception");
        }

    }

    private static void addGalleryAnimatorListener(AnimatorSet animatorSet) {
        if (animatorSet == null) {
            Log.error(TAG, "addGalleryAnimatorListener animatorSet is null.");
            return;
        }
        Log[] log = new Log[1];
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Status 1 marks the start and 0 the end. The animator set's hash code identifies
                // the animation to the scene service.
                notifyAnimationState(1, animatorSet);
                super.onAnimationStart(animation);
                log[0] = Log.begin(TAG, "do enter gallery Animation");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // log[0] is set in onAnimationStart, so this relies on start always being reported
                // before end.
                log[0].end();
                notifyAnimationState(0, animatorSet);
            }
        });
    }

    public static void addOrientationCaptureParameter(@NonNull CaptureParameter parameter, int orientation) {
        String orientationStr = "default";
        // Only exact multiples of 90 get a tag. A negative orientation gives a negative remainder
        // (-90 % 360 = -90) and falls through to "default", as does a value like 45.
        switch (orientation % 360) {
            case 0:
                orientationStr = "ori_0";
                break;
            case 90:
                orientationStr = "ori_90";
                break;
            case 180:
                orientationStr = "ori_180";
                break;
            case 270:
                orientationStr = "ori_270";
                break;
            default:
                break;
        }
        parameter.addParameter("orientation", orientationStr);
    }

    /**
     * If the camera is a front camera and the custom default mode is portrait, adjust it to a supported mode.
     *
     * @param context          Context
     * @param mode             current camera entry type
     * @param characteristics  characteristics of the camera
     * @return  mode          adjusted mode.
     */
    public static String adjustFrontCameraCustMode(Context context, int mode, SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return null;
        }
        String defaultMode = null;
        if (CameraUtil.isFrontCamera(characteristics)) {
            // Only entry types 16 and 32 read the front-camera default mode. For other types the
            // result stays null, unless a portrait default forces a mapping.
            if ((mode == 16
                    || mode == 32)
                    && context != null) {
                defaultMode = CustomConfigurationUtil.getDefaultPhotoModeForFrontCamera(context);
            }
            // A portrait default is replaced by BeautyMode when portrait is supported on this
            // camera, and by PhotoMode when it is not.
            if ((defaultMode != null) && "PortraitMode".equals(defaultMode.trim())) {
                if (CameraUtil.isCameraPortraitModeSupported(characteristics)) {
                    return "com.huawei.camera2.mode.beauty.BeautyMode";
                } else {
                    return "com.huawei.camera2.mode.photo.PhotoMode";
                }
            }
        }
        return defaultMode;
    }

    /**
     * validate that all object is not Null.
     *
     * @param objects Object
     * @return true if the object is not Null ,false otherwise.
     */
    public static boolean allNotNull(Object... objects) {
        // A null varargs array itself, as opposed to a null element, also returns false.
        if (Objects.isNull(objects)) {
            return false;
        }
        for (Object nums : objects) {
            if (Objects.isNull(nums)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Broadcast that a new picture is taken.
     *
     * @param context  Context.
     * @param pictureUri   Uri of the picture.
     */
    public static void broadcastNewPicture(Context context, Uri pictureUri) {
        if (context == null) {
            Log.error(TAG, "context is null");
            return;
        }
        context.sendBroadcast(new Intent(ACTION_NEW_PICTURE, pictureUri));
        // Keep compatibility
        context.sendBroadcast(new Intent(ACTION_NEW_PICTURE_COMPATIBILITY, pictureUri));
    }

    /**
     * Broadcast that a new video is taken.
     *
     * @param context  Activity context.
     * @param videoUri Uri of the video.
     */
    public static void broadcastNewVideo(@NonNull Context context, Uri videoUri) {
        context.sendBroadcast(new Intent(ACTION_NEW_VIDEO, videoUri));
    }

    /**
     * Broadcast the status of a feature to the recommend engine.
     *
     * @param context  Activity context.
     * @param features String.
     */
    public static void broadcastRecommendEngine(Context context, String features) {
        ValueUtil.logValue("broadcastRecommendEngine,status:", features, TAG);
        if (context == null) {
            Log.error(TAG, "ingore broadcast because context is null");
            return;
        }

        Intent intent = new Intent(RECOMMEND_BROADCAST_ACTION);

        intent.setPackage(RECOMMEND_BROADCAST_PACKAGE);

        intent.putExtra(RECOMMEND_BROADCAST_KEY_STATUS, features);

        intent.putExtra(RECOMMEND_BROADCAST_KEY_FEATURE, RECOMMEND_BROADCAST_VALUE_FEATURE);

        context.sendBroadcast(intent, RECOMMEND_BROADCAST_PERMISSION);
    }

    /**
     * byte to unsigned byte.
     *
     * @param bit byte
     * @return unsigned byte
     */
    public static int byteToUnsigned(byte bit) {
        // Masking with 0xFF drops the sign extension that happens when a byte widens to int. For
        // example, the byte -1 becomes 255 instead of -1.
        return bit & SHOWDER_BITS;
    }

    // obtain name format
    private static boolean checkNameFormat(@NonNull String thumbnailName) {
        // A name matches only if it starts with SL_MO_VID_, VID_ or IMG_, then anything, then an
        // 8-digit and a 6-digit group joined by '_'. An optional trailing _BURST001_COVER is also
        // accepted. For example, IMG_20200101_120000 matches.
        return Pattern.matches(
                "(((^(SL_MO_VID_).*|^(VID_).*|^(IMG_).*)[0-9]{8}[_][0-9]{6})"
                        + "|(((^(SL_MO_VID_).*|^(VID_).*|^(IMG_).*))[0-9]{8}[_][0-9]{6}"
                        + "(_BURST001_COVER){1}))", thumbnailName);
    }

    /**
     * convert the byte data to Drawable.
     *
     * @param bytes byte[] data
     * @return Drawable
     */
    public static Drawable convertBytesToDrawable(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            Log.error(TAG, "convertBytesToDrawable bytes is empty");
            return null;
        }

        // note: if failed , the bitmap is null
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        // If decoding fails, the bitmap is null, and the returned drawable wraps null rather than
        // the method returning null.
        return new BitmapDrawable(bitmap);
    }

    /**
     * convert Integer to int.
     *
     * @param number Integer
     * @return int, return 0 if number is null
     */
    public static int convertIntegerToInt(Integer number) {
        return number != null ? number : 0;
    }

    /**
     * convert the resolution string to android.util.Size.
     *
     * @param resStr String
     * @return android.util.Size
     */
    public static android.util.Size convertStringToSize(String resStr) {
        if (TextUtils.isEmpty(resStr)) {
            return null;
        }

        ResDef resDef = ResDef.from(resStr);
        if (resDef == null) {
            return null;
        }
        return resDef.getSize();
    }

    /**
     * Create the typeface.
     *
     * @param path the path to create the typeface
     * @return the create type face
     */
    public static Typeface createTypeface(String path) {
        Typeface retTypeface = null;
        try {
            retTypeface = Typeface.createFromFile(path);
        } catch (RuntimeException except) {
            CameraLogHelper.logException(except, new StringBuilder("set font failure. "), TAG);
        } catch (Exception except) {
            CameraLogHelper.logException(except, new StringBuilder("set font failure"), TAG);
        }
        return retTypeface;
    }

    /**
     * Restores "fingerprint_slide_switch" to the value saved by activeFingerPrintCaptureKey.
     *
     * @param context Context environment to get content resolver.
     */
    public static void deactiveFingerPrintCaptureKey(Context context) {
        if (context == null) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), FINGERPRINT_SLIDE_SWITCH,
                    tmpFpSlideSwitch);
            // The saved value is reset to OFF after a restore, so a second deactivate without a
            // new activate writes OFF.
            tmpFpSlideSwitch = FINGERPRINT_SLIDE_SWITCH_OFF;
        } catch (Exception e) {
            Log.error(TAG, "Settings not found exception");
        }
    }

    private static boolean doNotEnterAnimator(Context context, View thumbView, Intent intent, int stickerOrientation) {
        if (ActivityUtil.getUiService(context) instanceof UiServiceImpl) {
            UiServiceImpl uiService = (UiServiceImpl) ActivityUtil.getUiService(context);
            if (uiService != null && !needDoEnterGallerAnimator(context, uiService.getUiType())) {
                startGallerActivity(stickerOrientation, intent, context, thumbView);
                return true;
            }
        }
        return false;
    }

    /**
     * Performs the enter gallery animation and starts the gallery activity.
     *
     * @param context context
     * @param thumbView thumbnail view
     * @param intent intent to start the gallery
     * @param uri uri of the thumbnail
     */
    private static void doRectAnimatorAndStartGalleryActivity(Context context, View thumbView, Intent intent, Uri uri) {
        int stickerOrientation = StickerOrientationController.getStickerOrientation();
        // When no animation is needed for this UI type, the gallery has already been started, so
        // nothing more is done.
        if (doNotEnterAnimator(context, thumbView, intent, stickerOrientation)) {
            return;
        }

        if (!(context instanceof Activity)) {
            Log.info(TAG, "context is not instanceof Activity");
            return;
        }
        if (context instanceof Activity) {
            arrowStub = ((Activity)context).findViewById(R.id.arrow_view);
        }
        int fullScreenWidth = ((Activity) context).getWindow().getDecorView().getWidth();
        int fullScreenHeight = ((Activity) context).getWindow().getDecorView().getHeight();
        // The decor view size is used as the full screen when computing the start and end rects of
        // the thumbnail animation.
        Bitmap bitmap = GalleryInteractUtil.prepareEnterGalleryBitmap(context, stickerOrientation, GalleryInteractUtil.getGalleryBitmap());
        Rect thumbviewRect = getStartRect(thumbView, fullScreenWidth, fullScreenHeight);
        Rect moveEndRect = GalleryInteractUtil.prepareThumbviewAnimationEndRect(context, bitmap, uri,
            fullScreenWidth, fullScreenHeight);

        if (GalleryInteractUtil.isDoEnterGalleryAnimator(context, bitmap, thumbviewRect, moveEndRect)) {
            GalleryInteractUtil.addGalleryParams(intent, thumbviewRect, stickerOrientation, context);
            View endView = GalleryInteractUtil.prePareEndTransitionView(context, fullScreenHeight, moveEndRect);
            AnimatorSet animatorSet;
            if (CustomConfigurationUtilHelper.isSupportSoftAnimation()) {
                animatorSet = GalleryInteractUtil.prepareEnterGallerySoftView(context, thumbviewRect, moveEndRect,
                    bitmap, thumbView);
            } else {
                animatorSet = GalleryInteractUtil.prepareEnterGalleryView(context, thumbviewRect,
                    moveEndRect, bitmap, thumbView);
            }
            // If either animation piece could not be built, the gallery starts with the standard
            // transition instead, using the gallery view action.
            if (animatorSet == null || endView == null) {
                intent.setAction("com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA");
                Log.info(TAG, "animatorSet is null");
                startGallerActivity(stickerOrientation, intent, context, thumbView);
                return;
            }
            addGalleryAnimatorListener(animatorSet);
            // The arrow view is hidden before the animation starts so it does not show over the
            // moving thumbnail.
            if (arrowStub != null) {
                arrowStub.setVisibility(View.INVISIBLE);
            }
            animatorSet.start();
            GalleryInteractUtil.startCameraToGalleryAnimator(true);
            // The gallery transition is anchored on endView, the view at the animation's end
            // position, rather than on the thumbnail.
            startGallerActivity(stickerOrientation, intent, context, endView);
        } else {
            startGallerActivity(stickerOrientation, intent, context, thumbView);
        }
    }

    /**
     * Converts a dp value to pixel value according to current resolution.
     *
     * @param dpValue  the dp value
     * @param context  the context used to get screen info
     * @return the pixel value associated to dp value
     */
    public static int dpToPixel(float dpValue, Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Object tempService = context.getSystemService(Context.WINDOW_SERVICE);
        if (tempService instanceof WindowManager) {
            ((WindowManager) tempService).getDefaultDisplay().getMetrics(displayMetrics);
        }
        // If the window service is unavailable, the metrics are never filled in. Their density
        // then stays at its default value.
        return Math.round(dpValue * displayMetrics.density);
    }

    /**
     * refer: ValueAnimator.getDurationScale().
     *
     * @return the animator duration scale, default returns 1.0f.
     */
    public static float getAnimatorDurationScale() {
        float scale = 1.0f;
        try {
            Method fun = ValueAnimator.class.getMethod("getDurationScale");
            // getDurationScale is invoked reflectively as a static method. If it cannot be called,
            // the scale stays 1.0.
            scale = (float) (fun.invoke(ValueAnimator.class));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.error(TAG, "Failed to getDurationScale." + System.lineSeparator() + CameraUtil.getExceptionMessage(e));
        }

        return scale;
    }

    /**
     * calc the area of a rectangle.
     *
     * @param rectangle RectF area of a rectangle.
     * @return float
     */
    public static float getArea(RectF rectangle) {
        if (rectangle == null || rectangle.isEmpty()) {
            return 0f;
        } else {
            return rectangle.width() * rectangle.height();
        }
    }

    /**
     * dynamic get cfg policy dir.
     *
     * @param type policy type
     * @return dir[] array
     */
    @SuppressFBWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS")
    public static String[] getHwCfgPolicyDir(int type) {
        String[] hwCfgDir;
        try {
            Class<?> clazz = Class.forName("com.huawei.cust.HwCfgFilePolicy");
            Method method = clazz.getMethod("getCfgPolicyDir", int.class);
            // The result must be a String array. Any other result, or any failure to load or
            // invoke the method, gives null.
            Object retValue = method.invoke(null, type);
            if (retValue instanceof String[]) {
                hwCfgDir = (String[]) retValue;
                return hwCfgDir;
            } else {
                return null;
            }
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException: " + e);
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException: " + e);
        } catch (UnsupportedOperationException e) {
            Log.error(TAG, "UnsupportedOperationException: ", e);
        } catch (IllegalAccessException e) {
            Log.error(TAG, "IllegalAccessException: ", e);
        } catch (InvocationTargetException e) {
            Log.error(TAG, "InvocationTargetException: ", e);
        }
        return null;
    }

    /**
     * 将 纳秒 转为 毫秒.
     *
     * @param startTime startTime
     * @param endTime  endTime
     * @return float 纳秒转毫秒
     */
    @SuppressFBWarnings(value = "ICAST_IDIV_CAST_TO_DOUBLE")
    public static float getMillSeconds(long startTime, long endTime) {
        // The nanosecond difference is first divided by 1000 with long arithmetic, so
        // sub-microsecond parts are truncated. It is then divided by 1000F to get fractional
        // milliseconds. For example, 2,345,678 ns becomes 2345 µs, then 2.345 ms.
        return (endTime - startTime) / 1000L / 1000F;
    }

    /**
     * get originName after substring.
     *
     * @param originName String originName
     * @return new originName
     */
    public static String getReporterThumbnailName(@NonNull String originName) {
        String filename = originName;
        // Only full paths under /storage/emulated/ are reduced to the bare file name without
        // extension. Such a path with no '.' after the last '/' throws
        // StringIndexOutOfBoundsException.
        if (originName.startsWith("/storage/emulated/")) {
            filename = originName.substring(originName.lastIndexOf('/') + 1, originName.lastIndexOf('.'));
        }
        ValueUtil.logValue("getReporterThumbnailName originName : ", filename, TAG);
        if (!checkNameFormat(filename)) {
            // A non-matching name returns the literal string "null", not a null reference.
            return "null";
        }

        int index = 0;

        // For SL_MO_VID_ names, everything after that 10-character prefix is kept. For the other
        // prefixes, everything after the first '_' is kept. For example, VID_20200101_120000
        // becomes 20200101_120000.
        if (filename.contains("SL_MO_VID_")) {
            index = filename.indexOf("SL_MO_VID_") + 10;
        } else {
            index = filename.indexOf('_') + 1;
        }

        // The index is always at least 0 here, because the name already passed the format check.
        return index >= 0 ? filename.substring(index) : null;
    }

    /**
     * getResumeTime.
     *
     * @return long
     */
    public static long getResumeTime() {
        // Zero means the resume time was never set, so the first read stamps the current time
        // lazily.
        if (resumeTime == 0) {
            setResumeTime();
        }
        return resumeTime;
    }

    private static Rect getStartRect (View thumbView, int fullScreenWidth, int fullScreenHeight) {
        Rect startRect = GalleryInteractUtil.getEnterGalleryThumbnailRect();
        // A cached thumbnail rect is used only when it has a nonzero right and bottom. Otherwise
        // it is computed from the thumbnail view's layout.
        if (startRect != null && startRect.bottom != 0 && startRect.right != 0) {
            startRect = GalleryInteractUtil.getEnterGalleryThumbnailRect();
        } else {
            startRect = GalleryInteractUtil.prepareEnterGalleryThumbviewStartRect(thumbView, fullScreenHeight,
                fullScreenWidth);
        }
        return startRect;
    }

    /**
     * getStartTime.
     *
     * @return long
     */
    public static long getStartTime() {
        return startTime;
    }

    /**
     * get total memory.
     */
    private static void getTotalMemorySize() {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(TOTAL_MEMORY_PATH);

            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

            bufferedReader = new BufferedReader(inputStreamReader);

            String line = bufferedReader.readLine();

            if (line != null) {
                // The first line of /proc/meminfo is split on whitespace, and the second token is
                // taken as the size. The result is compared against 1024 * 1024 in
                // isSmallMemoryFeature, which suggests the value is in kB. A line with a single
                // token is caught as ArrayIndexOutOfBoundsException, and totalMemory stays 0.
                String[] eachMemSize = line.split("\\s+");

                totalMemory = SecurityUtil.parseInt(eachMemSize[1]);
                Log.info(TAG, "total memory size is " + totalMemory);
            }
        } catch (IOException e) {
            Log.error(TAG, String.format(Locale.ENGLISH, "getTotalMemorySize failed , get exception %s",
                    CameraUtil.getExceptionMessage(e)));
        } catch (NumberFormatException numberFormatException) {
            Log.error(TAG, " int parse exception " + CameraUtil.getExceptionMessage(numberFormatException));
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            Log.debug(TAG, "array index out of bounds" + CameraUtil.getExceptionMessage(arrayIndexOutOfBoundsException));
        } finally {
            // Each reader is closed separately, with its own catch, so a failure closing one does
            // not skip closing the others.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.error(TAG, String.format(Locale.ENGLISH, "bufferReader close failed , get exception %s",
                        CameraUtil.getExceptionMessage(e)));
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Log.error(TAG, String.format(Locale.ENGLISH, "inputReader close failed , get exception %s",
                        CameraUtil.getExceptionMessage(e)));
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.error(TAG, String.format(Locale.ENGLISH, "input close failed , get exception %s",
                        CameraUtil.getExceptionMessage(e)));
                }
            }
        }
    }

    /**
     * Get the ui type state used when going in and out of the gallery on inFold products with landscape front
     * camera.
     *
     * @return GALLERY_IN_ALT_FOLD_OUT_TAH_FULL or GALLERY_IN_OUT_IGNORED
     */
    public static int getUiTypeInOutGallery() {
        boolean isHasFrontLandMode = ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera();
        if (!isHasFrontLandMode) {
            return GALLERY_IN_OUT_IGNORED;
        }
        if ((uiTypeGotoGallery == UiType.ALT_FOLD) &&  FoldScreenManager.getFoldState() == 1) {
            return GALLERY_IN_ALT_FOLD_OUT_TAH_FULL;
        } else {
            return GALLERY_IN_OUT_IGNORED;
        }
    }

    /**
     * Get the latest thumbnail uri.
     *
     * @param context
     *          context
     * @param extras
     *          camera Extra Bundle
     * @return uri
     *          latest thumbnail uri
     */
    public static Uri getUri(@NonNull Context context, Bundle extras) {
        // The flag is set before the URI lookup. goToGalleryPrepare then refuses a second
        // thumbnail tap until the flag is cleared elsewhere.
        setIsHasStartGalley(true);
        Log log = Log.begin(TAG, "ThumbnailUriPrepareThread.latestUri");
        // Get exist thumbnail Uri fast
        Uri thumbnailUri = UriUtil.getLatestUri();
        // No cached thumbnail Uri, get the latest media Uri
        if (thumbnailUri == null) {
            thumbnailUri = GalleryThumbnailHelper.getLatestMediaUri(context.getContentResolver(), context, extras, 0);
            Log.info(TAG, "UriUtil.sLatestUri is null, getLatestMediaUri: uri={}", thumbnailUri);
        } else {
            Log.info(TAG, "UriUtil.sLatestUri = {}, set it to null", thumbnailUri);
            UriUtil.setLatestUri(null);
        }
        log.end();
        return thumbnailUri;
    }

    /**
     * get video duration.
     *
     * @param videoFilePath string
     * @param fd FD
     * @return int
     */
    public static int getVideDuration(String videoFilePath, FileDescriptor fd) {
        // The result is -1 when there is no file descriptor and no path, or when the source or
        // metadata cannot be read. Otherwise it is the value of METADATA_KEY_DURATION.
        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        int duration = INVALID_DURATION;
        Log.info(TAG, "Start get video duration");
        try {
            if (fd != null) {
                Log.debug(TAG, "setDataSource FileDescriptor");
                mediaRetriever.setDataSource(fd);
            } else {
                if (TextUtils.isEmpty(videoFilePath)) {
                    return duration;
                }
                Log.debug(TAG, "setDataSource path");
                mediaRetriever.setDataSource(videoFilePath);
            }
            Log.info(TAG, "get video duration setDataSource end");
            // extractMetadata can return null, and Integer.valueOf(null) throws
            // NumberFormatException, which is logged. In that case duration stays INVALID_DURATION
            // (-1). The null check on dur never fires, because valueOf does not return null.
            Integer dur = Integer
                    .valueOf(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            duration = dur != null ? dur : duration;
            Log.info(TAG, "get video duration extractMetadata end, duration = " + duration);
        } catch (NumberFormatException numberFormatException) {
            Log.error(TAG, " int parse exception " + CameraUtil.getExceptionMessage(numberFormatException));
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, "getVideDuration error," + CameraUtil.getExceptionMessage(exception));
        } catch (Exception e) {
            Log.error(TAG, "getVideDuration error," + CameraUtil.getExceptionMessage(e));
        } finally {
            // The retriever is released in finally on every path, including the early return for
            // an empty path.
            try {
                mediaRetriever.release();
            } catch (IOException e) {
                Log.error(TAG, "release IOException");
            }
        }
        return duration;
    }

    /**
     * Go to the gallery from the thumbnail.
     *
     * @param context         context
     * @param extras         extras
     * @param thumnailUri   thumbnail uri
     * @param thumbView       thumbnail view
     */
    public static void goToGallery(Context context, Bundle extras, Uri thumnailUri, View thumbView) {
        if (null == context) {
            return;
        }
        if (FeatureSwitch.isCarDevice()) {
            goToGalleryOhos(context, thumnailUri);
        } else {
            goToGalleryAndroid(context, extras, thumnailUri, thumbView);
        }
    }

    /**
     * Build the gallery intent and start the gallery.
     *
     * @param context         context
     * @param extras         extras
     * @param thumnailUri   thumbnail uri
     * @param thumbView       thumbnail view
     */
    private static void goToGalleryAndroid(Context context, Bundle extras, Uri thumnailUri, View thumbView) {
        Intent intent = new Intent();
        uiTypeGotoGallery = new UiInfo(context).uiType;
        Log.info(TAG, "goToGallery uiType {}", uiTypeGotoGallery);
        intent.setAction("com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA");
        intent.putExtra("local-merge-camera-album", true);
        // Add abilities to start your Gallery on the lock screen
        if (extras != null) {
            BundleReader extraReader = new BundleReader(extras);

            // A secure camera start also marks the album as secure. A locked-gallery display
            // passes only the taken time and session id. Otherwise no lock-screen extras are
            // added.
            boolean isCameraFromSecure = extraReader.getBoolean("is-secure-camera");
            boolean isGalleryLocked = ViewAnimUtil.isBaliFoldScreenDisplay();
            if (isCameraFromSecure) {
                intent.putExtra("start-taken-time",
                        extraReader.getLong("start-taken-time"));
                intent.putExtra("security_camera_launcher_time", AppUtil.getUserSessionId());
                intent.putExtra("is-secure-camera-album", true);
            } else if (isGalleryLocked) {
                intent.putExtra("start-taken-time",
                        extraReader.getLong("start-taken-time"));
                intent.putExtra("security_camera_launcher_time", AppUtil.getUserSessionId());
            } else {
                Log.pass();
            }
        }
        if (thumnailUri != null) {
            intent.setDataAndType(thumnailUri, "image/*");
        }
        intent.putExtra("camera_to_gallery_mode", "thumbnail");
        long clickThumbnailTime = System.currentTimeMillis();
        intent.putExtra("clickThumbnailTime", clickThumbnailTime);
        ReporterWrap.atEnterGallery(GalleryThumbnailHelper.getReporterThumbnailName(), clickThumbnailTime);
        // NEW_DOCUMENT together with MULTIPLE_TASK opens the gallery in its own task each time.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        intent.putExtra(KEY_NO_CAMERA_BACK_ANIMATION, isMtkPlatform());
        intent.putExtra(KEY_GALLERY_START_ANIMATION, isGalleryLocked(context));
        MediaLib.triggerTwoPhaseProcess(context);
        startGalleryActivity(context, thumnailUri, thumbView, intent);
    }

    private static void goToGalleryMakeScaleUpAnimation(Intent intent, Context context, View thumbView) {
        Log.debug(TAG, "goToGallery  by scaleUp animation");
        ActivityOptions optionsBuild;
        optionsBuild = ActivityOptions
                .makeScaleUpAnimation(thumbView, thumbView.getWidth() / 2, thumbView.getHeight() / 2, 0, 0);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 101,
                    optionsBuild.toBundle());
        }
    }

    private static void goToGalleryOhos(Context context, Uri thumnailUri) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.ohos.photos", "com.huawei.ohos.photos.MainAbility");
        intent.setAction("ohos.want.action.viewData");
        if (thumnailUri != null) {
            intent.setDataAndType(thumnailUri, "image/*");
        }
        intent.putExtra("camera_to_gallery_mode", "thumbnail");
        long clickThumbnailTime = System.currentTimeMillis();
        intent.putExtra("clickThumbnailTime", clickThumbnailTime);
        ReporterWrap.atEnterGallery(GalleryThumbnailHelper.getReporterThumbnailName(), clickThumbnailTime);
        Log.debug(TAG, "Go to Z gallery.");
        try {
            CurrentModeHolder.launch(context, intent);
        } catch (SecurityException | IllegalStateException | IllegalArgumentException exception) {
            Log.error(TAG, "Go to Z gallery failed!" + CameraUtil.getExceptionMessage(exception));
        }
    }

    /**
     * Prepare for going to the gallery.
     *
     * @param context  context
     * @param handler handler to post the blur frame task, may be null
     * @param Service tips service used to show the toast
     * @return true if the gallery may be started
     */
    public static boolean goToGalleryPrepare(Context context, Handler handler, TipsPlatformService Service) {
        Log log = Log.begin(TAG, "CameraScene.onReviewStart");
        VibrateUtil.doClick();
        // With a handler, the blur frame is prepared asynchronously. Without one, it is obtained
        // synchronously on the calling thread.
        if (handler != null) {
            handler.post(new ChildViewInitTask(context, 1));
        } else {
            CapturePreviewUtil.obtainCurrentFrameForBlur(context);
        }
        // The toast and the return of false happen before fastHibernation and before the
        // isHasStartGalley check, so a missing gallery never enters hibernation.
        if (AppUtil.getGalleryName() == null) {
            Service.showToast(context.getResources().getString(R.string.toast_no_gallery),
                    "default", 3000);
            Log.debug(TAG, "gallery is uninstalled ");
            return false;
        }
        CameraScene.fastHibernation();
        log.end();
        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("mThumbnailBackground onClick isHasStartGalley = "),
                isHasStartGalley, TAG);
        // A gallery launch is already in progress, so this tap is ignored to avoid starting the
        // gallery twice.
        if (isHasStartGalley) {
            Log.info(TAG, "thumb has been triggered, not response");
            return false;
        }
        return true;
    }

    /**
     * Go to gallery with a scene transition animation.
     *
     * @param intent     Intent
     * @param context    context
     * @param thumbView thumbnail view
     */
    private static void goToGallerySceneTransitionAnimation(Intent intent, Context context, View thumbView) {
        Log.debug(TAG, "goToGallery by transition animation");
        if (context instanceof Activity) {
            setExitTransition(context, thumbView);
            setShareViewInfo(intent, context, thumbView);
        }
    }

    /**
     * start hivision Activity.
     *
     * @param context context
     * @param extras  extra
     */
    public static void goToHiVision(Context context, Bundle extras) {
        if (context == null || extras == null) {
            return;
        }
        Intent vissionService = new Intent();
        vissionService.putExtra("packageName", "com.huawei.camera");
        // A secure start targets the scanner package through the secure-start action. A normal
        // start names the scanner activity explicitly.
        if (new BundleReader(extras).getBoolean("is-secure-camera")) {
            vissionService.setAction("android.security.action.START_APP_SECURE");
            vissionService.setPackage("com.huawei.scanner");
            Log.debug(TAG, "start secure HiVision");
        } else {
            vissionService.setAction(Intent.ACTION_MAIN);
            vissionService.setComponent(new ComponentName("com.huawei.scanner",
                    "com.huawei.scanner.view.ScannerActivity"));
            Log.debug(TAG, "start normal HiVision");
        }
        try {
            context.startActivity(vissionService);
        } catch (ActivityNotFoundException launchError) {
            Log.error(TAG, CameraUtil.getExceptionMessage(launchError));
        }
    }

    /**
     * Start HiVision text recognition with the current preview frame.
     *
     * @param context context
     * @param extras  extra
     * @param smartId smartId
     */
    public static void goToHiVisionForTextRecognition(Context context, Bundle extras, FeatureId smartId) {
        if (context == null || extras == null) {
            return;
        }
        long clickSmartIconTime = System.currentTimeMillis();
        Intent intent = new Intent();
        intent.putExtra("packageName", "com.huawei.camera");
        intent.setAction("com.huawei.scanner.immersivedetection.action.TEXT");
        intent.setPackage("com.huawei.scanner");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The click time is taken before grabbing the preview frame, so the timestamp passed along
        // is the tap moment.
        CapturePreviewUtil.getPreviewFrameForA11y(clickSmartIconTime, intent, context, smartId);

        ReporterWrap.reportClickSmartIcon("TEXT");
    }

    /**
     * Get whether the low temp dialog show or not.
     *
     * @return boolean
     */
    public static boolean hasShowLowTempDialog() {
        return isShowLowTempDialog;
    }

    /**
     * return true if current platform uses algorithm architecture 1.
     *
     * @return true if algorithm architecture 1.
     */
    public static boolean isAlgoArch1() {
        return FeatureSupport.isCompatPlatform();
    }

    /**
     * return true if current platform uses algorithm architecture 2.
     *
     * @return true if algorithm architecture 2.
     */
    public static boolean isAlgoArch2() {
        return FeatureSupport.isManagerFlagSet();
    }

    /**
     * is Beauty Level Equals "0".
     *
     * @param context context
     * @return boolean false or true
     */
    public static boolean isBeautyLevelEquals0(Context context) {
        // the persisted camera id decides which slot the beauty value is read from
        final String cameraIdDef = ConstantValue.CAMERA_BACK_NAME;
        int modeType;
        if (context instanceof Activity) {
            modeType = ActivityUtil.getCameraEntryType((Activity) context);
        } else {
            // A non-Activity context falls back to entry type 16.
            modeType = 16;
        }
        String cameraId = PreferencesUtil.readPersistCameraId(modeType, cameraIdDef);
        String beautysettingvideo = PreferencesUtil.readString("persist_forever",
                "beauty_extension_video", ConstantValue.CAMERA_FRONT_NAME.equals(cameraId) ? 1 : 2, modeType,
                DEFAULT_VALUE);
        return Math.round(SecurityUtil.floatValueOf(beautysettingvideo)) == 0;
    }

    /**
     * Whether the camera is showed.
     *
     * @return boolean
     */
    public static boolean isCameraShown() {
        return isShow;
    }

    /**
     * Determine the variation coefficients of all points.
     *
     * @param size          size
     * @param varianceX   double
     * @param varianceY  double
     * @return boolean
     */
    private static boolean isCountPointStable(int size, double varianceX, double varianceY) {
        // Each variance is a sum of squared deviations, not yet divided by the count, so dividing
        // by size squared gives the spread relative to the number of points. Both axes must stay
        // under STABLE_EMS_VALUE. For example, 3 points with a summed x variance of 80 give 80 / 9
        // ≈ 8.9, which counts as stable.
        return (varianceX / (size * size)) < STABLE_EMS_VALUE && (varianceY / (size * size)) < STABLE_EMS_VALUE;
    }

    /**
     * it check the gallery app is Locked.
     *
     * @param context get context
     * @return boolean
     */
    private static boolean isGalleryLocked(Context context) {
        boolean isLocked = false;
        // First judge whether the app lock function is on
        int appLockStatus = Settings.Secure.getInt(context.getContentResolver(), "app_lock_func_status",
                GALLERY_LOCKED_STATUS_OFF);
        LogConcat.logInt("AppLockStatus:", appLockStatus, TAG);
        // When app lock is off, the list is not read at all.
        if (appLockStatus == GALLERY_LOCKED_STATUS_OFF) {
            return isLocked;
        }

        // get package name ,they are connected by (;)
        isLocked = StringConcat.concat(Settings.Secure.getString(context.getContentResolver(), "app_lock_list"), ";")
                .contains(AppUtil.getGalleryName() + ";");
        CameraLogHelper.logDebugWithFlag("isGalleryAppLock:", isLocked, TAG);
        return isLocked;
    }

    /**
     * It gets whether app has starts gallery.
     *
     * @return isHasStartGalley boolean
     */
    public static boolean isHasStartGalley() {
        return isHasStartGalley;
    }

    /**
     * Is keyguard manger locked.
     *
     * @param context get context
     * @return get keyguardlocked
     */
    public static boolean isKeyguardLocked(Context context) {
        if (context == null) {
            return false;
        }
        Object kService = context.getSystemService(Context.KEYGUARD_SERVICE);
        if (kService instanceof KeyguardManager) {
            return ((KeyguardManager) kService).isKeyguardLocked();
        }
        return false;
    }

    /**
     * Whether the low temp state is set.
     *
     * @return boolean
     */
    public static boolean isLowTemp() {
        return isLowTemp;
    }

    /**
     * return true if current platform is mtk Platform.
     *
     * @return true if mtk platform.
     */
    public static boolean isMtkPlatform() {
        return FeatureSupport.isMtkPlatform();
    }

    /**
     * return true if current mtk platform is supported slowmotion.
     *
     * @return true if support slow_motion algorithm
     */
    public static boolean isMtkSlowMotionAlgoArch2() {
        Log.debug(TAG, "isMtkSlowMotionAlgoArch2 = "
                + (FeatureSupport.isManagerFlagSet() && !FeatureSupport.isSlowMotionBufferUncombined()));
        return FeatureSupport.isManagerFlagSet() && !FeatureSupport.isSlowMotionBufferUncombined();
    }

    /**
     * whether the phone is ringing.
     *
     * @param context get
     * @return true if phone is ringing, false otherwise
     */
    public static boolean isPhoneRingingCompat(Context context) {
        if (context == null) {
            return false;
        }

        Object tService = context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isRinging = false;
        if (tService instanceof TelephonyManager) {
            isRinging = ((TelephonyManager) tService).getCallState() == TelephonyManager.CALL_STATE_RINGING;
        }
        return isRinging;
    }

    /**
     * judge if every point in the list is stable.
     *
     * @param points list points
     * @return true if point is stable, false otherwise
     */
    public static boolean isPointsStable(List<Point> points) {
        if (CollectionUtil.isEmptyCollection(points)) {
            return false;
        }
        // At least NEED_STABLEDETECTED_NUM (3) points are required, because fewer samples give no
        // meaningful spread.
        if (points.size() < NEED_STABLEDETECTED_NUM) {
            return false;
        }
        // The sums are ints, so extremely large coordinates over many points can overflow before
        // the mean is taken.
        int sumX = 0;
        int sumY = 0;
        double varianceX = 0;
        double varianceY = 0;
        Iterator<Point> pointIndex = points.iterator();
        int size = points.size();
        int[] valuesPointsX = new int[size];
        int[] valuesPointsY = new int[size];
        int index = 0;
        while (pointIndex.hasNext()) {
            Point tmpPoint = pointIndex.next();
            sumX = sumX + tmpPoint.x;
            valuesPointsX[index] = tmpPoint.x;
            sumY = sumY + tmpPoint.y;
            valuesPointsY[index] = tmpPoint.y;
            index++;
        }

        // Multiplying by 1.0f forces float division, so the mean keeps its fraction. For example,
        // x values 1, 2 and 4 give 7 / 3 ≈ 2.33, not 2.
        float mathExpectationX = sumX * 1.0f / size;
        float mathExpectationY = sumY * 1.0f / size;

        for (int i = 0; i < size; i++) {
            varianceX += Math.pow((valuesPointsX[i] - mathExpectationX), DOUBLE_2);
            varianceY += Math.pow((valuesPointsY[i] - mathExpectationY), DOUBLE_2);
        }
        return isCountPointStable(size, varianceX, varianceY);
    }

    /**
     * return true if current platform is qualcomm Platform.
     *
     * @return true if qualcomm platform.
     */
    public static boolean isQualcommPlatform() {
        return FeatureSupport.isQcomPlatform();
    }

    /**
     * Judge whether the vertical ranges of the rects intersect.
     *
     * @param rect1  rect1
     * @param rect2  rect2
     * @return boolean
     */
    public static boolean isRectOverlapped(Rect rect1, Rect rect2) {
        if (rect1 == null || rect2 == null) {
            return false;
        }
        // The product of (rect1.top - rect2.bottom) and (rect1.bottom - rect2.top) is negative
        // only when one factor is negative and the other positive. That means the vertical ranges
        // properly overlap. For example, tops and bottoms of 0..10 and 5..15 give (0-15)*(10-5) =
        // -75, so they overlap. Ranges that only touch at an edge give 0 and count as not
        // overlapping. Horizontal position is ignored. Very large coordinates can overflow int and
        // flip the sign.
        int multiply = (rect1.top - rect2.bottom) * (rect1.bottom - rect2.top);
        return multiply < 0;
    }

    /**
     * Whether the keyguard is secure.
     *
     * @param context        context
     * @return true if the keyguard is secure
     */
    public static boolean isSecureKeyguard(Context context) {
        if (context == null) {
            return false;
        }
        // The cast is unchecked, unlike isKeyguardLocked, so a null service here throws.
        KeyguardManager keyguardService = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardService.isKeyguardSecure();
    }

    /**
     * if is support Session Configuration
     *
     * @return always true
     */
    public static boolean isSessionConfigurationSupported() {
        return true;
    }

    /**
     * Chinese used to judge whether display.
     *
     * @return boolean
     */
    public static boolean isSimplifiedChinese() {
        String language = Locale.getDefault().toString();
        Log.debug(TAG, "language is " + language);
        // The full locale string is matched, so both zh_CN and zh_SG count as simplified Chinese,
        // including when they carry script or variant suffixes.
        return (!TextUtils.isEmpty(language) && language.contains("zh_CN")) || (!TextUtils.isEmpty(language) && language
                .contains("zh_SG"));
    }

    /**
     * Whether the total memory is at most 1G.
     *
     * @return boolean
     */
    public static boolean isSmallMemoryFeature() {
        // The file is read only while totalMemory is still 0. If the read fails, it stays 0, is
        // retried on every call, and 0 <= 1024 * 1024 reports small memory.
        if (totalMemory == 0) {
            getTotalMemorySize();
        }
        // DEFAULT_VALUE_1G is 1024 * 1024 = 1,048,576, which is 1 GiB when the meminfo figure is
        // in kB.
        return totalMemory <= DEFAULT_VALUE_1G;
    }

    /**
     * Whether the camera is started from global.
     *
     * @return boolean
     */
    public static boolean isStartFromGlobal() {
        return isCameraFromGlobal;
    }

    /**
     * Whether the camera is started from waterproof case.
     *
     * @return boolean
     */
    public static boolean isStartFromWaterProofCase() {
        return isCameraFromWaterProofCase;
    }

    /**
     * slow record judgment.
     *
     * @param activity       activity
     * @param storageService storageService get
     * @return boolean flase or true
     */
    public static boolean isStartRecordSmooth(Activity activity, StorageService storageService) {
        if (activity == null || storageService == null) {
            Log.error(TAG, "context is null or storageService is null");
            return false;
        }
        if (!storageService.hasEnoughStorageSpace()) {
            Log.error(TAG, "storageService has no enoughStorageSpace");
            return false;
        }
        int type = ActivityUtil.getCameraEntryType(activity);
        // Entry types 1 and 4 never use smooth record start.
        if ((type == 1) || (type == 4)) {
            return false;
        }

        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacteristics == null) {
            Log.warn(TAG, "isStartRecordSmooth cameraCharacteristics is null");
            return false;
        }
        try {
            Integer startRecordSmoothSupported = cameraCharacteristics.get(CameraCapabilityKeys.hwStartRecordSmoothSupported);
            // Only the exact value 1 means supported. A null value or a missing key means
            // unsupported.
            if (startRecordSmoothSupported != null && startRecordSmoothSupported == 1) {
                return true;
            }
        } catch (IllegalArgumentException argEx) {
            //do nothing
        }
        return false;
    }

    /**
     * boolean.
     *
     * @return boolean flase or true
     */
    public static boolean isStartingFromRapid() {
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isStartingFromRapid:"), isCameraFromRapid, TAG);
        return isCameraFromRapid;
    }

    /**
     * rapid star calc time.
     *
     * @return boolean
     */
    public static boolean isStartingFromRapidForReport() {
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isStartingFromRapidForReport:"),
                isCameraFromRapidForReport, TAG);
        return isCameraFromRapidForReport;
    }

    /**
     * Whether the camera only navigation start.
     *
     * @return boolean
     */
    public static boolean isStartingFromRapidStartOnly() {
        return isCameraFromRapidStartOnly;
    }

    /**
     * check Is Support ZSL, a value of -1 or 0 means not supported.
     *
     * @param cameraCharacteristics    cameraCharacteristics
     * @return true if ZSL is supported, false otherwise
     */
    public static boolean isSupportZsl(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        Byte isZSLSupported = cameraCharacteristics.get(CameraCapabilityKeys.zslSupported);
        // Both -1 and 0 mean ZSL is unsupported. Any other non-null value means supported.
        if ((isZSLSupported != null) && (isZSLSupported != (byte) -1) && (isZSLSupported != 0)) {
            return true;
        }
        Log.debug(TAG, "not supportZSL");
        return false;
    }

    /**
     * Whether to support storage path.
     * isSupportsMediaPath
     *
     * @return boolean
     */
    public static boolean isSupportsMediaPath() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    /**
     * Whether a capture session without the preview surface (surfaceless) can be used: the
     * surfaceless resolution suits Android O and later only.
     *
     * @return true from Android O on
     */
    public static boolean isSurfacelessSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * whether timer capture.
     *
     * @return boolean
     */
    public static boolean isTimerCapture() {
        String timer = PreferencesUtil.readString("persist_forever",
                "timer_capture_extension", 3, 55, null);
        // A null or empty stored value, or "0", means the timer is off.
        return !StringUtil.isEmptyString(timer) && !"0".equals(timer);
    }

    /**
     * Whether the submission setting item using the auxiliary sensor.
     *
     * @return boolean
     */
    public static boolean isUsingSecondarySensorOnly() {
        return isUsingSecondarySensorOnly;
    }

    /**
     * Whether video debug information is enabled by the back camera.
     *
     * @return whether video debug information is enabled
     */
    public static boolean isVideoDebugInfoEnable() {
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacteristics == null) {
            Log.error(TAG, "back cameraCharacteristics is null");
            return false;
        }
        try {
            Byte isVideoDebugInfoEnable = cameraCharacteristics.get(CameraCapabilityKeys.videoDebugSupported);
            if (isVideoDebugInfoEnable != null && isVideoDebugInfoEnable == 1) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "IllegalArgumentException" + CameraUtil.getExceptionMessage(e));
        }
        return false;
    }

    /**
     * just like System.loadLibrary.
     *
     * @param libName String
     */
    public static void loadLibrary(@NonNull String libName) {
        Log log = Log.begin(TAG, "loadLibrary " + libName);
        System.loadLibrary(libName);
        log.end();
    }

    /**
     * Need do enter gallerAnimator or not.
     *
     * @param context context
     * @param uiType uiType
     * @return boolean
     */
    public static boolean needDoEnterGallerAnimator(Context context, UiType uiType) {
        // Each early return disables the enter-gallery animation: HiSi builds, OHOS, a
        // locked-gallery fold display, a non-Activity context, a "bengal" board and a curved side
        // padding.
        if (AppUtil.isHisiVersion()) {
            return false;
        }
        if (FeatureSwitch.isCarDevice()) {
            return false;
        }

        boolean isOpenGlEnvMode = ViewAnimUtil.isBaliFoldScreenDisplay();
        if (isOpenGlEnvMode) {
            return false;
        }

        if (!(context instanceof Activity)) {
            return false;
        }
        if (PreferenceUtil.getProperty("ro.board.platform", "").startsWith("bengal")) {
            return false;
        }
        int curPaddingRight = CustomConfigurationUtil.getCurvedSidePadding(context) / 2;
        if (curPaddingRight > 0) {
            return false;
        }
        // Folding and pad ui types return false
        if (uiType == null || uiType != UiType.ALT_FOLD
            && uiType != UiType.LAND_PAD && uiType != UiType.BAL_FOLD) {
            return true;
        }
        return false;
    }

    /**
     * Notify the scene of the enter gallery animation state.
     *
     * @param status 1 for start, otherwise end
     * @param animatorset set
     */
    private static void notifyAnimationState(int status, AnimatorSet animatorset) {
        if (animatorset == null) {
            return;
        }
        try {
            Log log = Log.begin(TAG, "SceneUtil notifyAnimationState");
            Integer result = SceneUtil.notifyAnimationState(ENTER_GALLERY_SCENE, status, ENTER_GALLERY_SPEED,
                    animatorset.hashCode());
            String animatorStatus = status == 1 ? " enter gallery start;" : "enter gallery end;";
            Log.info(TAG, "notifyAnimationState " + animatorStatus + "result = " + result);
            log.end();
        } catch (NoClassDefFoundError e) {
            Log.error(TAG, "notifyAnimationState noClassDefFoundError");
        }
    }

    /**
     * get digit characters,Filter alphabetic characters.
     *
     * @param value string
     * @return int
     */
    public static int parsePositiveInt(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        String regEx = "[^0-9]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(value);
        // Every non-digit is removed, not just a prefix. So "a1b2" gives 12 and "-5" gives 5, and
        // the sign is lost. A string with no digits gives 0.
        String digitValue = matcher.replaceAll("").trim();
        return StringUtil.isEmptyString(digitValue) ? 0 : SecurityUtil.parseInt(digitValue);
    }

    /**
     * print ignored method.
     *
     * @param prefix String
     * @param suffix String
     */
    public static void printIgnoredMethod(String prefix, String suffix) {
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(suffix)) {
            return;
        }
        Log.warn(TAG, prefix + " : <" + suffix + "> is ignored.");
    }

    /**
     * Record StartTime.
     */
    public static void recordStartTime() {
        startTime = System.currentTimeMillis();
        LogUtil.appendLong(new StringBuilder("recordStartTime: "), startTime, TAG);
    }

    /**
     * make RectF to Rect.
     *
     * @param rectSrc     RectF
     * @param rectDst     rectDst
     */
    public static void rectF2Rect(RectF rectSrc, Rect rectDst) {
        if (rectSrc == null || rectDst == null) {
            return;
        }
        // Each edge is rounded independently, so the width can differ by one from the rounded
        // float width.
        rectDst.left = Math.round(rectSrc.left);
        rectDst.top = Math.round(rectSrc.top);
        rectDst.right = Math.round(rectSrc.right);
        rectDst.bottom = Math.round(rectSrc.bottom);
    }

    /**
     * Set whether the camera is shown.
     *
     * @param isShow show
     */
    public static void setCameraShow(boolean isShow) {
        Util.isShow = isShow;
    }

    /**
     * Acticity out animator.
     *
     * @param context   context
     * @param thumbView thumbView
     */
    private static void setExitTransition(Context context, View thumbView) {
        Transition exitSlide = new Slide();
        exitSlide.addTarget(thumbView);
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setExitTransition(exitSlide);
        }
    }

    /**
     * set low temp dialog status after showing low temp dialog.
     *
     * @param isShowLowTempDialog true when showing low temp dialog, set it for later judgement use
     */
    public static void setHasShowLowTempDialog(boolean isShowLowTempDialog) {
        Util.isShowLowTempDialog = isShowLowTempDialog;
    }

    /**
     * set whether the gallery has been started.
     *
     * @param isHasStartGalley is gallery started
     */
    public static void setIsHasStartGalley(boolean isHasStartGalley) {
        Util.isHasStartGalley = isHasStartGalley;
    }

    /**
     * set context low temp state.
     *
     * @param isLowTemp low temp state of context, true for set low temp, false for relieve low temp
     */
    public static void setLowTemp(boolean isLowTemp) {
        Util.isLowTemp = isLowTemp;
    }

    /**
     * setResumeTime.
     */
    public static void setResumeTime() {
        Util.resumeTime = System.currentTimeMillis();
    }

    /**
     * Start the gallery with a shared element transition.
     *
     * @param intent     Intent
     * @param context  context
     * @param thumbView thumbnail view
     */
    private static void setShareViewInfo(Intent intent, Context context, View thumbView) {
        // Without a transition name, no shared-element launch is possible, so the gallery is not
        // started from here.
        if (thumbView.getTransitionName() == null) {
            Log.error(TAG, "thumbView =" + thumbView + ";TransitionName = " + thumbView.getTransitionName());
            return;
        }
        intent.putExtra(CAMERA_TO_PHOTOS_TRANSITION, thumbView.getTransitionName());
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setExitSharedElementCallback(new SharedElementCallback() {

                @Override
                public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix,
                                                                 RectF screenBounds) {
                    // The snapshot is forced to full opacity so a faded thumbnail does not produce
                    // a transparent shared element.
                    sharedElement.setAlpha(1);
                    return super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds);
                }

                @Override
                public void onSharedElementEnd(List<String> sharedElementNames,
                                               List<View> sharedElements, List<View> sharedElementSnapshots) {
                    super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                }
            });
            ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(activity,
                    thumbView, thumbView.getTransitionName());

            activity.startActivityForResult(intent, 101,
                    transitionActivityOptions.toBundle());
        }
    }

    /**
     * set Start From Global.
     *
     * @param isStartFromGlobal whether started from global
     */
    public static void setStartFromGlobal(boolean isStartFromGlobal) {
        Util.isCameraFromGlobal = isStartFromGlobal;
    }

    /**
     * set start from waterproof case.
     *
     * @param isFromSmartCase indicates start from waterproof case or not
     */
    public static void setStartFromWaterProofCase(boolean isFromSmartCase) {
        Util.isCameraFromWaterProofCase = isFromSmartCase;
    }

    /**
     * Whether starting from rapid.
     *
     * @param isStartingFromRapid boolean
     */
    public static void setStartingFromRapid(boolean isStartingFromRapid) {
        CameraLogHelper.logDebugWithFlag("setStartingFromRapid:", isStartingFromRapid, TAG);
        isCameraFromRapid = isStartingFromRapid;
        // Clearing the rapid flag also clears the start-only flag. Setting it leaves that flag
        // unchanged.
        if (!isStartingFromRapid) {
            isCameraFromRapidStartOnly = isStartingFromRapid;
        }
    }

    /**
     * starting from rapid.
     *
     * @param isStartingFromRapidForReport boolean
     */
    public static void setStartingFromRapidForReport(boolean isStartingFromRapidForReport) {
        CameraLogHelper.logDebugWithFlag("setStartingFromRapidForReport:", isStartingFromRapidForReport, TAG);
        isCameraFromRapidForReport = isStartingFromRapidForReport;
    }

    /**
     * Whether starts from rapid start only.
     *
     * @param isStartingFromRapidStartOnly boolean
     */
    public static void setStartingFromRapidStartOnly(boolean isStartingFromRapidStartOnly) {
        isCameraFromRapidStartOnly = isStartingFromRapidStartOnly;
    }

    /**
     * Set the status that whether use secondary sensor only .
     */
    public static void setUsingSecondarySensorOnly(boolean usingSecondarySensorOnly) {
        CameraLogHelper.logDebugWithFlag("setUsingSecondarySensorOnly: ", usingSecondarySensorOnly, TAG);
        isUsingSecondarySensorOnly = usingSecondarySensorOnly;
    }

    /**
     * startGallerActivity
     *
     * @param stickerOrientation is the orientation of this sticker
     * @param intent
     * @param context
     * @param thumbView
     */
    private static void startGallerActivity(int stickerOrientation, Intent intent, Context context, View thumbView) {
        if (ActivityUtil.getUiService(context) instanceof UiServiceImpl) {
            UiServiceImpl uiService = (UiServiceImpl) ActivityUtil.getUiService(context);
            // On LAND_PAD, with the sticker at 0 or 180, a scale-up animation is used. All other
            // cases use the scene transition. Nothing starts unless the UI service is a
            // UiServiceImpl.
            if (uiService != null && uiService.getUiType() == UiType.LAND_PAD
                    && (stickerOrientation == 0 || 180 == stickerOrientation)) {
                goToGalleryMakeScaleUpAnimation(intent, context, thumbView);
            } else {
                goToGallerySceneTransitionAnimation(intent, context, thumbView);
            }
        }
    }

    /**
     * startActivity to Gallery.
     *
     * @param context     context get
     * @param Uri         uri get
     * @param thumbView   view get
     * @param intent      intent get
     */
    private static void startGalleryActivity(Context context, Uri Uri, View thumbView, Intent intent) {
        Log.debug(TAG, "goToGallery before startActivity");
        try {
            // Without a view to animate from, the gallery is started plainly, with no transition.
            if (thumbView == null) {
                Log.info(TAG, "thumbView is null!");
                context.startActivity(intent);
                return;
            }

            if (ViewAnimUtil.isBaliFoldScreenDisplay()) {
                goToGalleryMakeScaleUpAnimation(intent, context, thumbView);
                return;
            }

            int stickerOrientation = StickerOrientationController.getStickerOrientation();
            intent.putExtra(KEY_CAMERA_DIRECTION, stickerOrientation);

            // A sideways sticker orientation (90 or 270) keeps landscape products out of the
            // landscape branch below.
            boolean rotate90Or270 = stickerOrientation == 90
                    || stickerOrientation == 270;

            // launch scale up animation when collaborative cam is turned on
            if (ProductTypeUtil.isOutFoldProduct()) {
                String status = AppUtil.getPreferenceCollaborateStatus();
                if (("on".equals(status))) {
                    goToGalleryMakeScaleUpAnimation(intent, context, thumbView);
                    return;
                }
            }
            if (!(ActivityUtil.getUiService(context) instanceof UiServiceImpl)) {

                startGallerActivity(stickerOrientation, intent, context, thumbView);
                return;
            }
            // When the gallery is app-locked, the custom rect animation is skipped in favour of
            // the standard transitions.
            boolean isGalleryLocked = isGalleryLocked(context);
            if (isGalleryLocked) {
                startGallerActivity(stickerOrientation, intent, context, thumbView);
                return;
            }

            UiServiceImpl uiService = (UiServiceImpl) ActivityUtil.getUiService(context);

            if (ProductTypeUtil.isLandScapeProduct() && !rotate90Or270) {
                if (uiService != null && uiService.getUiType() == UiType.LAND_PAD) {
                    doRectAnimatorAndStartGalleryActivity(context, thumbView, intent, Uri);
                } else {
                    goToGalleryMakeScaleUpAnimation(intent, context, thumbView);
                }
            } else {
                if (!(context instanceof Activity)) {
                    goToGallerySceneTransitionAnimation(intent, context, thumbView);
                } else {
                    doRectAnimatorAndStartGalleryActivity(context, thumbView, intent, Uri);
                }
            }

        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "try to launch action.view");
            Intent viewIntent = new Intent();
            viewIntent.setAction(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(Uri, "image/*");
            try {
                context.startActivity(viewIntent);
            } catch (ActivityNotFoundException exception) {
                Log.error(TAG, "ActivityNotFoundException: " + exception);
            }
            return;
        }
    }

    /**
     * translate source string to upper case with the locale of the context.
     *
     * @param sourceStr source str
     * @param context   context
     * @return effect accord with requirement
     */
    public static String toUpperCase(String sourceStr, Context context) {
        return (StringUtil.isEmptyString(sourceStr) || (context == null)) ? sourceStr
                : sourceStr.toUpperCase(context.getResources().getConfiguration().locale);
    }

    /**
     * translate source string to upper case with Dm supported.
     *
     * @param sourceStr source str
     * @param context   context
     * @return effect accord with requirement
     */
    public static String toUpperCaseDm(String sourceStr, Context context) {
        return (!StringUtil.isEmptyString(sourceStr) && (context != null) && CustomConfigurationUtil.isDmSupported())
                ? sourceStr.toUpperCase(context.getResources().getConfiguration().locale) : sourceStr;
    }

    /**
     * Closes the built-in flash while an external flash is connected: the flash is hidden and
     * disabled under the external conflict, as the external flash manager does when it shows the
     * external flash.
     *
     * @param env the function environment
     */
    public static void closeNormalFlashForExternalFlash(FunctionEnvironmentInterface env) {
        if (env == null || env.getUiService() == null || !CustomConfigurationUtil.isExternalFlashSupported()) {
            return;
        }
        RenrirelState state = ExternalFlashManager.getAbility();
        if (state != null && state.isRenrirelConnected(env)) {
            env.getUiService().setConflictParam(FeatureId.FLASH, new ConflictParam().hide().disable(),
                    FeatureId.EXTERNAL_CONFLICT);
        }
    }

    /**
     * Checks external flash support; the conflict map is not changed.
     *
     * @param settingMap map
     * @param isFrontOn  have flash
     */
    public static void updateConflictForFrontFlash(Map<FeatureId, ConflictParamInterface> settingMap, boolean isFrontOn) {
        // The returned result is discarded, so the map is never modified.
        CustomConfigurationUtil.isExternalFlashSupported();
    }

    /**
     * add settingMap for fold.
     *
     * @param featureId      featureId
     * @param settingMap     settingMap
     * @param valueArr       valueArr
     * @param isFrontOn      isFrontOn
     */
    public static void updateConflictParamForFoldProduct(FeatureId featureId,
                                                         Map<FeatureId, ConflictParamInterface> settingMap, List<String> valueArr, boolean isFrontOn) {
        if (ProductTypeUtil.isFoldProductWithSecondDisp()) {
            // On fold products with a second display, the front camera gets the limited value set,
            // and the back camera gets the feature disabled and hidden. Other products use the
            // opposite mapping.
            if (isFrontOn) {
                settingMap.put(featureId, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(valueArr)));
            } else {
                settingMap.put(featureId, new ConflictParam().disable().hide());
            }
        } else {
            // add conflictParams for folding screen product
            if (!isFrontOn) {
                settingMap.put(featureId, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(valueArr)));
            } else {
                settingMap.put(featureId, new ConflictParam().disable().hide());
            }
        }
    }

    /**
     * Reads an int from a bundle that may come from another process; a bundle that cannot be read gives 0.
     *
     * @param bundle the bundle
     * @param key the key
     * @return the value, or 0 when it is missing or the bundle cannot be read
     */
    public static int getSafeBundleInt(Bundle bundle, String key) {
        return new BundleReader(bundle).getInt(key, 0);
    }

    /**
     * Rounds a float to the nearest int.
     *
     * @param value the value
     * @return the nearest int
     */
    public static int roundFloatToInt(float value) {
        return Math.round(value);
    }

    /**
     * Whether a preview surface is valid and has the size of the preview.
     *
     * @param surface the preview surface
     * @param previewSize the preview's size
     * @return true when the surface can be used for this preview
     */
    public static boolean checkIfPreviewSurfaceValid(android.view.Surface surface, android.util.Size previewSize) {
        if (surface == null || !surface.isValid()) {
            Log.warn(TAG, "checkIfPreviewSurfaceValid: surface is null or released");
            return false;
        }
        return checkIfPreviewSurfaceSizeMatchWithPreviewSize(surface, previewSize);
    }

    /**
     * Whether a surface's buffer size is the preview's size.
     *
     * @param surface the surface
     * @param previewSize the preview's size
     * @return true when both sizes are known and equal
     */
    public static boolean checkIfPreviewSurfaceSizeMatchWithPreviewSize(android.view.Surface surface,
            android.util.Size previewSize) {
        if (surface == null || previewSize == null) {
            return false;
        }
        try {
            android.util.Size surfaceSize = android.hardware.camera2.utils.SurfaceUtils.getSurfaceSize(surface);
            Log.debug(TAG, "surface size " + surfaceSize + ", preview size " + previewSize);
            return previewSize.equals(surfaceSize);
        } catch (IllegalArgumentException | UnsatisfiedLinkError e) {
            Log.warn(TAG, "checkIfPreviewSurfaceSizeMatchWithPreviewSize: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the height of the screen's notch (display cutout).
     *
     * @return the height in pixels, 0 without a notch
     */
    public static int getNotchHeight() {
        return AppUtil.getNotchSize()[1];
    }

    /**
     * Whether the screen has curved sides.
     *
     * @param context the context
     * @return true when the product configures curved side padding
     */
    public static boolean isCurveScreen(Context context) {
        return context != null && CustomConfigurationUtil.getCurvedSidePadding(context) > 0;
    }

    /**
     * Whether the current language is written in the Latin script, which the LK typeface covers.
     *
     * @param context the context
     * @return true when the LK typeface can show the current language
     */
    public static boolean isLKSupportedLanguages(Context context) {
        if (context == null) {
            return false;
        }
        java.util.Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String script = android.icu.util.ULocale.addLikelySubtags(android.icu.util.ULocale.forLocale(locale))
                .getScript();
        return LATIN_SCRIPT.equals(script);
    }

    /**
     * Returns the LK typeface for texts, on a product that uses it (see {@link CustomConfigurationUtil#isDmSupported})
     * and in a language it covers.
     *
     * @param context the context
     * @return the typeface, or null when the texts keep their font
     */
    public static Typeface getLKTypeFace(Context context) {
        return isLKTypeFaceUsed(context) ? createTypeface(LK_TYPEFACE_PATH) : null;
    }

    /**
     * Returns the LK typeface for the numbers of the professional mode's controls, under the same conditions as
     * {@link #getLKTypeFace(Context)}.
     *
     * @param context the context
     * @return the typeface, or null when the texts keep their font
     */
    public static Typeface getProLKTypeFace(Context context) {
        return isLKTypeFaceUsed(context) ? createTypeface(LK_PRO_TYPEFACE_PATH) : null;
    }

    /**
     * Gives text views the LK typeface when it is used; null views are skipped.
     *
     * @param context the context
     * @param textViews the text views
     */
    public static void setLKTypeFace(Context context, android.widget.TextView... textViews) {
        Typeface typeface = getLKTypeFace(context);
        if (typeface == null || textViews == null) {
            return;
        }
        for (android.widget.TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    private static boolean isLKTypeFaceUsed(Context context) {
        return CustomConfigurationUtil.isDmSupported() && isLKSupportedLanguages(context);
    }

    /**
     * Returns the distance between two points.
     *
     * @param x1 the first point's x
     * @param y1 the first point's y
     * @param x2 the second point's x
     * @param y2 the second point's y
     * @return the distance
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Returns a new list with the elements in reverse order; the given list is not changed.
     *
     * @param list the list
     * @return the reversed list, empty for null
     */
    public static List<String> reverseList(List<String> list) {
        List<String> reversed = list == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(list);
        java.util.Collections.reverse(reversed);
        return reversed;
    }

    /**
     * Rounds an orientation to the nearest multiple of 90 degrees, e.g. 44 to 0 and 46 to 90.
     *
     * @param orientation the orientation in degrees
     * @return 0, 90, 180 or 270
     */
    public static int roundOrientation(int orientation) {
        int rounded = ((orientation + ORIENTATION_STEP / 2) / ORIENTATION_STEP) * ORIENTATION_STEP;
        return ((rounded % DEGREES_360) + DEGREES_360) % DEGREES_360;
    }
}
