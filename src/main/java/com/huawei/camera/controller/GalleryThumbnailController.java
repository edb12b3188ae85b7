/*
 * Drives the transition from the gallery back to the camera and opens the gallery when the
 * thumbnail container is tapped. initViews records where the thumbnail slot sits on screen
 * (imageLeft, imageTop, imageRight), plus the fold state and display mode.
 * playBackToCameraAnimation then either calls startAnimation at once or defers it through a
 * size-change listener on the main view page. startAnimation remaps the gallery's rect for the
 * current orientation, loads and rotates the bitmaps, places the container at that rect, and plays
 * a 300 ms translate, radius and rect animation toward the slot. The bitmap fields are shared by
 * the static loaders, startAnimation and recycleBitmaps. initViews has to run first, or the target
 * coordinates stay at zero.
 */
package com.huawei.camera.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import app.thumbnail.GalleryThumbnailHelper;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.ThumbnailControllerInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.model.NotchType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.uiservice.widget.thumbnail.RoundModeThumbnailBackground;
import com.huawei.camera2.uiservice.widget.thumbnail.SnapShotAnimation;
import com.huawei.camera2.uiservice.widget.thumbnail.SnapShotAnimationConfig;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.GalleryInteractUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.Util;

import surfaceinfo.FeatureSwitch;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;

/**
 * The interface's update, show, hide and mirror methods do nothing here. The work is done by the
 * click path, startAnimation and the static helpers that lambdas call.
 */
public final class GalleryThumbnailController implements ThumbnailControllerInterface {
    /**
     * Runs in onThumbnailClick after a media Uri is found and before the camera is closed. While
     * it is null, nothing runs.
     */
    private Runnable enterGalleryCallback = null;
    /**
     * Main-looper handler that posts GalleryFlagResetter 500 ms after the gallery is launched.
     */
    private Handler mainHandler;
    /**
     * Every AnimatorSet built by startAnimation reuses this single interpolator instance.
     */
    private com.huawei.dynamicanimation.interpolator.SpringInterpolator interpolator = new com.huawei.dynamicanimation.interpolator.SpringInterpolator(228.0f, 30.0f);
    /**
     * Set by loadLatestThumbnail or startAnimation. Its rotation never recycles the source,
     * because at that point it may still be the bitmap the caller passed in.
     */
    private Bitmap mLatestBitmap;
    /**
     * Of the three bitmaps, only this one is rotated with recycleSource set to true.
     */
    private Bitmap mThumbnailBitmap;
    /**
     * Display mode captured by initViews on out-fold products. playBackToCameraAnimation compares
     * it with the current mode to decide whether to wait for a size change.
     */
    private int mode;
    /**
     * The set from the last startAnimation call. A click cancels it, and while it is still null a
     * click does nothing.
     */
    private AnimatorSet animatorSet;
    MainViewPage mainViewPage;
    /**
     * Holds the most recent ImageTransitionEndListener registered on mainViewPage.
     */
    AnimatorListenerAdapter sizeChangeAnimListener;
    /**
     * Fold state recorded by initViews. startAnimation compares it with the current state to
     * detect the 1 to 3 and 3 to 1 changes.
     */
    private int foldState;

    private UiServiceInterface uiService;
    private Context context;

    private CameraController cameraController;
    private UserActionService.ActionCallback actionCallback;
    private TipsPlatformService tipsService;
    private Handler deviceThreadHandler;

    /**
     * Parent of the thumbnail slot, chosen in initViews. Its screen position sets the animation
     * target, and it is passed to goToGallery.
     */
    ViewGroup thumbnailParent;
    /**
     * The container that is resized, placed and translated during the return animation. Its click
     * listener opens the gallery.
     */
    ViewGroup thumbnailContainer;

