/*
 * Plays the return-from-gallery transition: an overlay showing the last photo shrinks and slides
 * onto the camera's thumbnail holder while the photo fades out and a round thumbnail fades in.
 * playAnimation is the entry point. With no rect it runs startBackAnimation from a full-screen
 * overlay; with a rect it runs startDragAnimation from that rect. Both size the overlay in
 * setLayoutParameter, load bitmaps through setBitmap and initBitmap, then derive translation and
 * scale from the thumbnail-centre fields, which initThumbnailHolderLocation must have filled
 * first. The bitmap fields are shared across these steps and recycled when the move animation
 * ends. Tapping the overlay cancels the animation and opens the gallery; on the sub screen only
 * the thumbnail border is shown and a delayed hide is scheduled.
 */
package com.huawei.camera.controller;

import outline.shared.common.util.LogHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.ability.CarCameraUtil;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.ThumbnailControllerInterface;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.function.thumbnail.util.ThumbnailUtils;
import com.huawei.camera2.ui.model.NotchType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.uiservice.widget.thumbnail.RoundModeThumbnailBackground;
import com.huawei.camera2.uiservice.widget.thumbnail.SnapShotAnimation;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.util.BalProductUtil;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// this class is to manager animations of thumbnail.
// include the animations when launch camera-app and when enter gallery-app.
public class ActivityAnimationController implements ThumbnailControllerInterface {
    private static final String TAG = ActivityAnimationController.class.getSimpleName();
    /**
     * Durations below are in milliseconds; both fades are shorter than the 300 ms move, so the
     * photo-to-thumbnail swap finishes early in the motion.
     */
    private static final int THUMBNAIL_SHOW_ANIMATION_TIME = 100;
    private static final int GALLERY_HIDE_ANIMATION_TIME = 50;
    private static final int MOVE_TO_THUMBNAIL_ANIMATION_TIME = 300;
    private static final int DELAY_MILLIS = 500;
    /**
     * Multiplier used to take the centre of the overlay (half its width or height) when computing
     * how far it must travel.
     */
    private static final float DIVIDE = 0.5f;
    private static final int DOUBLE = 2;
    /**
     * Upper bound on how long the non-drag path blocks waiting for both background bitmap loads.
     */
    private static final long SET_BITMAP_TIMEOUT = 1000L;

    private ViewGroup layout;
    private ViewGroup thumbnailViewHolder;
    private ImageView thumbnailView;
    private ImageView photoView;
    /**
     * Full-size photo shown in the overlay; in the drag path initBitmap never assigns it, so it
     * keeps its earlier value, which is null after any completed animation.
     */
    private Bitmap lastBitmap;
    /**
     * Source for the round thumbnail; setBitmap gives up when this is null or recycled.
     */
    private Bitmap latestBitmap;
    private Bitmap roundBitmap;
    private CameraController cameraController;
    private TipsPlatformService tipService;
    /**
     * Assigned only in setAndStartAnimation, so overlay taps do nothing until the first move
     * animation has been built.
     */
    private AnimatorSet moveToThumbnailAnimators;
    private ObjectAnimator galleryHideAnimation;
    private ObjectAnimator thumbnailShowAnimation;

    // Thumbnail position on holder, in screen coordinate
    private float thumbnailScreenLocationX;
    /**
     * Stores the centre, not the corner: calculateThumbnailLocation adds half the holder size to
     * its top-left.
     */
    private float thumbnailScreenLocationY;
    // Thumbnail position on holder, in window coordinate
    private float thumbnailWindowLocationX;
    private float thumbnailWindowLocationY;

    /**
     * Stays null when the registered UserActionService does not also implement ActionCallback.
     */
    private UserActionService.ActionCallback userActionCallback;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Context context;
    /**
     * Run just before the camera is closed and the gallery is opened, and only when a gallery URI
     * was found.
     */
    private Runnable enterGalleryRunnable = null;


