/*
 * Collects value holders describing UI, screen, accessibility, orientation, location and zoom
 * changes, mostly static nested classes whose constructors take the values and whose getters
 * return them. Some add setters, some keep final fields, and several empty classes carry no data,
 * so their type alone tells a receiver what happened. Shared state is limited to the static
 * screen-reader flag in AccessibilityHandoffChanged and the constant SCREEN_START_TIME, which
 * ScreenLcdLightChanged uses as its default animation time. Inputs are neither validated nor
 * copied; only PortraitMovieEvent hands out a cloned array.
 */
package com.huawei.camera2.event;

import android.graphics.Rect;
import android.location.Location;
import android.util.Size;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.ui.model.UiInfo;

import java.util.List;

public class GlobalChangeEvent {
    /**
     * Used as the animationTime when ScreenLcdLightChanged is built with its two-argument
     * constructor.
     */
    public static final int SCREEN_START_TIME = 30;

    /**
     * Private, so the outer class cannot be created from outside; only its nested types are used.
     */
    private GlobalChangeEvent() {
    }

    /**
     * No setter, so the flag fixed at construction is what every reader sees.
     */
    public static class AccessibilityStateChanged {
        private boolean isAccessibilityState;

        public AccessibilityStateChanged(boolean isAccessibilityState) {
            this.isAccessibilityState = isAccessibilityState;
        }

        public boolean isAccessibilityState() {
            return isAccessibilityState;
        }
    }

    public static class AccessibilityHandoffChanged {
        /**
         * Static, so a single value is shared by all instances and can be read or written without
         * an instance. It starts false until setSupportAiScreenReader is called, and it is
         * independent of the per-instance handoff flag below.
         */
        private static boolean isSupportAiScreenReader = false;
        private final boolean accessibilityHandoffChanged;

        public AccessibilityHandoffChanged(boolean accessibilityHandoffChanged) {
            this.accessibilityHandoffChanged = accessibilityHandoffChanged;
        }

        public static boolean getSupportAiScreenReader() {
            return isSupportAiScreenReader;
        }

        public boolean getAccessibilityHandoffChanged() {
            return accessibilityHandoffChanged;
        }

        public static void setSupportAiScreenReader(boolean isSupport) {
            isSupportAiScreenReader = isSupport;
        }
    }

    /**
     * The one-argument constructor fixes isEnd to false, so the two-argument form is needed to
     * report the end or normal-preview case.
     */
    public static class AntiColorBackgroundEvent {
        private boolean isAntiBackground;
        private boolean isEnd;

        public AntiColorBackgroundEvent(boolean isAntiBackground) {
            this.isAntiBackground = isAntiBackground;
            this.isEnd = false;
        }

        /**
         * isNormalPreviewOrEnd is stored as isEnd, so both the normal-preview case and the end
         * case read back as true from isEnd().
         */
        public AntiColorBackgroundEvent(boolean isAntiBackground, boolean isNormalPreviewOrEnd) {
            this.isAntiBackground = isAntiBackground;
            this.isEnd = isNormalPreviewOrEnd;
        }

        public boolean isAntiBackground() {
            return isAntiBackground;
        }

        public boolean isEnd() {
            return isEnd;
        }

        public void setAntiBackground(boolean antiBackground) {
            isAntiBackground = antiBackground;
        }

        public void setEnd(boolean end) {
            isEnd = end;
        }

        @Override
        public String toString() {
            // For flags true and false this yields "AntiColorBackgroundEvent,
            // isAntiBackground=true, isEnd=false".
            return "AntiColorBackgroundEvent, isAntiBackground=" + isAntiBackground + ", isEnd=" + isEnd;
        }
    }

    /**
     * The flag is fixed at construction; there is no setter.
     */
    public static class ChangeMaskColorEvent {
        private boolean isChangeMaskColor;

        public ChangeMaskColorEvent(boolean isChangeMaskColor) {
            this.isChangeMaskColor = isChangeMaskColor;
        }

        public boolean getIsChangeMaskColor() {
            return isChangeMaskColor;
        }
    }

    /**
     * Final class whose shown flag and TipType can both be replaced through setters after
     * construction.
     */
    public static final class CenterTipShownEvent {
        private boolean isCenterTipShown;
        private TipType tipType;

        public CenterTipShownEvent(boolean isShown, TipType type) {
            this.isCenterTipShown = isShown;
            this.tipType = type;
        }

        public TipType getTipType() {
            return tipType;
        }

        public boolean isCenterTipShown() {
            return isCenterTipShown;
        }

