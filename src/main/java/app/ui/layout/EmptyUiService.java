package app.ui.layout;

import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.api.uicontroller.TouchEventRank;
import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;
import com.huawei.camera2.api.uiservice.ConflictProvider;
import com.huawei.camera2.api.uiservice.DialogWrapper;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.api.uiservice.FullScreenViewControllerInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnCenterTipShownListener;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.ThumbnailControllerInterface;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * Empty ui service that only logs calls
 */
public final class EmptyUiService implements UiServiceInterface {
    /**
     * Every log line from this class goes out under this one tag, so filtering on it shows every
     * call that reached this service.
     */
    private static final String MODULE_NAME = "a";

    /**
     * Created on first use by getInstance and never cleared or replaced afterwards, so the single
     * instance lives as long as the class is loaded.
     */
    private static EmptyUiService instance;

    /**
     * interface of getInstance
     * 
     * @return instance
     */
    public static synchronized EmptyUiService getInstance() {
        // The check and the assignment run under the class lock taken by the synchronized method,
        // so concurrent first calls still create exactly one instance and every caller gets the
        // same object.
        if (instance == null) {
            instance = new EmptyUiService();
        }
        // Returns the instance stored by this or an earlier call; no later call ever returns a
        // different object.
        return instance;
    }

    /**
     * 
     * This is interface of AddConflictProvider
     *
     */
    @Override
    public void addConflictProvider(ConflictProvider provider) {
        Log.debug(MODULE_NAME, "EmptyUiService addConflictProvider");
    }

    /**
     * This is interface of SetFeatureValue
     *
     */
    @Override
    public void setFeatureValue(FeatureId featureId, String value) {
        Log.debug(MODULE_NAME, "EmptyUiService setFeatureValue");
    }

    /**
     * This is interface of set1To1PreviewTranslation
     *
     */
    @Override
    public void set1To1PreviewTranslation(int yOffset, String tag) {
        Log.debug(MODULE_NAME, "EmptyUiService set1To1PreviewTranslation");
    }

    /**
     * This is interface of ExitImmersionMode
     *
     */
    @Override
    public void exitImmersionMode(ImmersionMode immersionMode) {
        Log.debug(MODULE_NAME, "EmptyUiService exitImmersionMode");
    }

    /**
     * This is interface of ExitImmersionModeDelay
     *
     */
    @Override
    public void exitImmersionModeDelay(ImmersionMode immersionMode, long delayMillis) {
        Log.debug(MODULE_NAME, "EmptyUiService exitImmersionModeDelay");
    }

    /**
     * This is interface of SetFeatureValue
     *
     */
    @Override
    public void setFeatureValue(FeatureId featureId, String lens, boolean toSetUI, boolean fromModeChange) {
        Log.debug(MODULE_NAME, "EmptyUiService setFeatureValue");
    }

    /**
     * This is interface of GetFeatureSupports
     *
     */
    @Override
    public List<String> getFeatureSupports(FeatureId featureId) {
        Log.debug(MODULE_NAME, "EmptyUiService getFeatureSupports");
        // Callers get null rather than an empty list, so anything that iterates the result must
        // check for null first.
        return null;
    }

    /**
     * This is interface of GetFeatureValue
     *
     */
    @Override
    public String getFeatureValue(FeatureId featureId, OnFeatureValueChangedListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService getFeatureValue");
        // No value is ever produced and the listener is not stored, so it is never called back.
        return null;
    }

    /**
     * This is interface of GetFeatureValue
     *
     */
    @Override
    public String getFeatureValue(FeatureId featureId, OnFeatureValueChangedListener listener, boolean toGetUI) {
        Log.debug(MODULE_NAME, "EmptyUiService getFeatureValue");
        // Gives the same null result as the two-argument form; the toGetUI flag has no effect
        // here.
        return null;
    }

    /**
     * This is interface of SetConflictParam
     *
     */
    @Override
    public boolean setConflictParam(FeatureId owner, ConflictParamInterface param, FeatureId conflicting) {
        Log.debug(MODULE_NAME, "EmptyUiService setConflictParam");
        // Always reports false and records nothing, so a later getConflictParams call still
        // returns null.
        return false;
    }

