/*
 * Checked exception that carries only a message, used to report Exif data whose format cannot be
 * parsed.
 */
package com.huawei.camera.util.exif;

public class ExifInvalidFormatException extends Exception {
	public ExifInvalidFormatException(String msg) {
		super(msg);
	}
}
