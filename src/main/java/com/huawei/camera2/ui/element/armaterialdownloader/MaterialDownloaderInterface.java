package com.huawei.camera2.ui.element.armaterialdownloader;

import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.ui.element.materialview.MaterialItem;

/**
* MaterialDownloaderInterface
*/
public interface MaterialDownloaderInterface {

    /**
     * check If need show network dialog
     *
     * @param type 材料的类型
     */
    void checkIfNeedshowNetworkDialog(String type);

    /**
     * 点击或者滑动到对应的素材，调用该方法
     *
     * @param materialItem         素材对象
     * @param downloadProgressListener 素材下载监听器
     * @return 素材是否点击或者滑动成功
     */
    boolean isMaterialOnItemClicked(MaterialItem materialItem,
                                    DownloadProgressListener downloadProgressListener);

    /**
     * 删除对应素材调用该方法
     *
     * @param materialItem 素材对象
     * @return 下载删除是否成功
     */
    boolean isMaterialOnItemDeleted(MaterialItem materialItem);
}