        public void setCenterTipShown(boolean centerTipShown) {
            this.isCenterTipShown = centerTipShown;
        }

        public void setTipType(TipType tipType) {
            this.tipType = tipType;
        }
    }

    public static class DualVideoAudioStatusChanged {
        private String audioType;

        public DualVideoAudioStatusChanged(String type) {
            this.audioType = type;
        }

        public String getAudioType() {
            return audioType;
        }
    }

    /**
     * Both the preview layout size and the margin can be replaced later; the Size reference is
     * stored as given.
     */
    public static class FullScreenNarrowEvent {
        private int marginWidth;
        private Size previewLayoutSize;

        public FullScreenNarrowEvent(Size previewLayoutSize, int marginWidth) {
            this.previewLayoutSize = previewLayoutSize;
            this.marginWidth = marginWidth;
        }

        public int getMarginWidth() {
            return marginWidth;
        }

        public Size getPreviewLayoutSize() {
            return previewLayoutSize;
        }

        public void setMarginWidth(int marginWidth) {
            this.marginWidth = marginWidth;
        }

        public void setPreviewLayoutSize(Size previewLayoutSize) {
            this.previewLayoutSize = previewLayoutSize;
        }
    }

    /**
     * Posted when portrait movie mode is entered or left: the preview size, the side margin left
     * beside the narrowed preview, and the orientations allowed while it is on (landscape only).
     */
    public static class PortraitMovieEvent {
        /**
         * Static and shared by every instance, so getValidOrientationArray hands out only a clone;
         * a caller editing its copy cannot change what later callers receive.
         */
        private static final int[] LANDSCAPE_ORIENTATIONS = {90, 270};

        /**
         * These public final fields hold the same values as the getters below, so either way they
         * cannot be reassigned after construction.
         */
        public final boolean enable;
        public final Size previewLayoutSize;
        public final int marginWidth;

        /**
         * Creates the event.
         *
         * @param enable true when portrait movie mode is entered
         * @param previewLayoutSize size of the preview layout
         * @param marginWidth side margin beside the preview, in pixels
         */
        public PortraitMovieEvent(boolean enable, Size previewLayoutSize, int marginWidth) {
            this.enable = enable;
            this.previewLayoutSize = previewLayoutSize;
            this.marginWidth = marginWidth;
        }

        public boolean isEnable() {
            return enable;
        }

        public Size getPreviewLayoutSize() {
            return previewLayoutSize;
        }

        public int getMarginWidth() {
            return marginWidth;
        }

        /**
         * Gets the orientations allowed while portrait movie mode is on.
         *
         * @return a copy of the landscape orientations
         */
        public int[] getValidOrientationArray() {
            // Each call allocates a new two-element array.
            return LANDSCAPE_ORIENTATIONS.clone();
        }
    }

    /**
     * Posted when the mode menu view (tab bar) is enabled or disabled.
     */
    public static class ModeMenuViewEnableChanged {
    }

    /**
     * Read-only holder for one Size, stored as passed, including null.
     */
    public static class HalSurfaceChanged {
        private Size size;

        public HalSurfaceChanged(Size size) {
            this.size = size;
        }

        public Size getSize() {
            return size;
        }
    }

    /**
     * Implementers report whether the fullscreen view is visible at the moment of the call.
     */
    public interface OnFullscreenVisibilityChanged {
        boolean isFullscreenVisible();
    }

    /**
     * Couples the compensation flag with an AE background int; both can be replaced through
     * setters.
     */
    public static class LcdCompensateChanged {
        private boolean isNeedLcdCompensate;
        private int aeBackground;

        public LcdCompensateChanged(boolean isNeedLcdCompensate, int aeBackground) {
            this.isNeedLcdCompensate = isNeedLcdCompensate;
            this.aeBackground = aeBackground;
        }

        public int getAeBackground() {
            return aeBackground;
        }

        public boolean isNeedLcdCompensate() {
            return isNeedLcdCompensate;
        }

        public void setAeBackground(int aeBackground) {
            this.aeBackground = aeBackground;
        }

        public void setNeedLcdCompensate(boolean isNeedLcdCompensate) {
            this.isNeedLcdCompensate = isNeedLcdCompensate;
        }

        @Override
        public String toString() {
            // Uses the runtime class name, so a subclass prints its own name; for example
            // "...GlobalChangeEvent$LcdCompensateChanged isNeedLcdCompensate:true aeBackground:5".
            return getClass().getName() + " isNeedLcdCompensate:" + isNeedLcdCompensate
                    + " aeBackground:" + aeBackground;
        }
    }

