/*
 * Shows the latest capture as a thumbnail in the camera footer bar, plus a second round-mode
 * thumbnail that is used when BalProductUtil.isInBalSubScreen() is true, and opens the gallery
 * when either is tapped. No views exist until setFooterBar or addRoundModeThumbnailLayout inflates
 * them, so bitmaps that arrive earlier are parked in thumbnailBitmap and applied during that
 * inflation. The same field buffers bitmaps while a slow-shutter full-screen page is up. The
 * isCapturing flag, driven by a full-screen page callback that is registered only in
 * SlowShutterMode, decides whether an update animates now or waits for onHide. A tap goes through
 * the touch or click listener, then onTouchOrClickProc and onClickListenerVoid. That path resolves
 * a media URI, closes the camera, blocks camera switching briefly and launches the gallery, or
 * shows a no-photos page for the secure camera. Orientation arrives as bus events after initLayout
 * registers this object, and is applied to both layouts on the UI thread.
 */
package com.huawei.camera2.uiservice.controller;

import app.shared.text.util.LogHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.ThumbnailControllerInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.SlowShutterMode;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.element.RotateRelativeLayout;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.uiservice.widget.thumbnail.RoundModeThumbnailBackground;
import com.huawei.camera2.uiservice.widget.thumbnail.SnapShotAnimation;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailBackground;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.util.BalProductUtil;
import com.huawei.util.PerformanceDog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Thumbnail controller.
 */
