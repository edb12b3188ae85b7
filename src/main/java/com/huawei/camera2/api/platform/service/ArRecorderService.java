package com.huawei.camera2.api.platform.service;

import android.graphics.Bitmap;

import com.huawei.camera2.captureflow.CaptureListener;

import java.util.List;

/**
 * Interface used to capture the AR video.
 */
public interface ArRecorderService {
    /**
     * add the callback of AR recorder.
     * @param callback the AR recorder callback.
     */
    void addCallback(ArRecorderCallback callback);

    /**
     * remove the callback of AR recorder.
     * @param callback the AR recorder callback.
     */
    void removeCallback(ArRecorderCallback callback);

    /**
     * This interface is for the roll call of video recorder mode.
     */
    abstract class ArRecorderCallback {

        /**
         * Current mode execute capture.
         */
        public void capture() {
        }


        /**
         * Current mode execute video stop method.
         * @param listener the listener for video end.
         */
        public void stopCapture(RecorderListener listener) {
        }

        /**
         * Used to start preCapture.
         */
        public void preCapture() {
        }

        /**
         * Used to cancel preCapture.
         */
        public void preCaptureCancel() {
        }

        /**
         * Should record capture.
         * @param isRecorder is record capture callback.
         */
        public void capture(boolean isRecorder) {
        }

        /**
         * Recording pause.
         */
        public void pause() {
        }

        /**
         * Recording resume.
         */
        public void resume() {
        }

        /**
         * Should take picture.
         * @param callback callback listener for capture state.
         */
        public void takePicture(CaptureListener.TextureSaveListener callback) {
        }

        /**
         * Record process failed.
         */
        public void onRecordProcessFailed() {
        }

    }

    /**
     * The listener for capture state.
     */
    abstract class RecorderListener {

        /**
         * RecordStarted.
         */
        public abstract void onRecordStarted();

        /**
         * Record stopped.
         */
        public abstract void onRecordStopped();

        /**
         * Record finished.
         * @param path the path of AR video.
         * @param bitmaps lut bitmaps
         */
        public abstract void onRecordFinish(String path, List<Bitmap> bitmaps);

        /**
         * Record finished without intermediate bitmaps.
         * @param path the path of AR video, null when recording failed.
         */
        public void onRecordFinish(String path) {
            onRecordFinish(path, null);
        }
    }
}