    /**
     * The Location object is shared, not copied, and setLocation can swap it for another.
     */
    public static class GpsLocationChanged {
        private Location location;

        public GpsLocationChanged(Location location) {
            this.location = location;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }
    }

    /**
     * The constructor takes visibility first and the status flag second; both can be replaced
     * later.
     */
    public static class NavigationBarVisibilityChanged {
        private boolean isStatusChanged;
        private int visibility;

        public NavigationBarVisibilityChanged(int visibility, boolean isStatusChanged) {
            this.visibility = visibility;
            this.isStatusChanged = isStatusChanged;
        }

        public int getVisibility() {
            return visibility;
        }

        public boolean isStatusChanged() {
            return isStatusChanged;
        }

        public void setStatusChanged(boolean isStatusChanged) {
            this.isStatusChanged = isStatusChanged;
        }

        public void setVisibility(int visibility) {
            this.visibility = visibility;
        }
    }

    /**
     * Read-only: the flag is fixed by the constructor.
     */
    public static class OnCancelSwitchStreamTask {
        private boolean isCloseCameraForSwitch;

        public OnCancelSwitchStreamTask(boolean isCloseCameraForSwitch) {
            this.isCloseCameraForSwitch = isCloseCameraForSwitch;
        }

        public boolean isCloseCameraForSwitch() {
            return isCloseCameraForSwitch;
        }
    }

    /**
     * Both fields are final and there are no setters, so the event cannot change once built.
     */
    public static class OrientationChanged {
        private final boolean isProducedByRegisterCall;
        private final int orientationChanged;

        public OrientationChanged(int orientationChanged, boolean isProducedByRegisterCall) {
            this.orientationChanged = orientationChanged;
            this.isProducedByRegisterCall = isProducedByRegisterCall;
        }

        public int getOrientationChanged() {
            return orientationChanged;
        }

        public boolean isProducedByRegisterCall() {
            return isProducedByRegisterCall;
        }
    }

    /**
     * Carries no data; receivers can act only on its type.
     */
    public static final class QuickStartPreviewReadyEvent {
    }

    /**
     * States of the preview blur.
     */
    public enum BlurStatus {
        BLURRING,
        UNBLURED
    }

    /**
     * Tells the preview's blur state together with where the preview layout sits: its top margin
     * and size.
     */
    public static class PreviewBlurStatus {
        /**
         * Public final fields with no getters, so readers access mBlurStatus, previewMarginTop and
         * previewLayoutSize directly.
         */
        public final BlurStatus mBlurStatus;
        public final int previewMarginTop;
        public final Size previewLayoutSize;

        /**
         * Creates the event.
         *
         * @param blurStatus the blur state
         * @param previewMarginTop the preview layout's top margin
         * @param previewLayoutSize the preview layout's size
         */
        public PreviewBlurStatus(BlurStatus blurStatus, int previewMarginTop, Size previewLayoutSize) {
            this.mBlurStatus = blurStatus;
            this.previewMarginTop = previewMarginTop;
            this.previewLayoutSize = previewLayoutSize;
        }
    }

    /**
     * Only six values come through the constructor: uiInfo stays null, previewRatio and scaleSize
     * stay 0, and isVideoType stays false unless the sender calls their setters before the event
     * is read.
     */
    public static class PreviewLayoutSizeChanged {
        private Size size;
        private RelativeLayout.LayoutParams previewLayout;
        private int previewMarginTop;
        /**
         * currentPreviewSize, previewLayout and the two touch-area bounds have no setters and are
         * fixed at construction, while size and previewMarginTop can still be replaced later.
         */
        private Size currentPreviewSize;
        private UiInfo uiInfo;
        private float previewRatio;
        private boolean isVideoType;
        private int validTouchAreaTop;
        private int validTouchAreaBottom;
        private float scaleSize;

        public PreviewLayoutSizeChanged(Size size, RelativeLayout.LayoutParams previewLayout,
                                        int previewMarginTop, Size currentPreviewSize, int validTouchAreaTop, int validTouchAreaBottom) {
            this.size = size;
            this.previewLayout = previewLayout;
            this.previewMarginTop = previewMarginTop;
            this.currentPreviewSize = currentPreviewSize;
            this.validTouchAreaTop = validTouchAreaTop;
            this.validTouchAreaBottom = validTouchAreaBottom;
        }

        public Size getCurrentPreviewSize() {
            return currentPreviewSize;
        }

