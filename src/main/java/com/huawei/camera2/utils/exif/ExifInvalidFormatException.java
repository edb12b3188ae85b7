/*
 * Checked exception that carries only a text message for invalid EXIF format.
 */
package com.huawei.camera2.utils.exif;

public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException(String message) {
        super(message);
    }
}
