/*
 * Builds the shutter-button animatable for a DrawableModeType by combining circle, rectangle,
 * count-ring and loading-ring drawables into mode-specific wrappers. createAnimateDrawable is the
 * single entry point. The three modes in NORMAL_MODE_LIST go to getNormalAnimatable. Every other
 * mode goes to getAnimatableByMode and then getAnimatableByOtherMode, which returns null for any
 * mode that no switch names. Each builder creates new drawables from the given Context, so
 * returned animatables share no drawable instance. The only shared state is the static mode list,
 * which the static block fills once and later code only reads.
 */
package com.huawei.camera2.ui.element.drawable;

import android.content.Context;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.configuration.CountDrawableConfiguration;
import com.huawei.camera2.ui.element.drawable.configuration.LoadingDrawableConfiguration;
import com.huawei.camera2.ui.element.drawable.configuration.RectDrawableConfiguration;
import com.huawei.camera2.ui.element.drawable.layer.LoadingDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.CaptureDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableLoading;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawablePanorama;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableSuperSlow;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.mode.MivoViaDrawable;
import com.huawei.camera2.ui.element.drawable.mode.ArCaptureDrawable;
import com.huawei.camera2.ui.element.drawable.mode.ArGifDrawable;
import com.huawei.camera2.ui.element.drawable.mode.ArVideoDrawable;
import com.huawei.camera2.ui.element.drawable.mode.DocumentRecognitionCaptureDrawable;
import com.huawei.camera2.ui.element.drawable.mode.PanoramaCaptureDrawable;
import com.huawei.camera2.ui.element.drawable.mode.ProPhotoDrawable;
import com.huawei.camera2.ui.element.drawable.mode.SlowShutterModeDrawable;
import com.huawei.camera2.ui.element.drawable.mode.SuperSlowVideoDrawable;
import com.huawei.camera2.ui.element.drawable.mode.TimeLapseVideoDrawable;
import com.huawei.camera2.ui.element.drawable.unit.ArCountRingDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;
import com.huawei.camera2.ui.element.drawable.unit.RectDrawable;

import java.util.ArrayList;
import java.util.List;

public class DrawableManager {
    /**
     * Modes that get the plain capture or video button. The 10 is only the initial capacity; after
     * the static block the list holds three entries.
     */
    private static final List<DrawableModeType> NORMAL_MODE_LIST = new ArrayList<>(10);
    /**
     * Duration passed to the aperture mode's LoadingDrawableConfiguration. No other builder uses
     * it; live photo passes its own literal 500 instead.
     */
    private static final int LOADING_DRAWABLE_DURATION = 2000;

    static {
        NORMAL_MODE_LIST.add(DrawableModeType.MODE_CAPTURE);
        NORMAL_MODE_LIST.add(DrawableModeType.MODE_VIDEO);
        NORMAL_MODE_LIST.add(DrawableModeType.MODE_CAPTURE_IN_VIDEO);
    }

    /**
     * Private, so the class is used only through its static factory.
     */
    private DrawableManager() {
    }

    /**
     * Returns a new animatable for mode, or null when no switch case covers it. A null mode is not
     * in NORMAL_MODE_LIST, so it reaches the switch in getAnimatableByMode, and switching on a
     * null enum throws NullPointerException.
     */
    public static ModeConfiguration.ShutterButtonAnimatable createAnimateDrawable(Context context, DrawableModeType mode) {
        if (NORMAL_MODE_LIST.contains(mode)) {
            return getNormalAnimatable(context, mode);
        } else {
            return getAnimatableByMode(context, mode);
        }
    }

    /**
     * Only the three listed modes reach this method, so the default branch and the null result are
     * never hit through createAnimateDrawable. A mode added to the list needs a matching case
     * here, or this method returns null for it.
     */
    private static ModeConfiguration.ShutterButtonAnimatable getNormalAnimatable(Context context, DrawableModeType mode) {
        BaseInnerDrawable animatable = null;
        switch (mode) {
            case MODE_CAPTURE:
                animatable = createCaptureDrawable(context);
                break;
            case MODE_VIDEO:
                animatable = createVideoDrawable(context);
                break;
            case MODE_CAPTURE_IN_VIDEO:
                animatable = createCaptureInVideoDrawable(context);
                break;
            default:
                break;
        }
        return animatable;
    }

