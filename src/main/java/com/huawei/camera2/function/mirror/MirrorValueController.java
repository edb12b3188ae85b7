package com.huawei.camera2.function.mirror;

/**
 * 镜像控制
 */

public interface MirrorValueController {
    /**
     * 获取镜像模式当前取值
     * @return 当前取值
     */
    String getValue();

    /**
     * 设置镜像模式当前取值
     * @param value 新的取值
     */
    void setValue(String value);
}
