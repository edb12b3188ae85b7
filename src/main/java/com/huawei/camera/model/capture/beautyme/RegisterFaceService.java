/*
 * Registers faces from single preview frames and manages the face engine's lifetime. resume()
 * creates the engine at the display-oriented preview size, and pause() destroys it. registerFace()
 * stores the callback and step index and asks the camera for one preview frame. The frame handler
 * rotates it upright, passes it to the engine, saves the first successful frame to disk and
 * reports the result.
 */
package com.huawei.camera.model.capture.beautyme;

import android.hardware.Camera;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.parameter.DisplayOrientationParameter;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.YUVUtil;

import java.io.File;

public class RegisterFaceService {

    private CameraContext mCameraContext;
    private RegisterFaceCallback mRegisterFaceCallback;
    private IMeiwo mBeautyMe;
    private int mFaceIndex;

    /**
     * Runs once per registerFace request, because it is installed as a one-shot preview callback.
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (mRegisterFaceCallback != null) {
                Camera.Parameters param = camera.getParameters();
                Camera.Size size = param.getPreviewSize();
                int orientation = mCameraContext.getParameter(DisplayOrientationParameter.class).get();
                int width = size.width;
                int height = size.height;

                byte[] rotatedByte;
                if (mCameraContext.getParameter(CameraIdParameter.class).isFrontCamera()) {
                    // The front camera uses the complementary angle. For example, an orientation
                    // of 90 rotates the front image by 270.
                    rotatedByte = YUVUtil.rotateYuv(data, width, height, 360 - orientation);
                } else {
                    rotatedByte = YUVUtil.rotateYuv(data, width, height, orientation);
                }

                // a portrait rotation swaps the frame dimensions
                int imgWidth;
                if (orientation == 90 || orientation == 270) {
                    imgWidth = height;
                    // After this swap, height holds the original width. Example: a 1280x720
                    // preview at 90 degrees is registered as 720x1280.
                    height = width;
                } else {
                    imgWidth = width;
                }

                boolean isRegisterSuc = mBeautyMe.registerFace(1, mFaceIndex, rotatedByte, imgWidth, height);
                if (isRegisterSuc) {
                    // Only the first step's frame is kept on disk.
                    if (mFaceIndex == 0) {
                        saveYuv(1, mFaceIndex, rotatedByte, param.getPreviewFormat(), imgWidth, height);
                    }
                }
                mRegisterFaceCallback.onRegisterFace(isRegisterSuc);
            }
        }
    };

    /**
     * Files go under ".face_yuv" in the app files directory. Clearing it first leaves only the
     * newest frame there.
     */
    private void saveYuv(int faceNum, int index, byte[] yuvData, int format, int wight, int hight) {
        String fileName = genFileName(faceNum, index, format, wight, hight);
        String path = mCameraContext.getActivity().getFilesDir() + File.separator + ".face_yuv" + File.separator;
        FileUtil.deleteDir(new File(path)); // delete dir & files
        FileUtil.writeFile(yuvData, path + fileName);
    }

    /**
     * Joins the values with underscores. Example: face 1, index 0, NV21 format (17), 720x1280
     * gives "1_0_17_720_1280".
     */
    private String genFileName(int faceNum, int index, int format, int wight, int hight) {
        return new StringBuffer().append(faceNum).append("_").append(index).append("_").append(format).append("_").append(wight).append("_").append(hight)
                .toString();
    }

    public RegisterFaceService(CameraContext cameraContext) {
        mBeautyMe = BeautyMeImpl.instance();
        mCameraContext = cameraContext;
    }

    public void registerFace(int faceIndex, RegisterFaceCallback callback) {
        if (callback == null || mFaceIndex < 0) {
            return;
        }
        mRegisterFaceCallback = callback;
        mFaceIndex = faceIndex;
        ((CameraManager) mCameraContext)._setOneShotPreviewCallback(mPreviewCallback);
    }

    /**
     * Must run before registerFace. The engine is sized to match the upright frames the preview
     * callback produces, with width and height swapped for 90 and 270.
     */
    public void resume() {
        Camera.Size size = mCameraContext.getParameter(PreviewSizeParameter.class).get();
        int orientation = mCameraContext.getParameter(DisplayOrientationParameter.class).get();

        int width = size.width;
        int height = size.height;
        if (orientation == 90 || orientation == 270) {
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
        void onRegisterFace(boolean isRegisterSuc);
    }
}
