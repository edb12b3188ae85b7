package com.huawei.camera2.storageservice;

import android.util.ArrayMap;

/**
 * Class for store jpeg file data information..
 */
public class JpegFileDataManager {
    ArrayMap<String, JpegFileData> jpegFileDataMap;

    JpegFileData currentJpegFileData;

    public JpegFileDataManager() {
        jpegFileDataMap = new ArrayMap<>();
    }

    /**
     * return JpegFileDataManager instance.
     *
     * @return instance
     */
    public static JpegFileDataManager instance() {
        return JpegFileDataManagerHolder.instance;
    }

    /**
     * add a JpegFileData to Map.
     *
     * @param fileTitle jpeg file title for identify JpegFileData.
     * @param dateTaken the date of photo taken.
     */
    public synchronized void addJpegFileData(String fileTitle, long dateTaken) {
        JpegFileData jpegFileData = JpegFileData.obtain();
        jpegFileData.dateTaken = dateTaken;
        jpegFileData.photoTitle = fileTitle;
        // A title already in the map is replaced without recycling the old entry, which then never
        // returns to the pool.
        jpegFileDataMap.put(fileTitle, jpegFileData);
        currentJpegFileData = jpegFileData;
    }

    /**
     * clear jpeg file data Map.
     */
    public void clear() {
        // Cleared entries are not recycled, unlike removeJpegFileData, and this method is not
        // synchronized with add and remove.
        jpegFileDataMap.clear();
        clearCurrentJpegFileData();
    }

    /**
     * clear current jpeg file data.
     */
    public void clearCurrentJpegFileData() {
        if (currentJpegFileData != null) {
            currentJpegFileData = null;
        }
    }

    /**
     * find a JpegFileData from Map with Key(file title).
     *
     * @param fileTitle jpeg file title for identify JpegFileData.
     * @return jpeg file data saved in map
     */
    public JpegFileData findJpegFileData(String fileTitle) {
        return jpegFileDataMap.get(fileTitle);
    }

    /**
     * get current jpeg file data.
     *
     * @return current jpeg file data
     */
    public JpegFileData getCurrentJpegFileData() {
        return currentJpegFileData;
    }

    /**
     * remove a JpegFileData from Map with Key(file title).
     *
     * @param fileTitle jpeg file title for identify JpegFileData.
     */
    public synchronized void removeJpegFileData(String fileTitle) {
        JpegFileData jpegFileData = jpegFileDataMap.get(fileTitle);
        if (jpegFileData != null) {
            jpegFileDataMap.remove(fileTitle);
            // Recycled only after removal from the map, so the map never holds a pooled object
            // that can be reused elsewhere.
            jpegFileData.recycle();
        }
    }

    /**
     * inner static class for initialize JpegFileDataManager
     */
    private static class JpegFileDataManagerHolder {
        /**
         * The holder class gives lazy, thread-safe creation of the singleton through class
         * initialization, with no locking in instance().
         */
        private static JpegFileDataManager instance = new JpegFileDataManager();
    }
}