    /**
     * This is interface of SetConflictParam
     *
     */
    @Override
    public boolean setConflictParam(FeatureId owner, ConflictParamInterface param,
                                    FeatureId conflicting, boolean conflict) {
        Log.debug(MODULE_NAME, "EmptyUiService setConflictParam");
        // Behaves like the three-argument form: the conflict flag is ignored and the result is
        // always false.
        return false;
    }

    /**
     * This is interface of GetConflictParams
     *
     */
    @Override
    public ConflictParamInterface getConflictParams(FeatureId conflicting, OnConflictParamChangedListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService getConflictParams");
        // Always null, and the listener is never stored, so no conflict change is ever reported to
        // it.
        return null;
    }

    /**
     * Like the other methods here, this only writes a debug line; no provider list exists, so
     * removing one that was never added is harmless.
     */
    @Override
    public void removeConflictProvider(ConflictProvider provider) {
        Log.debug(MODULE_NAME, "EmptyUiService removeConflictProvider");
    }

    /**
     * 
     * This is interface of AddFunction
     *
     */
    @Override
    public void addFunction(FeatureId featureId) {
    }

    /**
     * This is interface of UpdateFeature
     *
     */
    @Override
    public void updateFeature(FeatureId featureId) {
        Log.debug(MODULE_NAME, "EmptyUiService updateFeature");
    }

    /**
     * This is interface of NotifyDataChanged
     *
     */
    @Override
    public void notifyDataChanged(FeatureId featureId, boolean needResetInfo) {
        Log.debug(MODULE_NAME, "EmptyUiService notifyDataChanged");
    }

    /**
     * This is interface of CleanFunctions
     *
     */
    @Override
    public void cleanFunctions() {
    }

    /**
     * This is interface of DetachFeature
     *
     */
    @Override
    public void detachFeature() {
        Log.debug(MODULE_NAME, "EmptyUiService detachFeature");
    }

    /**
     * This is interface of GetRecorderTimer
     *
     */
     @Override
     public RecorderTimerInterface getRecorderTimer() {
         Log.debug(MODULE_NAME, "EmptyUiService getRecorderTimer");
         // No timer object exists here; callers that use the result without a null check will
         // throw.
         return null;
     }

    /**
     * This is interface of GetUiType
     *
     */
    @NonNull
    @Override
    public UiType getUiType() {
        Log.debug(MODULE_NAME, "EmptyUiService getUiType");
        // No real UI exists to report a type, so the first declared UI type keeps the non-null
        // promise of the annotation.
        return UiType.values()[0];
    }

    /**
     * This is interface of AddUiTypeCallback
     *
     */
    @Override
    public void addUiTypeCallback(OnUiTypeChangedCallback callback) {
        // The callback is not kept, so it is never called when the ui type changes.
        Log.debug(MODULE_NAME, "EmptyUiService addUiTypeCallback");
    }

    /**
     * This is interface of RemoveUiTypeCallback
     *
     */
    @Override
    public void removeUiTypeCallback(OnUiTypeChangedCallback callback) {
        Log.debug(MODULE_NAME, "EmptyUiService removeUiTypeCallback");
    }

    /**
     * This is interface of AddOnKeyEventListener
     *
     */
    @Override
    public void addOnKeyEventListener(ActivityCallbackInterface.OnKeyEventListener listener) {
        // Listener registration is only logged; none of the activity, key, back-press,
        // window-focus or touch listeners registered through this class is ever called.
        Log.debug(MODULE_NAME, "EmptyUiService addOnKeyEventListener");
    }

    /**
     * This is interface of RemoveOnKeyEventListener
     *
     */
    @Override
    public void removeOnKeyEventListener(ActivityCallbackInterface.OnKeyEventListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService removeOnKeyEventListener");
    }

    /**
     * This is interface of AddOnBackPressListener
     *
     */
    @Override
    public void addOnBackPressListener(ActivityCallbackInterface.OnBackPressedListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService addOnBackPressListener");
    }

    /**
     * This is interface of RemoveOnBackPressListener
     *
     */
    @Override
    public void removeOnBackPressListener(ActivityCallbackInterface.OnBackPressedListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService removeOnBackPressListener");
    }

