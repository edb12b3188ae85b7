package com.huawei.camera2.api.plugin.configuration;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.constant.ModeType;

/**
 * the configuration of a mode.
 */
public class ModeConfiguration implements ConfigurationItem
{
    /**
     * Immutable pair of shutter button layers plus a flag telling whether switching to it should
     * animate.
     */
    public static class ShutterButtonDrawable
    {
        private final Drawable background;
        private final Drawable foreground;
        private final boolean isNeedDoSwitchAnimation;

        /**
         * Either drawable may be null; nothing here checks the arguments.
         */
        public ShutterButtonDrawable(Drawable background,Drawable foreground, boolean isNeedDoSwitchAnimation)
        {
            this.background = background;
            this.foreground = foreground;
            this.isNeedDoSwitchAnimation = isNeedDoSwitchAnimation;
        }

        public Drawable getBackground()
        {
            return background;
        }

        public Drawable getForeground()
        {
            return foreground;
        }

        public boolean isNeedDoSwitchAnimation() {
            return isNeedDoSwitchAnimation;
        }
    }

    /**
     * These fields start null or zero; zero supported entry and camera types means none, unlike
     * the non-zero FunctionConfiguration defaults.
     */
    public String modeGroupName = null;
    public String modeName = null;
    public ModeType modeType = null;
    // View.IMPORTANT_FOR_ACCESSIBILITY_YES
    private int importantForAccessibility = 1;
    public Drawable modeIcon;
    /**
     * The icon can be given as a drawable or as a resource id; the two are stored separately and
     * neither replaces the other.
     */
    public int modeIconId;
    public String modeTitle;
    public int modeTitleId;
    /**
     * Zero means no entry type is set until setSupportedEntryType is called.
     */
    public int supportedEntryType = 0;
    public int supportedCamera = 0;
    public String oppositeCameraMode = null;
    public ShutterButtonDrawable shutterButtonPreviewDrawable;
    public ShutterButtonDrawable shutterButtonCapturingDrawable;
    /**
     * Animated shutter drawable, held apart from the static preview and capturing drawable pairs.
     */
    public ShutterButtonAnimatable shutterButtonDrawable;
    public String shutterButtonPreviewDescription;
    public String shutterButtonCapturingDescription;
    /**
     * Defaults to shown; a mode must opt out explicitly.
     */
    public boolean showModeIndicator = true;

    /**
     * Modes are shown in the mode menu and are not preset or hidden unless a setter changes it.
     */
    public boolean showInModeMenu = true;
    public boolean isPresetPlugin = false;
    public boolean isHidden = false;

    /**
     * Returned both by getProSwitchMode and getNextTargetMode.
     */
    public String proSwitchMode;
    /**
     * Front and back ranks are separate and both default to 0.
     */
    public int frontRank;
    public int backRank;
    public String backToModeName;
    public String switchPhotoVideoMode;
    private boolean isSwitchCameraToSameMode = false;

    public String modeDesc;
    public boolean isModeGroup = false;

    /**
     * @returns the key name of this mode configuration
     */
    @Override
    public String getName()
    {
        return modeName;
    }

    /**
     * set the mode type
     *
     * @param type mode type
     * @see ModeType
     */
    public void setModeType(ModeType type)
    {
        this.modeType = type;
    }

    /**
     * get the mode type
     *
     * @see ModeType
     */
    public ModeType getModeType()
    {
        return this.modeType;
    }

    /**
     * set the name of this mode configuration
     *
     * @param modeName name
     */
    public void setModeName(String modeName)
    {
        this.modeName = modeName;
    }

    /**
     * set icon id resource id
     *
     * @param modeIconId mode icon id
     */
    public void setModeIconId(int modeIconId) {
        this.modeIconId = modeIconId;
    }

    /**
     * get icon id resource id
     *
     * @return modeIconId the resource id
     */
    public int getModeIconId() {
        return this.modeIconId;
    }


    /**
     * set icon resource
     *
     * @param modeIcon mode icon
     */
    public void setModeIcon(Drawable modeIcon)
    {
        this.modeIcon = modeIcon;
    }

    /**
     * get icon resource
     *
     * @return the icon drawable
     */
    public Drawable getModeIcon() {
        return modeIcon;
    }

    /**
     * set title resource
     *
     * @param modeTitle mode title
     */
    public void setModeTitle(String modeTitle)
    {
        this.modeTitle = modeTitle;
    }

    /**
     * get title resource
     *
     * @return the title
     */
    public String getModeTitle()
    {
        return this.modeTitle;
    }

    /**
     * set description resource
     *
     * @param modeDesc mode description
     */
    public void setModeDesc(String modeDesc)
    {
        this.modeDesc = modeDesc;
    }

