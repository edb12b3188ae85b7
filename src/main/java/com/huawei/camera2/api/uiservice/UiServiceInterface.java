package com.huawei.camera2.api.uiservice;

import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.api.uicontroller.TouchEventRank;

import java.util.List;

/**
 * Ui service interface.
 */
public interface UiServiceInterface extends FullScreenViewControllerInterface, ThumbnailControllerInterface,
        ActivityCallbackInterface{

    /**
     * DialogWrapper
     * @return DialogWrapper
     */
    DialogWrapper getDialogWrapper();

    /**
     * Returns the ui type, it will change when the ui type is changed
     *
     * @return The ui type enum.
     */
    @NonNull
    UiType getUiType();

    /**
     * Listener for the feature value change.
     */
    interface OnFeatureValueChangedListener {
        /**
         * Called when the feature value changed.
         *
         * @param newValue The latest feature value.
         * @param isFromUI The value change action is from ui or not.
         */
        void onValueChanged(String newValue, boolean isFromUI);
    }

    /**
     * Gets the shutter button.
     *
     * @return The shutter button view.
     */
    View getShutterButton();

    /**
     * Add a full screen callback for FullScreenStateMachine.
     *
     * @param listener the callback for FullScreenStateMachine.
     */
    void addFullScreenCallback(FullScreenCallback listener);

    /**
     * Remove the full screen callback.
     */
    void removeFullScreenCallback();

    /**
     * Listener for the full screen callback.
     */
    interface FullScreenCallback {
        /**
         * Full screen view closed by back key.
         */
        void onFullScreenClose();

        /**
         * Full screen hide finished.
         */
        void onFullScreenHideFinished();
    }

    /**
     * set deal double tap event for zoom
     * @param isDo is deal it
     */
    void setIsDoubleTapInSecondScreen(boolean isDo);

    /**
     * get deal double tap event for zoom
     * @return is deal it
     */
    boolean isDoubleTapInSecondScreen();

    /**
     * Get the recorder timer.
     *
     * @return The recorder timer.
     */
    RecorderTimerInterface getRecorderTimer();

    /**
     * Get the move manager.
     *
     * @return the move manager.
     */
    MoveManagerInterface getMoveManager();

    /**
     * Shows the indicator bar.
     */
    void showModeIndicatorBar();

    /**
     * Hides the indicator bar.
     */
    void hideModeIndicatorBar();

    /**
     * Sets the move control of capture button.
     *
     * @param container move button
     */
    void setMoveCaptureButton(ViewGroup container);

    /**
     * Returns the container set by setMoveCaptureButton.
     */
    ViewGroup getMoveCaptureButton();

    /**
     * Adds a sub-page view to the specified location.
     *
     * @param view The sub-page view to be added.
     * @param location The location of the sub-page view located.
     */
    void addViewIn(View view, Location location);

    /**
     * removes a sub-page view from the specified location.
     *
     * @param view The view to be removed.
     * @param location The location ID.
     */
    void removeViewIn(View view, Location location);

    /**
     * Shows a sub-page view at the specified location.
     *
     * @param location The location of the sub-page view located.
     * @param containerName the unique ID of the sub-page view located.
     */
    void showContainer(Location location, String containerName);

    /**
     * Hides a sub-page view at the specified location.
     *
     * @param location The location of the sub-page view located.
     * @param containerName the unique ID of the sub-page view located.
     */
    void hideContainer(Location location, String containerName);

    /**
     * Shows the setting menu.
     */
    void showSettingMenu();

    /**
     * Hides the setting menu.
     */
    void hideSettingMenu();

    /**
     * callback to ui plugin with UI Type when UI Type changed
     */
    void addUiTypeCallback(OnUiTypeChangedCallback callback);

    /**
     * remove UiTypeCallback
     */
    void removeUiTypeCallback(OnUiTypeChangedCallback callback);

    /**
     * Gets the feature support values of the feature.
     *
     * @param featureId The Id of the feature.
     * @return The feature support values.
     */
    List<String> getFeatureSupports(FeatureId featureId);

    /**
     * Sets the user setting value. Called by the ui plugin.
     *
     * @param featureId The Id of the feature set.
     * @param value     The value of the feature.
     * @param applySettings   true will trigger the set interface in control, vice versa;  Don't use it unless you know about it very well.
     */
    void setFeatureValue(FeatureId featureId, String value, boolean applySettings, boolean needTrigger);

    /**
     * Sets the feature value. Called by the ui plugin.
     *
     * @param featureId The Id of the feature set.
     * @param value     The value of the feature.
     */
    void setFeatureValue(FeatureId featureId, String value);

    /**
     * Gets the feature value.
     *
     * @param featureId The Id of the feature.
     * @return The snapshot of the feature value.
     */
    String getFeatureValue(FeatureId featureId, OnFeatureValueChangedListener listener);

    /**
     * Get the value of a feature but not for snapshot stuff.
     *
     * @param featureId The Id of the feature.
     * @param listener  Listener to be called when the feature value changed.
     * @param followbackMode Call it when mode change
     * @return The snapshot of the feature value.
     */
    String getFeatureValue(FeatureId featureId, OnFeatureValueChangedListener listener, boolean followbackMode);

    /**
     * Attach the feature id. Feature operations need to depend on feature attach, such as getFeatureValue
     * can get the volatile value.
     *
     * @param featureId The Id of the feature.
     */
    void addFunction(FeatureId featureId);

    /**
     * Clean the feature id.
     */
    void cleanFunctions();

    /**
     * Detach the feature id. After calling this method, the newValue of the feature cannot be obtained from
     * the method of getFeatureValue. Detach the feature id in {@code Mode#onDestroy}.
     */
    void detachFeature();

    /**
     * Shows the treasure box.
     */
    void showTreasureBox();

    /**
     * Adds UI control conflict handling solution provider
     * @param conflictProvider the provider.
     */
    void addConflictProvider(ConflictProvider conflictProvider);

    /**
     * Removes UI control conflict handling solution provider.
     * @param conflictProvider the conflict provider.
     */
    void removeConflictProvider(ConflictProvider conflictProvider);

    /**
     * get UI control conflict handling solutions.
     *
     * @param featureId The featureId which has confliction.
     * @param onConflictParamChanged Listener to be called when the ConflictParam changed.
     * @return The snapshot of ConflictParam, null means the featureId has no conflict.
     */
    ConflictParamInterface getConflictParams(FeatureId featureId, OnConflictParamChangedListener onConflictParamChanged);

    /**
     * set ConflictParam to UI
     *
     * @param providerFeatureId The Id of the featureProvider to set conflict param.
     * @param param The params to set with list of hidden/disabled/checked featureIds.
     * @param subFeatureId The sub feature id.
     * @param autoCorrectionParams param which is already in the corrected state and
     *                             does not need to change the returned value,
     *                             keep consistent with confliction solution,
     *                             which set, which return.
     * @return Returns true if the set is successful, and false if the app has no permission to set conflict param.
     */
    boolean setConflictParam(FeatureId providerFeatureId, ConflictParamInterface param, FeatureId subFeatureId, boolean autoCorrectionParams);

    /**
     * The same interface with the upper layer, but no need to correct the param.
     * @param providerFeatureId Id of the featureProvider to set conflict param.
     * @param param The params to set with list of hidden/disabled/checked featureIds.
     * @param subFeatureId The sub feature id.
     * @return Returns true if the set is successful.
     *
     */
    boolean setConflictParam(FeatureId providerFeatureId, ConflictParamInterface param, FeatureId subFeatureId);

    /**
     * Listener to monitor the change of ConflictParam Value
     */
    interface OnConflictParamChangedListener {
        /**
         * Receives the new conflict params for the feature passed to getConflictParams.
         */
        void onConflictChanged(ConflictParamInterface conflictParams);
    }

    /**
     * Updates the feature.
     *
     * @param featureId The Id of the feature.
     */
    void updateFeature(FeatureId featureId);

    /**
     * Set the temperature of device to UI service.
     * @param temperature The temperature state.
     */
    void onTemperatureChanged(int temperature);

    /**
     * provide the burst num of shutter button to toolBar for style changing.
     *
     * @param burstNum the burst number.
     */
    void readBurstNum(int burstNum);

    /**
     * Hides the area shown by showHugeArea.
     */
    void hideHugeArea();

    /**
     * Shows the huge area with an icon, text, height, reduced flag and an animation file path.
     */
    void showHugeArea(Drawable drawable, String content, int height, boolean isReduced, String animFilePath);

    /**
     * Shows the huge area with an icon, text and a tip title.
     */
    void showHugeArea(Drawable drawable, String content, String tipTitle);

    /**
     * Moves the 1:1 preview so that its top is at newFirstTop; hostTag names the caller.
     */
    void set1To1PreviewTranslation(int newFirstTop, String hostTag);

    /**
     * Shows a center tip of the given type with the given message.
     */
    void showCenterTip(String msg, TipType mode);

    /**
     * cleanTipMode is passed on to the tip; the other overloads add a delay and an animator
     * listener.
     */
    void showCenterTip(String msg, TipType mode, boolean cleanTipMode);

    /**
     * Shows the center tip after the given delay.
     *
     * @param msg String
     * @param mode TipType
     * @param cleanTipMode boolean
     * @param delay long
     */
    void showCenterTip(String msg, TipType mode, boolean cleanTipMode, long delay);

    /**
     * show centre view.
     *
     * @param msg    String
     * @param mode   TipType
     * @param cleanTipMode boolean
     * @param delay  long
     * @param animatorListener  AnimatorListenerAdapter
     */
    void showCenterTip(String msg, TipType mode, boolean cleanTipMode, long delay,
                       AnimatorListenerAdapter animatorListener);

    /**
     * Fadeout CenterTip
     * @param msg String
     * @param mode TipType
     */
    void showFadeoutCenterTip(String msg, TipType mode);

    /**
     * Hides the center tip at once; hideCenterTip(long) waits the given delay first.
     */
    void hideCenterTip();

    /**
     * hide centre view.
     * @param delay the delay time.
     */
    void hideCenterTip(long delay);

    /**
     * register listener to get show or dismiss tip message.
     */
    void addOnCenterTipShownListener(OnCenterTipShownListener listener);

    /**
     * Removes a listener added by addOnCenterTipShownListener.
     */
    void removeOnCenterTipShownListener(OnCenterTipShownListener listener);

    /**
     * show switch mode center tip view.
     *
     * @param msg        String.
     * @param featureKey String.
     */
    void showSwitchModeCenterTip(String msg, String featureKey);

    /**
     * Register a listener for user operation on the preview.
     *
     * @param onTouchListener the listener to be called when an user operation such as touch,
     * move, up, cancel, click happens.
     */
    void addPreviewTouchListener(View.OnTouchListener onTouchListener);

    /**
     * Register a listener for user operation on the preview.
     *
     * @param onTouchListener the listener to be called when an user operation such as touch,
     * move, up, cancel, click happens.
     */
    void addPreviewTouchListener(View.OnTouchListener onTouchListener, TouchEventRank rank);

    /**
     * For the same listener, remove the listener previously added by
     * {@code #addPreviewTouchListener(View.OnTouchListener)}.
     */
    void removePreviewTouchListener(View.OnTouchListener onTouchListener);

    /**
     * Set the bypassed keys, such keys will go into
     * {@code ActivityCallbackInterface.OnKeyEventListener#onKeyEvent(KeyEvent)} before being processed by UI service
     * layer directly. If the returned value is true, then internal process ignored. Otherwise,
     * UI service still processed them with internal processing logic.
     *
     * @param keys Keycodes of keys.
     */
    void setBypassedKeys(List<Integer> keys);

    /**
     * To create an animation drawable for shutter button.
     *
     * @return An animation drawable for shutter button, could be null if not found.
     */
    ModeConfiguration.ShutterButtonAnimatable createAnimateDrawable(DrawableModeType modeType);

    /**
     * Show bubbles text.
     *
     * @param bubbleText Bubble text.
     * @param startSpan The text which will show in the beginning.
     * @param onSpanClick The listener on span click.
     * @param onOkClick The listener on ok click.
     */
    void showBubbleText(String bubbleText, String startSpan, Runnable onSpanClick, Runnable onOkClick);

    /**
     * Hide bubbles text.
     */
    void hideBubbleText();

    /**
     * Enter immersion mode.
     *
     * @param mode  The immersion mode to enter.
     */
    void enterImmersionMode(ImmersionMode mode);

    /**
     * Exit immersion mode.
     *
     * @param mode Remove from list
     */
    void exitImmersionMode(ImmersionMode mode);

    /**
     * Exit immersion mode after a delay.
     * @param mode The immersion mode to exit.
     * @param delay The delay time.
     */
    void exitImmersionModeDelay(ImmersionMode mode, long delay);

    /**
     * return whether an immersion mode is shown.
     * @return true if an immersion mode is shown
     */
    boolean isShowImmersionMode();

    /**
     * Auto to control the indicator and capture button
     */
    enum ImmersionMode{
        /**
         * Each mode is entered and exited separately; isShowImmersionMode reports whether any of
         * them is shown.
         */
        EV, ZOOM, HORIZONTAL_BAR, PRO_MENU_BAR, PRO_MENU_MF_BAR;
    }

    /**
     * Hides the effect scroll bar.
     */
    void hideEffectScrollBar();

    /**
     * notify the mode data is ready.
     *
     * @param addDrawerContainer the feature id.
     * @param isMenusReady  whether the menus are ready.
     */
    void notifyDataChanged(FeatureId addDrawerContainer, boolean isMenusReady);
}
