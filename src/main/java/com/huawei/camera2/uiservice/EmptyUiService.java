/*
 * Supplies a do-nothing implementation of UiServiceInterface, shared through one lazily created
 * instance. Each interface method either only writes a debug log line or does nothing, then
 * returns a neutral value: null for object results, false for boolean results, and the first
 * declared UiType for the UI type. No listener, view, callback, runnable or feature value passed
 * in is stored. So a remove call has nothing to undo, and a get call never sees what an earlier
 * set call passed. Callers that use the object results must check them for null before
 * dereferencing.
 */
package com.huawei.camera2.uiservice;

import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
 * Holds no per-call state; the only fields are the log tag and the shared instance, so the one
 * object can serve every caller at once.
 */
public class EmptyUiService implements UiServiceInterface {
    /**
     * Resolves to the simple class name and tags every log line here; the double-tap methods leave
     * the class name out of their message text.
     */
    private static final String TAG = EmptyUiService.class.getSimpleName();

    /**
     * Set on the first getInstance call and never cleared, so the same object is handed out for as
     * long as the class stays loaded.
     */
    private static EmptyUiService emptyUiService;

    /**
     * Synchronizing on the class lets two callers racing on the first call both receive one shared
     * instance, where each might otherwise build its own.
     */
    public static synchronized EmptyUiService getInstance() {
        if (emptyUiService == null) {
            emptyUiService = new EmptyUiService();
        }
        return emptyUiService;
    }


    @Override
    public void addConflictProvider(ConflictProvider conflictProvider) {
        // The provider is dropped rather than stored, so removeConflictProvider later has nothing
        // to take out.
        Log.debug(TAG, "EmptyUiService addConflictProvider");
    }

    /**
     * This method, onTemperatureChanged and refreshFullScreenView are the only interface methods
     * here that log nothing, so calls to them leave no trace in the debug log.
     */
    @Override
    public void readBurstNum(int num) {

    }

    @Override
    public void onTemperatureChanged(int temperature) {

    }

    @Override
    public void removeConflictProvider(ConflictProvider conflictProvider) {
        Log.debug(TAG, "EmptyUiService removeConflictProvider");
    }

    /**
     * None of the activity callback listeners is registered, so none is ever called on destroy,
     * pause, result, resume, back press, key event or focus change.
     */
    @Override
    public void addOnActivityDestroyListener(ActivityCallbackInterface.OnActivityDestroyListener listener) {
        Log.debug(TAG, "EmptyUiService addOnActivityDestroyListener");
    }

    @Override
    public void addOnActivityPauseListener(ActivityCallbackInterface.OnActivityPauseListener listener) {
        Log.debug(TAG, "EmptyUiService addOnActivityPauseListener");
    }

    @Override
    public void addOnActivityResultListener(ActivityCallbackInterface.OnActivityResultListener listener) {
        Log.debug(TAG, "EmptyUiService addOnActivityResultListener");
    }

    @Override
    public void addOnActivityResumeListener(ActivityCallbackInterface.OnActivityResumeListener listener) {
        Log.debug(TAG, "EmptyUiService addOnActivityResumeListener");
    }

    @Override
    public void addOnBackPressListener(ActivityCallbackInterface.OnBackPressedListener listener) {
        Log.debug(TAG, "EmptyUiService addOnBackPressListener");
    }

    @Override
    public void addOnCenterTipShownListener(OnCenterTipShownListener centerTipShownListener) {
        Log.debug(TAG, "EmptyUiService addOnCenterTipShownListener");
    }

    @Override
    public void addOnKeyEventListener(ActivityCallbackInterface.OnKeyEventListener onKeyEventListener) {
        Log.debug(TAG, "EmptyUiService addOnKeyEventListener");
    }

    @Override
    public void addOnWindowFocusChangedListener(ActivityCallbackInterface.OnWindowFocusChangedListener onWindowFocusChangedListener) {
        Log.debug(TAG, "EmptyUiService addOnWindowFocusChangedListener");

    }

    /**
     * Both addPreviewTouchListener forms write the same message, so the log does not show which
     * overload ran or what touch rank was asked for.
     */
    @Override
    public void addPreviewTouchListener(View.OnTouchListener previewTouchListener) {
        Log.debug(TAG, "EmptyUiService addPreviewTouchListener");
    }

    @Override
    public void addUiTypeCallback(OnUiTypeChangedCallback uiTypeCallback) {
        Log.debug(TAG, "EmptyUiService addUiTypeCallback");
    }