    Rectangle2CircleView mRectangleCircleView;
    private View placeholderView;
    /**
     * Rotation in degrees, set through setCameraDirection. Only 90, 180 and 270 change how
     * startAnimation remaps the rect and rotates the bitmaps.
     */
    private int cameraDirection;
    /**
     * Bitmap returned by the gallery. When it is non-null it is shown instead of mLatestBitmap.
     */
    private Bitmap mGalleryReturnBitmap;

    /**
     * Does nothing. Thumbnails reach the UI through updateUiThumbnail instead.
     */
    @Override // com.huawei.camera2.api.uiservice.ThumbnailControllerInterface
    public final void updateThumbnail(Bitmap bitmap) {
    }

    @Override // com.huawei.camera2.api.uiservice.ThumbnailControllerInterface
    public final void updateThumbnail(Bitmap bitmap, ThumbnailControllerInterface.ThumbnailType type) {
    }

    @Override // com.huawei.camera2.api.uiservice.ThumbnailControllerInterface
    public final void hideThumbnailView() {
    }

    @Override // com.huawei.camera2.api.uiservice.ThumbnailControllerInterface
    public final void showThumbnailView() {
    }

    @Override // com.huawei.camera2.api.uiservice.ThumbnailControllerInterface
    public final void dealMirrorThumbnail() {
    }