    /**
     * This is interface of AddOnActivityPauseListener
     *
     */
    @Override
    public void addOnActivityPauseListener(ActivityCallbackInterface.OnActivityPauseListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService addOnActivityPauseListener");
    }

    /**
     * This is interface of RemoveOnActivityPauseListener
     *
     */
    @Override
    public void removeOnActivityPauseListener(ActivityCallbackInterface.OnActivityPauseListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService removeOnActivityPauseListener");
    }

    /**
     * This is interface of AddOnActivityResumeListener
     *
     */
    @Override
    public void addOnActivityResumeListener(ActivityCallbackInterface.OnActivityResumeListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService addOnActivityResumeListener");
    }

    /**
     * This is interface of RemoveOnActivityResumeListener
     *
     */
    @Override
    public void removeOnActivityResumeListener(ActivityCallbackInterface.OnActivityResumeListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService removeOnActivityResumeListener");
    }

    /**
     * This is interface of AddOnActivityDestroyListener
     *
     */
    @Override
    public void addOnActivityDestroyListener(ActivityCallbackInterface.OnActivityDestroyListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService addOnActivityDestroyListener");
    }

    /**
     * This is interface of RemoveOnActivityDestroyListener
     *
     */
    @Override
    public void removeOnActivityDestroyListener(ActivityCallbackInterface.OnActivityDestroyListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService removeOnActivityDestroyListener");
    }

    /**
     * This is interface of AddOnActivityResultListener
     *
     */
    @Override
    public void addOnActivityResultListener(ActivityCallbackInterface.OnActivityResultListener listener){
        Log.debug(MODULE_NAME, "EmptyUiService addOnActivityResultListener");
    }

    /**
     * This is interface of RemoveOnActivityResultListener
     *
     */
    @Override
    public void removeOnActivityResultListener(ActivityCallbackInterface.OnActivityResultListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService removeOnActivityResultListener");
    }

    /**
     * This is interface of AddOnWindowFocusChanged
     *
     */
    @Override
    public void addOnWindowFocusChangedListener(ActivityCallbackInterface.OnWindowFocusChangedListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService addOnWindowFocusChangedListener");
    }

    /**
     * This is interface of removeOnWindowFocusChangedListener
     *
     */
    @Override
    public void removeOnWindowFocusChangedListener(ActivityCallbackInterface.OnWindowFocusChangedListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService removeOnWindowFocusChangedListener");
    }

    /**
     * This is interface of AddPreviewTouchListener
     *
     */
    @Override
    public void addPreviewTouchListener(View.OnTouchListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService addPreviewTouchListener");
    }

    /**
     * This is interface of AddPreviewTouchListener
     *
     */
    @Override
    public void addPreviewTouchListener(View.OnTouchListener listener, TouchEventRank touchEventRank) {
        Log.debug(MODULE_NAME, "EmptyUiService addPreviewTouchListener");
    }

    /**
     * This is interface of RemovePreviewTouchListener
     *
     */
    @Override
    public void removePreviewTouchListener(View.OnTouchListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService removePreviewTouchListener");
    }

    /**
     * This is interface of AddViewIn
     *
     */
    @Override
    public void addViewIn(View view, Location location) {
        // The view is not attached anywhere, and removeViewIn only logs as well, so adding and
        // removing in any order leaves nothing behind.
        Log.debug(MODULE_NAME, "EmptyUiService addViewIn");
    }

    /**
     * This is interface of RemoveViewIn
     *
     */
    @Override
    public void removeViewIn(View view, Location location) {
        Log.debug(MODULE_NAME, "EmptyUiService removeViewIn");
    }

    /**
     * This is interface of SetMoveCaptureButton
     *
     */
    @Override
    public void setMoveCaptureButton(ViewGroup viewGroup) {
        Log.debug(MODULE_NAME, "EmptyUiService setMoveCaptureButton");
    }

    /**
     * This is interface of GetMoveCaptureButton
     *
     */
    @Override
    public ViewGroup getMoveCaptureButton() {
        Log.debug(MODULE_NAME, "EmptyUiService getMoveCaptureButton");
        // Always null, including after setMoveCaptureButton, because the group passed there is not
        // stored.
        return null;
    }

