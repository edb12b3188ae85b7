/*
 * Stand-in for com.huawei.hiai.awareness.service.ExtendAwarenessFence of the maker's awareness SDK: a fence, the
 * condition a listener is told about (such as a change of eye gaze).
 */
package com.huawei.hiai.awareness.service;

/**
 * A fence: the awareness type, its status and action, and an optional second action.
 */
public class ExtendAwarenessFence {
    private final int type;

    private final int status;

    private final int action;

    private final String secondAction;

    /**
     * Creates a fence of a status of the default type and action.
     *
     * @param status the status
     */
    public ExtendAwarenessFence(int status) {
        this(0, status, 0, null);
    }

    /**
     * Creates a fence.
     *
     * @param type the awareness type
     * @param status the status
     * @param action the action
     * @param secondAction the second action, or null
     */
    public ExtendAwarenessFence(int type, int status, int action, String secondAction) {
        this.type = type;
        this.status = status;
        this.action = action;
        this.secondAction = secondAction;
    }

    /**
     * Returns the awareness type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Returns the action.
     *
     * @return the action
     */
    public int getAction() {
        return action;
    }

    /**
     * Returns the second action.
     *
     * @return the second action, or null
     */
    public String getSecondAction() {
        return secondAction;
    }
}
