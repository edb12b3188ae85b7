package com.huawei.camera.ui.bestPhoto;

/**
 * Immutable pair of an image index and path, created only through newInstance.
 */
public class BestPhotoItem {
    private static final String TAG = "CAMERA3_" + BestPhotoItem.class.getSimpleName();
    private int mIndex;
    private String mPath;

    private BestPhotoItem(int index, String path) {
        super();
        this.mIndex = index;
        this.mPath = path;
    }

    /**
     * New instance.
     * @param index This item's index
     * @param path The image path of these items
     * @return The new instance.
     */
    public static BestPhotoItem newInstance(int index, String path) {
        BestPhotoItem stillImageItem = new BestPhotoItem(index, path);
        return stillImageItem;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Holds nothing to release; it does nothing.
     */
    public void release() {

    }
}