    /**
     * The view is not attached to any parent by this call, and removeViewIn has nothing to detach.
     */
    @Override
    public void addViewIn(View view, Location location) {
        Log.debug(TAG, "EmptyUiService addViewIn");
    }

    /**
     * Null is returned for every drawable mode type, so a caller that animates the shutter button
     * must check the result first.
     */
    @Override
    public ModeConfiguration.ShutterButtonAnimatable createAnimateDrawable(DrawableModeType drawableModeType) {
        Log.debug(TAG, "EmptyUiService createAnimateDrawable");
        return null;
    }

    /**
     * Immersion mode is never entered, which is why isShowImmersionMode reports false even right
     * after this call.
     */
    @Override
    public void enterImmersionMode(ImmersionMode immersionMode) {
        Log.debug(TAG, "EmptyUiService enterImmersionMode");
    }

    @Override
    public void exitImmersionMode(ImmersionMode immersionMode) {
        Log.debug(TAG, "EmptyUiService exitImmersionMode");
    }

    @Override
    public void exitImmersionModeDelay(ImmersionMode immersionMode, long l) {
        // The delay l is ignored and no later exit is scheduled.
        Log.debug(TAG, "EmptyUiService exitImmersionModeDelay");
    }

    /**
     * Returns null and keeps no listener, so the listener is never told of a parameter change.
     */
    @Override
    public ConflictParamInterface getConflictParams(FeatureId featureId, OnConflictParamChangedListener onConflictParamChangedListener) {
        Log.debug(TAG, "EmptyUiService getConflictParams");
        return null;
    }

    @Override
    public DialogWrapper getDialogWrapper() {
        Log.debug(TAG, "EmptyUiService getDialogWrapper");
        return null;
    }

    /**
     * The result is null rather than an empty list, so iterating it without a null check throws
     * NullPointerException.
     */
    @Override
    public List<String> getFeatureSupports(FeatureId featureId) {
        Log.debug(TAG, "EmptyUiService getFeatureSupports");
        return null;
    }

    /**
     * Returns null and drops the listener; since setFeatureValue stores nothing, this stays null
     * even after a value is set.
     */
    @Override
    public String getFeatureValue(FeatureId featureId, OnFeatureValueChangedListener onFeatureValueChangedListener) {
        Log.debug(TAG, "EmptyUiService getFeatureValue");
        return null;
    }

    /**
     * Returns null; setMoveCaptureButton does not keep its argument, so this stays null after that
     * call.
     */
    @Override
    public ViewGroup getMoveCaptureButton() {
        Log.debug(TAG, "EmptyUiService getMoveCaptureButton");
        return null;
    }

    /**
     * Null for every call; no move manager or recorder timer is ever created here.
     */
    @Override
    public MoveManagerInterface getMoveManager() {
        Log.debug(TAG, "EmptyUiService getMoveManager");
        return null;
    }

    @Override
    public RecorderTimerInterface getRecorderTimer() {
        Log.debug(TAG, "EmptyUiService getRecorderTimer");
        return null;
    }

    /**
     * No shutter button exists, so listeners cannot be attached to the result and it cannot be
     * animated without a null check.
     */
    @Override
    public View getShutterButton() {
        Log.debug(TAG, "EmptyUiService getShutterButton");
        return null;
    }

    /**
     * No real UI exists to report a type, so the first declared UI type is returned to keep the
     * non-null promise of the annotation.
     */
    @NonNull
    @Override
    public UiType getUiType() {
        Log.debug(TAG, "EmptyUiService getUiType");
        return UiType.values()[0];
    }

    @Override
    public void hideBubbleText() {
        Log.debug(TAG, "EmptyUiService hideBubbleText");
    }

    @Override
    public void hideCenterTip() {
        Log.debug(TAG, "EmptyUiService hideCenterTip");
    }

    /**
     * The delay only goes into the log text, for example 300 logs "EmptyUiService hideCenterTip
     * 300"; nothing is scheduled.
     */
    @Override
    public void hideCenterTip(long delay) {
        Log.debug(TAG, "EmptyUiService hideCenterTip " + delay);
    }

    @Override
    public void hideContainer(Location location, String containerName) {
        Log.debug(TAG, "EmptyUiService hideContainer");
    }

    @Override
    public void hideEffectScrollBar() {
        Log.debug(TAG, "EmptyUiService hideEffectScrollBar");
    }

