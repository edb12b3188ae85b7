package com.huawei.camera2.utils;

/**
 * it can be used to modify the saved picture.
 *
 */
public class PostPictureProcessCallback {

    private static PostPictureProcessCallback instance;
    private ProcessCustomJpegListener processCustomJpegListener;

    /**
     * getInstance
     *
     * @return Returns the singleton instance PostPictureProcessCallback
     */
    public static synchronized PostPictureProcessCallback getInstance() {
        if (instance == null) {
            instance = new PostPictureProcessCallback();
        }
        return instance;
    }

    /**
     * addProcessCustomJpegListener
     *
     * @param listener processCustomJpegListener
     */
    public void addProcessCustomJpegListener(ProcessCustomJpegListener listener) {
        // Holds one listener; adding replaces the previous one.
        processCustomJpegListener = listener;
    }


    /**
     * onCustomJpegSaved
     *
     * @param data jpeg data
     * @return true if a listener received the data, false otherwise
     */
    public boolean onCustomJpegSaved(byte[] data) {
        // Returns false when no listener is set, so the caller keeps the data.
        if (processCustomJpegListener != null) {
            processCustomJpegListener.onCustomJpegData(data);
            return true;
        }
        return false;
    }

    /**
     * removeProcessCustomJpegListener
     */
    public void removeProcessCustomJpegListener() {
        processCustomJpegListener = null;
    }

    /**
     * Listener for custom jpeg data
     */
    public abstract static class ProcessCustomJpegListener {
        /**
         * onCustomJpegData
         *
         * @param jpegData jpeg data
         */
        public abstract void onCustomJpegData(byte[] jpegData);
    }
}
