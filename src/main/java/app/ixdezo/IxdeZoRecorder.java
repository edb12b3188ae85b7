/*
 * Composites frames from one or two camera streams in offscreen framebuffers, presents the result
 * on screen and, while recording, renders a rotated copy into a movie encoder. Each camera frame
 * enters through onFrameAvailable, which copies its external texture into the bayer or mono
 * framebuffer. drawFrame then lays those two surfaces out by mode name (split screen,
 * picture-in-picture, swapped picture-in-picture or a single full-screen stream) into the
 * full-screen framebuffer and draws that to the screen. dealWithVideo and takePicture render that
 * composite into the encoder's texture, adding a watermark when one is set up. init must run first
 * on a thread with a current GL context, because it builds the buffers, framebuffers and programs
 * that every later draw uses; startRecording sets the size, rotation, watermark and mirror state
 * that encoding reads.
 */
package app.ixdezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.function.resolution.uiservice.IxdeZoResolutionSupport;
import com.huawei.camera2.function.ixdezo.encoder.RecordCallbackInterface;
import com.huawei.camera2.function.ixdezo.encoder.TextureMovieEncoder;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.AutoWatermarkConfig;
import com.huawei.camera2.utils.AutoWatermarkUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.DegreeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import com.huawei.camera2.function.ixdezo.utils.Utils;
import com.huawei.camera2.function.ixdezo.utils.SplitScreenCoorUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.ui.CaptureMetadataKeys;

import ui.pip.SmallImageLayout;

import watermark.WatermarkLayout;
import watermark.WatermarkTextures;

/**
 * Renders the twins video surfaces to the screen and feeds frames to the movie encoder.
 */
@SuppressFBWarnings(value = {"NM_CONFUSING", "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD"})
public final class IxdeZoRecorder {
    private static final String TAG = "j";
    /**
     * Bit rate of the recorded video, the same as the other twins video recorder uses.
     */
    private static final int DEFAULT_BIT_RATE = 20000000;
    // Four x,y clip-space corners in triangle-strip order: top-right, top-left, bottom-right,
    // bottom-left, covering the whole viewport. They serve as full-size window vertices and are
    // also copied into texBufferRot180.
    private static final float[] vertexCoordsFull =
            new float[] {
                           1.f,1.f,-1.f,1.f,1.f,-1.f,-1.f,-1.f, };
    // Texture corners paired one-to-one with the vertex arrays; with vertexCoordsFlipA, texel
    // (0,0) lands at the bottom-left, while with vertexCoordsFull it lands at the top-left.
    private static final float[] texCoordsFull = new float[] {
                           1.f, 0.f, 0.f, 0.f, 1.f, 1.f, 0.f, 1.f, };

    // Copied into vertexBufferFull; used with texCoordsFull as the upright quad for the on-screen
    // present and for recording at rotation 0.
    private static final float[] vertexCoordsFlipA =
            new float[] {
                1.f, -1.f, -1.f, -1.f,
                1.f, 1.f, -1.f, 1.f, };

    // Copied into texBufferRot90. With texCoordsFull it maps texel (0,0) to the top-left and (1,0)
    // to the bottom-left, which is a quarter-turn of the upright quad.
    private static final float[] vertexCoordsFlipB =
            new float[] {
                -1.f, -1.f, -1.f, 1.f,
                 1.f, -1.f,  1.f, 1.f, };


    // Copied into texBufferRot270Alt. With texCoordsFull it maps texel (0,0) to the bottom-right
    // and (1,0) to the top-right, the opposite quarter-turn to vertexCoordsFlipB.
    private static final float[] vertexCoordsFlipC = new float[] {
                            1.f, 1.f,
                            1.f,-1.f,
                            -1.f, 1.f,
                            -1.f,-1.f, };


    // Copied into texBufferRot270 and used as texture coordinates for the preview surface in
    // landscape; compared with texCoordsFull, every v value is swapped between 0 and 1.
    private static final float[] texCoordsRot90 =
            new float[] {
                           1.f, 1.f, 0.f, 1.f, 1.f, 0.f, 0.f, 0.f, };


    // Copied into vertexBufferFlipped and used as texture coordinates for the preview surface in
    // portrait; compared with texCoordsFull, every u value is swapped between 0 and 1.
    private static final float[] texCoordsFlipped = new float[] {
                           0.f, 0.f, 1.f, 0.f, 0.f, 1.f, 1.f, 1.f, };