    @Override
    public void hideFullScreenView() {
        Log.debug(TAG, "EmptyUiService hideFullScreenView");
    }

    @Override
    public void hideHugeArea() {
        Log.debug(TAG, "EmptyUiService hideHugeArea");
    }

    public void hideIconIn(int itemId, Location location) {
        Log.debug(TAG, "EmptyUiService hideIconIn");
    }

    @Override
    public void hideThumbnailView() {
        Log.debug(TAG, "EmptyUiService hideThumbnailView");
    }

    /**
     * False for every call; setIsDoubleTapInSecondScreen keeps no state, so setting true does not
     * change this result.
     */
    @Override
    public boolean isDoubleTapInSecondScreen() {
        Log.debug(TAG, "isDoubleTapInSecondScreen");
        return false;
    }

    /**
     * False because showFullScreenView never shows a view.
     */
    @Override
    public boolean isFullScreenPageShowing() {
        Log.debug(TAG, "EmptyUiService isFullScreenPageShowing");
        return false;
    }

    @Override
    public void refreshFullScreenView() {

    }

    /**
     * False for every call; setRetainFullScreenViewCallBack does not keep its callback, so no view
     * is ever marked for retention.
     */
    @Override
    public boolean isFullScreenViewNeedRetain() {
        Log.debug(TAG, "EmptyUiService isFullScreenViewNeedRetain");
        return false;
    }

    /**
     * False means this service never asks for the flash to be turned off.
     */
    @Override
    public boolean isNeedDisableFlash() {
        Log.debug(TAG, "EmptyUiService isNeedDisableFlash");
        return false;
    }

    @Override
    public boolean isShowImmersionMode() {
        Log.debug(TAG, "EmptyUiService isShowImmersionMode");
        return false;
    }

    /**
     * The change notice is dropped; getFeatureValue kept no listener that could hear it, whatever
     * userReset is.
     */
    @Override
    public void notifyDataChanged(FeatureId featureId, boolean userReset) {
        Log.debug(TAG, "EmptyUiService notifyDataChanged");
    }

    /**
     * Removal matches the add calls, which never stored the listener, so removing one that was
     * never added behaves the same as removing one that was.
     */
    @Override
    public void removeOnActivityDestroyListener(ActivityCallbackInterface.OnActivityDestroyListener listener) {
        Log.debug(TAG, "EmptyUiService removeOnActivityDestroyListener");
    }

    @Override
    public void removeOnActivityPauseListener(ActivityCallbackInterface.OnActivityPauseListener listener) {
        Log.debug(TAG, "EmptyUiService removeOnActivityPauseListener");
    }

    @Override
    public void removeOnActivityResultListener(ActivityCallbackInterface.OnActivityResultListener listener) {
        Log.debug(TAG, "EmptyUiService removeOnActivityResultListener");
    }

    @Override
    public void removeOnActivityResumeListener(ActivityCallbackInterface.OnActivityResumeListener listener) {
        Log.debug(TAG, "EmptyUiService removeOnActivityResumeListener");
    }

    @Override
    public void removeOnBackPressListener(ActivityCallbackInterface.OnBackPressedListener listener) {
        Log.debug(TAG, "EmptyUiService removeOnBackPressListener");
    }


    @Override
    public void removeOnCenterTipShownListener(OnCenterTipShownListener centerTipShownListener) {
        Log.debug(TAG, "EmptyUiService removeOnCenterTipShownListener");
    }

    @Override
    public void removeOnKeyEventListener(ActivityCallbackInterface.OnKeyEventListener onKeyEventListener) {
        Log.debug(TAG, "EmptyUiService removeOnKeyEventListener");
    }

    @Override
    public void removeOnWindowFocusChangedListener(ActivityCallbackInterface.OnWindowFocusChangedListener onWindowFocusChangedListener) {
        Log.debug(TAG, "EmptyUiService removeOnWindowFocusChangedListener");
    }

    @Override
    public void removePreviewTouchListener(View.OnTouchListener previewTouchListener) {
        Log.debug(TAG, "EmptyUiService removePreviewTouchListener");
    }

    @Override
    public void removeUiTypeCallback(OnUiTypeChangedCallback uiTypeCallback) {
        Log.debug(TAG, "EmptyUiService removeUiTypeCallback");
    }

    @Override
    public void removeViewIn(View view, Location location) {
        Log.debug(TAG, "EmptyUiService removeViewIn");
    }

