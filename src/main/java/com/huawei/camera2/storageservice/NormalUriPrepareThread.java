/*
 * Hands out prepared storage URIs to capture code, waiting briefly when one is still being
 * prepared. prepareUri marks a request pending. generateUri later appends the new StorageUri to a
 * FIFO queue, schedules its cleanup and wakes waiters. onPendingProcessThumbnailAvaliable clears
 * the pending flag. getUri takes the queue head only if it matches the burst or single capture
 * kind; otherwise it waits up to one second on this object and tries once more.
 */
package com.huawei.camera2.storageservice;

import android.content.ContentResolver;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class NormalUriPrepareThread extends UriPrepareThread {
    private static final String TAG = NormalUriPrepareThread.class.getSimpleName();
    /**
     * FIFO of prepared URIs, read under this object's monitor in getUri and written under it in
     * generateUri; each entry taken out has its scheduled cleanup cancelled.
     */
    private Queue<StorageUri> quickUriQueue = new LinkedList<>();
    private boolean isRequestPending = false;
    private final Object requestObject = new Object();

    /**
     * Holder idiom: the shared instance is created on the first instance() call, though the public
     * constructor still allows separate instances.
     */
    private static class UriPrepareThreadHolder {
        private static NormalUriPrepareThread instance = new NormalUriPrepareThread();
    }

    public NormalUriPrepareThread() {
        setName(TAG);
    }

    public static NormalUriPrepareThread instance() {
        return UriPrepareThreadHolder.instance;
    }

    @Override
    public synchronized StorageUri getUri(boolean isBurst, String title) {
        Log.info(TAG, "getUri, title is " + title);
        StorageUri storageUri = acquireStorageUri(isBurst, title);
        if (storageUri != null) {
            return storageUri;
        }

        synchronized (requestObject) {
            while (isRequestPending) {
                try {
                    Log.info(TAG, "wait uri begin");
                    // Waits on this object, releasing the monitor taken by the synchronized method
                    // so generateUri can add to the queue and notifyAll. The break leaves after
                    // one wake-up or the 1000 ms timeout, while an interrupt loops back and waits
                    // again if the request is still pending.
                    wait(1000L);
                    break;
                } catch (InterruptedException e) {
                    Log.error(TAG, "InterruptedException, message is " + e.getMessage());
                }
            }
        }

        return acquireStorageUri(isBurst, title);
    }

    private StorageUri acquireStorageUri(boolean isBurst, String title) {
        if (!quickUriQueue.isEmpty()) {
            Log.info(TAG, "acquireStorageUri");
            // A mismatching head stays in place for a later caller of the other kind, so this
            // returns null rather than skipping ahead.
            if (!isStorageUriMatching(isBurst, title)) {
                return null;
            }
            StorageUri storageUri = quickUriQueue.poll();
            if (storageUri != null) {
                Log.info(TAG, "storageUri is ready");
                // Cancels the cleanup scheduled in generateUri, since the URI is now handed out.
                uriManagerHandler.removeCleanUriMessage(storageUri);
            }
            return storageUri;
        }
        return null;
    }

    @Override
    protected boolean isStorageUriMatching(boolean isBurst, String title) {
        StorageUri storageUri = quickUriQueue.peek();
        // Burst requests need a head that exists, has a non-null URI and is itself a burst entry;
        // title is not compared here. Single requests are refused only by a burst head: a burst
        // head with isBurst false gives false.
        if (isBurst) {
            if (null == storageUri) {
                Log.debug(TAG, "Top object of quickUriQueue is null !");
                return false;
            }
            if (!isUriQueueElementValid(storageUri, title)) {
                return false;
            }
            if (!storageUri.isBurstPhoto()) {
                Log.debug(TAG, "Do not let burst capture photo use single capture photo storage uri");
                return false;
            }
            return true;
        }

        if (storageUri != null && storageUri.isBurstPhoto()) {
            Log.debug(TAG, "Do not let single capture photo use burst capture photo storage uri");
            return false;
        }

        return true;
    }

    @Override
    protected boolean isUriQueueElementValid(@NonNull StorageUri storageUri, String title) {
        // A head with a null URI is dropped so the next call sees the following entry.
        if (storageUri.getUri() == null) {
            Log.debug(TAG, "remove the top object of quickUriQueue");
            try {
                quickUriQueue.remove();
            } catch (NoSuchElementException e) {
                Log.error(TAG, "quickUriQueue is empty. " + e.getMessage());
            } catch (Exception e) {
                Log.error(TAG, "quickUriQueue is empty. " + CameraUtil.getExceptionMessage(e));
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPendingProcessThumbnailAvaliable(PendingProcessThumbnail pendingProcessThumbnail) {
        super.onPendingProcessThumbnailAvaliable(pendingProcessThumbnail);
        Log.info(TAG, "on pending");
        synchronized (requestObject) {
            Log.info(TAG, "isRequestPending 0");
            isRequestPending = false;
        }
    }

    @Override
    protected void generateUri(PendingProcessThumbnail pendingProcessThumbnail) {
        StorageUri storageUri = createStorageUri(pendingProcessThumbnail);
        if (storageUri != null) {
            synchronized (this) {
                quickUriQueue.add(storageUri);
                uriManagerHandler.sendCleanUriMessage(storageUri);
                this.notifyAll();
            }
        }
    }

    @Override
    public void addStorageUri(StorageUri uri) {
    }

    @Override
    public void cleanBurstStorageUri(String burstId) {
    }

    @Override
    public void cleanStorageUri(StorageUri storageUri) {
    }

    @Override
    public void prepareUri(ContentResolver cr, int storageLocation, PendingProcessThumbnail pendingProcessThumbnail) {
        super.prepareUri(cr, storageLocation, pendingProcessThumbnail);
        synchronized (requestObject) {
            Log.info(TAG, "isRequestPending 1");
            isRequestPending = true;
        }
    }
}