    /**
     * Handles the first group of special modes and hands any other mode to
     * getAnimatableByOtherMode. Cases here are checked first, so a mode named in both switches
     * would always get this method's builder.
     */
    private static ModeConfiguration.ShutterButtonAnimatable getAnimatableByMode(Context context, DrawableModeType mode) {
        ModeConfiguration.ShutterButtonAnimatable animatable;
        switch (mode) {
            case MODE_PROPHOTO:
                animatable = createProPhotoDrawable(context);
                break;
            case MODE_MIVOVIA:
                animatable = createMivoViaDrawable(context);
                break;
            case MODE_ARCAPTURE:
                animatable = createArCaptureDrawable(context);
                break;
            case MODE_ARVIDEO:
                animatable = createArVideoDrawable(context);
                break;
            case MODE_ARGIF:
                animatable = createArGifDrawable(context);
                break;
            case MODE_LIVEPHOTO:
                animatable = createLivePhotoCaptureDrawable(context);
                break;
            // MODE_GARBERIX shares the super night builder, so changing that builder changes
            // both modes.
            case MODE_GARBERIX:
                animatable = createZalnoRiaCaptureDrawable(context);
                break;
            case MODE_STORY:
                animatable = createStoryCaptureDrawable(context);
                break;
            default:
                animatable = getAnimatableByOtherMode(context, mode);
                break;
        }
        return animatable;
    }

    /**
     * Last fallback; any mode not matched here returns null. Both super-slow modes share one
     * builder, and only the boolean differs, which picks the count ring's timing.
     */
    private static ModeConfiguration.ShutterButtonAnimatable getAnimatableByOtherMode(Context context, DrawableModeType mode) {
        switch (mode) {
            case MODE_DOCUMENT_RECOGNITION_CAPTURE:
                return createDocumentRecognitionCaptureDrawable(context);
            case MODE_LIGHTPAINTING_CAPTURE:
                return createLightPaintingCaptureDrawable(context);
            case MODE_PANORAMA_CAPTURE:
                return createPanoramaCaptureDrawable(context);
            case MODE_ZALNORIA_CAPTURE:
                return createZalnoRiaCaptureDrawable(context);
            case MODE_SUPERSLOW_VIDEO:
                return createSuperSlowVideoDrawable(context, false);
            case MODE_TIMELAPSE_VIDEO:
                return createTimeLapseVideoDrawable(context);
            case MODE_SUPERCAMERA_CAPTURE:
                return createSuperCameraCaptureDrawable(context);
            case MODE_APERTURE:
                return createApertureDrawable(context);
            case MODE_FRONT_SUPERSLOW_VIDEO:
                return createSuperSlowVideoDrawable(context, true);
            default:
                return null;
        }
    }

    /**
     * Plain capture button: shadow and inside circles. The outside circle is empty because 0 is
     * passed.
     */
    private static CaptureDrawable createCaptureDrawable(Context context) {
        CircleDrawable[] circleDrawables = createCircleDrawables(context, 2131231657, 2131231654, 0);
        return new CaptureDrawable(context, circleDrawables);
    }

    /**
     * Same layout as createCaptureDrawable, but with a different pair of shadow and inside
     * resources.
     */
    private static CaptureDrawable createCaptureInVideoDrawable(Context context) {
        CircleDrawable[] circleDrawables = createCircleDrawables(context, 2131231655, 2131231656, 0);
        return new CaptureDrawable(context, circleDrawables);
    }

    /**
     * Video button: three resource-backed circles plus a rectangle set with setRedRect(true).
     */
    private static VideoDrawable createVideoDrawable(Context context) {
        CircleDrawable[] circleDrawables = createCircleDrawables(context, 2131231657, 2131231654, 2131231659);
        RectDrawable rect = new RectDrawable(context);
        rect.setRedRect(true);
        return new VideoDrawable(context, circleDrawables, rect);
    }

    /**
     * Shared base for live photo, aperture, document recognition and pro photo. The extra circle
     * reuses the inside circle's resource id.
     */
    private static VideoDrawableUnStop createVideoDrawableUnStop(Context context) {
        CircleDrawable[] circleDrawables = createCircleDrawables(context, 2131231657, 2131231654, 0);
        return new VideoDrawableUnStop(context, circleDrawables, new CircleDrawable(context, 2131231654));
    }

