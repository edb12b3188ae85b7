package com.huawei.camera2.api.platform.service;

/**
 * A barrier that blocks one kind of user action while it is inserted into a
 * {@link UserActionExecutor}. Barriers are told apart by identity, so the object that was
 * inserted is the one to remove; several barriers may carry the same {@link Type}.
 */
public class UserActionBarrier {
    /**
     * Final and unchecked: a barrier keeps the type it was built with, and a null type is stored
     * and printed as "null".
     */
    private final Type type;

    /**
     * Creates a barrier of the given type.
     *
     * @param type the kind of user action this barrier blocks
     */
    public UserActionBarrier(Type type) {
        this.type = type;
    }

    /**
     * Gets the kind of user action this barrier blocks.
     *
     * @return barrier type
     */
    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // Without equals or hashCode overrides, barriers compare by identity. The identity hash
        // tells same-type barriers apart in logs, e.g. "UserActionBarrier{SHUTTER@1b6d3586}".
        return "UserActionBarrier{" + type + "@" + Integer.toHexString(System.identityHashCode(this)) + "}";
    }

    /**
     * Kinds of user actions that a barrier can block.
     */
    public enum Type {
        /** Every user action. */
        ALL,
        /** Every user action but the shutter. */
        ALL_EXCEPT_SHUTTER,
        /** Every user action but the thumbnail. */
        ALL_EXCEPT_THUMBNAIL,
        /** The shutter button. */
        SHUTTER,
        /** The thumbnail. */
        THUMBNAIL,
        /** Swipe gestures. */
        SWIPE,
        /** Mode switching. */
        SWITCH_MODE,
        /** Camera (facing) switching. */
        SWITCH_CAMERA,
        /** Switching the camera by clicking the circle view. */
        CLICK_CIRCLE_VIEW_SWITCH_CAMERA,
        /** Switching the back camera to act as the front one. */
        BACK_AS_FRONT_SWITCH,
        /** Key events. */
        KEY_EVENT,
        /** Shutter key events. */
        KEY_EVENT_SHUTTER,
        /** Key events other than the shutter key. */
        KEY_EVENT_EXCEPT_SHUTTER,
        /** Mode switching requested by master AI. */
        MASTER_AI_SWITCH_MODE,
        /** A pending master AI mode switch. */
        PENDING_MASTER_AI_SWITCH_MODE,
        /** Voice-triggered capture. */
        VOICE_CAPTURE,
        /** The fps and size button. */
        FPS_SIZE_BUTTON
    }
}
