/*
 * Declares a four-method interface for downloading MediaData lists, managing IDownloadCallback
 * registrations and signalling a change.
 */
package com.huawei.media.medialibrary;

import android.os.IInterface;

import java.util.List;

public interface IMediaLibrarySouth extends IInterface {
    int downloadFiles(List<MediaData> list, int i, boolean z);

    void notifyChanged();

    void registerCallback(IDownloadCallback iDownloadCallback);

    void unregisterCallback(IDownloadCallback iDownloadCallback);
}