    /**
     * Shared by ZalnoRia, super camera and light painting. It differs from the video button in its
     * shadow resource, its empty outside circle, a rectangle with setRedRect(false), and false as
     * the last flag.
     */
    private static VideoDrawableLoading createVideoDrawableLoading(Context context) {
        CircleDrawable[] circleDrawables = createCircleDrawables(context, 2131231646, 2131231654, 0);
        RectDrawable rect = new RectDrawable(context);
        rect.setRedRect(false);
        return new VideoDrawableLoading(context, circleDrawables, rect, false);
    }

    /**
     * Live photo pairs the unstoppable button with a loading ring configured with true and 500.
     */
    private static LoadingDrawableUnStop createLivePhotoCaptureDrawable(Context context) {
        VideoDrawableUnStop videoDrawableUnStop = createVideoDrawableUnStop(context);
        LoadingRingDrawable loadingRingDrawable = new LoadingRingDrawable(context, new LoadingDrawableConfiguration(true, 500));
        return new LoadingDrawableUnStop(videoDrawableUnStop, loadingRingDrawable);
    }

    /**
     * Panorama uses the panorama video layer with a non-red rectangle and false as its flag, and
     * wraps it with a loading ring configured true.
     */
    private static PanoramaCaptureDrawable createPanoramaCaptureDrawable(Context context) {
        CircleDrawable[] circleDrawables = createCircleDrawables(context, 2131231657, 2131231654, 0);
        RectDrawable rect = new RectDrawable(context);
        rect.setRedRect(false);
        VideoDrawablePanorama videoDrawablePanorama = new VideoDrawablePanorama(context, circleDrawables, rect, false);
        LoadingRingDrawable loadingRingDrawable = new LoadingRingDrawable(context, new LoadingDrawableConfiguration(true));
        return new PanoramaCaptureDrawable(videoDrawablePanorama, loadingRingDrawable);
    }

    /**
     * liveMagnifier picks the count ring. True (front super-slow) gives the 5250 configuration,
     * and false gives 1000. The loading ring is configured false in both cases.
     */
    private static SuperSlowVideoDrawable createSuperSlowVideoDrawable(Context context, boolean liveMagnifier) {
        CircleDrawable[] circleDrawables = createCircleDrawables(context, 2131231657, 2131231654, 2131231659);
        RectDrawable rect = new RectDrawable(context);
        rect.setRedRect(true);
        VideoDrawableSuperSlow videoDrawableSuperSlow = new VideoDrawableSuperSlow(context, circleDrawables, rect);
        CountRingDrawable countRingDrawable = liveMagnifier ? createCountRingDrawableForFrontSuperSlow(context, true)
                : createCountRingDrawable(context, true);
        LoadingRingDrawable loadingRingDrawable = new LoadingRingDrawable(context, new LoadingDrawableConfiguration(false));
        return new SuperSlowVideoDrawable(videoDrawableSuperSlow, countRingDrawable, loadingRingDrawable);
    }

    /**
     * Story mode reuses the time-lapse wrapper. It differs from createTimeLapseVideoDrawable in
     * two ways: it builds the rectangle from a style-1 configuration instead of setRedRect(true),
     * and it passes true as the count ring's last argument.
     */
    private static ModeConfiguration.ShutterButtonAnimatable createStoryCaptureDrawable(Context context) {
        CircleDrawable[] circleDrawables = createCircleDrawables(context, 2131231646, 2131231654, 2131231659);
        RectDrawableConfiguration config = new RectDrawableConfiguration();
        config.setStyle(1);
        VideoDrawableLoading videoDrawableLoading = new VideoDrawableLoading(context, circleDrawables, new RectDrawable
                (context, config), true);
        CountRingDrawable countRingDrawable = new CountRingDrawable(context, 2131231646, 2131231647,
                new CountDrawableConfiguration(false, true, 6000L), true);
        LoadingRingDrawable loadingRingDrawable = new LoadingRingDrawable(context, new LoadingDrawableConfiguration(false));
        return new TimeLapseVideoDrawable(videoDrawableLoading, countRingDrawable, loadingRingDrawable);
    }

