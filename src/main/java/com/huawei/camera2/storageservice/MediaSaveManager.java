package com.huawei.camera2.storageservice;

import app.belmetra.CameraLogHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.camera2.DngCreator;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.BitmapReleaseService;
import com.huawei.camera2.api.plugin.core.CaptureImage;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaSaveManager {
    private static final String TAG = "HwCamera2MediaSaveManager";

    private static final String MIME_TYPE = "image/";

    private static final String MIME_TYPE_VIDEO = "video/mp4";

    private static MediaSaveManager instance;

    private final Object saveFinishedListenersLock = new Object();
    private final Object queueFullListenersLock = new Object();

    /**
     * Mark save queue is full or not
     */
    private boolean isQueueFull = false;
    private boolean isStoreImageInterceptor = false;

    private Context context;

    private WeakReference<Activity> activityRef;

    private RealStorageService mediaSaveService;

    private List<MediaSaveFinishedListener> mediaSaveFinishedListeners;

    private List<OnQueueFullListener> saveQueueFullListeners;

    private SaveRequest.ImageSaveRequest voicePhotoImageSaveRequest;

    private RealStorageService.Listener onMediaSaveServiceListener = new RealStorageService.Listener() {
        @Override
        public void onMediaSaved(Uri uri, int type, BitmapReleaseService.BitmapReleaseCallback bitmapReleaseCallback) {
            // Every early return releases the bitmap callback so bitmaps held for this save are
            // not kept alive.
            if (context == null || uri == null) {
                if (bitmapReleaseCallback != null) {
                    bitmapReleaseCallback.release();
                }
                return;
            }

            String mimeType = context.getContentResolver().getType(uri);
            if (StringUtil.isEmptyString(mimeType)) {
                if (bitmapReleaseCallback != null) {
                    bitmapReleaseCallback.release();
                }
                return;
            }
            // The "image/" prefix test runs first; "video/mp4" only matches types not starting
            // with "image/".
            if (mimeType.startsWith(MIME_TYPE)) {
                // This is a picture mime type, we assume that it is taken.
                Util.broadcastNewPicture(context, uri);
            } else if (mimeType.startsWith(MIME_TYPE_VIDEO)) {
                // This is a video mime type, we assume that it is taken.
                Util.broadcastNewVideo(context, uri);
            } else {
                String msg = String.format(Locale.ENGLISH, "Unknown new media with MIME type:"
                        + " %s, uri: %s", mimeType, uri.getPath());
                Log.error(TAG, msg);
            }

            synchronized (saveFinishedListenersLock) {
                if (mediaSaveFinishedListeners == null) {
                    if (bitmapReleaseCallback != null) {
                        bitmapReleaseCallback.release();
                    }
                    return;
                }
                // Listeners are copied before iterating so a callback that adds or removes a
                // listener cannot break the loop.
                List<MediaSaveFinishedListener> listeners = new ArrayList<MediaSaveFinishedListener>();
                listeners.addAll(mediaSaveFinishedListeners);

                for (MediaSaveFinishedListener listener : listeners) {
                    if (listener != null) {
                        listener.onMediaSaveFinished(uri, type);
                    }
                }
                // The listeners do not get the callback, so it is released here once they
                // are done.
                if (bitmapReleaseCallback != null) {
                    bitmapReleaseCallback.release();
                }
            }
            Log.debug(TAG, "CaptureEvent: onMediaSaved.");
        }

        @Override
        public void onQueueStatus(boolean isFull) {
            CameraLogHelper.logDebugWithFlag("CaptureEvent onQueueStatus callback, full = ", isFull, TAG);
            // Stored so that a listener added later gets the latest state at once in
            // addQueueFullListener.
            isQueueFull = isFull;
            synchronized (queueFullListenersLock) {
                if (saveQueueFullListeners == null) {
                    return;
                }
                for (OnQueueFullListener queueFullListener : saveQueueFullListeners) {
                    if (queueFullListener != null) {
                        queueFullListener.onnQueueFullStatus(isFull);
                    }
                }
            }
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(@NonNull ComponentName className, @NonNull IBinder service) {
            Log.verbose(TAG, "ServiceConnection : onServiceConnected");
            // Only an in-process LocalBinder can give the service object; any other binder is
            // ignored and the service stays null.
            if (!(service instanceof RealStorageService.LocalBinder)) {
                return;
            }
            RealStorageService.LocalBinder localBinder = (RealStorageService.LocalBinder) service;
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            mediaSaveService = localBinder.getService();
            mediaSaveService.setListener(onMediaSaveServiceListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.verbose(TAG, "ServiceConnection : onServiceDisconnected");
            if (mediaSaveService != null) {
                mediaSaveService.setListener(null);
                mediaSaveService = null;
            }
        }

    };

    private MediaSaveManager() {
    }

    private int getCameraLocation() {
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        } else {
            // With no activity reference the default location is used; a cleared weak reference
            // instead passes null to GalleryExtendData.
            return GalleryExtendData.DB_VALUE_CAMERA_LOCATION_DEFAULT;
        }
        return GalleryExtendData.getCameraLocation(activity);
    }

    /**
     * Returns the current instance of the media save manager, or a new instance if none currently exists.
     *
     * @return instance.
     */
    public static synchronized MediaSaveManager instance() {
        if (instance == null) {
            instance = new MediaSaveManager();
        }
        return instance;
    }

    /**
     * Adds a listener to be notified when an image or video is saved to the MediaStore.
     *
     * @param listener listener
     */
    public void addMediaSaveFinishedListener(MediaSaveFinishedListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (saveFinishedListenersLock) {
            if (mediaSaveFinishedListeners == null) {
                mediaSaveFinishedListeners = new ArrayList<MediaSaveFinishedListener>();
            }
            if (!mediaSaveFinishedListeners.contains(listener)) {
                mediaSaveFinishedListeners.add(listener);
            }
        }
    }

    /**
     * add queue full listener
     *
     * @param listener impl class
     */
    public void addQueueFullListener(OnQueueFullListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (queueFullListenersLock) {
            if (saveQueueFullListeners == null) {
                saveQueueFullListeners = new ArrayList<OnQueueFullListener>();
            }
            if (!saveQueueFullListeners.contains(listener)) {
                saveQueueFullListeners.add(listener);
            }
        }
        // Called outside the lock so the listener receives the current queue state without holding
        // queueFullListenersLock.
        listener.onnQueueFullStatus(isQueueFull);
    }

    /**
     * bind media save service
     *
     * @param activity activity
     */
    public void bindMediaSaveService(Activity activity) {
        Log.verbose(TAG, "bindMediaSaveService");
        if (activity == null) {
            Log.error(TAG, "context is null");
            return;
        }
        // The application context is kept for binding and content access so the manager does not
        // hold the activity; the activity itself is held only weakly.
        context = activity.getApplication();
        activityRef = new WeakReference<Activity>(activity);
        Intent intent = new Intent(context, RealStorageService.class);
        try {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Binds the media save service from a context that is not an activity; no activity is kept.
     *
     * @param appContext context whose application context binds the service
     */
    public void bindMediaSaveService(Context appContext) {
        Log.verbose(TAG, "bindMediaSaveService");
        if (appContext == null) {
            Log.error(TAG, "context is null");
            return;
        }
        context = appContext.getApplicationContext();
        Intent intent = new Intent(context, RealStorageService.class);
        try {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * get remain save task count
     *
     * @return number
     */
    public int getRemainSaveTaskCount() {
        // Before the service connects or after unbind, zero tasks are reported.
        if (mediaSaveService == null) {
            return 0;
        }
        return mediaSaveService.getRemainSaveTaskCount();
    }

    /**
     * Gets the temporary video file path.
     *
     * @return tmp path
     */
    public String getTempVideoFilePath() {
        if (mediaSaveService == null) {
            return null;
        }

        return mediaSaveService.getTempVideoFilePath();
    }

    /**
     * Removes a listener from those notified when an image or video is saved to the MediaStore.
     *
     * @param listener mediaSaveFinishedListener
     */
    public void removeMediaSaveFinishedListener(MediaSaveFinishedListener listener) {
        synchronized (saveFinishedListenersLock) {
            if (mediaSaveFinishedListeners == null) {
                return;
            }

            mediaSaveFinishedListeners.remove(listener);
        }
    }

    /**
     * remove queue full listener
     *
     * @param listener listener
     */
    public void removeQueueFullListener(OnQueueFullListener listener) {
        synchronized (queueFullListenersLock) {
            if (saveQueueFullListeners == null) {
                return;
            }
            saveQueueFullListeners.remove(listener);
        }
    }

    /**
     * Sets the temporary video file path.
     *
     * @param tempVideoFilePath tempVideoFilePath
     */
    public void setTempVideoFilePath(String tempVideoFilePath) {
        if (mediaSaveService == null) {
            return;
        }
        mediaSaveService.setTempVideoFilePath(tempVideoFilePath);
    }

    /**
     * Stores a new image in the background.
     *
     * @param request image save request.
     */
    public void storeImageAync(SaveRequest.ImageSaveRequest request) {
        if (context == null || mediaSaveService == null) {
            return;
        }
        // A date of zero means unset; the current time is used and then drives the default JPEG
        // name below.
        if (request.getDate() == 0) {
            request.setDate(System.currentTimeMillis());
        }

        if (StringUtil.isEmptyString(request.getTitle())) {
            request.setTitle(MediaNameUtil.createJpegName(request.getDate()));
        }

        request.setCr(context.getContentResolver());
        request.setCameraLocation(getCameraLocation());

        Log.debug(TAG, "storage image title is " + request.getTitle() + ", savePath is " + request.getSavePath()
                + ", cameraLocation is " + request.getCameraLocation());
        // While intercepting, the request is held instead of queued, and a later request replaces
        // the held one.
        if (!isStoreImageInterceptor) {
            mediaSaveService.addImageSaveTask(request);
        } else {
            FrameNumberUtil.processJpegFrameNum(request.getFrameNum(), request.getTitle());
            voicePhotoImageSaveRequest = request;
        }
    }

    /**
     * Turns holding of image save requests on or off; while on, the latest request is held
     * instead of queued.
     *
     * @param isIntercept true to hold image save requests
     */
    public void setStoreImageInterceptor(boolean isIntercept) {
        isStoreImageInterceptor = isIntercept;
    }

    /**
     * Queues the image save request held while intercepting; the callback is told when it is saved.
     *
     * @param callback told the uri of the saved picture
     */
    public void storeImageAfterInterceptor(RealStorageService.PictureSavedCallback callback) {
        SaveRequest.ImageSaveRequest request = voicePhotoImageSaveRequest;
        voicePhotoImageSaveRequest = null;
        if (request == null || mediaSaveService == null) {
            Log.warn(TAG, "storeImageAfterInterceptor: no held image request");
            return;
        }
        request.setPictureSavedCallback(callback);
        mediaSaveService.addImageSaveTask(request);
    }

    /**
     * Stores a new raw image in the background.
     */
    public void storeRawImageAync(String title, String path, DngCreator dngCreator, CaptureImage image,
            RealStorageService.ImageSavedCallback callback) {
        if (context == null || mediaSaveService == null) {
            return;
        }

        mediaSaveService.addRawImageSaveTask(title, path, dngCreator, image, callback);
    }

    /**
     * Stores a new video in the background, with resolver, camera location and gps location.
     *
     * @param request video save request.
     */
    public void storeVideo(@NonNull SaveRequest.VideoSaveRequest request) {
        // Even when the request is dropped, its bitmap callback is released.
        if (context == null || mediaSaveService == null) {
            if (request.getBitmapReleaseCallback() != null) {
                request.getBitmapReleaseCallback().release();
            }
            return;
        }
        Log.info(TAG, "recording duration = " + request.getDuration());
        request.setResolver(context.getContentResolver());
        request.setCameraLocation(getCameraLocation());
        ContentValues contentValues = request.getValues();
        // Coordinates are copied only when both columns are present; a present but null value
        // becomes 0.
        if (contentValues.containsKey(MediaStore.Video.VideoColumns.LATITUDE)
                && contentValues.containsKey(MediaStore.Video.VideoColumns.LONGITUDE)) {
            Double latitude = contentValues.getAsDouble(MediaStore.Video.VideoColumns.LATITUDE);
            Double longitude = contentValues.getAsDouble(MediaStore.Video.VideoColumns.LONGITUDE);
            request.setLatitude(latitude == null ? 0 : latitude)
                    .setLongitude(longitude == null ? 0 : longitude);
        }
        mediaSaveService.addVideoSaveTask(request);
    }

    /**
     * unbind media save service
     */
    public void unbindMediaSaveService() {
        Log.verbose(TAG, "unbindMediaSaveService");
        // The listener is detached first so no callback arrives after unbinding.
        if (mediaSaveService != null) {
            mediaSaveService.setListener(null);
            mediaSaveService = null;
        }
        if (connection != null && context != null) {
            context.unbindService(connection);
        }
        // Clearing context makes all store methods return early until the service is bound again.
        context = null;
    }

    public void updateActivity(Activity activity) {
        if (activity == null) {
            Log.error(TAG, "updateActivity,activity is null.");
            return;
        }

        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * This interface is used to listen for save queue full changes.
     */
    public interface OnQueueFullListener {
        void onnQueueFullStatus(boolean isFull);
    }

    /**
     * This interface is used to listen for media save finished.
     */
    public interface MediaSaveFinishedListener {
        void onMediaSaveFinished(Uri uri, int type);
    }
}
