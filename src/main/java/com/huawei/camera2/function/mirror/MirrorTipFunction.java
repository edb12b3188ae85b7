/*
 * Implements the mirror on/off camera feature and the one-time tip dialog shown after a capture.
 * set persists the value, writes captureMirrorMode and videoFlipMode into the capture flow (and
 * the preview flow in some modes), and, while the tip is unshown, installs a capture-process
 * callback, a pre-capture handler and either a post-capture handler or a custom JPEG listener.
 * After a capture the thumbnail is posted to the main thread and shown in a dialog; while it is
 * pending, mirrorSuppressed makes the pre-capture handler cancel new captures. Dismissal calls
 * releaseMirrorTip, and the "user_mirror_shown" preference then keeps the hooks from being
 * installed again.
 */
package com.huawei.camera2.function.mirror;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.resolution.uiservice.VideoCuvaHdrUtils;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.DegreeUtil;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2.utils.Util;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.mirror.MirrorTipDismissListener;
import camera.runtime.CameraModeRegistry;
import surfaceinfo.FeatureSwitch;
import unnamed.PathJoiner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public final class MirrorTipFunction extends FunctionBase {

    private static final String TAG = "a";

    /**
     * Raw list of fully qualified mode names compared with env.getModeName(); a match makes set
     * also push the mirror parameters into the preview flow.
     */
    private static final ArrayList excludedModeNames = new ArrayList(Arrays.asList("com.huawei.camera2.mode.supercamera.SuperCameraMode", "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode", "com.huawei.camera2.mode.video.VideoMode", "com.huawei.camera2.mode.story.StoryMode", "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode", "com.huawei.camera2.mode.video.VlogToolVideo", "com.huawei.camera2.mode.video.VlogMivoViaMode", "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode", "com.huawei.camera2.mode.velsalia.VelsaLiaMode", "com.huawei.camera2.mode.timelapse.TimeLapseMode"));

    /**
     * Preference file and key recording that the tip was shown; the value is the string "true",
     * read with the default "false".
     */
    private static final String PREFERENCE_PERSIST_NEVER_RESTORE = "persist_never_restore";
    private static final String PREFERENCE_USER_MIRROR_SHOWN = "user_mirror_shown";
    // Set after a capture while the tip is pending; further captures are cancelled until the tip is released.
    private boolean mirrorSuppressed = false;
    /**
     * Bound to the main looper, so showTipDialog runs on the main thread whichever thread the
     * post-capture handler or JPEG listener calls from.
     */
    private Handler mainHandler;
    /**
     * Last dialog created; reused while showing, and dismissed by a UI-type change or by detach in
     * the ultra-high-pixel modes.
     */
    private AlertDialog mirrorTipDialog;
    /**
     * Updated from the sticky orientation event; set reads it only in the record-switch-face
     * branch.
     */
    private int orientation;
    private RecordSwitchFaceController recordSwitchFaceController;

    private OnUiTypeChangedCallback uiTypeChangedCallback = new OnUiTypeChangedCallback() {
        @Override
        public void onUiType(UiType uiType, boolean dismissPanel) {
            // Only a change that dismisses panels closes the tip; other UI-type changes leave it
            // showing.
            if (!dismissPanel) {
                return;
            }
            if (mirrorTipDialog != null && mirrorTipDialog.isShowing()) {
                mirrorTipDialog.dismiss();
            }
        }
    };

    static
    {
        defaultValue = 0;
    }
    public static final int defaultValue;

    /**
     * Tracks one capture at a time: prepare resets the cancel flag and may disable stage capture,
     * cancel sets the flag, and completion either arms mirrorSuppressed or just resets the flag.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {

        private boolean captureSuppressed = false;
        // Set once prepare has disabled stage capture, so each later completion turns it back on
        // unless the PREFER_STORAGE feature is "on".
        private boolean tipRequested = false;

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult captureResult) {
            final boolean isPanoramaOnBack = env != null && "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode".equals(env.getModeName());
            // A completed, uncancelled capture arms mirrorSuppressed, so later captures are
            // cancelled until releaseMirrorTip clears it; the front panorama,
            // outer-fold-without-front, remote-camera, video-mirror and tip-already-shown paths,
            // which show no tip, never arm it.
            if (!captureSuppressed && !isPanoramaOnBack && !isOutFoldNoFrontCamera(MirrorTipFunction.this) && !DistributedUtil.isUsingRemoteCamera()
                && !CameraUtil.isVideoSupportMirror(env) && !isMirrorTipShown()) {
                MirrorTipFunction.this.mirrorSuppressed = true;
            } else {
                captureSuppressed = false;
            }
            if (tipRequested && env != null && !"on".equals(env.getUiService().getFeatureValue(FeatureId.PREFER_STORAGE, null))) {
                env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.disableStageCapture, false);
            }
        }

        @Override
        public void onCaptureProcessCanceled() {
            // A cancel sends the next completion to its else branch, which only resets the flag,
            // so a cancelled shot never arms mirrorSuppressed.
            captureSuppressed = true;
        }

        @Override
        public void onCaptureProcessPrepare() {
            captureSuppressed = false;
            // Stage capture is disabled only while the tip is still to be shown.
            if (!isMirrorTipShown()) {
                env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.disableStageCapture, true);
                tipRequested = true;
            }
        }
    };

    /**
     * Rank 0; while mirrorSuppressed is set, each capture's promise is cancelled instead of
     * completed, so no shot starts while the tip from the previous one is pending.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {

        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            if (mirrorSuppressed) {
                promise.cancel();
            } else {
                promise.done();
            }
        }

        @Override
        public int getRank() {
            return 0;
        }
    };

    /**
     * Installed instead of the post-capture handler in voice-photo, front-panorama and, outside
     * algo arch 1, ZalnoRia modes, where the JPEG comes through the custom post-process callback.
     */
    private PostPictureProcessNewCallback.ProcessCustomJpegListener customJpegListener = new PostPictureProcessNewCallback.ProcessCustomJpegListener() {

        @Override
        public void onCustomJpegData(@NonNull byte[] jpegData, int jpegOrientation, PostPictureProcessNewCallback.OnProcessJpegDataDoneRunnable runnable) {
            // The full JPEG is decoded and rotated by jpegOrientation for display;
            // MirrorPostProcessor keeps the original bytes and the done runnable as the dialog's
            // listener.
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, null);
            showMirrorTipInCustomCaptureProcess(BitmapUtil.rotate(bitmap, jpegOrientation), new MirrorPostProcessor(jpegData, runnable, env.getContext()));
            // Closes the post-process callback opened by preparePreCaptureForMirror once this
            // capture has been handed to the tip.
            PostPictureProcessNewCallback.getInstance().close();
        }

        @Override
        public void onCustomJpegPath(String path, Uri uri, Runnable runnable) {
            Log.debug(TAG, "showMirrorTipInCustomCaptureProcess," + "path=" + path);
            // The path variant decodes the saved file with the same 540 value the normal path uses
            // for its fallback thumbnail.
            Bitmap bitmap = BitmapUtil.makeBitmap(new File(path), 540);
            MirrorTipFunction.this.showMirrorTipInCustomCaptureProcess(bitmap, new MirrorPostProcessor(path, uri, runnable, env.getContext()));
            PostPictureProcessNewCallback.getInstance().close();
        }
    };

    /**
     * Rank 34; the promise is not completed here but handed to MirrorCaptureHandler, which serves
     * as the dialog's result listener.
     */
    private Mode.CaptureFlow.PostCaptureHandler postCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {

        @Override
        public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
            showMirrorTipInNormalCaptureProcess(captureData, promise);
        }

        @Override
        public int getRank() {
            return 34;
        }
    };

    private void showMirrorTipInCustomCaptureProcess(Bitmap bitmap, MirrorPostProcessor mirrorPostProcessor) {
        showMirrorTip(bitmap, mirrorPostProcessor);
    }

    private void showMirrorTipInNormalCaptureProcess(CaptureData captureData, Promise promise) {
        Log.debug(TAG, "showMirrorTipInNormalCaptureProcess.");
        QuickThumbnailUtil.ThumbnailBitmapInfo thumbnailBitmapInfo = new QuickThumbnailUtil.ThumbnailBitmapInfo();
        // Post-view thumbnails keep the capture's own size; otherwise a 540 x 540 thumbnail is
        // requested.
        if (captureData.isInPostViewThumbnail()) {
            thumbnailBitmapInfo.setWidth(captureData.getWidth());
            thumbnailBitmapInfo.setHeight(captureData.getHeight());
            thumbnailBitmapInfo.setInPostViewThumbnail(captureData.isInPostViewThumbnail());
        } else {
            thumbnailBitmapInfo.setWidth(540);
            thumbnailBitmapInfo.setHeight(540);
        }
        // Built with the capture's JPEG orientation and its shouldMirror flag.
        Bitmap bitmap = QuickThumbnailUtil.getThumbnailBitmap(captureData, captureData.getJpegOrientation(), captureData.isShouldMirror(), thumbnailBitmapInfo, false);
        MirrorTipDialog.OnDialogResultListener dialogResultListener = new MirrorCaptureHandler(captureData, promise, this.env.getContext());
        showMirrorTip(bitmap, dialogResultListener);
    }

    /**
     * Gate before the dialog: the already-shown, video-mirror, remote-camera and
     * outer-fold-without-second-display cases all call the raw listener's onDismiss and return.
     * They call the raw listener, not the wrapper, so releaseMirrorTip does not run; only the
     * remote-camera path clears mirrorSuppressed itself.
     */
    private void showMirrorTip(final Bitmap bitmap, final MirrorTipDialog.OnDialogResultListener listener) {
        if (isMirrorTipShown()) {
            Log.warn(TAG, " ignored, mirror tip has shown");
            listener.onDismiss();
            return;
        }
        if (CameraUtil.isVideoSupportMirror(this.env)) {
            Log.warn(TAG, "current is record switch face mirror, don not show mirror");
            listener.onDismiss();
            return;
        }
        if (DistributedUtil.isUsingRemoteCamera()) {
            Log.warn(TAG, "current is using distributed remote camera, don not show mirror");
            this.mirrorSuppressed = false;
            listener.onDismiss();
            return;
        }
        // Same test as isOutFoldNoFrontCamera, which the capture callback uses to decide whether
        // to arm suppression.
        if ((ProductTypeUtil.isOutFoldWithoutFrontCamera() && !ProductTypeUtil.isFoldProductWithSecondDisp())) {
            Log.warn(TAG, " ignored, mirror should be shown in fold second display or front camera");
            listener.onDismiss();
            return;
        }
        // The dialog is built later on the main thread by ShowMirrorTipTask, not within this call.
        this.mainHandler.post(new ShowMirrorTipTask(this, bitmap, listener));
    }

    void showTipDialog(Bitmap bitmap, MirrorTipDialog.OnDialogResultListener listener) {
        DialogResultListenerWrapper listenerWrapper = new DialogResultListenerWrapper(this, listener);
        // A dialog that is already showing is reused and this call's listener is dismissed at
        // once; the callbacks and the shown flag are still registered each time.
        if (mirrorTipDialog == null || !mirrorTipDialog.isShowing()) {
            // MirrorValueControllerImpl lets the dialog read the stored value and route changes
            // through set.
            MirrorTipDialog tipDialog = new MirrorTipDialog(this.env.getContext(), new MirrorValueControllerImpl(this), bitmap, listenerWrapper);
            mirrorTipDialog = tipDialog.createTipDialog();
            Log.debug(TAG, "show dialog in mirror");
            // Binding with the wrapper means a dismissal through the dialog wrapper reaches
            // releaseMirrorTip.
            this.env.getUiService().getDialogWrapper().bind(this.mirrorTipDialog, new MirrorTipDismissListener(listenerWrapper));
        } else {
            listener.onDismiss();
        }
        this.env.getPlatformService().getService(ActivityLifeCycleService.class).addCallback(this.lifeCycleCallback);
        this.env.getUiService().addUiTypeCallback(this.uiTypeChangedCallback);
        // Written on every call, so isMirrorTipShown reports true from here on and set no longer
        // installs the capture hooks.
        PreferencesUtil.writeString(PREFERENCE_PERSIST_NEVER_RESTORE, PREFERENCE_USER_MIRROR_SHOWN, "true");
    }

    /**
     * Undoes the three capture hooks from preparePreCaptureForMirror and the two callbacks from
     * showTipDialog, clears mirrorSuppressed, and has the UI service deal with the mirror
     * thumbnail.
     */
    void releaseMirrorTip() {
        removeCaptureCallbacks();
        mirrorSuppressed = false;
        env.getPlatformService().getService(ActivityLifeCycleService.class).removeCallback(this.lifeCycleCallback);
        env.getUiService().removeUiTypeCallback(uiTypeChangedCallback);
        env.getUiService().dealMirrorThumbnail();
    }

    /**
     * Same fold key with front flag false and default "on" as get and set use on fold display
     * products.
     */
    static String readFoldFrontPhotoMirror(MirrorTipFunction function) {
        return function.read("persist_forever", "fold_front_photo_mirror", false, false, "on");
    }

    /**
     * Regular key with front flag true and default "on", matching get and set on other products.
     */
    static String readPhotoMirror(MirrorTipFunction function) {
        return function.read("persist_forever", "photo_mirror", true, false, "on");
    }

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new MirrorLifeCycleCallback();

    private boolean isOutFoldNoFrontCamera(MirrorTipFunction function) {
        return ProductTypeUtil.isOutFoldWithoutFrontCamera() && !ProductTypeUtil.isFoldProductWithSecondDisp();
    }

    private void removeCaptureCallbacks() {
        env.getMode().getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
        env.getMode().getCaptureFlow().removePostCaptureHandler(postCaptureHandler);
        env.getMode().getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
    }

    /**
     * Counts as shown without reading the preference in two cases: back-for-front capture state in
     * live-photo, super-camera or ZalnoRia mode, and live-photo or video-capture mode on the front
     * camera. For example, front-camera video capture returns true even if the preference is still
     * "false", and the preference is not written.
     */
    private boolean isMirrorTipShown() {
        if (AppUtil.isBackForFrontCaptureState()
            && ("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())
            || "com.huawei.camera2.mode.supercamera.SuperCameraMode".equals(env.getModeName())
            || "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode".equals(env.getModeName()))) {
            Log.debug(TAG, "isMirrorTipHasShown, do not show tip dialog :" + env.getModeName());
            return true;
        }
        if (("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())
            || env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) && env.isFrontCamera()) {
            return true;
        }
        return "true".equals(PreferencesUtil.readString(PREFERENCE_PERSIST_NEVER_RESTORE, PREFERENCE_USER_MIRROR_SHOWN, "false"));
    }

    public MirrorTipFunction() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void attach(FunctionEnvironmentInterface environment) {
        super.attach(environment);
        this.recordSwitchFaceController = environment.getPlatformService().getService(RecordSwitchFaceController.class);
        // The orientation subscription is sticky, so registering delivers the last posted
        // orientation right away; detach unregisters.
        environment.getBus().register(this);
    }

    @Override
    public void detach(boolean isQuit) {
        super.detach(isQuit);
        // A showing tip is dismissed on detach only in the two ultra-high-pixel modes; in other
        // modes it stays up.
        if ("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(env.getModeName())
            || "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(env.getModeName())) {
            if (mirrorTipDialog != null && mirrorTipDialog.isShowing()) {
                mirrorTipDialog.dismiss();
            }
        }
        // While the tip is still unshown, detach closes the post-process callback that
        // preparePreCaptureForMirror opens.
        if (!isMirrorTipShown()) {
            PostPictureProcessNewCallback.getInstance().close();
        }
        env.getBus().unregister(this);
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.MIRROR;
    }

    /**
     * Two options, "on" and "off", with icon, title and view taken from resource ids.
     */
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        FixedUiElements fixedPopup = new FixedUiElements();
        return PathJoiner.create("on", fixedPopup)
                .add(new UiElement().setValue("off"))
                .setIconId(2131231613)
                .setTitleId(2131887123)
                .setViewId(2131362349);
    }

    @NonNull
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // A disabling conflict forces "off" and restore-default forces "on" before storage is
        // read.
        if (conflictParam.isDisabled()) {
            return "off";
        } else if (conflictParam.isRestoreDefault()) {
            return "on";
        }
        boolean isFold = ProductTypeUtil.isFoldDispProduct();
        String preferenceKey;
        boolean isFrontCamera;
        // Fold display products use the fold key with the front flag false; others use
        // "photo_mirror" with it true, the same pairing set writes.
        if (isFold) {
            preferenceKey = "fold_front_photo_mirror";
            isFrontCamera = false;
        } else {
            preferenceKey = "photo_mirror";
            isFrontCamera = true;
        }
        return read("persist_forever", preferenceKey, isFrontCamera, false, "on");
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Override
    public boolean set(@NonNull String value, boolean isFunctionValue, boolean isAppSetting, boolean isByUser) {
        // Only function values are persisted; other calls just apply the value to the flows.
        if (isFunctionValue) {
            boolean isFrontCamera = true;
            String preferenceKey;
            if (ProductTypeUtil.isFoldDispProduct()) {
                preferenceKey = "fold_front_photo_mirror";
                isFrontCamera = false;
            } else {
                preferenceKey = "photo_mirror";
            }
            persist("persist_forever", preferenceKey, isFrontCamera, false, value);
        }
        // On outer-fold products without a front camera and with the tip unshown, the hooks are
        // removed and the callback closed first; the check below may then install them again,
        // since that product type also satisfies its first clause.
        if (ProductTypeUtil.isOutFoldWithoutFrontCamera() && !isMirrorTipShown()) {
            removeCaptureCallbacks();
            PostPictureProcessNewCallback.getInstance().close();
        }
        ConflictParamInterface feature = env.getUiService().getConflictParams(FeatureId.MIRROR, null);
        boolean existFlipConflict = feature != null && feature.isDisabled();
        boolean isExists = env.isFrontCamera() || AppUtil.isBackForFrontCaptureState();
        // Hooks are installed only for a user change or that fold product, with no disabling
        // MIRROR conflict, the tip unshown, and a front camera or back-for-front capture state.
        // From the tip dialog the preference is already "true", so neither this block nor the
        // app-setting block runs.
        if ((isByUser || ProductTypeUtil.isOutFoldWithoutFrontCamera()) && !existFlipConflict && !isMirrorTipShown() && isExists) {
            preparePreCaptureForMirror();
        }
        // A change from app settings before the tip appeared counts as having seen it: the
        // preference is set and the hooks removed.
        if (isAppSetting && !isMirrorTipShown()) {
            PreferencesUtil.writeString(PREFERENCE_PERSIST_NEVER_RESTORE, PREFERENCE_USER_MIRROR_SHOWN, "true");
            removeCaptureCallbacks();
            PostPictureProcessNewCallback.getInstance().close();
        }
        boolean mirrorOn = "on".equals(value);
        byte mirrorValue = (byte) (mirrorOn ? 1 : 0);
        final byte videoMirrorOff = (byte) 0;
        // Flip is 1 only when mirror is on and video mirror is supported; for example "on" without
        // video mirror support gives capture mirror 1 and flip 0, and "off" gives 0 and 0.
        byte videoFilpValue = mirrorOn ? (!CameraUtil.isVideoSupportMirror(this.env) ? videoMirrorOff : (byte) 1) : videoMirrorOff;
        Mode.CaptureFlow previewFlow = env.getMode().getPreviewFlow();
        // The preview flow gets the parameters only in listed modes or when photo mode is
        // registered as supported, after which capturePreviewFlow is called with the environment.
        if (excludedModeNames.contains(env.getModeName()) || CameraModeRegistry.isModeSupported("com.huawei.camera2.mode.photo.PhotoMode", true)) {
            previewFlow.setParameter(CaptureMetadataKeys.captureMirrorMode, Byte.valueOf(mirrorValue));
            previewFlow.setParameter(CaptureMetadataKeys.videoFlipMode, Byte.valueOf(videoFilpValue));
            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);
        }

        // The capture flow always gets both values, whatever the mode.
        Mode.CaptureFlow captureFlowInPreviewFlow = env.getMode().getCaptureFlow();
        captureFlowInPreviewFlow.setParameter(CaptureMetadataKeys.captureMirrorMode, Byte.valueOf(mirrorValue));
        captureFlowInPreviewFlow.setParameter(CaptureMetadataKeys.videoFlipMode, Byte.valueOf(videoFilpValue));
        // Rotation is reset to 0 on every call and overwritten below only in record-switch-face
        // state.
        env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.frontRearVideoRotation, 0);
        if (this.recordSwitchFaceController != null && (AppUtil.isRecordSwitchFaceState())) {
            boolean isMirrorOff = !PreferencesUtil.isFrontMirrorOn();
            // Example: mirror off, 3 face switches, portrait gives 180; with 2 switches or in
            // landscape it stays 0.
            int switchNum = this.recordSwitchFaceController.getSwitchFacingCount();
            int newRotation = 0;
            // An odd number of face switches with mirror off in portrait needs the preview turned upside down.
            if (isMirrorOff && MathUtil.isOdd(switchNum) && DegreeUtil.isPortrait(this.orientation)) {
                newRotation = 180;
            }
            Log.debug(TAG, "isMirrorOff=" + isMirrorOff + "switchNum=" + switchNum + ", orientation=" + this.orientation + " -> degree=" + newRotation);
            env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.frontRearVideoRotation, newRotation);
        }
        return true;
    }

    /**
     * Opens the post-process callback and adds the capture-process callback and pre-capture
     * handler in every mode; only the hook that receives the finished image depends on the mode.
     */
    private void preparePreCaptureForMirror() {
        PostPictureProcessNewCallback.getInstance().open();
        env.getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        env.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        if ("com.huawei.camera2.mode.voicephoto.VoicePhotoMode".equals(env.getModeName())
                || "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode".equals(env.getModeName())
                || (!Util.isAlgoArch1() && "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode".equals(env.getModeName()))) {
            PostPictureProcessNewCallback.getInstance().setProcessCustomJpegListener(this.customJpegListener);
            Log.debug(TAG, "set: setProcessCustomJpegListener");
        } else {
            env.getMode().getCaptureFlow().addPostCaptureHandler(this.postCaptureHandler);
            Log.debug(TAG, "set: addPostCaptureHandler");
        }
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        if (FeatureSwitch.isCarDevice()) {
            return true;
        } else if (CameraUtil.isVideoSupportMirror(env)) {
            return true;
        } else {
            SilentCameraCharacteristics frontCharacteristics = CameraUtil.getFrontCameraCharacteristics();
            if (frontCharacteristics == null) {
                Log.debug(TAG, "frontCharacteristics == null");
                return false;
            }
            Byte type = frontCharacteristics.get(CameraCapabilityKeys.captureMirrorSupported);
            if (type == null) {
                return false;
            }
            // VideoMode needs the capability value 2, while other modes accept any nonzero value;
            // for example 1 is available in photo modes but not in VideoMode, and null or a
            // missing front camera gives false.
            if ("com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName()) && type == 2) {
                return true;
            }
            return !"com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName()) && type != 0;
        }
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface environmentInterface) {
        SilentCameraCharacteristics frontCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        if (frontCharacteristics == null) {
            Log.debug(TAG, "frontCharacteristics == null");
            return false;
        }
        Byte type = frontCharacteristics.get(CameraCapabilityKeys.captureMirrorSupported);
        if (type == null) {
            return false;
        }
        if (type != 0) {
            return true;
        }
        return false;
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        this.orientation = orientationChanged.getOrientationChanged();
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("orientation="), this.orientation, TAG);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        HashMap<FeatureId, ConflictParamInterface> conflictParam = new HashMap(30);
        if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE && CameraUtilHelper.isSupportVideoFrontMirror()) {
            if ("on".equals(value)) {
                if (VideoCuvaHdrUtils.isNotSupportedCuvaHdr(env.getCharacteristics(), 9)) {
                    Log.debug(TAG, "Video cuva hdr disable : VIDEO_CUVA_HDR_CAPTURE_MIRROR");
                    FeatureConflictUtil.disableConflictParam(conflictParam, FeatureId.VIDEO_CUVA_HDR);
                }
            }
        }
        return conflictParam;
    }
}
