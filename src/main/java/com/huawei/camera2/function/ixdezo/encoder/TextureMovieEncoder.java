package com.huawei.camera2.function.ixdezo.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.function.ixdezo.utils.Utils;
import com.huawei.camera2.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Records the frames rendered into its texture as an AVC video, with the microphone's sound when
 * the configuration asks for it. The renderer draws each frame into the texture through
 * getFrameBufferId on its GL thread and calls frameAvailable; the encoder thread, whose EGL
 * context shares the renderer's, draws the texture onto the codec's input surface and writes the
 * output to the muxer.
 */
public class TextureMovieEncoder implements EncoderManager {
    private static final String TAG = "TextureMovieEncoder";

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    private static final long TIMEOUT_USEC = 10000L;
    /**
     * With end of stream, drainVideo allows up to 30 empty 10 ms polls in a row, about 300 ms,
     * before giving up on the end flag.
     */
    private static final int MAX_DRAIN_RETRIES = 30;
    private static final int NO_TRACK = -1;
    private static final int ERROR_VIDEO_ENCODER = 1;
    private static final int ERROR_AUDIO_ENCODER = 2;
    /**
     * Android's recordable attribute asks for an EGL config whose surfaces can feed a video codec.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Four corners drawn as a triangle strip cover the whole clip space. The texture coordinates
     * map 0 to 1 onto those same corners.
     */
    private static final float[] VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] TEXTURE_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    /**
     * State of the recording.
     */
    public enum RecordState {
        IDLE,
        RECORDING,
        PAUSED,
        STOPPING
    }

    private final Context context;
    private final EncoderTimer timer = new EncoderTimer();
    private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
    private final FloatBuffer texCoordBuffer = toBuffer(TEXTURE_COORDS);
    /**
     * Not final, because updateSharedContext replaces it with one made in the new context.
     */
    private TextureFrameBuffer frameBuffer = new TextureFrameBuffer();
    private int width;
    private int height;
    /**
     * Written on the GL thread and read by setUpEgl on the encoder thread.
     */
    private volatile EGLContext sharedContext;
    private volatile boolean isRecording;
    private volatile boolean isStopping;
    private volatile boolean hasError;
    private HandlerThread encoderThread;
    private Handler encoderHandler;
    private RecordCallbackInterface recordCallback;

    // Used on the encoder thread only.
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int program;
    private MediaCodec videoCodec;
    private Surface inputSurface;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaMuxerWrapper muxer;
    private int trackIndex = NO_TRACK;
    private boolean isMuxerStarted;
    private AudioEncoderMic audioEncoder;

    /**
     * Creates the encoder; the context gives the shaders that draw the texture.
     *
     * @param context the context
     */
    public TextureMovieEncoder(@NonNull Context context) {
        this.context = context;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // GL vertex attribute pointers need direct buffers in native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * Float.BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * Returns the framebuffer the renderer draws a frame to record into; call on the GL thread.
     *
     * @return the framebuffer id
     */
    public int getFrameBufferId() {
        return frameBuffer.getFrameBufferId();
    }

    /**
     * Returns the texture holding the frame to record.
     *
     * @return the texture id
     */
    public int getTextureId() {
        return frameBuffer.getTextureId();
    }

    /**
     * Whether a recording is running, paused or not.
     *
     * @return true while recording
     */
    public boolean enableRecord() {
        return isRecording;
    }

    /**
     * Whether a stop has been asked for and is not finished yet.
     *
     * @return true while stopping
     */
    public boolean isStopping() {
        return isStopping;
    }

    /**
     * Starts a recording; call on the renderer's GL thread, whose context the encoder shares and
     * in which the framebuffer to draw into is made.
     *
     * @param config the recording's file, size, bit rate, location and audio choice
     * @param callback the callback of the recording
     */
    public void startRecording(@NonNull EncoderConfig config, @NonNull RecordCallbackInterface callback) {
        // isRecording stays true until finish runs, so a start during stopping is also ignored.
        if (isRecording) {
            Log.warn(TAG, "startRecording while recording, ignored");
            return;
        }
        Log.info(TAG, "startRecording " + config);
        recordCallback = callback;
        sharedContext = config.getEglContext();
        // Made on the GL thread, because the framebuffer belongs to the renderer's context. A
        // buffer of the same size is reused.
        allocateFrameBuffer(config.getWidth(), config.getHeight());
        // Makes the frame buffer visible to the encoder's context before it is first drawn.
        GLES20.glFinish();
        hasError = false;
        isStopping = false;
        encoderThread = new HandlerThread(TAG);
        encoderThread.start();
        encoderHandler = new Handler(encoderThread.getLooper());
        // Frames may be posted before prepare runs. The handler runs them in order after prepare,
        // and until then the timer stays idle, so frameAvailable drops them.
        isRecording = true;
        encoderHandler.post(() -> prepare(config));
    }

    private void allocateFrameBuffer(int newWidth, int newHeight) {
        // Only a size change replaces the buffer.
        if (frameBuffer.isAllocated() && (newWidth != width || newHeight != height)) {
            frameBuffer.release();
        }
        width = newWidth;
        height = newHeight;
        if (!frameBuffer.isAllocated()) {
            frameBuffer.allocate(width, height);
        }
    }

    /**
     * Tells the encoder that a new frame is in its texture; call on the GL thread after drawing.
     */
    public void frameAvailable() {
        // Frames are dropped while paused, while stopping, and while the timer is idle before
        // prepare has started it.
        if (!isRecording || isStopping || timer.getRecordState() != RecordState.RECORDING) {
            return;
        }
        // Shared contexts do not synchronise drawing, so the frame must be finished before the
        // encoder context samples it.
        GLES20.glFinish();
        // The timestamp is taken when the frame is drawn, not when it is encoded, and it leaves
        // out paused time.
        final long timestampUs = timer.getTimestampUs();
        encoderHandler.post(() -> encodeFrame(timestampUs));
    }

    /**
     * Pauses the recording: frames and sound are dropped and the paused time is left out of the
     * video.
     */
    public void pauseRecording() {
        timer.pause();
    }

    /**
     * Resumes a paused recording.
     */
    public void resumeRecording() {
        timer.resume();
    }

    /**
     * Deletes the framebuffer and texture the renderer draws into; call on the GL thread.
     */
    public void deleteInputBuffer() {
        frameBuffer.release();
    }

    /**
     * Stops the recording; the file is finished on the encoder thread and the callback then told.
     */
    public void stopRecording() {
        if (!isRecording || isStopping) {
            Log.warn(TAG, "stopRecording without recording");
            return;
        }
        isStopping = true;
        // The STOPPING state makes frameAvailable drop any further frames.
        timer.setRecordState(RecordState.STOPPING);
        // finish is queued after any pending frames, so those frames are encoded first.
        encoderHandler.post(this::finish);
    }

    /**
     * Delivers the frame now in the texture as a picture, on the encoder thread; without a
     * recording the listener gets no picture.
     *
     * @param listener the listener of the picture, given the bitmap with its width and height
     */
    public void takePictureInRecording(CaptureListener.TextureSaveListener listener) {
        if (listener == null) {
            return;
        }
        if (!isRecording || encoderHandler == null) {
            Log.warn(TAG, "takePictureInRecording without recording");
            // Without a recording, the listener is told on the caller's thread. Otherwise it is
            // told on the encoder thread.
            listener.onTextureSaved(null, 0, 0);
            return;
        }
        GLES20.glFinish();
        encoderHandler.post(() -> {
            // Without an encoder EGL context, because prepare has not run or has failed, the
            // listener gets a null bitmap.
            Bitmap bitmap = eglContext == EGL14.EGL_NO_CONTEXT
                    ? null : Utils.saveTexture(frameBuffer.getTextureId(), width, height);
            listener.onTextureSaved(bitmap, width, height);
        });
    }

    /**
     * Takes the renderer's new EGL context: the encoder's own context is made again to share it,
     * and the frame buffer is made in it; call on the GL thread of the new context.
     *
     * @param newSharedContext the renderer's current context
     */
    public void updateSharedContext(EGLContext newSharedContext) {
        if (newSharedContext == null || newSharedContext.equals(sharedContext)) {
            return;
        }
        sharedContext = newSharedContext;
        // When not recording, the context is only remembered, and startRecording takes it from the
        // config anyway.
        if (!isRecording) {
            return;
        }
        // The old frame buffer belongs to the old context, so a new one is made in this one.
        frameBuffer = new TextureFrameBuffer();
        frameBuffer.allocate(width, height);
        GLES20.glFinish();
        encoderHandler.post(() -> {
            // The encoder's context is remade on its own thread so that it shares the new context
            // and can see the new frame buffer.
            releaseEgl();
            setUpEgl();
        });
    }

    @Override
    public void notifyError(boolean isAudio) {
        Log.error(TAG, "encoder error, audio: " + isAudio);
        // May run on the audio encoder's thread. The callback is then told on that thread.
        hasError = true;
        if (recordCallback != null) {
            recordCallback.onRecorderError(isAudio ? ERROR_AUDIO_ENCODER : ERROR_VIDEO_ENCODER);
        }
    }

    private void prepare(EncoderConfig config) {
        try {
            muxer = MediaMuxerExFactory.getMediaMuxerEx(config);
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, config.getWidth(), config.getHeight());
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitRate());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            videoCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must exist before setUpEgl, because the EGL window surface wraps
            // it.
            inputSurface = videoCodec.createInputSurface();
            videoCodec.start();
            // Reset for every recording, because the same object may record again.
            trackIndex = NO_TRACK;
            isMuxerStarted = false;
            setUpEgl();
            // The clock starts only after the codec and EGL are ready, and before the audio
            // encoder is given the timer.
            timer.start();
            if (config.isNeedAudio()) {
                audioEncoder = new AudioEncoderMic(muxer, this, timer);
                audioEncoder.start();
            }
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.error(TAG, "prepare failed: " + e.getMessage());
            notifyError(false);
            // finish runs directly on this thread. hasError is already set, so the callback
            // reports failure.
            finish();
        }
    }

    private void setUpEgl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        int[] configAttributes = {
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] < 1) {
            throw new IllegalStateException("no recordable EGL config");
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Without a shared context, the encoder's context is standalone and cannot see the
        // renderer's texture.
        EGLContext shared = sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext;
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], shared, contextAttributes, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                new int[] {EGL14.EGL_NONE}, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE
                || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("EGL set up failed: " + EGL14.eglGetError());
        }
        program = Utils.createProgram(context, R.raw.twins_vertex_shader, R.raw.twins_fragment_shader);
    }

    private void encodeFrame(long timestampUs) {
        if (videoCodec == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        // The codec's output is drained before each new frame, so finished output does not pile
        // up.
        drainVideo(false);
        // The viewport is set to the recording size, because the input surface has that size.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        Utils.onBindGlslValue(program, GLES20.GL_TEXTURE_2D, frameBuffer.getTextureId(), vertexBuffer, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTICES.length / 2);
        // EGL takes nanoseconds. For example, 33,333 µs becomes 33,333,000 ns.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timestampUs * 1000L);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /**
     * Moves the codec's output to the muxer. The track is added when the output format is known;
     * samples are written once the muxer has started, which it does when every encoder of the
     * recording has added its track. At the end of the stream it waits for the end flag.
     */
    private void drainVideo(boolean isEndOfStream) {
        if (videoCodec == null) {
            return;
        }
        try {
            if (isEndOfStream) {
                // A codec fed through an input surface is ended with signalEndOfInputStream, not
                // with an input buffer flag.
                videoCodec.signalEndOfInputStream();
            }
            int retries = 0;
            while (true) {
                int index = videoCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // Outside the end of the stream, the first empty poll returns, so drawing is
                    // never held up.
                    if (!isEndOfStream || ++retries > MAX_DRAIN_RETRIES) {
                        return;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (isMuxerStarted) {
                        Log.warn(TAG, "video format changed twice");
                        continue;
                    }
                    trackIndex = muxer.addTrack(videoCodec.getOutputFormat());
                    if (trackIndex == NO_TRACK) {
                        Log.error(TAG, "video track not added");
                        // trackIndex stays -1 and isMuxerStarted stays false, so writeSample drops
                        // later samples and the next format change tries again.
                        return;
                    }
                    muxer.start();
                    isMuxerStarted = true;
                } else if (index >= 0) {
                    writeSample(index);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                    // Reset after every sample, so the limit counts only empty polls in a row.
                    retries = 0;
                }
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.warn(TAG, "drain video failed: " + e.getMessage());
        }
    }

    private void writeSample(int index) {
        ByteBuffer data = videoCodec.getOutputBuffer(index);
        // Codec config data reaches the muxer through the output format given to addTrack, so it
        // is not written as a sample.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }
        if (data != null && bufferInfo.size != 0 && isMuxerStarted && muxer.isStarted()) {
            data.position(bufferInfo.offset);
            data.limit(bufferInfo.offset + bufferInfo.size);
            // The raw codec time is recorded before the shift. For example, with a start of
            // 5,000,000 µs, a frame at 5,033,333 µs is written at 33,333 µs.
            timer.recordPresentationTimeUs(bufferInfo.presentationTimeUs);
            bufferInfo.presentationTimeUs -= timer.getStartTimeUs();
            muxer.writeSampleData(trackIndex, data, bufferInfo);
        }
        // Every output buffer is released, even when its sample is dropped, or the codec runs out
        // of output buffers.
        videoCodec.releaseOutputBuffer(index, false);
    }

    /**
     * Ends the streams, closes the file, frees the encoder thread's resources and tells the
     * callback whether a video was written.
     */
    private void finish() {
        drainVideo(true);
        // Read after the final drain. Without a started muxer, no video counts as written.
        boolean isWritten = muxer != null && muxer.isStarted();
        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder = null;
        }
        if (videoCodec != null) {
            try {
                videoCodec.stop();
            } catch (IllegalStateException e) {
                Log.warn(TAG, "video codec stop failed: " + e.getMessage());
            }
            videoCodec.release();
            videoCodec = null;
        }
        // Each started encoder stops the muxer once; the last stop closes the file.
        if (muxer != null && isMuxerStarted && muxer.isStarted()) {
            muxer.stop();
        }
        muxer = null;
        isMuxerStarted = false;
        // EGL is released before the input surface, because the EGL window surface wraps it.
        releaseEgl();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        Log.info(TAG, "recording finished, duration us " + timer.getRecordedDurationUs());
        // The IDLE state makes frameAvailable drop frames until the next prepare starts the timer.
        timer.setRecordState(RecordState.IDLE);
        isRecording = false;
        isStopping = false;
        if (recordCallback != null) {
            // Success needs a started muxer and no error from either encoder.
            recordCallback.onRecorderComplete(isWritten && !hasError, new ArrayList<>());
        }
        // Frames still queued run after this, but they find videoCodec null and return.
        encoderThread.quitSafely();
    }

    private void releaseEgl() {
        // No display means EGL was never set up or has already been released, so the method
        // returns at once.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // The surface and context are made non-current first, because EGL only frees objects once
        // they are no longer current.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
        }
        if (eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(eglDisplay, eglContext);
        }
        eglSurface = EGL14.EGL_NO_SURFACE;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglDisplay = EGL14.EGL_NO_DISPLAY;
    }
}