    /**
     * set title resource id
     *
     * @param modeTitleId the mode title id
     */
    public void setModeTitleId(int modeTitleId)
    {
        this.modeTitleId = modeTitleId;
    }

    /**
     * get title resource id
     *
     * @return the title resource id
     */
    public int getModeTitleId()
    {
        return modeTitleId;
    }


    /**
     * @return the description of this mode
     */
    public String getModeDesc()
    {
        return this.modeDesc;
    }

    /**
     * @return the supported entry type
     */
    public int getSupportedEntryType()
    {
        return supportedEntryType;
    }

    /**
     * get supported camera id
     */
    public int getSupportedCamera()
    {
        return supportedCamera;
    }

    /**
     * set the id of opposite camera mode
     */
    public void setOppositeCameraMode(String oppositeCameraMode)
    {
        this.oppositeCameraMode = oppositeCameraMode;
    }

    /**
     * get the id of opposite camera mode
     */
    public String getOppositeCameraMode()
    {
        return oppositeCameraMode;
    }

    /**
     * set PreviewDrawable of ShutterButton
     */
    public void setShutterButtonPreviewDrawable(ShutterButtonDrawable shutterButtonPreviewDrawable)
    {
        this.shutterButtonPreviewDrawable = shutterButtonPreviewDrawable;
    }

    /**
     * get PreviewDrawable of ShutterButton
     */
    public ShutterButtonDrawable getShutterButtonPreviewDrawable()
    {
        return shutterButtonPreviewDrawable;
    }

    /**
     * set capturing Drawable of ShutterButton
     */
    public void setShutterButtonCapturingDrawable(ShutterButtonDrawable shutterButtonCapturingDrawable)
    {
        this.shutterButtonCapturingDrawable = shutterButtonCapturingDrawable;
    }

    /**
     * get capturing Drawable of ShutterButton
     */
    public ShutterButtonDrawable getShutterButtonCapturingDrawable()
    {
        return shutterButtonCapturingDrawable;
    }

    /**
     * set accessibility importance of ShutterButton when capturing
     */
    public void setShutterButtonCapturingImportantForAccessibility(int importantForAccessibility)
    {
        this.importantForAccessibility = importantForAccessibility;
    }

    /**
     * get accessibility importance of ShutterButton when capturing
     */
    public int getShutterButtonCapturingImportantForAccessibility()
    {
        return importantForAccessibility;
    }

    /**
     * set Drawable of ShutterButton
     */
    public void setShutterButtonDrawable(ShutterButtonAnimatable drawable)
    {
        this.shutterButtonDrawable = drawable;
    }

    /**
     * get Drawable of ShutterButton
     */
    public ShutterButtonAnimatable getShutterButtonDrawable()
    {
        return shutterButtonDrawable;
    }

    /**
     * set description of ShutterButton on preview mode
     */
    public void setShutterButtonPreviewDescription(String shutterButtonPreviewDescription)
    {
        this.shutterButtonPreviewDescription = shutterButtonPreviewDescription;
    }

    /**
     * get description of ShutterButton on preview mode
     */
    public String getShutterButtonPreviewDescription()
    {
        return shutterButtonPreviewDescription;
    }

    /**
     * set description of ShutterButton on capturing mode
     */
    public void setShutterButtonCapturingDescription(String shutterButtonCapturingDescription)
    {
        this.shutterButtonCapturingDescription = shutterButtonCapturingDescription;
    }

    /**
     * get description of ShutterButton on capturing mode
     */
    public String getShutterButtonCapturingDescription()
    {
        return shutterButtonCapturingDescription;
    }

    /**
     * the mode is visible in the mode menu or not
     *
     * @return if it is visible
     */
    public boolean isShowInModeMenu()
    {
        return showInModeMenu;
    }

    /**
     * the mode is the preset mode from the app or not
     *
     * @return if it is preset into the app
     */
    public boolean isPresetPlugin()
    {
        return isPresetPlugin;
    }

    /**
     * judge whether this mode is hidden mode
     *
     * @return if the mode is hidden
     */
    public boolean isHidden()
    {
        return isHidden;
    }

    /**
     * set the entry type for this mode
     *
     * @param type
     */
    public void setSupportedEntryType(int type)
    {
        this.supportedEntryType = type;
    }

    /**
     * set the supported camera type for this mode
     *
     * @param supportedCamera
     */
    public void setSupportedCamera(int supportedCamera)
    {
        this.supportedCamera = supportedCamera;
    }

    /**
     * Controls whether the mode indicator is shown; it defaults to true.
     */
    public void setIsShowModeIndicator(boolean isShowModeIndicator)
    {
        this.showModeIndicator = isShowModeIndicator;
    }

