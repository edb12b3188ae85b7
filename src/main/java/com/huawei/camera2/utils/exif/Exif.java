package com.huawei.camera2.utils.exif;

import com.huawei.camera2.utils.Log;

import java.io.IOException;

/**
 * The EXIF of a JPEG read at once, and the rotation its orientation gives.
 */
public class Exif extends ExifInterface {
    private static final String TAG = "Exif";

    /**
     * Reads the EXIF of a JPEG; a JPEG that cannot be read gives an EXIF without tags.
     *
     * @param jpeg the JPEG
     * @return the EXIF
     */
    public static Exif getExif(byte[] jpeg) {
        // Returned even when nothing is read, so callers never receive null.
        Exif exif = new Exif();
        if (jpeg == null) {
            return exif;
        }
        try {
            exif.readExif(jpeg);
        } catch (IOException e) {
            // Unreadable data is logged and yields an EXIF without tags, so the orientation falls
            // back to 0.
            Log.warn(TAG, "Failed to read EXIF data: " + e.getMessage());
        }
        return exif;
    }

    /**
     * Returns the rotation of a JPEG from its EXIF orientation.
     *
     * @param jpeg the JPEG
     * @return the rotation in degrees
     */
    public static int getOrientation(byte[] jpeg) {
        return getOrientation(getExif(jpeg));
    }

    /**
     * Returns the rotation given by an EXIF's orientation.
     *
     * @param exif the EXIF
     * @return the rotation in degrees
     */
    public static int getOrientation(ExifInterface exif) {
        Integer orientation = exif == null ? null : exif.getTagIntValue(TAG_ORIENTATION);
        // A missing, non-numeric or null EXIF gives 0.
        return orientation == null ? 0 : getRotationForOrientationValue(orientation.shortValue());
    }
}
