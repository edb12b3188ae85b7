package com.huawei.camera2.ui.element.armaterialdownloader;

import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.DownloadProgressListener;

/**
 * <br> interface IMaterialDownloader
 */
public interface IMaterialDownloader{
    /**
     * <br> materialonItemClicked
     * @param item item
     * @param onDownloadListener onDownloadListener
     */
    boolean materialonItemClicked(MaterialItem item, DownloadProgressListener onDownloadListener);
    /**
     * <br> materialonItemDeleted
     * @param item item
     */
    boolean materialonItemDeleted(MaterialItem item);
    /**
     * <br> checkIfNeedshowNetworkDialog
     */
    void checkIfNeedshowNetworkDialog();
}
