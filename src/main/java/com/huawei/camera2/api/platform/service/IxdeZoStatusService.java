package com.huawei.camera2.api.platform.service;

/**
 *dual video status service.
 */

public interface IxdeZoStatusService {
    /**
     * split screen status.
     */
    enum SplitScreenStatus{
        /**
         * There are only two split screen states, so flipSplitScreenStatus toggles between them
         * for the given module name. isNormalStatus is true only in NORMAL.
         */
        NORMAL,
        SWAP
    }

    /**
     * check is normal status.
     *
     * @param name module name
     * @return true if normal status
     */
    boolean isNormalStatus(String name);

    /**
     * flip split screen status.
     *
     * @param name module name
     * @return flipped state
     */
    SplitScreenStatus flipSplitScreenStatus(String name);

    /**
     * get split screen status.
     *
     * @param name module name
     * @return split screen status.
     */
    SplitScreenStatus getSplitScreenStatus(String name);
}