    // Used to build the encoder and to load shader sources in init.
    private Context context;
    // Its name is checked on every drawToWindow call to choose the layout.
    private Mode mode;
    // Program for plain 2D textures, used for compositing, presenting and encoding.
    private int textureProgram;
    // Program for the camera's external OES textures, used only in onFrameAvailable.
    private int oesProgram;
    // Receives frames for cameraCap 1.
    private TextureFramebuffer bayerSurface;
    // Receives frames for the other camera; init creates it only when singleFlow is false.
    private TextureFramebuffer monoSurface;
    // Holds the composite drawn with texBufferFull; it is shown on screen and is recorded when
    // mirroring is on.
    private TextureFramebuffer fullScreenSurface;
    // Holds a second composite drawn with vertexBufferPip texture coordinates; it is recorded when
    // mirroring is off.
    private TextureFramebuffer previewSurface;
    // Source of the small window's corners, reread on every frame in the picture-in-picture modes.
    private SmallImageLayout pipPosModel;
    // vertex coordinates
    private FloatBuffer bayerVertexBuf;
    private FloatBuffer monoVertexBuf;
    // Holds vertexCoordsFull and is used as vertex positions for camera-frame copies, the
    // watermark and 180-degree recording.
    private FloatBuffer texBufferRot180;
    private FloatBuffer vertexBufferFull;
    private FloatBuffer texBufferRot90;
    private FloatBuffer texBufferFull;
    private FloatBuffer texBufferRot270;
    private FloatBuffer vertexBufferFlipped;
    private FloatBuffer texBufferRot270Alt;
    private FloatBuffer vertexBufferPip;

    private boolean singleFlow;
    // Chooses which composite renderToEncoder records.
    private boolean mirrorEnabled = false;
    // Encoder output size; startRecording swaps config width and height for 90 and 270 degrees.
    private int recordWidth;
    private int recordHeight;
    // Filled by the SurfaceTexture on each frame and uploaded as the shader's uTexMatrix.
    private float[] texMatrix = new float[16];
    private TextureMovieEncoder encoder;
    private RecordCallbackInterface recordCallback;
    // Alternates between 0 and 1 so that with two flows only half the frames are encoded.
    private int frameCounter = 0;
    private int rotation;
    // Set in startRecording from the preview request's watermark key.
    private boolean watermarkEnabled = false;

    // Stays null when the watermark config or bitmap is missing or invalid, which turns off the
    // watermark pass.
    private WatermarkLayout watermark;

    // Only the encoder is created here; GL resources wait for init because they need a current
    // context.
    public IxdeZoRecorder(@NonNull Context context) {
        this.context = context;
        encoder = new TextureMovieEncoder(context);
    }

    /**
     * draw surface window, refer to "bayerSurface" and "monoSurface" according to mode name
     *
     * @param vertex texture coordinates used for every draw of this window
     */
    private void drawToWindow(FloatBuffer vertex) {
        // Used below as the last layer drawn; in most layouts the first layer is drawn inside the
        // branch.
        int inputTexture = 0;
        FloatBuffer bufBayerVertex = null;
        String curMode = mode.getModeName();
        // Split screen: the bayer surface is drawn in its region, then the mono surface in its own
        // region.
        if (ModeUtil.isIxdeZoModeWithSplitScreen(curMode)) {
            drawTexture(bayerSurface.getTexture(), bayerVertexBuf, vertex, false);
            inputTexture = monoSurface.getTexture();
            bufBayerVertex = monoVertexBuf;
        } else if (ModeUtil.isIxdeZoModeOnlyPicInPic(curMode)) {
            drawTexture(bayerSurface.getTexture(), bayerVertexBuf, vertex, false);
            FloatBuffer smallVertex = monoVertexBuf;
            // The corners are rewritten on every frame, so moving the small window takes effect
            // without calling init again; the buffer must already hold eight floats.
            if (pipPosModel != null) {
                smallVertex.put(pipPosModel.getCurrentCorners());
                smallVertex.position(0);
            } else {
                Log.error(TAG, "pipPosModel is null in drawToWindow");
            }
            inputTexture = monoSurface.getTexture();
            bufBayerVertex = monoVertexBuf;
        } else if (ModeUtil.isIxdeZoModePicInPicSwap(curMode)) {
            drawTexture(monoSurface.getTexture(), monoVertexBuf, vertex, false);
            bufBayerVertex = bayerVertexBuf;
            if (pipPosModel != null) {
                bufBayerVertex.put(pipPosModel.getCurrentCorners());
                bufBayerVertex.position(0);
            } else {
                Log.error(TAG, "pipPosModel is null in drawToWindow");
            }
            inputTexture = bayerSurface.getTexture();
        } else if (singleFlow) {
            inputTexture = bayerSurface.getTexture();
            bufBayerVertex = bayerVertexBuf;
        } else {
            // An unknown mode leaves the target framebuffer as it was.
            Log.error(TAG, "error mode" + curMode);
            return;
        }
        // Drawn without clearing, so it lands over the first layer; blending set in drawFrame
        // merges any alpha.
        drawTexture(inputTexture, bufBayerVertex, vertex, false);
    }

