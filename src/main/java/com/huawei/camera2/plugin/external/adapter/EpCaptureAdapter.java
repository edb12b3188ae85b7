/*
 * Post-processes captured photos through an external mode and ties the shutter button's loading
 * animation to capture progress. active installs a capture-flow handler that computes a relative
 * orientation and hands the JPEG to the mode's process. In its result callback the handler may
 * append the original image and a length tag for the document-scan format, may copy the original
 * EXIF, stores the result with its measured JPEG size and may show a thumbnail. The promise is
 * completed either from that callback or, when process returns false, right away.
 * bindCaptureProcessWithShutterButton registers main-thread animation callbacks for six listed
 * mode class names, and adds a pre-capture gate for the two video modes.
 */
package com.huawei.camera2.plugin.external.adapter;

import outline.LogHelper;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.EpMode;
import com.huawei.camera.pluginsdk.constant.EpCaptureData;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.ui.element.drawable.mode.ArVideoDrawable;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.exif.ExifInterface;
import com.huawei.camera2.utils.hwmnote.HwMnoteInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Adapter of the capture camera control and settings.
 */
public class EpCaptureAdapter {
    private static final String TAG = EpCaptureAdapter.class.getSimpleName();
    /**
     * Width that the rectify tag is padded to with spaces; a longer tag is kept as it is.
     */
    private final static int EXIF_TAG_LENGTH = 20;

    private final Data attrs;
    private final FunctionEnvironment functionEnv;

    /**
     * Constructor the capture adapter.
     * @param attrs Parameters for invoking the static mode
     * @param functionEnv Reference of the function environment
     */
    public EpCaptureAdapter(@NonNull Data attrs, @NonNull FunctionEnvironment functionEnv) {
        this.attrs = attrs;
        this.functionEnv = functionEnv;
    }

    /**
     * Activate the capture adapter.
     */
    public void active(@NonNull EpMode epMode, @NonNull EpUiAdapter.CaptureResultDisplayer resultDisplayer) {
        // Each call adds one more post-capture handler to the capture flow.
        setCaptureImageProcessor(epMode, resultDisplayer);
    }

    /**
     * Deactivate the capture adapter.
     */
    public void deactive() {
    }