    /**
     * Neither the translation nor the host tag is applied to any preview.
     */
    @Override
    public void set1To1PreviewTranslation(int translationY, String hostTag) {
        Log.debug(TAG, "EmptyUiService set1To1PreviewTranslation");
    }

    /**
     * The key list is not kept, so no key is passed through.
     */
    @Override
    public void setBypassedKeys(List<Integer> bypassedKeys) {
        Log.debug(TAG, "EmptyUiService setBypassedKeys");
    }

    /**
     * Returns false for every input, as the four-argument form does.
     */
    @Override
    public boolean setConflictParam(FeatureId featureId, ConflictParamInterface conflictParamInterface, FeatureId featureId1) {
        Log.debug(TAG, "EmptyUiService setConflictParam");
        return false;
    }

    /**
     * The value is discarded, so getFeatureValue still returns null afterwards.
     */
    @Override
    public void setFeatureValue(FeatureId featureId, String value) {
        Log.debug(TAG, "EmptyUiService setFeatureValue");
    }

    @Override
    public void setIsDoubleTapInSecondScreen(boolean state) {
        Log.debug(TAG, "setIsDoubleTapInSecondScreen");
    }

    @Override
    public void setMoveCaptureButton(ViewGroup viewGroup) {
        Log.debug(TAG, "EmptyUiService setMoveCaptureButton");
    }

    /**
     * The runnable is neither kept nor run.
     */
    @Override
    public void setOnEnterGalleryCallback(Runnable runnable) {
        Log.debug(TAG, "EmptyUiService setOnEnterGalleryCallback");
    }

    @Override
    public void setRetainFullScreenViewCallBack(FullScreenViewControllerInterface.RetainFullScreenViewCallBack retainFullScreenViewCallBack) {
        Log.debug(TAG, "EmptyUiService setRetainFullScreenViewCallBack");
    }

    /**
     * Neither the cancel nor the confirm runnable is run by this call, and the title and text are
     * not shown.
     */
    @Override
    public void showBubbleText(String title, String text, Runnable cancelRunnable, Runnable confirmRunnable) {
        Log.debug(TAG, "EmptyUiService showBubbleText");
    }

    /**
     * No tip appears; listeners given to addOnCenterTipShownListener were not kept, so none is
     * told of one.
     */
    @Override
    public void showCenterTip(String text, TipType tipType) {
        Log.debug(TAG, "EmptyUiService showCenterTip");
    }

    @Override
    public void showContainer(Location location, String containerName) {
        Log.debug(TAG, "EmptyUiService showContainer");
    }

    @Override
    public void showFadeoutCenterTip(String text, TipType tipType) {
        Log.debug(TAG, "EmptyUiService showFadeoutCenterTip");
    }

    @Override
    public void showFullScreenView(FullScreenView fullScreenView) {
        Log.debug(TAG, "EmptyUiService showFullScreenView");
    }

    /**
     * The drawable, content and toast text are ignored, so hideHugeArea has nothing to hide.
     */
    @Override
    public void showHugeArea(Drawable drawable, String content, String toastText) {
        Log.debug(TAG, "EmptyUiService showHugeArea");
    }

    public void showIconIn(int layoutId, RelativeLayout.LayoutParams layoutParams, Location location) {
        Log.debug(TAG, "EmptyUiService showIconIn");
    }

    @Override
    public void showSettingMenu() {
        Log.debug(TAG, "EmptyUiService showSettingMenu");
    }

    @Override
    public void showSwitchModeCenterTip(String msg, String text) {
        Log.debug(TAG, "EmptyUiService showSwitchModeCenterTip");
    }

    @Override
    public void showThumbnailView() {
        Log.debug(TAG, "EmptyUiService showThumbnailView");
    }

    @Override
    public void updateFeature(FeatureId featureId) {
        Log.debug(TAG, "EmptyUiService updateFeature");
    }

    /**
     * The bitmap is neither kept nor drawn; both updateThumbnail forms write the same message, so
     * the log does not show the thumbnail type.
     */
    @Override
    public void updateThumbnail(Bitmap thumbnail) {
        Log.debug(TAG, "EmptyUiService updateThumbnail");
    }

    @Override
    public void addPreviewTouchListener(View.OnTouchListener previewTouchListener, TouchEventRank touchEventRank) {
        Log.debug(TAG, "EmptyUiService addPreviewTouchListener");
    }