    /**
     * This is interface of ShowSettingMenu
     *
     */
    @Override
    public void showSettingMenu() {
        Log.debug(MODULE_NAME, "EmptyUiService showSettingMenu");
    }

    /**
     * This is interface of HideSettingMenu
     *
     */
    @Override
    public void hideSettingMenu() {
        Log.debug(MODULE_NAME, "EmptyUiService hideSettingMenu");
    }

    /**
     * This is interface of HideHugeArea
     *
     */
    @Override
    public void hideHugeArea() {
        Log.debug(MODULE_NAME, "EmptyUiService hideHugeArea");
    }

    /**
     * This is interface of ShowHugeArea
     *
     */
    @Override
    public void showHugeArea(Drawable background, String textLeftTop, int colorLeftTop, boolean bottoMiddle, String textBottomMiddle) {
        // The background, texts and color are all ignored; the log text differs from the
        // three-argument overload so the two calls can be told apart.
        Log.debug(MODULE_NAME, "EmptyUiService showHugeArea with text color");
    }

    /**
     * This is interface of ShowHugeArea
     *
     */
    @Override
    public void showHugeArea(Drawable background, String switchDrawable, String tipText) {
        Log.debug(MODULE_NAME, "EmptyUiService showHugeArea");
    }

    /**
     * This is interface of ShowBubbleText
     *
     */
    @Override
    public void showBubbleText(String featureValue, String tipText, Runnable callback, Runnable afterAnimationCallback) {
        // Neither callback is run, so code that waits for the callback or for the after-animation
        // step to go on will wait forever.
        Log.debug(MODULE_NAME, "EmptyUiService showBubbleText");
    }

    /**
     * This is interface of UpdateThumbnail
     *
     */
    @Override
    public void updateThumbnail(Bitmap bitmap, ThumbnailControllerInterface.ThumbnailType thumbnailType) {
        Log.debug(MODULE_NAME, "EmptyUiService updateThumbnail");
    }

    /**
     * This is interface of UpdateThumbnail
     *
     */
    @Override
    public void updateThumbnail(Bitmap bitmap) {
        Log.debug(MODULE_NAME, "EmptyUiService updateThumbnail");
    }

    /**
     * This is interface of RefreshFullScreenView
     *
     */
    @Override
    public void refreshFullScreenView() {}

    /**
     * This is interface of ShowThumbnailView
     *
     */
    @Override
    public void showThumbnailView() {
        Log.debug(MODULE_NAME, "EmptyUiService showThumbnailView");
    }

    /**
     * This is interface of HideThumbnailView
     *
     */
    @Override
    public void hideThumbnailView() {
        Log.debug(MODULE_NAME, "EmptyUiService hideThumbnailView");
    }

    /**
     * This is interface of SetRetainFullScreenViewCallBack
     *
     */
    @Override
    public void setRetainFullScreenViewCallBack(FullScreenViewControllerInterface.RetainFullScreenViewCallBack retainFullScreenViewCallBack) {
        Log.debug(MODULE_NAME, "EmptyUiService setRetainFullScreenViewCallBack");
    }

    /**
     * This is interface of OnTemperatureChanged
     *
     */
    @Override
    public void onTemperatureChanged(int temperature) {}

    /**
     * This is interface of IsFullScreenViewNeedRetain
     *
     */
    @Override
    public boolean isFullScreenViewNeedRetain() {
        Log.debug(MODULE_NAME, "EmptyUiService isFullScreenViewNeedRetain");
        // Always false, so callers act as if no full-screen view needs to be kept; any callback
        // set through setRetainFullScreenViewCallBack is never asked.
        return false;
    }

    /**
     * This is interface of ShowFullScreenView
     *
     */
    @Override
    public void showFullScreenView(FullScreenView fullScreenView) {
        Log.debug(MODULE_NAME, "EmptyUiService showFullScreenView");
    }

    /**
     * This is interface of HideFullScreenView
     *
     */
    @Override
    public void hideFullScreenView() {
        Log.debug(MODULE_NAME, "EmptyUiService hideFullScreenView");
    }