        public RelativeLayout.LayoutParams getPreviewLayout() {
            return previewLayout;
        }

        public int getPreviewMarginTop() {
            return previewMarginTop;
        }

        public float getPreviewRatio() {
            return previewRatio;
        }

        public float getScaleSize() {
            return scaleSize;
        }

        public Size getSize() {
            return size;
        }

        public UiInfo getUiInfo() {
            return uiInfo;
        }

        public int getValidTouchAreaBottom() {
            return validTouchAreaBottom;
        }

        public int getValidTouchAreaTop() {
            return validTouchAreaTop;
        }

        public boolean isVideoType() {
            return isVideoType;
        }

        public void setPreviewMarginTop(int previewMarginTop) {
            this.previewMarginTop = previewMarginTop;
        }

        public void setPreviewRatio(float previewRatio) {
            this.previewRatio = previewRatio;
        }

        public void setScaleSize(float scaleSize) {
            this.scaleSize = scaleSize;
        }

        public void setSize(Size size) {
            this.size = size;
        }

        public void setUiInfo(UiInfo uiInfo) {
            this.uiInfo = uiInfo;
        }

        public void setVideoType(boolean videoType) {
            isVideoType = videoType;
        }
    }

    /**
     * lcdLightMode and every other field can be replaced through setters, and setLcdLightMode
     * accepts any int.
     */
    public static class ScreenLcdLightChanged {
        private boolean isScreenLight;
        private int aeBackgroud;
        private int lcdLightMode;
        private int animationTime;

        /**
         * Mode codes 0 to 6 for lcdLightMode; they are plain ints, so nothing prevents other
         * values from being stored.
         */
        public static final int LCDLIGHT_COMPATABLE_FULL_MODE = 0;
        public static final int LCDLIGHT_NORMAL_PREVIEW_MODE = 1;
        public static final int LCDLIGHT_NORMAL_CIRCLE_MODE = 2;
        public static final int LCDLIGHT_ENHANCE_CIRCLE_MODE = 3;
        public static final int LCDLIGHT_ENHANCE_FULL_MODE = 4;
        public static final int LCDLIGHT_PREVIEW_END = 5;
        public static final int LCDLIGHT_PREVIEW_START = 6;

        /**
         * Example: new ScreenLcdLightChanged(true, 5) yields lcdLightMode 0
         * (LCDLIGHT_COMPATABLE_FULL_MODE) and animationTime 30.
         */
        public ScreenLcdLightChanged(boolean isScreenLight, int aeBackgroud) {
            this.isScreenLight = isScreenLight;
            this.aeBackgroud = aeBackgroud;
            this.lcdLightMode = LCDLIGHT_COMPATABLE_FULL_MODE;
            this.animationTime = SCREEN_START_TIME;
        }

        public ScreenLcdLightChanged(boolean isScreenLight, int aeBackgroud, int lcdLightMode, int animationTime) {
            this.isScreenLight = isScreenLight;
            this.aeBackgroud = aeBackgroud;
            this.lcdLightMode = lcdLightMode;
            this.animationTime = animationTime;
        }

        public int getAeBackgroud() {
            return aeBackgroud;
        }

        public int getAnimationTime() {
            return animationTime;
        }

        public int getLcdLightMode() {
            return lcdLightMode;
        }

        public boolean isScreenLight() {
            return isScreenLight;
        }

        public void setAeBackgroud(int aeBackgroud) {
            this.aeBackgroud = aeBackgroud;
        }

        public void setAnimationTime(int animationTime) {
            this.animationTime = animationTime;
        }

        public void setLcdLightMode(int lcdLightMode) {
            this.lcdLightMode = lcdLightMode;
        }

        public void setScreenLight(boolean screenLight) {
            this.isScreenLight = screenLight;
        }

        @Override
        public String toString() {
            // Example: "...GlobalChangeEvent$ScreenLcdLightChanged isScreenLight:true
            // aeBackgroud:5 lcdLightMode:0 animationTime:30".
            return getClass().getName() + " isScreenLight:" + isScreenLight + " aeBackgroud:" + aeBackgroud
                                                                  + " lcdLightMode:" + lcdLightMode + " animationTime:" + animationTime;
        }
    }

    /**
     * The list is stored by reference, so later changes by whoever holds it show through
     * getCurrentAllSceneList.
     */
    public static class NorraToSceneEvent {
        private int currentScene;
        private List<Integer> currentAllSceneList;

