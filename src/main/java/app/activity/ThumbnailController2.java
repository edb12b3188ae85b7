/*
 * Drives the capture thumbnail in the footer bar and, on the round-window fold display, a second
 * thumbnail on the main page. It sets their bitmaps, rotates them with the device orientation and
 * turns a press or click into opening the gallery. Bitmaps come from the startup cache, from
 * captures and from the gallery. When the views don't exist yet or a full-screen page is showing,
 * the bitmap waits in pendingBitmap and is replayed later by onHide, onCurrentModeChanged or
 * addRoundModeThumbnailLayout. initThumbnailViews must run first, since it builds the views,
 * registers on the bus and creates the press animator; the static methods take the controller
 * explicitly and work on its private state.
 */
package app.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.RunnableById;
import androidx.core.content.res.ArgTaskById;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.DispatchRunnable3;
import com.huawei.camera.controller.CameraActivityController;
import com.huawei.camera.controller.Rectangle2CircleView;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.internal.DispatchRunnable2;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.uiservice.ThumbnailControllerInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.SlowShutterMode;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.ui.element.RotateRelativeLayout;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;
import com.huawei.camera2.uiservice.widget.thumbnail.RoundModeThumbnailBackground;
import com.huawei.camera2.uiservice.widget.thumbnail.SnapShotAnimation;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailBackground;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.GalleryInteractUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.UriUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeIntent;

import app.shortcut.AltProductUtil;
import app.shortcut.CaptureTimingTracker;
import app.shortcut.ViewAnimUtil;

import mivovia.material.StickerOrientationController;
import mivovia.material.RunnableDispatcher;

import app.camera.halffold.ActionRunnable;
import app.nordaren.MultiActionClickListener;
import app.mode3.ModePluginWrap;
import app.mode3.UiCallbackAdapter;
import boottime.HardBootTracker;

import app.thumbnail.GalleryThumbnailHelper;
import app.thumbnail.ThumbnailCache;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the thumbnail service interface and both mode listeners. The mode manager can
 * therefore report when a mode becomes active, which wires the full-screen callback, and when the
 * current mode changes, which shows the first startup thumbnail and replays a pending bitmap.
 */
