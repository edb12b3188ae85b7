/*
 * Connects a process-wide capture session to the app's storage layer. Constructing an instance
 * registers the listener pair with the session singleton. The session then reports each saved
 * picture as a Bundle, which the listener unpacks and cleans up before handing it to
 * onJpegDataSaved. That method splits the path, reads the orientation and special-file type,
 * queues a save request and finally notifies the single static CaptureSaveEventListener. Static
 * helpers cache the supported mode class names from a bitmask lookup and expose snapshot and burst
 * counts, which live in static fields shared by all instances; release tears the session down
 * again.
 */
package com.huawei.camera2.servicehostprocess;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.CaptureResultMode;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PathMatchUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.servicehost.ServiceHostGlobalSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalSessionCamera
{

    /**
     * Filled lazily by getServiceHostSupportedMode and then reused for every later call; it stays
     * null until the first call.
     */
    private static List<String> sServiceHostSupportModes;

    /**
     * Holds the last count pushed by onSnapshotNumUpdate; it starts at Integer.MAX_VALUE until the
     * session reports a value.
     */
    private static int sAvailableSnapshotNum = Integer.MAX_VALUE;

    /**
     * While this is -1, getAvailableBurstNum reads the count from the back camera characteristics;
     * a value of 0 makes it use three times the snapshot count instead.
     */
    private static int sAvailableBurstNum = -1;

    /**
     * Keys are single-bit flags that are ANDed with the session's supported-mode bitmask; values
     * are mode class names.
     */
    private static final Map<Integer, String> sModesMap = new HashMap();

    private static ServiceHostGlobalSession.DeathListener mDeathListener;

    static
    {
        sModesMap.put(1, "com.huawei.camera2.mode.photo.PhotoMode");
        sModesMap.put(2, "com.huawei.camera2.mode.beauty.BeautyMode");
        sModesMap.put(4, "com.huawei.camera2.mode.hdr.HDRMode");
        sModesMap.put(8, "com.huawei.camera2.mode.d3d.D3dMode");
        sModesMap.put(65536, "com.huawei.camera2.mode.video.VideoMode");
        sModesMap.put(131072, "com.huawei.camera2.mode.nortarel.NortaRelMode");
        sModesMap.put(32, "com.huawei.camera2.mode.food.FoodMode");
        sModesMap.put(16, "com.huawei.camera2.mode.filtereffect.FilterEffectMode");
        sModesMap.put(128, "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
        sModesMap.put(64, "com.huawei.camera2.mode.refocus.RefocusMode");

        mDeathListener = new ServiceHostGlobalSession.DeathListener() {
			
			@Override
			public void onServiceHostDied() {
			}
		};
    }

    /**
     * Receives the session callbacks; onPictureSaved turns each result Bundle into a storage
     * request through onJpegDataSaved.
     */
    private ServiceHostGlobalSession.GlobalListener mGlobalListener = new ServiceHostGlobalSession.GlobalListener()
    {
        @Override
        public void onPictureSaved(Bundle data)
        {
            String picturePath = data.getString("captureResultFilePath");
            int imageSaveState = data.getInt("captureResultStatus");
            int captureMode = data.getInt("captureResultMode");
            int imageWidth = data.getInt("captureResultWidth");
            int imageHeight = data.getInt("captureResultHeight");
            int imageSize = data.getInt("captureResultSize");
            String exifDescription = data.getString("captureResultExif");
            Log.d("OSGI_NCAM_GlobalSessionCamera", "imageWidth: " + imageWidth + " imageHeight: " + imageHeight + " imageSize : " + imageSize + " imageSaveState:" + imageSaveState
                    + " exifDescription:" + exifDescription);
            // Negative sizes from the session are replaced by fixed defaults, so the save request
            // never carries a negative width or height.
            if (imageWidth < 0)
            {
                imageWidth = 3264;
            }
            if (imageHeight < 0)
            {
                imageHeight = 2448;
            }
            CaptureResultMode captureResultMode = CaptureResultMode.NORMAL_MODE;
            // captureMode is an ordinal into CaptureResultMode; an out-of-range value such as -1
            // or values().length keeps NORMAL_MODE instead of throwing.
            if ((captureMode >= 0) && (captureMode < CaptureResultMode.values().length))
            {
                captureResultMode = CaptureResultMode.values()[captureMode];
            }
            Log.d("OSGI_NCAM_GlobalSessionCamera", "capture result mode: " + captureResultMode);
            // Path post-processing runs only for status 0, but the save below goes ahead for any
            // status.
            if (imageSaveState == 0)
            {
                PathMatchUtil.processJpegPath(picturePath);
            }
            Log.begin("OSGI_NCAM_GlobalSessionCamera", "onJpegSaved, jpeg path is  " + picturePath);
            GlobalSessionCamera.this.onJpegDataSaved(picturePath, exifDescription, imageWidth, imageHeight, imageSize, captureResultMode);
            Log.end("OSGI_NCAM_GlobalSessionCamera", "onJpegSaved, jpeg path is  " + picturePath);
        }

        @Override
        public void onSnapshotNumUpdate(int num)
        {
            // The value is stored even when it is zero or negative; getAvailableSnapshotNum
            // returns it unchanged.
            sAvailableSnapshotNum = num;
            if (sAvailableSnapshotNum <= 0)
            {
                Log.d("OSGI_NCAM_GlobalSessionCamera", "update availableNum:" + sAvailableSnapshotNum);
            }
        }
    };

    /**
     * Callbacks can arrive as soon as this registration is done, and every instance passes the
     * same static death listener.
     */
    public GlobalSessionCamera()
    {
        ServiceHostGlobalSession.getInstance().initialize(mGlobalListener, mDeathListener);
        Log.i("OSGI_NCAM_GlobalSessionCamera", "Link ServiceHost death.");
    }

    public void release()
    {
        ServiceHostGlobalSession.getInstance().release();
    }

    /**
     * Synchronized so that concurrent first calls build the list only once. Example: a bitmask of
     * 5 (1 | 4) selects the entries for keys 1 and 4. The list follows HashMap iteration order,
     * not key order, and callers get the cached list itself.
     */
    public static synchronized List<String> getServiceHostSupportedMode()
    {
        if (CollectionUtil.isEmptyCollection(sModesMap))
        {
            return null;
        }
        if (sServiceHostSupportModes != null)
        {
            return sServiceHostSupportModes;
        }
        sServiceHostSupportModes = new ArrayList();
        int supportedModes = ServiceHostGlobalSession.getInstance().getSupportedMode();
        for (Map.Entry<Integer, String> entry : sModesMap.entrySet())
        {
            if ((entry.getKey().intValue() & supportedModes) != 0)
            {
                sServiceHostSupportModes.add(entry.getValue());
            }
        }
        return sServiceHostSupportModes;
    }
     //将servicehost支持的模式返给原生camera
    public static boolean isServiceHostModeSupported(String modeName, boolean isMainEntry)
    {
        // A call that is not the main entry never reports a supported mode, whatever the bitmask
        // says.
        if (!isMainEntry)
        {
            return false;
        }
        List<String> supportedModes = getServiceHostSupportedMode();
        return (supportedModes != null) && (supportedModes.contains(modeName));
    }
    //servicehost获取新的cameracharacter
    public static CameraCharacteristics getCharacteristics(String cameraId, CameraCharacteristics originCharacteristics)
    {
        // Any exception from the session is logged and turned into null, so callers must handle a
        // null result rather than a throw.
        try
        {
            return ServiceHostGlobalSession.getInstance().getCharacteristics(cameraId, originCharacteristics);
        }
        catch (Exception e)
        {
            Log.e("OSGI_NCAM_GlobalSessionCamera", "get characteristics exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns early on an empty path, because neither name nor directory can be derived from it.
     * Otherwise it describes the file that already exists to storage: the request carries no JPEG
     * bytes, only the file length, and the listener is notified only after saveImage returns.
     */
    private void onJpegDataSaved(String picturePath, String exifDescription, int imageWidth, int imageHeight, int imageSize, CaptureResultMode captureResultMode)
    {

        if (TextUtils.isEmpty(picturePath))
        {
            Log.e("OSGI_NCAM_GlobalSessionCamera", "Image path is null.");
            return;
        }
        Log.begin("OSGI_NCAM_GlobalSessionCamera", "decodeJpeg");
        int exifOrientation = ExifUtil.getOrientationFromPath(picturePath);
        String name = getFileName(picturePath);
        String storagePath = getStoragePath(picturePath);
        int specialFileType = 0;
        if (!TextUtils.isEmpty(exifDescription))
        {
            specialFileType = StorageUtil.getSpecialFileType(exifDescription);
        }
        // hdrType is 1 only for HDR_MODE, and it feeds getCaptureModeType.
        int hdrType = 0;
        if (captureResultMode == CaptureResultMode.HDR_MODE)
        {
            hdrType = 1;
        }
        Log.d("OSGI_NCAM_GlobalSessionCamera", "save image, name is  " + name + " , storagePath is  " + storagePath + " , exifOrientation is " + exifOrientation + " , specialFileType is "
                + specialFileType + " , hdrType is " + hdrType);
        Log.end("OSGI_NCAM_GlobalSessionCamera", "decodeJpeg");
        CaptureModeType captureModeType = CameraUtil.getCaptureModeType(null, captureResultMode, hdrType, picturePath);
        // Location and the per-picture callback are left null; completion is reported through
        // notifyJpegDataSaved instead.
        StorageUtil.saveImage(name, new SaveRequest.ImageSaveRequest(-1000).setAddToMediaStore(true).setJpeg(null)
                .setWidth(imageWidth).setHeight(imageHeight).setOrientation(exifOrientation).setSavePath(storagePath)
                .setLocation(null).setPictureSavedCallback(null).setJpegLength(imageSize)
                .setSpecialFileType(specialFileType).setCaptureModeType(captureModeType));
        notifyJpegDataSaved(picturePath);
    }

    /**
     * Takes the text between the last '/' and the last '.'. Example: /a/b/IMG_1.jpg gives IMG_1. A
     * path with no slash, with no dot, or with its last dot before the last slash (/a.b/c) gives
     * an empty name.
     */
    private String getFileName(String imagePath)
    {
        int index = imagePath.lastIndexOf("/");
        int endIndex = imagePath.lastIndexOf(".");
        String name;
        if ((index != -1) && (endIndex != -1) && (index + 1 <= endIndex) && (index + 1 <= imagePath.length()))
        {
            name = imagePath.substring(index + 1, endIndex);
        }
        else
        {
            Log.e("OSGI_NCAM_GlobalSessionCamera", "invalid image path!");
            name = "";
        }
        return name;
    }

    /**
     * Keeps everything up to and including the last '/'. Example: /a/b/IMG_1.jpg gives /a/b/. A
     * path with no slash gives an empty string.
     */
    private String getStoragePath(String imagePath)
    {
        int index = imagePath.lastIndexOf("/");
        String storagePath;
        if ((index != -1) && (index + 1 <= imagePath.length()))
        {
            storagePath = imagePath.substring(0, index + 1);
        }
        else
        {
            Log.e("OSGI_NCAM_GlobalSessionCamera", "invalid image path!");
            storagePath = "";
        }
        return storagePath;
    }

    public static int getAvailableSnapshotNum()
    {
        return sAvailableSnapshotNum;
    }

    /**
     * While sAvailableBurstNum is -1, the burst count is read fresh from the back camera
     * characteristics on every call, or 0 is returned when they are unavailable. A stored 0 gives
     * three times the snapshot count, so 4 snapshots give 12. Any other stored value is returned
     * as it is.
     */
    public static int getAvailableBurstNum()
    {
        if (sAvailableBurstNum == -1)
        {
            SilentCameraCharacteristics backCharacteristics = CameraUtil.getBackCameraCharacteristics();
            if (backCharacteristics == null)
            {
                return 0;
            }
            CameraCharacteristics characteristics = backCharacteristics.getCharacteristics();
            int minBurstInterval500msCount = characteristics.get(CameraCharacteristicsEx.HUAWEI_BURST_COUNT_SUPPORTED).intValue();

            return minBurstInterval500msCount;
        }
        return sAvailableBurstNum == 0 ? sAvailableSnapshotNum * 3 : sAvailableBurstNum;
    }

    /**
     * A single static slot: setting a listener replaces the previous one, and null turns
     * notification off.
     */
    private static CaptureSaveEventListener captureSaveEventListener;

    public static void setCaptureDataSaveListener(CaptureSaveEventListener listener)
    {
        captureSaveEventListener = listener;
    }

    /**
     * Does nothing when no listener is set; onJpegDataSaved calls it only after saveImage returns.
     */
    public static void notifyJpegDataSaved(String picturePath)
    {
        if (captureSaveEventListener != null)
        {
            Log.begin("OSGI_NCAM_GlobalSessionCamera", "notifyJpegDataSaved");
            captureSaveEventListener.onCaptureDataSaved(picturePath);
            Log.end("OSGI_NCAM_GlobalSessionCamera", "notifyJpegDataSaved");
        }
    }

    public static abstract interface CaptureSaveEventListener
    {
        public abstract void onCaptureDataSaved(String paramString);
    }
}
