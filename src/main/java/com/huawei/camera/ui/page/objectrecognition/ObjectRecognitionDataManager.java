package com.huawei.camera.ui.page.objectrecognition;

import com.huawei.camera.util.ThirdPartyResultData;

/**
 * Main class for the data result of object recognition.
 */
public class ObjectRecognitionDataManager {

    /**
     * The accessors are synchronized because the crop is set in the review state and read on the
     * upload handler thread.
     */
    ThirdPartyResultData mResultData;
    byte[] mCroppedData;

    /**
     * Set the original result data
     *
     * @param resultData The original result data
     */
    public synchronized void setResultData(ThirdPartyResultData resultData) {
        mResultData = resultData;
    }

    /**
     * Get the original result data
     *
     * @return The original result data
     */
    public synchronized ThirdPartyResultData getResultData() {
        return mResultData;
    }

    /**
     * Set the cropped data
     *
     * @param croppedData The cropped data
     */
    public synchronized void setCropData(byte[] croppedData) {
        // Stores the array reference as given, and a new crop replaces the previous one.
        mCroppedData = croppedData;
    }

    /**
     * Get the cropped data
     *
     * @return The cropped data
     */
    public synchronized byte[] getCroppedData() {
        return mCroppedData;
    }
}