    /**
     * Also used for MODE_GARBERIX. Same as createSuperCameraCaptureDrawable, except its loading
     * ring configuration gets true instead of false.
     */
    private static SlowShutterModeDrawable createZalnoRiaCaptureDrawable(Context context) {
        CountRingDrawable countRingDrawable = createCountRingDrawable(context, true);
        VideoDrawableLoading videoDrawableLoading = createVideoDrawableLoading(context);
        LoadingRingDrawable loadingRingDrawable = new LoadingRingDrawable(context, new LoadingDrawableConfiguration(true));
        return new SlowShutterModeDrawable(videoDrawableLoading, countRingDrawable, loadingRingDrawable);
    }

    /**
     * Like createLivePhotoCaptureDrawable, but uses false and LOADING_DRAWABLE_DURATION (2000) in
     * place of true and 500.
     */
    private static LoadingDrawableUnStop createApertureDrawable(Context context) {
        LoadingDrawableConfiguration configuration = new LoadingDrawableConfiguration(false, LOADING_DRAWABLE_DURATION);
        LoadingRingDrawable loadingRingDrawable = new LoadingRingDrawable(context, configuration);
        VideoDrawableUnStop videoDrawableUnStop = createVideoDrawableUnStop(context);
        return new LoadingDrawableUnStop(videoDrawableUnStop, loadingRingDrawable);
    }

    /**
     * Same as createZalnoRiaCaptureDrawable except for the loading ring flag, which is false here.
     */
    private static SlowShutterModeDrawable createSuperCameraCaptureDrawable(Context context) {
        CountRingDrawable countRingDrawable = createCountRingDrawable(context, true);
        VideoDrawableLoading videoDrawableLoading = createVideoDrawableLoading(context);
        LoadingRingDrawable loadingRingDrawable = new LoadingRingDrawable(context, new LoadingDrawableConfiguration(false));
        return new SlowShutterModeDrawable(videoDrawableLoading, countRingDrawable, loadingRingDrawable);
    }

    /**
     * The count ring uses the (false, true, 6000L) configuration with false as its last argument.
     * The video layer gets a red rectangle and true as its last flag.
     */
    private static TimeLapseVideoDrawable createTimeLapseVideoDrawable(Context context) {
        CountRingDrawable countRingDrawable = new CountRingDrawable(context, 2131231646, 2131231647,
                new CountDrawableConfiguration(false, true, 6000L), false);
        CircleDrawable[] circleDrawables = createCircleDrawables(context, 2131231646, 2131231654, 2131231659);
        RectDrawable rect = new RectDrawable(context);
        rect.setRedRect(true);
        VideoDrawableLoading videoDrawableLoading = new VideoDrawableLoading(context, circleDrawables, rect, true);
        LoadingRingDrawable loadingRingDrawable = new LoadingRingDrawable(context, new LoadingDrawableConfiguration(false));
        return new TimeLapseVideoDrawable(videoDrawableLoading, countRingDrawable, loadingRingDrawable);
    }

    /**
     * Builds the same unstoppable layer as createVideoDrawableUnStop, but inline. It pairs that
     * layer with a loading ring made without a configuration and also passes the context to the
     * wrapper.
     */
    private static ArCaptureDrawable createArCaptureDrawable(Context context) {
        CircleDrawable[] circleDrawables = createCircleDrawables(context, 2131231657, 2131231654, 0);
        VideoDrawableUnStop videoDrawableUnStop = new VideoDrawableUnStop(context, circleDrawables,
                new CircleDrawable(context, 2131231654));
        LoadingRingDrawable loadingRingDrawable = new LoadingRingDrawable(context);
        return new ArCaptureDrawable(context, videoDrawableUnStop, loadingRingDrawable);
    }

    /**
     * AR video uses the panorama layer like createPanoramaCaptureDrawable, but with a
     * resource-backed outside circle, a red rectangle and true as the last flag.
     */
    private static ArVideoDrawable createArVideoDrawable(Context context) {
        CircleDrawable[] circleDrawables = createCircleDrawables(context, 2131231657, 2131231654, 2131231659);
        RectDrawable rect = new RectDrawable(context);
        rect.setRedRect(true);
        VideoDrawablePanorama videoDrawablePanorama = new VideoDrawablePanorama(context, circleDrawables, rect, true);
        LoadingRingDrawable loadingRingDrawable = new LoadingRingDrawable(context);
        return new ArVideoDrawable(videoDrawablePanorama, loadingRingDrawable);
    }

