package com.huawei.camera.util.exif;

import com.huawei.camera.util.Log;

import java.io.IOException;

/**
 * The EXIF of a JPEG read at once, and the rotation its orientation gives, for the camera package.
 */
public final class Exif {
    private static final String TAG = "Exif";

    private Exif() {
    }

    /**
     * Reads the EXIF of a JPEG; a JPEG that cannot be read gives an EXIF without tags.
     *
     * @param jpeg the JPEG
     * @return the EXIF
     */
    public static ExifInterface getExif(byte[] jpeg) {
        // The EXIF is made before the null check, so a null JPEG and an unreadable one both give
        // an EXIF without tags, and the result is never null.
        ExifInterface exif = new ExifInterface();
        if (jpeg == null) {
            return exif;
        }
        try {
            exif.readExif(jpeg);
        } catch (IOException e) {
            // A read failure is only logged, never thrown to the caller.
            Log.w(TAG, "Failed to read EXIF data", e);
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
        // A null or unreadable JPEG still reaches this call, as an EXIF without tags.
        return com.huawei.camera2.utils.exif.Exif.getOrientation(getExif(jpeg));
    }
}
