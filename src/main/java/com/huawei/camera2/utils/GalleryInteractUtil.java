/*
 * Drives the animated hand-off between camera and gallery. It picks the gallery intent action and
 * writes the thumbnail rectangle, start time, direction and duration into the launch intent. It
 * computes where the photo will land on screen for each UI type, and builds AnimatorSets that grow
 * the thumbnail into that rectangle and fade it back on return. All state is static: a cached
 * rotated bitmap plus the URI, rotation, notch and UI type it was made under, recorded rectangles,
 * and view references reused between calls. prepareGalleryAnimatorBitmap and the
 * updateGalleryBitmap* methods fill the cache, updateGalleryBitmap revalidates it, and
 * releaseGalleryBitmap drops it.
 */
package com.huawei.camera2.utils;

import app.thumbnail.GalleryThumbnailHelper;

import mivovia.material.StickerOrientationController;

import modemapping.ActionRunnable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.Rectangle2CircleView;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.processer.MivoViaPreferencesPersister;
import com.huawei.camera2.ui.element.userguide.ImageViewAnimationListener;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.treasurebox.SlideLottieView;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailBackground;

import java.math.BigDecimal;
import java.util.List;

/**
 * gallery interact with camera utils
 */
public class GalleryInteractUtil {
    /**
     * Transition name set on the thumbnail transition view both when preparing the end view for
     * entering the gallery and when preparing the return view, so both paths tag that view with
     * the same string.
     */
    public static final String THUMBNAIL_TRANSITION_NAME = "thumbnail_transition_name";

    private static final String TAG = "GalleryInteractUtil";
    /**
     * Keys for the intent extras written by addGalleryParams; the values go out under these exact
     * strings, so any reader of the intent must use the same keys.
     */
    private static final String IS_NEW_ANIMATOR_WAY = "IS_NEW_ANIMATOR_WAY";
    private static final String START_TIME = "START_TIME";
    private static final String TO_GALLERY_ANIMATOR_DURATION = "GALLERY_ANIMATOR_DURATION";
    private static final String KEY_CAMERA_DIRECTION = "KEY_CAMERA_DIRECTION";
    /**
     * Durations in milliseconds. ENTER_GALLERY_ANIMATION_DURATION times the rect and radius
     * animators and is also sent as an extra. GALLERY_BACK_ANIMATION_DURATION times both the
     * return fade and the enter alpha fade. GALLERY_BLACK_ALPHA_DURATION is both the soft
     * background fade and the delay before the soft image fade starts.
     */
    private static final long BITMAP_ANIMATION_DURATION = 400;
    private static final long ANIMATION_DOWN_DURATION = 100;
    private static final long CIRCLE_VIEW_SCALE_DURATION = 400;
    private static final long ENTER_GALLERY_ANIMATION_DURATION = 450;
    private static final long GALLERY_BACK_ANIMATION_DURATION = 300;
    private static final long GALLERY_BLACK_ALPHA_DURATION = 200;
    /**
     * Extra keys for the four edges of the thumbnail (or box-back) rectangle, in the coordinates
     * the caller supplied.
     */
    private static final String THUMB_RECT_LEFT = "thumb_rect_left";
    private static final String THUMB_RECT_TOP = "thumb_rect_top";
    private static final String THUMB_RECT_RIGHT = "thumb_rect_right";
    private static final String THUMB_RECT_BOTTOM = "thumb_rect_bottom";
    /**
     * Scale passed to BigDecimal.divide, so quotients keep two decimal places, rounded half-down,
     * before intValue truncates them to whole pixels. For example 1800 / 1.3333334 gives 1350.00
     * and then 1350.
     */
    private static final int RETAIN_DECIMAL_TWO = 2;
    /**
     * Aspect-ratio thresholds used by getRectForPhone. A portrait image with a ratio above 2, or a
     * video with a ratio below 0.5, is fitted to the usable height instead of spanning the width.
     */
    private static final double NORMAL_TWO = 2;
    private static final double NORMAL_HALF = 0.5;
    /**
     * Final scale of the circle view and the second view in the soft enter animation, reached from
     * 1.0 over CIRCLE_VIEW_SCALE_DURATION.
     */
    private static final float CIRCLE_VIEW_SCALE_SIZE = 1.5f;
    private static final float NORMAL_ZERO = 0.0f;
    private static final float NORMAL_ONE = 1.0f;
    /**
     * START_SCALE is where the gallery image view starts in the soft enter and the low end passed
     * to lerp in applySoftEnterFrame. SCALE_DOWN_LIMIT is how far the thumbnail shrinks while
     * pressed.
     */
    private static final float START_SCALE = 0.8f;
    private static final float SCALE_DOWN_LIMIT = 0.9f;
    /**
     * Matched against measured ratios with a 0.01 tolerance. The 4:3 value 1.3333334f is written
     * inline instead, and RATIO_3_4 also scales sizes in the 4:3 branch of the fold helper.
     */
    private static final float RATIO_3_4 = 3.0f / 4.0f;
    /**
     * Package that checkGalleryIntentAvaialbe resolves the named activity against. If that
     * component cannot be resolved, updateGallerAction falls back to the generic view action for
     * every UI type.
     */
    private static final String GALLERY_PACKAGE = "com.huawei.photos";
    private static final String GOTO_GALLERY_REVERSE_LANDSCAPE_ACTIVITY =
            "com.huawei.gallery.app.HwCameraPhotoActivityReversePortrait";
    /**
     * rect to record the thumbnail view position.
     */
    private static Rect enterGalleryThumbnailRect = null;
    /**
     * rect to record the box back icon view position.
     */
    private static Rect boxBackRect = null;

    /**
     * Cached rotated bitmap for the return animation. It is paired with galleryAnimatorUri and
     * isBitampParsedFromJpg to decide whether it can be reused, and with the snapshot fields below
     * to decide whether it is stale.
     */
    private static Bitmap galleryAnimatorBitmap = null;

    /**
     * URI the cached bitmap was decoded from. It is null after the latest-thumbnail fallback,
     * which makes updateGalleryBitmap release the cache for non-video captures.
     */
    private static Uri galleryAnimatorUri = null;

    /**
     * autoRotateStatus, notchSwitchStatus, galleryBitmapOrientation and galleryBitmapUitype record
     * the settings in force when the cache was filled. updateGalleryBitmap releases the bitmap as
     * soon as any of them no longer matches.
     */
    private static boolean autoRotateStatus = false;

    private static boolean notchSwitchStatus = false;

    private static int galleryBitmapOrientation;

    private static UiType galleryBitmapUitype;

    /**
     * Main-looper handler used by hideEnterGalleryAnimatorView to move view hiding onto the UI
     * thread when called from elsewhere.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * View references captured by the enter-view prepare methods and reused later:
     * hideAnimatorView shows arrowStub again and hides border, and prepareGalleryBackView fades
     * border in. Both stay null until a prepare method has run.
     */
    private static SlideLottieView arrowStub = null;
    private static ImageView border = null;
    /**
     * Set true only by isPreparedBitmapFromJpg and updateGalleryBitmapForVideo.
     * prepareGalleryAnimatorBitmap clears it on the thumbnail fallback but never sets it, and both
     * cache checks need it true to keep the bitmap.
     */
    private static boolean isBitampParsedFromJpg = false;

    /**
     * Written by startCameraToGalleryAnimator and returned by the no-argument
     * isDoEnterGalleryAnimator.
     */
    private static boolean isDoEnterGalleryAnimator = false;

    /**
     * Fills the gallery launch intent. The box-back rectangle replaces thumbRect when
     * isUseBoxBackRect allows it, the direction is normalised for locked rotation, and the action
     * comes from updateGallerAction. Nothing is written unless intent, rectangle and a
     * UiServiceImpl are all present, so the intent then keeps whatever action and extras it
     * already had.
     */
    public static void addGalleryParams(Intent intent, Rect thumbRect, int cameraDirection, Context context) {
        UiServiceImpl uiService;
        // getUiService is called twice, once for the type check and once for the cast. A service
        // that is not a UiServiceImpl leaves uiService null, which skips every extra below.
        if (ActivityUtil.getUiService(context) instanceof UiServiceImpl) {
            uiService = (UiServiceImpl) ActivityUtil.getUiService(context);
        } else {
            uiService = null;
        }
        // The swap happens before the null check, so a recorded box-back rect can stand in even
        // when the caller passed a null thumbRect.
        if (isUseBoxBackRect(context)) {
            thumbRect = boxBackRect;
        }
        // The normalised value, not the raw cameraDirection, both selects the action and is sent
        // as KEY_CAMERA_DIRECTION. For example, TAH_FULL with auto-rotate off always sends 270.
        int orientation = getOrientationAuroRotate(context, uiService, cameraDirection);
        if (intent != null && thumbRect != null && uiService != null) {
            String currentAction = updateGallerAction(intent, context, uiService.getUiType(), orientation);
            intent.setAction(currentAction);
            Log.info(TAG, "addGalleryParams currentAction=" + currentAction + ";orientation=" + orientation
                    + ";uitype=" + uiService.getUiType() + ",rect=" + thumbRect);
            intent.putExtra(THUMB_RECT_LEFT, thumbRect.left);
            intent.putExtra(THUMB_RECT_TOP, thumbRect.top);
            intent.putExtra(THUMB_RECT_RIGHT, thumbRect.right);
            intent.putExtra(THUMB_RECT_BOTTOM, thumbRect.bottom);
            intent.putExtra(IS_NEW_ANIMATOR_WAY, true);
            // Stamps the launch moment in epoch milliseconds next to the duration extra, so both
            // describe the same animation window.
            intent.putExtra(START_TIME, System.currentTimeMillis());
            intent.putExtra(KEY_CAMERA_DIRECTION, orientation);
            intent.putExtra(TO_GALLERY_ANIMATOR_DURATION, ENTER_GALLERY_ANIMATION_DURATION);
        }
    }

    /**
     * Fits a bitmap with the given long-to-short ratio into an area imageHeight tall and
     * screenWidth wide. Portrait bitmaps take the full height with width imageHeight / ratio,
     * centred horizontally. Landscape bitmaps take the full width with height screenWidth / ratio,
     * centred vertically. The orientation only decides whether the far edge is offset plus size or
     * total minus offset. Example: height 1800, width 2400, ratio 1.3333334, portrait bitmap gives
     * width 1350, offset 525 and rect (525, 0, 1875, 1800).
     */
    private static Rect calculatTahFulEndRectByRatio(Bitmap bitmap, int orientation, int imageHeight,
            float ratio, int screenWidth) {
        int offset;
        Rect endRect;
        if (bitmap.getWidth() < bitmap.getHeight()) {
            if (orientation == 270 || orientation == 90) {
                int imageWeight = new BigDecimal(imageHeight).divide(
                        new BigDecimal(ratio), RETAIN_DECIMAL_TWO, BigDecimal.ROUND_HALF_DOWN).intValue();
                offset = (screenWidth - imageWeight) / 2;
                endRect = new Rect(offset, 0, offset + imageWeight, imageHeight);
            } else {
                int imageWeight = new BigDecimal(imageHeight).divide(
                        new BigDecimal(ratio), RETAIN_DECIMAL_TWO, BigDecimal.ROUND_HALF_DOWN).intValue();
                offset = (screenWidth - imageWeight) / 2;
                endRect = new Rect(offset, 0, screenWidth - offset, imageHeight);
            }
        } else {
            if (orientation == 270 || orientation == 90) {
                int imageWeight = new BigDecimal(screenWidth).divide(
                        new BigDecimal(ratio), RETAIN_DECIMAL_TWO, BigDecimal.ROUND_HALF_DOWN).intValue();
                offset = (imageHeight - imageWeight) / 2;
                endRect = new Rect(0, offset, screenWidth, imageHeight - offset);
            } else {
                int imageWeight = new BigDecimal(screenWidth).divide(
                        new BigDecimal(ratio), RETAIN_DECIMAL_TWO, BigDecimal.ROUND_HALF_DOWN).intValue();
                offset = (imageHeight - imageWeight) / 2;
                endRect = new Rect(0, offset, screenWidth, imageWeight + offset);
            }
        }
        return endRect;
    }

    /**
     * True when the package manager resolves at least one activity for an explicit component made
     * of the gallery package and the given class name. A null context returns false without
     * querying.
     */
    private static boolean checkGalleryIntentAvaialbe(final Context context, final String gotoSpecialActivityName) {
        if (context == null) {
            return false;
        }
        Log log = Log.begin(TAG, "checkGalleryIntentAvaialbe");
        // sure the requested activity is exist
        PackageManager packageManager = context.getPackageManager();
        Intent intentDispatcher = new Intent();
        intentDispatcher.setClassName(GALLERY_PACKAGE,
                gotoSpecialActivityName);
        // GET_ACTIVITIES only adds activity details to each result; whether the list is empty is
        // the sole deciding fact.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                intentDispatcher, PackageManager.GET_ACTIVITIES);
        if (activities != null && activities.size() > 0) {
            log.end();
            return true;
        } else {
            log.end();
            return false;
        }
    }

