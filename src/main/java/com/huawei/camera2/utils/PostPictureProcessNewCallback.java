package com.huawei.camera2.utils;

import app.uicallback.DebugLogger;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * it can be used to modify the saved picture.
 */
public class PostPictureProcessNewCallback {

    private static final String TAG = PostPictureProcessNewCallback.class.getSimpleName();
    private static PostPictureProcessNewCallback instance;
    private static final Object LOCK = new Object();
    /**
     * key: jpeg name
     * value: jpeg path
     */
    private Map<String, String> jpegNameToPath = new HashMap<>();
    /**
     * Caches only while opened; cleared by close.
     */
    private Map<String, Uri> jpegNameToUri = new HashMap<>();
    private Map<String, ArrayList<ProcessNormalJpegListener>> processJpegListenerMap = new HashMap<>();
    private ProcessCustomJpegListener processCustomJpegListener;
    private boolean isOpened;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns the singleton instance PostPictureProcessNewCallback
     *
     * @return PostPictureProcessNewCallback
     */
    public static synchronized PostPictureProcessNewCallback getInstance() {
        if (instance == null) {
            instance = new PostPictureProcessNewCallback();
        }
        return instance;
    }

    /**
     * The index is fixed at registration. If an earlier listener leaves the list first, this index
     * can point at another listener or fall past the end, in which case nothing happens.
     */
    private void removeJpegListenerDelayed(final String jpegFileName, int delayMillis, final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLogger.appendAndLogDebug(new StringBuilder("removeJpegListenerDelayed "), jpegFileName, TAG);
                ArrayList<ProcessNormalJpegListener> list;
                synchronized (LOCK) {
                    list = processJpegListenerMap.get(jpegFileName);
                    // The list may already be gone if onJpegSaved delivered the path before the
                    // timeout.
                    if ((list != null) && (list.size() >= index + 1)) {
                        ProcessNormalJpegListener processNormalJpegListener = list.get(index);
                        processNormalJpegListener.onJpegTimeout();
                        list.remove(index);
                        if (list.isEmpty()) {
                            processJpegListenerMap.remove(jpegFileName);
                        }
                    }
                }
            }
        }, delayMillis);
    }

    /**
     * Register listener<br>
     * If the jpeg path is already known, the listener is called at once; otherwise it waits
     * until the jpeg is saved or the timeout expires. Call close to release the cached data.
     *
     * @param jpegFileName jpeg file name
     * @param listener listener to notify
     * @param timeoutInMs timeout in milliseconds
     */
    public void acquireJpeg(String jpegFileName, ProcessNormalJpegListener listener, int timeoutInMs) {
        // Registrations before open are dropped without notice.
        if (!isOpened) {
            return;
        }
        if (jpegFileName == null || listener == null) {
            Log.error(TAG,"param is null");
            return;
        }
        Log.debug(TAG,"acquireJpeg " + jpegFileName);
        String jpegPath = jpegNameToPath.get(jpegFileName);
        Uri uri = jpegNameToUri.get(jpegFileName);
        // Path known already: the listener is called at once and never registered, so no timeout
        // follows.
        if (jpegPath != null) {
            Log.debug(TAG,"acquireJpeg onJpegSavedPath " + jpegPath + ", uri " + uri);
            listener.onJpegSavedPath(jpegPath, uri);
            return;
        }
        int index;
        synchronized (LOCK) {
            ArrayList<ProcessNormalJpegListener> list = processJpegListenerMap.get(jpegFileName);
            if (list == null) {
                list = new ArrayList<ProcessNormalJpegListener>();
                list.add(listener);
                processJpegListenerMap.put(jpegFileName, list);
                index = 0;
            } else {
                // A listener registered twice for the same name is kept once and gets no second
                // timeout.
                if (list.contains(listener)) {
                    return;
                }
                list.add(listener);
                index = list.size() - 1;
            }
        }

        Log.debug(TAG,"acquireJpeg jpegPath == null, listener =" + listener);
        removeJpegListenerDelayed(jpegFileName, timeoutInMs, index);
    }

    /**
     * Cleaning the picture data
     */
    public void close() {
        Log.debug(TAG,"close");
        // Pending listeners and their timeouts stay in place; only the caches and custom listener
        // are cleared.
        isOpened = false;
        jpegNameToPath.clear();
        jpegNameToUri.clear();
        processCustomJpegListener = null;
    }

    /**
     * onCustomJpegSaved
     *
     * @param imagePath imagePath
     * @param uri uri
     * @param runnable Runnable
     */
    public void onCustomJpegSaved(String imagePath, Uri uri, @NonNull Runnable runnable) {
        if (processCustomJpegListener != null) {
            Log.debug(TAG,"onCustomJpegSaved " + imagePath + ", uri " + uri);
            processCustomJpegListener.onCustomJpegPath(imagePath, uri, runnable);
        } else {
            // With no custom listener the runnable still runs, so saving continues.
            runnable.run();
        }
    }

    /**
     * Passes the jpeg data to the custom listener, or straight to the runnable if there is none
     *
     * @param data jpeg data
     * @param size size
     * @param runnable runnable called with the processed data
     */
    public void onCustomJpegSaved(@NonNull byte[] data, int size, @NonNull OnProcessJpegDataDoneRunnable runnable) {
        if (processCustomJpegListener != null) {
            Log.debug(TAG,"onCustomJpegSaved");
            processCustomJpegListener.onCustomJpegData(data, size, runnable);
        } else {
            // Unprocessed data goes on unchanged.
            runnable.run(data);
        }
    }

    /**
     * Notify listener that the jpegPath of jpegName is saved!<br>
     *
     * @param jpegName jpeg full name
     * @param jpegPath jpeg full path
     * @param uri uri
     */
    public void onJpegSaved(String jpegName, String jpegPath, Uri uri) {
        // Waiting listeners are called under the lock and then removed, so each gets the path
        // once.
        synchronized (LOCK) {
            ArrayList<ProcessNormalJpegListener> list = processJpegListenerMap.get(jpegName);
            if (list != null) {
                Log.debug(TAG,"onJpegSavedPath name=" + jpegName + ", path=" + jpegPath);
                for (ProcessNormalJpegListener listener : list) {
                    listener.onJpegSavedPath(jpegPath, uri);
                }
                processJpegListenerMap.remove(jpegName);
            }
        }
        Log.debug(TAG,"onJpegSavedPath ignored name=" + jpegName + ", path=" + jpegPath);
        // The path is cached only when opened, for later acquireJpeg calls.
        if (isOpened) {
            jpegNameToPath.put(jpegName, jpegPath);
            jpegNameToUri.put(jpegName, uri);
        }
    }

    /**
     * For the jpegPath of jpeg notify all listeners, loads the pictures!<br>
     * Note: All register functions need listener to be called back, if not modified, must return data
     * Don't need to save image data outside the listener reference!!!
     *
     * @param jpegName jpeg full name
     * @param data : jpeg data
     * @return jpeg data can Possibly modified data
     */
    public byte[] onJpegSavingData(String jpegName, byte[] data) {
        synchronized (LOCK) {
            ArrayList<ProcessNormalJpegListener> listArr = processJpegListenerMap.get(jpegName);
            // With no listeners the data is returned as is.
            if (listArr == null) {
                Log.debug(TAG,"onJpegSavingData ignored " + jpegName);
                return data;
            }
            Log.debug(TAG,"onJpegSavingData " + jpegName);

            byte[] tempData = data;
            // Listeners run in order, each taking the previous output, so order changes the
            // result.
            for (ProcessNormalJpegListener listener : listArr) {
                tempData = listener.onJpegSavingData(tempData);
            }
            return tempData;
        }
    }

    /**
     * Open!<br>
     */
    public void open() {
        Log.debug(TAG,"open");
        isOpened = true;
    }

    /**
     * setProcessCustomJpegListener
     *
     * @param listener processCustomJpegListener
     */
    public void setProcessCustomJpegListener(ProcessCustomJpegListener listener) {
        // Ignored before open; close clears it again.
        if (!isOpened) {
            return;
        }
        processCustomJpegListener = listener;
    }

    /**
     * Listener for custom jpeg processing
     */
    public abstract static class ProcessCustomJpegListener {
        /**
         * onCustomJpegPath
         *
         * @param imagePath imagePath
         * @param uri uri
         * @param runnable Runnable
         */
        public abstract void onCustomJpegPath(String imagePath, Uri uri, Runnable runnable);

        /**
         * onCustomJpegData
         *
         * @param data jpeg data
         * @param size size
         * @param runnable process runnable
         */
        public abstract void onCustomJpegData(@NonNull byte[] data, int size, OnProcessJpegDataDoneRunnable runnable);
    }

    /**
     *
     * Notification for camera
     */
    public abstract static class ProcessNormalJpegListener {
        /**
         * onJpegSavedPath
         *
         * @param imagePath imagePath
         * @param uri uri
         */
        public abstract void onJpegSavedPath(String imagePath, Uri uri);

        /**
         * onJpegSavingData
         *
         * @param jpegData jpeg data
         * @return jpeg data
         */
        public abstract byte[] onJpegSavingData(byte[] jpegData);

        /**
         * Called when waiting for the jpeg times out.
         */
        public void onJpegTimeout() {
            // Does nothing by default; subclasses may override to handle the timeout.
            Log.pass();
        }
    }

    /**
     * onCustomJpegData
     */
    public abstract static class OnProcessJpegDataDoneRunnable {

        /**
         * onCustomJpegData done runnable
         *
         * @param data jpeg data
         */
        public abstract void run(byte[] data);
    }
}