    /**
     * Builds its circles directly instead of through createCircleDrawables. So the third circle
     * comes from CircleDrawable(context, 0), not from the no-argument constructor.
     */
    private static ArGifDrawable createArGifDrawable(Context context) {
        ArCountRingDrawable arCountRingDrawable = new ArCountRingDrawable(context, 2131231646,
                2131231647, new CountDrawableConfiguration());
        return new ArGifDrawable(context, arCountRingDrawable, new CircleDrawable(context, 2131231657),
                new CircleDrawable(context, 2131231654), new CircleDrawable(context, 0));
    }

    /**
     * Same shape as createLivePhotoCaptureDrawable, but the loading ring uses the one-argument
     * configuration with true.
     */
    private static DocumentRecognitionCaptureDrawable createDocumentRecognitionCaptureDrawable(Context context) {
        VideoDrawableUnStop videoDrawableUnStop = createVideoDrawableUnStop(context);
        LoadingRingDrawable loadingRingDrawable = new LoadingRingDrawable(context, new LoadingDrawableConfiguration(true));
        return new DocumentRecognitionCaptureDrawable(videoDrawableUnStop, loadingRingDrawable);
    }

    /**
     * The count ring matches the time-lapse one: (false, true, 6000L) with false. The rest follows
     * the ZalnoRia layout, with a loading ring configured false.
     */
    private static SlowShutterModeDrawable createLightPaintingCaptureDrawable(Context context) {
        CountRingDrawable countDraw = new CountRingDrawable(context, 2131231646, 2131231647,
                new CountDrawableConfiguration(false, true, 6000L), false);
        VideoDrawableLoading loadingDraw = createVideoDrawableLoading(context);
        LoadingRingDrawable loadRingDraw = new LoadingRingDrawable(context, new LoadingDrawableConfiguration(false));
        return new SlowShutterModeDrawable(loadingDraw, countDraw, loadRingDraw);
    }

    /**
     * Always returns three circles, in the order shadow, inside, outside. An outside value of 0 or
     * below gives a CircleDrawable from the no-argument constructor, so the array never holds
     * null. Example: createCaptureDrawable passes 0, so only the first two circles load a
     * resource.
     */
    private static CircleDrawable[] createCircleDrawables(Context context, int shadow, int inside, int outside) {
        CircleDrawable circleOutside = outside <= 0 ? new CircleDrawable() : new CircleDrawable(context, outside);
        return new CircleDrawable[] { new CircleDrawable(context, shadow), new CircleDrawable(context, inside),
                circleOutside };
    }

    /**
     * Builds its circles one by one rather than through createCircleDrawables. Its outside-circle
     * resource is used by no other builder here, and it pairs them with a red stop rectangle.
     */
    private static MivoViaDrawable createMivoViaDrawable(Context context) {
        CircleDrawable shadowCircle = new CircleDrawable(context, 2131231657);
        CircleDrawable insideCircle = new CircleDrawable(context, 2131231654);
        CircleDrawable outsideCircle = new CircleDrawable(context, 2131231628);

        RectDrawable stopRect = new RectDrawable(context);
        stopRect.setRedRect(true);
        return new MivoViaDrawable(context, shadowCircle, insideCircle, outsideCircle, stopRect);
    }

    /**
     * Default count ring with (false, false, 1000). Used by rear super-slow, ZalnoRia and super
     * camera.
     */
    private static CountRingDrawable createCountRingDrawable(Context context, boolean needImage) {
        return new CountRingDrawable(context, 2131231646, 2131231647,
                new CountDrawableConfiguration(false, false, 1000), needImage);
    }

    /**
     * Same as createCountRingDrawable, except the third configuration value is 5250. Only the
     * front super-slow path calls it.
     */
    private static CountRingDrawable createCountRingDrawableForFrontSuperSlow(Context context, boolean needImage) {
        return new CountRingDrawable(context, 2131231646, 2131231647,
                new CountDrawableConfiguration(false, false, 5250), needImage);
    }

    /**
     * Pro photo's count ring is the default one but with true as the first configuration argument.
     * It is wrapped with the unstoppable button and has no loading ring.
     */
    private static ProPhotoDrawable createProPhotoDrawable(Context context) {
        CountRingDrawable countRingDrawable = new CountRingDrawable(context, 2131231646, 2131231647,
                new CountDrawableConfiguration(true, false, 1000), true);
        VideoDrawableUnStop videoDrawableUnStop = createVideoDrawableUnStop(context);
        return new ProPhotoDrawable(videoDrawableUnStop, countRingDrawable);
    }
}