    /**
     * The extra flag b does not change the false result.
     */
    @Override
    public boolean setConflictParam(FeatureId featureId, ConflictParamInterface conflictParamInterface, FeatureId featureId1, boolean b) {
        Log.debug(TAG, "EmptyUiService setConflictParam");
        return false;
    }

    /**
     * The value and both flags are ignored; nothing reaches getFeatureValue.
     */
    @Override
    public void setFeatureValue(FeatureId featureId, String value, boolean b, boolean b1) {
        Log.debug(TAG, "EmptyUiService setFeatureValue");
    }

    @Override
    public void updateThumbnail(Bitmap bitmap, ThumbnailControllerInterface.ThumbnailType tt) {
        Log.debug(TAG, "EmptyUiService updateThumbnail");
    }

    /**
     * Only logs; no full screen view exists, so the callback is not kept.
     */
    @Override
    public void addFullScreenCallback(FullScreenCallback listener) {
        Log.debug(TAG, "EmptyUiService addFullScreenCallback");
    }

    /**
     * Only logs; no full screen callback is kept.
     */
    @Override
    public void removeFullScreenCallback() {
        Log.debug(TAG, "EmptyUiService removeFullScreenCallback");
    }

    /**
     * Only logs; there is no mode indicator bar.
     */
    @Override
    public void showModeIndicatorBar() {
        Log.debug(TAG, "EmptyUiService showModeIndicatorBar");
    }

    /**
     * Only logs; there is no mode indicator bar.
     */
    @Override
    public void hideModeIndicatorBar() {
        Log.debug(TAG, "EmptyUiService hideModeIndicatorBar");
    }

    /**
     * Only logs; there is no setting menu.
     */
    @Override
    public void hideSettingMenu() {
        Log.debug(TAG, "EmptyUiService hideSettingMenu");
    }

    /**
     * No value is produced and the listener is not kept, as in the two-argument form.
     */
    @Override
    public String getFeatureValue(FeatureId featureId, OnFeatureValueChangedListener listener, boolean followbackMode) {
        Log.debug(TAG, "EmptyUiService getFeatureValue followbackMode");
        return null;
    }

    /**
     * Only logs; no feature is attached.
     */
    @Override
    public void addFunction(FeatureId featureId) {
        Log.debug(TAG, "EmptyUiService addFunction");
    }

    /**
     * Only logs; no feature is attached.
     */
    @Override
    public void cleanFunctions() {
        Log.debug(TAG, "EmptyUiService cleanFunctions");
    }

    /**
     * Only logs; no feature is attached.
     */
    @Override
    public void detachFeature() {
        Log.debug(TAG, "EmptyUiService detachFeature");
    }

    /**
     * Only logs; there is no treasure box.
     */
    @Override
    public void showTreasureBox() {
        Log.debug(TAG, "EmptyUiService showTreasureBox");
    }

    /**
     * Only logs; the area is never shown.
     */
    @Override
    public void showHugeArea(Drawable drawable, String content, int height, boolean isReduced, String animFilePath) {
        // The height, reduced flag and animation file path are not used; the log text differs from
        // the three-argument form only by "with height".
        Log.debug(TAG, "EmptyUiService showHugeArea with height");
    }

    /**
     * Only logs; the tip is never shown.
     */
    @Override
    public void showCenterTip(String msg, TipType mode, boolean cleanTipMode) {
        Log.debug(TAG, "EmptyUiService showCenterTip cleanTipMode");
    }

    /**
     * Only logs; the tip is never shown.
     */
    @Override
    public void showCenterTip(String msg, TipType mode, boolean cleanTipMode, long delay) {
        // The delay is not used to schedule anything, so this form behaves exactly like the
        // three-argument showCenterTip.
        Log.debug(TAG, "EmptyUiService showCenterTip cleanTipMode delay");
    }

    /**
     * Only logs; the tip is never shown and the animator listener is never called.
     */
    @Override
    public void showCenterTip(String msg, TipType mode, boolean cleanTipMode, long delay,
            AnimatorListenerAdapter animatorListener) {
        Log.debug(TAG, "EmptyUiService showCenterTip cleanTipMode delay animatorListener");
    }

    /**
     * Only logs; there is no thumbnail to mirror.
     */
    @Override
    public void dealMirrorThumbnail() {
        Log.debug(TAG, "EmptyUiService dealMirrorThumbnail");
    }
}
