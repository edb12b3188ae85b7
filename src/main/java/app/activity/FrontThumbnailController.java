/*
 * Keeps a newest-first list of capture thumbnails and mirrors its first three entries into a
 * RemoteViews panel, which is handed to a window manager extension class through reflection. Each
 * panel slot fires a click broadcast that carries its list index. The capture callbacks, the
 * sticky orientation subscriber and updateThumbnail feed the list, and each bitmap is rotated by
 * the orientation in effect when its capture started. The activity lifecycle methods and the
 * black-screen callback show, hide, clear or refresh the panel. A click is ignored while a capture
 * runs; otherwise the item's uri, filled in lazily by queryUris, is opened in the gallery while
 * the camera is closed asynchronously.
 */
package app.activity;

import app.thumbnail.GalleryThumbnailHelper;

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
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import app.mode3.ModePluginWrap;

import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.ThumbnailControllerInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeIntent;

import intents.BundleReader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * This class is used to show Thumbnail on systemUI.<br>
 */
public final class FrontThumbnailController extends ThumbnailController2
{
    public static final int INITIAL_INDEX = 0;

    /**
     * Rebuilt from scratch on every updateRemoteView call and set to null only after the panel has
     * been removed successfully.
     */
    private RemoteViews remoteViews;
    /**
     * Guards thumbnails and burstThumbnailAdded; the list is reached from the broadcast receiver,
     * the lifecycle methods and updateThumbnail.
     */
    private final Object thumbnailLock = new Object();
    /**
     * Holds ThumbnailItem entries with the newest at index 0; updateThumbnail caps the list at 100
     * entries, and only the first three are shown.
     */
    private ArrayList thumbnails = new ArrayList(10);
    private Bus bus;
    private Handler handler;
    /**
     * Set when a click opens the gallery, so that further clicks are dropped until
     * clearGalleryStarted resets it.
     */
    private boolean galleryStarted;
    /**
     * Last valid device orientation in degrees, received from the sticky orientation event.
     */
    private int orientation;
    /**
     * True between a successful onStart and the next onPause; while false, updateThumbnail stores
     * nothing.
     */
    private boolean thumbnailShown;
    /**
     * Supplies a fresh PendingIntent request code for each slot. The extras are not part of
     * PendingIntent equality, so reusing a request code could hand every slot the same index.
     */
    private int pendingIntentCounter;
    /**
     * True while the current burst already owns slot 0, so further burst frames replace that slot
     * instead of adding new ones.
     */
    private boolean burstThumbnailAdded;
    private Context context;
    private GalleryInOutReceiver galleryInOutReceiver;
    private CameraController cameraController;

    /**
     * True from capture prepare or start until completion, cancel, failure or onPause; thumbnail
     * clicks are ignored while it is set.
     */
    private boolean captureInProgress;
    /**
     * Orientation recorded when a capture starts. The value -1 means no capture orientation is
     * pending.
     */
    private int captureOrientation;

    private UserActionService.ActionCallback actionCallback;
    private BlackScreenService blackScreenService;