        public NorraToSceneEvent(int currentScene, List<Integer> caputreSceneList) {
            this.currentAllSceneList = caputreSceneList;
            this.currentScene = currentScene;
        }

        public List<Integer> getCurrentAllSceneList() {
            return currentAllSceneList;
        }

        public int getCurrentScene() {
            return currentScene;
        }

        public void setCurrentAllSceneList(List<Integer> captureSceneList) {
            this.currentAllSceneList = captureSceneList;
        }

        public void setCurrentScene(int scene) {
            this.currentScene = scene;
        }
    }

    /**
     * Carries no data; receivers can act only on its type.
     */
    public static class StorageLocationEvent {
    }

    /**
     * The reason code is final and fixed at construction.
     */
    public static class SystemDialogsClosed {
        private final int closeReason;

        public SystemDialogsClosed(int reason) {
            closeReason = reason;
        }

        public int getCloseReason() {
            return closeReason;
        }
    }

    /**
     * The state int can be replaced through setTemperatureState.
     */
    public static class TemperatureChangedEvent {
        private int temperatureState;

        public TemperatureChangedEvent(int state) {
            this.temperatureState = state;
        }

        public int getTemperatureState() {
            return temperatureState;
        }

        public void setTemperatureState(int temperatureState) {
            this.temperatureState = temperatureState;
        }
    }

    /**
     * Carries no data; receivers can act only on its type.
     */
    public static class IxdeZoDoubleTapEvent {
    }

    /**
     * Every shorter constructor ends in the five-argument one, and two fields are set only through
     * setters afterward.
     */
    public static class ZoomRatioChanged {
        private Rect cropRegion;
        private String triggerType;
        private float ratio;
        private boolean isUiValue;
        /**
         * Defaults to true; no constructor takes it, so only setReportEvent can turn it off.
         */
        private boolean isReportEvent = true;
        /**
         * No constructor sets this, so it stays 0 unless setZoomMoveDurationTime is called.
         */
        private long zoomMoveDurationTime = 0L;
        /**
         * No setter, so it is fixed by the constructor and is false unless a constructor taking it
         * is used.
         */
        private boolean isSmartAssistantMacro;

        /**
         * Delegates with isUiValue and isSmartAssistantMacro both false.
         */
        public ZoomRatioChanged(Rect cropRegion, String triggerType, float ratio) {
            this(cropRegion, triggerType, false, ratio, false);
        }

        /**
         * isUiValue is passed as false.
         */
        public ZoomRatioChanged(Rect cropRegion, String triggerType, float ratio, boolean isSmartAssistantMacro) {
            this(cropRegion, triggerType, false, ratio, isSmartAssistantMacro);
        }

        /**
         * The boolean comes before ratio here but after it in the other four-argument form: (rect,
         * type, true, 2.0f) sets isUiValue, while (rect, type, 2.0f, true) sets
         * isSmartAssistantMacro.
         */
        public ZoomRatioChanged(Rect cropRegion, String triggerType, boolean isUiValue, float ratio) {
            this(cropRegion, triggerType, isUiValue, ratio, false);
        }

        /**
         * isReportEvent and zoomMoveDurationTime are not touched here, so they keep their field
         * defaults of true and 0.
         */
        public ZoomRatioChanged(Rect cropRegion, String triggerType, boolean isUiValue, float ratio,
                                boolean isSmartAssistantMacro) {
            this.cropRegion = cropRegion;
            this.triggerType = triggerType;
            this.ratio = ratio;
            this.isUiValue = isUiValue;
            this.isSmartAssistantMacro = isSmartAssistantMacro;
        }

        public Rect getCropRegion() {
            return cropRegion;
        }

        public float getRatio() {
            return ratio;
        }

        public String getTriggerType() {
            return triggerType;
        }

        public long getZoomMoveDurationTime() {
            return zoomMoveDurationTime;
        }

        public boolean isReportEvent() {
            return isReportEvent;
        }

        public boolean isSmartAssistantMacro() {
            return isSmartAssistantMacro;
        }

        public boolean isUiValue() {
            return isUiValue;
        }

        public void setCropRegion(Rect cropRegion) {
            this.cropRegion = cropRegion;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public void setReportEvent(boolean isReportEvent) {
            this.isReportEvent = isReportEvent;
        }

        public void setTriggerType(String triggerType) {
            this.triggerType = triggerType;
        }

        public void setZoomMoveDurationTime(long zoomMoveDurationTime) {
            this.zoomMoveDurationTime = zoomMoveDurationTime;
        }
    }
}
