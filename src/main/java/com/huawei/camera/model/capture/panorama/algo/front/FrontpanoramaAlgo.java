/*
 * Loads two native panorama libraries once per class load and wraps a native front-camera panorama
 * engine whose handle is the public field mNative. The nested classes carry parameters and results
 * to and from the native calls. Every instance call except creatProcess returns -1 without calling
 * native code while mNative is 0, its initial value and the value creatProcess writes back after a
 * negative result. destroy is static and calls native code with no handle check.
 */
package com.huawei.camera.model.capture.panorama.algo.front;

import android.util.Log;

import java.nio.ByteBuffer;

public class FrontpanoramaAlgo {
	/**
	 * Nothing in this class sets it nonzero; the guards below treat 0 as meaning there is no
	 * engine.
	 */
	public long mNative = 0;
	private static boolean mFrontPanoramaLoaded = false;

	static {
		loadFrontPanoramaLib();
	}

	private static void loadFrontPanoramaLib() {
		// Once the flag is true later calls do nothing, while after a failure
		// isFrontPanoramaSupported tries the load again.
		if (!mFrontPanoramaLoaded) {
			try {
				System.loadLibrary("jni_front_panorama_camera");
				System.loadLibrary("HW_Pano_f");
				// Set only after both loads return, so a failure in the second library reports
				// unsupported even if the first one loaded.
				mFrontPanoramaLoaded = true;
			} catch (UnsatisfiedLinkError e) {
				mFrontPanoramaLoaded = false;
				Log.e("FrontpanoramaAlgo", "Load lib failed!");
			}
		}
	}

	public static boolean isFrontPanoramaSupported() {
		loadFrontPanoramaLib();
		return mFrontPanoramaLoaded;
	}

	public int creatProcess(InputParam inputPara) {
		int ret = -1;
		ret = nativeCreateProcess(inputPara);
		// A negative native result clears the handle, so later detect, pre, stitch and delete
		// calls return -1.
		if (ret < 0) {
			mNative = 0;
		}
		return ret;
	}

	public int detectProcess(byte[] previewAdress, SensorInfo sensorInfo,
			DetectInfo detecInfo) {
		int ret = -1;
		if (mNative != 0) {
			ret = nativeDetectProcess(previewAdress, sensorInfo, detecInfo);
		}
		return ret;
	}

	public int preProcess(byte[] previewAdress) {
		int ret = -1;
		if (mNative != 0) {
			ret = nativePreProcess(previewAdress);
		}
		return ret;
	}

	public int stitchProcess(OutputInfo outputInfo) {
		int ret = -1;
		if (mNative != 0) {
			ret = nativeStitchProcess(outputInfo);
		}
		return ret;
	}

	public int deleteProcess() {
		int ret = -1;
		if (mNative != 0) {
			ret = nativeDeleteProcess();
		}
		return ret;
	}

	public static void destroy() {
		nativeDestroy();
	}

	public static native void nativeDestroy();

	public native int nativeCreateProcess(InputParam inputPara);

	public native int nativeDetectProcess(byte[] previewAdress,
			SensorInfo sensorInfo, DetectInfo detecInfo);

	public native int nativePreProcess(byte[] previewAdress);

	public native int nativeStitchProcess(OutputInfo outputInfo);

	public native int nativeDeleteProcess();

	public static class DetectInfo {
		int iExitFlag;
		int iVertMoveStatus;
		int iHoriMoveStatus;
		int iSavePhotoFlag;
		int iPrePhotoAvailble;
		int iFinishPhotoFlag;
		ByteBuffer pucPrePhotoImg;
		float ftDelatTheaXY;
		float ftDelatTheaZY;
		float ftDeltaX;
		float ftDeltaY;
	};

	public static class OutputInfo {
		int iWidth;
		int iHeight;
		int iBadStitch;
		int iValidFlag;
		ByteBuffer pucResultImg;
	}

	public static class InputParam {
		int iPhotoWidth;
		int iPhotoHeight;
		int iPanoPreviewWidth;
		int iPanoPreviewHeight;
		int iDetectWidth;
		int iDetectHeight;
		int ePicDetectPanoType;
		int ePicDetectRotateType;
		int eImgSizeCoef;
		int ePicDetectType;
		int ePicStitchType;
		int ePicStitchPanoType;
		int ePicStitchRotateType;
		int ePicStitchPanoMirrorTpye;
		String pucPath;

	};

	public static class SensorInfo {
		int bSensorVaild;
		float ZYThea;
		float XYThea;
		float orgY;
	};
}
