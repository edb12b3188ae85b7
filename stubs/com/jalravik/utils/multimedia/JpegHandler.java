/*
 * Stand-in for com.jalravik.utils.multimedia.JpegHandler of the vendor's panorama SDK, which writes the EXIF data
 * of saved pictures and formats GPS values. Here the EXIF data (location and orientation) are written with the
 * platform's ExifInterface; the maker-note information is not written.
 */
package com.jalravik.utils.multimedia;

import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.huawei.camera2.function.externalflash.CustomExifInfo;
import com.huawei.camera2.utils.hwmnote.HwMnoteInfo;

import java.io.IOException;

/**
 * Writes the EXIF data of saved pictures and formats their GPS values.
 */
public final class JpegHandler {
    private static final String TAG = "JpegHandler";
    private static final int SECONDS_SCALE = 1000;

    private JpegHandler() {
    }

    /**
     * Writes the location and orientation of a picture into its EXIF data.
     *
     * @param path path of the JPEG file
     * @param location where the picture was taken, or null
     * @param orientation orientation in degrees
     */
    public static void setExifData(String path, Location location, int orientation) {
        setExifData(path, location, orientation, null, null);
    }

    /**
     * Writes the location and orientation of a picture into its EXIF data.
     *
     * @param path path of the JPEG file
     * @param location where the picture was taken, or null
     * @param orientation orientation in degrees
     * @param info maker-note information, which this stand-in does not write
     */
    public static void setExifData(String path, Location location, int orientation, HwMnoteInfo info) {
        setExifData(path, location, orientation, info, null);
    }

    /**
     * Writes the location and orientation of a picture into its EXIF data.
     *
     * @param path path of the JPEG file
     * @param location where the picture was taken, or null
     * @param orientation orientation in degrees
     * @param info maker-note information, which this stand-in does not write
     * @param customInfo custom maker-note information, which this stand-in does not write
     */
    public static void setExifData(String path, Location location, int orientation, HwMnoteInfo info,
            CustomExifInfo customInfo) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(toExifOrientation(orientation)));
            exif.setAttribute(ExifInterface.TAG_MODEL, getModel());
            if (location != null) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, locationValueToString(lat));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeValueToNorS(lat));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, locationValueToString(lon));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeValueToEorW(lon));
            }
            exif.saveAttributes();
        } catch (IOException e) {
            Log.e(TAG, "setExifData failed: " + e.getMessage());
        }
    }

    private static int toExifOrientation(int degrees) {
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Formats a latitude or longitude as EXIF rationals, "degrees/1,minutes/1,seconds*1000/1000".
     *
     * @param value the value in degrees
     * @return the EXIF text
     */
    public static String locationValueToString(double value) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutesValue = (abs - degrees) * 60;
        int minutes = (int) minutesValue;
        int seconds = (int) Math.round((minutesValue - minutes) * 60 * SECONDS_SCALE);
        return degrees + "/1," + minutes + "/1," + seconds + "/" + SECONDS_SCALE;
    }

    /**
     * Gives the EXIF reference of a latitude.
     *
     * @param latitude the latitude
     * @return "N" for north, "S" for south
     */
    public static String latitudeValueToNorS(double latitude) {
        return latitude >= 0 ? "N" : "S";
    }

    /**
     * Gives the EXIF reference of a longitude.
     *
     * @param longitude the longitude
     * @return "E" for east, "W" for west
     */
    public static String longitudeValueToEorW(double longitude) {
        return longitude >= 0 ? "E" : "W";
    }

    /**
     * Gives the device's model name.
     *
     * @return the model
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Gives the device's marketing name, or its model name when it has none.
     *
     * @return the name
     */
    public static String getMarketingOrModelName() {
        String name = SystemProperties.get("ro.config.marketing_name", "");
        return name.isEmpty() ? Build.MODEL : name;
    }

    /**
     * Gives the lens's aperture number as the platform configures it; empty when it is not
     * configured.
     *
     * @return the aperture number text
     */
    public static String getApertureNumber() {
        return SystemProperties.get("ro.config.hw_camera_aperture", "");
    }
}
