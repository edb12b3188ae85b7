/*
 * Single-method callback that receives a full-screen flag together with an anti-color background
 * event.
 */
package com.huawei.camera2.uiservice;

import com.huawei.camera2.event.GlobalChangeEvent;

/**
 * 反色背景更新接口
 */
public interface AntiColorUpdater {
    void update(boolean isFullScreen, GlobalChangeEvent.AntiColorBackgroundEvent event);
}
