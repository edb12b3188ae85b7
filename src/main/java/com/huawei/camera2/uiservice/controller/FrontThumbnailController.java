/*
 * Keeps a newest-first list of thumbnails (bitmap, type, orientation, content URI) and shows the
 * first three on a secondary screen as a RemoteViews layout, which is pushed and removed by
 * reflective calls to WindowManagerEx. New thumbnails enter through updateThumbnail, but only
 * after showFrontThumbnail has set the shown flag and registered the click receiver. A slot click
 * broadcasts its list index, and the receiver opens the gallery at that entry's URI. URIs are
 * filled lazily by queryUri when the user enters the gallery. Capture callbacks track recording
 * state and the capture-time orientation, which decides how each new bitmap is rotated; the list
 * and burst flag are shared under one lock.
 */
package com.huawei.camera2.uiservice.controller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface.CurrentModeActiveListener;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.ThumbnailControllerInterface.ThumbnailType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.thumbnail.util.ThumbnailUtils;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the latest thumbnails on the secondary screen through remote views.
 */
public class FrontThumbnailController extends ThumbnailController implements CurrentModeActiveListener{
    private static final String TAG = FrontThumbnailController.class.getSimpleName();
    /**
     * Used both in the PendingIntent of each slot and in the receiver's filter, so the two must
     * stay identical or clicks are never delivered.
     */
    private static final String ACTION_THUMB_CLICK = "com.huawei.camera.action.thumbnail.click";
    /**
     * Extras key carrying the slot's position in thumbnailList; the receiver falls back to 0 when
     * it is absent.
     */
    private static final String THUMBNAIL_INDEX = "thumbnailIndex";
    private static final int THIRD_THUMBNAIL_INDEX = 2;
    /**
     * Cap on retained entries: adding the 101st entry recycles and drops the oldest one.
     */
    private static final int THUMB_LIST_MAX_COUNT = 100;
    /**
     * Number of leading entries whose bitmaps updateLatestThumbList reloads, matching the three
     * screen slots.
     */
    private static final int THUMBNAIL_LIST_SIZE = 3;
    /**
     * Milliseconds after a gallery launch during which further slot clicks are ignored.
     */
    private static final int DELAY_TIME = 500;
    /**
     * Divisor giving the bitmap centre used as the rotation pivot.
     */
    private static final int DOUBLE = 2;

    /**
     * Thumbnail data.
     *
     */
    public static class ThumbnailData {
        private Bitmap bitmap;
        private final ThumbnailType type;
        private int orientation;
        /**
         * Stays null until queryUri resolves it, so a click before that passes a null URI on to
         * the gallery launch.
         */
        private Uri uri = null;
        ThumbnailData(Bitmap bitmap, ThumbnailType type){
            this.bitmap = bitmap;
            this.type = type;
        }
        ThumbnailData(ThumbnailType type) {
            this.type = type;
        }
        public Bitmap getBitmap() {
            return bitmap;
        }
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public int getOrientation() {
            return orientation;
        }