    /**
     * Constructor of ActivityAnimationController
     *
     * @param context
     *            the context of this application
     * @param cameraController
     *            camera controller
     * @param services
     *            the service related to UI
     */
    public ActivityAnimationController(Context context,
                                       CameraController cameraController, PlatformService services) {
        this.context = context;
        this.cameraController = cameraController;
        UserActionService userActionService = services.getService(UserActionService.class);
        if (userActionService instanceof UserActionService.ActionCallback) {
            this.userActionCallback = (UserActionService.ActionCallback) userActionService;
        }
        this.tipService = services.getService(TipsPlatformService.class);
        // init casts context to Activity and looks up the overlay views, so the context must be an
        // Activity whose layout contains those ids.
        init();
    }

    /**
     * Converts the holder's top-left into its centre in both coordinate spaces: with left 900 and
     * size 120 the X centre is 960. The drag animation uses the screen values and the back
     * animation the window values.
     */
    private void calculateThumbnailLocation(float size) {
        Rect thumbnailScreenLocation = DevkitUiUtil.getLocationOnScreen(thumbnailViewHolder);
        thumbnailScreenLocationX = thumbnailScreenLocation.left + size / 2.0f;
        thumbnailScreenLocationY = thumbnailScreenLocation.top + size / 2.0f;
        Rect thumbnailWindowLocation = DevkitUiUtil.getLocationInWindow(thumbnailViewHolder);
        thumbnailWindowLocationX = thumbnailWindowLocation.left + size / 2.0f;
        thumbnailWindowLocationY = thumbnailWindowLocation.top + size / 2.0f;
    }

    /**
     * Final on-screen side length of the thumbnail; it is the numerator of the end scale in both
     * start methods.
     */
    private int getThumbnailSize() {
        int size = BalProductUtil.isInBalSubScreen()
                ? AppUtil.getDimensionPixelSize(R.dimen.round_mode_thumbnail_size_without_border)
                : AppUtil.getDimensionPixelSize(R.dimen.thumbnail_and_switcher_frame_width);
        return size;
    }

    /**
     * Builds the hide animation lazily inside the runnable, so it reads the views as they are when
     * it runs, not when it is posted.
     */
    private void hideThumbnailLater() {
        Runnable hideThumbnailRunnable = () -> {
            Log.info(TAG, "hideThumbnailLater: running hideThumbnailRunnable");
            ThumbnailView thumbView = thumbnailViewHolder.findViewById(R.id.round_mode_thumbnail);
            if (thumbView == null) {
                Log.error(TAG, "hideThumbnailLater: thumbView is null");
                return;
            }
            Drawable borderDrawable = null;
            if (thumbnailViewHolder != null) {
                RoundModeThumbnailBackground borderView = (RoundModeThumbnailBackground) thumbnailViewHolder
                        .findViewById(R.id.round_mode_thumbnail_background_view);
                if (borderView != null) {
                    borderDrawable = borderView.getDrawable();
                }
            }
            // A null border drawable is passed through when the background view is absent.
            SnapShotAnimation.doAnimation(SnapShotAnimation.buildHideThumbnailAnimatorInfo(thumbView, borderDrawable));
        };

        Handler handler = SnapShotAnimation.getMainHandler();
        // If SnapShotAnimation has no main handler, nothing is scheduled and the thumbnail stays
        // visible.
        if (handler != null) {
            handler.postDelayed(hideThumbnailRunnable,
                    SnapShotAnimation.getRoundModeThumbnailHideTime());
        }
    }

    private void init() {
        layout = ((Activity) context).findViewById(R.id.gallery_to_camera_layout);
        photoView = ((Activity) context).findViewById(R.id.gallery_image);
        thumbnailView = ((Activity) context).findViewById(R.id.thumbnail_image);
        initAnimator();
        // Cancelling a running set ends the move animator, whose end listener hides the overlay
        // and recycles the bitmaps before the gallery is opened.
        layout.setOnClickListener(view -> {
            Log.debug(TAG, "onClick gotoGallery");
            if (moveToThumbnailAnimators != null) {
                moveToThumbnailAnimators.cancel();
                Log log = Log.begin(TAG, "Thumbnail animator OnClickListener.onClick");
                // The gallery is opened only when this preparation step returns true.
                if (Util.goToGalleryPrepare(context, null, tipService)) {
                    onClickListenerVoid(thumbnailViewHolder);
                }
                log.end();
            }
        });
    }

