/*
 * Holds the data of key-driven actions: snapshot source, focus and zoom key presses, zoom
 * reporting and shutter state. Each nested class takes its values through constructors, and fields
 * a constructor omits keep Java defaults of false, 0 or null. SnapshotEvent is final with a final
 * field; the rest expose setters for some or all of their fields.
 */
package com.huawei.camera2.event;

import androidx.annotation.NonNull;

public class CameraKeyEvent {
    public static final class SnapshotEvent {
        private final String source;

        public SnapshotEvent(@NonNull String source) {
            this.source = source;
        }

        public String getSource() {
            return this.source;
        }
    }

    /**
     * Both flags can be changed after construction through their setters.
     */
    public static class FocusEvent {
        private boolean isFocusUp;
        private boolean isOnKeyDown;

        public FocusEvent(boolean isFocusUp, boolean isOnKeyDown) {
            this.isFocusUp = isFocusUp;
            this.isOnKeyDown = isOnKeyDown;
        }

        public boolean isFocusUp() {
            return isFocusUp;
        }

        public boolean isOnKeyDown() {
            return isOnKeyDown;
        }

        public void setFocusUp(boolean focusUp) {
            isFocusUp = focusUp;
        }

        public void setOnKeyDown(boolean onKeyDown) {
            isOnKeyDown = onKeyDown;
        }
    }

    /**
     * The trigger type string can be replaced through setTriggerType.
     */
    public static class ZoomReportEvent {
        private String triggerType;

        public ZoomReportEvent(String triggerType) {
            this.triggerType = triggerType;
        }

        public String getTriggerType() {
            return triggerType;
        }

        public void setTriggerType(String triggerType) {
            this.triggerType = triggerType;
        }
    }

    /**
     * Three constructors differ in the third argument: an int sets repeatCount and a boolean sets
     * isAutoSwitch, while the one left out stays 0 or false. For example, new ZoomEvent(true,
     * true, 3) leaves isAutoSwitch false, and new ZoomEvent(true, true) leaves repeatCount 0.
     */
    public static class ZoomEvent {
        private boolean isZoomUp;
        private boolean isOnKeyDown;
        private int repeatCount;
        /**
         * No constructor sets this, so it stays 0 unless setZoomMoveDurationTime is called.
         */
        private long zoomMoveDurationTime = 0L;
        private boolean isAutoSwitch;

        public ZoomEvent(boolean isZoomUp, boolean isOnKeyDown) {
            this.isZoomUp = isZoomUp;
            this.isOnKeyDown = isOnKeyDown;
        }

        public ZoomEvent(boolean isZoomUp, boolean isOnKeyDown, int repeatCount) {
            this.isZoomUp = isZoomUp;
            this.isOnKeyDown = isOnKeyDown;
            this.repeatCount = repeatCount;
        }

        public ZoomEvent(boolean isZoomUp, boolean isOnKeyDown, boolean isAutoSwitch) {
            this.isZoomUp = isZoomUp;
            this.isOnKeyDown = isOnKeyDown;
            this.isAutoSwitch = isAutoSwitch;
        }

        public int getRepeatCount() {
            return repeatCount;
        }

        public long getZoomMoveDurationTime() {
            return zoomMoveDurationTime;
        }

        public boolean isAutoSwitch() {
            return isAutoSwitch;
        }

        public boolean isOnKeyDown() {
            return isOnKeyDown;
        }

        public boolean isZoomUp() {
            return isZoomUp;
        }

        public void setZoomMoveDurationTime(long zoomMoveDurationTime) {
            this.zoomMoveDurationTime = zoomMoveDurationTime;
        }
    }

    /**
     * keyCode stays 0 unless the three-argument constructor or setKeyCode sets it, and trigger
     * stays null when only the one-argument constructor is used.
     */
    public static class ShutterEvent {
        /**
         * getTrigger returns whatever string was stored, so compare against this constant with
         * equals.
         */
        public static final String TRIGGER_VLOG_TEMPLATE = "trigger_vlog_template";
        private int state;
        private String trigger;
        private int keyCode;

        public ShutterEvent(int state) {
            this.state = state;
        }

        /**
         * keyCode comes first here, then state: new ShutterEvent(7, 1, t) stores keyCode 7 and
         * state 1, whereas the two-argument form starts with state.
         */
        public ShutterEvent(int keyCode, int state, String trigger) {
            this.keyCode = keyCode;
            this.state = state;
            this.trigger = trigger;
        }

        public ShutterEvent(int state, String trigger) {
            this.state = state;
            this.trigger = trigger;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public int getState() {
            return state;
        }

        public String getTrigger() {
            return trigger;
        }

        public void setKeyCode(int keyCode) {
            this.keyCode = keyCode;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTrigger(String trigger) {
            this.trigger = trigger;
        }
    }
}