    /**
     * hideAnimationViewNow.
     */
    public static void hideAnimatorViewNow(Context context, View animatorView) {
        // Forwards through hideAnimatorViewDirect to hideAnimatorView, so the same null and GONE
        // early returns apply. Unlike hideEnterGalleryAnimatorView it does not switch threads, so
        // it must run on the UI thread like any view change.
        hideAnimatorViewDirect(animatorView, context);
    }

    /**
     * Return animation. It fades cameraBlackView from alpha 1 to 0 over 300 ms while border rises
     * from 0 to 1, with the overlay disabled meanwhile. At the end it notifies the listener first,
     * then re-enables and hides the whole overlay through hideAnimatorView. A null overlay or
     * black view logs and returns without ever calling the listener.
     */
    private static void doGalleryBackCameraAnimator(final View cameraToGalleryAnimatorView,
        final ImageView cameraBlackView, final GalleryBackCameraAnimationListener animationListener,
        final ImageView border) {
        Log.info(TAG, "doGalleryBackCameraAnimator begin");
        if (null == cameraToGalleryAnimatorView || null == cameraBlackView) {
            Log.error(TAG, "doGalleryBackCameraAnimator,view is null.");
            return;
        }
        // onAnimationEnd re-enables the view; an AnimatorSet that is cancelled still delivers
        // onAnimationEnd, so the view is not left disabled.
        cameraToGalleryAnimatorView.setEnabled(false);
        final AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator alphaValueAnimator = ValueAnimator.ofFloat(NORMAL_ONE, NORMAL_ZERO);
        // Each frame mirrors the fade: the black view gets alpha v and the border 1 - v. At v =
        // 0.25 the black view is a quarter opaque and the border three quarters. The border is the
        // static field passed in and is null if prepareEnterGalleryView never ran.
        alphaValueAnimator.addUpdateListener(animation -> {
            if (animation.getAnimatedValue() instanceof Float) {
                cameraBlackView.setAlpha((float) animation.getAnimatedValue());
                if (border != null) {
                    border.setAlpha(NORMAL_ONE - (float) animation.getAnimatedValue());
                }
            }
        });

        animatorSet.playTogether(alphaValueAnimator);
        animatorSet.setDuration(GALLERY_BACK_ANIMATION_DURATION);
        // log2 is opened before start and closed in onAnimationEnd, so it spans the whole fade.
        final Log log2 = Log.begin("GalleryInteractUtil","dobackcamera alphanimator onAnimation");
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.debug("GalleryInteractUtil","dobackcamera onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.debug("GalleryInteractUtil","dobackcamera onAnimationEnd");
                log2.end();
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
                cameraToGalleryAnimatorView.setEnabled(true);
                // Uses the overlay's own context, so no caller context has to be held until the
                // animation ends.
                hideAnimatorView(cameraToGalleryAnimatorView, cameraToGalleryAnimatorView.getContext());
            }
        });
        animatorSet.start();
        Log.info(TAG, "doGalleryBackCameraAnimator end");
    }

    /**
     * updateSoftEnterFrame.
     */
    public static void updateSoftEnterFrame(ImageView galleryAnimatorImageView, ValueAnimator animation) {
        // Public entry to applySoftEnterFrame. The animator must produce Float values between 0
        // and 1, because the value is cast directly and used as alpha.
        applySoftEnterFrame(galleryAnimatorImageView, animation);
    }

    /**
     * Sets up matrix for the UI type and orientation, and signals the result through the return
     * value. Non-null means the returned bitmap is used as is; null means rotateBitmap must apply
     * matrix. With rotation locked, TAH_FULL is treated as 270 and rotated by 90, and ALT_FOLD as
     * 180. An unmatched orientation on TAH_FULL returns null with matrix left at identity, so the
     * caller makes an unrotated copy. On ALT_FOLD it returns the bitmap itself.
     */
    @Nullable
    private static Bitmap getBitmap(Context context, Bitmap bitmap, Matrix matrix, int orientation,
            UiServiceImpl uiService) {
        if (uiService != null && uiService.getUiType() == UiType.TAH_FULL) {
            orientation = isAutoRotateOn(context) ? orientation : 270;
            // For 90 and 270 the rotation is the complementary angle: 90 rotates by 270 and 270 by
            // 90, while 180 stays 180.
            switch (orientation) {
                case 90:
                    matrix.setRotate(270.0f);
                    break;
                case 180:
                    matrix.setRotate(180.0f);
                    break;
                case 270:
                    matrix.setRotate(90.0f);
                    break;
                default:
                    return null;
            }
        } else if (uiService != null && uiService.getUiType() == UiType.ALT_FOLD) {
            // With auto-rotate off, ALT_FOLD always takes the 180 case, so a locked fold device
            // always gets a half-turn.
            orientation = isAutoRotateOn(context) ? orientation : 180;
            switch (orientation) {
                case 90:
                    matrix.setRotate(270.0f);
                    break;
                case 270:
                    matrix.setRotate(90.0f);
                    break;
                case 180:
                    matrix.setRotate(180.0f);
                    break;
                default:
                    return bitmap;
            }
        } else {
            // Phones, pads and all other types: a true result means nothing to rotate, so the
            // bitmap itself is returned. False means the matrix was set, and the null return tells
            // rotateBitmap to apply it.
            if (getBitmapForPadAndPhone(context, bitmap, matrix, uiService, orientation)) {
                return bitmap;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns true when no rotation is needed. With auto-rotate off or single-hand mode on, the
     * orientation is forced to 90 on LAND_PAD and 0 elsewhere. Only 90 and 270 set a rotation of
     * minus that angle and return false. Example: LAND_PAD with rotation locked gives 90, so the
     * matrix rotates by -90.
     */
    private static boolean getBitmapForPadAndPhone(Context context, Bitmap bitmap, Matrix matrix, UiServiceImpl uiService, int orientation) {
        orientation = isAutoRotateOn(context) && !CustomConfigurationUtilHelper.isInSingleHandMode(context) ? orientation :
                uiService != null && uiService.getUiType() == UiType.LAND_PAD ? 90 : 0;
        if (orientation == 90 || orientation == 270) {
            matrix.setRotate(-orientation);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Last rectangle accepted by setBoxBackRect; null until one is set or after a null is stored.
     */
    public static Rect getBoxBackRect() {
        return boxBackRect;
    }

    /**
     * getEnterGalleryThumbnailRect.
     */
    public static Rect getEnterGalleryThumbnailRect() {
        // Returns the stored Rect object itself, so a caller that mutates it changes the recorded
        // value.
        return enterGalleryThumbnailRect;
    }

    /**
     * getGalleryBitmap.
     */
    public static Bitmap getGalleryBitmap() {
        // May be null after releaseGalleryBitmap, before the first fill, or after a rotation that
        // produced null.
        return galleryAnimatorBitmap;
    }

    /**
     * activityContext is not used; the URI comes from UriUtil.getLatestUri and may be null, which
     * callers treat as a non-video capture.
     */
    private static Uri getLastPicUri(final Context activityContext) {
        Uri uri = UriUtil.getLatestUri();
        Log.info(TAG, "getLastPicUri:uri={}", uri);
        return uri;
    }

    /**
     * Normalises the direction for locked rotation. When auto-rotate is off or single-hand mode is
     * on, PHONE and ALT_MULTI_WINDOW become 0, TAH_FULL and LAND_PAD 270, ALT_FOLD 180, and other
     * types keep cameraDirection. With rotation free, or without a UiServiceImpl, the input comes
     * back unchanged.
     */
    private static int getOrientationAuroRotate(Context context, UiServiceImpl uiService, int cameraDirection) {
        int orientation = cameraDirection;
        if ((!isAutoRotateOn(context) || CustomConfigurationUtilHelper.isInSingleHandMode(context))
                && uiService != null) {
            // The chained assignments each test a single type, so at most one of them replaces the
            // value and their order does not matter.
            orientation = uiService.getUiType() == UiType.PHONE
                    || uiService.getUiType() == UiType.ALT_MULTI_WINDOW ? 0 : orientation;
            orientation = uiService.getUiType() == UiType.TAH_FULL
                    ? 270 : orientation;
            orientation = uiService.getUiType() == UiType.LAND_PAD
                    ? 270 : orientation;
            orientation = uiService.getUiType() == UiType.ALT_FOLD
                    ? 180 : orientation;
        }
        return orientation;
    }


    /**
     * Final rectangle for phone layouts, in decor-view pixels. Without the notch switch the usable
     * height loses the status bar and the top moves down by it. Some portrait images are fitted to
     * that usable height and centred horizontally; all others span the full width with imageHeight
     * centred vertically. A non-Activity context gives an empty rect.
     */
    @NonNull
    private static Rect getRectForPhone(Context context, Bitmap bitmap, Boolean isVideo, float ratio, int imageHeight) {
        if (!(context instanceof Activity)) {
            Log.info(TAG, "context is not instanceof Activity");
            return new Rect(0, 0, 0, 0);
        }

        Activity activity = (Activity)context;
        // Decor-view size is read at call time, so it is 0 before the first layout pass and every
        // derived rect collapses accordingly.
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        int startTop = 0;
        int startLeft = 0;
        int startHeight = CameraUtilHelper.isEmuiSettingNotchSwitchOn(context) ? screenHeight
                : screenHeight - AppUtil.getStatusBarHeight();
        startTop = CameraUtilHelper.isEmuiSettingNotchSwitchOn(context) ? startTop
                : startTop + AppUtil.getStatusBarHeight();
        float smallValue = (float) screenWidth / screenHeight;
        // Ratio above 2: width = usable height / ratio. Example: height 2340 and ratio 2.6 give
        // width 900; on a 1080-wide screen startLeft is 90 and the rect is (90, top, 990, top +
        // 2340).
        if (bitmap.getWidth() < bitmap.getHeight() && ratio > NORMAL_TWO) {
            int childImageWeight = new BigDecimal(startHeight).divide(
                    new BigDecimal(ratio), RETAIN_DECIMAL_TWO, BigDecimal.ROUND_HALF_DOWN).intValue();
            startLeft = (screenWidth - childImageWeight) / 2;
            return new Rect(startLeft , startTop,
                    screenWidth - startLeft, startHeight + startTop);
        } else if (bitmap.getWidth() < bitmap.getHeight() && ratio < smallValue) {
            // Ratio below the screen's width-to-height ratio: width = usable height × ratio,
            // truncated. For instance 2000 × 0.45f gives 899, because the float 0.45f is slightly
            // below 0.45 and intValue truncates.
            int childImageWeight = new BigDecimal(startHeight).multiply(
                    new BigDecimal(ratio)).intValue();
            startLeft = (screenWidth - childImageWeight) / 2;
            return new Rect(startLeft, startTop,
                    screenWidth - startLeft, startHeight + startTop);
        }
        // for long chart 2 : for video
        if (isVideo && bitmap.getWidth() < bitmap.getHeight() && ratio < NORMAL_HALF) {
            int childImageWeight = new BigDecimal(startHeight).multiply(
                    new BigDecimal(ratio)).intValue();
            startLeft = (screenWidth - childImageWeight) / 2;
            return new Rect(startLeft, startTop,
                    screenWidth - startLeft, startHeight + startTop);
        }
        // Default: full-width image centred vertically, shifted down by half the status bar
        // without the notch switch. Example: screen height 2340, image height 1440 and status bar
        // 80 with the switch off give top 450 + 40 = 490 and rect (0, 490, width, 1930).
        startTop = (screenHeight - imageHeight) / 2;
        startTop = CameraUtilHelper.isEmuiSettingNotchSwitchOn(context) ? startTop : startTop
                + AppUtil.getStatusBarHeight() / 2;
        return new Rect(0, startTop,
                        screenWidth, imageHeight + startTop);
    }

    /**
     * Tears the overlay down. It hides the child views and the overlay itself, clears the circle
     * view's drawable so it no longer references the bitmap, hides the treasure box, shows
     * arrowStub again and hides border. The layout must contain every id looked up here, because
     * the results are used without null checks.
     */
    private static void hideAnimatorView(View animatorView, Context context) {
        if (animatorView == null) {
            Log.error(TAG, "hideAnimatorView view == null");
            return;
        }
        if (context == null) {
            Log.error(TAG, "hideAnimatorView context == null");
            return;
        }
        // An overlay already GONE returns at once, so repeated hide calls do no work and do not
        // touch the treasure box again.
        if (animatorView.getVisibility() == View.GONE) {
            return;
        }
        Log log = Log.begin(TAG, "hideAnimatorView");
        Rectangle2CircleView cameraToGalleryView = animatorView.findViewById(R.id.camera_to_gallery_animator_view2);
        View capturedImageView = animatorView.findViewById(R.id.fl_captured_image_view);
        View thumbTransitionView = animatorView.findViewById(R.id.thumbnail_transition_view);
        capturedImageView.setVisibility(View.GONE);
        thumbTransitionView.setVisibility(View.GONE);
        cameraToGalleryView.setVisibility(View.GONE);
        cameraToGalleryView.setImageDrawable(null);
        animatorView.setVisibility(View.GONE);

        TreasureBoxUtil.hideTreasureBox(context, false);
        if (arrowStub != null){
            arrowStub.setVisibility(View.VISIBLE);
        }
        if (border != null){
            border.setVisibility(View.GONE);
        }
        animatorView.findViewById(R.id.gallery_animator_image_view).setVisibility(View.GONE);
        animatorView.findViewById(R.id.gallery_animator_image_view2).setVisibility(View.GONE);
        log.end();
    }

    /**
     * hideEnterGalleryAnimatorView.
     */
    public static void hideEnterGalleryAnimatorView(Context context) {
        // Only an Activity can look the overlay up by id; any other context returns without hiding
        // anything.
        if (!(context instanceof Activity)) {
            return;
        }
        View animatorView = ((Activity) context).findViewById(
                R.id.camera_to_gallery_animator_view);
        // Views may only change on the main thread. On it the overlay is hidden immediately; from
        // any other thread the work is posted to the main-looper handler and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideAnimatorView(animatorView, context);
        } else {
            handler.post(new ActionRunnable(10,
                    animatorView, context));
        }
    }

    /**
     * initThumbnailDownAnimation.
     */
    @Nullable
    public static ValueAnimator initThumbnailDownAnimation(
            final ImageView thumbnailView, final ThumbnailBackground thumbnailBackground) {
        // Press feedback: returns an unstarted animator that scales the thumbnail and its
        // background together from 1.0 to 0.9 in 100 ms with expo-out. Either view being null
        // gives null, and the caller is responsible for starting it.
        if (thumbnailView == null || thumbnailBackground == null) {
            return null;
        }
        ValueAnimator scaleDownAnimator = ValueAnimator.ofFloat(NORMAL_ONE, SCALE_DOWN_LIMIT);
        scaleDownAnimator.setDuration(ANIMATION_DOWN_DURATION);
        scaleDownAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.expo_out));
        scaleDownAnimator.addUpdateListener((animation) -> {
            float scale = (float) animation.getAnimatedValue();
            thumbnailView.setScaleX(scale);
            thumbnailView.setScaleY(scale);
            thumbnailBackground.setScaleX(scale);
            thumbnailBackground.setScaleY(scale);
        });
        return scaleDownAnimator;
    }

    /**
     * initThumbnailDownCancelAnimation.
     */
    @Nullable
    public static ValueAnimator initThumbnailDownCancelAnimation(
            final ImageView thumbnailView, final ThumbnailBackground thumbnailBackground) {
        if (thumbnailView == null || thumbnailBackground == null) {
            return null;
        }
        // Mirror of the press animator, scaling back from 0.9 to 1.0. Its start value is fixed, so
        // starting it from a half-finished press first jumps to 0.9.
        ValueAnimator scaleDownCancelAnimator = ValueAnimator.ofFloat(SCALE_DOWN_LIMIT, NORMAL_ONE);
        scaleDownCancelAnimator.setDuration(ANIMATION_DOWN_DURATION);
        scaleDownCancelAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.expo_out));
        scaleDownCancelAnimator.addUpdateListener((animation) -> {
            float scale = (float) animation.getAnimatedValue();
            thumbnailView.setScaleX(scale);
            thumbnailView.setScaleY(scale);
            thumbnailBackground.setScaleX(scale);
            thumbnailBackground.setScaleY(scale);
        });
        return scaleDownCancelAnimator;
    }

    /**
     * Reads the system auto-rotate setting: 1 means on, and a missing value defaults to 0, which
     * the methods here treat as a locked orientation.
     */
    public static boolean isAutoRotateOn(Context context) {
        return (Settings.System.getInt(context.getContentResolver(),
        Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
    }

    /**
     * @return isDoEnterGalleryAnimator
     */
    public static boolean isDoEnterGalleryAnimator() {
        // Returns the flag set by startCameraToGalleryAnimator; it is unrelated to the overload
        // below, which validates inputs instead.
        return isDoEnterGalleryAnimator;
    }

    /**
     * isDoEnterGalleryAnimator.
     */
    public static boolean isDoEnterGalleryAnimator(Context context,
                                                   Bitmap currentThumbBitmap, Rect galleryStartRect,
                                                   Rect enterGalleryFinalRect) {
        // Valid only with an Activity, a bitmap of non-zero size, a start rect whose left and
        // bottom are non-zero, and a final rect whose right and bottom are non-zero. A start rect
        // at the very left edge (left 0) therefore fails, as does the empty rect returned by the
        // end-rect methods on failure.
        if (!(context instanceof Activity)) {
            return false;
        }
        return !(currentThumbBitmap == null
                || currentThumbBitmap.getWidth() == 0
                || currentThumbBitmap.getHeight() == 0
                || galleryStartRect == null
                || galleryStartRect.left == 0
                || galleryStartRect.bottom == 0
                || enterGalleryFinalRect == null
                || enterGalleryFinalRect.right == 0
                || enterGalleryFinalRect.bottom == 0);
    }

    public static void isPreparedBitmapFromJpg(boolean isPreparedBitmapFromJpg) {
        // Marks the next cache as decoded from the full image. The reuse checks in
        // prepareGalleryAnimatorBitmap and updateGalleryBitmap require this flag.
        isBitampParsedFromJpg = isPreparedBitmapFromJpg;
    }

    /**
     * True only when a box-back rect was recorded, the treasure box is in any state other than
     * CLOSED, and the UI type is PHONE or ALT_MULTI_WINDOW. addGalleryParams then sends that rect
     * instead of the thumbnail's.
     */
    private static boolean isUseBoxBackRect(Context context) {
        if (boxBackRect == null) {
            return false;
        }
        boolean isBoxExpanded = TreasureBoxUtil.getTreasureBoxState(context)
                != TreasureBoxSlidePanelHolder.BoxState.CLOSED;
        if (!isBoxExpanded) {
            return false;
        }
        final UiServiceImpl uiServiceImpl;
        if (ActivityUtil.getUiService(context) instanceof UiServiceImpl) {
            uiServiceImpl = (UiServiceImpl) ActivityUtil.getUiService(context);
        } else {
            uiServiceImpl = null;
        }
        return uiServiceImpl != null
                && (UiType.PHONE == uiServiceImpl.getUiType()
                || UiType.ALT_MULTI_WINDOW == uiServiceImpl.getUiType());
    }

    /**
     * Forwards unchanged to hideAnimatorView; hideAnimatorViewNow is its only caller here.
     */
    private static void hideAnimatorViewDirect(View animatorview, Context context) {
        hideAnimatorView(animatorview, context);
    }

    private static void applySoftEnterFrame(ImageView galleryAnimatorImageView,
                                            ValueAnimator animation) {
        // Applies one frame: alpha equals the animated fraction, and both scale axes get lerp(0.8,
        // 1.0, fraction), so the view grows while it fades in.
        float fraction = (float) animation.getAnimatedValue();
        galleryAnimatorImageView.setAlpha(fraction);
        float scale = MivoViaPreferencesPersister.lerp(START_SCALE, NORMAL_ONE, fraction);
        galleryAnimatorImageView.setScaleX(scale);
        galleryAnimatorImageView.setScaleY(scale);
    }

    /**
     * Prepares the transition view for entering the gallery; returns null when the final rect is empty
     * or the context is not an Activity.
     *
     * @param context  camera application context
     * @param screenHeight screenHeight
     * @param enterGalleryFinalRect enterGalleryFinalRect
     */
    public static View prePareEndTransitionView(Context context, int screenHeight, Rect enterGalleryFinalRect) {
        // The empty rect returned on failure by prepareThumbviewAnimationEndRect fails this check,
        // so a failed end-rect computation never shows the overlay.
        if (context == null || enterGalleryFinalRect == null || enterGalleryFinalRect.right == 0
                || enterGalleryFinalRect.bottom == 0) {
            return null;
        }
        if (!(context instanceof Activity)) {
            return null;
        }
        ImageView thumbTransitionView = null;
        ViewGroup animatorViewGroup = ((Activity) context).findViewById(
                R.id.camera_to_gallery_animator_view);
        // The overlay is shown and disabled as in the other prepare methods; only the end of the
        // return fade re-enables it.
        animatorViewGroup.setVisibility(View.VISIBLE);
        animatorViewGroup.setEnabled(false);
        // Stretching to the parent with zero margins makes the transition view's margins, set
        // next, count from the parent edges.
        if (animatorViewGroup.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams animatorViewGroupLayoutParams = (RelativeLayout.LayoutParams) animatorViewGroup
                    .getLayoutParams();
            animatorViewGroupLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            animatorViewGroupLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            animatorViewGroupLayoutParams.setMargins(0, 0, 0, 0);
            animatorViewGroup.setLayoutParams(animatorViewGroupLayoutParams);
        }
        // The transition view is positioned but left invisible and empty by
        // updateTransitinViewParams. The caller receives it, or null when the id is not in the
        // overlay.
        thumbTransitionView = animatorViewGroup.findViewById(R.id.thumbnail_transition_view);
        updateTransitinViewParams(context, screenHeight, enterGalleryFinalRect, thumbTransitionView);
        return thumbTransitionView;
    }

    /**
     * Chooses the end-rect strategy. The sticker orientation, normalised for locked rotation,
     * decides whether the ratio is height/width (90 and 270) or width/height. A URI containing
     * "video" selects the video variants, and the UI type picks TAH_FULL, ALT_FOLD, LAND_PAD or
     * the phone path. A service that is not a UiServiceImpl yields an empty rect.
     */
    private static Rect prepareAnimatorRect(Context context, Bitmap bitmap,
        Uri latestThumbnailUri, int screenWidth, int screenHeight) {
        int cameraDirection;
        Rect endRect;
        int defaultRotate = StickerOrientationController.getStickerOrientation();

        if (!(ActivityUtil.getUiService(context) instanceof UiServiceImpl)) {
            Log.info(TAG, "ActivityUtil.getUiService is not instanceof UiService");
            return new Rect(0, 0, 0, 0);
        }
        UiServiceImpl uiServiceImpl = (UiServiceImpl) ActivityUtil.getUiService(context);
        cameraDirection = getOrientationAuroRotate(context, uiServiceImpl, defaultRotate);

        float ratio;
        if (cameraDirection == 90 || cameraDirection == 270) {
            ratio = ((float) bitmap.getHeight()) / bitmap.getWidth();
        } else {
            ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
        }
        Boolean isVideo = false;
        // Video detection is a substring test on the URI text; a null URI counts as a photo.
        if (latestThumbnailUri != null) {
            isVideo = latestThumbnailUri.toString().contains("video");
        }

        if (uiServiceImpl == null) {
            Log.error(TAG, "prepareEndRectForAlta uiService == null");
            endRect = new Rect(0, 0, 0, 0);
        } else {
            // Only the TAH_FULL and ALT_FOLD helpers receive the ratio or sizes computed here; the
            // pad and phone paths recompute the ratio from the bitmap themselves.
            if (uiServiceImpl.getUiType() == UiType.TAH_FULL) {
                endRect = isVideo ? prepareEndRectForTahFullInVideo(screenWidth, screenHeight, cameraDirection, ratio) : prepareEndRectForTahFull(
                        screenWidth, screenHeight, cameraDirection, bitmap);
            } else if (uiServiceImpl.getUiType() == UiType.ALT_FOLD) {
                endRect = isVideo ? prepareEndRectForAltFoldInVideo(screenWidth, screenHeight, cameraDirection, ratio) : prepareEndRectForAltFold(
                        screenWidth, screenHeight, cameraDirection, ratio);
            } else if (uiServiceImpl.getUiType() == UiType.LAND_PAD) {
                endRect = preparePadEndRect(context, cameraDirection, bitmap);
            } else {
                endRect = prepareEndRect(context, cameraDirection, bitmap, isVideo);
            }
        }
        return endRect;
    }

    /**
     * Phone end rect. With auto-rotate off the orientation is taken as 0. The ratio here is
     * width/height for 90 and 270 and height/width otherwise, the reverse of the convention in
     * prepareAnimatorRect. The image height starts at the screen width, which covers the 1:1 case,
     * is replaced for 4:3 and other ratios, and is then placed by getRectForPhone.
     */
    private static Rect prepareEndRect(Context context, int cameraDirection, Bitmap bitmap, Boolean isVideo) {
        int orientation = isAutoRotateOn(context) ? cameraDirection : 0;
        float ratio;
        // get the orientation of Bitmap
        if (orientation == 90 || orientation == 270) {
            ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
        } else {
            ratio = ((float) bitmap.getHeight()) / bitmap.getWidth();
        }

        if (!(context instanceof Activity)) {
            Log.info(TAG, "context is not instanceof Activity");
            return new Rect(0, 0, 0, 0);
        }

        Activity activity = (Activity)context;
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        int imageHeight = screenWidth;

        // 4:3 portrait gives ceil(1.3333334 × width), so 1080 gives 1440; the 90 and 270
        // orientations divide the width by 1.3333334 instead.
        if (Math.abs(1.3333334f - ratio) < 0.01f) {
            Log.debug(TAG, "prepareEndRect is 4:3");
            float rawImageHeight = 1.3333334f * screenWidth;
            imageHeight = (int) Math.ceil(rawImageHeight);
            if (orientation == 90 || orientation == 270) {
                imageHeight = (int) (screenWidth / 1.3333334f);
            }
        } else if (Math.abs(NORMAL_ONE - ratio) < 0.01f) {
            Log.debug(TAG, "prepareEndRect is 1:1");
        } else {
            Log.debug(TAG, "prepareEndRect");
            // General ratio: height = width × ratio, capped at the decor height, so 1080 × 2.5 =
            // 2700 becomes 2340 on a 2340-tall window. For 90 and 270 the width is divided
            // instead, for example 1080 / 1.5 = 720.
            int imageHeightDefault = new BigDecimal(screenWidth).multiply(
                    new BigDecimal((double) ratio)).intValue();
            imageHeight = imageHeightDefault > screenHeight ? screenHeight : imageHeightDefault;
            if (orientation == 90 || orientation == 270) {
                imageHeight = new BigDecimal(screenWidth).divide(
                        new BigDecimal((double) ratio), RETAIN_DECIMAL_TWO, BigDecimal.ROUND_HALF_DOWN).intValue();
            }
        }
        return getRectForPhone(context, bitmap, isVideo, ratio, imageHeight);
    }

    /**
     * ALT_FOLD photo end rect, tried in order: 4:3 or 3:4 through the helper, then 1:1, then every
     * other ratio. For 1:1 with 90 or 270 a square as tall as the whole area is centred. Otherwise
     * a square half as tall sits in the bottom half for 180 and in the top half for the rest.
     * Example with screenWidth 2000 and screenHeight 1600: 90 gives (200, 0, 1800, 1600) and 180
     * gives (600, 800, 1400, 1600).
     */
    private static Rect prepareEndRectForAltFold(int screenHeight, int screenWidth, int cameraDirection, float ratio) {
        Rect endRect;
        Rect tmpRect = prepareEndRectForAltaAltFol4to3Ratio(screenHeight, screenWidth, cameraDirection, ratio);
        if (tmpRect != null) {
            return tmpRect;
        } else if (Math.abs(NORMAL_ONE - ratio) < 0.01f) {
            Log.debug(TAG, "prepareEndRectForAltaHalf is 1:1");

            if (cameraDirection == 270 || cameraDirection == 90) {
                int endLeft = (screenWidth - screenHeight) / 2;
                endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight);
            } else if (cameraDirection == 180) {
                int endLeft = (screenWidth - screenHeight / 2) / 2;
                endRect = new Rect(endLeft, screenHeight / 2, screenWidth - endLeft, screenHeight);
            } else {
                int endLeft = (screenWidth - screenHeight / 2) / 2;
                endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight / 2);
            }
        } else {
            endRect = prepareEndRectForAltFoldFullRatio(screenHeight, screenWidth, cameraDirection, ratio);
        }
        return endRect;
    }

    /**
     * Non-square ALT_FOLD ratios. Below 0.99, 90 and 270 fill the whole area and other directions
     * get a top-half square that ignores the ratio. From 0.99 up, 90 and 270 centre a full-height
     * image of width screenHeight / ratio, and other directions scale the top-half width by the
     * ratio. 180 always uses the bottom half with width (screenHeight / 2) × ratio. Example: 180,
     * screenHeight 1600, ratio 0.5 and screenWidth 2000 give width 400, left 800 and rect (800,
     * 800, 1200, 1600).
     */
    @NonNull
    private static Rect prepareEndRectForAltFoldFullRatio(int screenHeight, int screenWidth, int cameraDirection, float ratio) {
        Rect endRect;
        if (NORMAL_ONE - ratio > 0.01f) {
            if (cameraDirection == 180) {
                int defaultHeight = screenHeight / 2;
                int width = new BigDecimal(defaultHeight).multiply(new BigDecimal(ratio)).intValue();
                int endLeft = (screenWidth - width) / 2;
                endRect = new Rect(endLeft, defaultHeight, screenWidth - endLeft, screenHeight);
            } else if (cameraDirection == 270 || cameraDirection == 90) {
                endRect = new Rect(0, 0, screenWidth, screenHeight);
            } else {
                int defaultHeight = screenHeight / 2;
                int endLeft = (screenWidth - defaultHeight) / 2;
                endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight / 2);
            }
        } else {
            if (cameraDirection == 180) {
                int defaultHeight = screenHeight / 2;
                int width = new BigDecimal(defaultHeight).multiply(new BigDecimal(ratio)).intValue();
                int endLeft = (screenWidth - width) / 2;
                endRect = new Rect(endLeft, defaultHeight, screenWidth - endLeft, screenHeight);
            } else if (cameraDirection == 270 || cameraDirection == 90) {
                int height = new BigDecimal(screenHeight).divide(
                        new BigDecimal((double) ratio), RETAIN_DECIMAL_TWO, BigDecimal.ROUND_HALF_DOWN).intValue();
                int endLeft = (screenWidth - height) / 2;
                endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight);
            } else {
                int defaultHeight = screenHeight / 2;
                int width = new BigDecimal(defaultHeight).multiply(new BigDecimal(ratio)).intValue();
                int endLeft = (screenWidth - width) / 2;
                endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight / 2);
            }
        }
        return endRect;
    }

    /**
     * ALT_FOLD video end rect. For 90 and 270, a ratio below 0.99 gives full width with height
     * screenWidth × ratio, centred vertically; endLeft holds that vertical offset. Otherwise it
     * gives full height with width screenHeight / ratio, centred horizontally. Direction 0 puts a
     * half-height image in the top half and any other direction puts it in the bottom half, both
     * with width (screenHeight / 2) × ratio.
     */
    private static Rect prepareEndRectForAltFoldInVideo(int screenHeight, int screenWidth, int cameraDirection, float ratio) {
        Rect endRect;
        if (cameraDirection == 270 || cameraDirection == 90) {
            if (NORMAL_ONE - ratio > 0.01f) {
                int height = new BigDecimal(screenWidth).multiply(new BigDecimal(ratio)).intValue();
                int endLeft = (screenHeight - height) / 2;
                endRect = new Rect(0, endLeft, screenWidth, screenHeight - endLeft);
            } else {
                int width = new BigDecimal(screenHeight).divide(new BigDecimal((double) ratio),
                    RETAIN_DECIMAL_TWO, BigDecimal.ROUND_HALF_DOWN).intValue();
                int endLeft = (screenWidth - width) / 2;
                endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight);
            }
        } else if (cameraDirection == 0) {
            int imageHeight = screenHeight / 2;
            int imageWeight = new BigDecimal(imageHeight).multiply(new BigDecimal(ratio)).intValue();
            int endLeft = (screenWidth - imageWeight) / 2;
            endRect = new Rect(endLeft, 0, screenWidth - endLeft, imageHeight);
        } else {
            int imageHeight = screenHeight / 2;
            int imageWeight = new BigDecimal(imageHeight).multiply(new BigDecimal(ratio)).intValue();
            int endLeft = (screenWidth - imageWeight) / 2;
            endRect = new Rect(endLeft, imageHeight, screenWidth - endLeft, screenHeight);
        }
        return endRect;
    }

    /**
     * Returns a rect only for 3:4 or 4:3 within 0.01, and null otherwise so the caller tries the
     * next case. For 90 and 270 the image fills one dimension and is centred on the other. For 180
     * it sits in the bottom half, otherwise in the top half, with its width taken from the half
     * height. Example 3:4, direction 90, screenWidth 2000, screenHeight 1600: height 1500, top 50,
     * rect (0, 50, 2000, 1550).
     */
    @Nullable
    private static Rect prepareEndRectForAltaAltFol4to3Ratio(int screenHeight,
                                                                int screenWidth, int cameraDirection, float ratio) {
        Rect endRect = null;
        if (Math.abs(RATIO_3_4 - ratio) < 0.01f) {
            Log.debug(TAG, "prepareEndRectForAltaHalf is 3:4");

            if (cameraDirection == 270 || cameraDirection == 90) {
                int imageHeight = (int) (screenWidth * RATIO_3_4);
                int endTop = (screenHeight - imageHeight) / 2;
                endRect = new Rect(0, endTop, screenWidth, screenHeight - endTop);
            } else if (cameraDirection == 180) {
                // screenHeight / 2 is integer division done before the float multiply, so an odd
                // height loses its half pixel before scaling.
                int imageHeight = (int) ((screenHeight / 2) * RATIO_3_4);
                int endLeft = (screenWidth - imageHeight) / 2;
                endRect = new Rect(endLeft, screenHeight / 2, screenWidth - endLeft, screenHeight);
            } else {
                int imageHeight = (int) ((screenHeight / 2) * RATIO_3_4);
                int endLeft = (screenWidth - imageHeight) / 2;
                endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight / 2);
            }
        } else if (Math.abs(1.3333334f - ratio) < 0.01f) {
            Log.debug(TAG, "prepareEndRectForAltaHalf is 4:3");

            if (cameraDirection == 270 || cameraDirection == 90) {
                int imageWeight = (int) (screenHeight * RATIO_3_4);
                int endLeft = (screenWidth - imageWeight) / 2;
                endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight);
            } else if (cameraDirection == 180) {
                int imageHeight;
                imageHeight = (int) ((screenHeight / 2) * 1.3333334f);
                int endLeft = (screenWidth - imageHeight) / 2;
                endRect = new Rect(endLeft, screenHeight / 2, screenWidth - endLeft, screenHeight);
            } else {
                int imageHeight = (int) ((screenHeight / 2) * 1.3333334f);
                int endLeft = (screenWidth - imageHeight) / 2;
                endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight / 2);
            }
        }
        return endRect;
    }

    /**
     * TAH_FULL photo end rect. The ratio is long side over short side, so it is always at least 1.
     * 4:3 hands the exact constant to calculatTahFulEndRectByRatio, 1:1 centres a square as tall
     * as the area, and every other ratio goes to the same calculator with its measured value.
     */
    private static Rect prepareEndRectForTahFull(int screenHeight, int screenWidth, int cameraDirection, Bitmap bitmap) {
        Rect endRect;
        float ratio;
        // get the orientation of Bitmap
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
        } else {
            ratio = ((float) bitmap.getHeight()) / bitmap.getWidth();
        }

        if (Math.abs(1.3333334f - ratio) < 0.01f) {
            Log.debug(TAG, "prepareEndRectForTahFull bitmap is 4:3");
            endRect = calculatTahFulEndRectByRatio(
                    bitmap, cameraDirection, screenHeight,
                1.3333334f, screenWidth);
        } else if (Math.abs(NORMAL_ONE - ratio) < 0.01f) {
            Log.debug(TAG, "prepareEndRectForTahFull bitmap is 1:1");
            int imageWeight = screenHeight;
            int endLeft = (screenWidth - imageWeight) / 2;
            endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight);
        } else {
            endRect = calculatTahFulEndRectByRatio(
                    bitmap, cameraDirection, screenHeight, ratio, screenWidth);
        }
        return endRect;
    }

    /**
     * TAH_FULL video end rect, each result centred on the free axis. For 90 and 270, a ratio below
     * 0.99 gives full width with height screenWidth × ratio; otherwise it gives full height with
     * width screenHeight / ratio. Other directions swap the two: a low ratio gives full height
     * with width screenHeight × ratio, otherwise full width with height screenWidth / ratio.
     */
    private static Rect prepareEndRectForTahFullInVideo(int screenHeight, int screenWidth, int cameraDirection, float ratio) {
        Rect endRect;
        if (cameraDirection == 270 || cameraDirection == 90) {
            if (NORMAL_ONE - ratio > 0.01f) {
                int height = new BigDecimal(screenWidth).multiply(new BigDecimal(ratio)).intValue();
                int endTop = (screenHeight - height) / 2;
                endRect = new Rect(0, endTop, screenWidth, screenHeight - endTop);
            } else {
                int width = new BigDecimal(screenHeight).divide(
                        new BigDecimal((double) ratio), RETAIN_DECIMAL_TWO, BigDecimal.ROUND_HALF_DOWN).intValue();
                int endLeft = (screenWidth - width) / 2;
                endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight);
            }
        } else {
            if (NORMAL_ONE - ratio > 0.01f) {
                int width = new BigDecimal(screenHeight).multiply(new BigDecimal(ratio)).intValue();
                int endLeft = (screenWidth - width) / 2;
                endRect = new Rect(endLeft, 0, screenWidth - endLeft, screenHeight);
            } else {
                int height = new BigDecimal(screenWidth).divide(
                        new BigDecimal((double) ratio), RETAIN_DECIMAL_TWO, BigDecimal.ROUND_HALF_DOWN).intValue();
                int endTop = (screenHeight - height) / 2;
                endRect = new Rect(0, endTop, screenWidth, screenHeight - endTop);
            }
        }
        return endRect;
    }

    /**
     * Builds the rect-to-rect enter animation without starting it. The circle view follows a Rect
     * interpolated from startRect to finalRect, its corner radius shrinks from radius2 to 0, and
     * the captured-image view fades in. The alpha part runs 300 ms and the rect and radius parts
     * 450 ms. The set has no duration of its own, so each child keeps its own.
     */
    private static AnimatorSet prepareEnterGallerAnimator(Rect startRect, Rect finalRect, ImageView galleryAnimatorImageView, Rectangle2CircleView galleryAnimatorImageView2, View thumbView) {
        Log.info(TAG, "prepare enter gallery animator start");
        galleryAnimatorImageView2.setVisibility(View.VISIBLE);
        final ValueAnimator animator = ValueAnimator.ofObject((TypeEvaluator<Rect>) (fraction, fromRect, toRect) -> {
            // interpolate each edge between the start and final rect
            Rect curRect = new Rect();
            // Each edge moves linearly with the fraction and is truncated to int. For example left
            // 100 moving to 0 at fraction 0.25 gives 100 + (int) -25.0 = 75. A new Rect is
            // allocated every frame, so callers may keep the value.
            curRect.left = fromRect.left + (int) ((toRect.left - fromRect.left) * fraction);
            curRect.top = fromRect.top + (int) ((toRect.top - fromRect.top) * fraction);
            curRect.bottom = fromRect.bottom + (int) ((toRect.bottom - fromRect.bottom) * fraction);
            curRect.right = fromRect.right + (int) ((toRect.right - fromRect.right) * fraction);
            return curRect;
        }, startRect, finalRect);
        prepareRectAnimator(startRect, finalRect, galleryAnimatorImageView2, thumbView, animator);
        ValueAnimator alphaValueAnimator = ValueAnimator.ofFloat(NORMAL_ZERO, NORMAL_ONE);
        alphaValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // At the first frame both views switch to hardware layers, the real thumbnail view
                // becomes invisible and the treasure box is hidden, leaving only the animated copy
                // on screen.
                galleryAnimatorImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                galleryAnimatorImageView2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                if (thumbView != null) {
                    thumbView.setVisibility(View.INVISIBLE);
                    TreasureBoxUtil.hideTreasureBox(thumbView.getContext());
                }
            }

        });
        alphaValueAnimator.addUpdateListener(animation -> {
            // Forces the circle view opaque every frame, since prepareEnterGalleryView lays it out
            // at alpha 0.
            galleryAnimatorImageView2.setAlpha(NORMAL_ONE);
            if (animation.getAnimatedValue() instanceof Float) {
                galleryAnimatorImageView.setAlpha((float) animation.getAnimatedValue());
            }
        });
        alphaValueAnimator.setDuration(GALLERY_BACK_ANIMATION_DURATION);
        alphaValueAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.sine_out));

        final AnimatorSet animatorSet = new AnimatorSet();
        Animator cameraGallery2RadiusValueAnimator = galleryAnimatorImageView2.createRadiusAnimator(
            Rectangle2CircleView.radius2, NORMAL_ZERO);
        // All three children start together; the alpha animator's start listener is what swaps the
        // real thumbnail for the copy.
        animatorSet.playTogether(alphaValueAnimator, animator, cameraGallery2RadiusValueAnimator);
        animator.setDuration(ENTER_GALLERY_ANIMATION_DURATION);
        cameraGallery2RadiusValueAnimator.setDuration(ENTER_GALLERY_ANIMATION_DURATION);

        Log.info(TAG, "prepare enter gallery animator end");
        return animatorSet;
    }

    /**
     * Returns the supplied bitmap untouched when it is not recycled and has non-zero size; only
     * the fallback latest thumbnail is rotated for cameraDirection. A null context, or no
     * thumbnail available, gives null.
     */
    public static Bitmap prepareEnterGalleryBitmap(Context activityContext, int cameraDirection, Bitmap bitmap) {
        if (activityContext == null) {
            return null;
        }
        Log log = Log.begin(TAG, "prepareEnterGalleryBitmap");
        Bitmap currentBitmap = bitmap;
        if (currentBitmap != null && !currentBitmap.isRecycled()
                && currentBitmap.getWidth() != 0
                && currentBitmap.getHeight() != 0) {
            log.end();
            return currentBitmap;
        }
        Log.info(TAG, "querying and obtaining the latest thumbnail.");
        Bundle mAppParams = ActivityUtil.getCameraEnvironment(activityContext).get(Bundle.class);
        currentBitmap = GalleryThumbnailHelper.getLatestThumbnail(
            activityContext.getContentResolver(), activityContext, mAppParams);
        log.end();
        if (null == currentBitmap) {
            Log.debug(TAG, "prepareEnterGalleryBitmap: bitmap is null");
            return null;
        }
        Bitmap finalStartBitmap = rotateBitmap(activityContext, currentBitmap, cameraDirection);
        return finalStartBitmap;
    }

    /**
     * Soft enter timeline. From 0 to 200 ms thumbBg fades in, and that animator's start reveals
     * iv, cpatureImageView and thumbBg. From 0 to 400 ms iv and cpatureImageView scale from 1 to
     * 1.5. From 200 ms galleryAnimatorImageView starts a 400 ms fade, beginning at alpha 0 and
     * scale 0.8. The caller starts the returned set.
     */
    private static AnimatorSet prepareEnterGallerySoftAnimator(Rectangle2CircleView iv,
                                                               ImageView cpatureImageView,
                                                               ImageView galleryAnimatorImageView, ImageView thumbBg) {
        Animator animator1 = ObjectAnimator.ofFloat(
                thumbBg,
                "alpha", NORMAL_ZERO, NORMAL_ONE).setDuration(GALLERY_BLACK_ALPHA_DURATION);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(@NonNull Animator animation, boolean isReverse) {

                iv.setAlpha(NORMAL_ONE);
                iv.setVisibility(View.VISIBLE);
                cpatureImageView.setVisibility(View.VISIBLE);
                thumbBg.setVisibility(View.VISIBLE);
            }
        });


        ValueAnimator scaleCircleView = ValueAnimator.ofFloat(NORMAL_ONE, CIRCLE_VIEW_SCALE_SIZE);
        scaleCircleView.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.sine_out));
        scaleCircleView.setDuration(CIRCLE_VIEW_SCALE_DURATION);
        scaleCircleView.addUpdateListener((animation) -> {
            float scale = (float) animation.getAnimatedValue();
            iv.setScaleX(scale);
            iv.setScaleY(scale);
            cpatureImageView.setScaleX(scale);
            cpatureImageView.setScaleY(scale);
        });

        ValueAnimator enterGalleryAlphaValueAnimator = ValueAnimator.ofFloat(NORMAL_ZERO, NORMAL_ONE);
        enterGalleryAlphaValueAnimator.setDuration(BITMAP_ANIMATION_DURATION);
        enterGalleryAlphaValueAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.sine_out));

        enterGalleryAlphaValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                galleryAnimatorImageView.setAlpha(NORMAL_ZERO);
                galleryAnimatorImageView.setScaleX(START_SCALE);
                galleryAnimatorImageView.setScaleY(START_SCALE);
                galleryAnimatorImageView.setVisibility(View.VISIBLE);
            }
        });
        enterGalleryAlphaValueAnimator.addUpdateListener(
                new ImageViewAnimationListener(galleryAnimatorImageView, 1));

        final AnimatorSet animatorSetA = new AnimatorSet();
        animatorSetA.playTogether(animator1, scaleCircleView);
        // after(long) delays this animator by GALLERY_BLACK_ALPHA_DURATION from the set's start,
        // so it begins exactly when the thumbBg fade ends.
        animatorSetA.play(enterGalleryAlphaValueAnimator).after(GALLERY_BLACK_ALPHA_DURATION);
        return animatorSetA;
    }

    /**
     * Prepares the soft variant of the enter transition and returns its unstarted set, or null for
     * a non-Activity context or any null bitmap or rect. Arguments map into
     * prepareEnterGallerySoftAnimator as follows: the circle view becomes iv, circleBorder becomes
     * cpatureImageView, gallery_animator_image_view2 becomes galleryAnimatorImageView, and
     * gallery_animator_image_view becomes thumbBg.
     */
    public static AnimatorSet prepareEnterGallerySoftView(Context activityContext,
                                                          Rect enterGalleryStartRect, Rect enterGalleryFinalRect,
                                                          Bitmap outPutBitmap, View mGotoGalleryView) {
        if (!(activityContext instanceof Activity) || null == outPutBitmap || null == enterGalleryStartRect
                || null == enterGalleryFinalRect) {
            return null;
        }
        Log.info(TAG, "startRect:" + enterGalleryStartRect + ", finalRect:" + enterGalleryFinalRect);

        if (activityContext instanceof Activity) {
            // Stored so hideAnimatorView can make the arrow visible again after the transition.
            arrowStub = ((Activity) activityContext).findViewById(R.id.arrow_stub);
        }
        ViewGroup viewGroup = ((Activity) activityContext)
                .findViewById(R.id.camera_to_gallery_animator_view);
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.setEnabled(false);
        RelativeLayout rl = viewGroup.findViewById(R.id.thumb_bg);
        rl.setVisibility(View.VISIBLE);

        // Starts invisible at alpha 0; it is passed as thumbBg, so the soft animator's first
        // listener makes it visible and fades it in.
        ImageView galleryAnimatorImageView = viewGroup.findViewById(R.id.gallery_animator_image_view);
        galleryAnimatorImageView.setVisibility(View.INVISIBLE);
        galleryAnimatorImageView.setAlpha(NORMAL_ZERO);

        Rectangle2CircleView cameraToGalleryView = viewGroup.findViewById(R.id.camera_to_gallery_animator_view2);
        cameraToGalleryView.setVisibility(View.GONE);


        ImageView circleBorder = viewGroup.findViewById(R.id.camera_to_gallery_animator_view_circle);
        circleBorder.setVisibility(View.GONE);

        // Places the circle view and the border at the start rect. The circle view stays GONE
        // until the soft animator's start listener reveals it.
        setCircleViewLayout(cameraToGalleryView, circleBorder, enterGalleryStartRect, enterGalleryFinalRect,
                activityContext);
        cameraToGalleryView.setImageBitmap(outPutBitmap);
        ImageView galleryAnimatorImageView2 = viewGroup
                .findViewById(R.id.gallery_animator_image_view2);
        galleryAnimatorImageView2.setVisibility(View.GONE);
        // The final rect is passed as the animated value, so the second image view is laid out
        // once at its end position. The go-to-gallery view only supplies a context for the notch
        // check.
        RelativeLayout.LayoutParams animatorViewLayouts2 = updateThumbnailAnimatorLayoutParams(
                enterGalleryStartRect, enterGalleryFinalRect, galleryAnimatorImageView2, mGotoGalleryView, enterGalleryFinalRect);
        galleryAnimatorImageView2.setLeftTopRightBottom(enterGalleryFinalRect.left,
            enterGalleryFinalRect.top, enterGalleryFinalRect.right, enterGalleryFinalRect.bottom);
        galleryAnimatorImageView2.setLayoutParams(animatorViewLayouts2);

        galleryAnimatorImageView2.setImageBitmap(outPutBitmap);
        galleryAnimatorImageView2.setAlpha(NORMAL_ZERO);
        galleryAnimatorImageView2.invalidate();
        return prepareEnterGallerySoftAnimator(cameraToGalleryView, circleBorder, galleryAnimatorImageView2,
                galleryAnimatorImageView);
    }

    /**
     * prepareEnterGalleryThumbviewStartRect.
     */
    public static Rect prepareEnterGalleryThumbviewStartRect(View thumbView, int screenWidth, int screenHeight) {
        // Reads the thumbnail's on-screen rect. For TAH_FULL and LAND_PAD it maps (l, t, r, b) to
        // (W - b, l, W - t, r): (100, 200, 300, 400) with W 2000 gives (1600, 100, 1800, 300).
        // ALT_FOLD applies the same map and also subtracts half the screen height from the new top
        // and bottom. Other types keep the raw rect, and a null view gives an empty rect.
        Rect enterGalleryStartRect;
        if (thumbView == null) {
            Log.info(TAG, "prepareEnterGalleryThumbviewStartRect thumbView is null");
            enterGalleryStartRect = new Rect(0, 0, 0, 0);
        } else {
            enterGalleryStartRect = new Rect();
            thumbView.getGlobalVisibleRect(enterGalleryStartRect);
            if (ActivityUtil.getUiService(thumbView.getContext()) instanceof UiServiceImpl) {
                UiServiceImpl uiServiceImpl = (UiServiceImpl) ActivityUtil.getUiService(thumbView.getContext());
                if (uiServiceImpl == null) {
                    Log.error(TAG, "prepareEnterGalleryThumbviewStartRect uiService == null");
                    return new Rect(0, 0, 0, 0);
                }
                if (uiServiceImpl.getUiType() == UiType.TAH_FULL) {
                    enterGalleryStartRect = new Rect(screenWidth - enterGalleryStartRect.bottom,
                        enterGalleryStartRect.left, screenWidth - enterGalleryStartRect.top, enterGalleryStartRect.right);
                } else if (uiServiceImpl.getUiType() == UiType.ALT_FOLD) {
                    enterGalleryStartRect = new Rect(screenWidth - enterGalleryStartRect.bottom,
                        enterGalleryStartRect.left - screenHeight / 2, screenWidth - enterGalleryStartRect.top, enterGalleryStartRect.right - screenHeight / 2);
                } else if (uiServiceImpl.getUiType() == UiType.LAND_PAD) {
                    enterGalleryStartRect = new Rect(screenWidth - enterGalleryStartRect.bottom, enterGalleryStartRect.left,
                            screenWidth - enterGalleryStartRect.top, enterGalleryStartRect.right);
                }
            }
        }
        return enterGalleryStartRect;
    }

    /**
     * Prepares the main enter transition. It shows the overlay and background, hides the
     * rectangle-circle view, stores border, and shows the captured-image view at alpha 0. It then
     * sizes and places the circle view and border at the start rect before building the animator.
     * Returns null only for a non-Activity context or a null bitmap; both rects are dereferenced
     * here, so they must be non-null.
     */
    public static AnimatorSet prepareEnterGalleryView(Context activityContext,
        Rect enterGalleryStartRect, Rect enterGalleryFinalRect, Bitmap outPutBitmap, View mGotoGalleryView) {
        if (!(activityContext instanceof Activity) || null == outPutBitmap) {
            return null;
        }
        Log.debug(TAG, "startRect:" + enterGalleryStartRect + ", finalRect:" + enterGalleryFinalRect);

        if (activityContext instanceof Activity) {
            arrowStub = ((Activity) activityContext).findViewById(R.id.arrow_stub);

        }
        ViewGroup viewGroup = ((Activity) activityContext)
                .findViewById(R.id.camera_to_gallery_animator_view);
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.setEnabled(false);
        RelativeLayout rl = viewGroup.findViewById(R.id.thumb_bg);
        rl.setVisibility(View.VISIBLE);

        Rectangle2CircleView circleView = viewGroup.findViewById(R.id.rectangle_circle_view);
        circleView.setVisibility(View.GONE);


        border = viewGroup.findViewById(R.id.camera_to_gallery_animator_view_circle);
        border.setVisibility(View.INVISIBLE);

        // Visible but transparent: prepareEnterGallerAnimator fades it in as the alpha target.
        ImageView cpatureImageView = viewGroup.findViewById(R.id.fl_captured_image_view);
        cpatureImageView.setVisibility(View.VISIBLE);
        cpatureImageView.setAlpha(0);
        Rectangle2CircleView cameraToGalleryView = viewGroup.findViewById(R.id.camera_to_gallery_animator_view2);
        Log.info(TAG, "prepare Enter Gallery View start");
        if (cameraToGalleryView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // The border and the circle view receive the same LayoutParams instance, so the size
            // and margins set here apply to both, and later edits through either view reach the
            // other.
            RelativeLayout.LayoutParams cameraViewLayouts = (RelativeLayout.LayoutParams) cameraToGalleryView
                    .getLayoutParams();
            cameraViewLayouts.width = enterGalleryStartRect.right - enterGalleryStartRect.left;
            cameraViewLayouts.height = enterGalleryStartRect.bottom - enterGalleryStartRect.top;
            prepareLayout(enterGalleryStartRect, enterGalleryFinalRect, cameraViewLayouts,
                ActivityUtil.getUiService(activityContext) instanceof UiServiceImpl ? (UiServiceImpl)ActivityUtil.getUiService(activityContext) : null);
            // bottomMargin = final.bottom + final.top - start.bottom. For example, final (0, 300,
            // 1080, 1740) with start bottom 1900 gives 140.
            cameraViewLayouts.bottomMargin = enterGalleryFinalRect.bottom + enterGalleryFinalRect.top
                - enterGalleryStartRect.bottom;
            border.setLeftTopRightBottom(enterGalleryStartRect.left, enterGalleryStartRect.top,
                    enterGalleryStartRect.right, enterGalleryStartRect.bottom);
            border.setLayoutParams(cameraViewLayouts);

            cameraToGalleryView.setLeftTopRightBottom(enterGalleryStartRect.left, enterGalleryStartRect.top,
                enterGalleryStartRect.right, enterGalleryStartRect.bottom);
            cameraToGalleryView.setLayoutParams(cameraViewLayouts);
            // Starts transparent at full radius; the alpha animator's update makes it opaque on
            // the first frame and the radius animator takes the corners to 0.
            cameraToGalleryView.setAlpha(NORMAL_ZERO);
            cameraToGalleryView.setRadius(Rectangle2CircleView.radius2);
            cameraToGalleryView.setImageBitmap(outPutBitmap);
        }
        Log.info(TAG, "prepare Enter Gallery View end");
        return prepareEnterGallerAnimator(enterGalleryStartRect, enterGalleryFinalRect, cpatureImageView,
            cameraToGalleryView, mGotoGalleryView);
    }


    /**
     * Fills the bitmap cache ahead of a return animation, unless Util reports that no enter
     * animation is needed. If the latest URI is a video, a live cache is kept. A repeat of the
     * same photo URI keeps the cache only when it is non-empty and flagged as parsed from the full
     * image. Otherwise photos are decoded from their URI, with the latest thumbnail as fallback.
     * The result is rotated by the sticker orientation, and the auto-rotate, notch,
     * cameraDirection and UI-type state is recorded with it.
     */
    public static void prepareGalleryAnimatorBitmap(Context activityContext, int cameraDirection,
                                                    UiType currentUIType) {
        if (!Util.needDoEnterGallerAnimator(activityContext, currentUIType)) {
            return;
        }
        Uri lastPicUri = getLastPicUri(activityContext);
        if (lastPicUri != null && lastPicUri.toString().contains("video") && galleryAnimatorBitmap != null && !galleryAnimatorBitmap.isRecycled()) {
            Log.info(TAG, "Recording files do not need to repeatedly obtain bitmaps.");
            return;
        }
        if (lastPicUri != null && galleryAnimatorUri != null
                && !StringUtil.isEmptyString(lastPicUri.toString())
                && lastPicUri.toString().equals(galleryAnimatorUri.toString())
                && galleryAnimatorBitmap != null
                && !galleryAnimatorBitmap.isRecycled()
                && galleryAnimatorBitmap.getWidth() != 0
                && galleryAnimatorBitmap.getHeight() != 0
                && isBitampParsedFromJpg) {
            Log.info(TAG, "The same image does not need to be parsed repeatedly. uri=" + lastPicUri);
        } else {
            Bitmap newGalleryBitmap = null;
            if (lastPicUri != null && !lastPicUri.toString().contains("video")) {
                Log.info(TAG, "prepareGalleryBitmap uri=" + lastPicUri);
                Log log = Log.begin(TAG, "prepareGalleryBitmap getGalleryReturnBitmap");
                newGalleryBitmap = GalleryThumbnailHelper.getGalleryBitmap(activityContext.getContentResolver(), activityContext, lastPicUri, true);
                // The URI is recorded as soon as the decode is attempted; if the decode returns
                // null, the fallback below clears it again.
                galleryAnimatorUri = lastPicUri;
                log.end();
            }
            // Also covers video URIs and a null URI, where no decode was attempted; the fallback
            // thumbnail always clears the URI and the parsed flag.
            if (newGalleryBitmap == null) {
                Log log = Log.begin(TAG, "getGalleryReturnBitmap is null,prepareGalleryBitmap getLatestThumbnail");
                Bundle mAppParams = ActivityUtil.getCameraEnvironment(activityContext).get(Bundle.class);
                newGalleryBitmap = GalleryThumbnailHelper.getLatestThumbnail(
                        activityContext.getContentResolver(), activityContext, mAppParams);
                galleryAnimatorUri = null;
                isBitampParsedFromJpg = false;
                log.end();
            }
            if (newGalleryBitmap != null) {
                Log log = Log.begin(TAG, "prepareGalleryBitmap rotateBitmap");
                // Rotation uses the sticker orientation, while the snapshot below records
                // cameraDirection; updateGalleryBitmap compares its argument against the recorded
                // value.
                newGalleryBitmap = rotateBitmap(activityContext, newGalleryBitmap,
                        StickerOrientationController.getStickerOrientation());
                log.end();
            }
            // The snapshot is refreshed even when every source returned null, so a null cache is
            // recorded as current for these settings.
            autoRotateStatus = isAutoRotateOn(activityContext);
            notchSwitchStatus = CameraUtilHelper.isEmuiSettingNotchSwitchOn(activityContext);
            galleryBitmapOrientation = cameraDirection;
            galleryBitmapUitype = currentUIType;
            galleryAnimatorBitmap = newGalleryBitmap;
        }
    }

    /**
     * Prepares and immediately starts the return animation. It revalidates the cache and shows the
     * overlay with the captured-image view and border at alpha 0. It lays the circle view over
     * enterGalleryThumbnailRect with the cached or freshly loaded bitmap and gives the transition
     * view the same params. It then fades through doGalleryBackCameraAnimator. A non-Activity
     * context, or a rect with bottom or left of 0, returns without calling the listener.
     */
    public static void prepareGalleryBackView(Context context, Rect enterGalleryThumbnailRect, int orientation, UiType currentUIType, final GalleryBackCameraAnimationListener animationListener) {
        Log.info(TAG ,"prepareGalleryBackView start enterGalleryThumbnailRect="+enterGalleryThumbnailRect);
        if (!(context instanceof Activity)) {
            Log.error(TAG,"prepareGalleryBackView,context type is error.");
            return;
        }
        if (enterGalleryThumbnailRect == null || enterGalleryThumbnailRect.bottom == 0 || enterGalleryThumbnailRect.left == 0) {
            Log.error(TAG, "prepareGalleryBackView,enterGalleryThumbnailRect is null or empty.");
            return;
        }
        // Revalidating first means a stale cache is released here, so updateAnimationViewLayout
        // loads the latest thumbnail instead of showing an outdated image.
        updateGalleryBitmap(context, orientation, currentUIType);
        ViewGroup viewGroup = ((Activity) context)
                .findViewById(R.id.camera_to_gallery_animator_view);
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.findViewById(R.id.thumb_bg).setVisibility(View.VISIBLE);
        viewGroup.findViewById(R.id.rectangle_circle_view).setVisibility(View.GONE);
        ImageView cpatureImageView = viewGroup.findViewById(R.id.fl_captured_image_view);
        cpatureImageView.setVisibility(View.VISIBLE);
        cpatureImageView.setAlpha(0);
        // border is non-null only after prepareEnterGalleryView has run; the back fade then raises
        // its alpha to 1.
        if (border != null) {
            border.setImageDrawable(AppUtil.getDrawable(R.drawable.thumbnail_frame_bg));
            border.setVisibility(View.VISIBLE);
            border.setAlpha(0);
        }
        ImageView thumbTransitionView = viewGroup
                .findViewById(R.id.thumbnail_transition_view);
        thumbTransitionView.setVisibility(View.INVISIBLE);
        Rectangle2CircleView cameraToGalleryView = viewGroup.findViewById(R.id.camera_to_gallery_animator_view2);
        if (cameraToGalleryView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams animatorViewLayouts2 = updateAnimationViewLayout(context, enterGalleryThumbnailRect, orientation, currentUIType, cameraToGalleryView);
            String transitionName = THUMBNAIL_TRANSITION_NAME;
            thumbTransitionView.setTransitionName(transitionName);
            if (animatorViewLayouts2 != null) {
                // Gives the transition view the circle view's LayoutParams instance, so both share
                // the same size and margins.
                thumbTransitionView.setLayoutParams(animatorViewLayouts2);
            }
            thumbTransitionView.setLeftTopRightBottom(enterGalleryThumbnailRect.left,
                    enterGalleryThumbnailRect.top, enterGalleryThumbnailRect.right, enterGalleryThumbnailRect.bottom);
            Log.info(TAG, "prepareGalleryBackView end");
        }
        // Runs even when the layout params were not RelativeLayout ones, in which case the fade
        // plays without the repositioning above.
        doGalleryBackCameraAnimator(viewGroup, cpatureImageView, animationListener, border);
    }

    /**
     * Sets the start view's horizontal margin. LTR uses leftMargin = startRect.left. RTL on PHONE,
     * ALT_MULTI_WINDOW or TAH_FULL uses rightMargin = extent - startRect.right, where extent is
     * finalRect.right when finalRect.left is 0 and left + right otherwise. For example, final (0,
     * ..., 1080) with start right 1000 gives 80. Other RTL types keep their previous margins.
     */
    private static void prepareLayout(Rect startRect, Rect finalRect, RelativeLayout.LayoutParams cameraViewLayouts,
        UiServiceImpl uiService) {
        if (AppUtil.isLayoutDirectionRtl()) {
            if (uiService != null && (uiService.getUiType() == UiType.PHONE
                    || uiService.getUiType() == UiType.ALT_MULTI_WINDOW)) {
                int leftCome = finalRect.left;
                leftCome = (leftCome == 0) ? finalRect.right
                        : leftCome + finalRect.right;
                cameraViewLayouts.rightMargin = leftCome - startRect.right;
            }
            if (uiService != null && uiService.getUiType() == UiType.TAH_FULL) {
                int leftCome = finalRect.left;
                leftCome = (leftCome == 0) ? finalRect.right
                        : leftCome + finalRect.right;
                cameraViewLayouts.rightMargin = leftCome - startRect.right;
            }
        } else {
            cameraViewLayouts.leftMargin = startRect.left;
        }
    }

    /**
     * LAND_PAD end rect, computed from the activity size in UiInfo. The ratio is long side over
     * short side. pictureShowWidth is the image's vertical extent, centred in activityHeight,
     * while the rect always spans 0 to activityWidth horizontally. 4:3 uses width × 4/3 for
     * portrait bitmaps and width / (4/3) otherwise, 1:1 uses the width itself, and other ratios
     * multiply or divide by the ratio. Example 1:1, width 1600, height 2560: top 480, rect (0,
     * 480, 1600, 2080).
     */
    private static Rect preparePadEndRect(Context activityContext, int cameraDirection, Bitmap bitmap) {
        Rect endRect;
        Log.debug(TAG, "preparePadEndRect bitmap.Width="+bitmap.getWidth()+";bitmap.Height="+bitmap.getHeight());
        float ratio;
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
        } else {
            ratio = ((float) bitmap.getHeight()) / bitmap.getWidth();
        }
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(activityContext);
        // Missing UiInfo or a zero activity dimension gives an empty rect, which the right/bottom
        // checks elsewhere then reject.
        if (uiInfo == null || uiInfo.activityWidth == 0 || uiInfo.activityHeight == 0) {
            Log.error(TAG, "preparePadEndRect uiInfo is error.");
            return new Rect(0, 0, 0, 0);
        }
        int pictureShowWidth;
        int pictureShowHeight;
        if (Math.abs(1.3333334f - ratio) < 0.01f) {
            Log.debug(TAG, "preparePadEndRect pictureRatio=4:3");
            float rawImageHeight = 1.3333334f * uiInfo.activityWidth;
            if (bitmap.getWidth() < bitmap.getHeight()) {
                pictureShowWidth = (int)rawImageHeight;
            } else {
                pictureShowWidth = (int) (uiInfo.activityWidth / 1.3333334f);
            }
        } else if (Math.abs(NORMAL_ONE - ratio) < 0.01f) {
            Log.debug(TAG, "preparePadEndRect pictureRatio=1:1");
            pictureShowWidth = uiInfo.activityWidth;
        } else {
            Log.debug(TAG, "preparePadEndRect pictureRatio=" + ratio);
            if (bitmap.getWidth() < bitmap.getHeight()) {
                pictureShowWidth = (int) (uiInfo.activityWidth * ratio);
            } else {
                pictureShowWidth = (int) (uiInfo.activityWidth / ratio);
            }
        }
        pictureShowHeight = uiInfo.activityWidth;
        int startTop = (uiInfo.activityHeight - pictureShowWidth) / 2;
        int endHeight = pictureShowWidth + startTop;
        Log.debug(TAG, "preparePadEndRect activityWidth=" + uiInfo.activityWidth + ";activityHeight=" + uiInfo.activityHeight);
        Log.debug(TAG, "preparePadEndRect pictureShowWidth=" + pictureShowWidth + ";pictureShowHeight=" + pictureShowHeight);
        endRect = new Rect(0, startTop, pictureShowHeight, endHeight);
        return endRect;
    }

    /**
     * Wires the rect animator to the circle view with sine-out interpolation. Each frame
     * recomputes layout params from the current Rect through updateThumbnailAnimatorLayoutParams
     * and skips the frame if they are null; otherwise it sets bounds and params and invalidates.
     * stRect only takes part in that helper's null check. The end listener writes a log record.
     */
    private static void prepareRectAnimator(Rect stRect, Rect finlRect, Rectangle2CircleView radius2CircleView, View thumbView, ValueAnimator valueAnimator) {
        valueAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.sine_out));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object object = animation.getAnimatedValue();
                RelativeLayout.LayoutParams animatorViewLayouts2 = updateThumbnailAnimatorLayoutParams(stRect, finlRect, radius2CircleView, thumbView, object);
                if (animatorViewLayouts2 == null) {
                    return;
                }
                // Setting the bounds directly as well as the params moves the view in the same
                // frame instead of waiting for the next layout pass.
                if (object instanceof Rect) {
                    Rect curRect = (Rect) object;
                    radius2CircleView.setLeftTopRightBottom(curRect.left, curRect.top, curRect.right,
                            curRect.bottom);
                }
                radius2CircleView.setLayoutParams(animatorViewLayouts2);
                radius2CircleView.invalidate();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.jlog(571, 0);
            }
        });
    }

    /**
     * Entry point for the end rect. It returns an empty rect for a null context, a null or
     * zero-width bitmap, or a zero screen dimension, and otherwise delegates to
     * prepareAnimatorRect. An empty result later fails the right/bottom checks in
     * isDoEnterGalleryAnimator and prePareEndTransitionView.
     */
    public static Rect prepareThumbviewAnimationEndRect(Context activityContext,
        Bitmap finalBitmap, Uri latestThumbnailUri, int screenWidth, int screenHeight) {
        if (activityContext == null) {
            return new Rect(0, 0, 0, 0);
        }

        Rect endRect;
        if (finalBitmap == null) {
            return new Rect(0, 0, 0, 0);
        } else if (finalBitmap.getWidth() == 0) {
            return new Rect(0, 0, 0, 0);
        } else if (screenWidth != 0 && screenHeight != 0) {
            endRect = prepareAnimatorRect(activityContext, finalBitmap, latestThumbnailUri, screenWidth,screenHeight);
        } else {
            Log.error(TAG, "prepareEndRectForAlta screenWidth=" + screenWidth + ";screenHeight=" + screenHeight);
            return new Rect(0, 0, 0, 0);
        }
        return endRect;
    }

    /**
     * Stores the caller's Rect object itself, so later mutations by the caller show through
     * getEnterGalleryThumbnailRect.
     */
    public static void recordStarThumbnailViewRect(Rect startRect) {
        enterGalleryThumbnailRect = startRect;
    }

    /**
     * Drops the references only. The bitmap is not recycled here, and the snapshot fields keep
     * their values until the next fill.
     */
    public static void releaseGalleryBitmap() {
        Log.info(TAG, "releaseGalleryBitmap");
        galleryAnimatorBitmap = null;
        galleryAnimatorUri = null;
        isBitampParsedFromJpg = false;
    }

    /**
     * Rotates for the current UI type. getBitmap either returns a bitmap to use as is, or returns
     * null after configuring matrix; in that case a new bitmap is created through that matrix
     * without filtering. A null bitmap, a service that is not a UiServiceImpl, or an
     * IllegalArgumentException from createBitmap gives null.
     */
    @Nullable
    public static Bitmap rotateBitmap(Context context, Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        if (bitmap == null) {
            Log.info(TAG, "bitmap is null");
            return null;
        }
        if (ActivityUtil.getUiService(context) instanceof UiServiceImpl) {
            Bitmap rotatedBitmap = getBitmap(context, bitmap, matrix, orientation,
                    (UiServiceImpl) ActivityUtil.getUiService(context));
            if (rotatedBitmap != null) {
                return rotatedBitmap;
            }
            try {
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "Bitmap can not rotate" + CameraUtil.getExceptionMessage(e));
                return null;
            }
        } else {
            Log.info(TAG, "class cast exception");
            return null;
        }
    }

    /**
     * setBoxBackRect.
     */
    public static void setBoxBackRect(Rect boxBackRect) {
        // A rect whose right and bottom are both 0 is rejected and the previous value kept. Null
        // is accepted and clears it, which makes isUseBoxBackRect return false.
        if (boxBackRect != null && boxBackRect.right == 0 && boxBackRect.bottom == 0) {
            Log.info(TAG, "setBoxBackRect failed");
        } else {
            GalleryInteractUtil.boxBackRect = boxBackRect;
        }
    }

    /**
     * Lays out the soft-transition circle view and border at startRect. Size comes from the rect,
     * the horizontal margin from prepareLayout when a UiServiceImpl is present, and bottom
     * alignment uses bottomMargin = finalRect.top + finalRect.bottom - startRect.bottom. The
     * border gets the frame drawable and the circle view radius2 corners. Both views share one
     * LayoutParams object; nothing happens when it is not a RelativeLayout one.
     */
    private static void setCircleViewLayout(Rectangle2CircleView cameraViewLayouts,
                                            ImageView border,
                                            final Rect startRect, final Rect finalRect,
                                            final Context activityContext) {
        if (cameraViewLayouts.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams cameraViewLayouts2 = (RelativeLayout.LayoutParams) cameraViewLayouts
                    .getLayoutParams();
            cameraViewLayouts2.width = startRect.right - startRect.left;
            cameraViewLayouts2.height = startRect.bottom - startRect.top;
            if (ActivityUtil.getUiService(activityContext) instanceof UiServiceImpl) {
                UiServiceImpl uiServiceImpl = (UiServiceImpl) ActivityUtil.getUiService(activityContext);
                prepareLayout(startRect, finalRect, cameraViewLayouts2, uiServiceImpl);
            }
            cameraViewLayouts2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cameraViewLayouts2.bottomMargin = finalRect.top + finalRect.bottom - startRect.bottom;

            border.setLeftTopRightBottom(startRect.left, startRect.top, startRect.right,
                     startRect.bottom);
            border.setLayoutParams(cameraViewLayouts2);
            border.setImageDrawable(AppUtil.getDrawable(R.drawable.thumbnail_frame_bg));
            border.invalidate();

            cameraViewLayouts.setLeftTopRightBottom(startRect.left, startRect.top,
                    startRect.right, startRect.bottom);
            cameraViewLayouts.setLayoutParams(cameraViewLayouts2);

            cameraViewLayouts.setRadius(Rectangle2CircleView.radius2); // 设置圆角半径
            cameraViewLayouts.invalidate();
        }
    }

    /**
     * Stores the flag later returned by the no-argument isDoEnterGalleryAnimator.
     */
    public static void startCameraToGalleryAnimator(boolean isEnterGalleryAnimator) {
        isDoEnterGalleryAnimator = isEnterGalleryAnimator;
    }

    /**
     * Places the return view over thumbnailRect and loads its bitmap. Size comes from the rect.
     * With an Activity, LTR sets leftMargin = left, and RTL sets rightMargin from the decor width
     * (PHONE, ALT_MULTI_WINDOW) or the larger decor side (TAH_FULL). bottomMargin is decor height
     * - bottom, or for TAH_FULL the smaller side - bottom; for example 2200 × 2480 with bottom
     * 2000 gives 200. Returns null when the params are not RelativeLayout ones.
     */
    @NonNull
    private static  RelativeLayout.LayoutParams updateAnimationViewLayout(Context context, Rect thumbnailRect, int orientation, UiType uiType, Rectangle2CircleView galleryAnimatorImageView2) {
        if (!(galleryAnimatorImageView2.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return null;
        }
        RelativeLayout.LayoutParams animatorViewLayouts2 = (RelativeLayout.LayoutParams) galleryAnimatorImageView2
                .getLayoutParams();
        animatorViewLayouts2.width = thumbnailRect.right - thumbnailRect.left;
        animatorViewLayouts2.height = thumbnailRect.bottom - thumbnailRect.top;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int width = activity.getWindow().getDecorView().getWidth();
            int height = activity.getWindow().getDecorView().getHeight();
            if (AppUtil.isLayoutDirectionRtl()) {
                if (uiType != null && (UiType.PHONE == uiType
                        || UiType.ALT_MULTI_WINDOW == uiType)) {
                    animatorViewLayouts2.rightMargin = width - thumbnailRect.right;
                }
                if (uiType != null && UiType.TAH_FULL == uiType) {
                    animatorViewLayouts2.rightMargin = (height > width ? height : width)
                            - thumbnailRect.right;
                }
            } else {
                animatorViewLayouts2.leftMargin = thumbnailRect.left;
            }
            animatorViewLayouts2.bottomMargin = height - thumbnailRect.bottom;
            if (UiType.TAH_FULL == uiType) {
                if (width < height) {
                    animatorViewLayouts2.bottomMargin = width - thumbnailRect.bottom;
                } else {
                    animatorViewLayouts2.bottomMargin = height
                            - thumbnailRect.bottom;
                }
            }
        }
        galleryAnimatorImageView2.setLeftTopRightBottom(thumbnailRect.left, thumbnailRect.top,
                thumbnailRect.right, thumbnailRect.bottom);
        galleryAnimatorImageView2.setLayoutParams(animatorViewLayouts2);
        // Shown fully opaque with rounded corners, since the back fade only changes the black view
        // and the border.
        galleryAnimatorImageView2.setVisibility(View.VISIBLE);
        galleryAnimatorImageView2.setAlpha(NORMAL_ONE);
        galleryAnimatorImageView2.setRadius(Rectangle2CircleView.radius2); // 设置圆角半径
        if (galleryAnimatorBitmap != null) {
            galleryAnimatorImageView2.setImageBitmap(galleryAnimatorBitmap);
        } else {
            // This branch runs only when the cache is null, so getGalleryBitmap() is null too and
            // prepareEnterGalleryBitmap always loads and rotates the latest thumbnail.
            galleryAnimatorImageView2.setImageBitmap(prepareEnterGalleryBitmap(context, orientation, getGalleryBitmap()));
        }
        return animatorViewLayouts2;
    }

    /**
     * Picks the gallery action. It returns the generic view action for null inputs, when the named
     * activity cannot be resolved, or for UI types other than PHONE and TAH_FULL. Those two map
     * orientation to portrait, landscape or reverse-landscape actions.
     */
    private static String updateGallerAction(Intent intent, Context context, UiType uiType, int orientation) {
        if (intent == null || context == null || uiType == null) {
            return "com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA";
        }
        boolean isExist = GalleryInteractUtil.checkGalleryIntentAvaialbe(context, GOTO_GALLERY_REVERSE_LANDSCAPE_ACTIVITY);
        if (!isExist) {
            Log.warn(TAG, "The new activity in the gallery does not exist.");
            return "com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA";
        }

        switch (uiType) {
            case PHONE:
                return getPhoneGalleryAction(orientation);
            case TAH_FULL:
                return getTahFullGalleryAction(orientation);
            default:
                break;
        }

        return "com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA";
    }

    /**
     * TAH_FULL mapping: 270 gives portrait, 180 landscape, 0 or 360 reverse landscape, and
     * anything else, including 90, the generic action.
     */
    private static String getTahFullGalleryAction(int orientation) {
        switch (orientation) {
            case 270:
                return "com.huawei.gallery.action.VIEW_PHOTO_PORTRAIT_FROM_HWCAMERA";
            case 180:
                return "com.huawei.gallery.action.VIEW_PHOTO_IN_LAND_FROM_HWCAMERA";
            case 0:
            case 360:
                return "com.huawei.gallery.action.VIEW_PHOTO_IN_RE_LAND_FROM_HWCAMERA";
            default:
                break;
        }
        return "com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA";
    }

    /**
     * Phone mapping: 0, 360 and 180 give portrait, 270 landscape, 90 reverse landscape, and other
     * values the generic action.
     */
    private static String getPhoneGalleryAction(int orientation) {
        switch (orientation){
            case 0:
            case 360:
                return "com.huawei.gallery.action.VIEW_PHOTO_PORTRAIT_FROM_HWCAMERA";
            case 270:
                return "com.huawei.gallery.action.VIEW_PHOTO_IN_LAND_FROM_HWCAMERA";
            case 90:
                return "com.huawei.gallery.action.VIEW_PHOTO_IN_RE_LAND_FROM_HWCAMERA";
            case 180:
                return "com.huawei.gallery.action.VIEW_PHOTO_PORTRAIT_FROM_HWCAMERA";
            default:
                break;
        }
        return "com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA";
    }

    /**
     * Keeps the cached gallery bitmap when it still matches the current state, otherwise releases it.
     *
     * @param context context
     */
    public static void updateGalleryBitmap(Context context, int galleryBitmapOrientation, UiType currentUIType) {
        // Checks run in order, and any failure releases the cache: the enter animation must be
        // needed, auto-rotate and notch settings unchanged, and orientation and UI type equal to
        // the snapshot. A video latest URI then keeps the cache without further checks. Otherwise
        // the cache is kept only with a recorded URI equal to the latest one, the parsed flag set
        // and a live bitmap.
        if (!Util.needDoEnterGallerAnimator(context, currentUIType)) {
            // release bitmap which already not need anymore.
            releaseGalleryBitmap();
            return;
        }
        // Same reading as isAutoRotateOn, repeated inline.
        boolean isAutoRotateOn = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        if (autoRotateStatus != isAutoRotateOn
                || notchSwitchStatus != CameraUtilHelper.isEmuiSettingNotchSwitchOn(context)) {
            releaseGalleryBitmap();
            return;
        }
        // The parameter shadows the static field, so the class-qualified name is the cached value
        // and the bare name is the caller's.
        if (GalleryInteractUtil.galleryBitmapOrientation != galleryBitmapOrientation
                || GalleryInteractUtil.galleryBitmapUitype != currentUIType) {
            releaseGalleryBitmap();
            return;
        }

        Uri lastPicUri = getLastPicUri(context);
        if (lastPicUri != null && lastPicUri.toString().contains("video")) {
            return;
        }

        // A null URI means the cache came from the thumbnail fallback or a video update, and for a
        // photo capture that is not reusable.
        if (galleryAnimatorUri == null) {
            releaseGalleryBitmap();
            return;
        }

        if (lastPicUri != null && !StringUtil.isEmptyString(lastPicUri.toString())
                && lastPicUri.toString().equals(galleryAnimatorUri.toString())
                && isBitampParsedFromJpg
                && galleryAnimatorBitmap != null && !galleryAnimatorBitmap.isRecycled()) {
            return;
        }
        releaseGalleryBitmap();
    }

    /**
     * Caches a caller-supplied bitmap after rotating it for galleryBitmapOrientation, records the
     * settings and UI type, and marks it as parsed so the reuse checks accept it.
     * galleryAnimatorUri is left as it was. A null result from rotateBitmap still leaves the flag
     * true with a null cache.
     */
    public static void updateGalleryBitmapForVideo(Context context, Bitmap bitmap,int galleryBitmapOrientation) {
        Bitmap bitmap1 = rotateBitmap(context, bitmap, galleryBitmapOrientation);
        galleryAnimatorBitmap = bitmap1;
        autoRotateStatus = isAutoRotateOn(context);
        notchSwitchStatus = CameraUtilHelper.isEmuiSettingNotchSwitchOn(context);
        GalleryInteractUtil.galleryBitmapOrientation = galleryBitmapOrientation;
        // The UI type is recorded only with a UiServiceImpl; otherwise the previous
        // galleryBitmapUitype stays and may fail the next comparison in updateGalleryBitmap.
        if (context != null && ActivityUtil.getUiService(context) instanceof UiServiceImpl) {
            UiServiceImpl uiServiceImpl = (UiServiceImpl) ActivityUtil.getUiService(context);
            if (uiServiceImpl != null) {
                UiType uiType = uiServiceImpl.getUiType();
                GalleryInteractUtil.galleryBitmapUitype = uiType;
            }
        }
        isBitampParsedFromJpg = true;
    }

    /**
     * Same as updateGalleryBitmapForVideo, plus recording the URI so updateGalleryBitmap can match
     * it against the latest capture. Any null argument does nothing, and an empty URI string
     * leaves the previous URI in place.
     */
    public static void updateGalleryBitmapWithUri(Context activityContext, Bitmap innerGalleryInteractBitmap, int galleryBitmapOrientation, Uri mGalleryAnimatorUri) {
        if (activityContext == null || innerGalleryInteractBitmap == null || mGalleryAnimatorUri == null) {
            return;
        }
        updateGalleryBitmapForVideo(activityContext, innerGalleryInteractBitmap,galleryBitmapOrientation);
        if (!StringUtil.isEmptyString(mGalleryAnimatorUri.toString())){
            Log.info(TAG ,"updateGalleryBitmapWithUri: uri={}",mGalleryAnimatorUri);
            galleryAnimatorUri = mGalleryAnimatorUri;
        }
    }

    /**
     * RTL counterpart of the LTR leftMargin in updateThumbnailAnimatorLayoutParams. It uses the
     * same extent rule as prepareLayout, against the animated rect's right edge; other UI types
     * leave rightMargin unchanged.
     */
    private static void updateParamForRtl(Rect endRect, Rect animatedRect, RelativeLayout.LayoutParams animatorViewLayouts, UiServiceImpl uiServiceImpl) {
        if (uiServiceImpl != null && (uiServiceImpl.getUiType() == UiType.PHONE
                || uiServiceImpl.getUiType() == UiType.ALT_MULTI_WINDOW)) {
            int leftCome = endRect.left;
            leftCome = (leftCome == 0) ? endRect.right
                    : leftCome + endRect.right;
            animatorViewLayouts.rightMargin = leftCome - animatedRect.right;
        }
        if (uiServiceImpl != null && uiServiceImpl.getUiType() == UiType.TAH_FULL) {
            int leftCome = endRect.left;
            leftCome = (leftCome == 0) ? endRect.right
                    : leftCome + endRect.right;
            animatorViewLayouts.rightMargin = leftCome - animatedRect.right;
        }
    }

    /**
     * Converts one animated Rect into the start view's own LayoutParams, mutated in place and
     * returned. Width and height come from the rect, with bottom alignment and a horizontal margin
     * chosen by layout direction. bottomMargin = end.top + end.bottom - animated.bottom, less the
     * status bar without the notch switch, or end.bottom - animated.bottom on ALT_FOLD at sticker
     * orientation 180. Example: end (0, 300, 1080, 1740), animated bottom 1740, status bar 80 with
     * the switch off gives 220.
     */
    private static RelativeLayout.LayoutParams updateThumbnailAnimatorLayoutParams(Rect stRect, Rect endRect, View startView,
                                                                                   View thumbView, Object object) {
        // Any null argument, a value that is not a Rect, or params that are not RelativeLayout
        // ones gives null, and prepareRectAnimator skips that frame.
        if (stRect == null || endRect == null || object == null || thumbView == null || startView == null) {
            return null;
        }
        if (!(startView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return null;
        }
        RelativeLayout.LayoutParams animatorViewLayouts = (RelativeLayout.LayoutParams) startView.getLayoutParams();
        if (!(object instanceof Rect)) {
            Log.info(TAG, "animatedValue is not instanceof Rect");
            return null;
        }
        animatorViewLayouts.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        Rect animatedRect = (Rect) object;
        animatorViewLayouts.width = animatedRect.width();
        animatorViewLayouts.height = animatedRect.height();

        UiServiceImpl uiServiceImpl = ActivityUtil.getUiService(startView.getContext()) instanceof UiServiceImpl
                ? (UiServiceImpl) ActivityUtil.getUiService(startView.getContext()) : null;
        if (AppUtil.isLayoutDirectionRtl()) {
            updateParamForRtl(endRect, animatedRect, animatorViewLayouts, uiServiceImpl);
        } else {
            animatorViewLayouts.leftMargin = animatedRect.left;
        }
        animatorViewLayouts.bottomMargin = endRect.top + endRect.bottom - animatedRect.bottom;
        if (!CameraUtilHelper.isEmuiSettingNotchSwitchOn(thumbView.getContext())) {
            animatorViewLayouts.bottomMargin = endRect.top + endRect.bottom
                    - AppUtil.getStatusBarHeight() - animatedRect.bottom;
        }

        int orientation = StickerOrientationController.getStickerOrientation();
        // The fold at 180 overrides both formulas above, dropping the top offset and the status
        // bar correction.
        if (uiServiceImpl != null && uiServiceImpl.getUiType() == UiType.ALT_FOLD && orientation == 180) {
            animatorViewLayouts.bottomMargin = endRect.bottom - animatedRect.bottom;
        }
        return animatorViewLayouts;
    }

    /**
     * Positions the transition view on enterGalleryFinalRect. Size comes from the rect and
     * leftMargin from its left edge. bottomMargin is the rect's top with the notch switch on,
     * screenHeight - bottom with it off, and 0 on ALT_FOLD at sticker orientation 180. The view
     * then carries THUMBNAIL_TRANSITION_NAME but is transparent, invisible and empty, so it marks
     * a position without drawing anything.
     */
    private static void updateTransitinViewParams(Context activityContext, int screenHeight, Rect enterGalleryFinalRect, ImageView mTransitionView) {
        if (mTransitionView == null
                || !(mTransitionView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams animatorViewLayout = (RelativeLayout.LayoutParams) mTransitionView
                .getLayoutParams();
        animatorViewLayout.width = enterGalleryFinalRect.right
                - enterGalleryFinalRect.left;
        animatorViewLayout.height = enterGalleryFinalRect.bottom
                - enterGalleryFinalRect.top;
        animatorViewLayout.leftMargin = enterGalleryFinalRect.left;
        animatorViewLayout.bottomMargin = enterGalleryFinalRect.top;
        if (!CameraUtilHelper.isEmuiSettingNotchSwitchOn(activityContext)) {
            animatorViewLayout.bottomMargin = screenHeight
                    - enterGalleryFinalRect.bottom;
        }
        int orientation = StickerOrientationController.getStickerOrientation();
        if (ActivityUtil.getUiService(activityContext) instanceof UiServiceImpl) {
            UiServiceImpl uiServiceImpl = (UiServiceImpl) ActivityUtil.getUiService(activityContext);
            if (uiServiceImpl != null && uiServiceImpl.getUiType() == UiType.ALT_FOLD && orientation == 180) {
                animatorViewLayout.bottomMargin = 0;
            }
        }
        mTransitionView.setLeftTopRightBottom(enterGalleryFinalRect.left, enterGalleryFinalRect.top,
                enterGalleryFinalRect.right, enterGalleryFinalRect.bottom);
        mTransitionView.setLayoutParams(animatorViewLayout);
        mTransitionView.setTransitionName(THUMBNAIL_TRANSITION_NAME);

        mTransitionView.setBackgroundColor(Color.TRANSPARENT);
        mTransitionView.setVisibility(View.INVISIBLE);
        mTransitionView.setImageDrawable(null);
    }

    /**
     * Callback from doGalleryBackCameraAnimator, invoked once the fade ends and before the overlay
     * is hidden.
     */
    public interface GalleryBackCameraAnimationListener {
        /**
         * onAnimationEnd.
         */
        void onAnimationEnd();
    }
}
