package com.huawei.camera2.api.cameraservice;

/**
 * 监听Session创建的状态变化
 *
 */
public interface CameraSessionAvailableListener {

    /**
     * 通知创建Session开始了
     */
    void onCreateSessionBegin();

    /**
     * 通知创建Session结束了
     */
    void onCreateSessionEnd();
}