    /**
     * The two alpha animators are created once and reused by each AnimatorSet built in
     * setAndStartAnimation.
     */
    private void initAnimator() {
        galleryHideAnimation = ObjectAnimator.ofFloat(photoView, "alpha", 1f, 0f);
        galleryHideAnimation.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.cubic_bezier_interpolator_33_33));
        galleryHideAnimation.setDuration(GALLERY_HIDE_ANIMATION_TIME);
        thumbnailShowAnimation = ObjectAnimator.ofFloat(thumbnailView, "alpha", 0f, 1f);
        thumbnailShowAnimation.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.cubic_bezier_interpolator_33_33));
        thumbnailShowAnimation.setDuration(THUMBNAIL_SHOW_ANIMATION_TIME);
    }

    /**
     * The drag path loads only latestBitmap, synchronously. The back path loads both bitmaps in
     * parallel on two executors, counting down a latch of 2. When lastBmp is supplied, both fields
     * get that same object, which setBitmap must account for when rotating.
     */
    private void initBitmap(Uri uri, Bitmap lastBmp, boolean isDrag) {
        if (isDrag) {
            Bundle extras = ActivityUtil.getCameraEnvironment(context).get(Bundle.class);
            latestBitmap = lastBmp == null ? ThumbnailUtils.getLatestThumbnail(
                    context.getContentResolver(), context, extras) : lastBmp;
        } else {
            CountDownLatch latch = new CountDownLatch(2);
            Runnable getGalleryReturnBitmapRunnable = () -> {
                Log log = Log.begin(TAG, "getGalleryReturnBitmap");
                lastBitmap = lastBmp == null ? ThumbnailUtils.getGalleryReturnBitmap(
                        context.getContentResolver(), context, uri) : lastBmp;
                log.end();
                latch.countDown();
            };
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(getGalleryReturnBitmapRunnable);
            Runnable getLatestThumbnailRunnable = () -> {
                Log log = Log.begin(TAG, "getLatestThumbnail");
                Bundle extras = ActivityUtil.getCameraEnvironment(context).get(Bundle.class);
                latestBitmap = lastBmp == null ? ThumbnailUtils.getLatestThumbnail(
                        context.getContentResolver(), context, extras) : lastBmp;
                log.end();
                latch.countDown();
            };
            HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(getLatestThumbnailRunnable);
            try {
                // The boolean result is ignored: after a timeout the code continues with whatever
                // the fields hold, and setBitmap then bails out if latestBitmap is still null.
                latch.await(SET_BITMAP_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // On interruption the method returns without waiting further, with the same
                // consequence as a timeout.
                Log.info(TAG, "getBitMap succeed" + e.getMessage());
            }
        }
    }

    /**
     * Marks the gallery as started before resolving the URI, then clears the mark again if no URI
     * exists, so a failed lookup leaves no stale flag.
     */
    private void onClickListenerVoid(View view) {
        Util.setIsHasStartGalley(true);
        userActionCallback.onAction(UserActionService.UserAction.ACTION_ENTER_GALLERY, null);
        Bundle extras = ActivityUtil.getCameraEnvironment(context).get(Bundle.class);
        Uri uri = Util.getUri(context, extras);
        if (uri != null) {
            Log.debug(TAG, "uri is " + uri.toString());
            if (enterGalleryRunnable != null) {
                enterGalleryRunnable.run();
            }
            // Test runs driven by the platform monkey keep the camera open; otherwise it is closed
            // asynchronously before the gallery launches.
            if (ActivityManager.isUserAMonkey()) {
                Log.info(TAG, "This is a test user, do not need close camera");
            } else {
                cameraController.closeCameraAsync();
            }
            Log log = Log.begin(TAG, "goToGallery");
            // The passed view is the thumbnail holder, used by goToGallery as the source of the
            // launch.
            Util.goToGallery(context, extras, uri, view);
            log.end();
            handler.postDelayed(() -> {
            }, DELAY_MILLIS);
        } else {
            Util.setIsHasStartGalley(false);
        }
    }

    /**
     * Rotates 90 degrees about the centre, so a 400x300 bitmap becomes 300x400. The input is
     * recycled when a new bitmap is returned, so callers must use only the returned reference.
     */
    private Bitmap rotateBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(90, bitmap.getWidth() / (float) DOUBLE,
                bitmap.getHeight() / (float) DOUBLE);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        if (rotateBitmap != bitmap) {
            bitmap.recycle();
        }
        return rotateBitmap;
    }

    /**
     * One animator moves and scales the overlay from its laid-out position by the given deltas; it
     * runs together with the two fades. The listener hides the real holder at start so only the
     * overlay's thumbnail is visible, then reveals it and frees all three bitmaps at the end.
     */
    private void setAndStartAnimation(float transX, float transY, float scale) {
        PropertyValuesHolder propertyTranslateX = PropertyValuesHolder.ofFloat("translationX", 0.0f, transX);
        PropertyValuesHolder propertyTranslateY = PropertyValuesHolder.ofFloat("translationY", 0.0f, transY);
        PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, scale);
        PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, scale);
        PropertyValuesHolder propertyScaleRatio = PropertyValuesHolder.ofFloat("scaleRatio", 1.0f, scale);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(layout, propertyTranslateX,
                propertyTranslateY, propertyScaleX, propertyScaleY, propertyScaleRatio);
        objectAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.gallery_to_camera_interpolator_type_a));
        objectAnimator.setDuration(MOVE_TO_THUMBNAIL_ANIMATION_TIME);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (thumbnailViewHolder != null) {
                    thumbnailViewHolder.setVisibility(View.VISIBLE);
                }
                photoView.setImageBitmap(null);
                thumbnailView.setImageBitmap(null);
                layout.setVisibility(View.GONE);
                if (lastBitmap != null && !lastBitmap.isRecycled()) {
                    lastBitmap.recycle();
                    lastBitmap = null;
                }
                if (latestBitmap != null && !latestBitmap.isRecycled()) {
                    latestBitmap.recycle();
                    latestBitmap = null;
                }
                if (roundBitmap != null && !roundBitmap.isRecycled()) {
                    roundBitmap.recycle();
                    roundBitmap = null;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (thumbnailViewHolder != null) {
                    thumbnailViewHolder.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Each call builds a new set and replaces the reference the click listener cancels.
        moveToThumbnailAnimators = new AnimatorSet();
        moveToThumbnailAnimators.playTogether(galleryHideAnimation, thumbnailShowAnimation, objectAnimator);
        moveToThumbnailAnimators.start();
    }

    /**
     * Returns false when the overlay is missing or no thumbnail source could be loaded; both start
     * methods then hide the overlay.
     */
    private boolean setBitmap(Uri uri, Bitmap lastBmp, boolean isDrag) {
        if (layout == null) {
            return false;
        }
        Log log = Log.begin(TAG, "setBitmap");
        initBitmap(uri, lastBmp, isDrag);
        if (latestBitmap == null || latestBitmap.isRecycled()) {
            return false;
        }
        // The round bitmap is derived before any rotation and then rotated separately below.
        roundBitmap = ThumbnailUtils.getRoundBitmap(latestBitmap);
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            // If both fields point to one bitmap, rotating it twice would recycle it after the
            // first pass, so the first rotation's result is reused for both.
            boolean isSameBitmap = lastBitmap == latestBitmap;
            lastBitmap = rotateBitmap(lastBitmap);
            latestBitmap = isSameBitmap ? lastBitmap : rotateBitmap(latestBitmap);
            roundBitmap = rotateBitmap(roundBitmap);
        }
        // Photo preference: the gallery bitmap if present; otherwise the thumbnail source in the
        // back path. In the drag path with no photo, the image view is left unchanged.
        if (lastBitmap != null) {
            photoView.setImageBitmap(lastBitmap);
        } else if (!isDrag) {
            photoView.setImageBitmap(latestBitmap);
        } else {
            Log.pass();
        }
        thumbnailView.setImageBitmap(roundBitmap);
        log.end();
        return true;
    }

    /**
     * size is the side of the square thumbnail image inside the overlay. The back path passes the
     * activity width, and the later scale shrinks it to thumbnail size. With a null rect the
     * overlay fills its parent; otherwise it sits at the rect.
     */
    private void setLayoutParameter(int size, Rect lastRect) {
        layout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams thumbnailLpm = (RelativeLayout.LayoutParams) thumbnailView.getLayoutParams();
        thumbnailLpm.width = size;
        thumbnailLpm.height = size;
        thumbnailView.setLayoutParams(thumbnailLpm);
        RelativeLayout.LayoutParams layoutLpm = null;
        if (layout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            layoutLpm = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        }
        // The thumbnail size has already been applied even when this early return skips the
        // overlay placement.
        if (layoutLpm == null) {
            return;
        }
        if (lastRect == null) {
            layoutLpm.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutLpm.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutLpm.setMargins(0, 0, 0, 0);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            layoutLpm.width = lastRect.right - lastRect.left;
            layoutLpm.height = lastRect.bottom - lastRect.top;
            UiInfo info = (UiInfo) LogHelper.getUiInfo(context);
            // Shifts left by half the curved-edge width, so a rect left of 100 with a curved width
            // of 40 gives a margin of 80; it also moves up by the notch height when the notch lies
            // outside the activity.
            int left = lastRect.left - info.curvedWidth / 2;
            int top = NotchType.NOTCH_OUTSIDE_ACTIVITY == info.notchType ? lastRect.top - info.notchHeight
                    : lastRect.top;
            layoutLpm.setMargins(left, top, 0, 0);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        layout.setLayoutParams(layoutLpm);
        // Resets the starting state of the fades, so a previous run's end alphas don't carry over.
        photoView.setAlpha(1.0f);
        thumbnailView.setAlpha(0.0f);
    }

    /**
     * Does nothing when the holder is null, the background view is missing or it is of another
     * type; the final map is used only for its side effect.
     */
    private void showThumbBackgroundAndBorder() {
        Optional.ofNullable(thumbnailViewHolder)
                .map(thumbHolder -> thumbHolder.findViewById(R.id.round_mode_thumbnail_background_view))
                .map(backgroundView -> {
                    if (backgroundView instanceof RoundModeThumbnailBackground) {
                        ((RoundModeThumbnailBackground) backgroundView).setBorderVisibility(View.VISIBLE);
                        ((RoundModeThumbnailBackground) backgroundView).setBorderAlpha(1.0f);
                    }
                    return backgroundView;
                });
    }

    private void startBackAnimation(Uri uri, Bitmap lastBmp) {
        // Car products get no transition and the overlay is left untouched.
        if (CarCameraUtil.isCarProduct()) {
            return;
        }
        UiInfo info = (UiInfo) LogHelper.getUiInfo(context);
        int width = info.activityWidth;
        int height = info.activityHeight;
        setLayoutParameter(width, null);
        if (!setBitmap(uri, lastBmp, false)) {
            layout.setVisibility(View.GONE);
            return;
        }
        // Moves the overlay centre onto the thumbnail centre: for a 1080x2340 activity and a
        // thumbnail centre at (900, 2100), transX = 360 and transY = 930. With a 120 px thumbnail
        // the scale is 120 / 1080, about 0.111.
        float transX = thumbnailWindowLocationX - width * DIVIDE;
        float transY = thumbnailWindowLocationY - height * DIVIDE;
        float scale = getThumbnailSize() / (float) width;
        setAndStartAnimation(transX, transY, scale);
    }

    private void startDragAnimation(Uri uri, Bitmap lastBmp, Rect rect) {
        if (CarCameraUtil.isCarProduct()) {
            return;
        }
        // The rect is first mapped into layout coordinates; a zero width or height stops here
        // before any view is changed.
        Rect lastRect = LandscapeUtil.getLayoutRect(rect);
        Log.debug(TAG, "lastRect = " + lastRect);
        int width = lastRect.right - lastRect.left;
        int height = lastRect.bottom - lastRect.top;
        if (height == 0 || width == 0) {
            return;
        }
        setLayoutParameter(Math.min(width, height), lastRect);
        if (!setBitmap(uri, lastBmp, true)) {
            layout.setVisibility(View.GONE);
            return;
        }
        // Screen coordinates are used because the rect is on screen. A rect at left 0, top 500,
        // 1080 wide and 800 high has its centre at (540, 900). With the thumbnail at (900, 2100)
        // that gives a move of (360, 1200) and a scale of 120 / 800 = 0.15, the shorter side
        // matching the square thumbnail.
        float transX = thumbnailScreenLocationX - (DIVIDE * width + lastRect.left);
        float transY = thumbnailScreenLocationY - (DIVIDE * height + lastRect.top);
        float scale = getThumbnailSize() / (float) Math.min(width, height);
        setAndStartAnimation(transX, transY, scale);
    }

    /**
     * Must run after the holder has been laid out and before playAnimation, or the centre fields
     * stay at 0 and the overlay animates toward the corner.
     */
    public void initThumbnailHolderLocation() {
        if (BalProductUtil.isInBalSubScreen()) {
            if (context instanceof Activity) {
                thumbnailViewHolder = ((Activity) context).findViewById(R.id.round_mode_thumbnail_layout);
            }
            calculateThumbnailLocation(AppUtil.getDimensionPixelSize(R.dimen.round_mode_thumbnail_layout_size));
        } else {
            if (context instanceof Activity) {
                thumbnailViewHolder = ((Activity) context).findViewById(R.id.lyt_thumbnail_view_holder);
            }
            calculateThumbnailLocation(AppUtil.getDimensionPixelSize(R.dimen.thumbnail_and_switcher_frame_width));
            // On this product type the window X replaces the screen X, so the drag path also
            // targets the window-relative horizontal position.
            if (ProductTypeUtil.isOutFoldProduct()) {
                thumbnailScreenLocationX = thumbnailWindowLocationX;
            }
        }
    }

    /**
     * Play animation.
     *
     * @param uri
     *            Uri of image
     * @param bitmap
     *            Input bitmap
     * @param rect
     *            Last rect of drag image animation
     */
    public void playAnimation(Uri uri, Bitmap bitmap, Rect rect) {
        // On the sub screen no overlay animation runs; the border is shown at full alpha and the
        // thumbnail is hidden after SnapShotAnimation's delay.
        if (BalProductUtil.isInBalSubScreen()) {
            Log.debug(TAG, "Don't play gallery back to camera animation if it's in Bali sub screen.");
            showThumbBackgroundAndBorder();
            hideThumbnailLater();
        } else {
            // A null rect means a plain return from the gallery; a non-null rect is the last
            // position of a dragged image.
            if (rect == null) {
                startBackAnimation(uri, bitmap);
            } else {
                startDragAnimation(uri, bitmap, rect);
            }
        }
    }

    @Override
    public void updateThumbnail(Bitmap bitmap) {

    }

    @Override
    public void updateThumbnail(Bitmap roundThumbnail, ThumbnailType type) {

    }

    @Override
    public void setOnEnterGalleryCallback(Runnable callback) {
        // Each call replaces the previous callback, and passing null removes it.
        this.enterGalleryRunnable = callback;
    }

    @Override
    public void hideThumbnailView() {
    }

    @Override
    public void dealMirrorThumbnail() {
        Log.debug(TAG, "dealMirrorThumbnail: no mirror thumbnail kept");
    }

    @Override
    public void showThumbnailView() {
    }
}