    // The viewport is always the full-screen size, whichever framebuffer is bound; isClear decides
    // whether earlier layers are wiped first. Four strip vertices make two triangles forming one
    // quad.
    private void drawTexture(int texture, FloatBuffer vertex, FloatBuffer texCoord, boolean isClear) {
        Size fullSize = IxdeZoResolutionSupport.getFullScreenResolutionSize();
        GLES20.glViewport(0, 0, fullSize.getWidth(), fullSize.getHeight());
        Utils.onBindGlslValue(textureProgram, GLES20.GL_TEXTURE_2D, texture, vertex, texCoord);
        if (isClear) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    // True only when the preview request holds the key with byte value 1; a missing mode, flow,
    // builder or value gives false, and so does any other value such as 0 or 2.
    private boolean isStatusEnabled(CaptureRequest.Key<Byte> key) {
        if (mode == null) {
            return false;
        }
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        if (previewFlow == null) {
            return false;
        }
        CaptureRequestBuilder builder = previewFlow.getRequestBuilder();
        if (builder == null) {
            return false;
        }
        Byte statusValue = builder.get(key);
        if (statusValue == null) {
            Log.warn(TAG, "statusValue is null");
            return false;
        }
        return statusValue == 1;
    }

    /**
     * Render into SurfaceTexture for recording
     */
    private void renderToEncoder() {
        // Drawing happens at encoder resolution, for example 1080x1920 after the swap for a
        // 90-degree recording.
        GLES20.glViewport(0, 0, recordWidth, recordHeight);
        // Attaching the encoder's texture to its framebuffer sends the draws below into the
        // encoder's input.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, encoder.getFrameBufferId());
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, encoder.getTextureId(), 0);
        GLES20.glUseProgram(textureProgram);
        // Rotation 90, 180 and 270 pick their own vertex order; every other value, including 0,
        // uses the upright quad.
        FloatBuffer vertex = rotation == 90 ? texBufferRot90
                : (rotation == 180 ? texBufferRot180 : (rotation == 270 ? texBufferRot270Alt : vertexBufferFull));
        int curSurface = mirrorEnabled ? fullScreenSurface.getTexture() : previewSurface.getTexture();
        Utils.onBindGlslValue(textureProgram, GLES20.GL_TEXTURE_2D, curSurface, vertex, texBufferFull);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The pass runs only when a layout exists and both its width and its height are positive,
        // so a zero-sized layout skips it.
        if (watermarkEnabled && watermark != null && watermark.getOffsetZ() > 0
                && watermark.getScaledOffset() > 0) {
            // Narrowing the viewport to the watermark rectangle lets a full quad fill only that
            // rectangle.
            GLES20.glViewport(watermark.getOffsetX(), watermark.getOffsetY(), watermark.getOffsetZ(),
                    watermark.getScaledOffset());
            // watermark texture
            Utils.onBindGlslValue(textureProgram, GLES20.GL_TEXTURE_2D, watermark.getIndex(),
                    texBufferRot180, texBufferFull);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        // Unbinding returns later draws to the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    // The buffer is allocated once, sized by the first array (8 floats, 32 bytes, for one quad). A
    // later, longer array would overflow it, so every caller passes four x,y pairs. Resetting the
    // position makes GL read from the first float.
    private void setBayerVertexBuffer(float[] vertexCoords) {
        if (bayerVertexBuf == null) {
            bayerVertexBuf = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        bayerVertexBuf.put(vertexCoords);
        bayerVertexBuf.position(0);
        Log.debug(TAG, "dualpip bayerVertexBuf=" + bayerVertexBuf);
    }

    // Same pattern as setBayerVertexBuffer, for the mono surface's corners.
    private void setMonoVertexBuffer(float[] vertexCoords) {
        if (monoVertexBuf == null) {
            monoVertexBuf = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        monoVertexBuf.put(vertexCoords);
        monoVertexBuf.position(0);
        Log.debug(TAG, "dualpip monoVertexBuf=" + monoVertexBuf);
    }

    // Should follow drawFrame, since it records the composites that drawFrame has just filled.
    final void dealWithVideo() {
        // Nothing is encoded during a camera face switch, when the encoder is not recording, or
        // while it is stopping.
        if (AppUtil.isRecordSwitchFaceState() || !encoder.enableRecord()) {
            return;
        }
        if (encoder.isStopping()) {
            return;
        }
        if (!singleFlow) {
            // with two flows only every second frame is encoded
            int num = 2;
            // Starting from 0, the first call sets 1 and encodes, and the next sets 0 and returns,
            // so every second frame is skipped.
            frameCounter = (frameCounter + 1) % num;
            if (frameCounter == 0) {
                return;
            }
        }
        Log.debug(TAG, "dealWithVideo");
        renderToEncoder();
        encoder.frameAvailable();
        if (recordCallback != null) {
            // Reports progress to the caller with the value 1 for each frame encoded.
            recordCallback.onRecorderProcess(1);
        }
    }

    /**
     * software drawFrame the screen by to buffer first and buffer to screen second
     */
    public final void drawFrame() {
        // Texture unit 0 is the one the bind helper samples from.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(textureProgram);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colour is added in full and the destination keeps the share left by source alpha,
        // which fits premultiplied-alpha layers.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // draw surface
        fullScreenSurface.attachFramebuffer();
        drawToWindow(texBufferFull);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // draw preview
        if (vertexBufferPip != null && encoder.enableRecord() && !mirrorEnabled) {
            previewSurface.attachFramebuffer();
            drawToWindow(vertexBufferPip);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // draw full screen
        drawTexture(fullScreenSurface.getTexture(), vertexBufferFull, texBufferFull, true);
    }

    /**
     * process the frame data when data available.
     *
     * @param cameraCap 1 for the bayer surface, otherwise the mono surface
     * @param textureId external texture of the surface texture
     * @param surfaceTexture source of the frame
     * @param previewSize size of the viewport to draw into
     * @return false if the frame could not be updated
     */
    final boolean onFrameAvailable(int cameraCap, int textureId, SurfaceTexture surfaceTexture, Size previewSize) {
        boolean isSuccess = true;
        // Any cameraCap other than 1 writes into monoSurface.
        TextureFramebuffer surface = (cameraCap == 1) ? bayerSurface : monoSurface;
        try {
            // Latches the newest camera image into the external texture; an IllegalStateException
            // from these calls gives a false result instead of a thrown error.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            GLES20.glUseProgram(oesProgram);
            Utils.onBindGlslValue(
                oesProgram,
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                textureId,
                texBufferRot180,
                texBufferFull);
            // The SurfaceTexture transform goes into the shader so the copy corrects the camera
            // buffer's orientation and cropping.
            int pos = GLES20.glGetUniformLocation(oesProgram, "uTexMatrix");
            GLES20.glUniformMatrix4fv(pos, 1, false, texMatrix, 0);
            surface.attachFramebuffer();
            // The copy covers the caller's preview size, not the framebuffer's full size.
            GLES20.glViewport(0, 0, previewSize.getWidth(), previewSize.getHeight());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        } catch (IllegalStateException e) {
            Log.error(TAG, "onFrameAvailable error: " + e.getLocalizedMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    final void init(@NonNull Mode mode, @NonNull IxdeZoStatusService.SplitScreenStatus splitStatus,
        boolean singleFlow, boolean isFrontCamera) {
        // Guards callers that pass null despite the annotation; nothing is set up in that case.
        if (mode == null) {
            Log.error(TAG, "init mode is null");
            return;
        }
        Log entryLog = Log.begin(TAG, "init " + mode.getModeName() + ", status=" + splitStatus + ", isSingleFlow="
                + singleFlow + ", isFrontCamera=" + isFrontCamera);
        this.mode = mode;
        this.singleFlow = singleFlow;
        // init watermark
        int curSurface = WatermarkTextures.DEFAULT_VALUE;
        String path = AutoWatermarkUtil.getWatermarkCfgPath(isFrontCamera);
        AutoWatermarkConfig config = AutoWatermarkUtil.getAutoWatermarkConfig(path);
        if (config == null) {
            Log.error(TAG, "config is null");
        } else {
            try {
                // Any field that is not an integer throws NumberFormatException, which is caught
                // below, leaving the watermark off.
                int paramA = Integer.parseInt(config.getParamA());
                int paramB = Integer.parseInt(config.getParamB());
                int paramC = Integer.parseInt(config.getParamC());
                int paramD = Integer.parseInt(config.getParamD());
                String error = "";
                // All four values must be positive before a bitmap is loaded.
                if (paramA <= 0 || paramB <= 0 || paramC <= 0 || paramD <= 0) {
                    error = "watermark param is invalid";
                } else {
                    Bitmap bitmap = WatermarkTextures.loadWatermarkBitmap(isFrontCamera);
                    if (bitmap == null) {
                        error = "watermark bitmap is null";
                    } else {
                        Size fullSize = IxdeZoResolutionSupport.getFullScreenResolutionSize();
                        watermark = new WatermarkLayout(paramA, paramB, paramC, paramD);
                        // Offsets are scaled from the full-screen height and the bitmap's size.
                        watermark.updateOffsets(fullSize.getHeight(), bitmap.getHeight(), bitmap.getWidth());
                        curSurface = WatermarkTextures.createWatermarkTexture(bitmap);
                        watermark.setIndex(curSurface);
                        // The bitmap is recycled once its pixels are uploaded to the texture.
                        bitmap.recycle();
                    }
                }
                if (!TextUtils.isEmpty(error)) {
                    Log.error(TAG, error);
                }
            } catch (NumberFormatException e) {
                Log.error(TAG, " int parse exception " + e.getLocalizedMessage());
            }
        }
        String curMode = mode.getModeName();
        // Vertex buffers are chosen by flow and mode; the picture-in-picture modes need
        // setPipPositionModel to have been called before init.
        if (singleFlow) {
            setBayerVertexBuffer(vertexCoordsFull);
        } else if (ModeUtil.isIxdeZoModeWithSplitScreen(curMode)) {
            setSplitScreenBuffers(curMode, splitStatus);
        } else {
            if (pipPosModel == null) {
                Log.error(TAG, "dualpip pipPosModel is null");
            } else if (ModeUtil.isIxdeZoModeOnlyPicInPic(curMode)) {
                setBayerVertexBuffer(vertexCoordsFull);
                setMonoVertexBuffer(pipPosModel.getCurrentCorners());
            } else if (ModeUtil.isIxdeZoModePicInPicSwap(curMode)) {
                setBayerVertexBuffer(pipPosModel.getCurrentCorners());
                setMonoVertexBuffer(vertexCoordsFull);
            } else {
                Log.error(TAG, "error mode" + curMode);
            }
        }
        // 32 bytes hold 8 floats, that is four x,y pairs for one quad.
        texBufferRot180 = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texBufferRot180.put(vertexCoordsFull);
        texBufferRot180.position(0);
        texBufferRot90 = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texBufferRot90.put(vertexCoordsFlipB);
        texBufferRot90.position(0);
        texBufferRot270Alt = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texBufferRot270Alt.put(vertexCoordsFlipC);
        texBufferRot270Alt.position(0);
        vertexBufferFull = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBufferFull.put(vertexCoordsFlipA);
        vertexBufferFull.position(0);
        texBufferFull = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texBufferFull.put(texCoordsFull);
        texBufferFull.position(0);
        texBufferRot270 = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texBufferRot270.put(texCoordsRot90);
        texBufferRot270.position(0);
        vertexBufferFlipped = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBufferFlipped.put(texCoordsFlipped);
        vertexBufferFlipped.position(0);

        // Each framebuffer takes its size from the resolution support; the screen and preview
        // composites share the full-screen size.
        bayerSurface = new TextureFramebuffer(IxdeZoResolutionSupport.getBayerSurfaceSize());
        if (!singleFlow) {
            monoSurface = new TextureFramebuffer(IxdeZoResolutionSupport.getMonoSurfaceSize());
        }
        fullScreenSurface = new TextureFramebuffer(IxdeZoResolutionSupport.getFullScreenResolutionSize());
        previewSurface = new TextureFramebuffer(IxdeZoResolutionSupport.getFullScreenResolutionSize());

        // Compiling the programs needs the current GL context.
        textureProgram = Utils.createProgram(
                context, R.raw.twins_vertex_shader, R.raw.twins_fragment_shader);
        oesProgram = Utils.createProgram(
                context, R.raw.twins_oes_vertex_shader, R.raw.twins_oes_fragment_shader);
        entryLog.end();
    }

    // Top region goes to the bayer surface and bottom to mono; calling it again with a new status
    // rewrites the existing buffers in place.
    final void setSplitScreenBuffers(String curMode, IxdeZoStatusService.SplitScreenStatus splitStatus) {
        setBayerVertexBuffer(SplitScreenCoorUtil.getTopSurfaceVertexCoor(curMode, splitStatus));
        setMonoVertexBuffer(SplitScreenCoorUtil.getBtmSurfaceVertexCoor(curMode, splitStatus));
    }

    final void pause() {
        encoder.pauseRecording();
    }

    final void release() {
        encoder.deleteInputBuffer();
        // Zeroing the ids makes a repeat call harmless, as GL ignores deleting program 0.
        GLES20.glDeleteProgram(oesProgram);
        GLES20.glDeleteProgram(textureProgram);
        oesProgram = 0;
        textureProgram = 0;
    }

    final void resume() {
        encoder.resumeRecording();
    }

    final void setPipPositionModel(SmallImageLayout pipModel) {
        this.pipPosModel = pipModel;
    }

    final void startRecording(@NonNull RecordConfig config, @NonNull RecordCallbackInterface recordCallbackInterface) {
        rotation = config.degree;
        // Portrait uses texture coordinates swapped along u, landscape ones swapped along v, for
        // the preview composite.
        vertexBufferPip = (DegreeUtil.isPortrait(rotation)) ? vertexBufferFlipped : texBufferRot270;
        // For example, 1920x1080 at 90 degrees records 1080 wide and 1920 high.
        if (config.degree == 90 || config.degree == 270) {
            recordWidth = config.height;
            recordHeight = config.width;
        } else {
            recordWidth = config.width;
            recordHeight = config.height;
        }
        watermarkEnabled = isStatusEnabled(CaptureMetadataKeys.dmWaterMarkMode);
        // the front-front mode takes its mirror state from the preview request
        mirrorEnabled = true;
        if (CameraUtilHelper.isSupportAllVideoFrontMirror()
                && "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode".equals(mode.getModeName())) {
            mirrorEnabled = isStatusEnabled(CaptureMetadataKeys.captureMirrorMode);
        }

        recordCallback = recordCallbackInterface;
        // The callback hears of the start before the encoder is started.
        recordCallbackInterface.onRecorderStart(true);

        File saveFile = new File(config.filePath);
        Size videoSize = new Size(recordWidth, recordHeight);
        // The current EGL context is handed to the encoder so it can share this thread's textures.
        EGLContext eglContext = EGL14.eglGetCurrentContext();
        com.huawei.camera2.function.ixdezo.encoder.EncoderConfig info =
            new com.huawei.camera2.function.ixdezo.encoder.EncoderConfig(saveFile, videoSize, DEFAULT_BIT_RATE, eglContext);
        // Audio follows the config's enabled flag, which defaults to true.
        info.setNeedAudio(config.isEnabled());
        info.setLocation(config.location);
        info.setFileDescriptor(config.fileDescriptor);
        encoder.startRecording(info, recordCallback);
    }

    final void stopRecording() {
        encoder.stopRecording();
    }

    final void takePicture(CaptureListener.TextureSaveListener callback) {
        Log.debug(TAG, "recordFrame before takePictureInRecording");
        // The current composite is rendered first so the encoder captures the latest frame.
        renderToEncoder();
        encoder.takePictureInRecording(callback);
    }

    // Gives the encoder the context now current on this thread to share.
    final void bindEglContext() {
        EGLContext currEGLContext = EGL14.eglGetCurrentContext();
        encoder.updateSharedContext(currEGLContext);
    }

    // Holds one recording's settings; startRecording reads filePath, location, width, height,
    // degree, fileDescriptor and the enabled flag.
    static final class RecordConfig {
        String folder;

        String name;

        String filePath;

        String suffix;

        long timestamp;

        Location location;

        int width;

        int height;

        int degree;

        FileDescriptor fileDescriptor;

        public RecordConfig() {}

        public final boolean isEnabled() {
            return enabled;
        }

        public final void setEnabled(boolean info) {
            enabled = info;
        }

        /**
         * Controls whether audio is recorded, and is on unless cleared.
         */
        private boolean enabled = true;
    }
}
