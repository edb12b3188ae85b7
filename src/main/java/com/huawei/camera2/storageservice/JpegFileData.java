package com.huawei.camera2.storageservice;

/**
 * Type of the data in pool.
 */
public class JpegFileData {
    /**
     * The pool keeps at most 10 recycled objects; acquire returns null when it is empty, so obtain
     * then creates a new one.
     */
    private static final androidx.core.util.Pools.SynchronizedPool<JpegFileData> OBJECT_POOL = new androidx.core.util.Pools.SynchronizedPool<>(10);
    String photoTitle;
    long dateTaken;

    /**
     * get jpeg file data from object pool.
     *
     * @return jpeg file data
     */
    public static JpegFileData obtain() {
        JpegFileData jpegFileData = OBJECT_POOL.acquire();
        return (jpegFileData == null) ? new JpegFileData() : jpegFileData;
    }

    /**
     * get date taken for the photo.
     *
     * @return date taken
     */
    public long getDateTaken() {
        return dateTaken;
    }

    /**
     * get name for the photo.
     *
     * @return photo title
     */
    public String getPhotoTitle() {
        return photoTitle;
    }

    /**
     * recycle current jpeg file data to object pool
     */
    public void recycle() {
        // After recycling, this object may be handed out again by obtain, so a caller must not
        // keep using it.
        OBJECT_POOL.release(this);
    }
}
