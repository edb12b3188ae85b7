/*
 * Runs a three-picture front-camera panorama. Each preview frame is copied into a detection buffer
 * and passed, with orientation-sensor angles, to FrontpanoramaAlgo. The detection result decides
 * whether to capture a still, update the guidance UI or report the shot out of bounds. Each
 * captured still goes to the algorithm's preProcess; once the third arrives, savePanoramaPicture
 * stitches them, optionally beautifies the result, encodes it from NV21 to JPEG, rotates it for
 * upside-down shots, and writes and registers the file. mSyncObj guards the buffers and
 * mShouldIgnorPreview, which the preview callback and the public calls share.
 */
package com.huawei.camera.model.capture.panorama.algo.front;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.location.Location;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.RawCaptureRequest;
import com.huawei.camera.device.request.Request;
import com.huawei.camera.device.request.SetPreviewCallbackWithBufferRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.beautyme.BeautyMeImpl;
import com.huawei.camera.model.capture.panorama.algo.StillImageData;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;
import com.huawei.camera.model.parameter.DisplayOrientationParameter;
import com.huawei.camera.model.parameter.FrontPanoramaParameter;
import com.huawei.camera.model.parameter.PanoramaThumbnailParameter;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.menu.AbstractBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.LocationParameter;
import com.huawei.camera.model.parameter.menu.MeiwoSettingsParameter;
import com.huawei.camera.model.parameter.menu.MirrorParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.MediaNameUtil;
import com.huawei.camera.util.Util;
import com.jalravik.utils.multimedia.JpegHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FrontAlgo {
  private static final String TAG = "CAMERA3_" + FrontAlgo.class.getSimpleName();
  /**
   * True only between a successful creatProcess in startAlgo and finishAlgo, so deleteProcess runs
   * at most once per created process.
   */
  private boolean mAlgoHasCreated = false;
  private int mPreviewWidth;
  private int mPreviewHeight;
  /**
   * Buffer handed to the camera for preview callbacks; it is sized as one YUV 4:2:0 frame, e.g.
   * 1280*720*3/2 = 1,382,400 bytes.
   */
  private byte[] mCameraPreviewBuff;

  /**
   * Receives raw still captures through RawCaptureRequest and is sized like the preview buffer but
   * at picture resolution.
   */
  private byte[] mCameraRawPictureBuff;

  /**
   * Counts stills requested by onDetectSuccess; it doubles as the picture ID, so the third request
   * gets ID 3.
   */
  private int mWillStillPictureNum = 0;
  /**
   * Incremented once per finished capture in doWhenPictureTaken; at 3, registerPreviewCallback
   * stops feeding frames.
   */
  private int mPictureHasTaken = 0;
  /**
   * Frames processed since the last still; reset by init and doWhenPictureTaken.
   */
  private int mPreviewNumHasProcessed = 0;

  private FrontpanoramaAlgo mAlgo;
  private FrontpanoramaAlgo.InputParam mInputPara;
  private FrontpanoramaAlgo.OutputInfo mOutPutInfo;
  private FrontpanoramaAlgo.DetectInfo mDetectInfo;
  private FrontpanoramaAlgo.SensorInfo mSensorInfo;
  /**
   * Reference sensor angles, refreshed on every detection until the first still is requested and
   * then frozen for the rest of the sweep.
   */
  private float mOriginZ2Y = 0;
  private float mOriginX2Y = 0;
  private float mShotOrientation = 0;

  private CameraContext mCameraContext;
  private SensorProcessor mSensorProcess;
  private FrontPanoramaUIProcessor mFrontPanoramaUIProcessor;
  private FrontPanorama mFrontPanorama;
  private byte[] mPreviewDetectBuff;
  private int mPictureWidth;
  private int mPictureHeight;
  /**
   * Guards the buffers and mShouldIgnorPreview against the preview callback running alongside
   * save, capture and teardown.
   */
  private Object mSyncObj = new Object();
  /**
   * When true, preview frames, detection and UI updates are skipped; only startAlgo clears it.
   */
  private boolean mShouldIgnorPreview = false;
  private FrontPanoramaBeautyAlgo mBeautyAlgo = null;
  private FrontPanoramaBeautyAlgo.OutputFaceInfo mBeautyResult = null;
  private int mBeautyLevel = 5;
  /**
   * Frames skipped so far while waiting for the first sensor reading; capped at 10 in the preview
   * callback.
   */
  private int mSensorWaitCount = 0;

  public FrontAlgo(CameraContext cameraContext, FrontPanorama frontPanorama) {
    mCameraContext = cameraContext;
    this.mFrontPanorama = frontPanorama;
  }

  /**
   * Order matters: prepare reads the sizes that init copies into the algorithm input, and
   * startAlgo needs the filled input; returns false if the native process could not be created.
   */
  public boolean start() {
    prepare();
    init();
    boolean success = startAlgo();
    return success;
  }

  private void prepare() {
    PreviewSizeParameter pSizeParameter = mCameraContext.getParameter(PreviewSizeParameter.class);
    mPreviewWidth = pSizeParameter.get().width;
    mPreviewHeight = pSizeParameter.get().height;
    synchronized (mSyncObj) {
      // Buffers survive between sessions; finishAlgo nulls them so the next start reallocates them
      // at the current preview and picture sizes.
      if (mCameraPreviewBuff == null) {
        mCameraPreviewBuff = new byte[mPreviewWidth * mPreviewHeight * 3 / 2];
      }
    }
    // picture size parameter
    PictureSizeParameter picParam = mCameraContext.getParameter(PictureSizeParameter.class);
    mPictureWidth = picParam.getWidth();
    mPictureHeight = picParam.getHeight();
    if (mCameraRawPictureBuff == null) {
      mCameraRawPictureBuff = new byte[mPictureWidth * mPictureHeight * 3 / 2];
    }
    // Counters are reset here and again in init, so each start begins a fresh three-picture sweep.
    mWillStillPictureNum = 0;
    mPictureHasTaken = 0;
    mSensorWaitCount = 0;
  }

  private void init() {
    mAlgo = new FrontpanoramaAlgo();

    if (mInputPara == null) {
      mInputPara = new FrontpanoramaAlgo.InputParam();
    }
    if (mOutPutInfo == null) {
      mOutPutInfo = new FrontpanoramaAlgo.OutputInfo();
    }
    if (mDetectInfo == null) {
      mDetectInfo = new FrontpanoramaAlgo.DetectInfo();
    }
    if (mSensorInfo == null) {
      mSensorInfo = new FrontpanoramaAlgo.SensorInfo();
    }

    // Detection runs at preview resolution, while stitching uses the full picture size set below.
    mInputPara.pucPath = "/system/etc/facerecognition/face_detect_classifiers/";

    mInputPara.iDetectWidth = mPreviewWidth;
    mInputPara.iDetectHeight = mPreviewHeight;
    mInputPara.iPanoPreviewHeight =
        AppUtil.getDimensionPixelSize(2131427357);
    // Keeps a fixed 1.46 width-to-height ratio, e.g. a height of 300 px gives (int) 438.0 = 438.
    mInputPara.iPanoPreviewWidth = (int) (mInputPara.iPanoPreviewHeight * 1.46);
    mInputPara.iPhotoWidth = mPictureWidth;
    mInputPara.iPhotoHeight = mPictureHeight;
    mInputPara.ePicDetectType = 0;
    mInputPara.ePicStitchType = 1;
    mInputPara.ePicDetectPanoType = 3;
    mInputPara.ePicStitchPanoType = 0;
    MirrorParameter mirrorParameter = mCameraContext.getParameter(MirrorParameter.class);
    // Mirror state is read once per start, so a later change to the mirror setting affects only
    // the next session.
    if ("on".equalsIgnoreCase(mirrorParameter.get())) {
      mInputPara.ePicStitchPanoMirrorTpye = 1;
    } else {
      mInputPara.ePicStitchPanoMirrorTpye = 0;
    }
    mInputPara.ePicDetectRotateType = 1;
    mInputPara.ePicStitchRotateType = 1;
    mInputPara.eImgSizeCoef = 2;

    if (mPreviewDetectBuff == null) {
      mPreviewDetectBuff =
          new byte[mInputPara.iDetectWidth * mInputPara.iDetectHeight * 3 / 2];
    }

    if (mSensorProcess != null) {
      mSensorProcess.resetSensor();
    }

    // The UI processor is built once and keeps the mSensorProcess value of that moment, which is
    // null if registerSensor has not yet run.
    if (mFrontPanoramaUIProcessor == null) {
      mFrontPanoramaUIProcessor = new FrontPanoramaUIProcessor(mCameraContext,
          mInputPara, mSensorProcess);
    }
    mFrontPanoramaUIProcessor.initialize();
    mWillStillPictureNum = 0;
    mPreviewNumHasProcessed = 0;
    mPictureHasTaken = 0;
    mSensorWaitCount = 0;

    // Recorded at start and used in saveResultJpeg to rotate the saved panorama by 180 degrees
    // when the shot was taken at orientation 180.
    mShotOrientation =
        mCameraContext.getParameter(ScreenOrientationParameter.class).get();
    if (FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
      AbstractBeautyLevelParameter beautyLevelParam =
          mCameraContext.getParameter(AbstractBeautyLevelParameter.class);
      if (beautyLevelParam != null) {
        mBeautyLevel = Integer.valueOf(beautyLevelParam.get());
      }
    }
  }

  private boolean startAlgo() {
    boolean success = true;
    // A return of 0 means success; only then is the preview flag cleared, so a failed create
    // leaves frames ignored.
    if (0 == mAlgo.creatProcess(mInputPara)) {
      mAlgoHasCreated = true;
      synchronized (mSyncObj) {
        mShouldIgnorPreview = false;
      }
    } else {
      success = false;
    }
    return success;
  }

  public void setIgnorPreview() {
    synchronized (mSyncObj) {
      mShouldIgnorPreview = true;
    }
  }

  public void registerSensor() {
    if (mSensorProcess == null) {
      mSensorProcess = new SensorProcessor();
    }
    // Registration and reset happen only when the device reports the sensor; otherwise
    // needWaitSensorInfo is false and frames are never held back.
    if (mSensorProcess.hasSensor()) {
      mSensorProcess.registerSensor();
      mSensorProcess.resetSensor();
    }
  }

  public void unRegisterSensor() {
    if (mSensorProcess != null) {
      mSensorProcess.unRegisterSensor();
    }
  }

  /**
   * True while a present, registered sensor has not yet delivered a reading; it dereferences
   * mSensorProcess, so registerSensor must have run first.
   */
  private boolean needWaitSensorInfo() {
    boolean ret = false;
    if (mSensorProcess.hasSensor() &&
        mSensorProcess.hasRegistered() &&
        !mSensorProcess.hasGetSensorMessage()) {
      ret = true;
    }
    return ret;
  }

  private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
      synchronized (mSyncObj) {
        if (mShouldIgnorPreview) {
          Log.d(TAG, "need ignor this preview frame and return");
          return;
        }
        // Up to 10 frames are dropped while the sensor is silent; on the 11th the count check
        // fails and detection proceeds without sensor data.
        if (needWaitSensorInfo() && mSensorWaitCount < 10) {
          mSensorWaitCount++;
          // hand the buffer back so the next preview frame can be delivered
          camera.addCallbackBuffer(mCameraPreviewBuff);
          Log.d(TAG, "need wait for sensorInfo and return");
          return;
        }
        // This path hands no buffer back itself; registerPreviewCallback, called from
        // onDetectSuccess and addStillImage, supplies mCameraPreviewBuff again.
        mSensorWaitCount = 0;

        if (0 == mPreviewNumHasProcessed) {
          Log.d(TAG, "receive preview frame now!");
        }

        mPreviewNumHasProcessed++;

        // Detection reads its own copy, so the camera buffer can be reused for the next frame
        // while detection is running.
        fillDetectBuffer(data);

        mFrontPanorama.startDetect();
      }
    }
  };

  private void fillDetectBuffer(byte[] data) {
    // The copy is skipped when the frame is larger than the detection buffer, leaving the previous
    // contents in place; both are sized from the same preview dimensions.
    if (mPreviewDetectBuff != null && mPreviewDetectBuff.length >= data.length) {
      System.arraycopy(data, 0, mPreviewDetectBuff, 0, data.length);
    }
  }

  public void registerPreviewCallback() {
    // After the third picture no more preview frames are requested, since the sweep is complete.
    if (mPictureHasTaken == 3) {
      return;
    }
    synchronized (mSyncObj) {
      if (mCameraPreviewBuff == null) {
        mCameraPreviewBuff = new byte[mPreviewWidth * mPreviewHeight * 3 / 2];
      }
      List<byte[]> list = new ArrayList<byte[]>();
      list.add(mCameraPreviewBuff);
      DeviceManager.instance().sendRequest(new SetPreviewCallbackWithBufferRequest(mPreviewCallback, list));
    }
  }

  /**
   * Returns -1 while frames are ignored, otherwise the native detectProcess result.
   */
  public int detectPreview() {
    synchronized (mSyncObj) {
      if (mShouldIgnorPreview) {
        return -1;
      }
    }

    // Reference angles are captured only before the first still, so they describe the starting
    // pose.
    if (mWillStillPictureNum == 0) {
      mOriginZ2Y = mSensorProcess.getAngleBetweenZ2Y();
      mOriginX2Y = mSensorProcess.getAngleBetweenX2Y();
    }

    // Sensor data is marked valid only when a reading has arrived and both reference angles lie
    // strictly between 80 and 100.
    if (mSensorProcess.hasGetSensorMessage() && isOriginValueCredible((int) mOriginX2Y) &&
            isOriginValueCredible((int) mOriginZ2Y)) {
      mSensorInfo.bSensorVaild = 1;
    } else {
      mSensorInfo.bSensorVaild = 0;
    }
    mSensorInfo.orgY = mSensorProcess.getAngleRotateY();
    mSensorInfo.XYThea = mSensorProcess.getAngleBetweenX2Y();
    mSensorInfo.ZYThea = mSensorProcess.getAngleBetweenZ2Y();

    return mAlgo.detectProcess(mPreviewDetectBuff, mSensorInfo, mDetectInfo);
  }

  public void onDetectFailed() {
    mFrontPanorama.onInterrupt();
  }

  public void onDetectSuccess() {
    // A still is captured only when the algorithm flags the frame and the UI processor judges the
    // offset close enough to the target for the next picture number.
    if (1 == mDetectInfo.iSavePhotoFlag &&
        mFrontPanoramaUIProcessor.curAndUICloseEnough((int) mDetectInfo.ftDeltaX,
            (int) mDetectInfo.ftDeltaY, mWillStillPictureNum)) {

      // Preview callbacks stop before the capture is enabled; addStillImage re-registers them once
      // the still has been consumed.
      unRegisterPreviewCallback();
      mWillStillPictureNum++;
      StillImageData stillImageData = new FrontStillImageData(mWillStillPictureNum);
      mFrontPanorama.onCaptureEnabled(stillImageData);
    } else {
      // ALWAYS CALL IT HERE, REGARDLESS OF ANY SITUATION
      registerPreviewCallback();
      // isCurrentPosSlopOver always returns false before the first still, so the opening frames
      // only update the UI.
      if (isCurrentPosSlopOver((int) mDetectInfo.ftDeltaX, (int) mDetectInfo.ftDeltaY)) {
        if (!mSensorProcess.hasSensor()
            || (isOriginValueCredible((int) mOriginX2Y) && isOriginValueCredible((int) mOriginZ2Y))
            || (mSensorProcess.hasSensor() && !isOriginValueCredible((int) mOriginX2Y))
            || (!isOriginValueCredible((int) mOriginZ2Y))) {
          mFrontPanorama.onOutOfBounder();
        } else {
          updateUIWhenPreview();
        }
      } else {
        updateUIWhenPreview();
      }
    }

  }

  private boolean isOriginValueCredible(int value) {
    // Exclusive bounds, e.g. 90 passes while 80 and 100 fail; callers cast the float angles to int
    // first, so 80.9 becomes 80 and fails.
    return ((value > 80) && (value < 100));
  }

  private void updateUIWhenPreview() {
    synchronized (mSyncObj) {
      if (mShouldIgnorPreview) {
        return;
      }
    }
    // The frame count, capture counts and frozen reference angles let the UI processor place its
    // guidance for the current step.
    mFrontPanoramaUIProcessor.updateUIWhenPreview(mPreviewNumHasProcessed, mPictureHasTaken,
        mWillStillPictureNum, mDetectInfo, mOriginX2Y, mOriginZ2Y);
  }

  void unRegisterPreviewCallback() {
    DeviceManager.instance().sendRequest(new SetPreviewCallbackWithBufferRequest(null, null));
  }

  public void addStillImage(StillImageData data) {
    synchronized (mSyncObj) {
      // The cast requires the still data created in onDetectSuccess; preProcess receives the bytes
      // before clear releases them.
      FrontStillImageData stilldata = (FrontStillImageData) data;
      mAlgo.preProcess(stilldata.getBytes());
      stilldata.clear();
      registerPreviewCallback();
    }
  }

  public boolean needFinishAndSave(FrontStillImageData stillImageData) {
    boolean ret = false;
    // Picture IDs count from 1 in onDetectSuccess, so ID 3 marks the last still of the sweep.
    if (stillImageData.getPictureID() == 3) {
      ret = true;
    }
    return ret;
  }

  private boolean isCurrentPosSlopOver(int deltaX, int deltaY) {
    if (mWillStillPictureNum <= 0) {
      return false;
    }
    return mFrontPanoramaUIProcessor.isCurrentPosSlopOver(deltaX, deltaY, (int) mOriginX2Y,
        (int) mOriginZ2Y);
  }

  public void savePanoramaPicture() {
    synchronized (mSyncObj) {
      // Stitching and the flag check share the lock, so a concurrent finishAlgo cannot delete the
      // process mid-stitch.
      int ret = mAlgo.stitchProcess(mOutPutInfo);
      if (ret != 0 || mShouldIgnorPreview) {
        // show error info
        Log.e(TAG, String.format("[FrontAlgo] stitchProcess -> 0x%x", ret));
        // The panorama-saved callback fires even when stitching fails, so the caller is notified
        // in every outcome.
        mFrontPanorama.onPanoramaSaved(); // anyway
        return;
      }
      // Setting the flag before leaving the lock keeps preview frames from reaching detection
      // while the file is being written.
      mShouldIgnorPreview = true;
    }
    long sessionDate = System.currentTimeMillis();
    String fileName = MediaNameUtil.createJpegName(sessionDate);
    String filePath =
        StorageLocationManager.instance().getCurrentDirectory() + "/" + fileName + ".jpg";
    // A valid flag of 1 is required to write the file; otherwise only a log entry is made, but the
    // saved callback and the storage refresh still run.
    if (mOutPutInfo.iValidFlag == 1) {
      saveResultJpeg(filePath);
    } else {
      Log.e(TAG, String.format("[FrontAlgo] OutPutInfo.iValidFlag -> 0x%x", mOutPutInfo.iValidFlag));
    }
    mFrontPanorama.onPanoramaSaved();
    StorageLocationManager.instance().updateStorageSpace();
  }

  private boolean doBeauty(byte[] rawYuvImage, int width, int height, int level) {
    boolean ret = false;
    // New native instances are created on every call; the result is true only when startFaceBeauty
    // returns 0, and mBeautyResult then holds the beautified image.
    if (FrontPanoramaBeautyAlgo.isFrontPanoramaBeautySupported()) {
      mBeautyAlgo = new FrontPanoramaBeautyAlgo();
      mBeautyResult = new FrontPanoramaBeautyAlgo.OutputFaceInfo();
      ret = (mBeautyAlgo.startFaceBeauty(rawYuvImage, width, height, level, mBeautyResult) == 0);
    }
    return ret;
  }

  // Meiwo for OCB
  private byte[] doBeautyForOCB(byte[] yuvImageByte, int width, int height, int beautyLevel) {
    // Without beauty support the input array is returned unchanged; the smile option is on only
    // when the settings parameter equals "on" exactly.
    if (FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
      MeiwoSettingsParameter meiwoParameter =
          mCameraContext.getParameter(MeiwoSettingsParameter.class);
      boolean needSmileSelfie =
          meiwoParameter != null
              && "on".equals(meiwoParameter.get());
      yuvImageByte =
          BeautyMeImpl.instance().processForPanorama(0, yuvImageByte, ImageFormat.NV21, width,
              height, needSmileSelfie, beautyLevel);
    }
    return yuvImageByte;
  }

  private Bitmap getResultBitMap(byte[] jpegimageBytes) {
    return Util.makeBitmap(jpegimageBytes, 250000);
  }

  private void openBeauty() {
    if (BeautyMeImpl.instance().isBeautyMeSupported()) {

      Camera.Size previewSize =
          mCameraContext.getParameter(PreviewSizeParameter.class).get();
      int previewOrientation =
          mCameraContext.getParameter(DisplayOrientationParameter.class).get();
      int width = previewSize.width;
      int height = previewSize.height;
      // BeautyMeImpl is initialised in display orientation, so a 1280x720 preview at 90 or 270
      // degrees is created as 720x1280.
      if (previewOrientation == 90 || previewOrientation == 270) {
        int temp = width;
        width = height;
        height = temp;
      }
      BeautyMeImpl.instance().createMeiwo(width, height);
    }
  }

  private void destroyBeauty() {
    if (BeautyMeImpl.instance().isBeautyMeSupported()) {
      BeautyMeImpl.instance().destoryMeiwO();
    }
  }

  private void saveResultJpeg(String filePath) {
    ByteBuffer resultImage = mOutPutInfo.pucResultImg;
    int width = mOutPutInfo.iWidth;
    int height = mOutPutInfo.iHeight;
    if (resultImage != null) {
      // The array takes limit bytes starting at the current position; clear then resets the
      // position so the native buffer can be read again.
      byte[] yuvImageBytes = new byte[resultImage.limit()];
      resultImage.get(yuvImageBytes);
      resultImage.clear();
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      // BeautyMeImpl takes precedence; FrontPanoramaBeautyAlgo is used only when it is absent, and
      // if its beautification fails the stitched bytes are kept.
      if (BeautyMeImpl.instance().isBeautyMeSupported()) {
        openBeauty();
        yuvImageBytes = doBeautyForOCB(yuvImageBytes, width, height, mBeautyLevel);
        destroyBeauty();
      } else if (FrontPanoramaBeautyAlgo.isFrontPanoramaBeautySupported()) {
        boolean beautyRet = doBeauty(yuvImageBytes, width, height, mBeautyLevel);
        if (beautyRet) {
          ByteBuffer beautyByteBuffer = mBeautyResult.yuvBeautyImage;
          yuvImageBytes = new byte[beautyByteBuffer.limit()];
          beautyByteBuffer.get(yuvImageBytes);
          beautyByteBuffer.clear();
        }
        if (FrontPanoramaBeautyAlgo.isFrontPanoramaBeautySupported()) {
          if (mBeautyAlgo != null) {
            mBeautyAlgo.endFaceBeauty();
          }
        }
      }
      // The stitched and beautified bytes are treated as NV21 and compressed at quality 100 over
      // the whole frame.
      YuvImage yuvImage = new YuvImage(yuvImageBytes, ImageFormat.NV21, width, height, null);
      yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, os);
      byte[] jpegData = os.toByteArray();
      try {
        os.close();
      } catch (Exception e) {
        e.printStackTrace();
      }

      // For orientation 180 the JPEG is decoded, rotated 180 degrees and re-encoded for both the
      // thumbnail and the file; otherwise the encoded bytes are written directly.
      if (mShotOrientation != 180) {
        setResultBitMap(getResultBitMap(jpegData));
        writeFile(filePath, jpegData);
      } else {
        try {
          // set a preview bitmap in config parameter.
          Bitmap tempResultBitmap = getResultBitMap(jpegData);
          // A failed decode returns early, so no file is written and EXIF tagging and media
          // registration are skipped.
          if (tempResultBitmap == null) {
            return;
          }

          Matrix matrix = new Matrix();
          matrix.reset();
          matrix.postRotate(180);
          setResultBitMap(Bitmap.createBitmap(tempResultBitmap, 0, 0, tempResultBitmap.getWidth(),
              tempResultBitmap.getHeight(), matrix, true));

          // rotate jpeg format
          File resultFile = new File(filePath);
          Bitmap tempFileBitMap = Util.makeBitmap(jpegData, width * height);
          if (tempFileBitMap == null) {
            return;
          }

          tempFileBitMap =
              Bitmap.createBitmap(tempFileBitMap, 0, 0, tempFileBitMap.getWidth(),
                  tempFileBitMap.getHeight(), matrix, true);
          FileOutputStream out = new FileOutputStream(resultFile);
          BufferedOutputStream bos = new BufferedOutputStream(out);
          tempFileBitMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
          bos.flush();
          bos.close();
          out.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // EXIF location is added and the file is registered with orientation 0, since any rotation
      // has already been baked into the pixels.
      Location location = mCameraContext.getParameter(LocationParameter.class).getCurrentLocation();
      JpegHandler.setExifData(filePath, location, 0);
      ActivityUtil.addImageExternal(mCameraContext.getActivity().getContentResolver(), filePath,
          "image/jpeg", 0, location);
    }
  }

  private void setResultBitMap(Bitmap bitmap) {
    Bitmap temp = null;
    if (bitmap != null) {
      // A null bitmap still reaches the parameter as a null image with the thumbnail flag set.
      temp = Bitmap.createBitmap(bitmap);
    }
    PanoramaThumbnailParameter thumbnailParameter =
        mCameraContext.getParameter(PanoramaThumbnailParameter.class);
    thumbnailParameter.setResultImage(temp);
    thumbnailParameter.setNeedShowThumbnail(true);
    mCameraContext.setParameter(thumbnailParameter, true);
  }

  private void writeFile(String path, byte[] data) {
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(path);
      out.write(data);
    } catch (Exception e) {
      Log.e(TAG, "Failed to write data", e);
    } finally {
      try {
        out.close();
      } catch (Exception e) {
      }
    }
  }

  public void finishAlgo() {
    // The teardown runs only once per created process; later calls do nothing until start succeeds
    // again.
    if (mAlgoHasCreated) {
      synchronized (mSyncObj) {
        mAlgo.deleteProcess();
        mShouldIgnorPreview = true;
        mAlgoHasCreated = false;

        FrontPanoramaParameter algoParameter =
            mCameraContext.getParameter(FrontPanoramaParameter.class);
        algoParameter.clear();
        algoParameter.setAnimationInfo(null);
        algoParameter.setNeedShowAnimation(false);
        mCameraContext.setParameter(algoParameter, true);
        // Dropping the buffers lets prepare, registerPreviewCallback and takePicture reallocate
        // them at the current sizes on the next session.
        mCameraRawPictureBuff = null;
        mCameraPreviewBuff = null;
        mPreviewDetectBuff = null;
        // clearUI clears the parameter again and also sets the hint and frees UI processor
        // resources.
        clearUI();
      }
    }
  }

  public void clearUI() {
    FrontPanoramaParameter algoParameter =
        mCameraContext.getParameter(FrontPanoramaParameter.class);
    algoParameter.clear();
    algoParameter.setHintID(2131493250);
    algoParameter.setAnimationInfo(null);
    algoParameter.setNeedShowAnimation(false);
    mCameraContext.setParameter(algoParameter, true);

    if (mFrontPanoramaUIProcessor != null) {
      mFrontPanoramaUIProcessor.clearResource();
    }
  }

  public void doWhenPictureTaken() {
    // Resetting the frame count means the UI counts frames from the latest picture; the taken
    // count gates registerPreviewCallback once it reaches 3.
    mPreviewNumHasProcessed = 0;
    mPictureHasTaken++;
    mFrontPanoramaUIProcessor.updateUIWhenPictureTaken(mPictureHasTaken);

  }

  /**
   * Take picture.
   *
   * @param callback The callback for picture result.
   */
  public void takePicture(Camera.PictureCallback callback, boolean needMute) {
    synchronized (mSyncObj) {
      // The buffer is recreated if finishAlgo released it, sized as one YUV 4:2:0 frame at picture
      // resolution.
      if (mCameraRawPictureBuff == null) {
        mCameraRawPictureBuff =
            new byte[mPictureWidth * mPictureHeight * 3 / 2];
      }
      Request request =
          new RawCaptureRequest(mCameraRawPictureBuff, callback, needMute);
      DeviceManager.instance().sendRequest(request);
    }
  }
}
