package com.huawei.media.medialibrary;

import android.os.IInterface;

/**
 * Offer to the app of callback when downloading the remote file.
 *
 */
public interface IDownloadCallback extends IInterface {
    /**
     * Success callback for downloading the remote file.
     * @param mediaData mediaData
     * @param fileType fileType
     */
    void onDownloadGeneralFileSuccess(MediaData mediaData, int fileType);

    /**
     * Receive a callback process for problems with downloading the remote file.
     * @param mediaData mediaData
     * @param fileType fileType
     * @param errorCode errorCode
     */
    void onDownloadGeneralFileFail(MediaData mediaData, int fileType, int errorCode);
}
