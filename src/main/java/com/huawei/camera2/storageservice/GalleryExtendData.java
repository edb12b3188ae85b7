package com.huawei.camera2.storageservice;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.DataBaseUtil;

/**
 * Class is used for storage extended data of mediaFile in gallery, like camera location or gps location.
 */
public final class GalleryExtendData {

    /**
     * location value of camera which takes photo from selfie.
     */
    public static final int DB_VALUE_CAMERA_LOCATION_SELFIE = 1;

    /**
     * location value of camera which takes photo from exterior.
     */
    public static final int DB_VALUE_CAMERA_LOCATION_EXTERIOR = 2;

    /**
     * default location value of camera.
     */
    public static final int DB_VALUE_CAMERA_LOCATION_DEFAULT = 0;

    private static final String TAG = "GalleryExtendData";

    private static final String DB_KEY_ID = "_id";

    private static final String DB_KEY_CAMERA_LOCATION = "camera_location";

    private static final String DB_KEY_EX_LATITUDE = "ex_latitude";

    private static final String DB_KEY_EX_LONGITUDE = "ex_longitude";

    /**
     * Rows in this table are matched to gallery media by the _id column, so the id passed in must
     * be the media row id.
     */
    private static final String MEDIA_GALLERY_EXTEND_URI = "content://media/external/gallery_extend";

    private final String id;

    private final Integer cameraLocation;

    private final Double latitude;

    private final Double longitude;

    /**
     * constructor of GalleryExtendData.
     *
     * @param id            String, id of the mediaFile in gallery.
     * @param cameraLocation   Integer, selfie or exterior of mediaFile in gallery.
     * @param latitude      Double, exterior latitude of mediaFile in gallery.
     * @param longitude     Double, exterior longitude of mediaFile in gallery.
     */
    public GalleryExtendData(@NonNull String id, @Nullable Integer cameraLocation, @Nullable Double latitude,
            @Nullable Double longitude) {
        this.id = id;
        this.cameraLocation = cameraLocation;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Method of getting the camera location.
     * Get location by the characteristics of the current camera.
     *
     * return int mean the location of camera take image, default is DB_VALUE_CAMERA_LOCATION_DEFAULT
     */
    public static int getCameraLocation(Activity activity) {
        // Default is returned only when no environment or camera service is available.
        int result = DB_VALUE_CAMERA_LOCATION_DEFAULT;

        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(activity);
        if (cameraEnvironment == null) {
            return result;
        }
        CameraService cameraService = cameraEnvironment.get(CameraService.class);
        if (cameraService == null) {
            return result;
        }
        SilentCameraCharacteristics characteristics = cameraService.getCameraCharacteristics();
        // A null characteristics counts as the back camera, so an unknown camera is recorded as
        // exterior rather than default.
        boolean backCamera = characteristics == null ||
                GlobalCameraManager.getInstance().isBackCamera(characteristics.getCharacteristics());
        if (backCamera) {
            result = DB_VALUE_CAMERA_LOCATION_EXTERIOR;
        } else {
            result = DB_VALUE_CAMERA_LOCATION_SELFIE;
        }

        return result;
    }

    /**
     * update mediaFile location in gallery_extend table.
     *
     * @param contentResolver ContentResolver, used for operating sql.
     * @param extendData GalleryExtendData, data using for sql.
     */
    public static int updateGalleryExtendTable(@NonNull ContentResolver contentResolver,
            @NonNull GalleryExtendData extendData) {
        // Returns the number of rows changed; zero means no gallery_extend row has this id. Null
        // fields are left out of the values, so they never overwrite stored columns.
        int effectNum = DataBaseUtil.update(contentResolver,
                Uri.parse(GalleryExtendData.MEDIA_GALLERY_EXTEND_URI), extendData.getValues(),
                GalleryExtendData.DB_KEY_ID + " = ?", new String[] {extendData.id});

        return effectNum;
    }

    private ContentValues getValues() {
        final ContentValues values = new ContentValues();

        if (cameraLocation != null) {
            values.put(DB_KEY_CAMERA_LOCATION, cameraLocation);
        }

        // Latitude and longitude are written only as a pair, so a half-known position never
        // reaches the table and keeps the stored one.
        if (latitude != null && longitude != null) {
            values.put(DB_KEY_EX_LATITUDE, latitude);
            values.put(DB_KEY_EX_LONGITUDE, longitude);
        }

        return values;
    }
}
