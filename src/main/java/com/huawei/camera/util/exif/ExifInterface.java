package com.huawei.camera.util.exif;

/**
 * The EXIF reader and writer of the camera package: the one of {@link com.huawei.camera2.utils.exif.ExifInterface}.
 */
public class ExifInterface extends com.huawei.camera2.utils.exif.ExifInterface {
}
