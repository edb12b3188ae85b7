package com.huawei.camera2.api.platform.service;

/**
 * Interface used to capture the AI video edit.
 */
public interface MivoViaRecorderService {
    /**
     * add the callback of AI video recorder.
     * @param callback the AI video recorder callback.
     */
    void addCallback(RecorderCallback callback);

    /**
     * remove the callback of AI video recorder.
     * @param callback the AI video recorder callback.
     */
    void removeCallback(RecorderCallback callback);

    /**
     * This interface is for the roll call of video recorder mode.
     */
    abstract class RecorderCallback {

        /**
         * Current mode execute capture.
         */
        public abstract void capture();


        /**
         * Current mode execute video stop method.
         * @param listener the listener for video end.
         */
        public abstract void stopCapture(RecorderListener listener);

        /**
         * Recording success.
         * @param listener the listener for video edit state.
         */
        public abstract void enterEdit(RecorderListener listener);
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
         * @param path the path of AI video
         */
        public abstract void onRecordFinish(String path);

        /**
         * Record edit.
         */
        public abstract void onRecordEdit();
    }
}
