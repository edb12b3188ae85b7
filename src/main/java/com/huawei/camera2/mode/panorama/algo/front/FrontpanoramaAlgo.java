package com.huawei.camera2.mode.panorama.algo.front;

import com.huawei.camera2.utils.Log;

import java.nio.ByteBuffer;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

public class FrontpanoramaAlgo {
    /**
     * TAG
     */
    private final static String TAG = "OSGI_NCAM_" + FrontpanoramaAlgo.class.getSimpleName();

    /**
     * Non-zero means a native process exists. The wrappers return -1 without calling native code
     * while it is 0.
     */
    public long mNative = 0;

    @SuppressWarnings("URF_UNREAD_FIELD")
    public static class InputParam {
        String pucPath;
        int iPhotoWidth;
        int iPhotoHeight;
        int iPanoPreviewWidth;
        int iPanoPreviewHeight;
        int iDetectWidth;
        int iDetectHeight;
        int ePicStitchPanoType;
        int ePicStitchType;
        int ePicStitchRotateType;
        int ePicDetectPanoType;
        int ePicDetectType;
        int ePicDetectRotateType;
        int eImgSizeCoef;
        int ePicStitchPanoMirrorTpye;
    }

    @SuppressWarnings({"UWF_UNWRITTEN_FIELD", "UUF_UNUSED_FIELD"})
    public static class OutputInfo {
        ByteBuffer pucResultImg;
        int iWidth;
        int iHeight;
        int iValidFlag;
    }

    @SuppressWarnings("URF_UNREAD_FIELD")
    public static class SensorInfo {
        float XYThea;
        float ZYThea;
        int bSensorVaild;
        float orgY;
    }

    @SuppressWarnings("UUF_UNUSED_FIELD")
    public static class DetectInfo {
        int iSavePhotoFlag;

        float ftDelatTheaXY;
        float ftDelatTheaZY;
        float ftDeltaX;
        float ftDeltaY;
    }

    /**
     * native method
     *
     * @param inputPara InputParam
     * @return int
     */
    public native int nativeCreateProcess(InputParam inputPara);

    /**
     * native method
     *
     * @param pucData byte[]
     * @param sensorInfo SensorInfo
     * @param detecInfo DetectInfo
     * @return int
     */
    public native int nativeDetectProcess(byte[] pucData, SensorInfo sensorInfo,
                                          DetectInfo detecInfo);

    /**
     * native method
     *
     * @param dataPic byte[]
     * @return int
     */
    public native int nativePreProcess(byte[] dataPic);

    /**
     * native method
     *
     * @param outputInfo OutputInfo
     * @return int
     */
    public native int nativeStitchProcess(OutputInfo outputInfo);

    /**
     * native method
     *
     * @return int
     */
    public native int nativeDeleteProcess();

    /**
     * <ul>
     * <li>creat process need native</li>
     * </ul>
     *
     * @param inputPara InputParam
     * @return int
     */
    public int creatProcess(InputParam inputPara) {
        Log.begin(TAG, "creatProcess");
        int ret = nativeCreateProcess(inputPara);
        // A negative result leaves no usable process, so the handle is zeroed. On success the
        // handle is expected to be set by the native side.
        if (ret < 0) {
            mNative = 0;
        }
        Log.d(TAG, "creatProcess ret == " + ret);
        return ret;
    }

    /**
     * <ul>
     * <li>detect process need native</li>
     * </ul>
     *
     * @param yuv           byte[]
     * @param sensorInfo    SensorInfo
     * @param output        DetectInfo
     * @return int
     * */
    public int detectProcess(byte[] yuv, SensorInfo sensorInfo, DetectInfo output) {
        int ret = -1;
        if (mNative != 0) {
            ret = nativeDetectProcess(yuv, sensorInfo, output);
        }
        return ret;
    }

    /**
     * <ul>
     * <li>picture pre process need native</li>
     * </ul>
     *
     * @param dataPic byte[]
     * @return int
     */
    public int preProcess(byte[] dataPic) {
        int ret = -1;
        if (mNative != 0) {
            Log.begin(TAG, "nativePreProcess");
            ret = nativePreProcess(dataPic);
            Log.end(TAG, "nativePreProcess");
        }
        return ret;
    }

    /**
     * <ul>
     * <li>picture stitch process need native</li>
     * </ul>
     *
     * @param output OutputInfo
     * @return int
     */
    public int stitchProcess(OutputInfo output) {
        int ret = -1;
        if (mNative != 0) {
            ret = nativeStitchProcess(output);
        }
        return ret;
    }

    /**
     * <ul>
     * <li>delete process need native</li>
     * </ul>
     *
     * @return int
     */
    public int deleteProcess() {
        // Returns -1 when there is nothing to delete. After a delete the handle is 0, so a second
        // call does nothing.
        int ret = -1;
        if (mNative != 0) {
            ret = nativeDeleteProcess();
            mNative = 0;
        }
        return ret;
    }

}