    private void setCaptureImageProcessor(final EpMode mode, final EpUiAdapter.CaptureResultDisplayer
            resultDisplayer) {
        functionEnv.getMode().getCaptureFlow().addPostCaptureHandler(new Mode.CaptureFlow.PostCaptureHandler() {

            @Override
            public int getRank() {
                return 0;
            }

            @Override
            public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
                final byte[] photoData = captureData.getData();
                // Without JPEG bytes there is nothing to process, so the flow is released right
                // away.
                if (photoData == null) {
                    promise.done();
                    return;
                }

                Log.debug(TAG, "process photo start");
                int sensorOrientation = functionEnv.getCharacteristics().get(CameraCharacteristics.SENSOR_ORIENTATION);
                // Example: a JPEG orientation of 0 with a sensor orientation of 90 gives -90 for
                // the front camera; a back camera flips the sign to 90.
                int orientationDegree = captureData.getJpegOrientation() - sensorOrientation;
                if (!CameraUtil.isFrontCamera(functionEnv.getCharacteristics())) {
                    orientationDegree = orientationDegree * (-1);
                }
                // process reports whether the mode took the photo; when it did, the lambda
                // completes the promise after it stores the result.
                boolean processed = mode.process(new Data().put(EpCaptureData.DATA, photoData).put(EpCaptureData
                        .ORIENTATION, orientationDegree), result -> {
                    Log.debug(TAG, "process photo end");

                    byte[] modeProcessedPhoto = result.get(EpCaptureData.DATA);
                    // For any format other than document scan this returns the mode's bytes
                    // unchanged, which may be null.
                    byte[] processedPhoto = processExtraFormat(photoData, modeProcessedPhoto, captureData
                                    .getMediaStoreValues(), result.get(EpCaptureData.FORMAT));
                    // Copying the EXIF is opt-in through APPEND_EXIF, and it runs on the bytes
                    // already handled for the format.
                    if (Boolean.TRUE.equals(result.get(EpCaptureData.APPEND_EXIF))) {
                        processedPhoto = processExif(photoData, processedPhoto);
                    }
                    // Falls back to the unmodified capture when the mode returned no data.
                    if (processedPhoto == null) {
                        processedPhoto = photoData;
                    }
                    // Dimensions are read from the JPEG itself; if that fails, the capture's old
                    // width and height are kept.
                    Size rectifySize = SizeUtil.getJpegSize(processedPhoto);
                    captureData.setData(processedPhoto, rectifySize != null ? rectifySize.getWidth() : captureData
                                    .getWidth(),
                            rectifySize != null ? rectifySize.getHeight() : captureData.getHeight());

                    if (resultDisplayer != null && Boolean.TRUE.equals(result.get(EpCaptureData.SHOW_RESULT))) {
                        // Without a processed photo, the thumbnail is generated from the original capture data.
                        resultDisplayer.displayResult(createBigThumb(processedPhoto != null ? processedPhoto :
                                photoData));
                    }
                    promise.done();
                });
                if (!processed) {
                    Log.debug(TAG, "process photo skipped");
                    promise.done();
                }
            }
        });
    }

    private Bitmap createBigThumb(byte[] photoData) {
        int size = functionEnv.getContext().getResources().getDimensionPixelOffset(R.dimen.dr_result_max_width);
        // The bitmap is bounded by the dimension as width and three quarters of it as height; for
        // example, 400 px allows 400 by 300.
        return BitmapUtil.makeBitmap(photoData, size, (int) (size * 0.75f), 0);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    void bindCaptureProcessWithShutterButton(Mode mode, ModeConfiguration.ShutterButtonAnimatable animatable,
                                                     String modeName) {
        // Null arguments skip binding without error.
        if (mode == null || animatable == null || modeName == null) {
            return;
        }
        int id = -1;
        // Maps the six supported mode class names to ids; any other name leaves -1, and then
        // nothing is bound.
        switch (modeName) {
            case "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode":
                id = 0;
                break;
            case "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode":
                id = 1;
                break;
            case "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode":
                id = 2;
                break;
            case "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode":
                id = 3;
                break;
            case "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode":
                id = 4;
                break;
            case "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode":
                id = 5;
                break;
            default:
                break;
        }
        if (id == 0 || id == 1 || id == 2 || id == 3 || id == 4 || id == 5) {
            fixDrawableConflict(mode, animatable, modeName);
            CameraCaptureProcessCallback cb = new CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
                    HandlerThreadUtil.runOnMainThread(() -> animatable.startLoading());
                }

                @Override
                public void onCapturePostProcessCompleted() {
                    HandlerThreadUtil.runOnMainThread(() -> animatable.completeLoading());
                }

                @Override
                public void onCapturePostProcessCanceled() {
                    HandlerThreadUtil.runOnMainThread(() -> animatable.completeLoading());
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure captureFailure) {
                    // A failure posts start and then complete, in that order, so the loading
                    // sequence still ends.
                    HandlerThreadUtil.runOnMainThread(() -> animatable.startLoading());
                    HandlerThreadUtil.runOnMainThread(() -> animatable.completeLoading());
                }
            };
            mode.getCaptureFlow().addCaptureProcessCallback(cb);
        }
    }

    private void fixDrawableConflict(Mode mode, ModeConfiguration.ShutterButtonAnimatable shutterButtonFunction,
                                     String modeName) {
        // Only the two video modes get the pre-capture gate.
        if (modeName.equals("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode")
                || modeName.equals("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode")) {

            mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {

                @Override
                public int getRank() {
                    return 0;
                }

                @Override
                public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
                    // Capture is cancelled when the button drawable is an ArVideoDrawable whose
                    // type is not 1; any other drawable lets capture go ahead.
                    if (shutterButtonFunction instanceof ArVideoDrawable && ((ArVideoDrawable)
                            shutterButtonFunction).getType() != 1) {
                        promise.cancel();
                    } else {
                        promise.done();
                    }
                }
            });
        }
    }

    /**
     * Builds a fixed-width trailer; with the text RECTIFY_123456 (14 characters) the loop adds 6
     * spaces, and a text of 20 or more characters gets none.
     */
    private static String getTag(long jpegLength) {
        String tag = LogHelper.concat("RECTIFY_", jpegLength);
        StringBuilder sb = new StringBuilder(EXIF_TAG_LENGTH);
        sb.append(tag);
        for (int i = 0, len = EXIF_TAG_LENGTH - sb.length(); i < len; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private byte[] processExtraFormat(byte[] originalPhoto, byte[] processedPhoto, ContentValues mediaStoreValues,
                                      EpCaptureData.Format format) {
        byte[] rectifyPhoto = processedPhoto;
        // Only the document-scan format gets the combined layout; other formats pass straight
        // through.
        if (!EpCaptureData.Format.DOCUMENT_SCAN.equals(format)) {
            return rectifyPhoto;
        }

        Log timer = Log.begin(TAG, "processExtraFormat " + format);
        HwMnoteInfo info = new HwMnoteInfo(false, 15);
        // With mode output, the original's EXIF is copied onto it; without it, the original itself
        // gets the note info and becomes the leading part.
        if (rectifyPhoto != null) {
            rectifyPhoto = ExifUtil.copyJpegExif(originalPhoto, rectifyPhoto, info);
        } else {
            rectifyPhoto = ExifUtil.addHwMnoteInfo(originalPhoto, info);
        }
        if (rectifyPhoto != null) {
            byte[] tag = getTag(originalPhoto.length).getBytes(StandardCharsets.ISO_8859_1);
            // Layout is the leading JPEG, then the whole original, then the tag; for example,
            // 300000 leading bytes, a 500000-byte original and a 20-byte tag give 800020 bytes,
            // with the original starting at offset 300000.
            byte[] ddpJpeg = Arrays.copyOf(rectifyPhoto, originalPhoto.length + rectifyPhoto.length + tag.length);
            System.arraycopy(originalPhoto, 0, ddpJpeg, rectifyPhoto.length, originalPhoto.length);
            System.arraycopy(tag, 0, ddpJpeg, rectifyPhoto.length + originalPhoto.length, tag.length);
            rectifyPhoto = ddpJpeg;
            // Stores the original's byte length, the same number encoded in the trailer.
            mediaStoreValues.put("hw_rectify_offset", originalPhoto.length);
        }
        timer.end();
        return rectifyPhoto;
    }

    private byte[] processExif(byte[] originalPhoto, byte[] processedPhoto) {
        Log timer = Log.begin(TAG, "processExif");

        ExifInterface originalExif = new ExifInterface();
        try {
            // A read failure is only logged; writing then goes ahead with whatever EXIF was read.
            originalExif.readExif(originalPhoto);
            // Drops the embedded thumbnail so that the original's preview image is not carried
            // onto the processed photo.
            originalExif.removeCompressedThumbnail();
        } catch (IOException e) {
            Log.warn(TAG, LogHelper.startBuilder("readExif failed.").append(System.lineSeparator()).append(e
                    .getClass()).toString());
        }

        ByteArrayOutputStream rectifyBos = new ByteArrayOutputStream();
        OutputStream writeJpeg = null;
        try {
            // Writes the processed JPEG with the original's EXIF into the buffer; the returned
            // bytes are whatever the buffer holds afterwards.
            writeJpeg = originalExif.writeExif(processedPhoto, rectifyBos);
        } catch (IOException e) {
            Log.warn(TAG, LogHelper.startBuilder("write exif failed.").append(System.lineSeparator()).append(e
                    .getClass()).toString());
        }
        byte[] rectifyPhoto =  rectifyBos.toByteArray();
        FileUtil.closeSilently(writeJpeg);
        timer.end();
        return rectifyPhoto;
    }
}
