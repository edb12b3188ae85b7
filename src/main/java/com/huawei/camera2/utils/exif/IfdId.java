package com.huawei.camera2.utils.exif;

/**
 * Defines the type IDs of the image file directories (IFDs).
 */
class IfdId {
    /**
     * Valid IFD ids are 0 to TYPE_IFD_COUNT - 1, so the ids can index arrays of TYPE_IFD_COUNT
     * entries. Adding a type means raising the count.
     */
    static final int TYPE_IFD_COUNT = 5;
    static final int TYPE_IFD_0 = 0;
    static final int TYPE_IFD_1 = 1;
    static final int TYPE_IFD_EXIF = 2;
    static final int TYPE_IFD_INTEROPERABILITY = 3;
    static final int TYPE_IFD_GPS = 4;

    private IfdId() {
    }
}