    /**
     * This is interface of GetShutterButton
     *
     */
    @Override
    public View getShutterButton() {
        Log.debug(MODULE_NAME, "EmptyUiService getShutterButton");
        // No shutter view exists; the result is null on every call.
        return null;
    }

    /**
     * This is interface of SetOnEnterGalleryCallback
     *
     */
    @Override
    public void setOnEnterGalleryCallback(Runnable runnable) {
        // The runnable is dropped and never run.
        Log.debug(MODULE_NAME, "EmptyUiService setOnEnterGalleryCallback");
    }

    /**
     * This is interface of AddFullScreenCallback
     *
     */
    @Override
    public void addFullScreenCallback(FullScreenCallback callback) {
        // This line and the one in removeFullScreenCallback leave out the class-name prefix that
        // the other log lines carry.
        Log.debug(MODULE_NAME, "addFullScreenCallback callback");
    }

    /**
     * This is interface of RemoveFullScreenCallback
     *
     */
    @Override
    public void removeFullScreenCallback() {
        Log.debug(MODULE_NAME, "removeFullScreenCallback");
    }

    /**
     * This is interface of HideModeIndicatorBar.
     */
    @Override
    public void hideModeIndicatorBar() {
        Log.debug(MODULE_NAME, "EmptyUiService hideModeIndicatorBar");
    }

    /**
     * This is interface of ShowModeIndicatorBar.
     */
    @Override
    public void showModeIndicatorBar() {
        Log.debug(MODULE_NAME, "EmptyUiService showModeIndicatorBar");
    }

    /**
     * This is interface of GetMoveManager
     *
     */
    @Override
    public MoveManagerInterface getMoveManager() {
        Log.debug(MODULE_NAME, "EmptyUiService getMoveManager");
        // Always null; no move manager is ever created.
        return null;
    }

    /**
     * This is interface of IsShowImmersionMode
     *
     */
    @Override
    public boolean isShowImmersionMode() {
        Log.debug(MODULE_NAME, "EmptyUiService isShowImmersionMode");
        // Always false, whatever enterImmersionMode or exitImmersionMode were called with before.
        return false;
    }

    /**
     * This is interface of ShowSwitchModeCenterTip
     *
     */
    @Override
    public void showSwitchModeCenterTip(String currentModeId, String nextModeId) {
        Log.debug(MODULE_NAME, "EmptyUiService showSwitchModeCenterTip");
    }

    /**
     * This is interface of ShowTreasureBox
     *
     */
    @Override
    public void showTreasureBox() {
        Log.debug(MODULE_NAME, "EmptyUiService showTreasureBox");
    }

    /**
     * This is interface of EnterImmersionMode
     *
     */
    @Override
    public void enterImmersionMode(ImmersionMode immersionMode) {
        Log.debug(MODULE_NAME, "EmptyUiService enterImmersionMode");
    }

    /**
     * This is interface of createAnimateDrawable
     *
     */
    @Override
    public ModeConfiguration.ShutterButtonAnimatable createAnimateDrawable(DrawableModeType type) {
        Log.debug(MODULE_NAME, "EmptyUiService createAnimateDrawable");
        // No drawable is built for any type; callers get null for every DrawableModeType.
        return null;
    }

    /**
     * Unlike most methods here, this one does not even log, so a call to it leaves no trace.
     */
    @Override
    public void readBurstNum(int burstNum) {
    }

    @Override
    public void dealMirrorThumbnail() {
        Log.debug(MODULE_NAME, "EmptyUiService dealMirrorThumbnail");
    }

    @Override
    public boolean isDoubleTapInSecondScreen() {
        Log.debug(MODULE_NAME, "isDoubleTapInSecondScreen");
        // Always false, even right after setIsDoubleTapInSecondScreen(true), because the flag is
        // not stored.
        return false;
    }

    @Override
    public void setIsDoubleTapInSecondScreen(boolean isDoubleTapInSecondScreen) {
        Log.debug(MODULE_NAME, "setIsDoubleTapInSecondScreen");
    }

    @Override
    public void setBypassedKeys(List<Integer> keyList) {
        // The key list is neither copied nor kept, so no key is bypassed.
        Log.debug(MODULE_NAME, "EmptyUiService setBypassedKeys");
    }

