/*
 * Stand-in for com.huawei.hiai.awareness.service.RequestResult of the maker's awareness SDK (context awareness such
 * as eye gaze and face direction): the result of a request to the awareness service.
 */
package com.huawei.hiai.awareness.service;

/**
 * The result of a register or unregister request: its trigger status. The app reads the status also as
 * {@code a()}.
 */
public class RequestResult {
    private final int triggerStatus;

    /**
     * Creates the result.
     *
     * @param triggerStatus the status
     */
    public RequestResult(int triggerStatus) {
        this.triggerStatus = triggerStatus;
    }

    /**
     * Returns the status.
     *
     * @return the status
     */
    public int getTriggerStatus() {
        return triggerStatus;
    }

    /**
     * Returns the status, as {@link #getTriggerStatus()}.
     *
     * @return the status
     */
    public int a() {
        return triggerStatus;
    }
}
