package com.huawei.camera2.api.platform.service;

import java.util.List;

/**
 * get the times which need to do image trace.
 * When an image sent to algorithm, it will have a flushId corresponding to this
 * image. This image workflow trace, will use this corresponding flushId to get
 * the image data.
 *
 */
 public interface StagedCaptureService {

    /**
     * Add the taken picture time to trace list.
     * @param time The time of taken picture.
     */
    void addNeedTraceList(long time);

    /**
     * get the trace list.
     * @return the trace list
     */
    List<Long> getNeedTraceList();

    /**
     * clear the trace list.
     */
    void clearNeedTraceList();

}
