/*
 * Runs a worker thread, started by the constructor, that stores queued SaveRequest objects one at
 * a time in arrival order through ImageFileStorage.addImage. addImage blocks the producer while
 * ten requests are queued. The worker removes the oldest request under this object's monitor and
 * stores it outside the lock, so producers are not held up during file writes. finish sets the
 * stop flag and wakes the worker.
 */
package com.huawei.qcamera.util;

import app.common.log.helper.LogHelper;

import android.content.ContentResolver;

import com.huawei.camera2.utils.Log;

import java.util.ArrayList;

public class ImageFileSaver extends Thread {
    private static final String TAG = "MediaSaver";
    private static final int SAVE_QUEUE_LIMIT = 10;
    private boolean isStop;

    private ArrayList<SaveRequest> saveRequestQueues;
    private ContentResolver contentResolver;

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SC_START_IN_CTOR")
    public ImageFileSaver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;

        saveRequestQueues = new ArrayList<SaveRequest>(SAVE_QUEUE_LIMIT);

        start();
    }

    private void storeImage(SaveRequest saveRequest) {
        ImageFileStorage.addImage(contentResolver, saveRequest);
    }

    public void addImage(SaveRequest saveRequest) {
        synchronized (this) {
            // This is a loop because notifyAll wakes every waiter. An interrupt is logged and the
            // wait resumes, so the method only returns after adding.
            while (saveRequestQueues.size() >= SAVE_QUEUE_LIMIT) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Log.debug(TAG, "ignore");
                }
            }
            saveRequestQueues.add(saveRequest);
            notifyAll();
        }
    }

    public void finish() {
        synchronized (this) {
            isStop = true;
            notifyAll();
        }
    }

    /**
     * Lets callers check capacity without blocking in addImage; the answer can change as soon as
     * the lock is released.
     */
    public synchronized boolean queueFull() {
        return saveRequestQueues.size() >= SAVE_QUEUE_LIMIT;
    }

    @Override
    public void run() {
        while (true) {
            SaveRequest saveRequest;
            synchronized (this) {
                if (saveRequestQueues.isEmpty()) {
                    // Wakes any thread waiting on this monitor before the worker sleeps on the
                    // empty queue.
                    notifyAll();
                    if (isStop) {
                        break;
                    }
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Log.debug(TAG, "ignore");
                    }
                    continue;
                } else {
                    // Once stopped, the worker exits even with requests still queued, so finish
                    // does not wait for pending images to be saved.
                    if (isStop) {
                        break;
                    }
                    saveRequest = saveRequestQueues.remove(0);
                    notifyAll();
                }
            }
            storeImage(saveRequest);
        }
        // Read under the lock after the loop ends; the remaining requests are logged and
        // discarded, and waiting producers are woken.
        synchronized (this) {
            if (!saveRequestQueues.isEmpty()) {
                Log.error(TAG, LogHelper.createMessage("Media saver thread stopped with ")
                        .append(saveRequestQueues.size()).append(" images unsaved").toString());
                saveRequestQueues.clear();
            }
            notifyAll();
        }
    }
}
