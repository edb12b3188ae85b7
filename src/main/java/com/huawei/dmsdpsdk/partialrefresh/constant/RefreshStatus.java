package com.huawei.dmsdpsdk.partialrefresh.constant;

/**
 * Partial refresh status
 */
public enum RefreshStatus {
    /**
     * Refresh started
     */
    STATUS_START(0),
    /**
     * Refresh paused
     */
    STATUS_PAUSE(1),
    /**
     * Refresh stopped
     */
    STATUS_STOP(2),
    /**
     * Waiting for base frame
     */
    STATUS_WAIT_BASE(3);

    /**
     * Integer code for each status; STATUS_WAIT_BASE maps to 3.
     */
    int status;

    RefreshStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the integer code rather than the ordinal, though both currently match.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Returns the status of an integer code.
     *
     * @param status the code
     * @return the status, or null for an unknown code
     */
    public static RefreshStatus getStatus(int status) {
        for (RefreshStatus refreshStatus : values()) {
            if (refreshStatus.status == status) {
                return refreshStatus;
            }
        }
        return null;
    }
}