public class ThumbnailController2 implements ThumbnailControllerInterface,
        PluginManagerInterface.CurrentModeActiveListener, PluginManagerInterface.CurrentModeChangedListener{
    /**
     * Assigned exactly once, to 0, by the static initializer below.
     */
    public static final int defaultValue;

    static {
        defaultValue = 0;
    }

    /**
     * Tied to the main looper, so the delayed gallery-flag resets, the barrier removal, the
     * full-screen hide and the gallery-view hiding all run on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiServiceInterface uiService;
    private RotateRelativeLayout thumbnailRotateLayout;
    private ThumbnailView thumbnailView;
    private ThumbnailBackground thumbnailBackground;
    private ImageView toGalleryImage;
    private UiType uiType;
    private final CameraController cameraController;
    /**
     * Inserted into the user action service just before the gallery is launched to block camera
     * switching; removeSwitchCameraBarrier takes it out, scheduled 500 ms later from goToGallery.
     */
    private final UserActionBarrier switchCameraBarrier = new UserActionBarrier(
            UserActionBarrier.Type.SWITCH_CAMERA);
    private Context context = null;
    private View toGalleryView;
    private View toGalleryPanel;
    private ImageView thumbnailBorder;
    /**
     * Together with captureData, set by setCaptureData; onDestroyThumbnail needs both non-null to
     * stash the capture and refresh the cache, and resetCaptureState nulls both.
     */
    private Bitmap captureBitmap;
    private CaptureData captureData;
    /**
     * Holds a bitmap that could not be shown yet, either because a full-screen page is up or
     * because the target views are still null; whichever replay happens first consumes it and sets
     * it back to null.
     */
    private Bitmap pendingBitmap;
    private View thumbnailLayout;
    /**
     * Flipped only by the connection callbacks below; onThumbnailTouch reads it so that a second
     * press does not bind the service again while it is still connected.
     */
    private boolean serviceConnected;
    /**
     * Set by markEnterGallery when a tap runs the enter-gallery animation; resetCaptureState and
     * onGalleryReturnDone hide the animator view and clear it.
     */
    private boolean pendingGalleryReturn = false;
    private boolean fullScreenShowing;
    private View roundModeLayout; // 折叠屏内屏圆形窗口模式下方缩略图视图
    private RotateRelativeLayout roundModeRotateLayout;
    private ThumbnailView roundModeThumbnailView;
    private RoundModeThumbnailBackground roundModeThumbnailBackground;
    private ImageView roundModeBorder;
    private int orientation = 0;
    /**
     * Supplied through setOnEnterGalleryCallback and run in goToGallery's normal launch path,
     * before the camera is closed; null skips it.
     */
    private Runnable enterGalleryCallback = null;
    /**
     * True from the moment the press animator starts until resetThumbnailState; while it is true,
     * a newly set image is drawn but the scale reset and markImageSet are skipped.
     */
    private boolean thumbnailAnimating;
    private ValueAnimator thumbnailAnimator;
    /**
     * Start rectangle of the enter-gallery animation, computed on ACTION_DOWN; markEnterGallery
     * zeroes it when no animation will run.
     */
    private Rect enterGalleryRect;
    private UserActionService userActionService;
    private UserActionService.ActionCallback actionCallback;
    private boolean thumbnailHidden = false;// 标记缩略图区域是否被隐藏
    /**
     * Recomputed on every ACTION_DOWN from Util.needDoEnterGallerAnimator and the current uiType;
     * it gates the rectangle, the service bind, the press animator and pendingGalleryReturn.
     */
    private boolean enterGalleryAnimatorNeeded = false;
    private Handler deviceThreadHandler;

    private final TipsPlatformService tipsService;

    /**
     * Binding is requested from onThumbnailTouch and released in onDestroyThumbnail; the callbacks
     * only record the connection state.
     */
    private ServiceConnection characteristicsConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                IBinder service) {
            Log log = Log.begin("w", "service connected");
            serviceConnected = true;
            log.end();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Log log = Log.begin("w", "onServiceDisconnected");
            serviceConnected = false;
            log.end();
        }
    };

    private FullScreenPageService fullScreenPageService;
    /**
     * Registered only while the active mode is SlowShutterMode (see onCurrentModeActive); it
     * tracks whether a full-screen page covers the thumbnail.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenCallback = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public final void onHide() {
            Log.info("w", "FullScreenView onHide");
            fullScreenShowing = false;
            // A capture that arrived while the page was showing was parked by
            // updateThumbnail(Bitmap, type); it is replayed here as CAPTURE with forceHardUpdate
            // true and then dropped.
            if (pendingBitmap != null) {
                updateThumbnailView(pendingBitmap, ThumbnailControllerInterface.ThumbnailType.CAPTURE, true);
                pendingBitmap = null;
            }
        }

        @Override
        public final void onShow(FullScreenView view) {
            Log.info("w", "FullScreenView onShow");
            fullScreenShowing = true;
        }
    };

    private TouchForwarder touchListener = new TouchForwarder(this);

    private MultiActionClickListener clickListener = new MultiActionClickListener(this, 2);

    /**
     * Full-screen unlock page shown by goToGallery when the secure camera has no image to open; it
     * has no preview, still allows capture, hides on pause and asks to hide the main UI area.
     */
    private FullScreenView fullScreenView = new FullScreenView() {
        View contentView;

        @Override
        public final View getView() {
            // The layout is inflated and bound to the resource model only on the first call and
            // reused afterwards.
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.secure_camera_namespace,
                        null);
                UiModelManager.getInstance(context).bindModel(contentView, HwResourceModel.class);
            }
            // Reattaches the unlock listener on every call, so the reused view always carries it.
            View unlockBtn = contentView.findViewById(R.id.access_gallery);
            unlockBtn.setOnClickListener(unlockClickListener);
            return contentView;
        }

        @Override
        public final boolean hasPreview() {
            return false;
        }

        @Override
        public final boolean onBackPressed() {
            return false;
        }

        @Override
        public final boolean isEnableCapture() {
            return true;
        }

        @Override
        public final boolean isNeedDisableFlash() {
            return false;
        }

        @Override
        public final boolean isHideOnPause() {
            return true;
        }

        @Override
        public final boolean canAcceptEvent() {
            return false;
        }

        @Override
        public final void onVisibilityChanged(int visibility) {
        }

        // Returns a single-entry list, so only the main UI area is hidden behind the page.
        @Override
        public final List<FullScreenView.MainUiAears> needHideAreas() {
            List<FullScreenView.MainUiAears> hideList = new ArrayList<>(10);
            hideList.add(FullScreenView.MainUiAears.MAIN_UI_AEARS);
            return hideList;
        }
    };

    private View.OnClickListener unlockClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Asks the system to dismiss the keyguard for the camera activity; the gallery opens
            // only from the success callback, and a cancel only logs.
            KeyguardManager mKeyManager = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            mKeyManager.requestDismissKeyguard((Activity) context,
                    new KeyguardManager.KeyguardDismissCallback() {
                        @Override
                        public final void onDismissCancelled() {
                            Log.debug("w", "unlock cancel,not open gallery3d.");
                        }

                        @Override
                        public final void onDismissSucceeded() {
                            Activity activity = (Activity) context;
                            // NEW_TASK with CLEAR_TASK starts the gallery in a fresh task of its
                            // own instead of stacking it on the secure camera.
                            Intent intent = new Intent("com.huawei.gallery.action.ACCESS_HWGALLERY");
                            intent.setPackage(AppUtil.getGalleryName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.error("w", CameraUtil.getExceptionMessage(e));
                            }

                            // The activity is finished even when startActivity threw, because the
                            // exception is caught and logged above.
                            SecurityUtil.safeFinishActivity(activity);
                            Log.debug("w", "unlock success, open gallery3d.");
                        }
                    });
            // Scheduled 300 ms after the click whatever the keyguard outcome, so the unlock page
            // goes away even when dismissal is cancelled.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uiService.hideFullScreenView();
                }
            }, 300);
        }
    };

    private UiTypeForwarder uiTypeCallback = new UiTypeForwarder(this);

    // 标记是否已回调过onCurrentModeChanged
    private boolean currentModeChanged = false;

    // 接收缩略图缓存的回调
    private UiCallbackAdapter cameraStateListener = new UiCallbackAdapter(this);

    /**
     * 底部图片缩略图展示与逻辑
     *
     * @param context                相机的主要应用的上下文
     * @param platformService        关于平台的相关功能服务
     * @param viewService            用户界面进行交互的服务
     * @param cameraController       相机控制的交互服务
     * @param bus                    事件总线
     */
    public ThumbnailController2(@NonNull Context context,
                               @NonNull PlatformService platformService,
                               @NonNull UiServiceImpl viewService,
                               @NonNull CameraController cameraController,
                               @NonNull Bus bus) {
        this.context = context;
        this.tipsService = platformService.getService(TipsPlatformService.class);
        this.userActionService = platformService.getService(UserActionService.class);
        // Only kept when the service object also implements ActionCallback; otherwise
        // actionCallback stays null and goToGallery skips the enter-gallery action report.
        if (userActionService instanceof UserActionService.ActionCallback) {
            actionCallback = (UserActionService.ActionCallback) userActionService;
        }
        this.fullScreenPageService = platformService.getService(FullScreenPageService.class);
        this.uiService = viewService;
        this.cameraController = cameraController;
        // Kept for initThumbnailViews and addRoundModeThumbnailLayout, which read the current
        // orientation event from it, and for the bus registration.
        this.bus = bus;
        deviceThreadHandler = HandlerThreadUtil.getDeviceThreadHandler(context);
        // Starts from a clean gallery state: any prepared gallery bitmap is dropped and the
        // camera-to-gallery animator flag is turned off before a thumbnail shows.
        GalleryInteractUtil.releaseGalleryBitmap();
        GalleryInteractUtil.startCameraToGalleryAnimator(false);
        // Startup thumbnails reach this controller through cameraStateListener; the callback is
        // cleared again in onStartupBitmap and onDestroyThumbnail.
        ThumbnailCache.setOnThumbnailCallback(cameraStateListener);
    }

    /**
     * Any argument may be null, since onUiTypeChanged passes null for both round views; each view
     * is checked before it is hidden.
     */
    private void hideGalleryViews(
            View toGalleryView,
            View toGalleryPanel,
            ImageView toGalleryImage,
            Rectangle2CircleView roundBg,
            Rectangle2CircleView roundCircle) {
        // The image background is looked up and made visible right away, while the hiding below is
        // deferred, so it covers the area until the posted task runs.
        final ImageView toGalleryImageViewBackground = (ImageView) toGalleryView
                .findViewById(R.id.to_gallery_image_background);
        if (toGalleryImageViewBackground != null) {
            toGalleryImageViewBackground.setBackgroundColor(context.getColor(R.color.camera_dual_videofragment_toos_bg_color));
            toGalleryImageViewBackground.setVisibility(View.VISIBLE);
        }
        if (mainHandler == null) {
            return;
        }
        // Posted rather than run inline, so the hide lands after the visibility and layout changes
        // the caller made just before.
        mainHandler.post(() -> {
            if (toGalleryView != null) {
                toGalleryView.setVisibility(View.GONE);
            }
            if (toGalleryPanel != null) {
                toGalleryPanel.setVisibility(View.GONE);
            }
            if (toGalleryImage != null) {
                toGalleryImage.setAlpha(0.0f);
                toGalleryImage.setBackgroundColor(context.getColor(R.color.camera_bottombar_color));
                toGalleryImage.setVisibility(View.GONE);
            }
            if (roundBg != null) {
                roundBg.setVisibility(View.GONE);
            }
            if (roundCircle != null) {
                roundCircle.setVisibility(View.GONE);
            }
            if (toGalleryImageViewBackground != null) {
                toGalleryImageViewBackground.setBackgroundColor(context.getColor(R.color.camera_bottombar_color));
                toGalleryImageViewBackground.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called both by the bus and directly from the init methods with the current sticker
     * orientation event; the value is stored before the UI work so later UI-type changes can
     * reapply it.
     */
    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationEvent) {
        orientation = orientationEvent.getOrientationChanged();
        Log.debug("w", "onOrientationChanged: bus event received");

        // With auto-rotate on, the prepared gallery bitmap was built for the old orientation and
        // is released so it is rebuilt on the next press.
        boolean autoRotateOn = GalleryInteractUtil.isAutoRotateOn(context);
        if (autoRotateOn) {
            GalleryInteractUtil.releaseGalleryBitmap();
        }

        // The bus may deliver off the UI thread, so the view rotation is moved onto the activity's
        // UI thread.
        ActivityUtil.runOnUiThread((Activity) context,
                () -> {
                    // setOrientation with or without animation
                    if (thumbnailRotateLayout != null) {
                        // Rotation animates only when isProducedByRegisterCall is false; an event
                        // produced by the register call snaps straight to the angle.
                        thumbnailRotateLayout.setOrientation(
                                AltProductUtil.adjustAltaRotation(orientation),
                                !orientationEvent.isProducedByRegisterCall());
                    }
                    if (roundModeRotateLayout != null) {
                        // On the round-window display the value is mirrored: 0 or 360 becomes 180
                        // and 180 becomes 0, while 90 and 270 pass through unchanged. For example,
                        // holding the phone at 0 turns the round thumbnail to 180.
                        int newOrientation = orientation;
                        if (!app.shortcut.ViewAnimUtil.isBaliFoldScreenDisplay()) {
                            Log.debug("g", "Not in Bali's sub-screen, no need to reverse.");
                        } else {
                            // AL00在圆形窗口状态下，缩略图与主屏方向相反
                            if (newOrientation == 0 || newOrientation == 360) {
                                newOrientation = 180;
                            } else if (newOrientation == 180) {
                                newOrientation = 0;
                            } else {
                                Log.pass();
                            }
                        }
                        Log.debug("w", "onOrientationChanged: set round mode thumbnail orientation={}", newOrientation);
                        // setOrientation with or without animation
                        roundModeRotateLayout.setOrientation(newOrientation,
                                !orientationEvent.isProducedByRegisterCall());
                    }
                });
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Releases the characteristics service and cache callbacks, then writes the last capture back
     * into the thumbnail cache so the next start can show it.
     */
    public final void onDestroyThumbnail() {
        // unbindService throws IllegalArgumentException when the connection was never bound, which
        // happens when no press ever needed the animation, so that case is caught and logged.
        try {
            if (context != null) {
                context.unbindService(characteristicsConnection);
            }
        } catch (SecurityException | ActivityNotFoundException | IllegalArgumentException e) {
            Log.error("w", "unbindCharacteristicsService failure:" + CameraUtil.getExceptionMessage(e));
        }
        GalleryInteractUtil.setBoxBackRect(null);
        GalleryInteractUtil.releaseGalleryBitmap();
        ThumbnailCache.clearCallback();
        ThumbnailCache.clearFullSizeBitmap();
        // Needs both parts of setCaptureData; resetCaptureState nulls them, so after a reset
        // nothing is stashed.
        if (captureBitmap != null && captureData != null) {
            String outFileStorageFile = captureData.getFileStoragePath();
            long dateModified = captureData.getDateModified();
            Log.debug("w", "onDestroy outFileStorageFile=" + outFileStorageFile + ", dateModified=" + dateModified);
            // Skips an empty storage path and the -1 dateModified marker, because the stash and
            // the cache entry are keyed by these values.
            if (!StringUtil.isEmptyString(outFileStorageFile)
                    && dateModified != -1L
                    && dateModified != -1L) {
                GalleryThumbnailHelper.stashBitmap(dateModified, captureBitmap, outFileStorageFile);
                // 更新ThumbnailCache缓存内的文件名和缩略图
                Bitmap smallBitmap = ThumbnailCache.getSmallBitmap();
                if (smallBitmap != null) {
                    Log log = Log.begin("w", "toThumbnailBitmap");
                    Bitmap bitmap = BitmapUtil.toThumbnailBitmap(captureBitmap, smallBitmap.getWidth(), smallBitmap.getHeight());
                    if (bitmap != null) {
                        // Title, date and bitmap are all replaced together, and only when scaling
                        // returned a bitmap, so the cache never pairs a new name with the old
                        // image.
                        ThumbnailCache.setTitle(ThumbnailCache.getFileNameWithoutExtension(outFileStorageFile));
                        ThumbnailCache.setDateModified(dateModified);
                        ThumbnailCache.clearFullSizeBitmap();
                        ThumbnailCache.setSmallBitmap(bitmap);
                    }
                    log.end();
                }
                Log.info("w", "onDestroy " + ThumbnailCache.getThumbnailInfo());
            }
        }
    }

    /**
     * Full reload: the gallery bitmap and animator flag are reset, the press state is undone and
     * the startup task is queued again.
     */
    public final void refreshThumbnail() {
        GalleryInteractUtil.releaseGalleryBitmap();
        GalleryInteractUtil.startCameraToGalleryAnimator(false);
        resetThumbnailState();
        executeStartupTask();
    }

    public final void resetThumbnail() {
        resetThumbnailState();
    }

    /**
     * Undoes the press animation by restoring scale 1 on the border and background and making the
     * background visible, and marks no animation as running.
     */
    private void resetThumbnailState() {
        thumbnailAnimating = false;
        if (thumbnailBorder != null) {
            thumbnailBorder.setScaleX(1f);
            thumbnailBorder.setScaleY(1f);
        }
        if (thumbnailBackground != null) {
            thumbnailBackground.setVisibility(View.VISIBLE);
            thumbnailBackground.setScaleX(1f);
            thumbnailBackground.setScaleY(1f);
        }
        thumbnailAnimating = false;
    }

    /**
     * Clears everything tied to the last capture: capture reporting, press scale, moving capture
     * button alpha, any enter-gallery animator view still up, and the stored capture data.
     */
    public final void resetCaptureState() {
        ReporterWrap.setHasCaptured(false);
        resetThumbnailState();
        GalleryInteractUtil.startCameraToGalleryAnimator(false);
        ReporterWrap.setFromFirstCaptureToEnterGalleryTime(0L);
        if (thumbnailBackground != null) {
            thumbnailBackground.setVisibility(View.VISIBLE);
        }
        if (uiService != null) {
            View moveCaptureButton = uiService.getMoveCaptureButton();
            if (moveCaptureButton != null) {
                moveCaptureButton.setAlpha(1.0f);
            }
        }
        // Only when a tap really ran the enter-gallery animation is its view hidden here, and the
        // flag is cleared so it happens once.
        if (pendingGalleryReturn) {
            GalleryInteractUtil.hideEnterGalleryAnimatorView(context);
            pendingGalleryReturn = false;
        }
        // A DispatchRunnable2 built from this controller is queued on the single-threaded executor
        // for slow work, so it runs in order with executeStartupTask's task.
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(new DispatchRunnable2(this, 25));
        captureBitmap = null;
        captureData = null;
    }

    public final void resetGalleryState() {
        GalleryInteractUtil.hideEnterGalleryAnimatorView(context);
        Util.setIsHasStartGalley(false);
        GalleryInteractUtil.releaseGalleryBitmap();
        resetThumbnailState();
    }

    /**
     * Plays the thumbnail animation on the round-mode view when the round-window display is
     * active, otherwise on the footer view; a null target drops the bitmap silently.
     */
    private void updateThumbnailView(Bitmap bitmap, ThumbnailControllerInterface.ThumbnailType thumbnailType, boolean forceHardUpdate) {
        if (app.shortcut.ViewAnimUtil.isBaliFoldScreenDisplay()) {
            if (roundModeThumbnailView == null) {
                return;
            }
            // Only the BURST type turns on the burst variant; CAPTURE and the other types play the
            // single-shot animation.
            boolean isBurst = ThumbnailType.BURST == thumbnailType;
            roundModeThumbnailView.playThumbnailAnimation(bitmap, isBurst, forceHardUpdate);
        } else {
            if (thumbnailView == null) {
                return;
            }
            boolean isBurst = ThumbnailType.BURST == thumbnailType;
            thumbnailView.playThumbnailAnimation(bitmap, isBurst, forceHardUpdate);
        }
    }

    public void removeMirrorThumbnail() {
        Log.debug("w", "removeLastMirrorThumbnail");
    }

    /**
     * Run just before the gallery is launched. A tap that ran the press animation keeps its
     * rectangle and expects a return animation; any other tap zeroes the rectangle so no stale
     * start area is reused.
     */
    protected final void markEnterGallery(View view) {
        if (enterGalleryAnimatorNeeded && view != null) {
            pendingGalleryReturn = true;
            Log.debug("w", "click goToGallery enterGalleryThumbnailRect=" + enterGalleryRect);
        } else {
            enterGalleryRect = new Rect(0, 0, 0, 0);
            pendingGalleryReturn = false;
        }
    }

    /**
     * Scales the bitmap to the footer thumbnail's layout size before setting it; when either view
     * is missing it only logs, with no pendingBitmap fallback.
     */
    private void updateStartupThumbnail(Bitmap bitmap) {
        if (thumbnailBackground != null && thumbnailView != null) {
            Bitmap finalBitmap = BitmapUtil.toThumbnailBitmap(bitmap,
                    thumbnailView.getLayoutParams().width,
                    thumbnailView.getLayoutParams().height);
            // A failed or invalid scale leaves the current image unchanged.
            if (!BitmapUtil.isBitmapValid(finalBitmap)) {
                Log.warn("w", "updateStartupThumbnail finalBitmap is invalid!");
                return;
            }
            thumbnailBackground.setImageBitmap(finalBitmap);
            Log.info("w", "updateStartupThumbnail " + ThumbnailCache.getThumbnailInfo());
            // During a press animation the image changes but the state is not reset, so the
            // animation is not cut short.
            if (!thumbnailAnimating) {
                resetThumbnailState();
                thumbnailBackground.markImageSet();
            }
        } else {
            Log.error("w", "updateStartupThumbnail thumbnailBackground or thumbnail is null!");
        }
    }

    /**
     * Final and assigned only in the constructor, although declared down here.
     */
    private final Bus bus;

    @Override
    public void onCurrentModeActive(@NonNull ModePluginWrap currentMode) {
        if (null == fullScreenPageService) {
            return;
        }
        if (currentMode.getModePlugin() instanceof SlowShutterMode) {
            //慢门模式，全屏按钮点击事件的处理
            fullScreenPageService.addFullScreenPageCallBack(fullScreenCallback);
        } else {
            fullScreenPageService.removeFullScreenPageCallBack(fullScreenCallback);
        }
        // Reset on every activation so a flag left over from the previous mode cannot keep parking
        // captures.
        fullScreenShowing = false;
    }

    @Override
    public final void onCurrentModeChanged(@NonNull ModePluginWrap currentMode) {
        // A bitmap parked before the views existed is flushed on the first mode change after they
        // do.
        if (pendingBitmap != null) {
            updateThumbnail(pendingBitmap);
            pendingBitmap = null;
        }
        Bitmap bitmap = ThumbnailCache.getDisplayBitmap();
        // The cached startup image is shown only on the first mode change; later changes keep the
        // current thumbnail.
        if (!currentModeChanged && bitmap != null) {
            Log.info("w", "onCurrentModeChanged updateStartupThumbnail");
            updateStartupThumbnail(bitmap);
        }
        if (thumbnailBorder != null) {
            thumbnailBorder.setVisibility(View.VISIBLE);
        } else {
            Log.error("w", "thumbnailBorder is null!");
        }
        // From now on onStartupBitmap posts startup bitmaps to the main thread itself instead of
        // leaving them to this method.
        currentModeChanged = true;
    }

    /**
     * Reapplies the stored orientation without animation because the layout may have changed
     * shape. For the TAH_FULL and ALT_FOLD types the gallery views are stretched to fill their
     * parents and then hidden.
     */
    public static void onUiTypeChanged(ThumbnailController2 controller, UiType newType) {
        controller.uiType = newType;
        GalleryInteractUtil.releaseGalleryBitmap();
        if (controller.thumbnailRotateLayout == null) {
            Log.debug("w", "rotateThumbnailLayout is null.");
        } else {
            controller.thumbnailRotateLayout.setOrientation(AltProductUtil.adjustAltaRotation(controller.orientation), false);
            if (controller.uiType == UiType.TAH_FULL || controller.uiType == UiType.ALT_FOLD) {
                final LinearLayout.LayoutParams linearLayoutWParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                final RelativeLayout.LayoutParams relativeLayoutWParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // Each view is resized only when its current params already have the matching
                // parent type, since a LinearLayout child needs LinearLayout params and a
                // RelativeLayout child needs RelativeLayout params.
                if (controller.toGalleryView != null
                        && controller.toGalleryView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    controller.toGalleryView.setVisibility(View.VISIBLE);
                    controller.toGalleryView.setLayoutParams(relativeLayoutWParams);
                }

                if (controller.toGalleryPanel != null
                        && controller.toGalleryPanel.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    controller.toGalleryPanel.setVisibility(View.VISIBLE);
                    controller.toGalleryPanel.setLayoutParams(linearLayoutWParams);
                }

                if (controller.toGalleryImage != null
                        && controller.toGalleryImage.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    controller.toGalleryImage.setVisibility(View.VISIBLE);
                    controller.toGalleryImage.setBackgroundColor(controller.context.getColor(R.color.camera_dual_videofragment_toos_bg_color));
                    controller.toGalleryImage.setAlpha(1.0f);
                    controller.toGalleryImage.setLayoutParams(relativeLayoutWParams);
                }

                // The views made visible just above are hidden again through the posted task.
                controller.hideGalleryViews(controller.toGalleryView, controller.toGalleryPanel,
                        controller.toGalleryImage, null, null);
            }
        }
    }

    /**
     * Posted 500 ms after the split-screen broadcast to clear the gallery-started flag that
     * goToGallery set.
     */
    private static class GalleryFlagResetTask implements Runnable {
        @Override
        public void run() {
            Util.setIsHasStartGalley(false);
        }
    }

    /**
     * Posted 500 ms after the normal gallery launch, likewise clearing the gallery-started flag.
     */
    private static class GalleryFlagResetTaskAlt implements Runnable {
        @Override
        public void run() {
            // reset start galley flag
            Util.setIsHasStartGalley(false);
        }
    }

    /**
     * Opens the gallery if a thumbnail is ready; in the secure camera with no image it shows the
     * unlock page instead, and otherwise does nothing.
     */
    private void goToGallery(View view) {
        Log log = Log.begin("w", "Thumbnail OnClickListener.onClick");
        // Util.goToGalleryPrepare may veto the launch; then the method returns before any flag or
        // view is touched.
        if (!Util.goToGalleryPrepare(context, deviceThreadHandler, tipsService)) {
            log.end();
            return;
        }
        if (null == context) {
            log.end();
            return;
        }
        // The round-mode thumbnail counts only when its layout exists and is enabled, its
        // background holds a thumbnail and the round-window display is active.
        boolean isRoundModeThumbnailReady = roundModeRotateLayout != null
                && roundModeRotateLayout.isEnabled()
                && roundModeThumbnailBackground != null
                && roundModeThumbnailBackground.getHasThumbnail()
                && ViewAnimUtil.isBaliFoldScreenDisplay();
        Log.info("w", "isRoundModeThumbnailReady = {}", isRoundModeThumbnailReady);
        // Because && binds tighter than ||, this reads as (footer enabled and image set) or round
        // mode ready, so either thumbnail can open the gallery.
        if (thumbnailRotateLayout.isEnabled() && thumbnailBackground.isImageSet()
                || isRoundModeThumbnailReady) {
            Util.setIsHasStartGalley(true);
            UserActionService.ActionCallback callback = actionCallback;
            if (callback != null) {
                callback.onAction(UserActionService.UserAction.ACTION_ENTER_GALLERY, null);
            }
            // The URI is resolved from the camera environment bundle; a null URI clears the
            // started flag right away and launches nothing.
            Bundle env = ActivityUtil.getCameraEnvironment(context).get(Bundle.class);
            Uri uri = Util.getUri(context, env);
            if (uri == null) {
                Log.error("w", "gotoGallery uri is null");
                Util.setIsHasStartGalley(false);
            } else {
                Log.debug("w", "uri is " + uri);
                // With the split-screen flag on and the gallery already in the foreground in
                // multi-window, the URI is broadcast for display there instead of starting an
                // activity.
                if (AltProductUtil.isSplitScreenFlag() && ActivityUtil.isGalleryForegroundInMultiWindow(context)) {
                    Intent reviewIntent = new Intent();
                    reviewIntent.setAction("android.intent.action.SPLIT_SCREEN");
                    reviewIntent.putExtra("Uri", uri.toString());
                    reviewIntent.putExtra("type", "image/*");
                    Log.info("w", "gotoGallery: send broadcast ");
                    context.sendBroadcast(reviewIntent);
                    mainHandler.postDelayed(new GalleryFlagResetTask(), 500L);
                } else {
                    // The moving capture button is made transparent for the launch;
                    // resetCaptureState sets its alpha back to 1.
                    if (uiService != null) {
                        View moveCaptureButton = uiService.getMoveCaptureButton();
                        if (moveCaptureButton != null) {
                            moveCaptureButton.setAlpha(0.0f);
                        }
                    }
                    if (enterGalleryCallback != null) {
                        enterGalleryCallback.run();
                    }
                    Log.info("w", "Going to Gallery, remove hiding thumbnail runnable.");
                    SnapShotAnimation.clearPendingCallbacks();
                    // ActivityManager.isUserAMonkey reports an automated test run, in which the
                    // camera is kept open.
                    if (ActivityManager.isUserAMonkey()) {
                        Log.info("w", "This is a test user, do not need close camera");
                    } else {
                        cameraController.closeCameraAsync();
                    }
                    Log log1 = Log.begin("w", "goToGallery with uri:" + uri);
                    if (userActionService != null) {
                        // Camera switching is blocked while the gallery starts and the camera
                        // closes; the delayed ActionRunnable below schedules the barrier's
                        // removal.
                        userActionService.insertBarrier(switchCameraBarrier);
                    }
                    // Must run before Util.goToGallery so pendingGalleryReturn and the start
                    // rectangle are set before the launch.
                    markEnterGallery(view);
                    Util.goToGallery(context, env, uri, view);
                    mainHandler.postDelayed(new GalleryFlagResetTaskAlt(), 500L);
                    log1.end();
                }
            }
            // This runs on the null-URI, broadcast and launch paths alike, so a removal is
            // scheduled even when no barrier was inserted.
            if (userActionService != null) {
                // 延迟移除切换摄像头的屏障
                mainHandler.postDelayed(new ActionRunnable(this, 24), 500);
            }
        } else if (thumbnailRotateLayout.isEnabled()
                && ActivityUtil.isSecureCamera((Activity) context) && !thumbnailBackground.isImageSet()) {
            // Reached when the footer thumbnail is enabled but has no image in the secure camera,
            // so the unlock page is shown instead of a gallery that needs unlocking.
            AppUtil.exitCollaborationMode(false);
            uiService.showFullScreenView(fullScreenView);
            pendingGalleryReturn = false;
        } else {
            Log.pass();
        }
        log.end();
    }

    /**
     * 更新相机内的拍照图片
     */
    @Override
    public final void updateThumbnail(Bitmap bitmap) {
        // Draws a null bitmap as an empty thumbnail; the scale target is thumbnailView's layout
        // size, a view that initThumbnailViews sets along with the background.
        if (thumbnailBackground != null) {
            if (null != bitmap) {
                HardBootTracker.logThumbnailShown();
                thumbnailBackground.setImageDrawable(BitmapUtil.toThumbnailDrawable(bitmap,
                        thumbnailView.getLayoutParams().width, thumbnailView.getLayoutParams().height));
            } else {
                thumbnailBackground.setImageDrawable(null);
            }
            // As in updateStartupThumbnail, a running press animation is left alone.
            if (!thumbnailAnimating) {
                resetThumbnailState();
                thumbnailBackground.markImageSet();
            }
        } else {
            // Before initThumbnailViews the bitmap is parked, and null can be parked too.
            pendingBitmap = bitmap;
        }
        // 更新折叠屏缩略图
        if (app.shortcut.ViewAnimUtil.isBaliFoldScreenDisplay()) {
            // On the round-window display the round view gets the same bitmap, scaled to its own
            // layout size; when its layout params are null the image is left unchanged.
            if (roundModeThumbnailBackground != null) {
                if (null != bitmap) {
                    HardBootTracker.logThumbnailShown();
                    ViewGroup.LayoutParams params = roundModeThumbnailView.getLayoutParams();
                    if (params != null) {
                        roundModeThumbnailBackground.setImageDrawable(
                                BitmapUtil.toThumbnailDrawable(bitmap, params.width, params.height));
                    }
                } else {
                    roundModeThumbnailBackground.setImageDrawable(null);
                }
            } else {
                // This may overwrite a bitmap parked above; the same value is stored either way.
                pendingBitmap = bitmap;
            }
        }
    }

    /**
     * Only stored here; onDestroyThumbnail consumes the pair later.
     */
    public final void setCaptureData(CaptureData captureData, Bitmap captureBitmap) {
        this.captureBitmap = captureBitmap;
        this.captureData = captureData;
    }

    /**
     * Loads the startup thumbnail in the background unless the activity was started by a rapid
     * launch.
     */
    public final void executeStartupTask() {
        boolean isFromRapid = false;
        if (context instanceof Activity) {
            // SafeIntent wraps the activity intent; a rapid start is recognised by the boolean
            // extra or by the startFrom extra equal to "rapid".
            SafeIntent intent = new SafeIntent(((Activity) context).getIntent());
            isFromRapid = intent.getBooleanExtra("isStartingFromRapid", false)
                    || "rapid".equals(intent.getStringExtra("startFrom"));
        }
        if (isFromRapid) {
            return;
        }

        // A RunnableDispatcher built from this controller is queued on the same single-threaded
        // executor used by resetCaptureState.
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(new RunnableDispatcher(this, 21));
    }

    /**
     * Shows the gallery transition views in their start state and then hides them through
     * hideGalleryViews; without an Activity context nothing happens.
     */
    public final void updateToGalleryView() {
        if (context instanceof Activity && mainHandler != null) {
            toGalleryView = ((Activity) context).findViewById(R.id.dual_camera_toos_bg_layout);
            if (toGalleryView == null) {
                Log.error("w", "updateToGalleryView layout is null.");
                return;
            }
            toGalleryPanel = toGalleryView.findViewById(R.id.dual_camera_toos_bg_panel);

            toGalleryImage = (ImageView) toGalleryView.findViewById(R.id.to_gallery_image);
            // The view and panel are made visible now, while the image and round background stay
            // invisible, until the posted hide sets all of them to GONE.
            toGalleryView.setVisibility(View.VISIBLE);
            toGalleryPanel.setVisibility(View.VISIBLE);
            toGalleryImage.setVisibility(View.INVISIBLE);
            toGalleryImage.setBackgroundColor(context.getColor(R.color.camera_dual_videofragment_toos_bg_color));
            toGalleryImage.setAlpha(1.0f);
            Rectangle2CircleView roundBg = (Rectangle2CircleView) toGalleryView.findViewById(R.id.dual_camera_toos_bg);
            roundBg.setVisibility(View.INVISIBLE);
            Rectangle2CircleView roundCircle = (Rectangle2CircleView) toGalleryView.findViewById(R.id.dual_camera_image_background);
            roundCircle.setVisibility(View.GONE);
            hideGalleryViews(toGalleryView, toGalleryPanel, toGalleryImage, roundBg, roundCircle);
        }
    }

    @Override
    public final void hideThumbnailView() {
        HandlerThreadUtil.runOnMainThread(() -> {
            thumbnailHidden = true;
            if (thumbnailRotateLayout != null) {
                thumbnailRotateLayout.setVisibility(View.GONE);
            }
            // 折叠屏内屏圆形窗口模式下方缩略图
            if (app.shortcut.ViewAnimUtil.isBaliFoldScreenDisplay() && roundModeRotateLayout != null) {
                Log.info("w", "hide round mode thumbnail view");
                roundModeRotateLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public final void showThumbnailView() {
        // Posts a RunnableById built from this controller to the main thread.
        HandlerThreadUtil.runOnMainThread(new RunnableById(this, 21));
    }

    /**
     * Expects userActionService to be non-null, as goToGallery checks before scheduling this.
     */
    public static void removeSwitchCameraBarrier(ThumbnailController2 controller) {
        controller.userActionService.removeBarrier(controller.switchCameraBarrier);
    }

    /**
     * 点击缩略图的处理
     */
    public static void onThumbnailClick(ThumbnailController2 controller, View view) {
        // Click opens the gallery only when the lite configuration is off or screen-read mode is
        // on; in the other case onThumbnailTouch opens it on ACTION_DOWN, so each tap opens it
        // once.
        if (!CustomConfigurationUtil.isEmuiLite() || AppUtil.isInScreenReadMode()) {
            Log.debug("w", "onClick gotoGallery.");
            Log.jlog(571, 1);
            controller.goToGallery(view);
            CaptureTimingTracker.getInstance().reportPhotoGrade();
        }
    }

    public static void showThumbnailViews(ThumbnailController2 controller) {
        // Clears the hidden flag so a later rebuild in initThumbnailViews leaves the thumbnail
        // visible.
        controller.thumbnailHidden = false;
        // 显示缩略图
        if (controller.thumbnailRotateLayout != null) {
            controller.thumbnailRotateLayout.setVisibility(View.VISIBLE);
        }
        // 折叠屏内屏圆形窗口模式下方缩略图
        if (app.shortcut.ViewAnimUtil.isBaliFoldScreenDisplay() && controller.roundModeRotateLayout != null) {
            Log.info("w", "show round mode thumbnail view");
            controller.roundModeRotateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the round-mode animation view and hides it; its tag is cleared too.
     */
    public static void clearRoundModeThumbnail(ThumbnailController2 controller) {
        if (controller.roundModeThumbnailView != null) {
            controller.roundModeThumbnailView.setVisibility(View.GONE);
            controller.roundModeThumbnailView.setImageDrawable(null);
            controller.roundModeThumbnailView.setTag(null);
        }
    }

    /**
     * Builds the gallery animator bitmap from the current sticker orientation and UI type.
     */
    public static void prepareGalleryAnimator(ThumbnailController2 controller) {
        GalleryInteractUtil.prepareGalleryAnimatorBitmap(controller.context, StickerOrientationController.getStickerOrientation(), controller.uiType);
    }

    @Override
    public final void setOnEnterGalleryCallback(Runnable callback) {
        // A later call replaces the earlier callback, and null turns it off.
        enterGalleryCallback = callback;
    }

    /**
     * Same rotation logic as onOrientationChanged, but it uses the stored orientation and runs on
     * the calling thread.
     */
    public static void applyOrientation(final ThumbnailController2 controller, GlobalChangeEvent.OrientationChanged orientationChanged) {
        // setOrientation with or without animation
        if (controller.thumbnailRotateLayout != null) {
            int orientation = AltProductUtil.adjustAltaRotation(controller.orientation);
            controller.thumbnailRotateLayout.setOrientation(orientation, !orientationChanged.isProducedByRegisterCall());
        }
        if (controller.roundModeRotateLayout != null) {
            int newOrientation = controller.orientation;
            if (!ViewAnimUtil.isBaliFoldScreenDisplay()) {
                Log.debug("g", "Not in Bali's sub-screen, no need to reverse.");
            } else {
                // AL00在圆形窗口状态下，缩略图与主屏方向相反
                if (newOrientation == 0 || newOrientation == 360) {
                    newOrientation = 180;
                } else if (newOrientation == 180) {
                    newOrientation = 0;
                } else {
                    Log.pass();
                }
            }
            Log.debug("w", "onOrientationChanged: set round mode thumbnail orientation={}", newOrientation);
            // setOrientation with or without animation
            controller.roundModeRotateLayout.setOrientation(newOrientation, !orientationChanged.isProducedByRegisterCall());
        }
    }

    /**
     * Wraps updateStartupThumbnail in a timing log.
     */
    public static void onStartupThumbnailCallback(ThumbnailController2 controller, Bitmap thumbnail) {
        Log log = Log.begin("w", "updateStartupThumbnail thumbnailCallBack");
        controller.updateStartupThumbnail(thumbnail);
        log.end();
    }

    /**
     * Before the first mode change the bitmap is not posted, because onCurrentModeChanged reads
     * the cache then; afterwards an ArgTaskById task carrying the bitmap goes to the head of the
     * main queue. The cache callback is cleared either way, so this runs at most once per
     * registration.
     */
    public static void onStartupBitmap(final ThumbnailController2 controller, final Bitmap bitmap) {
        if (controller.currentModeChanged) {
            HandlerThreadUtil.runOnMainThreadAtHead(new ArgTaskById(9, controller, bitmap));
        }
        ThumbnailCache.clearCallback();
    }

    /**
     * Reads the newest gallery thumbnail and URI, feeds both into the gallery animator bitmap with
     * the current orientation, and hands the bitmap to the main thread in a DispatchRunnable3
     * task.
     */
    public static void updateThumbnailFromGallery(ThumbnailController2 controller) {
        Bitmap bitmap;
        Bundle env = ActivityUtil.getCameraEnvironment(controller.context).get(Bundle.class);
        bitmap = GalleryThumbnailHelper.getLatestThumbnail(controller.context.getContentResolver(), controller.context, env);
        Uri uri = UriUtil.getLatestUri();
        Log.info("w", "updateThumbnail: uri={}", uri);
        GalleryInteractUtil.updateGalleryBitmapWithUri(controller.context, bitmap, StickerOrientationController.getStickerOrientation(), uri);
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable3(8, controller, bitmap));
    }

    /**
     * Ends a gallery round trip: the background is shown, the animator view hidden, the return
     * flag cleared and the new bitmap drawn.
     */
    public static void onGalleryReturnDone(ThumbnailController2 controller, Bitmap bitmap) {
        if (controller.thumbnailBackground != null) {
            controller.thumbnailBackground.setVisibility(View.VISIBLE);
        }
        GalleryInteractUtil.hideEnterGalleryAnimatorView(controller.context);
        controller.pendingGalleryReturn = false;
        controller.updateThumbnail(bitmap);
    }

    /**
     * ACTION_DOWN prepares the enter-gallery animation, binds the service, pre-starts the gallery
     * and starts the press animator; ACTION_UP cancels the animator and resets; ACTION_CANCEL
     * resets; the lite configuration also opens the gallery on ACTION_DOWN.
     */
    public static void onThumbnailTouch(final ThumbnailController2 controller, View view, MotionEvent event) {
        ValueAnimator valueAnimator;
        if (event == null) {
            Log.error("w", "event is null");
            return;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            GalleryInteractUtil.updateGalleryBitmap(controller.context, StickerOrientationController.getStickerOrientation(), controller.uiType);

            // Decides once per press whether the animation, rectangle, service bind and press
            // animator are used.
            controller.enterGalleryAnimatorNeeded = Util.needDoEnterGallerAnimator(controller.context, controller.uiType);

            if (controller.thumbnailBackground != null && controller.enterGalleryAnimatorNeeded) {
                int screenWidth;
                int screenHeight;
                // A non-Activity context gives screen sizes of 0 for the rectangle calculation.
                if (controller.context instanceof Activity) {
                    screenWidth = ((Activity) controller.context).getWindow().getDecorView().getWidth();
                    screenHeight = ((Activity) controller.context).getWindow().getDecorView().getHeight();
                } else {
                    screenWidth = 0;
                    screenHeight = 0;
                }
                // 获取启动进入相册动画的区域
                controller.enterGalleryRect = GalleryInteractUtil.prepareEnterGalleryThumbviewStartRect(controller.thumbnailBackground,
                        screenHeight, screenWidth);
                // The start rectangle is recorded before the box override below, so the recorded
                // value is always the thumbnail's own.
                GalleryInteractUtil.recordStarThumbnailViewRect(controller.enterGalleryRect);
                // Any state other than CLOSED counts as open.
                boolean isBoxOpen = TreasureBoxUtil.getTreasureBoxState(controller.context) != TreasureBoxSlidePanelHolder.BoxState.CLOSED;
                Rect boxBackRect = GalleryInteractUtil.getBoxBackRect();
                // On PHONE or ALT_MULTI_WINDOW with the box open, the animation starts from the
                // box's back rectangle instead of the thumbnail, copied into a new Rect.
                if ((controller.uiType == UiType.PHONE || controller.uiType == UiType.ALT_MULTI_WINDOW) && isBoxOpen && boxBackRect != null) {
                    controller.enterGalleryRect = new Rect(
                            boxBackRect.left,
                            boxBackRect.top,
                            boxBackRect.right,
                            boxBackRect.bottom);
                }
            }
            // Reports the time from camera start to this press.
            ReporterWrap.atClickThumbnailDuring(System.currentTimeMillis() - Util.getStartTime());
            // Binding is tried only when the animation is needed and no connection is up; failures
            // are logged and the press goes on.
            if (controller.enterGalleryAnimatorNeeded && !controller.serviceConnected) {
                try {
                    Intent i = new Intent();
                    i.setComponent(new ComponentName("com.huawei.camera",
                            "com.huawei.camera.controller.CharacteristicsService"));
                    if (controller.context != null) {
                        controller.context.bindService(i,
                                controller.characteristicsConnection, Context.BIND_AUTO_CREATE);
                    }
                } catch (SecurityException | ActivityNotFoundException | IllegalArgumentException e) {
                    Log.error("w", "bindCharacteristicsService failure: " + CameraUtil.getExceptionMessage(e));
                }
            }
            // When the gallery is not bound and neither its activity nor its process runs, the
            // activity task is posted to start it early; an unknown uid (0 or less) also posts it.
            if (CameraApi2Module.getModuleHelper() != null) {
                CameraActivityController moduleHelper = CameraApi2Module.getModuleHelper();
                if (!moduleHelper.isGalleryBound()) {
                    int uid = ActivityUtil.getPackageUid(controller.context, AppUtil.getGalleryName());
                    if (uid > 0) {
                        // check the gallery activity is running
                        boolean isActivityRun = ActivityUtil.isAppRunning(controller.context, AppUtil.getGalleryName());
                        // check the gallery process is running
                        boolean isProcessRun = ActivityUtil.isProcessRunning(controller.context, uid);
                        // gallery process is run, word need not to be done
                        if (isActivityRun || isProcessRun) {
                            Log.info("w", "The gallery process already exists,do not need to start it again.");
                        } else if (controller.context instanceof Activity) {
                            moduleHelper.postActivityTask((Activity) controller.context);
                        }
                    } else if (controller.context instanceof Activity) {
                        moduleHelper.postActivityTask((Activity) controller.context);
                    }
                }
            }

            valueAnimator = controller.thumbnailAnimator;
            // A null background counts as having an image here; the animator exists only after
            // initThumbnailViews.
            if (controller.enterGalleryAnimatorNeeded
                    && (controller.thumbnailBackground == null || controller.thumbnailBackground.isImageSet())
                    && valueAnimator != null) {
                valueAnimator.start();
                controller.thumbnailAnimating = true;
            }
            // Runs on every ACTION_DOWN, whether or not the animation is needed.
            GalleryInteractUtil.prepareGalleryAnimatorBitmap(controller.context,
                    StickerOrientationController.getStickerOrientation(), controller.uiType);
        }
        // Release cancels a running press animator and restores the scale at once.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            valueAnimator = controller.thumbnailAnimator;
            if (valueAnimator != null && valueAnimator.isRunning()) {
                controller.thumbnailAnimator.cancel();
            }
            controller.resetThumbnailState();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            controller.resetThumbnailState();
        }
        // On the lite configuration outside screen-read mode the gallery opens on finger down
        // instead of on click.
        if (CustomConfigurationUtil.isEmuiLite() && !AppUtil.isInScreenReadMode() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Log.debug("w", "onTouch ACTION_DOWN gotoGallery.");
            controller.goToGallery(view);
        }
    }

    /**
     * Builds the footer thumbnail, wires its touch and click listeners, syncs orientation,
     * registers on the bus and for UI-type changes, and adds it to the bar's left holder.
     */
    public final void initThumbnailViews(@NonNull FooterBar bar) {
        thumbnailLayout = LayoutInflater.from(context).inflate(R.layout.camera_ui_footerbar_thumbnail, null,
                false);
        // Square layout sized by footer_bar_icon_size and centred in its frame.
        FrameLayout.LayoutParams thumbnailParams = new FrameLayout.LayoutParams(
                AppUtil.getDimensionPixelSize(R.dimen.footer_bar_icon_size),
                AppUtil.getDimensionPixelSize(R.dimen.footer_bar_icon_size));
        thumbnailParams.gravity = Gravity.CENTER;
        thumbnailLayout.setLayoutParams(thumbnailParams);
        thumbnailRotateLayout = (RotateRelativeLayout) thumbnailLayout.findViewById(R.id.rotate_thumbnail_layout);
        thumbnailBackground = (ThumbnailBackground) thumbnailLayout.findViewById(R.id.thumbnail_background);
        // This transition name lets the view take part in a shared-element transition.
        thumbnailBackground.setTransitionName("thumbnail_transition_name");
        thumbnailBorder = (ImageView) thumbnailLayout.findViewById(R.id.thumbnail_border);
        thumbnailView = (ThumbnailView) thumbnailLayout.findViewById(R.id.thumbnail);
        Log.debug("w", "getUiElements mThumbnailBackground setOnClickListener.");
        thumbnailBackground.setOnTouchListener(touchListener);
        thumbnailBackground.setOnClickListener(clickListener);
        thumbnailBackground.setImageView(thumbnailBorder);
        thumbnailBackground.setImageDrawable(null);
        thumbnailView.clearAnimation();
        // Clearing the animation view is posted to the UI thread, and the null check covers the
        // view being released by then.
        AppUtil.runOnUiThread(() -> {
            if (thumbnailView != null) {
                thumbnailView.setVisibility(View.GONE);
                thumbnailView.setImageDrawable(null);
                thumbnailView.setTag(null);
            }
        });

        thumbnailRotateLayout.setEnabled(true);
        boolean isSecondaryActivity = false;
        // Only the entry main activity shows the thumbnail; a secondary activity keeps the whole
        // layout GONE.
        if (context instanceof Activity) {
            isSecondaryActivity = !ActivityUtil.isEntryMain((Activity) context);
        }
        thumbnailLayout.setVisibility(isSecondaryActivity ? View.GONE : View.VISIBLE);

        // A hideThumbnailView that ran before this rebuild stays in effect.
        if (thumbnailHidden) {
            thumbnailRotateLayout.setVisibility(View.GONE);
        }
        // The current orientation is applied before the bus registration, so the new views start
        // rotated correctly.
        onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
        bus.register(this);
        uiService.addUiTypeCallback(uiTypeCallback);
        // The press animator needs the border and background, so it is created only after both are
        // found.
        thumbnailAnimator = GalleryInteractUtil.initThumbnailDownAnimation(
                thumbnailBorder, thumbnailBackground);
        ViewGroup leftButtonHolder = (ViewGroup) bar.findViewById(R.id.left_button_holder);
        leftButtonHolder.addView(thumbnailLayout);
    }

    /**
     * Builds the round-window thumbnail, shares the footer's touch and click listeners, flushes a
     * pending bitmap and adds the layout, hidden, to the main page holder.
     */
    public final void addRoundModeThumbnailLayout(@NonNull MainViewPage mainViewPage) {
        Log.info("w", "addRoundModeThumbnailLayout: add view to Bali sub-screen's thumbnail view holder");
        roundModeLayout = LayoutInflater.from(context).inflate(R.layout.camera_ui_main_page_thumbnail, null);
        RelativeLayout.LayoutParams roundModeThumbnailParams = new RelativeLayout.LayoutParams(
                AppUtil.getDimensionPixelSize(R.dimen.main_page_thumbnail_size),
                AppUtil.getDimensionPixelSize(R.dimen.main_page_thumbnail_size));
        roundModeThumbnailParams.setMargins(0, AppUtil.getDimensionPixelSize(R.dimen.main_page_thumbnail_top_margin), 0, 0);
        roundModeThumbnailParams.setMarginStart(AppUtil.getDimensionPixelSize(R.dimen.main_page_thumbnail_start_margin));
        roundModeLayout.setLayoutParams(roundModeThumbnailParams);
        roundModeRotateLayout = (RotateRelativeLayout) roundModeLayout.findViewById(R.id.rotate_main_page_thumbnail_layout);
        roundModeThumbnailBackground = (RoundModeThumbnailBackground) roundModeLayout.findViewById(R.id.main_page_thumbnail_background);
        roundModeBorder = (ImageView) roundModeLayout.findViewById(R.id.main_page_thumbnail_border);
        roundModeThumbnailView = (ThumbnailView) roundModeLayout.findViewById(R.id.main_page_thumbnail);
        Log.debug("w", "getUiElements roundModeThumbnailBackground setOnClickListener.");
        roundModeThumbnailBackground.setOnTouchListener(touchListener);
        roundModeThumbnailBackground.setOnClickListener(clickListener);
        roundModeThumbnailBackground.setBorder(roundModeBorder);
        roundModeThumbnailBackground.setImageDrawable(null);
        roundModeThumbnailView.clearAnimation();
        // A CallById task built from this controller is posted to the UI thread.
        AppUtil.runOnUiThread(new androidx.appcompat.app.CallById(this, 21));
        roundModeRotateLayout.setEnabled(true);
        // The views now exist, so a bitmap parked earlier by updateThumbnail is drawn.
        if (pendingBitmap != null) {
            updateThumbnail(pendingBitmap);
            pendingBitmap = null;
        }
        // Starts GONE; showThumbnailViews makes it visible on the round-window display.
        roundModeRotateLayout.setVisibility(View.GONE);
        onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
        ViewGroup roundModeThumbnailViewHolder = (ViewGroup) mainViewPage.findViewById(
                R.id.view_main_page_thumbnail_holder);
        roundModeThumbnailViewHolder.addView(roundModeLayout);
    }

    @Override
    public final void dealMirrorThumbnail() {
    }

    @Override
    public void updateThumbnail(Bitmap bitmap, ThumbnailControllerInterface.ThumbnailType type) {
        // While a full-screen page shows, the newest bitmap replaces any parked one and onHide
        // plays it later, always as CAPTURE, so the type given here is not kept.
        if (fullScreenShowing) {
            pendingBitmap = bitmap;
        } else {
            updateThumbnailView(bitmap, type, false);
        }
    }
}
