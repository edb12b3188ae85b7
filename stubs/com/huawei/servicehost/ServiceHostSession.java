/*
 * Stand-in for com.huawei.servicehost.ServiceHostSession of the maker's camera service host: a processing session
 * (preview, capture or 3D) between the camera device and the app's surfaces.
 */
package com.huawei.servicehost;

import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * A processing session of the service host. This platform has no service host, so nothing is processed: the camera
 * device renders straight into the app's surfaces (the exchange gives them back unchanged), and a capture through
 * the host fails (-1).
 */
public class ServiceHostSession {
    private static final String TAG = "ServiceHostSession";

    private static final int RESULT_NO_HOST = -1;

    private final String sessionType;

    private ThumbnailListener thumbnailListener;

    private CaptureStatusListener captureStatusListener;

    private MetadataListener metadataListener;

    private KeyFrameListener keyFrameListener;

    private StatusListener statusListener;

    /**
     * Creates a session of a type ("normal", "pp", "d3d"…).
     *
     * @param sessionType the type
     */
    public ServiceHostSession(String sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * Exchanges the app's surfaces for those the camera device renders into.
     *
     * @param surfaces the app's surfaces
     * @param pipelineJson the processing pipeline
     * @param captureSizes the capture sizes
     * @return the surfaces for the camera device: the app's own, as nothing is processed
     */
    public List<SHSurface> exchangeSurface(List<SHSurface> surfaces, String pipelineJson, List<Size> captureSizes) {
        return surfaces == null ? new ArrayList<>() : new ArrayList<>(surfaces);
    }

    /**
     * Exchanges the surfaces for a raw capture.
     *
     * @param surfaces the app's surfaces
     * @param pipelineJson the processing pipeline
     * @param rawSize the raw sizes
     * @return the app's own surfaces, as nothing is processed
     */
    public List<SHSurface> exchangeSurfaceCapRaw(List<SHSurface> surfaces, String pipelineJson, List<Size> rawSize) {
        return exchangeSurface(surfaces, pipelineJson, null);
    }

    /**
     * Exchanges the surfaces for a raw or YUV capture.
     *
     * @param surfaces the app's surfaces
     * @param pipelineJson the processing pipeline
     * @param captureSizes the capture sizes
     * @param rawSize the raw sizes
     * @return the app's own surfaces, as nothing is processed
     */
    public List<SHSurface> exchangeSurfaceCapRawOrYuv(List<SHSurface> surfaces, String pipelineJson,
            List<Size> captureSizes, List<Size> rawSize) {
        return exchangeSurface(surfaces, pipelineJson, captureSizes);
    }

    /**
     * Gives the preview surface to a session that has none of its own.
     *
     * @param surface the surface
     */
    public void setPreview1SurfaceForSurfaceLess(SHSurface surface) {
        Log.d(TAG, sessionType + ": no service host, surface not used");
    }

    /**
     * Sends capture requests to the host.
     *
     * @param requests the requests
     * @return -1: no service host
     */
    public int sendRequest(List<ServiceHostMetadata> requests) {
        return RESULT_NO_HOST;
    }

    /**
     * Takes a picture through the host.
     *
     * @param previewSession the preview session
     * @param jpegPath where to save the picture
     * @param pipelineJson the processing pipeline
     * @return -1: no service host
     */
    public int capture(ServiceHostSession previewSession, String jpegPath, String pipelineJson) {
        return capture(previewSession, jpegPath, pipelineJson, false);
    }

    /**
     * Takes a picture through the host.
     *
     * @param previewSession the preview session
     * @param jpegPath where to save the picture
     * @param pipelineJson the processing pipeline
     * @param isClickDown whether the shutter is still held
     * @return -1: no service host
     */
    public int capture(ServiceHostSession previewSession, String jpegPath, String pipelineJson, boolean isClickDown) {
        Log.w(TAG, sessionType + ": no service host, cannot capture " + jpegPath);
        return RESULT_NO_HOST;
    }

    /**
     * Sends a command to the host.
     *
     * @param command the command
     * @param param its parameter
     * @return -1: no service host
     */
    public int processCommand(String command, String param) {
        return RESULT_NO_HOST;
    }

    /**
     * Starts 3D face modelling (3D session).
     */
    public void startFace3D() {
        Log.d(TAG, sessionType + ": no service host, startFace3D");
    }

    /**
     * Starts taking the photos of a 3D model (3D session).
     */
    public void startPhotoing() {
        Log.d(TAG, sessionType + ": no service host, startPhotoing");
    }

    /**
     * Cancels taking the photos of a 3D model (3D session).
     */
    public void canclePhotoing() {
        Log.d(TAG, sessionType + ": no service host, canclePhotoing");
    }

    /**
     * Sets the subject of a 3D model and where the model is kept (3D session).
     *
     * @param sex the subject's sex
     * @param filePath the model file
     * @param fileSource where the model comes from
     */
    public void setSex(int sex, String filePath, int fileSource) {
        Log.d(TAG, sessionType + ": no service host, setSex");
    }

    /**
     * Releases the buffers of the session.
     */
    public void releaseBuffer() {
        Log.d(TAG, sessionType + ": no service host, releaseBuffer");
    }

    /**
     * Ends the session.
     */
    public void destroy() {
        thumbnailListener = null;
        captureStatusListener = null;
        metadataListener = null;
        keyFrameListener = null;
        statusListener = null;
    }

    /**
     * Sets the listener told the thumbnails of captured pictures.
     *
     * @param listener the listener, or null
     */
    public void setThumbnailListener(ThumbnailListener listener) {
        thumbnailListener = listener;
    }

    /**
     * Sets the listener told the capture status.
     *
     * @param listener the listener, or null
     */
    public void setCaptureStatusListener(CaptureStatusListener listener) {
        captureStatusListener = listener;
    }

    /**
     * Sets the listener told the capture results.
     *
     * @param listener the listener, or null
     */
    public void setMetadataListener(MetadataListener listener) {
        metadataListener = listener;
    }

    /**
     * Sets the listener told the key frames (3D modelling).
     *
     * @param listener the listener, or null
     */
    public void setKeyFrameListener(KeyFrameListener listener) {
        keyFrameListener = listener;
    }

    /**
     * Sets the listener told the session status.
     *
     * @param listener the listener, or null
     */
    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * Told the thumbnail of a captured picture.
     */
    public interface ThumbnailListener {
        /**
         * Called with a thumbnail.
         *
         * @param data the thumbnail
         * @param jpegPath the picture's path
         */
        void onThumbnailArrived(byte[] data, String jpegPath);
    }

    /**
     * Told the capture status.
     */
    public interface CaptureStatusListener {
        /**
         * Called with a status.
         *
         * @param status the status
         */
        void onCaptureStatusArrived(int status);
    }

    /**
     * Told the capture results.
     */
    public interface MetadataListener {
        /**
         * Called with a result.
         *
         * @param result the result
         */
        void onMetadataArrived(TotalCaptureResult result);
    }

    /**
     * Told the key frames of a 3D modelling session.
     */
    public interface KeyFrameListener {
        /**
         * Called with key frames.
         *
         * @param keyFrames the key frames
         */
        void onKeyFrameArrived(ArrayList keyFrames);
    }

    /**
     * Told the session status.
     */
    public interface StatusListener {
        /**
         * Called with a status.
         *
         * @param status the status
         */
        void onStatusArrived(int status);
    }
}