    @Override
    public DialogWrapper getDialogWrapper() {
        Log.debug(MODULE_NAME, "EmptyUiService getDialogWrapper");
        // No dialog wrapper exists; the result is always null.
        return null;
    }

    @Override
    public void showFadeoutCenterTip(String value, TipType tipType) {
        Log.debug(MODULE_NAME, "EmptyUiService showFadeoutCenterTip");
    }

    /**
     * show center tip
     *
     * @param value   value
     * @param tipType tipType
     */
    @Override
    public void showCenterTip(String value, TipType tipType) {
        // Every showCenterTip overload only logs, each with its own message, so the log shows
        // which overload was called; durations and animator listeners are ignored.
        Log.debug(MODULE_NAME, "EmptyUiService showCenterTip");
    }

    /**
     * show center tip(zoom)
     *
     * @param value   value
     * @param tipType tipType
     * @param zoom    zoom follow state.
     */
    @Override
    public void showCenterTip(String value, TipType tipType, boolean zoom) {
        Log.debug(MODULE_NAME, "EmptyUiService showCenterTip isZoom");
    }

    /**
     * show center tip(duration)
     *
     * @param value    value
     * @param tipType  tipType
     * @param zoom     zoom follow state.
     * @param duration duration
     */
    @Override
    public void showCenterTip(String value, TipType tipType, boolean zoom, long duration) {
        Log.debug(MODULE_NAME, "EmptyUiService showCenterTip isZoom fadeInDuration");
    }

    /**
     * show center tip
     *
     * @param value            value
     * @param tipType          tipType
     * @param zoom             zoom
     * @param duration         duration
     * @param animatorListener animatorListener
     */
    @Override
    public void showCenterTip(String value, TipType tipType, boolean zoom, long duration,
        AnimatorListenerAdapter animatorListener) {
        // The animator listener is never called, so code that goes on from its end callback never
        // runs.
        Log.debug(MODULE_NAME, "EmptyUiService showCenterTip isZoom fadeInDuration animatorListenerAdapter");
    }

    /**
     * hide center tip
     */
    @Override
    public void hideCenterTip() {
        Log.debug(MODULE_NAME, "EmptyUiService hideCenterTip");
    }

    /**
     * hide center tip by duration
     *
     * @param duration duration
     */
    @Override
    public void hideCenterTip(long duration) {
        Log.debug(MODULE_NAME, "EmptyUiService hideCenterTip fadeOutDuration");
    }

    /**
     * add OnCenterTip shown listener
     *
     * @param listener listener
     */
    @Override
    public void addOnCenterTipShownListener(OnCenterTipShownListener listener) {
        // The listener is not stored, so it is never told that a center tip was shown.
        Log.debug(MODULE_NAME, "EmptyUiService addOnCenterTipShownListener");
    }

    /**
     * remove OnCenterTip shown listener
     *
     * @param listener listener
     */
    @Override
    public void removeOnCenterTipShownListener(OnCenterTipShownListener listener) {
        Log.debug(MODULE_NAME, "EmptyUiService removeOnCenterTipShownListener");
    }

    @Override
    public void hideBubbleText() {
        Log.debug(MODULE_NAME, "EmptyUiService hideBubbleText");
    }

    @Override
    public boolean isFullScreenPageShowing() {
        Log.debug(MODULE_NAME, "EmptyUiService isFullScreenPageShowing");
        // Always false, since showFullScreenView does not record that a page is showing.
        return false;
    }

    @Override
    public void showContainer(Location location, String containerId) {
        Log.debug(MODULE_NAME, "EmptyUiService showContainer");
    }

    @Override
    public void hideContainer(Location location, String containerId) {
        Log.debug(MODULE_NAME, "EmptyUiService hideContainer");
    }

    @Override
    public void hideEffectScrollBar() {
        Log.debug(MODULE_NAME, "EmptyUiService hideEffectScrollBar");
    }

    @Override
    public boolean isNeedDisableFlash() {
        Log.debug(MODULE_NAME, "EmptyUiService isNeedDisableFlash");
        // Always false, so callers never turn the flash off because of this service.
        return false;
    }
}
