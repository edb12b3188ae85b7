/*
 * Renders camera frames with OpenGL ES for preview and for video recording. Each camera
 * SurfaceTexture is drawn by the external-texture program into its own offscreen render buffer
 * (bayer or mono). drawToPreviewRenderBuffer then composes those buffers into a full-screen
 * preview buffer, laid out as split screen, picture-in-picture, swapped picture-in-picture or a
 * single flow, and copies the result to the bound surface. While recording, dealWithVideo redraws
 * the preview buffer rotated into the encoder's framebuffer, adds an optional watermark, and
 * signals the encoder. init must run on the thread that holds the GL context before any drawing,
 * because it builds the vertex buffers, render buffers and programs that all the drawing methods
 * share.
 */
package com.huawei.camera2.function.ixdezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.function.resolution.uiservice.IxdeZoResolutionSupport;
import com.huawei.camera2.function.ixdezo.encoder.EncoderConfig;
import com.huawei.camera2.function.ixdezo.encoder.RecordCallbackInterface;
import com.huawei.camera2.function.ixdezo.encoder.TextureMovieEncoder;
import com.huawei.camera2.function.ixdezo.pip.PicInPicPositionModel;
import com.huawei.camera2.function.ixdezo.utils.SplitScreenCoorUtil;
import com.huawei.camera2.function.ixdezo.utils.Utils;
import watermark.WatermarkTextures;
import com.huawei.camera2.function.ixdezo.watersignature.WaterMarkParam;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.AutoWatermarkConfig;
import com.huawei.camera2.utils.AutoWatermarkUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import common.outline.shared.util.LogHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

@edu.umd.cs.findbugs.annotations.SuppressWarnings({ "NM_CONFUSING", "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD" })
public class IxdeZoHandler {

    private static final String TAG = IxdeZoHandler.class.getSimpleName();
    // Vertex count of one full quad drawn as a triangle strip.
    private static final int NUMBER_FOUR = 4;
    private static final int DEFAULT_MATRIX_SIZE = 16;
    // Bit rate handed to every EncoderConfig built by startRecording.
    private static final int DEFAULT_BIT_RATE = 20000000;
    // Filled from SurfaceTexture.getTransformMatrix on each camera frame; the 16 floats form the
    // 4x4 matrix uploaded as uTexMatrix.
    private float[] stMatrixs = new float[16];
    // Both program ids are created in init and reset to 0 by releaseProgram.
    private int cameraProgram;
    private int fboProgramId;
    private RenderBuffer previewRenderBuffer;
    private int orientation;
    private int videoWidth;
    private int videoHeight;
    // Toggles between 0 and 1 in dual-flow recording so that every second dealWithVideo call is
    // skipped.
    private int frameNumber = 0;
    // Sampled once per recording in startRecording; drawWatermark only draws while this is true.
    private boolean isAutoWatermarkOn = false;
    private Context context;
    private boolean isSingleFlow;
    private RenderBuffer bayerRenderBuffer;
    private RenderBuffer monoRenderBuffer;
    private PicInPicPositionModel pipPosManager;
    private TextureMovieEncoder textureMovieEncoder;
    private Mode currentMode;
    private FloatBuffer vertexBuf;   //180使用
    private FloatBuffer vertexBuf1;   //0及其他角度使用
    private FloatBuffer vertexBuffNinty;   //90使用
    private FloatBuffer vertexBuffClockwiseNinty;   //270使用
    private FloatBuffer textureCoordBuf;
    private RecordCallbackInterface mVideoRecordCallback;
    // Quad positions of the bayer and mono images inside the composed preview, allocated lazily
    // and rewritten by setBayerBuffValue and setMonoBuffValue.
    private FloatBuffer bayerVertexBuf;
    private FloatBuffer monoVertexBuf;
    private WaterMarkParam wmPara;

    // Each array holds four x,y corners in triangle-strip order, paired one to one with
    // TEXTURE_COORDS, so the corner order rotates or mirrors the image. For example, texture (1,0)
    // lands at corner (1,1) in SQUARE_COORDS but at (1,-1) here, which flips the image vertically.
    private static final float[] SQUARE_COORDS1S =
            {1f, -1f, -1f, -1f, 1f, 1f, -1f, 1f,};