    /**
     * @param context       Android context
     * @param platformService   The platform service
     * @param uiService         The ui Service
     * @param cameraController     Camera controller is used for the camera device access
     * @param bus           The event bus
     * @param galleryInOutReceiver  GalleryInOutReceiver used to receiver Gallery's open/close actions
     */
    public FrontThumbnailController(Context context, @NonNull PlatformService platformService, UiServiceImpl uiService,
        CameraController cameraController, Bus bus, GalleryInOutReceiver galleryInOutReceiver) {
        super(context, platformService, uiService, cameraController, bus);
        this.galleryStarted = false;
        this.orientation = 0;
        this.thumbnailShown = false;
        this.pendingIntentCounter = 0;
        this.burstThumbnailAdded = false;
        this.captureOrientation = -1;
        this.handler = new Handler(Looper.getMainLooper());
        this.bus = bus;
        this.context = context;
        this.galleryInOutReceiver = galleryInOutReceiver;
        // The simple class name is the key that onStop later passes to isGalleryInOut, so both
        // calls must use the same string.
        this.galleryInOutReceiver.registerReferMap(FrontThumbnailController.class.getSimpleName());
        this.bus.register(orientationListener);
        PlatformService platService = platformService;
        Object service = platService.getService(UserActionService.class);
        // The service is kept as actionCallback only when it implements ActionCallback itself;
        // onThumbnailClicked notifies it of gallery entry.
        if (service instanceof UserActionService.ActionCallback) {
            this.actionCallback = (UserActionService.ActionCallback)service;
        }
        // userActionCallback fills missing uris when the gallery or download screen is entered.
        platService.getService(UserActionService.class).addActionCallback(userActionCallback);
        // The black-screen service is optional; when it is absent, no callback is attached.
        if (platService.getService(BlackScreenService.class) != null) {
            blackScreenService = platService.getService(BlackScreenService.class);
        }
        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenCallback);
        }
        this.cameraController = cameraController;
    }

    /**
     * Receives the broadcast sent by a tapped panel slot and forwards the slot index to
     * onThumbnailClicked.
     */
    private final class ThumbnailClickReceiver extends BroadcastReceiver
    {
        ThumbnailClickReceiver() {
        }

        @Override
        public final void onReceive(Context cc, Intent intent) {
            if (intent == null) {
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            // Only the panel's own action is handled, which is also the filter the receiver is
            // registered with in onStart.
            if ("com.huawei.camera.action.thumbnail.click".equals(safeIntent.getAction())) {
                // Taps during a capture are dropped so that the gallery is not opened while a shot
                // is still being processed.
                if (captureInProgress) {
                    return;
                }
                // A missing extra falls back to INITIAL_INDEX, which is the newest thumbnail.
                int index = new BundleReader(safeIntent.getExtras()).getInt("thumbnailIndex", FrontThumbnailController.INITIAL_INDEX);
                Log.debug("l", "thumbnailClickReceiver index = " + index);
                FrontThumbnailController.onThumbnailClicked(FrontThumbnailController.this, index);
            }
        }
    }

    /**
     * thumbnail item bean<br>
     */
    public static final class ThumbnailItem
    {
        /**
         * Package-private so that BitmapRecycleTask, recycleFirstThumbnail and onStop can recycle
         * it directly.
         */
        Bitmap bitmap;
        private final ThumbnailControllerInterface.ThumbnailType thumbnailType;
        /**
         * Degrees that were applied to the bitmap; onStop reuses this value when it swaps in a
         * fresh bitmap from the gallery.
         */
        private int rotation;
        /**
         * Stays null until queryUris looks up the media at this item's position.
         */
        private Uri uri = null;

        ThumbnailItem(Bitmap bitmap, ThumbnailControllerInterface.ThumbnailType thumbnailType) {
            this.bitmap = bitmap;
            this.thumbnailType = thumbnailType;
        }

        ThumbnailItem(ThumbnailControllerInterface.ThumbnailType thumbnailType) {
            this.thumbnailType = thumbnailType;
        }

        public final Bitmap getBitmap() {
            return bitmap;
        }

        public final void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public final ThumbnailControllerInterface.ThumbnailType getThumbnailType() {
            return thumbnailType;
        }

        public final void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public final int getRotation() {
            return rotation;
        }

        public final void setUri(Uri uri) {
            this.uri = uri;
        }

        public final Uri getUri() {
            return uri;
        }
    }

    public final class OrientationSubscriber
    {
        OrientationSubscriber() {
        }

        /**
         * Because the subscription is sticky, the last orientation event is delivered as soon as
         * the subscriber is registered in the constructor.
         */
        @Subscribe(sticky = true)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            // A value of -1 is skipped, so orientation keeps its last valid value.
            if (event.getOrientationChanged() == -1) {
                return;
            }
            orientation = event.getOrientationChanged();
        }
    }

    private OrientationSubscriber orientationListener = new OrientationSubscriber();

    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessPrepare() {
            Log.debug("l", "onCaptureProcessPrepare");
            captureInProgress = true;
        }

        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            captureInProgress = true;
            // The orientation is captured at the start of the shot, so a device that rotates
            // before the thumbnail arrives does not change that thumbnail's rotation.
            captureOrientation = orientation;
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter captureParameter,
                                                    TotalCaptureResult totalCaptureResult) {
            super.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
            captureInProgress = false;
            Log.debug("l", "onCaptureProcessCompleted");
        }

        @Override
        public final void onCaptureProcessCanceled() {
            super.onCaptureProcessCanceled();
            Log.debug("l", "onCaptureProcessCanceled");
            captureInProgress = false;
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
            super.onCaptureProcessFailed(captureFailure);
            Log.debug("l", "onCaptureProcessFailed");
            captureInProgress = false;
        }
    };

    private ThumbnailClickReceiver clickReceiver = new ThumbnailClickReceiver();

    /**
     * Callers hold thumbnailLock. The list is cleared at once, while each recycle is posted to the
     * main thread and may run later.
     */
    private void recycleThumbnails() {
        if (thumbnails.size() == 0) {
            return;
        }
        Iterator it = thumbnails.iterator();
        while (it.hasNext()) {
            ThumbnailItem item = (ThumbnailItem)it.next();
            HandlerThreadUtil.runOnMainThread(new BitmapRecycleTask(item));
        }
        thumbnails.clear();
    }

    /**
     * Rotates by the negative of rotation about the bitmap centre. For rotation 90 the matrix
     * turns the image -90 degrees, and createBitmap returns a new filtered bitmap with swapped
     * width and height. For rotation 0 the given bitmap is stored unchanged.
     */
    private static void applyRotatedBitmap(ThumbnailItem item, Bitmap newBitmap, int rotation) {
        Bitmap bitmap = newBitmap;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(-rotation, newBitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
            bitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
        }
        item.setBitmap(bitmap);
    }

    private void updateRemoteView() {
        // Every image slot is reset before the list is applied, so slots beyond the list size show
        // the default image and no badge.
        remoteViews = new RemoteViews(context.getPackageName(), 2131558752);
        remoteViews.setImageViewResource(2131362698, 2131230872);
        remoteViews.setImageViewResource(2131362699, 2131230872);
        remoteViews.setImageViewResource(2131362700, 2131230872);
        remoteViews.setImageViewResource(2131362701, 0);
        remoteViews.setImageViewResource(2131362702, 0);
        remoteViews.setImageViewResource(2131362703, 0);
        // The RemoteViews are built from a copy taken under the lock, so the lock is not held
        // during the reflective window manager call.
        List copyList = new ArrayList(10);
        synchronized (thumbnailLock) {
            copyList.addAll(thumbnails);
        }
        int listsize = copyList.size();
        Log.debug("l", "updateLayout size=" + listsize);
        Iterator it;
        if (listsize != 0) {
            Log.debug("l", "updateRemoteView");
            it = copyList.iterator();
            int count = 0;
            while (it.hasNext()) {
                int id = 0;
                ThumbnailItem item = (ThumbnailItem)it.next();
                // Slots 0 to 2 each get the item's bitmap and view id, and a badge when the type
                // is VIDEO or BURST; the badge of any other type stays cleared.
                switch (count) {
                    case 0:
                        remoteViews.setImageViewBitmap(2131362698, item.getBitmap());
                        id = 2131362698;
                        if (item.getThumbnailType() != ThumbnailControllerInterface.ThumbnailType.VIDEO) {
                            if (item.getThumbnailType() == ThumbnailControllerInterface.ThumbnailType.BURST) {
                                remoteViews.setImageViewResource(2131362701, 2131231670);
                                break;
                            } else {
                                Log.pass();
                            }
                        } else {
                            remoteViews.setImageViewResource(2131362701, 2131231671);
                            break;
                        }
                        break;
                    case 1:
                        remoteViews.setImageViewBitmap(2131362699, item.getBitmap());
                        id = 2131362699;
                        if (item.getThumbnailType() != ThumbnailControllerInterface.ThumbnailType.VIDEO) {
                            if (item.getThumbnailType() == ThumbnailControllerInterface.ThumbnailType.BURST) {
                                remoteViews.setImageViewResource(2131362702, 2131231670);
                                break;
                            } else {
                                Log.pass();
                            }
                        } else {
                            remoteViews.setImageViewResource(2131362702, 2131231671);
                            break;
                        }
                        break;
                    case 2:
                        remoteViews.setImageViewBitmap(2131362700, item.getBitmap());
                        id = 2131362700;
                        if (item.getThumbnailType() != ThumbnailControllerInterface.ThumbnailType.VIDEO) {
                            if (item.getThumbnailType() == ThumbnailControllerInterface.ThumbnailType.BURST) {
                                remoteViews.setImageViewResource(2131362703, 2131231670);
                                break;
                            } else {
                                Log.pass();
                            }
                        } else {
                            remoteViews.setImageViewResource(2131362703, 2131231671);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // The slot index travels as the thumbnailIndex extra, which ThumbnailClickReceiver
                // reads back.
                Intent intent = new Intent("com.huawei.camera.action.thumbnail.click");
                Bundle bundle = new Bundle();
                bundle.putInt("thumbnailIndex", count);
                intent.putExtras(bundle);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingIntentCounter++, intent, 201326592);
                remoteViews.setOnClickPendingIntent(id, pendingIntent);
                // At most three slots are filled: after index 2 the loop stops, even if the list
                // is longer.
                if (count == 2) {
                    break;
                }
                count += 1;
            }
        }
        try {
            Log.debug("l", "addRemoteView");
            // The window manager extension is reached by reflection, so on a platform without it
            // the error is logged and the panel is not shown.
            Class<?> wmExtClass = Class.forName("com.huawei.android.app.WindowManagerEx");
            Method method = wmExtClass.getMethod("updateAppView", RemoteViews.class);
            method.invoke(null, remoteViews);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.error("l", e.getMessage());
        }
    }

    /**
     * Drops the newest entry. It is removed from the list at once, while its bitmap is recycled
     * later on the main thread.
     */
    @Override
    public final void removeMirrorThumbnail() {
        synchronized (thumbnailLock) {
            if (thumbnails.size() < 1) {
                return;
            }
            HandlerThreadUtil.runOnMainThread(new BitmapRecycleTask((ThumbnailItem)thumbnails.get(0)));
            thumbnails.remove(0);
        }
    }

    /**
     * Expects a non-empty list. Unlike removeMirrorThumbnail, it recycles synchronously on the
     * calling thread and leaves the item in the list.
     */
    static void recycleFirstThumbnail(FrontThumbnailController controller) {
        ThumbnailItem item = (ThumbnailItem)controller.thumbnails.get(0);
        if (item != null && item.bitmap != null && !item.bitmap.isRecycled()) {
            item.bitmap.recycle();
        }
    }

    @Override
    public final void onStart() {
        Log.debug("l", "show front thumbnail");
        // The panel is shown only for the main entry activity, and the context is assumed to be an
        // Activity here.
        if (!ActivityUtil.isEntryMain((Activity)context)) {
            return;
        }
        // A second onStart while the panel is shown would register the receiver twice, so it
        // returns early.
        if (thumbnailShown) {
            return;
        }
        ActivityUtil.registerReceiver(context, clickReceiver, new IntentFilter("com.huawei.camera.action.thumbnail.click"));
        updateRemoteView();
        // The counter is reset after the build, so the next rebuild starts its request codes from
        // 0 again.
        pendingIntentCounter = 0;
        thumbnailShown = true;
    }

    @Override
    public final void onStop() {
        Log.debug("l", "update front thumbnail");
        // On returning from the gallery, the list is reconciled with media that may have been
        // deleted or edited instead of being cleared.
        if (galleryInOutReceiver.isGalleryInOut(FrontThumbnailController.class.getSimpleName())) {
            ContentResolver contentResolver = context.getContentResolver();
            List removeList = new ArrayList(10);
            Context tempContext = context;
            synchronized (thumbnailLock) {
                Log.debug("l", "before check delete ,thumbnailList size =" + thumbnails.size());
                for (ThumbnailItem item : (ArrayList<ThumbnailItem>) thumbnails) {
                    // Stale items are collected first and removed after the loop, because removing
                    // them during the for-each loop would break the iterator.
                    if (GalleryThumbnailHelper.isThumbnailStale(contentResolver, tempContext, item.getUri())) {
                        removeList.add(item);
                        item.bitmap.recycle();
                        Log.debug("l", "picture has been deleted ,uri = " + item.getUri());
                    }
                }
                if (removeList.size() != 0) {
                    thumbnails.removeAll(removeList);
                    Log.debug("l", "after check delete ,thumbnailList size =" + thumbnails.size());
                }
                Bundle bundle = ActivityUtil.getCameraEnvironment(tempContext).get(Bundle.class);
                int index = 0;
                // index counts successful refreshes only. Items whose fresh bitmap comes back null
                // are skipped, and the loop goes on until three items have been refreshed or the
                // list ends.
                for (ThumbnailItem item : (ArrayList<ThumbnailItem>) thumbnails) {
                    if (index == 3) {
                        break;
                    }
                    Bitmap newBitmap = GalleryThumbnailHelper.getSpecialThumbnail(contentResolver, tempContext, bundle, item.getUri());
                    if (newBitmap != null) {
                        // The old bitmap is recycled before the replacement is rotated with the
                        // stored rotation, so the refreshed image keeps the orientation it was
                        // captured in.
                        item.bitmap.recycle();
                        applyRotatedBitmap(item, newBitmap, item.getRotation());
                        index++;
                    }
                }
            }
        } else {
            pendingIntentCounter = 0;
            Context tempContext = context;
            synchronized (thumbnailLock) {
                recycleThumbnails();
                // Outside the gallery return, the list is emptied. When the app was started from
                // the rapid path, it is seeded with the latest gallery thumbnail as a CAPTURE item
                // with rotation 0 and no uri.
                if (Util.isStartingFromRapid()) {
                    Bundle bundle = ActivityUtil.getCameraEnvironment(tempContext).get(Bundle.class);
                    Bitmap mirrorBitmap = GalleryThumbnailHelper.getLatestThumbnail(
                            tempContext.getContentResolver(), tempContext, bundle);
                    if (mirrorBitmap != null) {
                        thumbnails.add(0, new ThumbnailItem(mirrorBitmap, ThumbnailControllerInterface.ThumbnailType.CAPTURE));
                    }
                }
            }
        }
    }

    @Override
    public final void updateThumbnail(Bitmap newBitmap, ThumbnailControllerInterface.ThumbnailType type) {
        // The parent is always updated first; the front list is only kept while the panel is
        // shown.
        super.updateThumbnail(newBitmap, type);
        if (!thumbnailShown) {
            return;
        }
        Log.debug("l", "updateThumbnail");
        ThumbnailItem item = new ThumbnailItem(type);
        int rotation;
        // The recorded capture orientation is used once, after the capture has finished, and then
        // reset to -1. For example, a shot started at 90 and a device turned to 0 before the
        // thumbnail arrives still gives rotation 90. During a capture, or with no recording, the
        // current orientation is used.
        if (!captureInProgress && captureOrientation != -1) {
            rotation = captureOrientation;
            captureOrientation = -1;
        } else {
            rotation = orientation;
        }
        item.setRotation(rotation);
        applyRotatedBitmap(item, newBitmap, rotation);
        synchronized (thumbnailLock) {
            // A burst adds one slot the first time and then replaces slot 0 on each further frame,
            // so a burst fills one thumbnail instead of pushing out older ones; the flag is reset
            // by a non-burst thumbnail or when a mode becomes active.
            if (type == ThumbnailControllerInterface.ThumbnailType.BURST) {
                if (burstThumbnailAdded) {
                    thumbnails.set(0, item);
                } else {
                    thumbnails.add(0, item);
                    burstThumbnailAdded = true;
                }
            } else {
                thumbnails.add(0, item);
                burstThumbnailAdded = false;
            }
            // Adding a 101st item makes the size 101; the oldest item, at index 100, is recycled
            // and removed, which brings the size back to 100.
            if (thumbnails.size() > 100) {
                ThumbnailItem firstItem = (ThumbnailItem)thumbnails.get(100);
                firstItem.bitmap.recycle();
                thumbnails.remove(100);
            }
        }
        // The panel is rebuilt outside the lock from a fresh copy of the list.
        updateRemoteView();
    }

    @Override
    public final void onResume() {
        // Every resume starts with an empty list and resets the request code counter.
        Log.debug("l", "clear front Thumbnail");
        synchronized (thumbnailLock) {
            recycleThumbnails();
        }
        pendingIntentCounter = 0;
    }

    @Override
    public final void onPause() {
        // Unlike onStart, a context that is not an Activity skips the entry check.
        if (context instanceof Activity) {
            if (!ActivityUtil.isEntryMain((Activity)context)) {
                return;
            }
        }
        Log.debug("l", "hide front Thumbnail");
        // Cleared before the shown check, so a capture interrupted by pausing cannot leave later
        // clicks blocked.
        captureInProgress = false;
        if (!thumbnailShown) {
            return;
        }
        thumbnailShown = false;
        try {
            // If the receiver was never registered, unregistering throws IllegalArgumentException,
            // which is logged and ignored.
            ActivityUtil.unregisterReceiver(context, clickReceiver);
        } catch (IllegalArgumentException e) {
            Log.debug("l", "unRegisterThumbnailClickReceiver exception");
        }
        try {
            Log.debug("l", "removeRemoteView");
            Class<?> wmExtClass = Class.forName("com.huawei.android.app.WindowManagerEx");
            Method method = wmExtClass.getMethod("removeAppView");
            Log.debug("l", "removeRemoteView");
            method.invoke(null);
            // The RemoteViews reference is dropped only when removal succeeded.
            remoteViews = null;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.error("l", "removeRemoteView error +" + e.getLocalizedMessage());
        }
    }

    /**
     * The gallery is opened only if one is installed, no earlier click has opened it, the context
     * exists and the index is within the list.
     */
    static void onThumbnailClicked(FrontThumbnailController controller, int index) {
        if (AppUtil.getGalleryName() == null) {
            Log.debug("l", "gallery is uninstalled ");
            return;
        } else {
            // This runs once a gallery is present, before the galleryStarted and index checks.
            CameraScene.fastHibernation();
        }
        Log.debug("l", "front thumbnail onClick, isGalleryHasStart = " + controller.galleryStarted);
        Context tempContext = controller.context;
        if (controller.galleryStarted) {
            Log.info("l", "thumb has been triggered, not response");
            return;
        }
        if (tempContext != null) {
            // Gallery entry is reported before the uri is read. userActionCallback reacts to this
            // same action by filling missing uris through queryUris.
            if (controller.actionCallback != null) {
                controller.actionCallback.onAction(UserActionService.UserAction.ACTION_ENTER_GALLERY, null);
            }
            Log log = Log.begin("l", "goToGallery");
            Uri uri;
            synchronized (controller.thumbnailLock) {
                // The bounds check covers the list shrinking, for example in onStop or onResume,
                // after the panel was built.
                if (index < 0 || index >= controller.thumbnails.size()) {
                    return;
                } else {
                    uri = ((ThumbnailItem)controller.thumbnails.get(index)).getUri();
                }
            }
            Log.debug("l", "go to gallery Uri = " + uri);
            // The flag is set before the camera closes, so a fast second tap returns early.
            controller.galleryStarted = true;
            controller.cameraController.closeCameraAsync();
            Bundle bundle = ActivityUtil.getCameraEnvironment(controller.context).get(Bundle.class);
            controller.markEnterGallery(null);
            Util.goToGallery(tempContext, bundle, uri, null);
            log.end();
            // A BackgroundTask for this controller is queued on the main-thread handler 500 ms
            // after the gallery intent is sent.
            controller.handler.postDelayed(new BackgroundTask(controller, 19), 500L);
        }
    }

    /**
     * Fills in each missing uri with the latest media uri at the same position, so the item at
     * index i is matched to the i-th media result. Items that already have a uri keep it.
     */
    static void queryUris(FrontThumbnailController controller) {
        Log.debug("l", "queryUri");
        Context tempContext = controller.context;
        synchronized (controller.thumbnailLock) {
            if (controller.thumbnails.size() > 0) {
                Bundle bundle = ActivityUtil.getCameraEnvironment(tempContext).get(Bundle.class);
                int thumbnailsSize = controller.thumbnails.size();
                for (int i = 0; i < thumbnailsSize; i++) {
                    if (((ThumbnailItem)controller.thumbnails.get(i)).getUri() != null) {
                        Log.debug("l", "index = {}, uri = {} ", i, ((ThumbnailItem)controller.thumbnails.get(i)).getUri());
                    } else {
                        Uri mediaUri = GalleryThumbnailHelper.getLatestMediaUri(tempContext.getContentResolver(), tempContext, bundle, i);
                        ((ThumbnailItem)controller.thumbnails.get(i)).setUri(mediaUri);
                        Log.debug("l", "index = {}, uri = {} ", i, ((ThumbnailItem)controller.thumbnails.get(i)).getUri());
                    }
                }
            }
        }
    }

    private BlackScreenService.BlackScreenStateCallback blackScreenCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public final void onEnter() {
            // Both callbacks act only in display mode 3: entering the black screen hides the
            // panel, and leaving it shows the panel again.
            if (AppUtil.getDisplayMode() != 3) {
                return;
            } else {
                onPause();
            }
        }

        @Override
        public final void onExit() {
            if (AppUtil.getDisplayMode() != 3) {
                return;
            } else {
                onStart();
            }
        }
    };

    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() {
        @Override
        public final void onAction(UserActionService.UserAction userAction, Object object) {
            if (userAction == UserActionService.UserAction.ACTION_ENTER_GALLERY || userAction == UserActionService.UserAction.ACTION_ENTER_DOWNLOAD) {
                FrontThumbnailController.queryUris(FrontThumbnailController.this);
            }
        }
    };

    /**
     * Resets the flag set by onThumbnailClicked so that the panel accepts clicks again.
     */
    public static void clearGalleryStarted(FrontThumbnailController controller) {
        controller.galleryStarted = false;
    }

    @Override
    public final void onCurrentModeActive(ModePluginWrap plugin) {
        super.onCurrentModeActive(plugin);
        Log.debug("l", "Attach capture callback to current mode.");
        // Each newly active mode gets the capture callback, which drives captureInProgress and
        // captureOrientation.
        plugin.getModePlugin().getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        // While the panel is hidden, activating a mode clears the list through onResume.
        if (!thumbnailShown) {
            onResume();
        }
        // A new mode ends any earlier burst, so the next burst frame adds its own slot.
        synchronized (thumbnailLock) {
            burstThumbnailAdded = false;
        }
    }
}
