/*
 * Static helpers for the camera pipeline: orientation math for saved JPEGs and the preview,
 * mapping the driver's -1000..1000 coordinate space to view pixels, and classification of captured
 * byte buffers. Several buffer checks share one scheme: checkMarkedData tests whether the first
 * four bytes repeat one value, and isQuickThumbnail, isFakePicture and isRealImage build on it by
 * also reading bytes 4 to 7 or the length. Other helpers inspect the launching intent, EXIF
 * description text, the JPEG tail, or parameters held by a CameraContext. Two of them produce
 * thumbnail bitmaps, from JPEG data or from a video file. isCameraBusy queries the camera service
 * directly over a binder transaction.
 */
package com.huawei.camera.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.MediaStore;
import android.view.OrientationEventListener;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.pro.ProPhotoMode;
import com.huawei.camera.model.capture.pro.ProVideoMode;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ZslParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.FlashParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.parameter.menu.ProModeParameter;
import com.huawei.camera.util.exif.Exif;
import com.huawei.camera.util.exif.ExifInterface;

import java.io.FileDescriptor;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public class CameraUtil {
    private static final String TAG = "CAMERA3_" + CameraUtil.class.getSimpleName();

    /**
     * Returns the rotation to tag on a JPEG from the device orientation in degrees and the sensor
     * mounting angle. An unknown orientation gives 0 without querying the camera. Front sensors
     * subtract the device angle and back sensors add it. Example: a back sensor at 90 with the
     * device at 270 gives (90+270)%360 = 0, and a front sensor at 270 with the device at 90 gives
     * (270-90+360)%360 = 180.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static int getJpegRotation(int orientation, int mCameraId) {
        int rotation = 0;

        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return rotation;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Adding 360 keeps the left operand non-negative, since Java's % keeps the sign of the
            // dividend.
            rotation = (info.orientation - orientation + 360) % 360;
        } else {  // back-facing
            rotation = (info.orientation + orientation) % 360;
        }
        return rotation;
    }

    /**
     * Returns the value for Camera.setDisplayOrientation, given the display rotation in degrees.
     * For a front sensor the sum is negated modulo 360: sensor 270 and rotation 0 give 270, then
     * (360-270)%360 = 90. For a back sensor at 90 with rotation 270 the result is (90-270+360)%360
     * = 180.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static int getDisplayOrientation(int degrees, int mCameraId) {
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Compensate for the mirror of the front camera
            result = (info.orientation + degrees) % 360;
            // The outer % 360 turns 360 back into 0 when the sum was 0.
            result = (360 - result) % 360;
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * The post-operations apply in order: mirror, rotate, scale 2000 driver units to the view
     * size, then move the origin to the view centre. Example with no mirror or rotation and a
     * 1000x2000 view: driver (0,0) scales to (0,0) and is then shifted to (500,1000), and driver
     * (1000,1000) ends at (1000,2000). Because rotation and mirroring come before the shift, they
     * happen around the driver origin.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                     int viewWidth, int viewHeight) {
        // Need mirror for front camera.
        matrix.setScale(mirror ? -1 : 1, 1);
        // This is the value for android.hardware.Camera.setDisplayOrientation.
        matrix.postRotate(displayOrientation);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // UI coordinates range from (0, 0) to (width, height).
        matrix.postScale(
                (float)viewWidth / 2000,
                (float)viewHeight / 2000);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }


    /**
     * Formats each area as "(left,top,right,bottom,weight)", with commas between tuples and none
     * after the last. For example, one area -100,-100,100,100 with weight 1 gives
     * "(-100,-100,100,100,1)". A null list yields a single all-zero tuple, while an empty list
     * yields an empty string.
     */
    public static String areasToString(List<Camera.Area> areas) {
        if (null == areas) {
            return "(0,0,0,0,0)";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < areas.size(); i++) {
            Camera.Area area = areas.get(i);
            Rect rect = area.rect;
            buffer.append('(');
            buffer.append(rect.left).append(',');
            buffer.append(rect.top).append(',');
            buffer.append(rect.right).append(',');
            buffer.append(rect.bottom).append(',');
            buffer.append(area.weight);
            buffer.append(')');
            if (i != areas.size() - 1) {
                buffer.append(',');
            }
        }
        return buffer.toString();
    }

    /**
     * True when the activity was started with an image-capture or a video-capture action. A null
     * activity gives false.
     */
    public static boolean isExternalCaptureIntent(Activity activity) {
        return isImageCaptureIntent(activity)
                || isVideoCaptureIntent(activity);
    }

    /**
     * Matches the intent action exactly against MediaStore.ACTION_IMAGE_CAPTURE, so a null action
     * gives false.
     */
    public static boolean isImageCaptureIntent(Activity activity) {
        if (activity == null) {
            return false;
        }
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
    }

    public static boolean isVideoCaptureIntent(Activity activity) {
        if (activity == null) {
            return false;
        }
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        return MediaStore.ACTION_VIDEO_CAPTURE.equals(action);
    }

    /**
     * True only for a marked buffer whose bytes 4 to 7 equal 1 when read as a little-endian int,
     * with byte 7 most significant. For example, bytes 01 00 00 00 at offsets 4 to 7 give 1.
     * Unmarked buffers and buffers shorter than eight bytes give false.
     */
    public static boolean isQuickThumbnail(byte[] jpegData) {
        boolean isMark = checkMarkedData(jpegData, (byte) 53);
        if (isMark && jpegData.length >= 8) {
            int size = (Util.byteToUnsigned(jpegData[7]) << 24)
                + (Util.byteToUnsigned(jpegData[6]) << 16)
                + (Util.byteToUnsigned(jpegData[5]) << 8)
                + Util.byteToUnsigned(jpegData[4]);
            return size == 1;
        }
        return false;
    }

    /**
     * True when all of the first eight bytes equal the marker value that checkMarkedData tests in
     * the first four. Buffers shorter than eight bytes give false.
     */
    public static boolean isFakePicture(byte[] jpegData) {
        boolean isMark = checkMarkedData(jpegData, (byte) 53);
        if (isMark && jpegData.length >= 8) {
            return (jpegData[4] == 53)
                    && (jpegData[5] == 53)
                    && (jpegData[6] == 53)
                    && (jpegData[7] == 53);
        }
        return false;
    }

    /**
     * Treats a buffer as an image only when it lacks the four-byte marker and is longer than eight
     * bytes. An unmarked buffer of exactly eight bytes therefore still gives false.
     */
    public static boolean isRealImage(byte[] imageData) {
        if (imageData == null) {
            return false;
        } else if (!CameraUtil.checkMarkedData(imageData, (byte) 53)
                && imageData.length > 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null input or fewer than four bytes give false, and the length check also guards the four
     * index reads.
     */
    public static boolean checkMarkedData(byte[] jpegData, byte marked) {
        return (jpegData != null && jpegData.length >= 4
                && jpegData[0] == marked && jpegData[1] == marked
                && jpegData[2] == marked && jpegData[3] == marked);
    }

    /**
     * Decodes JPEG bytes at a reduced size chosen from the current picture-size parameter, not
     * from the JPEG header. Returns null when that parameter is absent or its value cannot be
     * converted to a size. The value must be a size string, because it is cast to String.
     */
    public static Bitmap createThumbnail(byte[] data, CameraContext cameraContext) {
        Parameter param = cameraContext
                .getParameter(PictureSizeParameter.class);
        if (param != null) {
            // maximum thumbnail dimension resource
            int maxThumbnailDimension = AppUtil
                    .getDimensionPixelSize(2131427340);
            Size cameraSize = Util.convertSizeStringToSize((String) param.get());
            if (cameraSize == null) {
                return null;
            }
            // The sample size is the largest power of two not above ceil(width / max dimension).
            // For example, width 4000 with max 300 gives ceil(13.33) = 14, then 8. Only the width
            // is used.
            int sampleSize = Integer.highestOneBit((int) Math.ceil((double) cameraSize.mWidth
                    / maxThumbnailDimension));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            return tempBitmap;

        }
        return null;
    }

    /**
     * Checks whether the buffer ends with the eight bytes of "DepthEn" followed by a NUL. A buffer
     * shorter than that tail gives false.
     */
    public static boolean hasDepthInfo(byte[] jpegData) {
        boolean hasDepthInfo = true;
        byte[] destData;
        String  mHtcTail = "DepthEn\0";
        if (mHtcTail.length() > jpegData.length) {
            hasDepthInfo = false;
        } else {
            destData = new byte[mHtcTail.length()];
            for (int i = 0; i < mHtcTail.length(); i ++) {

                // Copies the buffer's last bytes into destData in their original order, filling it
                // from the end backwards.
                destData[mHtcTail.length() - 1 - i] = jpegData[jpegData.length - 1 - i];
            }
            // The tail is ASCII, so its UTF-8 bytes match its chars one to one and the char length
            // used above equals the byte count.
            byte[] htcTail = mHtcTail.getBytes(Charset.forName("UTF-8"));
            hasDepthInfo = Arrays.equals(destData, htcTail);
        }
        return hasDepthInfo;
    }

    public static boolean isZslON(CameraContext context) {
        return context.getParameter(ZslParameter.class).isZslOn();
    }

    /**
     * Accepts a rect only when every edge lies within -1000..1000, the driver coordinate range
     * that prepareMatrix maps. The order of the edges is not checked.
     */
    public static boolean isRectValid(Rect r) {
        return Math.abs(r.left) <= 1000
               && Math.abs(r.top) <= 1000
               && Math.abs(r.right) <= 1000
               && Math.abs(r.bottom) <= 1000;
    }

    /**
     * Whether the EXIF image description marks an all-focus picture.
     */
    public static boolean isRefocusPicture(byte[] jpegData) {
        boolean isFinPic = false;
        ExifInterface exif = Exif.getExif(jpegData);
        String tagDescription = exif
                .getTagStringValue(ExifInterface.TAG_IMAGE_DESCRIPTION);

        Log.i(TAG, "Exif Image Description is " + tagDescription);

        // A case-sensitive substring test, so any description that contains "All-focus" counts.
        if (tagDescription != null
                && tagDescription.contains("All-focus")) {
            isFinPic = true;
        }
        return isFinPic;
    }

    /**
     * Whether the EXIF image description marks a burst picture.
     */
    public static boolean isBurstPicture(byte[] jpegData) {
        boolean isFinPic = false;
        ExifInterface exif = Exif.getExif(jpegData);
        String tagDescription = exif
                .getTagStringValue(ExifInterface.TAG_IMAGE_DESCRIPTION);
        Log.i(TAG, "Exif Image Description is " + tagDescription);
        // Case-sensitive, so "Burst" in the description would not match.
        if (tagDescription != null
                && tagDescription.contains("burst")) {
            isFinPic = true;
        }
        return isFinPic;
    }

    /**
     * Whether the data starts with the contrast message marker.
     */
    public static boolean isContrastMessage(byte[] jpegData) {
        // Expects a non-null buffer of at least four bytes, since indices 0 to 3 are read
        // directly.
        return (jpegData[0] == 37)
               && (jpegData[1] == 37)
               && (jpegData[2] == 37)
               && (jpegData[3] == 37)
               ;
    }

    /**
     * Any id other than 0 is reported as front-facing, and the camera's facing info is not
     * queried.
     */
    public static boolean isFrontCamera(int cameraId) {
        return (cameraId != 0);
    }

    /** Creates a video thumbnail. */
    public static Bitmap getVideoFrame(String filePath, FileDescriptor fd) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Log.i(TAG, "Start create video thumbnail");
        try {
            // A non-null path takes precedence over the descriptor.
            if (filePath != null) {
                retriever.setDataSource(filePath);
            } else {
                retriever.setDataSource(fd);
            }
            Log.i(TAG, "create video thumbnail setDataSource end");
            // A negative time lets the retriever pick the frame itself instead of seeking to a
            // timestamp.
            bitmap = retriever.getFrameAtTime(-1);
            Log.i(TAG, "create video thumbnail getFrameAtTime end");
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            // The release runs in every case. Because the failures above are caught, the method
            // returns null rather than throwing when the source cannot be read or no frame is
            // produced.
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {

            }
        }
        return bitmap;
    }

    /**
     * Scales down only when the width exceeds target, keeping the aspect ratio. For example,
     * 4000x3000 with target 400 gives scale 0.1 and a 400x300 bitmap. A bitmap no wider than
     * target is returned as the same object, and null gives null.
     */
    public static Bitmap createThumbnail(Bitmap bitmap, int target) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > target) {
            float scale = (float) target / width;
            int w = Math.round(scale * width);
            int h = Math.round(scale * height);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    /**
     * Sends a transaction with code 101 to the media.camera service, reads back an int, and treats
     * any non-zero reply as busy. A missing service or a RemoteException leaves the value at 0, so
     * the result is false.
     */
    public static boolean isCameraBusy() {
        boolean isBusyValue = false;
        IBinder binder = ServiceManager.getService("media.camera");
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int isBusy = 0;
        try {
            if (binder != null) {
                // The interface token must be written first, so that the service accepts the
                // parcel as an ICameraService call.
                data.writeInterfaceToken("android.hardware.ICameraService");
                binder.transact(101, data, reply, 0);
                // The reply begins with an exception header, so readException has to run before
                // readInt; it rethrows any error reported by the service.
                reply.readException();
                isBusy = reply.readInt();
                Log.d(TAG, "Call remote camera busy value : " + isBusy);
            } else {
                Log.e(TAG, "Call remote camera busy failed, can't get ICameraService");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // Both parcels came from Parcel.obtain and are returned to the pool here, whether or
            // not the call succeeded.
            reply.recycle();
            data.recycle();
        }
        isBusyValue = (isBusy != 0);
        return isBusyValue;
    }
    /**
     * Check if the flash is supported.
     */
    public static boolean isFlashSupported(CameraContext context) {
        boolean isSupported = false;
        FlashParameter parameter = context
                .getCurrentParameter(FlashParameter.class);
        if (parameter != null) {
            List supportedValues = parameter.getSupportedValues();
            // Requires more than one supported value; a list with a single entry counts as
            // unsupported, like an empty or missing one.
            isSupported = !CollectionUtil.isEmptyCollection(supportedValues)
                    && supportedValues.size() > 1;
        }
        return isSupported;
    }

    /**
     * Check if Pro mode.
     */
    public static boolean isProMode(CameraContext context) {
        CaptureModeParameter parameter = context
                .getParameter(CaptureModeParameter.class);
        if (parameter == null) {
            return false;
        }
        // The capture mode value is compared with the fully qualified class names of the two pro
        // modes, so it must hold such a name.
        return ProPhotoMode.class.getName().equals(parameter.get()) ||
                ProVideoMode.class.getName().equals(parameter.get());
    }
    /**
     * Check if Pro mode is supported.
     */
    public static boolean isProModeSupported(CameraContext context) {
        ProModeParameter parameter = context
                .getParameter(ProModeParameter.class);
        return parameter != null && parameter.isProModeSupported();
    }
}