        public ThumbnailType getType() {
            return type;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
    /**
     * Registered on the bus in the constructor; as a sticky subscriber it also gets the latest
     * orientation event at registration. ORIENTATION_UNKNOWN is ignored so the last known angle is
     * kept.
     */
    public class OrientationListener {
        @Subscribe(sticky = true)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            if (event.getOrientationChanged() ==  OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            orientation = event.getOrientationChanged();
        }
    }

    /**
     * Guards thumbnailList and isEnterBurst, which are touched by capture, click, gallery and
     * layout paths.
     */
    private final Object lock = new Object();

    /**
     * True from capture prepare or start until complete, fail or cancel; it blocks slot clicks and
     * selects the rotation source in updateThumbnailDataByThumbnail.
     */
    private boolean isRecording;

    private Context context;
    private RemoteViews remoteViews;
    /**
     * Index 0 is the newest thumbnail; list positions are the slot indexes sent in click intents
     * and the indexes passed to ThumbnailUtils.getPictureUri.
     */
    private List<ThumbnailData> thumbnailList = new ArrayList<>(10);

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Debounce flag set just before the gallery launch and cleared DELAY_TIME later on the
     * main-looper handler.
     */
    private boolean isGalleryHasStart = false;
    private int orientation = 0;
    /**
     * Makes show and hide idempotent; while false, updateThumbnail records nothing in the list.
     */
    private boolean isFrontThumbHasShown = false;
    /**
     * Gives every slot's PendingIntent a distinct request code. Intents that differ only in extras
     * would otherwise match one PendingIntent, and FLAG_UPDATE_CURRENT would make all slots send
     * the last index. It is reset to 0 on show, clear and front refresh.
     */
    private int requestCode = 0;
    /**
     * True after the first burst thumbnail so later burst frames overwrite the head entry instead
     * of adding new ones.
     */
    private boolean isEnterBurst = false;
    /**
     * Orientation captured at capture start; -1 means unset. The next thumbnail that arrives while
     * not recording consumes it once.
     */
    private int jpegDegree = -1;
    private OrientationListener orientationChangeListener = new OrientationListener();
    private CameraController cameraController;
    private GalleryInOutReceiver galleryInOutReceiver;

    /**
     * Clicks are ignored while a capture is in progress; otherwise the index extra selects the
     * entry to open.
     */
    private BroadcastReceiver thumbnailClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            if (ACTION_THUMB_CLICK.equals(safeIntent.getAction())) {
                if (isRecording) {
                    return;
                }
                Bundle bundle = safeIntent.getExtras();
                SafeBundle safeBundle = new SafeBundle(bundle);
                int index = safeBundle.getInt(THUMBNAIL_INDEX, 0);
                Log.debug(TAG, "thumbnailClickReceiver index = " + index);
                gotoGallery(index);
            }
        }
    };
    /**
     * Added to each newly active mode's capture flow in onCurrentModeActive. Started also copies
     * the current orientation into jpegDegree so the finished thumbnail can be rotated to the
     * angle the shot was taken at.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallBack
            = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(@NonNull CaptureParameter captureParameter,
                                              @Nullable TotalCaptureResult totalCaptureResult) {
            super.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
            isRecording = false;
            Log.debug(TAG, "onCaptureProcessCompleted");
        }

        @Override
        public void onCaptureProcessFailed(@NonNull CaptureFailure captureFailure) {
            super.onCaptureProcessFailed(captureFailure);
            Log.debug(TAG, "onCaptureProcessFailed");
            isRecording = false;
        }

        @Override
        public void onCaptureProcessCanceled() {
            super.onCaptureProcessCanceled();
            Log.debug(TAG, "onCaptureProcessCanceled");
            isRecording = false;
        }

        @Override
        public void onCaptureProcessPrepare() {
            Log.debug(TAG, "onCaptureProcessPrepare");
            isRecording = true;
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            isRecording = true;
            jpegDegree = orientation;
        }
    };

    private UserActionService.ActionCallback userActionCallback;
    private BlackScreenService blackScreenService;
    private Bus bus;
    /**
     * Hides and re-shows the front thumbnails around black-screen state, but only when
     * AppUtil.getDisplayMode() returns 3; in any other mode both events are ignored.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback
            = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            if (AppUtil.getDisplayMode() != 3) {
                return;
            }
            hideFrontThumbnail();
        }

        @Override
        public void onExit() {
            if (AppUtil.getDisplayMode() != 3) {
                return;
            }
            showFrontThumbnail();
        }
    };
    /**
     * Entering the gallery or downloads resolves the missing URIs, so later clicks can open a
     * specific item.
     */
    private UserActionService.ActionCallback enterGalleryListener = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object param) {
            if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY
                    || action == UserActionService.UserAction.ACTION_ENTER_DOWNLOAD) {
                queryUri();
            }          
        }
    };
    /**
     * Constructor.
     * @param context context
     * @param accessor platform service
     * @param uiService ui service
     * @param cameraController camera controller
     * @param bus bus
     * @param galleryInOutReceiver gallery in out receiver
     */
    public FrontThumbnailController(Context context, @NonNull PlatformService accessor,
                                    UiServiceInterface uiService, CameraController cameraController, Bus bus,
                                    GalleryInOutReceiver galleryInOutReceiver) {
        super(context, accessor, uiService, cameraController, bus);
        this.bus = bus;
        this.context = context;
        this.galleryInOutReceiver = galleryInOutReceiver;
        // The same simple-name key is passed to isGalleryInOut in updateFrontThumbnail.
        this.galleryInOutReceiver.registerReferMap(FrontThumbnailController.class.getSimpleName());
        this.bus.register(orientationChangeListener);
        // Kept only if the service object also implements ActionCallback; gotoGallery then reports
        // ACTION_ENTER_GALLERY through it before launching.
        Object actionCallback = accessor.getService(UserActionService.class);
        if (actionCallback instanceof UserActionService.ActionCallback) {
            userActionCallback = (UserActionService.ActionCallback) actionCallback;
        }
        accessor.getService(UserActionService.class).addActionCallback(enterGalleryListener);
        if (accessor.getService(BlackScreenService.class) != null) {
            blackScreenService = accessor.getService(BlackScreenService.class);
        }
        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenStateCallback);
        }
        this.cameraController = cameraController;
    }

    /**
     * Calls the static updateAppView(RemoteViews) on WindowManagerEx, which is why invoke gets a
     * null receiver. Reflection failures are only logged, so where the class is absent nothing is
     * shown.
     */
    private void addRemoteView() {
        try {
            Log.debug(TAG, "addRemoteView");
            Class<?> cls = Class.forName("com.huawei.android.app.WindowManagerEx");
            Method method = cls.getMethod("updateAppView", RemoteViews.class);
            method.invoke(null, remoteViews);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Log.error(TAG, e.getMessage());
        }
    }

    private void attachCaptureProcessCallbackToMode(ModePluginWrap modePluginWrap) {
        Log.debug(TAG, "Attach capture callback to current mode.");
        modePluginWrap.getModePlugin().getMode().getCaptureFlow()
                .addCaptureProcessCallback(captureProcessCallBack);
    }

    /**
     * Callers hold lock. Each bitmap is recycled in a runnable posted to the main thread, while
     * the list is cleared at once; the runnables keep their own references to the removed entries.
     */
    private void clearThumbnailList() {
        if (thumbnailList.size() == 0) {
            return;
        }
        for (ThumbnailData thumbnailData : thumbnailList) {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (thumbnailData != null) {
                        Bitmap bitmap = thumbnailData.bitmap;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            });
        }
        thumbnailList.clear();
    }

    /**
     * Order matters. It checks that a gallery exists, hibernates, applies the debounce, reports
     * the action, and reads the URI under the lock. An index that no longer exists, for example
     * after the list was cleared, aborts. Only then is the camera closed and the gallery started.
     */
    private void gotoGallery(int index) {
        if (AppUtil.getGalleryName() == null) {
            Log.debug(TAG,"gallery is uninstalled ");
            return;
        }
        CameraScene.fastHibernation();
        Log.debug(TAG, "front thumbnail onClick, isGalleryHasStart = "
                + isGalleryHasStart);
        Context context = this.context;
        if (isGalleryHasStart) {
            Log.info(TAG, "thumb has been triggered, not response");
            return;
        }
        if (context == null) {
            return;
        }
        if (userActionCallback != null) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_ENTER_GALLERY, null);
        }
        Uri uri = null;
        Log log = Log.begin(TAG, "goToGallery");
        synchronized (lock) {
            if (index >= 0 && index < thumbnailList.size()) {
                uri = thumbnailList.get(index).getUri();
            } else {
                return;
            }
        }
        Log.debug(TAG, "go to gallery Uri = " + uri);
        // Set before the launch so repeat clicks during the DELAY_TIME window return early.
        isGalleryHasStart = true;
        cameraController.closeCameraAsync();
        Util.goToGallery(context,
                ActivityUtil.getCameraEnvironment(this.context).get(Bundle.class), uri, null);
        log.end();
        handler.postDelayed(() -> isGalleryHasStart = false, DELAY_TIME);
    }

    /**
     * Builds a fresh RemoteViews on every update. All three slots get the placeholder image and an
     * empty type badge (resource 0), so slots beyond the list size stay blank.
     */
    private void initRemoteView() {
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.secondary_screen_thumbnail);
        remoteViews.setImageViewResource(R.id.iv_thumb1, R.drawable.bg_camera_photo_image);
        remoteViews.setImageViewResource(R.id.iv_thumb2, R.drawable.bg_camera_photo_image);
        remoteViews.setImageViewResource(R.id.iv_thumb3, R.drawable.bg_camera_photo_image);
        remoteViews.setImageViewResource(R.id.iv_thumb_type1, 0);
        remoteViews.setImageViewResource(R.id.iv_thumb_type2, 0);
        remoteViews.setImageViewResource(R.id.iv_thumb_type3, 0);
    }

    /**
     * Only entries without a URI are queried, each by its list position; entries that already have
     * a URI are skipped, so repeated gallery entries do not re-query them.
     */
    private void queryUri() {
        Log.debug(TAG,"queryUri");
        Context tmpContext = this.context;
        synchronized (lock) {
            if (thumbnailList.size() > 0) {
                Bundle extra = ActivityUtil.getCameraEnvironment(tmpContext).get(Bundle.class);
                int length = thumbnailList.size();
                for (int index = 0; index < length; index++) {
                    if (thumbnailList.get(index).getUri() != null) {
                        Log.debug(TAG,"index = {}, uri = {} ", index, thumbnailList.get(index).getUri());
                        continue;
                    }
                    Uri uri = ThumbnailUtils.getPictureUri(tmpContext.getContentResolver(),
                            tmpContext, extra, index);
                    thumbnailList.get(index).setUri(uri);
                    Log.debug(TAG,"index = {}, uri = {} ", index, thumbnailList.get(index).getUri());
                }
            }
        }
    }

    private void registerThumbnailClickReceiver() {
        ActivityUtil.registerReceiver(context, thumbnailClickReceiver,
                new IntentFilter(ACTION_THUMB_CLICK));
    }

    /**
     * Calls the static removeAppView on WindowManagerEx. remoteViews is cleared only when the call
     * succeeds; on failure the error is logged.
     */
    private void removeRemoteView() {
        try {
            Log.debug(TAG, "removeRemoteView");
            Class<?> cls = Class.forName("com.huawei.android.app.WindowManagerEx");
            Method method = cls.getMethod("removeAppView");
            Log.debug(TAG, "removeRemoteView");
            method.invoke(null);
            remoteViews = null;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Log.error(TAG, "removeRemoteView error +" + e.getLocalizedMessage());
        }
    }

    /**
     * Rotates by the negative angle about the bitmap centre. For example, a 100x60 bitmap at 90
     * pivots at (50, 30) and comes out 60x100. At 0 the given bitmap itself is stored, and the
     * source is never recycled here.
     */
    private void rotateBitmap(ThumbnailData thumbnailData, Bitmap bitmap, int orientation) {
        if (orientation == 0) {
            thumbnailData.setBitmap(bitmap);
        } else {
            Matrix matrix = new Matrix();
            matrix.setRotate(-orientation, bitmap.getWidth() / (float) DOUBLE, bitmap.getHeight() / (float) DOUBLE);
            thumbnailData.setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true));
        }
    }

    /**
     * One broadcast PendingIntent per slot, each with a fresh request code and its own index
     * extra.
     */
    private void setRemoteViewsPendingIntent(int resId, int thumbnailIndex) {
        Intent intent = new Intent(ACTION_THUMB_CLICK);
        Bundle bundle = new Bundle();
        bundle.putInt(THUMBNAIL_INDEX, thumbnailIndex);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(resId, pendingIntent);
    }

    /**
     * An IllegalArgumentException, thrown when the receiver is not registered, is swallowed so
     * hide can run repeatedly.
     */
    private void unRegisterThumbnailClickReceiver() {
        try {
            ActivityUtil.unregisterReceiver(context, thumbnailClickReceiver);
        } catch (IllegalArgumentException e) {
            Log.debug(TAG, "unRegisterThumbnailClickReceiver exception");
        }
    }

    /**
     * Runs on return from the gallery. Entries whose picture was deleted are removed and their
     * bitmaps recycled. Then, walking from the head, bitmaps are reloaded from storage until three
     * reloads succeed; entries with no stored bitmap do not count toward the three.
     */
    private void updateLatestThumbList() {
        ContentResolver contentResolver = context.getContentResolver();
        List<ThumbnailData> deleteThumbnails = new ArrayList(10);
        Context tmpContext = this.context;
        synchronized (lock) {
            Log.debug(TAG, "before check delete ,thumbnailList size =" + thumbnailList.size());
            for (ThumbnailData thumbnailData : thumbnailList) {
                boolean delete = ThumbnailUtils.isPictureDelete(contentResolver, tmpContext,
                        thumbnailData.getUri());
                if (delete) {
                    deleteThumbnails.add(thumbnailData);
                    thumbnailData.bitmap.recycle();
                    Log.debug(TAG, "picture has been deleted ,uri = " + thumbnailData.getUri());
                }
            }
            if (deleteThumbnails.size() != 0) {
                thumbnailList.removeAll(deleteThumbnails);
                Log.debug(TAG, "after check delete ,thumbnailList size =" + thumbnailList.size());
            }
            Bundle extra = ActivityUtil.getCameraEnvironment(tmpContext).get(Bundle.class);
            int index = 0;
            for (ThumbnailData thumbnailData : thumbnailList) {
                if (index == THUMBNAIL_LIST_SIZE) {
                    break;
                }
                Bitmap bitmap = ThumbnailUtils.getSpecialThumbnail(contentResolver, tmpContext,
                        extra, thumbnailData.getUri());
                if (bitmap != null) {
                    // The reloaded bitmap is rotated with the orientation saved when the entry was
                    // created.
                    updateThumbnailDataByJpeg(thumbnailData, bitmap);
                    index++;
                }
            }
        }
    }

    /**
     * Copies the list under the lock and builds the views outside it. An empty list still pushes
     * the placeholder layout.
     */
    private void updateLayout() {
        initRemoteView();
        List<ThumbnailData> thumbnailDataList = new ArrayList(10);
        synchronized (lock) {
            thumbnailDataList.addAll(thumbnailList);
        }
        int size = thumbnailDataList.size();
        Log.debug(TAG, "updateLayout size=" + size);
        if (size != 0) {
            updateRemoteView(thumbnailDataList);
        }
        addRemoteView();
    }

    /**
     * Fills slots 1 to 3 from indexes 0 to 2 and stops at the fourth entry. VIDEO and BURST get a
     * badge, while other types keep the empty badge set by initRemoteView.
     */
    private void updateRemoteView(List<ThumbnailData> thumbnailDataList) {
        Log.debug(TAG,"updateRemoteView");
        int length = thumbnailDataList.size();
        for (int index = 0; index < length; index++) {
            ThumbnailData thumbnailData = thumbnailDataList.get(index);
            if (index == 0) {
                remoteViews.setImageViewBitmap(R.id.iv_thumb1, thumbnailData.getBitmap());
                if (thumbnailData.getType() == ThumbnailType.VIDEO) {
                    remoteViews.setImageViewResource(R.id.iv_thumb_type1, R.drawable.ic_camera_thumb_video);
                } else if (thumbnailData.getType() == ThumbnailType.BURST) {
                    remoteViews.setImageViewResource(R.id.iv_thumb_type1, R.drawable.ic_camera_thumb_burst);
                } else {
                    Log.pass();
                }
                setRemoteViewsPendingIntent(R.id.iv_thumb1, index);
            } else if (index == 1) {
                remoteViews.setImageViewBitmap(R.id.iv_thumb2, thumbnailData.getBitmap());
                if (thumbnailData.getType() == ThumbnailType.VIDEO) {
                    remoteViews.setImageViewResource(R.id.iv_thumb_type2, R.drawable.ic_camera_thumb_video);
                } else if (thumbnailData.getType() == ThumbnailType.BURST) {
                    remoteViews.setImageViewResource(R.id.iv_thumb_type2, R.drawable.ic_camera_thumb_burst);
                } else {
                    Log.pass();
                }
                setRemoteViewsPendingIntent(R.id.iv_thumb2, index);
            } else if (index == THIRD_THUMBNAIL_INDEX) {
                remoteViews.setImageViewBitmap(R.id.iv_thumb3, thumbnailData.getBitmap());
                if (thumbnailData.getType() == ThumbnailType.VIDEO) {
                    remoteViews.setImageViewResource(R.id.iv_thumb_type3, R.drawable.ic_camera_thumb_video);
                } else if (thumbnailData.getType() == ThumbnailType.BURST) {
                    remoteViews.setImageViewResource(R.id.iv_thumb_type3, R.drawable.ic_camera_thumb_burst);
                } else {
                    Log.pass();
                }
                setRemoteViewsPendingIntent(R.id.iv_thumb3, index);
            } else {
                return;
            }
        }
    }

    /**
     * Picks the rotation angle. While recording it uses the live orientation. After recording it
     * uses the capture-start angle once, then resets it to -1. For example, a capture starting at
     * 90 that finishes with the device at 0 gives 90, and the next thumbnail gets 0.
     */
    private void updateThumbnailDataByThumbnail(ThumbnailData thumbnailData, Bitmap bitmap) {
        int thumbnailOrientation;
        if (isRecording) {
            thumbnailOrientation = orientation;
        } else {
            if (jpegDegree != -1) {
                thumbnailOrientation = jpegDegree;
                jpegDegree = -1;
            } else {
                thumbnailOrientation = orientation;
            }
        }
        thumbnailData.setOrientation(thumbnailOrientation);
        rotateBitmap(thumbnailData, bitmap, thumbnailOrientation);
    }

    /**
     * Recycles the entry's current bitmap before storing the rotated replacement.
     */
    private void updateThumbnailDataByJpeg(ThumbnailData thumbnailData, Bitmap bitmap) {
        thumbnailData.bitmap.recycle();
        rotateBitmap(thumbnailData, bitmap, thumbnailData.getOrientation());
    }

    @Override
    public void clearFrontThumbnail() {
        Log.debug(TAG, "clear front Thumbnail");
        synchronized (lock) {
            clearThumbnailList();
        }
        // Restarting request codes is possible here because the slots' PendingIntents are
        // recreated on the next layout.
        requestCode = 0;
    }

    @Override
    public void hideFrontThumbnail() {
        // When the context is an Activity that is not the main entry, nothing is hidden.
        if (context instanceof Activity &&
                !ActivityUtil.isEntryMain((Activity) context)) {
            return;
        }
        Log.debug(TAG, "hide front Thumbnail");
        // Recording state is cleared even when nothing is shown, so a pending capture cannot keep
        // blocking clicks.
        isRecording = false;
        if (!isFrontThumbHasShown) {
            return;
        }
        isFrontThumbHasShown = false;
        unRegisterThumbnailClickReceiver();
        removeRemoteView();
    }

    @Override
    public void onCurrentModeActive(ModePluginWrap modePluginWrap) {
        // Every activated mode gets the capture callback. The list is emptied only while the front
        // screen is not shown, and burst grouping restarts.
        attachCaptureProcessCallbackToMode(modePluginWrap);
        if (!isFrontThumbHasShown) {
            clearFrontThumbnail();
        }
        synchronized (lock) {
            isEnterBurst = false;
        }
    }

    @Override
    public void showFrontThumbnail() {
        Log.debug(TAG, "show front thumbnail");
        // Casts the context to Activity without a type check, so it must be one here, unlike in
        // hideFrontThumbnail.
        if (!ActivityUtil.isEntryMain((Activity) context)) {
            return;
        }
        if (isFrontThumbHasShown) {
            return;
        }
        // The receiver is registered before the layout is pushed so the first click is already
        // handled; requestCode is reset after the pending intents are built.
        registerThumbnailClickReceiver();
        updateLayout();
        requestCode = 0;
        isFrontThumbHasShown = true;
    }

    @Override
    public void updateFrontThumbnail() {
        Log.debug(TAG, "update front thumbnail");
        // When not returning from the gallery, the list is rebuilt. A rapid start seeds it with
        // the latest stored thumbnail as a CAPTURE entry with orientation 0 and no URI. Otherwise
        // the existing entries are refreshed against storage.
        if (!galleryInOutReceiver.isGalleryInOut(FrontThumbnailController.class.getSimpleName())) {
            requestCode = 0;
            Context tmpContext = this.context;
            synchronized (lock) {
                this.clearThumbnailList();
                if (Util.isStartingFromRapid()) {
                    Bundle extra = ActivityUtil.getCameraEnvironment(tmpContext).get(Bundle.class);
                    Bitmap bitmap = ThumbnailUtils.getLatestThumbnail(
                            tmpContext.getContentResolver(), tmpContext, extra);
                    if (bitmap != null) {
                        thumbnailList.add(0, new ThumbnailData(bitmap, ThumbnailType.CAPTURE));
                    }
                }
            }
        } else {
            updateLatestThumbList();
        }
    }

    @Override
    public void updateThumbnail(Bitmap bitmap, ThumbnailType type) {
        // The base controller is updated first; the front list only records thumbnails while the
        // front screen is shown.
        super.updateThumbnail(bitmap, type);
        if (!isFrontThumbHasShown) {
            return;
        }
        Log.debug(TAG, "updateThumbnail");
        ThumbnailData thumbnailData = new ThumbnailData(type);
        updateThumbnailDataByThumbnail(thumbnailData, bitmap);
        synchronized (lock) {
            if (type  == ThumbnailType.BURST) {
                // The first burst frame inserts a new entry at the head; later frames of the same
                // burst replace that head entry, so one burst occupies a single slot until a
                // non-burst thumbnail or the next mode activation resets the flag.
                if (!isEnterBurst) {
                    thumbnailList.add(0, thumbnailData);
                    isEnterBurst = true;
                } else {
                    thumbnailList.set(0, thumbnailData);
                }
            } else {
                thumbnailList.add(0, thumbnailData);
                isEnterBurst = false;
            }
            // The list grows by at most one per call, so one removal is enough: with 101 entries,
            // index 100 (the oldest) is recycled and dropped.
            if (thumbnailList.size() > THUMB_LIST_MAX_COUNT) {
                thumbnailList.get(THUMB_LIST_MAX_COUNT).bitmap.recycle();
                thumbnailList.remove(THUMB_LIST_MAX_COUNT);
            }
        }
        // Rebuilds and pushes the layout after the lock is released.
        updateLayout();
    }
}
