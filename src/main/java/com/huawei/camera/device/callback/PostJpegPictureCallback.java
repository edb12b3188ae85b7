/*
 * Routes JPEG buffers to mode callbacks through one shared instance; buffers arrive from the
 * camera in onPictureTaken, or through onPostPictureTaken with no camera. onPreProcess reads the
 * exif flags and handles fast-capture, refocus, marker and quick-thumbnail buffers itself; any
 * other buffer goes to process. In process, an ordinary buffer is counted and stored by the
 * current callback. A super-resolution buffer goes to the oldest queued callback that is still
 * waiting for post data. addJpegPictureCallback queues the outgoing callback when it has not yet
 * reported all post data, so late results still reach the capture that asked for them.
 */
package com.huawei.camera.device.callback;

import android.hardware.Camera;

import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.ExifUtil;
import com.huawei.camera.util.Log;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class is used for postprocessing when the picture is token
 */

public class PostJpegPictureCallback implements Camera.PictureCallback {

    // tag for class
    private static final String TAG = "CAMERA3_" + PostJpegPictureCallback.class.getSimpleName();
    /**
     * Created lazily by instance() and then shared by every caller.
     */
    private static PostJpegPictureCallback instance = null;
    /**
     * FIFO of earlier callbacks still waiting for post-processed data; the head is served first in
     * the super-resolution path and is polled once it has reported everything.
     */
    private final LinkedList<ModeJpegPictureCallback> mPreCallbacks = new LinkedList<ModeJpegPictureCallback>();
    /**
     * Callback of the active capture; replaced by addJpegPictureCallback, cleared by reset, and
     * cleared in process once it is done and its interrupt mode is 0.
     */
    private ModeJpegPictureCallback mCurrentPictureCallback;
    private FastPictureCallback mFastPictureCallback;
    private RefocusPictureCallback mRefocusPictureCallback;
    /**
     * Set by onResume and cleared by onPause and pushOldCallbackToQueue; while true, the next
     * callback swap purges queued finishOnPause callbacks.
     */
    private boolean mResumed;

    private PostJpegPictureCallback() {
    }

    /**
     * return the instance of PostJpegPictureCallback.
     *
     * @return the instance
     */
    public synchronized static PostJpegPictureCallback instance() {
        // The method is synchronized on the class, so concurrent first calls create only one
        // instance.
        if (instance == null) {
            instance = new PostJpegPictureCallback();
        }
        return instance;
    }