    private static final float[] SQUARE_COORDS_NINTY_DEGREES =
            {-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f};

    private static final float[] SQUARE_COORDS_CLOCKWISE_NONTY_DEGREES =
            {1f, 1f, 1f, -1f, -1f, 1f, -1f, -1f};

    private static final float[] SQUARE_COORDS =
            {1.0f, 1.0f,
                    -1.0f, 1.0f,
                    1.0f, -1.0f,
                    -1.0f, -1.0f};

    private static final float[] TEXTURE_COORDS =
            {1.0f, 0.0f,
                    0.0f, 0.0f,
                    1.0f, 1.0f,
                    0.0f, 1.0f};

    // Only the encoder is created here; GL resources are created later by init on the GL thread.
    public IxdeZoHandler(@NonNull Context context) {
        this.context = context;
        textureMovieEncoder = new TextureMovieEncoder(context);
    }

    // Draws into whatever framebuffer is currently bound, with no clear, so later draws land on
    // top of earlier ones. In the picture-in-picture branches the full-screen image is drawn first
    // and the small one second, so the small image overlays it.
    private void combineTwoImageIntoOneBuffer() {
        String name = currentMode.getModeName();
        if (ModeUtil.isIxdeZoModeWithSplitScreen(name)) {
            copyToSurface(bayerRenderBuffer.getTexId(), bayerVertexBuf, textureCoordBuf, false);
            copyToSurface(monoRenderBuffer.getTexId(), monoVertexBuf, textureCoordBuf, false);
        } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(name)) {
            copyToSurface(bayerRenderBuffer.getTexId(), bayerVertexBuf, textureCoordBuf, false);
            // Reloads the current small-image position on every frame so that moving the inset
            // window takes effect immediately.
            setSmallImageVertexBuf(monoVertexBuf);
            copyToSurface(monoRenderBuffer.getTexId(), monoVertexBuf, textureCoordBuf, false);
        } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(name)) {
            copyToSurface(monoRenderBuffer.getTexId(), monoVertexBuf, textureCoordBuf, false);
            setSmallImageVertexBuf(bayerVertexBuf);
            copyToSurface(bayerRenderBuffer.getTexId(), bayerVertexBuf, textureCoordBuf, false);
        } else if (isSingleFlow){
            copyToSurface(bayerRenderBuffer.getTexId(), bayerVertexBuf, textureCoordBuf, false);
        } else {
            LogHelper.error("error mode", name, TAG);
        }
    }

    // The viewport always covers the full-screen resolution, whatever the target. The clear is
    // optional so that callers layering several images keep the layers already drawn.
    private void copyToSurface(int texId, FloatBuffer vertexBuffer, FloatBuffer textCoordBuffer, boolean isNeedClear) {
        Size full = IxdeZoResolutionSupport.getFullScreenResolutionSize();
        GLES20.glViewport(0, 0, full.getWidth(), full.getHeight());
        Utils.onBindGlslValue(fboProgramId, GLES20.GL_TEXTURE_2D, texId, vertexBuffer, textCoordBuffer);
        if (isNeedClear) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, NUMBER_FOUR);
    }

    // Draws into the currently bound framebuffer, inside the rectangle held in wmPara. It draws
    // nothing if the watermark is off, if initWaterMark never built wmPara, or if the width or
    // height is not positive.
    private void drawWatermark() {
        if (isAutoWatermarkOn && wmPara != null && wmPara.getWidth() > 0 && wmPara.getHeight() > 0) {
            GLES20.glViewport(wmPara.getStartX(), wmPara.getStartY(), wmPara.getWidth(), wmPara.getHeight());
            Utils.onBindGlslValue(fboProgramId, GLES20.GL_TEXTURE_2D, wmPara.getTexture(), vertexBuf
                    , textureCoordBuf);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, NUMBER_FOUR);
        }
    }

    // Reads the watermark key from the preview flow's request builder. A null mode, flow, builder
    // or value gives false, and only the byte value 1 enables the watermark.
    private boolean getWatermarkStatus() {
        boolean isEnable = false;
        if (currentMode == null) {
            return false;
        }
        Mode.CaptureFlow flow = currentMode.getPreviewFlow();
        if (null == flow) {
            return  false;
        }
        CaptureRequestBuilder builder = flow.getRequestBuilder();
        if (null == builder) {
            return false;
        }
        Byte watermarkValue = builder.get(CaptureRequestEx.HUAWEI_DM_WATERMARK_MODE);
        if (watermarkValue == null) {
            Log.warn(TAG, "watermarkValue is null");
            return isEnable;
        }
        return watermarkValue.byteValue() == 1;
    }

    // Single flow takes precedence, then split screen, then picture-in-picture. In
    // picture-in-picture modes setPipPosManager must have been called first; otherwise the method
    // returns without setting either buffer.
    private void initBayerAndMonoVertexBuf(String name, IxdeZoStatusService.SplitScreenStatus status) {
        if (isSingleFlow){
            setBayerBuffValue(SQUARE_COORDS);
            return;
        }

        if (ModeUtil.isIxdeZoModeWithSplitScreen(name)){
            initTopAndBtmVertexBuf(name, status);
            return;
        }

        // The full-screen image gets SQUARE_COORDS and the other image gets the current
        // small-image rectangle; the swap mode reverses the two roles.
        if (pipPosManager == null) {
            Log.error(TAG, "dualpip pipPosModel is null");
            return;
        }
        if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(name)) {
            setBayerBuffValue(SQUARE_COORDS);
            setMonoBuffValue(pipPosManager.getCurSmallImagePosition());
        } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(name)) {
            setBayerBuffValue(pipPosManager.getCurSmallImagePosition());
            setMonoBuffValue(SQUARE_COORDS);
        } else {
            LogHelper.error("error mode", name, TAG);
        }
    }

    // All buffers use texture unit 0. The preview buffer is sized to the full-screen resolution,
    // which matches the viewport set by copyToSurface.
    private void initRenderBuffer() {
        Size bayerSize = IxdeZoResolutionSupport.getBayerSurfaceSize();
        bayerRenderBuffer = new RenderBuffer(bayerSize, GLES20.GL_TEXTURE0);
        if (!isSingleFlow) {
            Size monoSize = IxdeZoResolutionSupport.getMonoSurfaceSize();
            monoRenderBuffer = new RenderBuffer(monoSize, GLES20.GL_TEXTURE0);
        }
        Size previewSize = IxdeZoResolutionSupport.getFullScreenResolutionSize();
        previewRenderBuffer = new RenderBuffer(previewSize, GLES20.GL_TEXTURE0);
    }

    // Every buffer is sized at 4 bytes per float, so 8 floats take 32 bytes. The position is reset
    // to 0 after each put so that GL reads from the first vertex.
    private void initVertexAndShaderBuffer(String modeName, IxdeZoStatusService.SplitScreenStatus status) {
        initBayerAndMonoVertexBuf(modeName, status);

        vertexBuf = LogHelper.toFloatBuffer(ByteBuffer.allocateDirect(SQUARE_COORDS.length * 4));
        vertexBuf.put(SQUARE_COORDS);
        vertexBuf.position(0);

        vertexBuffNinty = LogHelper.toFloatBuffer(ByteBuffer.allocateDirect(SQUARE_COORDS_NINTY_DEGREES.length * 4));
        vertexBuffNinty.put(SQUARE_COORDS_NINTY_DEGREES);
        vertexBuffNinty.position(0);

        vertexBuffClockwiseNinty = LogHelper.toFloatBuffer(ByteBuffer.allocateDirect(
                SQUARE_COORDS_CLOCKWISE_NONTY_DEGREES.length * 4));
        vertexBuffClockwiseNinty.put(SQUARE_COORDS_CLOCKWISE_NONTY_DEGREES);
        vertexBuffClockwiseNinty.position(0);

        vertexBuf1 = LogHelper.toFloatBuffer(ByteBuffer.allocateDirect(SQUARE_COORDS1S.length * 4));
        vertexBuf1.put(SQUARE_COORDS1S);
        vertexBuf1.position(0);

        textureCoordBuf = LogHelper.toFloatBuffer(ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4));
        textureCoordBuf.put(TEXTURE_COORDS);
        textureCoordBuf.position(0);
    }

    // All four params must parse as integers and be positive. On any failure wmPara stays null,
    // which makes drawWatermark a no-op.
    private void initWaterMark() {
        AutoWatermarkConfig config = AutoWatermarkUtil.getAutoWatermarkConfig(AutoWatermarkUtil.getWatermarkCfgPath());
        if (config == null) {
            Log.error(TAG, "config is null");
            return;
        }

        try {
            int paramA = Integer.parseInt(config.getParamA());
            int paramB = Integer.parseInt(config.getParamB());
            int paramC = Integer.parseInt(config.getParamC());
            int paramD = Integer.parseInt(config.getParamD());

            if (paramA <= 0 || paramB <= 0 || paramC <= 0 || paramD <= 0) {
                Log.error(TAG, "watermark param is invalid");
                return;
            }

            Bitmap bmp = WatermarkTextures.loadWatermarkBitmap(false);
            if (bmp == null) {
                Log.error(TAG, "watermark bitmap is null");
                return;
            }

            Size size = IxdeZoResolutionSupport.getFullScreenResolutionSize();
            wmPara = new WaterMarkParam(paramA, paramB, paramC, paramD);
            // Places the watermark using the full-screen height and the bitmap's dimensions.
            wmPara.setWrapParam(size.getHeight(), bmp.getHeight(), bmp.getWidth());
            int texture = WatermarkTextures.createWatermarkTexture(bmp);
            wmPara.setTexture(texture);
            // The bitmap is recycled once the texture has been created from it.
            bmp.recycle();
        }catch (NumberFormatException e) {
            LogHelper.errorWithException(e, LogHelper.newBuilder(" int parse exception "), TAG);
        }
    }

    // Latches the newest camera image, then renders it with cameraProgram into the framebuffer of
    // bufferRender at the given size. Returns true when the frame was drawn, and false if any step
    // throws IllegalStateException.
    private boolean onFrameAvailable(@NonNull SurfaceTexture cameraTexture, @NonNull RenderBuffer bufferRender
            , int texId, Size size) {
        try {
            cameraTexture.updateTexImage();
            cameraTexture.getTransformMatrix(stMatrixs);

            GLES20.glUseProgram(cameraProgram);
            Utils.onBindGlslValue(cameraProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId, vertexBuf, textureCoordBuf);
            int matLoc = GLES20.glGetUniformLocation(cameraProgram, "uTexMatrix");
            // Uploads the SurfaceTexture transform so that the shader corrects the camera image's
            // orientation and crop.
            GLES20.glUniformMatrix4fv(matLoc, 1, false, stMatrixs, 0);
            bufferRender.bind();
            GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, NUMBER_FOUR);
            bufferRender.unbind();
            return true;
        } catch (IllegalStateException ise) {
            Log.error(TAG, "onFrameAvailable error: " + ise.getLocalizedMessage());
        }
        return false;
    }

    // Attaches the encoder's texture to the encoder's framebuffer, draws the rotated preview and
    // the watermark into it, then restores the default framebuffer so that later preview draws
    // reach the window surface.
    private void recordFrame() {
        // Render the rotated preview texture into the encoder's framebuffer.
        GLES20.glViewport(0, 0, videoWidth, videoHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textureMovieEncoder.getFrameBufferId());
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D
                , textureMovieEncoder.getTextureId(), 0);
        GLES20.glUseProgram(fboProgramId);
        // This call only binds the program inputs; the clear and draw below render the frame.
        rotatePreview(textureCoordBuf);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, NUMBER_FOUR);
        drawWatermark();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    // Picks the vertex order for the orientation stored by startRecording. For example, 90 uses
    // vertexBuffNinty, while 0 or any unlisted value falls to vertexBuf1.
    private void rotatePreview(FloatBuffer textureCoordBuf) {
        switch (orientation) {
            case 90:
                Utils.onBindGlslValue(fboProgramId, GLES20.GL_TEXTURE_2D, previewRenderBuffer.getTexId()
                        , vertexBuffNinty, textureCoordBuf);
                break;
            case 180:
                Utils.onBindGlslValue(fboProgramId, GLES20.GL_TEXTURE_2D, previewRenderBuffer.getTexId()
                        , vertexBuf, textureCoordBuf);
                break;
            case 270:
                Utils.onBindGlslValue(fboProgramId, GLES20.GL_TEXTURE_2D, previewRenderBuffer.getTexId()
                        , vertexBuffClockwiseNinty, textureCoordBuf);
                break;
            default:
                Utils.onBindGlslValue(fboProgramId, GLES20.GL_TEXTURE_2D, previewRenderBuffer.getTexId()
                        , vertexBuf1, textureCoordBuf);
                break;
        }
    }

    // The buffer is allocated once, sized by the first array, and later calls overwrite it from
    // position 0. A longer array would throw BufferOverflowException.
    private void setBayerBuffValue(float[] coors) {
        if (bayerVertexBuf == null) {
            bayerVertexBuf = LogHelper.toFloatBuffer(ByteBuffer.allocateDirect(coors.length * 4));
        }
        bayerVertexBuf.put(coors);
        bayerVertexBuf.position(0);
        Log.debug(TAG, "dualpip bayerVertexBuf=" + bayerVertexBuf);
    }

    private void setMonoBuffValue(float[] coors) {
        if (monoVertexBuf == null) {
            monoVertexBuf = LogHelper.toFloatBuffer(ByteBuffer.allocateDirect(coors.length * 4));
        }
        monoVertexBuf.put(coors);
        monoVertexBuf.position(0);
        Log.debug(TAG, "dualpip monoVertexBuf=" + monoVertexBuf);
    }

    // Writes the current small-image rectangle into the given buffer in place, so the next frames
    // reuse it until it is refreshed again.
    private void setSmallImageVertexBuf(FloatBuffer smallImageBuffer) {
        if (pipPosManager == null) {
            Log.error(TAG, "pipPosModel is null in drawToWindow");
            return;
        }
        smallImageBuffer.put(pipPosManager.getCurSmallImagePosition());
        smallImageBuffer.position(0);
    }

    /**
     * deal with the image process when recording start.
     */
    void dealWithVideo() {
        // Frames are recorded only when the encoder allows recording, is not stopping, and no face
        // switch is in progress.
        if (!AppUtil.isRecordSwitchFaceState() && textureMovieEncoder.enableRecord()
                && !textureMovieEncoder.isStopping()) {
            if (!isSingleFlow) {
                // Example in dual flow: the first call sets frameNumber to 1 and records, and the
                // second sets it to 0 and returns, so half of the calls feed the encoder.
                frameNumber = (frameNumber + 1) % 2;
                if (frameNumber == 0) {
                    return;
                }
            }
            Log.debug(TAG, "dealWithVideo");
            recordFrame();
            // The encoder is signalled only after recordFrame has filled its texture.
            textureMovieEncoder.frameAvailable();
            if (mVideoRecordCallback != null) {
                mVideoRecordCallback.onRecorderProcess(1);
            }
        }
    }

    /**
     * Update preview suface.
     */
    public int drawToPreviewRenderBuffer() {
        // Blends with ONE and ONE_MINUS_SRC_ALPHA (premultiplied alpha), composes both images into
        // the preview buffer, and then copies that buffer to the bound surface with a clear. It
        // always returns 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(fboProgramId);
        GLES20.glEnable(GLES20.GL_BLEND);
        //ONE,ONE_MINUS_SRC_ALPHA
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        previewRenderBuffer.bind();
        combineTwoImageIntoOneBuffer();
        previewRenderBuffer.unbind();

        copyToSurface(previewRenderBuffer.getTexId(), vertexBuf1, textureCoordBuf, true);
        return 0;
    }

    boolean getPreviewFromOneFlow(SurfaceTexture cameraTexture, Size size, final int type, int texId) {
        // Type 1 selects the bayer buffer; any other value selects the mono buffer, which is null
        // in single flow.
        RenderBuffer renderBuffer = (type == 1) ? bayerRenderBuffer : monoRenderBuffer;
        return onFrameAvailable(cameraTexture, renderBuffer, texId, size);
    }

    // The mode and the single-flow flag are stored first because the vertex and render buffer
    // setup reads them. The watermark texture and the programs need a current GL context.
    void init(@NonNull Mode currentMode, @NonNull IxdeZoStatusService.SplitScreenStatus status,
                     boolean isSingleFlow) {
        LogHelper.debugWithFlag(LogHelper.newBuilder("init ").append(currentMode.getModeName())
                .append(", status=").append(status).append(", isSingleFlow="), isSingleFlow, TAG);
        this.currentMode = currentMode;
        this.isSingleFlow = isSingleFlow;
        initWaterMark();
        initVertexAndShaderBuffer(currentMode.getModeName(), status);
        initRenderBuffer();
        fboProgramId = Utils.createProgram(context, R.raw.ixdezo_vertex_shader_base, R.raw.ixdezo_fragment_shader);
        cameraProgram = Utils.createProgram(context, R.raw.ixdezo_vertex_shader_texmat, R.raw.ixdezo_fragment_shader_ext);
    }

    // The bayer image takes the top surface coordinates and the mono image takes the bottom ones.
    void initTopAndBtmVertexBuf(String modeName, IxdeZoStatusService.SplitScreenStatus status) {
        setBayerBuffValue(SplitScreenCoorUtil.getTopSurfaceVertexCoor(modeName, status));
        setMonoBuffValue(SplitScreenCoorUtil.getBtmSurfaceVertexCoor(modeName, status));
    }

    void pauseRecording() {
        textureMovieEncoder.pauseRecording();
    }

    // Deletes both programs and zeroes their ids; init has to run again before drawing.
    void releaseProgram() {
        textureMovieEncoder.deleteInputBuffer();
        GLES20.glDeleteProgram(cameraProgram);
        GLES20.glDeleteProgram(fboProgramId);
        cameraProgram = 0;
        fboProgramId = 0;
    }

    void resumeRecording() {
        textureMovieEncoder.resumeRecording();
    }

    void setPipPosManager(PicInPicPositionModel positionModel) {
        pipPosManager = positionModel;
    }

    // At 90 or 270 degrees the width and height are swapped. For example, 1920x1080 at 90 degrees
    // gives a 1080x1920 video. The encoder receives the current EGL context, so this must run on
    // the GL thread.
    void startRecording(@NonNull RecordParams recordParams, @NonNull RecordCallbackInterface callback) {
        orientation = recordParams.orientation;
        if (orientation == 90 || orientation == 270) {
            videoWidth = recordParams.height;
            videoHeight = recordParams.width;
        } else {
            videoWidth = recordParams.width;
            videoHeight = recordParams.height;
        }
        isAutoWatermarkOn = getWatermarkStatus();
        mVideoRecordCallback = callback;
        // The callback is told about the start before the encoder begins.
        mVideoRecordCallback.onRecorderStart(true);
        File outputFile = new File(recordParams.getFilePath());
        Size size = new Size(videoWidth, videoHeight);
        final EncoderConfig config = new EncoderConfig(outputFile, size, DEFAULT_BIT_RATE,
                EGL14.eglGetCurrentContext());
        config.setNeedAudio(recordParams.isNeedAudio());
        config.setLocation(recordParams.location);
        config.setFileDescriptor(recordParams.fileDescriptor);
        textureMovieEncoder.startRecording(config, mVideoRecordCallback);
    }

    void stopRecording() {
        textureMovieEncoder.stopRecording();
    }

    // Draws a fresh frame into the encoder texture first, without the frame-skip or enable checks
    // in dealWithVideo, so that the captured picture matches the current preview.
    void takePictureInRecording(CaptureListener.TextureSaveListener textureSaveListener) {
        Log.debug(TAG, "recordFrame before takePictureInRecording");
        recordFrame();
        textureMovieEncoder.takePictureInRecording(textureSaveListener);
    }

    // Passes the current EGL context to the encoder; call this after the GL context has changed.
    void updateEncoderInput() {
        textureMovieEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
    }

    // Audio defaults to on. Only width, height and needAudio have chaining setters; the other
    // package-private fields are assigned directly, and startRecording reads orientation,
    // filePath, location and fileDescriptor.
    static class RecordParams {
        private boolean needAudio = true;
        String title;
        String label;
        long timestamp;
        Location location;
        int width;
        int height;
        int orientation;
        Uri uri;
        String filePath;
        String comment;
        FileDescriptor fileDescriptor;

        public RecordParams() {
        }

        public String getFilePath() {
            return filePath;
        }

        public boolean isNeedAudio() {
            return needAudio;
        }

        public RecordParams setWidth(int width) {
            this.width = width;
            return this;
        }

        public RecordParams setNeedAudio(boolean needAudio) {
            this.needAudio = needAudio;
            return this;
        }

        public RecordParams setHeight(int height) {
            this.height = height;
            return this;
        }
    }
}