    /**
     * judge whether this mode shows the mode indicator
     *
     * @return true if this mode shows the mode indicator
     */
    public boolean isShowModeIndicator()
    {
        return showModeIndicator;
    }

    /**
     * True when this configuration stands for a group of modes; defaults to false.
     */
    public boolean isModeGroup() {
        return isModeGroup;
    }

    public void setIsModeGroup(boolean isModeGroup) {
        this.isModeGroup = isModeGroup;
    }

    /**
     * May be left null, which is the default.
     */
    public void setStaticModeGroupName(String staticModeGroupName) {
        this.modeGroupName = staticModeGroupName;
    }

    public void setIsShowInModeMenu(boolean isShowInModeMenu)
    {
        this.showInModeMenu = isShowInModeMenu;
    }

    public String getStaticModeGroupName() {
        return modeGroupName;
    }

    public void setIsPresetPlugin(boolean isPresetPlugin)
    {
        this.isPresetPlugin = isPresetPlugin;
    }

    public void setIsHidden(boolean isHidden)
    {
        this.isHidden = isHidden;
    }

    /**
     * Holds the target mode name when switching to the pro variant.
     */
    public String getProSwitchMode() { return proSwitchMode; }

    public void setProSwitchMode(String proPhoto) { this.proSwitchMode = proPhoto; }

    /**
     * Holds the name of the mode to switch to when toggling between photo and video.
     */
    public String getSwitchPhotoVideoMode() { return switchPhotoVideoMode; }

    public void setSwitchPhotoVideoMode(String photoMode) { this.switchPhotoVideoMode = photoMode; }

    /**
     * Rank used when ordering modes for the front camera.
     */
    public int getFrontRank() { return frontRank; }

    public void setFrontRank(int frontRank) { this.frontRank = frontRank; }

    /**
     * Rank used when ordering modes for the back camera.
     */
    public int getBackRank() { return backRank; }

    public void setBackRank(int backRank) { this.backRank = backRank; }

    /**
     * Holds the name of the mode to return to.
     */
    public String getBackToModeName() { return backToModeName; }

    public void setBackToModeName(String backToModeName) { this.backToModeName = backToModeName; }

    /**
     * Returns the same field as getProSwitchMode; setProSwitchMode changes both results.
     */
    public String getNextTargetMode() {
        return proSwitchMode;
    }

    /**
     * Defaults to false.
     */
    public boolean isSwitchCameraToSameMode() {
        return isSwitchCameraToSameMode;
    }

    public void setSwitchCameraToSameMode(boolean switchCameraToSameMode) {
        isSwitchCameraToSameMode = switchCameraToSameMode;
    }

    /**
     * State machine for an animated shutter drawable; switchTo and switchFrom take the source and
     * destination drawables of a transition.
     */
    public interface ShutterButtonAnimatable
    {
        boolean isRunning();

        void show();

        void start();

        void startAutoAnimation();

        void startLoading();

        void completeLoading();

        void reset();

        void stop();

        boolean onPressed();

        void onCancel();

        void switchButtonStatus(boolean isTakingPhoto);

        void switchTo(@NonNull ImageView view, @NonNull ShutterButtonAnimatable source, @NonNull ShutterButtonAnimatable destination);

        void switchFrom(@NonNull ShutterButtonAnimatable source, @NonNull ShutterButtonAnimatable destination);

        /**
         * Drops any runnable queued to run when an animation ends.
         */
        void clearEndRunnable();
    }

    /**
     * Extra animation hooks that a shutter drawable may implement besides ShutterButtonAnimatable.
     */
    public interface ShutterButtonAnimatableEx
    {
        void animateCapturePause();

        void animateCaptureResume();

        void animateCaptureAdjust();

        void animateSaveRecordInfo();

        void animateResumeRecordInfo();

        /**
         * Speed is a float set on the animation; the unit is defined by the implementation.
         */
        void animateSetSpeed(float speed);

        void animateSetLayoutSize(int width, int height);
    }

    /**
     * used to set Is Need Start Animation
     */
    public interface PanoramaCaptureDrawable
    {
        void setIsNeedStartAnimation(boolean isNeedStartAnimation);
    }

    /**
     * used to current exposure time
     */
    public interface ShutterButtonExposureTime
    {
        void setCurrentExposureTime(float exposureTime);
    }
    // shutter button exposure with an end callback
    public interface ShutterButtonExposure
    {
        /**
         * isReachRecordMaxTime tells whether the exposure ended because it reached the maximum
         * record time.
         */
        interface ShutterButtonExposureCallback
        {
            void onExposureEnd(boolean isReachRecordMaxTime);
        }

        void start(ShutterButtonExposureCallback callback);

        /**
         * Clears the callback passed to start so no end notification follows.
         */
        void removeEndCallback();
    }
}