    /**
     * Looks up the container, the animated view and the placeholder by id in the activity, so the
     * activity's layout must already be set.
     */
    public GalleryThumbnailController(@NonNull Activity activity, @NonNull CameraController cameraController, @NonNull PlatformService platformService) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.context = activity;
        this.cameraController = cameraController;
        UserActionService userActionService = platformService.getService(UserActionService.class);
        // If the service does not implement ActionCallback, actionCallback stays null.
        if (userActionService instanceof UserActionService.ActionCallback) {
            this.actionCallback = (UserActionService.ActionCallback) userActionService;
        }
        this.tipsService = platformService.getService(TipsPlatformService.class);
        this.uiService = ActivityUtil.getUiService(this.context);
        this.deviceThreadHandler = HandlerThreadUtil.getDeviceThreadHandler(this.context);
        this.thumbnailContainer = (ViewGroup) ((Activity) this.context).findViewById(2131362511);
        this.mRectangleCircleView = (Rectangle2CircleView) this.thumbnailContainer.findViewById(2131363154);
        this.placeholderView = this.thumbnailContainer.findViewById(2131363182);
        // The placeholder starts hidden and startAnimation hides it again before the transition
        // plays.
        this.placeholderView.setVisibility(View.GONE);
        // On car devices no click listener is attached, so tapping the container does not open the
        // gallery.
        if (!FeatureSwitch.isCarDevice()) {
            this.thumbnailContainer.setOnClickListener(view -> onThumbnailClick(this));
        }
    }

    /**
     * Static form so that startAnimation can post it to the main thread as a lambda.
     */
    public static void updateUiThumbnail(GalleryThumbnailController controller, Bitmap bitmap) {
        controller.uiService.updateThumbnail(bitmap);
    }

    /**
     * Uses the given bitmap when it is non-null, otherwise queries the latest thumbnail. The latch
     * is counted down only after mLatestBitmap is assigned, so a thread waiting on it sees the
     * field set.
     */
    public static void loadLatestThumbnail(GalleryThumbnailController controller, Bitmap bitmap, CountDownLatch latch) {
        Log begin = Log.begin("m", "getLatestThumbnail");
        Bundle bundle = ActivityUtil.getCameraEnvironment(controller.context).get(Bundle.class);
        controller.mLatestBitmap = bitmap == null ? GalleryThumbnailHelper.getLatestThumbnail(controller.context.getContentResolver(), controller.context, bundle) : bitmap;
        begin.end();
        latch.countDown();
    }

    /**
     * Posted 3000 ms later from playBackToCameraAnimation. Scale, alpha and translate are all
     * disabled, so only the HIDE animation type acts on the thumbnail view.
     */
    public static void hideThumbnailLater(GalleryThumbnailController controller) {
        Log.info("m", "hideThumbnailLater: running hideThumbnailRunnable");
        ThumbnailView thumbnailView = (ThumbnailView) controller.thumbnailParent.findViewById(2131363188);
        if (thumbnailView == null) {
            Log.error("m", "hideThumbnailLater: thumbView is null");
        } else {
            ViewGroup parent = controller.thumbnailParent;
            ImageView background;
            Drawable drawable;
            // The background drawable is optional and stays null when the parent or the background
            // view is missing.
            if (parent != null && (background = (RoundModeThumbnailBackground) parent.findViewById(2131363189)) != null) {
                drawable = background.getDrawable();
            } else {
                drawable = null;
            }
            SnapShotAnimationConfig.Builder builder = new SnapShotAnimationConfig.Builder();
            builder.setThumbnailView(thumbnailView);
            builder.setBackgroundDrawable(drawable);
            builder.setScaleEnabled(false);
            builder.setAlphaEnabled(false);
            builder.setTranslateEnabled(false);
            builder.setAnimType(SnapShotAnimation.RoundModeThumAnimType.HIDE);
            SnapShotAnimation.playRoundModeAnimation(builder.build());
        }
    }

    /**
     * Follows the same pattern as loadLatestThumbnail: a non-null bitmap is used as is, otherwise
     * one is loaded for the Uri, then the latch is counted down.
     */
    public static void loadGalleryReturnBitmap(GalleryThumbnailController controller, Bitmap bitmap, Uri uri, CountDownLatch latch) {
        Log begin = Log.begin("m", "getGalleryReturnBitmap");
        controller.mGalleryReturnBitmap = bitmap == null ? GalleryThumbnailHelper.getGalleryBitmap(controller.context.getContentResolver(), controller.context, uri, false) : bitmap;
        begin.end();
        latch.countDown();
    }

    /**
     * Runs only while an animator set exists; it cancels that set first. If goToGalleryPrepare
     * fails, nothing else happens.
     */
    public static void onThumbnailClick(GalleryThumbnailController controller) {
        Log.debug("m", "onClick gotoGallery");
        AnimatorSet animatorSet = controller.animatorSet;
        if (animatorSet != null) {
            animatorSet.cancel();
            Log begin = Log.begin("m", "Thumbnail animator OnClickListener.onClick");
            if (Util.goToGalleryPrepare(controller.context, controller.deviceThreadHandler, controller.tipsService)) {
                ViewGroup viewGroup = controller.thumbnailParent;
                // The flag is raised before the Uri lookup and lowered again when no Uri is found.
                Util.setIsHasStartGalley(true);
                controller.actionCallback.onAction(UserActionService.UserAction.ACTION_ENTER_GALLERY, null);
                Bundle bundle = ActivityUtil.getCameraEnvironment(controller.context).get(Bundle.class);
                Uri uri = Util.getUri(controller.context, bundle);
                if (uri != null) {
                    Log.debug("m", "uri is " + uri.toString());
                    Runnable callback = controller.enterGalleryCallback;
                    if (callback != null) {
                        callback.run();
                    }
                    // Monkey test runs keep the camera open, so the test can carry on.
                    if (ActivityManager.isUserAMonkey()) {
                        Log.info("m", "This is a test user, do not need close camera");
                    } else {
                        controller.cameraController.closeCameraAsync();
                    }
                    Log begin2 = Log.begin("m", "goToGallery");
                    Util.goToGallery(controller.context, bundle, uri, viewGroup);
                    begin2.end();
                    // The delayed reset follows the launch by 500 ms.
                    controller.mainHandler.postDelayed(new GalleryFlagResetter(), 500L);
                } else {
                    Util.setIsHasStartGalley(false);
                }
            }
            begin.end();
        }
    }

    /**
     * Each bitmap that is non-null and not yet recycled is recycled and its field nulled. Fields
     * already recycled are left as they are.
     */
    final void recycleBitmaps() {
        Bitmap bitmap = this.mGalleryReturnBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.mGalleryReturnBitmap.recycle();
            this.mGalleryReturnBitmap = null;
        }
        Bitmap bitmap2 = this.mLatestBitmap;
        if (bitmap2 != null && !bitmap2.isRecycled()) {
            this.mLatestBitmap.recycle();
            this.mLatestBitmap = null;
        }
        Bitmap bitmap3 = this.mThumbnailBitmap;
        if (bitmap3 != null && !bitmap3.isRecycled()) {
            this.mThumbnailBitmap.recycle();
            this.mThumbnailBitmap = null;
        }
        Rectangle2CircleView rectangle2CircleView = this.mRectangleCircleView;
        if (rectangle2CircleView != null) {
            // Clearing the drawable stops the view from drawing a bitmap that was just recycled.
            rectangle2CircleView.setImageDrawable(null);
        }
    }

    /**
     * Rotates about the bitmap centre. The source bitmap is recycled only when recycleSource is true and
     * createBitmap returned a new instance. Returning the same instance when no transform is
     * needed must never recycle the result.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean recycleSource) {
        // A null input returns null, so rotating a field that was never loaded is harmless.
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The pivot is the centre. For a 1080x720 bitmap the rotation is about (540, 360).
        matrix.setRotate((float) degrees, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
        // With a 90 or 270 degree matrix the result has swapped sides, so 1080x720 becomes
        // 720x1080.
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (createBitmap != bitmap && recycleSource) {
            bitmap.recycle();
        }
        return createBitmap;
    }

    /**
     * Maps the gallery's return rect into camera coordinates, loads the image, sizes and places
     * the container at that rect, then animates it toward the thumbnail slot. startRadius is the starting
     * corner radius and galleryDirection is the gallery orientation index.
     */
    final void startAnimation(Uri uri, Bitmap bitmap, Rect rect, float startRadius, int galleryDirection) {
        // rect2 aliases the caller's Rect, so the Alta-folded branch changes that Rect in place.
        // The other branches build a new Rect.
        Rect rect2 = rect;
        boolean imageShown;
        int topMargin;
        Bitmap bitmap2;
        float translationX;
        Log.debug("m", "returnRect:{},galleryDirection:{},cameraDirection:{}", rect, Integer.valueOf(galleryDirection), Integer.valueOf(this.cameraDirection));
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            // Mirrors vertically, and horizontally only in LTR. Example: screen height 2000, top
            // 100, bottom 400 gives height 300, top 1600, bottom 1900.
            if (AltProductUtil.isAltaFolded()) {
                int rectHeight = rect2.bottom - rect2.top;
                rect2.top = AppUtil.getScreenHeight() - rect2.bottom;
                rect2.bottom = rect2.top + rectHeight;
                if (!AppUtil.isLayoutDirectionRtl()) {
                    int rectWidth = rect2.right - rect2.left;
                    rect2.left = AppUtil.getScreenWidth() - rect2.right;
                    rect2.right = rect2.left + rectWidth;
                }
            }
        } else if (!(galleryDirection == 0 || galleryDirection == 2)) {
            int direction = this.cameraDirection;
            // Example: screen width 1080 and rect (100, 200, 400, 600) give Rect(480, 100, 880,
            // 400).
            if (direction == 270) {
                int screenWidth = AppUtil.getScreenWidth() - rect.top;
                int screenWidth2 = AppUtil.getScreenWidth() - rect.bottom;
                rect2 = new Rect(screenWidth2, rect.left, screenWidth, rect.right);
            } else if (direction == 90) {
                int top = ((UiInfo) ZoomTypeAdapter.currentUiInfo(this.context)).mainViewHeight - rect.right;
                int bottom = ((UiInfo) ZoomTypeAdapter.currentUiInfo(this.context)).mainViewHeight - rect.left;
                rect2 = new Rect(rect.top, top, rect.bottom, bottom);
            }
        }
        Log.debug("m", "startAnimation startRect = " + rect2 + ";lastRect = " + rect);
        int startWidth = rect2.right - rect2.left;
        int startHeight = rect2.bottom - rect2.top;
        // A zero width or height skips everything: the container is left as it is and no animation
        // starts.
        if (startHeight != 0 && startWidth != 0) {
            if (this.thumbnailContainer != null) {
                Log begin = Log.begin("m", "setBitmap");
                Bundle bundle = ActivityUtil.getCameraEnvironment(this.context).get(Bundle.class);
                Bitmap bitmap3 = bitmap;
                if (bitmap == null) {
                    bitmap3 = GalleryThumbnailHelper.getLatestThumbnail(this.context.getContentResolver(), this.context, bundle);
                }
                this.mLatestBitmap = bitmap3;
                // Both a missing bitmap and a recycled one lead to the failure path below, which
                // hides the container and recycles.
                if (bitmap3 == null || bitmap3.isRecycled()) {
                    Log.info("m", "latestBitmap is null");
                    begin.end();
                    imageShown = false;
                } else {
                    // A 180 rotation happens only when the main view is rotated 90 anticlockwise
                    // and the camera direction is 180. Otherwise camera 270 rotates by 90, camera
                    // 90 rotates by 270, and any other value leaves the bitmaps unrotated.
                    if (!LandscapeUtil.isMainViewRotate90Acw() || this.cameraDirection != 180) {
                        int i11 = this.cameraDirection;
                        if (i11 != 270) {
                            if (i11 != 90) {
                                Log.pass();
                            } else {
                                this.mGalleryReturnBitmap = rotateBitmap(this.mGalleryReturnBitmap, 270, false);
                                this.mLatestBitmap = rotateBitmap(this.mLatestBitmap, 270, false);
                                this.mThumbnailBitmap = rotateBitmap(this.mThumbnailBitmap, 270, true);
                            }
                        } else {
                            this.mGalleryReturnBitmap = rotateBitmap(this.mGalleryReturnBitmap, 90, false);
                            this.mLatestBitmap = rotateBitmap(this.mLatestBitmap, 90, false);
                            this.mThumbnailBitmap = rotateBitmap(this.mThumbnailBitmap, 90, true);
                        }
                    } else {
                        this.mGalleryReturnBitmap = rotateBitmap(this.mGalleryReturnBitmap, 180, false);
                        this.mLatestBitmap = rotateBitmap(this.mLatestBitmap, 180, false);
                        this.mThumbnailBitmap = rotateBitmap(this.mThumbnailBitmap, 180, true);
                    }
                    if (this.mRectangleCircleView != null) {
                        Rectangle2CircleView rectangle2CircleView = this.mRectangleCircleView;
                        Bitmap bitmap4 = this.mGalleryReturnBitmap;
                        if (bitmap4 == null) {
                            Log.pass();
                            bitmap2 = this.mLatestBitmap;
                        } else {
                            bitmap2 = bitmap4;
                        }
                        rectangle2CircleView.setImageBitmap(bitmap2);
                        begin.end();
                        imageShown = true;
                    } else {
                        imageShown = false;
                    }
                }
            } else {
                imageShown = false;
            }
            // When no image could be set, the container is hidden and all bitmaps are released, so
            // nothing stale stays on screen.
            if (!imageShown) {
                this.thumbnailContainer.setVisibility(View.GONE);
                recycleBitmaps();
                return;
            }
            GalleryInteractUtil.releaseGalleryBitmap();
            ViewGroup viewGroup = this.thumbnailContainer;
            if (viewGroup != null) {
                viewGroup.setVisibility(View.VISIBLE);
                // Disabling the container stops its click listener from firing during the
                // animation.
                this.thumbnailContainer.setEnabled(false);
            }
            View view = this.placeholderView;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            Rectangle2CircleView rectangle2CircleView2 = this.mRectangleCircleView;
            if (rectangle2CircleView2 != null) {
                rectangle2CircleView2.setVisibility(View.VISIBLE);
            }
            // Only LinearLayout params are resized. The start size equals the remapped gallery
            // rect.
            if (this.mRectangleCircleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.mRectangleCircleView.getLayoutParams();
                layoutParams.width = startWidth;
                layoutParams.height = startHeight;
                this.mRectangleCircleView.setLayoutParams(layoutParams);
            }
            // The margins put the container's top-left at the rect. Example: rect.left 100 with
            // curvedWidth 40 gives leftMargin 80.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.thumbnailContainer.getLayoutParams();
            if (layoutParams2 != null) {
                layoutParams2.width = startWidth;
                layoutParams2.height = startHeight;
                UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(this.context);
                int leftMargin = rect2.left - (uiInfo.curvedWidth / 2);
                if (uiInfo.notchType == NotchType.NOTCH_OUTSIDE_ACTIVITY) {
                    topMargin = rect2.top - uiInfo.notchHeight;
                } else {
                    topMargin = rect2.top;
                }
                layoutParams2.setMargins(leftMargin, topMargin, 0, 0);
                // The non-short-circuit & calls both checks. In RTL on a folded Alta the offset
                // moves to the end margin.
                if (AppUtil.isLayoutDirectionRtl() & AltProductUtil.isAltaFolded()) {
                    layoutParams2.setMargins(0, topMargin, leftMargin, 0);
                }
                Log.debug("m", "layout:({},{}), left:{}, top:{}", Integer.valueOf(layoutParams2.width), Integer.valueOf(layoutParams2.height), Integer.valueOf(leftMargin), Integer.valueOf(topMargin));
                this.thumbnailContainer.setLayoutParams(layoutParams2);
                this.mRectangleCircleView.setAlpha(1.0f);
            }
            // Car products re-read the slot position here, so the target reflects the current
            // layout.
            if (ProductTypeUtil.isCarProduct()) {
                initViews();
            }
            // Recomputes the target only when the fold state has changed since initViews, in
            // either direction between 1 and 3. Any other pair keeps the coordinates from
            // initViews.
            if (ProductTypeUtil.isAltaProduct()) {
                float integer = (float) this.context.getResources().getInteger(2131427384);
                float integer2 = (float) this.context.getResources().getInteger(2131427385);
                int dimensionPixelSize = AppUtil.getDimensionPixelSize(2131167220);
                int dimensionPixelSize2 = AppUtil.getDimensionPixelSize(2131165360);
                int dimensionPixelSize3 = AppUtil.getDimensionPixelSize(2131165870);
                int dimensionPixelSize4 = AppUtil.getDimensionPixelSize(2131167323);
                // foldRatio is the ratio of the first integer resource to the sum of both. Example: 3 and
                // 1 give 0.75, which scales the target offsets computed for a fold-state
                // transition.
                float foldRatio = integer / (integer + integer2);
                int foldState2 = FoldScreenManager.getFoldState();
                if (this.foldState == 1 && foldState2 == 3) {
                    this.imageLeft = (float) (dimensionPixelSize4 - (dimensionPixelSize3 / 2));
                    this.imageRight = this.imageLeft + ((float) dimensionPixelSize3);
                    this.imageTop = (float) (((dimensionPixelSize2 - dimensionPixelSize) / 2) - dimensionPixelSize3);
                    this.imageTop = foldRatio * this.imageTop;
                }
                if (this.foldState == 3 && foldState2 == 1) {
                    int screenWidth3 = AppUtil.getScreenWidth();
                    int screenWidth4 = (screenWidth3 - dimensionPixelSize) / 2;
                    int screenHeight = AppUtil.getScreenHeight();
                    int i13 = (screenWidth3 - dimensionPixelSize2) / 2;
                    this.imageLeft = ((float) (screenWidth4 - i13 - dimensionPixelSize3)) * foldRatio + i13;
                    this.imageRight = this.imageLeft + ((float) dimensionPixelSize3);
                    this.imageTop = (float) (screenHeight - dimensionPixelSize4);
                }
            }
            // In RTL the offset is measured from the slot's right edge. Otherwise, for example,
            // imageLeft 900 and rect.left 100 give translationX 800.
            if (AppUtil.isLayoutDirectionRtl() & AltProductUtil.isAltaFolded()) {
                translationX = (((float) rect2.left) + this.imageRight) - AppUtil.getScreenWidth();
            } else {
                translationX = this.imageLeft - ((float) rect2.left);
            }
            float translationY = this.imageTop - ((float) rect2.top);
            // The end size is a square whose side comes from a dimension that depends on the Bali
            // screen display.
            int i14 = ViewAnimUtil.isBaliFoldScreenDisplay() ? 2131167159 : 2131167385;
            int targetSize = AppUtil.getDimensionPixelSize(i14);
            Rect rect3 = new Rect(0, 0, targetSize, targetSize);
            // The caller's own bitmap is pushed, and only when both a bitmap and a Uri were
            // supplied.
            if (!ProductTypeUtil.isCarProduct() && bitmap != null && uri != null && this.uiService != null) {
                Bundle bundle2 = ActivityUtil.getCameraEnvironment(this.context).get(Bundle.class);
                // Only push the returned bitmap to the UI when it is the latest media item.
                if (uri.equals(GalleryThumbnailHelper.getLatestMediaUri(this.context.getContentResolver(), this.context, bundle2, 0))) {
                    HandlerThreadUtil.runOnMainThread(() -> updateUiThumbnail(this, bitmap));
                }
            }
            PropertyValuesHolder ofFloat = PropertyValuesHolder.ofFloat("translationX", 0.0f, translationX);
            PropertyValuesHolder ofFloat2 = PropertyValuesHolder.ofFloat("translationY", 0.0f, translationY);
            Animator ofPropertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(this.thumbnailContainer, ofFloat, ofFloat2);
            // The listener is attached to the translation animator alone.
            if (ofPropertyValuesHolder != null) {
                ofPropertyValuesHolder.addListener(new ThumbnailAnimatorListener(this));
            }
            // The radius animates from startRadius to radius2 while the rect shrinks to a targetSize square.
            // All three animators share the 300 ms duration and the spring interpolator.
            ValueAnimator createRadiusAnimator = this.mRectangleCircleView.createRadiusAnimator(startRadius, Rectangle2CircleView.radius2);
            ValueAnimator createRectAnimator = this.mRectangleCircleView.createRectAnimator(rect2, rect3);
            // A new set replaces the field on each call, and the previous set is not cancelled
            // here.
            this.animatorSet = new AnimatorSet();
            this.animatorSet.playTogether(createRadiusAnimator, createRectAnimator, ofPropertyValuesHolder);
            this.animatorSet.setDuration(300L);
            this.animatorSet.setInterpolator(this.interpolator);
            this.animatorSet.start();
        }
    }

    /**
     * Does nothing when rect is null. On the Bali screen it refreshes the background and schedules
     * the hide in place of the animation.
     */
    public final void playBackToCameraAnimation(Uri uri, Bitmap bitmap, Rect rect, int i) {
        if (ViewAnimUtil.isBaliFoldScreenDisplay()) {
            Log.debug("m", "Don't play gallery back to camera animation if it's in Bali sub screen.");
            // The map steps run only when thumbnailParent is non-null. The second step runs only
            // if the first returns non-null.
            Optional.ofNullable(this.thumbnailParent).map(new ViewLookupFunction(0)).map(new ThumbnailBackgroundFunction(this));
            Runnable hideTask = () -> hideThumbnailLater(this);
            Handler handler = SnapShotAnimation.getMainHandler();
            if (handler != null) {
                handler.postDelayed(hideTask, 3000);
            }
            return;
        }
        if (rect != null) {
            // Waits only on out-fold products whose display mode has changed to 1 since initViews.
            // If mainViewPage is null it animates at once. Either way the start radius is 0.
            boolean waitForSizeChange = ProductTypeUtil.isOutFoldProduct() && this.mode != AppUtil.getDisplayMode() && AppUtil.getDisplayMode() == 1;
            if (waitForSizeChange && this.mainViewPage != null) {
                // The listener carries the call's arguments, so startAnimation can run once the
                // size change finishes.
                ImageTransitionEndListener listener = new ImageTransitionEndListener(this, uri, bitmap, rect, i);
                this.sizeChangeAnimListener = listener;
                this.mainViewPage.addSizeChangAnimListener(listener);
            } else {
                startAnimation(uri, bitmap, rect, 0.0f, i);
            }
        }
    }

    public final void setCameraDirection(int i) {
        this.cameraDirection = i;
    }

    /**
     * Screen location supplies left and top, and window location supplies left and right. When a
     * lookup returns null, the earlier value is kept.
     */
    public final void initViews() {
        if (this.context instanceof Activity) {
            if (ViewAnimUtil.isBaliFoldScreenDisplay()) {
                this.thumbnailParent = (ViewGroup) ((Activity) this.context).findViewById(2131363191);
            } else {
                ViewGroup group = (ViewGroup) ((Activity) this.context).findViewById(2131362805);
                this.thumbnailParent = group;
                if (group != null) {
                    group.setTransitionName("thumbnail_transition_name");
                }
            }
            this.mainViewPage = (MainViewPage) ((Activity) this.context).findViewById(ResourceUtil.getId(this.context, "main_view"));
        }
        Rect locationOnScreen = DevkitUiUtil.getLocationOnScreen(this.thumbnailParent);
        if (locationOnScreen != null) {
            this.imageLeft = (float) locationOnScreen.left;
            this.imageTop = (float) locationOnScreen.top;
        }
        Rect locationInWindow = DevkitUiUtil.getLocationInWindow(this.thumbnailParent);
        if (locationInWindow != null) {
            this.windowLeft = (float) locationInWindow.left;
            this.imageRight = (float) locationInWindow.right;
        }
        // Car and out-fold products use the window left rather than the screen left as the
        // horizontal target.
        if (ProductTypeUtil.isCarProduct()) {
            this.imageLeft = this.windowLeft;
        }
        this.foldState = FoldScreenManager.getFoldState();
        if (ProductTypeUtil.isOutFoldProduct()) {
            this.imageLeft = this.windowLeft;
            this.mode = AppUtil.getDisplayMode();
        }
    }

    private float windowLeft;
    private float imageLeft;
    private float imageRight;
    private float imageTop;

    @Override // com.huawei.camera2.api.uiservice.ThumbnailControllerInterface
    public final void setOnEnterGalleryCallback(Runnable runnable) {
        // A later call replaces the callback, and null removes it.
        this.enterGalleryCallback = runnable;
    }

    /**
     * Used as an Optional map step, so the argument may be any view. On the Bali screen with no gallery
     * image, the border is hidden (4 is INVISIBLE) and made transparent.
     */
    public static void refreshThumbnailBackground(GalleryThumbnailController controller, Object view) {
        // Any value that is not a RoundModeThumbnailBackground is ignored. Each call queries the
        // latest thumbnail anew on the calling thread.
        if (view instanceof RoundModeThumbnailBackground) {
            RoundModeThumbnailBackground background = (RoundModeThumbnailBackground) view;
            Bundle bundle = ActivityUtil.getCameraEnvironment(controller.context).get(Bundle.class);
            Bitmap bitmap = GalleryThumbnailHelper.getLatestThumbnail(controller.context.getContentResolver(), controller.context, bundle);
            float alpha;
            if (ViewAnimUtil.isBaliFoldScreenDisplay() && bitmap == null) {
                background.setBorderVisibility(4);
                alpha = 0.0f;
            } else {
                background.setBorderVisibility(0);
                alpha = 1.0f;
            }
            background.setBorderAlpha(alpha);
        }
    }
}