    /**
     * Post Process on the picture bytes.
     *
     * @param bytes
     */
    public static void onPostPictureTaken(byte[] bytes) {
        // Passing a null camera matters in process: in the super-resolution path, queued
        // finishOnPause callbacks at the head are then discarded instead of served.
        PostJpegPictureCallback.instance().onPictureTaken(bytes, null);
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        if (bytes == null) {
            Log.e(TAG, "onPictureTaken receive null bytes.");
            return;
        }

        Log.i(TAG, String.format("start onPictureTaken: %d", bytes.length));
        long startTime = System.currentTimeMillis();
        // onPreProcess returns false when it has consumed the buffer itself or has no callback to
        // give it to; only true leads to storing.
        if (onPreProcess(bytes, camera)) {
            process(bytes, camera);
        } else {
            Log.d(TAG, "onPictureTaken onPreProcess false, not process.");
        }
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "onPictureTaken cost time is : " + (endTime - startTime));
    }

    private void process(byte[] bytes, Camera camera) {
        boolean hasDeptInfo = CameraUtil.hasDepthInfo(bytes);
        // Filled by ExifUtil.getJpegExifForPost: index 0 goes to store as the exif orientation,
        // index 1 as softParam, and index 2 holds flag bits, e.g. 3 makes both isHdr and
        // isSuperResolution true.
        int[] softParam = new int[3];
        ExifUtil.getJpegExifForPost(bytes, softParam);
        boolean isHdr = (0x2 == (0x2 & softParam[2]));
        boolean isSuperResolution = (0x1 == (0x1 & softParam[2]));
        if (!isSuperResolution) {
            ModeJpegPictureCallback current;
            // Snapshot taken under the lock so a concurrent addJpegPictureCallback or reset cannot
            // swap the callback midway through this buffer.
            synchronized (this) {
                current = mCurrentPictureCallback;
            }
            if (current == null) {
                Log.e(TAG, "No pictureCallback to process data!");
                return;
            }
            // Fake and real images both count toward the fake-data report, but only real images
            // are stored.
            if (CameraUtil.isFakePicture(bytes) || CameraUtil.isRealImage(bytes)) {
                current.onFakeDataReport();
            }

            if (CameraUtil.isRealImage(bytes)) {
                current.store(camera, bytes, softParam[0], softParam[1], isHdr,
                        hasDeptInfo);
            }

            // Finishing is skipped while interrupt mode is 1, as set by the interrupt-wait marker
            // in onPreProcess.
            if ((current.isAllFakeDataReported() || current.isInterrupt())
                    && current.getInterruptMode() == 0) {
                current.onCaptureFinished();
            }
        } else {
            synchronized (this) {
                ModeJpegPictureCallback callback = null;
                // Without a camera, finishOnPause callbacks at the queue head are dropped before
                // one is chosen; with a camera, the head is used as it is.
                if (camera == null) {
                    if (mCurrentPictureCallback != null && mCurrentPictureCallback.finishOnPause()) {
                        Log.e(TAG, "data from PostCamera processed by finishOnPause callback.");
                    }

                    // Queued callbacks are served before the current one, in the order they were
                    // queued.
                    if (CollectionUtil.isEmptyCollection(mPreCallbacks)) {
                        callback = mCurrentPictureCallback;
                    } else {
                        callback = getNonFinishOnPauseCallback();
                    }

                } else {
                    if (CollectionUtil.isEmptyCollection(mPreCallbacks)) {
                        callback = mCurrentPictureCallback;
                    } else {
                        callback = mPreCallbacks.peek();
                    }
                }

                // Null only when the queue gives no callback and there is no current callback; the
                // buffer is then dropped.
                if (callback == null) {
                    Log.e(TAG, "too many data reported these is no extra callback to process!");
                } else {
                    callback.store(camera, bytes, softParam[0], softParam[1], isHdr, hasDeptInfo);
                    Log.i(TAG, "callback : " + callback);
                    // A callback stops receiving data once it has all its fake data (or is
                    // interrupted) and all its post data; the current one is cleared only at
                    // interrupt mode 0.
                    if ((callback.isAllFakeDataReported() || callback.isInterrupt()) && callback.isAllPostDataReported()) {
                        if (callback == mCurrentPictureCallback) {
                            Log.i(TAG, "process set mCurrentPictureCallback null");
                            if (mCurrentPictureCallback.getInterruptMode() == 0) {
                                mCurrentPictureCallback = null;
                            }
                        } else {
                            Log.i(TAG, "process mPreCallbacks.poll()");
                            // The chosen queued callback was the head from peek, so poll removes
                            // exactly that one.
                            mPreCallbacks.poll();
                        }
                    }

                }
            }
        }
    }

    /**
     * Called with the lock held; polls finishOnPause callbacks off the head until the head keeps
     * running or the queue is empty, e.g. queue [A finishOnPause, B] removes A and returns B.
     */
    private ModeJpegPictureCallback getNonFinishOnPauseCallback() {
        if (mPreCallbacks.peek() != null && mPreCallbacks.peek().finishOnPause())
        {
            mPreCallbacks.poll();
            getNonFinishOnPauseCallback();
        }

        return mPreCallbacks.peek();
    }

    /**
     * Add JpegPictureCallback.
     *
     * @param newPictureCallback
     *            a callback to register
     */

    public synchronized PostJpegPictureCallback addJpegPictureCallback(
            ModeJpegPictureCallback newPictureCallback) {

        // Must run before the assignment, because it reads and queues the outgoing callback.
        pushOldCallbackToQueue();
        mCurrentPictureCallback = newPictureCallback;
        return this;
    }

    /**
     * set the status is resume.
     */
    public void onResume() {
        Log.i(TAG, "onResume");
        mResumed = true;
    }

    /**
     * set the status is pause.
     */
    public synchronized void onPause() {
        Log.i(TAG, "onPause");
        mResumed = false;
    }

    /**
     * reset the jpeg picture callback.
     */
    public synchronized void reset() {
        Log.i(TAG, "reset set mCurrentPictureCallback null");
        mCurrentPictureCallback = null;
        mPreCallbacks.clear();
    }

    /**
     * An outgoing callback that already reported all post data is simply dropped; mResumed is
     * reset so the finishOnPause purge runs once per resume.
     */
    private void pushOldCallbackToQueue() {

        if (mCurrentPictureCallback != null) {

            if (!mCurrentPictureCallback.isAllPostDataReported()) {
                mPreCallbacks.add(mCurrentPictureCallback);
            }
            if (mResumed) {
                removeAllFinishOnPauseCallbacks();
            }
            mResumed = false;
            mCurrentPictureCallback = null;
            Log.i(TAG, "pushOldCallbackToQueue set mCurrentPictureCallback null");
        }
    }

    private void removeAllFinishOnPauseCallbacks() {
        if (!mPreCallbacks.isEmpty()) {
            ListIterator<ModeJpegPictureCallback> iterator = mPreCallbacks.listIterator(0);
            while (iterator.hasNext()) {
                ModeJpegPictureCallback eachCallback = iterator.next();
                // Removing through the iterator keeps the traversal valid while the list shrinks.
                if (eachCallback.finishOnPause()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The order of checks matters: fast-capture and refocus buffers are diverted before the
     * null-callback check, so they are handled even when no mode callback is registered.
     */
    private boolean onPreProcess(byte[] bytes, Camera camera) {
        int[] softParam = new int[3];
        ExifUtil.getJpegExifForPost(bytes, softParam);
        boolean isFastCapture = (0x4 == (0x4 & softParam[2]));
        // Bit 0x4 of the flags; without a fast handler, such a buffer falls through to the checks
        // below.
        if (isFastCapture && mFastPictureCallback != null) {
            mFastPictureCallback.onPictureTaken(bytes, camera);
            Log.d(TAG, "onPictureTaken is fast capture ");

            return false;
        }
        // Read once without the lock, and the same snapshot is used by every marker branch.
        ModeJpegPictureCallback current = mCurrentPictureCallback;
        if (mRefocusPictureCallback != null
                && (CameraUtil.isRefocusPicture(bytes) || CameraUtil
                .isContrastMessage(bytes))) {
            Log.d(TAG, "onPictureTaken is refocus capture ");
            mRefocusPictureCallback.onPictureTaken(bytes, camera);
            return false;
        } else if (current == null) {
            Log.e(TAG, "No pictureCallback to process data!");
            return false;
        } else if (CollectionUtil.isEmptyCollection(bytes)) {
            Log.e(TAG, "the data of onPictureTaken is NULL");
            return false;
        } else if (CameraUtil.checkMarkedData(bytes, (byte) 101)) {
            // smart scene report
            current.onSelroNiaReport(bytes[4]);
            return false;
        } else if (CameraUtil.checkMarkedData(bytes, (byte) 69)) {
            // best photo index report
            current.onBestPhotoIndex(bytes[4]);
            return false;
        } else if (CameraUtil.checkMarkedData(bytes, (byte) 37)) {
            // The byte after the marker, bytes[4], sets the mode: 1 stays 1, and any other value
            // becomes 0.
            int interruptmode = bytes[4];
            Log.i(TAG,
                    "burst onPictureTaken HAL_NEED_INTERRUPT_WAIT_MARKED, before:"
                            + current.getInterruptMode());
            current
            .setInterruptMode((interruptmode == 1) ? 1 : 0);
            Log.i(TAG, "burst onPictureTaken HAL_NEED_INTERRUPT_WAIT_MARKED, value:" + interruptmode + " "
                    + current.getInterruptMode());
            return false;
        } else if (CameraUtil.checkMarkedData(bytes, (byte) 117)
                || CameraUtil.checkMarkedData(bytes, (byte) 85)) {
            // capture finished marks
            Log.i(TAG, "onCaptureFinished in preprocess");
            current.onCaptureFinished();
            return false;
        } else if (CameraUtil.isQuickThumbnail(bytes)) {
            current.doQuickThumbnail(bytes);
            return false;
        }
        return true;
    }

    /**
     * Forward the best photo index to the current picture callback.
     *
     * @param index of bestPhotoIndex
     */
    public void onBestPhotoIndex(int index) {
        // Read without the lock; if no callback is registered, the index is only logged and then
        // discarded.
        ModeJpegPictureCallback current = mCurrentPictureCallback;
        if (current == null) {
            Log.e(TAG, "No pictureCallback to process data!");
        } else {
            current.onBestPhotoIndex(index);
        }
    }

    /**
     * Descirbe refocus super resolution.
     */
    public interface RefocusPictureCallback {
        /**
         * Refocus super resolution.
         *
         * @param data data from driver
         * @param camera
         */
        public void onPictureTaken(byte[] data, Camera camera);
    }

    /**
     * save fast.
     */
    public interface FastPictureCallback {
        /**
         * save fast.
         *
         * @param data data from driver
         * @param camera
         */
        public void onPictureTaken(byte[] data, Camera camera);
    }

    /**
     * set RefocusPictureCallback.
     * @param rbi RefocusPictureCallback
     */
    public void setRefocusPictureCallback(RefocusPictureCallback rbi) {
        // Once set, refocus and contrast buffers bypass the mode callbacks entirely.
        mRefocusPictureCallback = rbi;
    }

}
