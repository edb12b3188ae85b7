/*
 * Turns one preview frame into a face registration for a given step. registerFace stores the step
 * index and callback, then asks the context for a preview capture. The frame callback rotates the
 * YUV data upright, swaps width and height for quarter turns, and hands the frame to the engine.
 * On success at step 0 it saves the frame to disk, and it reports every result. resume creates the
 * engine using the same rotation rule, so its dimensions match later frames, and pause destroys
 * it.
 */
package com.huawei.camera2.function.meiwo.beautyme;

import android.graphics.ImageFormat;
import android.util.Size;

import com.huawei.camera.model.capture.beautyme.BeautyMeImpl;
import com.huawei.camera.model.capture.beautyme.IMeiwo;
import com.huawei.camera2.function.meiwo.IMeiwoCaptureCallback;
import com.huawei.camera2.function.meiwo.IMeiwoContext;
import com.huawei.camera2.function.meiwo.MeiwoUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.RotationUtil;

/**
 * Class RegisterFaceService deals with capture on register face mode.
 */
public class RegisterFaceService {
    private IMeiwo mBeautyMe;
    private int mFaceIndex;
    private RegisterFaceCallback mRegisterFaceCallback;
    private IMeiwoContext mMeiwoContext;

    /**
     * Runs on whatever thread delivers the frame, which is why the component re-posts the result
     * to the UI thread.
     */
    private IMeiwoCaptureCallback mPreviewCallback = new IMeiwoCaptureCallback() {

        @Override
        public void onPreviewFrame(byte[] frame) {
            // Frames that arrive before any registerFace call set a callback are ignored.
            if (mRegisterFaceCallback != null) {
                Size previewSize = mMeiwoContext.getPreviewSize();
                int rotate = mMeiwoContext.getOrientation();
                int width = previewSize.getWidth();
                int height = previewSize.getHeight();
                byte[] previewFrame;

                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    // Landscape products shift the orientation by 270 degrees, so 90 becomes 0 and
                    // 0 becomes 270.
                    rotate = (rotate + 270) % 360;
                }

                if (mMeiwoContext.isFrontCamera()) {
                    // The front camera rotates the opposite way, so 90 becomes 270; 0 passes 360.
                    previewFrame = RotationUtil.rotateYuv(frame, width, height, 360 - rotate);
                } else {
                    previewFrame = RotationUtil.rotateYuv(frame, width, height, rotate);
                }

                // A quarter turn swaps the dimensions: 1440x1080 at 90 degrees becomes 1080x1440,
                // which is what the engine is told.
                if (rotate == 90 || rotate == 270) {
                    int temp = width;
                    width = height;
                    height = temp;
                }
                boolean isSuccess = mBeautyMe.registerFace(1, mFaceIndex,
                        previewFrame, width, height);

                // Only the first step's frame is written to disk, and only when registration
                // succeeded.
                if (isSuccess && mFaceIndex == 0) {
                    saveYuv(1, mFaceIndex, previewFrame, ImageFormat.NV21,
                            width, height);
                }

                mRegisterFaceCallback.onRegisterFace(isSuccess);
            }
        }
    };

    public RegisterFaceService(IMeiwoContext meiwoContext) {
        mBeautyMe = BeautyMeImpl.instance();
        mMeiwoContext = meiwoContext;
    }

    /**
     * The whole directory is deleted first, so at most the latest saved frame remains there.
     */
    private void saveYuv(int semantics, int faceIndex, byte[] imageData, int format, int width, int height) {
        String filamentName = genFileName(semantics, faceIndex, format, width, height);
        String filamentPath = MeiwoUtil.getFaceYuvDirectory(mMeiwoContext.getContext())
                + File.separator;
        FileUtil.deleteDir(new File(filamentPath));
        FileUtil.writeFileWithCheck(imageData, filamentPath + filamentName, 1);
    }

    private String genFileName(int semantics, int faceIndex, int format, int width, int height) {
        // For example, semantics 1, index 0, NV21 (17) and 1080x1440 produce "1_0_17_1080_1440".
        return new StringBuffer()
                .append(semantics)
                .append("_")
                .append(faceIndex)
                .append("_")
                .append(format)
                .append("_")
                .append(width)
                .append("_")
                .append(height).toString();
    }

    /**
     * Registers the face at the given index from the next preview frame.
     *
     * @param faceIndex face index
     * @param callback  interface callback
     */
    public void registerFace(int faceIndex, RegisterFaceCallback callback) {
        // A null callback makes the call do nothing; otherwise the capture is requested and the
        // result comes through mPreviewCallback.
        if (callback != null && mFaceIndex >= 0) {
            mRegisterFaceCallback = callback;
            mFaceIndex = faceIndex;
            mMeiwoContext.capturePreview(mPreviewCallback);
        }
    }

    /**
     * Applies the same landscape shift and quarter-turn swap as the frame path, so the engine is
     * created with the dimensions of the frames it will receive.
     */
    public void resume() {
        Size previewSize = mMeiwoContext.getPreviewSize();
        int rotate = mMeiwoContext.getOrientation();
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            rotate = (rotate + 270) % 360;
        }
        int width = previewSize.getWidth();
        int height = previewSize.getHeight();

        if (rotate == 90 || rotate == 270) {
            int temp = width;
            width = height;
            height = temp;
        }
        BeautyMeImpl.instance().createMeiwo(width, height);
    }

    public void pause() {
        BeautyMeImpl.instance().destoryMeiwO();
    }

    public interface RegisterFaceCallback {
        void onRegisterFace(boolean result);
    }

}
