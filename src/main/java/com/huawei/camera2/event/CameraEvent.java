/*
 * Groups small value holders about camera state: closing for a switch, new characteristics,
 * disconnection, opening, service availability, click-zoom smoothing, preview size and twin-camera
 * switching. Each is a static nested class built from its constructor arguments and read back
 * through getters. Only CameraServiceAvailable and PreviewSizeChanged have setters; the others are
 * fixed once built, apart from package-private fields that same-package code could assign. The
 * outer class holds no state of its own.
 */
package com.huawei.camera2.event;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

public class CameraEvent {

    /**
     * switchStop returns the isStop value given to the constructor; there is no setter.
     */
    public static class BeforeCloseCameraForSwitch {
        boolean isStop;

        public BeforeCloseCameraForSwitch(boolean isStop) {
            this.isStop = isStop;
        }

        public boolean switchStop() {
            return isStop;
        }
    }

    public static class CameraCharacteristicsChanged {
        private SilentCameraCharacteristics characteristics;
        private String twinsFrontBackSwitchScene;

        /**
         * Both values are stored as passed, so a null characteristics object or scene string
         * reaches readers unchanged.
         */
        public CameraCharacteristicsChanged(SilentCameraCharacteristics characteristics,
                                            String twinsFrontBackSwitchScene) {
            this.characteristics = characteristics;
            this.twinsFrontBackSwitchScene = twinsFrontBackSwitchScene;
        }

        public SilentCameraCharacteristics getCharacteristics() {
            return characteristics;
        }

        public String getTwinsFrontBackSwitchScene() {
            return twinsFrontBackSwitchScene;
        }
    }

    public static class CameraDisConnected {
        private boolean isCameraDisConnected;

        public CameraDisConnected(boolean isCameraDisConnected) {
            this.isCameraDisConnected = isCameraDisConnected;
        }

        public boolean isCameraDisConnected() {
            return isCameraDisConnected;
        }
    }

    public static class CameraOpened {
        String cameraName;

        public CameraOpened(String cameraName) {
            this.cameraName = cameraName;
        }

        public String getCameraName() {
            return cameraName;
        }
    }

    /**
     * Unlike most classes here, the availability flag can be flipped after construction through
     * setAvailable.
     */
    public static class CameraServiceAvailable {
        private boolean isAvailable;

        public CameraServiceAvailable(boolean isAvailable) {
            this.isAvailable = isAvailable;
        }

        public boolean isAvailable() {
            return isAvailable;
        }

        public void setAvailable(boolean available) {
            isAvailable = available;
        }

    }

    /**
     * START and END are offered as event values, but the constructor accepts any string, and
     * getClickZoomSmoothEvent returns it as is, so compare with equals rather than ==.
     */
    public static class ClickZoomSmooth {
        public static final String START = "START";
        public static final String END = "END";
        String event;

        public ClickZoomSmooth(String event) {
            this.event = event;
        }

        public String getClickZoomSmoothEvent() {
            return event;
        }
    }

    /**
     * Mutable: setSize replaces the stored Size, so a holder of this object sees the newest value.
     */
    public static class PreviewSizeChanged {
        private Size size;

        public PreviewSizeChanged(Size size) {
            this.size = size;
        }

        public Size getSize() {
            return size;
        }

        public void setSize(Size size) {
            this.size = size;
        }
    }

    /**
     * Pairs a phase string, meant to be one of START, END or OPENED, with a camera id. Nothing
     * checks the phase against the constants, and a string with the same text built elsewhere is a
     * different object, so test phases with equals.
     */
    public static class TwinsCameraSwitch {
        public static final String START = "START";
        public static final String END = "END";
        public static final String OPENED = "OPENED";
        String event;
        String cameraId;

        public TwinsCameraSwitch(String event, String cameraId) {
            this.event = event;
            this.cameraId = cameraId;
        }

        public String getSwitchCameraId() {
            return cameraId;
        }

        public String getSwitchEvent() {
            return event;
        }
    }
}
