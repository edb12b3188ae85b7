/*
 * Collects the buffers of one refocus capture. onPictureTaken filters buffers on the camera
 * callback thread and posts each real one to a handler, where processData appends up to eight
 * JPEGs to one file and keeps the contrast message. After nine processed buffers it appends a
 * trailer, updates the media store row and, on the UI thread, resets the counters and finishes the
 * capture through RefocusMode.doLastProcess. The counters are touched by the camera, handler and
 * UI threads. The first processed buffer creates the output path that all later writes use.
 */
package com.huawei.camera.model.capture.refocus;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.callback.PostJpegPictureCallback;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.AbstractCameraDevice;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.parameter.RefocusParameter;
import com.huawei.camera.model.parameter.menu.LocationParameter;
import com.huawei.camera.model.storage.Storage;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.ApiHelper;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.ExifUtil;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.HandlerThreadUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.MediaNameUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is the refocus picture callback class.
 */
public class RefocusPictureCallback implements Camera.PictureCallback,
        PostJpegPictureCallback.RefocusPictureCallback {
    protected AbstractCameraDevice mCameraDevice;

    private CaptureMode mCaptureMode;

    /**
     * Incremented on the handler thread; a value of 1 creates the path and 9 completes the file.
     */
    private int mSavingPictureCount;

    private String mSavePath = null;

    /**
     * Byte length of each JPEG in arrival order, with eight slots matching the eight images stored
     * per capture.
     */
    private int[] mJpegLengths = new int[8];

    /**
     * Count of JPEG lengths stored so far, and therefore the index of the next free slot.
     */
    private int mStorageJpegLengthNum = 0;

    /**
     * Bytes written by writeTitleMessage, added to the JPEG total when the media store size is
     * computed.
     */
    private int mRefocusDataLength = 0;

    /**
     * Contrast message buffer kept until writeTitleMessage appends it to the file and drops the
     * reference.
     */
    private byte[] mContrastTable = null;

    /**
     * Counted on the camera callback thread, separately from mSavingPictureCount, so the mode can
     * enter the processing state while the handler is still saving.
     */
    private int mReceivedPictureCount = 0;

    private CameraContext mCameraContext;

    /**
     * Posts to one looper run in order, so processData calls never overlap one another.
     */
    private Handler mHandler;

    /**
     * Construction method.
     *
     * @param cameraDevice
     *            CameraDevice instance
     * @param captureMode
     *            CaptureMode instance
     */
    public RefocusPictureCallback(AbstractCameraDevice cameraDevice, CaptureMode captureMode) {
        mCameraDevice = cameraDevice;
        mCaptureMode = captureMode;
        mCameraContext = mCaptureMode.getCameraContext();
        mHandler = new Handler(HandlerThreadUtil.getLooper());
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {

        // Fake pictures, and buffers that are neither a contrast message nor a refocus picture,
        // are dropped without being counted.
        if (CameraUtil.isFakePicture(data)) {
            return;
        }

        if (!CameraUtil.isContrastMessage(data) && !CameraUtil.isRefocusPicture(data)) {
            return;
        }

        if (CameraUtil.isRealImage(data)) {
            mReceivedPictureCount++;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSavingPictureCount++;
                    processData(data);
                }
            });
        }

        // eight jpegs plus the contrast table
        if (mReceivedPictureCount == 9) {
            // Uses an equality test, so it fires once per capture when the ninth counted buffer
            // arrives (for example eight JPEGs and one contrast message) and switches the mode to
            // RefocusProcessState while saving continues.
            mCaptureMode.onCaptureStateChanged(new RefocusProcessState(mCaptureMode));
        }
    }

    /**
     * The cast requires mCaptureMode to be a RefocusMode. The device is told the capture finished
     * before focus and exposure are restored and the mode returns to preview.
     */
    private void onCaptureFinished() {
        if (null == mCameraDevice || null == mCaptureMode) {
            return;
        }
        mCameraDevice.notifyCaptureFinished(true);
        ((RefocusMode) mCaptureMode).doLastProcess();

        mCaptureMode.onCaptureStateChanged(new PreviewState(mCaptureMode));
    }

    private void processData(byte[] data) {
        // Only the first processed buffer creates the file entry, using the width and height that
        // ExifUtil places in picInfo[0] and picInfo[1].
        if (1 == mSavingPictureCount) {
            int[] picInfo = new int[] {
                    0, 0, 0
            };
            ExifUtil.getJpegExifForPost(data, picInfo);
            createPicturePath(picInfo[0], picInfo[1]); // width, height
        }

        if (CameraUtil.isContrastMessage(data)) {
            mContrastTable = data;
            Log.i("RefocusPictureCallback", "refocus contrast table");
        } else if (mStorageJpegLengthNum < mJpegLengths.length) {
            mJpegLengths[mStorageJpegLengthNum] = data.length;
            mStorageJpegLengthNum++;
            FileUtil.write(data, mSavePath, true);
            // The thumbnail is made from the eighth JPEG, once all length slots are filled.
            if (mStorageJpegLengthNum == mJpegLengths.length) {
                Bitmap jpegThumbnail = CameraUtil.createThumbnail(data, mCameraContext);
                ((CameraManager) mCameraContext).onThumbnail(jpegThumbnail, true);
            }
        } else {
            Log.e("RefocusPictureCallback", "RefocusPictureCallback.processData strange branch");
        }

        // The ninth saved buffer completes the set, whether it was a JPEG or the contrast message.
        // The trailer is written and the media row updated before cleanup is posted to the UI
        // thread.
        if (mSavingPictureCount == 9) {
            writeTitleMessage();
            updateImageUri(true);
            doLastProcess();
        }
    }

    private void doLastProcess() {
        // Resetting all three counters on the UI thread lets the same callback serve another
        // nine-buffer capture before the capture is finished.
        ActivityUtil.runOnUiThread(mCameraContext.getActivity(), new Runnable() {
            @Override
            public void run() {
                mSavingPictureCount = 0;
                mStorageJpegLengthNum = 0;
                mReceivedPictureCount = 0;
                onCaptureFinished();
            }
        });
    }

    private void createPicturePath(int width, int height) {
        String name = MediaNameUtil.createJpegName(System.currentTimeMillis());
        mSavePath = StorageLocationManager.instance().getCurrentDirectory() + "/" + name + ".jpg";

        // The GPS timestamp is multiplied by 1000 to go from seconds to milliseconds, so 5 becomes
        // 5000; a result of zero falls back to the current time.
        Long dateTaken = mCameraContext.getParameter(LocationParameter.class).getGPSTimeStamp()
                * 1000L;
        if (dateTaken == 0) {
            dateTaken = System.currentTimeMillis();
        }
        Storage.newImage(mCameraContext.getActivity().getContentResolver(), name,
                StorageLocationManager.instance().getCurrentDirectory(), dateTaken, width, height);
    }

    /**
     * Appends, in order, the contrast table, the eight lengths converted by FileUtil, three fixed
     * bytes, the focus point if one is set and the UTF-8 text "Refocus". An IOException is logged
     * and leaves mRefocusDataLength unchanged.
     */
    private void writeTitleMessage() {

        FileOutputStream fos = null;
        DataOutputStream dos = null;
        try {
            fos = new FileOutputStream(mSavePath, true);
            dos = new DataOutputStream(fos);

            dos.write(mContrastTable);
            mContrastTable = null;
            dos.write(FileUtil.convertIntArrToByteArr(mJpegLengths));

            dos.write(new byte[] {
                    0x0A, 0x0A, 0x08
            });

            RefocusParameter refocusParameter = mCameraContext
                    .getParameter(RefocusParameter.class);
            if (refocusParameter.getFocusPoint() != null) {
                dos.write(refocusParameter.getFocusPoint());
            }

            dos.write("Refocus".getBytes("UTF-8"));

            dos.flush();
            // size() counts only bytes written through this stream, which is the trailer and not
            // the JPEGs already in the file.
            mRefocusDataLength = dos.size();
        } catch (IOException e) {
            Log.e("RefocusPictureCallback", e.getMessage());
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    Log.e("RefocusPictureCallback", e.getMessage());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("RefocusPictureCallback", e.getMessage());
                }
            }
        }
    }

    private void updateImageUri(boolean isRefocused) {
        File jpeg = new File(mSavePath);
        ContentValues values = new ContentValues();
        int size = 0;
        for (int jpegLength : mJpegLengths) {
            size += jpegLength;
        }
        // Size is the trailer plus all recorded JPEG lengths; for example, eight JPEGs of
        // 2,000,000 bytes and a 300-byte trailer give 16,000,300.
        values.put(ImageColumns.SIZE, mRefocusDataLength + size);
        // lastModified is in milliseconds, while the column is stored in seconds.
        values.put(ImageColumns.DATE_MODIFIED, jpeg.lastModified() / 1000);
        if (mCameraContext != null && mCameraContext.getCurrentParameter(LocationParameter.class) != null) {
            Location currentLocation = mCameraContext
                    .getCurrentParameter(LocationParameter.class).getCurrentLocation();
            if (currentLocation != null) {
                values.put(ImageColumns.LATITUDE, currentLocation.getLatitude());
                values.put(ImageColumns.LONGITUDE, currentLocation.getLongitude());
            }
        }

        // The refocus flag column is written only when the platform reports it and isRefocused is
        // true.
        if (ApiHelper.HAS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS && isRefocused) {
            values.put("hw_image_refocus", 1);
        }
        // The row to update is matched by its _data column, which must equal mSavePath.
        AppUtil.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                "_data = ?", new String[] {
                    mSavePath
                });
        StorageLocationManager.instance().updateStorageSpace();
    }
}
