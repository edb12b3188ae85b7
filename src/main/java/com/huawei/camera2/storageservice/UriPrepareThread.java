/*
 * Base for reserving MediaStore uris before a photo is saved. prepareUri puts a pending thumbnail
 * on a bounded queue, with width and height swapped for a sideways rotation. A handler thread
 * started by the constructor takes items off that queue one at a time and passes each to the
 * subclass's generateUri. A second handler thread runs UriManagerHandler, which later calls
 * cleanUpStorageUri to delete reserved rows through the UriCleanUpListener. resolver is shared:
 * prepareUri sets it before queuing, and createStorageUri reads it on the polling thread.
 */
package com.huawei.camera2.storageservice;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class UriPrepareThread extends Thread {

    private static final String TAG = UriPrepareThread.class.getSimpleName();
    /**
     * Once this many items are waiting, prepareUri blocks.
     */
    private static final int LINK_BLOCK_QUEUE_NUM = 20;
    /**
     * Quick thumbnail uri has to be prepared before timeout.
     */
    protected static final int TIME_WAIT_QUICK_THUMBNAIL_PREPARE_URI = 1000;
    /**
     * Delay in milliseconds (25 s) before an unused reserved uri is cleaned up.
     */
    protected static final int URI_CLEANUP_DELAY_TIME = 25 * 1000;

    protected LinkedBlockingQueue<PendingProcessThumbnail> pendingProcessThumbnailList;
    protected PendingProcessThumbnailHandler pendingProcessThumbnailHandler;
    protected UriManagerHandler uriManagerHandler;
    /**
     * Set by finish; the polling loop checks it only between items.
     */
    protected boolean isStop;
    protected ContentResolver resolver;

    protected UriCleanUpListener uriCleanUpListener;

    /**
     * Does the actual deletion of a reserved uri; the burst flag and tag are passed through from
     * the StorageUri.
     */
    interface UriCleanUpListener {
        void deleteUri(Uri uri, boolean isBurst, String burstTag);
    }

    @SuppressFBWarnings("SC_START_IN_CTOR")
    public UriPrepareThread() {
        pendingProcessThumbnailList = new LinkedBlockingQueue<>(LINK_BLOCK_QUEUE_NUM);
        setUriCleanUpListener(new PostPhotoUriCleaner(AppUtil.getApplicationContext()));

        HandlerThread handlerThread = new HandlerThread("UriPrepareThread");
        handlerThread.start();
        pendingProcessThumbnailHandler = new PendingProcessThumbnailHandler(handlerThread.getLooper());
        // This single empty message starts handleMessage's endless polling loop, which then
        // occupies this looper thread until isStop is set.
        pendingProcessThumbnailHandler.sendMessage(Message.obtain());

        HandlerThread uriManagerHandlerThread = new HandlerThread("UriManagerThread");
        uriManagerHandlerThread.start();
        // Kept on a separate thread so clean-up timers still fire while the polling thread is
        // blocked in take().
        uriManagerHandler = new UriManagerHandler(uriManagerHandlerThread.getLooper(), this);
    }

    public synchronized void setUriCleanUpListener(UriCleanUpListener uriCleanUpListener) {
        this.uriCleanUpListener = uriCleanUpListener;
    }

    /**
     * add generated storageUri into list.
     *
     * @param storageUri storageUri
     */
    public abstract void addStorageUri(StorageUri storageUri);

    /**
     * when a burst capture has finished completely, all unused uri of this capture must be cleared.
     *
     * @param burstPhotoTag as the identifier of a burst capture
     */
    public abstract void cleanBurstStorageUri(String burstPhotoTag);

    /**
     * clean the unrelated storageUri after capture.
     *
     * @param storageUri storageUri
     */
    public abstract void cleanStorageUri(StorageUri storageUri);

    /*
     * clean up the unrelated storageUri.
     */
    protected synchronized void cleanUpStorageUri(StorageUri storageUri) {
        // Only deletes the MediaStore row; map bookkeeping is left to subclasses. Without a
        // listener nothing is deleted and only the log line is written.
        if (storageUri == null) {
            Log.error(TAG, "storageUri is null");
            return;
        }
        Uri uri = storageUri.getUri();
        if (uri == null) {
            Log.error(TAG, "uri is null");
            return;
        }
        if (uriCleanUpListener != null) {
            uriCleanUpListener.deleteUri(uri, storageUri.isBurstPhoto(),
                    storageUri.getBurstPhotoTag());
        }
        Log.info(TAG, "cleanUpStorageUri, uri is " + uri + ", uri key is " + storageUri.getUriKey());
    }


    /**
     * generate uri with pendingProcessThumbnail
     *
     * @param pendingProcessThumbnail pendingProcessThumbnail
     */
    protected abstract void generateUri(PendingProcessThumbnail pendingProcessThumbnail);

    /**
     * get StorageUri , NOT guaranteed immediate return.
     *
     * @param isBurstPhoto true--It's a burst shot photo  false--It's a single photo
     * @param burstKey  title of the picture
     * @return return uri
     */
    public abstract StorageUri getUri(boolean isBurstPhoto, String burstKey);

    @SuppressFBWarnings("IS2_INCONSISTENT_SYNC")
    protected boolean isStorageUriMatching(boolean isBurst, String title) {
        // The base accepts every entry; ThumbnailUriPrepareThread adds the burst and single
        // checks.
        return true;
    }

    protected boolean isUriQueueElementValid(StorageUri storageUri, String burstKey) {
        return true;
    }

    private boolean isImageSizeValid(PendingProcessThumbnail pendingProcessThumbnail) {
        // A zero or negative dimension skips the MediaStore insert.
        return pendingProcessThumbnail.getWidth() > 0 && pendingProcessThumbnail.getHeight() > 0;
    }

    /**
     * create new storageUri
     *
     * @param pendingProcessThumbnail pendingProcessThumbnail contains attributes
     * @return StorageUri
     */
    protected StorageUri createStorageUri(PendingProcessThumbnail pendingProcessThumbnail) {
        if (pendingProcessThumbnail == null) {
            Log.error(TAG, "pendingProcessThumbnail is null.");
            return null;
        }
        Uri uri = null;
        if (isImageSizeValid(pendingProcessThumbnail)) {
            uri = Storage.newImage(resolver, pendingProcessThumbnail);
        }
        // A StorageUri is built even when no uri was obtained: burst callers get it with a null
        // uri, while single callers get null.
        StorageUri storageUri = new StorageUri(uri, pendingProcessThumbnail);
        // If generate image failed, then remind
        if (uri == null) {
            if (pendingProcessThumbnail.isBurst()) {
                Log.debug(TAG, "generateUri failed");
            } else {
                Log.debug(TAG, "single capture generateUri failed");
                return null;
            }
        } else {
            Log.debug(TAG, "createStorageUri uri :" + uri);
        }
        return storageUri;
    }

    /**
     * when finish capture, we must stop
     */
    public synchronized void finish() {
        // notifyAll wakes threads waiting on this monitor, such as a subclass's getUri. The
        // polling loop is not woken and sees isStop only after its current take() returns.
        isStop = true;
        notifyAll();
    }

    protected void onPendingProcessThumbnailAvaliable(PendingProcessThumbnail pendingProcessThumbnail) {
        if (pendingProcessThumbnail == null) {
            Log.error(TAG, "pendingProcessThumbnail is null");
            return;
        }
        // Log.begin and end time the generateUri call.
        Log object = Log.begin(TAG, "generateUri");
        generateUri(pendingProcessThumbnail);
        object.end();
    }


    /**
     * Remove StorageUri.
     *
     * @param storageUri storageUri which will be removed.
     */
    public void removeStorageUri(StorageUri storageUri) {
        Log.pass();
    }

    /**
     * On destory, release all resource.
     */
    public synchronized void onDestory() {
        // Pending clean-up timers are cancelled as well, so reserved uris are no longer deleted by
        // the timer.
        resolver = null;
        if (pendingProcessThumbnailList != null) {
            pendingProcessThumbnailList.clear();
        }
        if (pendingProcessThumbnailHandler != null) {
            pendingProcessThumbnailHandler.removeCallbacksAndMessages(null);
        }
        if (uriManagerHandler != null) {
            uriManagerHandler.removeCallbacksAndMessages(null);
        }
    }

    private PendingProcessThumbnail pollingPendingProcessThumbnailData() {
        PendingProcessThumbnail pendingProcessThumbnail = null;
        try {
            Log.info(TAG, "pendingProcessThumbnailList.take() begin");
            // Blocks until an item arrives; an interrupt yields null, which
            // onPendingProcessThumbnailAvaliable ignores.
            pendingProcessThumbnail = pendingProcessThumbnailList.take();
            Log.info(TAG, "pendingProcessThumbnailList.take() end");
        } catch (InterruptedException e) {
            Log.warn(TAG, "pendingProcessThumbnailList.take() excpetion is " + e.getMessage());
        }
        return pendingProcessThumbnail;
    }


    /**
     * prepare uri if need.
     *
     * @param tempResolver               temp resolver
     * @param rotation                   rotation
     * @param pendingProcessThumbnail pendingProcessThumbnail
     */
    public void prepareUri(ContentResolver tempResolver, int rotation, PendingProcessThumbnail pendingProcessThumbnail) {
        if (pendingProcessThumbnail == null) {
            return;
        }
        int width = pendingProcessThumbnail.getWidth();
        int height = pendingProcessThumbnail.getHeight();
        Log object = Log.begin(TAG, "prepareUri");
        // For 90 or 270 degrees the dimensions are swapped: 4000x3000 at rotation 90 becomes
        // 3000x4000.
        if (rotation % 180 != 0) {
            pendingProcessThumbnail.setWidth(height);
            pendingProcessThumbnail.setHeight(width);
        }
        // Set before queuing so the polling thread uses this resolver for the insert.
        resolver = tempResolver;
        try {
            // Blocks while LINK_BLOCK_QUEUE_NUM (20) items are already waiting; if interrupted,
            // the item is dropped.
            pendingProcessThumbnailList.put(pendingProcessThumbnail);
        } catch (InterruptedException e) {
            Log.error(TAG, "pendingProcessThumbnailList is full");
        }
        object.end();
    }

    /**
     * When file is saved completely, need to remove uri clean up message.
     *
     * @param storageUri storageUri
     */
    public void removeCleanUriMessage(StorageUri storageUri) {
        uriManagerHandler.removeCleanUriMessage(storageUri);
    }

    class PendingProcessThumbnailHandler extends Handler {

        PendingProcessThumbnailHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Items are handled strictly in queue order, one generateUri at a time, on this single
            // thread.
            while (!isStop) {
                // If we don't have pending jpeg, just wait.
                PendingProcessThumbnail pendingProcessThumbnail = pollingPendingProcessThumbnailData();
                onPendingProcessThumbnailAvaliable(pendingProcessThumbnail);
            }
        }
    }
}
