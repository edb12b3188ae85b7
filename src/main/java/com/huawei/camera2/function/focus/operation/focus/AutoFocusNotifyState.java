package com.huawei.camera2.function.focus.operation.focus;

/**
 * The type Auto focus notify state.
 */
public class AutoFocusNotifyState {
    /**
     * Kept apart from the two "send" flags, so a caller can tell whether focus is moving from
     * whether the move-start notice has already gone out.
     */
    private boolean isAfInMove;
    private boolean isSendCompletedMessage;
    private boolean isSendMovingMessage;
    private boolean isSuccess;

    /**
     * Is focused or not.
     *
     * @return whether focus is successful
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Is in AF MOVE
     *
     * @return status true is in AF MOVE, false is not in AF MOVE
     */
    public boolean isAfInMove() {
        return isAfInMove;
    }

    /**
     * Has been in notifying onFocusMoveStart
     *
     * @return the status has sent
     */
    public boolean isSendMovingMessage() {
        return isSendMovingMessage;
    }

    /**
     * Has been in notifying onFocusCompleted
     *
     * @return the state has sent
     */
    public boolean isSendCompletedMessage() {
        return isSendCompletedMessage;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setAfInMove(boolean afInMove) {
        isAfInMove = afInMove;
    }

    public void setSendMovingMessage(boolean sendMovingMessage) {
        isSendMovingMessage = sendMovingMessage;
    }

    public void setSendCompletedMessage(boolean sendCompletedMessage) {
        isSendCompletedMessage = sendCompletedMessage;
    }
}
