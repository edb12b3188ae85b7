package com.huawei.camera2.mode.livephoto;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.huawei.camera2.utils.Log;

/**
 * Rolling queue of the preview frames for live photos: an ImageReader surface that the camera fills, whose
 * frames are kept as NV12 copies for the pre-buffer time, oldest first. Frames closer than the interval gap
 * to the newest one are dropped.
 */
public class VideoBuffer extends AbstractBufferQueue implements IImageBufferProvider {
    private static final String TAG = "LVP-VideoBuffer";

    /**
     * Images the reader may hold at once; each one is copied and closed right away.
     */
    private static final int MAX_IMAGES = 2;

    private ImageReader mImageReader;
    private HandlerThread mThread;
    private DataArrivedCallback mDataArrivedCallback;
    private boolean mFirstDataArrived;
    private long mFrameNum;
    private int mWidth;
    private int mHeight;

    /**
     * Told when the first frame arrives after the surface was created.
     */
    public interface DataArrivedCallback {
        /**
         * Called on the first frame.
         */
        void onFirstDataArrived();
    }

    /**
     * Creates the surface that the camera fills with frames.
     *
     * @param width frame width
     * @param height frame height
     * @param format image format of the frames (YUV_420_888)
     * @param callback told about the first frame
     * @return the surface
     */
    public synchronized Surface createSurface(int width, int height, int format, DataArrivedCallback callback) {
        // Tears down any previous reader and thread first, so calling again replaces the surface
        // instead of keeping two readers alive.
        deInit();
        mWidth = width;
        mHeight = height;
        mDataArrivedCallback = callback;
        mFirstDataArrived = false;
        mFrameNum = 0;
        // Reopens the queue that deInit stopped.
        setDynamicQueueStopped(false);
        mThread = new HandlerThread("LivePhotoVideoBuffer");
        mThread.start();
        mImageReader = ImageReader.newInstance(width, height, format, MAX_IMAGES);
        // Frames are handled on this buffer's own thread, not the caller's.
        mImageReader.setOnImageAvailableListener(this::onImageAvailable, new Handler(mThread.getLooper()));
        Log.info(TAG, "createSurface " + width + "x" + height + ", format " + format);
        return mImageReader.getSurface();
    }

    private void onImageAvailable(ImageReader reader) {
        // Older pending frames are discarded, so a slow copy skips frames instead of holding up
        // the camera.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            // Frames too close to the newest kept one are dropped; the finally block still closes
            // them.
            if (isBufferInIntervalGap(image.getTimestamp())) {
                return;
            }
            RawImageBuffer buffer;
            // Counted only for kept frames, so the numbers in the queue are consecutive.
            mFrameNum++;
            if (isBufferAvailable(0)) {
                // Reuses the oldest frame when it may be dropped, as the audio queue does.
                buffer = (RawImageBuffer) getOneBuffer();
                buffer.setImage(image, mFrameNum);
            } else {
                buffer = new RawImageBuffer(image, mFrameNum);
            }
            addBuffer(buffer);
            notifyDataUpdated(buffer);
        } finally {
            // The buffer keeps a copy, so the image goes straight back to the reader; unclosed
            // images would make acquiring fail once MAX_IMAGES are held.
            image.close();
        }
        // Reached only for a kept frame, since the gap return leaves after the finally block;
        // fires once per created surface.
        if (!mFirstDataArrived) {
            mFirstDataArrived = true;
            if (mDataArrivedCallback != null) {
                mDataArrivedCallback.onFirstDataArrived();
            }
        }
    }

    /**
     * Closes the surface and drops every frame that is not in use.
     */
    public synchronized void deInit() {
        if (mImageReader != null) {
            // The listener is cleared before close, so no frame callback runs against a closed
            // reader.
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();
            mImageReader = null;
        }
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
        setDynamicQueueStopped(true);
        trimBuffer();
    }

    /**
     * Whether a capture may start: at least one frame must be queued.
     *
     * @return true when frames are available
     */
    public boolean isCaptureAvailable() {
        int size = getBufferSize();
        Log.info(TAG, "isCaptureAvailable video size : " + size);
        return size >= 1;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public synchronized boolean isActive() {
        // Active only once a frame has arrived, not as soon as the surface exists.
        return mImageReader != null && mFirstDataArrived;
    }

    @Override
    protected long elapsed(IBuffer buffer1, IBuffer buffer2) {
        // Positive when buffer1 is later; this difference measures the pre-buffer time and the
        // interval gap.
        return buffer1.getTimeStamp() - buffer2.getTimeStamp();
    }
}