public class ThumbnailController implements ThumbnailControllerInterface,
        PluginManagerInterface.CurrentModeActiveListener {
    private static final String TAG = ThumbnailController.class.getSimpleName();
    /**
     * Delay in milliseconds before the switch-camera barrier is removed and the gallery-started
     * flag is reset after a gallery launch.
     */
    private static final int DELAY_MILLIS = 500;
    private static final String LOG_STRING = "Thumbnail OnClickListener.onClick";
    /**
     * Bound to the main looper, so every delayed runnable posted here runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final TipsPlatformService tipService;
    /**
     * Set only when the user action service also implements ActionCallback; otherwise it stays
     * null and the enter-gallery action is not reported.
     */
    private UserActionService.ActionCallback userActionCallback;
    private FullScreenPageService fullScreenPageService;
    private final UiServiceInterface uiService;
    private final CameraController cameraController;
    private final Bus bus;
    /**
     * Inserted just before the gallery launch and removed DELAY_MILLIS later, so a camera switch
     * requested during the transition is blocked.
     */
    private final UserActionBarrier switchCamera = new UserActionBarrier(UserActionBarrier.Type.SWITCH_CAMERA);
    /**
     * Last orientation from the bus; it is written on the event thread and read inside the
     * UI-thread runnable.
     */
    private int orientation = 0;
    /**
     * Optional hook from setOnEnterGalleryCallback, run synchronously before the camera is closed;
     * null means nothing runs.
     */
    private Runnable enterGalleryRunnable = null;

    /**
     * Remembers a hideThumbnailView call that came before the layout existed, so initLayout can
     * keep the main layout GONE.
     */
    private boolean isThumbnailHidden = false;
    /**
     * True between onShow and onHide of a slow-shutter full-screen page; while set,
     * updateThumbnail(bitmap, type) stores the bitmap instead of animating it. onCurrentModeActive
     * and onPause clear it.
     */
    private boolean isCapturing;
    /**
     * Registered only while the active mode is a SlowShutterMode, so these callbacks never fire in
     * other modes.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallBack =
            new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public void onShow(FullScreenView fullScreenView) {
            Log.info(TAG, "FullScreenView onShow");
            isCapturing = true;
        }

        @Override
        public void onHide() {
            Log.info(TAG, "FullScreenView onHide");
            isCapturing = false;
            // Plays the bitmap buffered during capture with the slow-shutter flag set, then drops
            // it so it is not replayed by a later init.
            if (thumbnailBitmap != null) {
                updateThumbnail(thumbnailBitmap, ThumbnailControllerInterface.ThumbnailType.CAPTURE, true);
                thumbnailBitmap = null;
            }
        }
    };
    private UserActionService userActionService;
    /**
     * Always returns false so the touch is not consumed and the click listener still receives the
     * tap.
     */
    private View.OnTouchListener onTouchListener = (view, motionEvent) -> {
        if (motionEvent == null) {
            Log.error(TAG, "event is null");
            return false;
        }
        // The touch and click listeners use complementary conditions, so only one of them handles
        // each tap. Example: lite config on and screen reader off means the gallery opens on
        // ACTION_DOWN and the click listener skips; lite off means the touch listener skips and
        // the click opens it.
        if (CustomConfigurationUtil.isEmuiLite() && !AppUtil.isInScreenReadMode()
                && motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Log.debug(TAG, "onTouch gotoGallery.");
            onTouchOrClickProc(view);
        }
        return false;
    };
    private View.OnClickListener onClickListener = (view) -> {
        if (!CustomConfigurationUtil.isEmuiLite() || AppUtil.isInScreenReadMode()) {
            Log.debug(TAG, "onClick gotoGallery.");
            onTouchOrClickProc(view);
        }
    };
    /**
     * Pending bitmap: stored when the target views are not inflated yet or while isCapturing is
     * set, and cleared once initLayout, initRoundModeThumbnailLayout or onHide applies it.
     */
    private Bitmap thumbnailBitmap;
    /**
     * Attached to the all-photos button of the no-photos page; it asks the keyguard to dismiss and
     * only opens the gallery if unlocking succeeds.
     */
    private View.OnClickListener mAllPhotosOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Casts context to Activity for requestDismissKeyguard, so the controller must have
            // been built with an Activity.
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard((Activity) context, new KeyguardManager.KeyguardDismissCallback() {

                @Override
                public void onDismissSucceeded() {
                    Activity camera = (Activity) context;
                    Intent gallery = new Intent("com.huawei.gallery.action.ACCESS_HWGALLERY");
                    gallery.setPackage(AppUtil.getGalleryName());
                    // NEW_TASK together with CLEAR_TASK starts the gallery in a fresh task rather
                    // than on top of the camera.
                    gallery.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    try {
                        camera.startActivity(gallery);
                    } catch (ActivityNotFoundException e) {
                        Log.error(TAG, CameraUtil.getExceptionMessage(e));
                    }
                    // The camera activity is finished after a successful unlock even when the
                    // gallery could not be started.
                    SecurityUtil.safeFinishActivity(camera);
                    Log.debug(TAG, "unlock success, open gallery3d.");
                }

                @Override
                public void onDismissCancelled() {
                    Log.debug(TAG, "unlock cancel,not open gallery3d.");
                }
            });
            // Hides the full-screen page 300 ms after the click, whether the unlock later succeeds
            // or is cancelled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uiService.hideFullScreenView();
                }
            }, 300);
        }
    };
    private View thumbnailLayout;

    private ThumbnailView thumbnail;
    private ImageView thumbnailBorder;
    private ThumbnailBackground thumbnailBackground;

    private RotateRelativeLayout rotateThumbnailLayout;
    /**
     * Page shown when the secure camera's thumbnail is tapped with no image set; it hides the main
     * UI area, goes away on pause, has no preview and accepts no events.
     */
    private FullScreenView mNoPhotosOrVideosFullScreenView = new FullScreenView() {
        private View noPhotosOrVideosView;

        @Override
        public void onVisibilityChanged(int visibility) {
            // DO NOTHING
        }

        @Override
        public List<MainUiAears> needHideAreas() {
            // Capacity is 10 but only the single main UI area is added.
            ArrayList<FullScreenView.MainUiAears> result = new ArrayList<>(10);
            result.add(MainUiAears.MAIN_UI_AEARS);
            return result;
        }

        @Override
        public boolean onBackPressed() {
            // DO NOTHING
            return false;
        }

        @Override
        public boolean isNeedDisableFlash() {
            return false;
        }

        @Override
        public boolean isHideOnPause() {
            return true;
        }

        @Override
        public boolean isEnableCapture() {
            return true;
        }

        @Override
        public boolean hasPreview() {
            return false;
        }

        @Override
        public boolean canAcceptEvent() {
            return false;
        }

        @Override
        public View getView() {
            // The view is inflated and bound to the resource model once and then reused; the click
            // listener is reattached on every getView call.
            if (noPhotosOrVideosView == null) {
                noPhotosOrVideosView = LayoutInflater.from(context).inflate(R.layout.no_photos_or_videos_layout, null);
                UiModelManager.getInstance(context).bindModel(noPhotosOrVideosView, HwResourceModel.class);
            }
            noPhotosOrVideosView.findViewById(R.id.all_photos).setOnClickListener(mAllPhotosOnClickListener);
            return noPhotosOrVideosView;
        }
    };
    private RoundModeThumbnailBackground roundModeThumbnailBackground;
    private ImageView roundModeThumbnailBorder;
    private ThumbnailView roundModeThumbnail;
    private RotateRelativeLayout roundModeRotateThumbnailLayout;
    private View roundModeThumbnailLayout;

    /**
     * create a thumbnail controller
     * 
     * @param context
     *            activity context
     * @param platformService
     *            PlatformService
     * @param uiService
     *            UiService controller
     * @param cameraController
     *            camera controller
     * @param bus
     *            global bus for attaching and detaching
     */
    public ThumbnailController(@NonNull Context context, @NonNull PlatformService platformService, @NonNull UiServiceInterface uiService, @NonNull CameraController cameraController, @NonNull Bus bus) {
        // Only resolves services and stores collaborators; no view or bus registration happens
        // until setFooterBar or addRoundModeThumbnailLayout.
        this.context = context;
        this.tipService = platformService.getService(TipsPlatformService.class);
        userActionService = platformService.getService(UserActionService.class);
        if (userActionService instanceof UserActionService.ActionCallback) {
            userActionCallback = (UserActionService.ActionCallback) userActionService;
        }
        // May be null, in which case onCurrentModeActive returns early and isCapturing is never
        // set.
        fullScreenPageService = platformService.getService(FullScreenPageService.class);
        this.uiService = uiService;
        this.cameraController = cameraController;
        this.bus = bus;
    }

    @Override
    public void onCurrentModeActive(@NonNull ModePluginWrap modePluginWrap) {
        if (fullScreenPageService == null) {
            return;
        }
        // Adds the callback for SlowShutterMode and removes it for every other mode; isCapturing
        // is reset on each activation so a stale true cannot hold back updates in the next mode.
        if (modePluginWrap.getModePlugin() instanceof SlowShutterMode) {
            fullScreenPageService.addFullScreenPageCallBack(fullScreenPageCallBack);
        } else {
            fullScreenPageService.removeFullScreenPageCallBack(fullScreenPageCallBack);
        }
        isCapturing = false;
    }

    /**
     * Inflates the footer thumbnail, wires its listeners, flushes any pending bitmap, applies
     * visibility and the current orientation, and finally registers with the bus.
     */
    private void initLayout(Context context, Bus bus) {
        thumbnailLayout = LayoutInflater.from(context).inflate(R.layout.thumbnail, null, false);

        // The same width dimension is used for both sides, giving a square layout centred in its
        // holder.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams (AppUtil.getDimensionPixelSize(R.dimen.thumbnail_and_switcher_layout_width),
                AppUtil.getDimensionPixelSize(R.dimen.thumbnail_and_switcher_layout_width));
        layoutParams.gravity = Gravity.CENTER;
        
        thumbnailLayout.setLayoutParams(layoutParams);
        rotateThumbnailLayout = (RotateRelativeLayout) thumbnailLayout.findViewById(R.id.thumbnail_layout);
        thumbnailBackground = (ThumbnailBackground) thumbnailLayout.findViewById(R.id.thumbnail_background_view);
        thumbnailBorder = (ImageView) thumbnailLayout.findViewById(R.id.thumbnail_border);
        thumbnail = (ThumbnailView) thumbnailLayout.findViewById(R.id.thumbnail);
        Log.debug(TAG, "getUiElements mThumbnailBackground setOnClickListener.");
        thumbnailBackground.setOnTouchListener(onTouchListener);
        thumbnailBackground.setOnClickListener(onClickListener);
        // The border image view is handed to the background so both can be managed together.
        thumbnailBackground.setImageView(thumbnailBorder);
        thumbnailBackground.setImageDrawable(null);
        thumbnail.clearAnimation();
        // Clears the animation overlay view on the UI thread so it starts hidden and empty.
        hideTopThumbnailView();
        rotateThumbnailLayout.setEnabled(true);
        // Applies, without animation, a bitmap that arrived before the views existed, then clears
        // it so the round-mode init does not reapply it.
        if (thumbnailBitmap != null) {
            updateThumbnail(thumbnailBitmap);
            thumbnailBitmap = null;
        }
        // A non-Activity context always shows the layout; an Activity shows it only when
        // ActivityUtil.isEntryMain accepts it.
        if (! (context instanceof Activity) || ActivityUtil.isEntryMain((Activity) context)) {
            thumbnailLayout.setVisibility(View.VISIBLE);
        } else {
            thumbnailLayout.setVisibility(View.GONE);
        }
        // Honours a hideThumbnailView call made before the layout was built.
        if (isThumbnailHidden) {
            rotateThumbnailLayout.setVisibility(View.GONE);
        }
        // Applies the current sticky orientation before registering, so the layout starts out
        // correctly rotated.
        onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
        // Registered last, so orientation events delivered later already find
        // rotateThumbnailLayout in place.
        bus.register(this);
    }

    /**
     * set capture the footer bar.
     * 
     * @param footerBar
     *            the bar where take picture, have the front or rear camera button, thumbnail and so on.
     */
    public void setFooterBar(@NonNull View footerBar) {
        // Builds the layout first because the holder needs the inflated thumbnailLayout to add.
        initLayout(context, bus);
        ((ViewGroup) footerBar.findViewById(R.id.lyt_thumbnail_view_holder)).addView(thumbnailLayout);
    }

    /**
     * Square round-mode layout sized from one dimension, with a top margin and a start margin.
     */
    private void initRoundModeThumbnailLayoutParams(Context context) {
        roundModeThumbnailLayout = LayoutInflater.from(context).inflate(R.layout.round_mode_thumbnail, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                AppUtil.getDimensionPixelSize(R.dimen.round_mode_thumbnail_layout_size),
                AppUtil.getDimensionPixelSize(R.dimen.round_mode_thumbnail_layout_size));

        layoutParams.setMargins(0, AppUtil.getDimensionPixelSize(R.dimen.round_mode_thumbnail_margin_top), 0, 0);
        layoutParams.setMarginStart(AppUtil.getDimensionPixelSize(R.dimen.round_mode_thumbnail_margin_start));
        roundModeThumbnailLayout.setLayoutParams(layoutParams);
    }

    /**
     * Follows initLayout, but starts the round layout GONE and does not register with the bus; it
     * only gets orientation events through the registration done in initLayout.
     */
    private void initRoundModeThumbnailLayout(Context context, Bus bus) {
        initRoundModeThumbnailLayoutParams(context);

        roundModeRotateThumbnailLayout = (RotateRelativeLayout) roundModeThumbnailLayout
                .findViewById(R.id.round_mode_thumbnail_layout);
        roundModeThumbnailBackground = (RoundModeThumbnailBackground) roundModeThumbnailLayout
                .findViewById(R.id.round_mode_thumbnail_background_view);
        roundModeThumbnailBorder = (ImageView) roundModeThumbnailLayout.findViewById(R.id.round_mode_thumbnail_border);
        roundModeThumbnail = (ThumbnailView) roundModeThumbnailLayout.findViewById(R.id.round_mode_thumbnail);

        Log.debug(TAG, "getUiElements roundModeThumbnailBackground setOnClickListener.");
        roundModeThumbnailBackground.setOnTouchListener(onTouchListener);
        roundModeThumbnailBackground.setOnClickListener(onClickListener);
        roundModeThumbnailBackground.setBorder(roundModeThumbnailBorder);
        roundModeThumbnailBackground.setImageDrawable(null);
        roundModeThumbnail.clearAnimation();
        hideRoundModeTopThumbnailView();
        roundModeRotateThumbnailLayout.setEnabled(true);
        // Goes through the non-animated updateThumbnail, which sets the main background if it
        // exists and reaches the round view only while in the sub-screen.
        if (thumbnailBitmap != null) {
            updateThumbnail(thumbnailBitmap);
            thumbnailBitmap = null;
        }
        // Stays hidden until showThumbnailView runs while in the sub-screen.
        roundModeRotateThumbnailLayout.setVisibility(View.GONE);
        onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
    }

    /**
     * add Round Mode ThumbnailLayout
     * 
     * @param mainPage
     *            MainViewPage
     */
    public void addRoundModeThumbnailLayout(@NonNull MainViewPage mainPage) {
        Log.info(TAG, "addRoundModeThumbnailLayout: add view to Bali sub-screen's thumbnail view holder");
        // Must run before round-mode updates can be drawn; until then updateRoundModeThumbnail
        // only buffers.
        initRoundModeThumbnailLayout(context, bus);
        ((ViewGroup) mainPage.findViewById(R.id.bali_sub_screen_thumbnail_view_holder))
            .addView(roundModeThumbnailLayout);
    }

    /**
     * Picks one of three outcomes: open the gallery when either thumbnail is enabled and has an
     * image, show the no-photos page for the secure camera with an empty main thumbnail, or do
     * nothing.
     */
    private void onClickListenerVoid(Context mContext, View view) {
        // All parts must hold: round layout inflated and enabled, background holding a thumbnail,
        // and the device in the sub-screen. Example: enabled round layout with an image but not in
        // the sub-screen gives false, so only the main thumbnail state counts.
        boolean isRoundModeThumbnailReady =
                (roundModeRotateThumbnailLayout != null) && roundModeRotateThumbnailLayout.isEnabled()
                        && roundModeThumbnailBackground != null && roundModeThumbnailBackground.getHasThumbnail()
                        && BalProductUtil.isInBalSubScreen();
        Log.info(TAG, "isRoundModeThumbnailReady = {}", isRoundModeThumbnailReady);
        if ((rotateThumbnailLayout.isEnabled() && thumbnailBackground.isImageSet()) || isRoundModeThumbnailReady) {
            // Marked before the URI lookup; reset at once if no URI is found, otherwise reset
            // DELAY_MILLIS after the launch.
            Util.setIsHasStartGalley(true);
            if (userActionCallback != null) {
                userActionCallback.onAction(UserActionService.UserAction.ACTION_ENTER_GALLERY, null);
            }
            // The camera bundle is used both to resolve the URI and to launch the gallery.
            Bundle cameraBundle = ActivityUtil.getCameraEnvironment(context).get(Bundle.class);
            Uri uri = Util.getUri(mContext, cameraBundle);
            // Without a media URI the gallery is not opened and the camera stays open.
            if (uri == null) {
                Util.setIsHasStartGalley(false);
                return;
            }
            Log.debug(TAG, LogHelper.startMessage("uri is ").append(uri.toString()).toString());
            // The enter-gallery hook runs before pending animations are dropped and the camera is
            // closed.
            if (enterGalleryRunnable != null) {
                enterGalleryRunnable.run();
            }
            Log.info(TAG, "Going to Gallery, remove hiding thumbnail runnable.");
            // A null token removes every pending callback and message on SnapShotAnimation's main
            // handler, including queued thumbnail-hide runnables.
            SnapShotAnimation.getMainHandler().removeCallbacksAndMessages(null);

            // Under a monkey test run the camera is kept open instead of being closed.
            if (ActivityManager.isUserAMonkey()) {
                // This is a monkey, do not close camera.
                Log.info(TAG, "This is a test user, do not need close camera");
            } else {
                cameraController.closeCameraAsync();
            }

            Log log = Log.begin(TAG, "goToGallery");
            // Both barrier calls check userActionService, so without it switching is never
            // blocked.
            if (userActionService != null) {
                userActionService.insertBarrier(switchCamera);
            }
            // The timing log wraps only the gallery launch call.
            Util.goToGallery(context, cameraBundle, uri, view);
            log.end();
            if (userActionService != null) {
                handler.postDelayed(() -> userActionService.removeBarrier(switchCamera), DELAY_MILLIS);
            }

            // Runs on the main handler, so the flag stays set for 500 ms after the launch.
            handler.postDelayed(() -> Util.setIsHasStartGalley(false), DELAY_MILLIS);
        } else if ((rotateThumbnailLayout.isEnabled() ) && ActivityUtil.isSecureCamera(((Activity) context)) && !thumbnailBackground.isImageSet() ) {
            // if no photos, do not enter gallery
            AppUtil.exitCollaborationMode(false);
            // Only for the secure camera with an enabled but empty main thumbnail: collaboration
            // mode is exited first, then the no-photos page is shown instead of the gallery.
            uiService.showFullScreenView(mNoPhotosOrVideosFullScreenView);
        } else {
            // Reached when the main layout is disabled, or when it has no image and this is not
            // the secure camera.
            Log.pass();
        }
    }

    private void onTouchOrClickProc(View view) {
        Log log = Log.begin(TAG, LOG_STRING);
        // Nothing happens unless Util.goToGalleryPrepare returns true; the timing log is ended on
        // every path.
        if (Util.goToGalleryPrepare(context, null, tipService)) {
            if (context == null) {
                log.end();
                return;
            }
            onClickListenerVoid(context, view);
        }
        log.end();
    }

    /**
     * The four front-thumbnail methods do nothing in this controller.
     */
    public void hideFrontThumbnail() {
        // DO NOTHING
    }

    public void showFrontThumbnail() {
        // DO NOTHING
    }

    public void updateFrontThumbnail() {
        // DO NOTHING
    }

    public void clearFrontThumbnail() {
        // DO NOTHING
    }

    /**
     * Update thumbnail backgroud during capture without animation.
     *
     * @param thumbnailBitmap
     *            for thumbnail icon init
     */
    @Override
    public void updateThumbnail(Bitmap thumbnailBitmap) {
        // Scales the bitmap to the overlay view's layout size and sets it as the background; null
        // clears it. Before initLayout the bitmap is buffered instead, and thumbnail is non-null
        // whenever thumbnailBackground is, since initLayout sets both.
        if (thumbnailBackground != null) {
            if (thumbnailBitmap != null) {
                PerformanceDog.onUiShownThumbnail();
                thumbnailBackground.setImageDrawable(BitmapUtil.toThumbnailDrawable(thumbnailBitmap,
                        thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height));
            } else {
                thumbnailBackground.setImageDrawable(null);
            }
        } else {

            this.thumbnailBitmap = thumbnailBitmap;
        }
        // In the sub-screen the round thumbnail gets the same bitmap; if it is not inflated, the
        // bitmap is buffered in the same field.
        if (BalProductUtil.isInBalSubScreen()) {
            updateRoundModeThumbnail(thumbnailBitmap);
        }
    }

    /**
     * If the round view has no layout params, nothing is drawn and the bitmap is not buffered
     * either.
     */
    private void updateRoundModeThumbnail(Bitmap thumbnailBitmap) {
        if (roundModeThumbnailBackground != null) {
            if (thumbnailBitmap != null) {
                PerformanceDog.onUiShownThumbnail();
                ViewGroup.LayoutParams layoutParams = roundModeThumbnail.getLayoutParams();
                if (layoutParams != null) {
                    roundModeThumbnailBackground.setImageDrawable(BitmapUtil.toThumbnailDrawable(thumbnailBitmap,
                            layoutParams.width, layoutParams.height));
                }
            } else {
                roundModeThumbnailBackground.setImageDrawable(null);
            }
        } else {
            this.thumbnailBitmap = thumbnailBitmap;
        }
    }

    /**
     * This controller keeps no mirror thumbnail of its own, so there is nothing to replace; the
     * front controller that shows mirrored frames handles them.
     */
    @Override
    public void dealMirrorThumbnail() {
        // Only logs; no thumbnail state changes.
        Log.debug(TAG, "dealMirrorThumbnail: no mirror thumbnail kept");
    }

    /**
     * hide thumbnail's icon.
     */
    @Override
    public void hideThumbnailView() {
        // Runs on the main thread; the flag is set even before the layouts exist so that
        // initLayout can honour it.
        HandlerThreadUtil.runOnMainThread(() -> {
            isThumbnailHidden = true;
            if (rotateThumbnailLayout != null) {
                rotateThumbnailLayout.setVisibility(View.GONE);
            }
            // The round layout is only hidden while in the sub-screen.
            if (BalProductUtil.isInBalSubScreen() && roundModeRotateThumbnailLayout != null) {
                Log.info(TAG, "hide round mode thumbnail view");
                roundModeRotateThumbnailLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Also clears the tag and drawable, so the overlay holds no previous frame.
     */
    private void hideTopThumbnailView() {
        AppUtil.runOnUiThread(() -> {
            if (thumbnail != null) {
                thumbnail.setVisibility(View.GONE);
                thumbnail.setImageDrawable(null);
                thumbnail.setTag(null);
            }
        });
    }

    private void hideRoundModeTopThumbnailView() {
        AppUtil.runOnUiThread(() -> {
            if (roundModeThumbnail != null) {
                roundModeThumbnail.setVisibility(View.GONE);
                roundModeThumbnail.setImageDrawable(null);
                roundModeThumbnail.setTag(null);
            }
        });
    }

    /**
     * show thumbnail's icon.
     */
    @Override
    public void showThumbnailView() {
        // Counterpart of hideThumbnailView: clears the flag and shows both layouts under the same
        // conditions.
        HandlerThreadUtil.runOnMainThread(() -> {
            isThumbnailHidden = false;
            if (rotateThumbnailLayout != null) {
                rotateThumbnailLayout.setVisibility(View.VISIBLE);
            }
            if (BalProductUtil.isInBalSubScreen() && roundModeRotateThumbnailLayout != null) {
                Log.info(TAG, "show round mode thumbnail view");
                roundModeRotateThumbnailLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * update the thumbnails.
     *
     * @param thumbnailBitmap
     *            for Thumbnail Animation
     * @param thumbnailType
     *            for animation style
     */
    @Override
    public void updateThumbnail(Bitmap thumbnailBitmap, ThumbnailType thumbnailType) {
        // While capturing, only the latest bitmap is kept; each new one overwrites the last, and
        // onHide plays it.
        if (isCapturing) {
            this.thumbnailBitmap = thumbnailBitmap;
        } else {
            // The normal path plays the animation at once without the slow-shutter flag.
            updateThumbnail(thumbnailBitmap, thumbnailType, false);
        }
    }

    /**
     * Animates exactly one view: the round one in the sub-screen, otherwise the main one. BURST
     * selects the burst style, and if the chosen view is null the update is dropped, not buffered.
     */
    private void updateThumbnail(Bitmap bitmap, ThumbnailType thumbnailType, boolean isSlowShutterMode) {
        if (BalProductUtil.isInBalSubScreen()) {
            if (roundModeThumbnail != null) {
                roundModeThumbnail.playThumbnailAnimation(bitmap, thumbnailType == ThumbnailType.BURST, isSlowShutterMode);
            }
        } else {
            if (thumbnail != null) {
                thumbnail.playThumbnailAnimation(bitmap, thumbnailType == ThumbnailType.BURST, isSlowShutterMode);
            }
        }
    }

    /**
     * set the callback for EnterGallery
     * 
     * @param callback
     *            Entergallerycallback
     */
    @Override
    public void setOnEnterGalleryCallback(Runnable callback) {
        // Replaces any earlier callback; passing null removes it.
        enterGalleryRunnable = callback;
    }

    /**
     * For the secure camera both drawables are cleared so the last capture no longer shows after a
     * pause; the gallery flag and isCapturing are reset in every case.
     */
    public void onPause() {
        if (ActivityUtil.isSecureCamera(((Activity) context))) {
            if (thumbnailBackground != null) {
                thumbnailBackground.setImageDrawable(null);
            }
        }

        if (BalProductUtil.isInBalSubScreen() && ActivityUtil.isSecureCamera(((Activity) context)) && roundModeThumbnailBackground != null) {
            roundModeThumbnailBackground.setImageDrawable(null);
        }

        Util.setIsHasStartGalley(false);
        isCapturing = false;
    }

    /**
     * the callback when the orientation changed.
     */
    @Subscribe (sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // Stored on the delivering thread and then applied to the views on the activity's UI
        // thread.
        orientation = event.getOrientationChanged();
        Log.debug(TAG, "onOrientationChanged: bus event received");
        ActivityUtil.runOnUiThread((Activity) context, () -> {
            if (rotateThumbnailLayout != null) {
                // The rotation is not animated when the event comes from a register call, so the
                // first orientation is applied directly.
                rotateThumbnailLayout.setOrientation(orientation, !event.isProducedByRegisterCall());
            }

            if (roundModeRotateThumbnailLayout != null) {
                // The round layout uses the value from BalProductUtil.getReversedOrientation
                // rather than the raw orientation.
                int oppositeScreenOrientation = BalProductUtil.getReversedOrientation(orientation);
                Log.debug(TAG, "onOrientationChanged: set round mode thumbnail orientation={}",
                        oppositeScreenOrientation);
                roundModeRotateThumbnailLayout.setOrientation(oppositeScreenOrientation,
                        !event.isProducedByRegisterCall());
            }
        });
    }
    
    private static final int HIDE_NO_PHOTOS_OR_VIDEOS_VIEW_DELAY_MILLIS = 300;
}
