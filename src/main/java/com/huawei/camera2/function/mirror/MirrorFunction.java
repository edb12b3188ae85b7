/*
 * Implements the front-camera mirror setting. It reports whether mirroring is supported, stores
 * the on/off value, and writes the mirror and flip bytes into the mode's capture flow, and in some
 * modes into the preview flow. Until a stored flag says the first-time tip was shown, set() also
 * hooks the capture pipeline so the next photo opens a MirrorTipDialog with a thumbnail. A
 * capture-process callback marks the tip as pending when a capture completes, and a pre-capture
 * handler cancels new captures while it is pending. A post-capture handler or a custom-JPEG
 * listener then calls showTipDialog, and closing the dialog removes these hooks.
 */
package com.huawei.camera2.function.mirror;

import helper.outline.common.util.LogHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.ability.servicehost.GlobalSessionCamera;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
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
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

public class MirrorFunction extends FunctionBase {
    private static final String TAG = "MirrorFunction";
    /**
     * Value of the front camera's capture-mirror characteristic that makes mirroring available in
     * VideoMode; see isAvailable.
     */
    private static final byte VIDEO_FRONT_MIRROR_SUPPORT = 2;
    private static final String VALUE_ON = "on";
    private static final String VALUE_OFF = "off";

    /**
     * Set when a capture completes while the tip is still to come; while true,
     * disableCaptureMirrorTipDialogDismiss cancels every new capture. Cleared by onDialogDismissed
     * and by two of the early exits in showTipDialog.
     */
    private boolean isInShowingFirstTipDialog = false;
    /**
     * Last dialog built by showTipDialogContent; it is reused while still showing, dismissed on
     * landscape, and dismissed on detach in the ultra-high-pixel modes.
     */
    private AlertDialog shownTipDialog;
    /**
     * Main-looper handler, so the dialog is built on the main thread whatever thread the capture
     * callback runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Added while the dialog is up and removed in onDialogDismissed; a switch to landscape
     * dismisses a showing dialog.
     */
    private OnUiTypeChangedCallback uiTypeCallback = new OnUiTypeChangedCallback() {
        @Override
        public void onUiType(UiType uiType, boolean isLandscape) {
            if (isLandscape && shownTipDialog != null && shownTipDialog.isShowing()) {
                shownTipDialog.dismiss();
            }
        }
    };
    /**
     * captureCancelled carries the cancel state from one capture's prepare and cancel events to
     * its completion, where the pending flag is decided.
     */
    private Mode.CaptureFlow.CaptureProcessCallback recordStartOfMirrorTipDialog =
            new CameraCaptureProcessCallback() {
                private boolean captureCancelled = false;

                @Override
                public void onCaptureProcessPrepare() {
                    captureCancelled = false;
                }

                @Override
                public void onCaptureProcessCanceled() {
                    captureCancelled = true;
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
                    boolean isInPanoramaMode = env != null &&
                            "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode".equals(env.getModeName());
                    // The flag stays false for a cancelled capture, for FrontPanoramaMode, and for
                    // the Tah, remote-camera and record-switch cases that showTipDialog also
                    // skips; otherwise later captures would be cancelled with no dialog showing.
                    if (captureCancelled || isInPanoramaMode || isTahNeedHideTipDialog() ||
                            DistributedUtil.isUsingRemoteCamera() || CameraUtil.isRecordSwitchFaceMirror(env)) {
                        // Resets the cancel mark so it does not carry over to the next capture.
                        captureCancelled = false;
                        return;
                    }
                    // From here until the dialog closes, the pre-capture handler cancels every new
                    // capture.
                    isInShowingFirstTipDialog = true;
                }
            };

    /* Cancels further captures while the first tip dialog is pending. */
    private Mode.CaptureFlow.PreCaptureHandler disableCaptureMirrorTipDialogDismiss =
            new Mode.CaptureFlow.PreCaptureHandler() {
                @Override
                public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
                    // cancel aborts the capture; done lets it proceed.
                    if (isInShowingFirstTipDialog) {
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

    // Callback for VoicePhoto, FrontPanorama and (without algo arch 1) ZalnoRia capture flows.
    private PostPictureProcessNewCallback.ProcessCustomJpegListener showMirrorTipInCustomCaptureProcess =
            new PostPictureProcessNewCallback.ProcessCustomJpegListener() {
        @Override
        public void onCustomJpegPath(String path, Uri imageUri, Runnable onProcessDone) {
            Log.debug(TAG, "showMirrorTipInCustomCaptureProcess,path=" + path);
            // Decodes the saved file for the dialog preview with the limit 540, the same value the
            // normal path uses as thumbnail width and height.
            Bitmap bitmap = BitmapUtil.makeBitmap(new File(path),
                    540);
            // The processor keeps path, URI and onProcessDone, so a mirror choice rewrites the
            // saved file and onProcessDone runs on dismiss.
            showTipDialog(bitmap, new OnCustomProcessDialogResultProcessor(path, imageUri, onProcessDone,
                    env.getContext()));
            // Closes the shared callback once the tip has been handed a picture; it is opened
            // again only from setCustomPictureJpegListener.
            PostPictureProcessNewCallback.getInstance().close();
        }

        @Override
        public void onCustomJpegData(@NonNull byte[] data, int sensorDegree,
                PostPictureProcessNewCallback.OnProcessJpegDataDoneRunnable onProcessDataDone) {
            // The JPEG bytes are decoded and rotated by sensorDegree so the preview matches the
            // sensor orientation.
            Bitmap bitmap = BitmapUtil.rotate(BitmapFactory.decodeByteArray(
                    data, 0, data.length, null), sensorDegree);
            // The processor clones data and, on dismiss, passes either that copy or its mirrored
            // version to onProcessDataDone.
            showTipDialog(bitmap, new OnCustomProcessDialogResultProcessor(data, onProcessDataDone,
                    env.getContext()));
            PostPictureProcessNewCallback.getInstance().close();
        }
    };

    /**
     * Normal capture path: builds a thumbnail from the capture data and hands the capture's
     * promise to OnNormalProcessDialogResultProcessor, which answers when the dialog reports its
     * result.
     */
    private Mode.CaptureFlow.PostCaptureHandler showMirrorTipInNormalCaptureProcess =
            new Mode.CaptureFlow.PostCaptureHandler() {
                @Override
                public int getRank() {
                    return 34;
                }

                @Override
                public void handle(@NonNull CaptureData capture, @NonNull Promise promise) {
                    Log.debug(TAG, "showMirrorTipInNormalCaptureProcess.");
                    QuickThumbnailUtil.ThumbnailBitmapInfo thumbnailBitmapInfo =
                            new QuickThumbnailUtil.ThumbnailBitmapInfo();
                    // A post-view thumbnail keeps the capture's own size; any other capture asks
                    // for a 540 by 540 thumbnail.
                    if (capture.isInPostViewThumbnail()) {
                        thumbnailBitmapInfo.setWidth(capture.getWidth());
                        thumbnailBitmapInfo.setHeight(capture.getHeight());
                        thumbnailBitmapInfo.setInPostViewThumbnail(capture.isInPostViewThumbnail());
                    } else {
                        thumbnailBitmapInfo.setWidth(540);
                        thumbnailBitmapInfo.setHeight(540);
                    }

                    // Uses the capture's JPEG orientation and mirror flag, so the preview reflects
                    // the current mirror state.
                    Bitmap bitmap = QuickThumbnailUtil.getThumbnailBitmap(capture,
                            capture.getJpegOrientation(), capture.isShouldMirror(), thumbnailBitmapInfo, false);

                    showTipDialog(bitmap, new OnNormalProcessDialogResultProcessor(capture, promise,
                            env.getContext()));
                }
            };

    /**
     * Added while the dialog is up; on pause it shows the mirror_tip_default_saved toast.
     */
    private ActivityLifeCycleService.LifeCycleCallback dismissMirrorTipDialogOnPause =
            new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
            Toast.makeText(ResourceUtil.getEmuiThemeContext(),
                    R.string.mirror_tip_default_saved, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }
    };

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.MIRROR;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Exactly two values; get() falls back to on.
        return new ValueSet().setValues(Arrays.asList(VALUE_ON, VALUE_OFF));
    }

    /**
     * Needs front camera characteristics. A record-switch face mirror environment is available
     * whatever the flag; otherwise VideoMode needs flag 2 and every other mode needs any non-zero
     * flag. Example: flag 1 gives true in PhotoMode but false in VideoMode, while flag 2 gives
     * true in both.
     */
    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        SilentCameraCharacteristics frontCharacteristics =
                CameraUtil.getFrontCameraCharacteristics();
        if (frontCharacteristics == null) {
            Log.debug(TAG, "frontCharacteristics == null");
            return false;
        }

        if (CameraUtil.isRecordSwitchFaceMirror(environment)) {
            return true;
        }

        // A null boxed Byte means the characteristic is absent, which counts as unsupported.
        Byte flag = frontCharacteristics.get(CameraCharacteristicsEx.HUAWEI_CAPTURE_MIRROR_SUPPORTED);
        if (flag == null) {
            return false;
        }

        if ("com.huawei.camera2.mode.video.VideoMode".equals(environment.getModeName())
                && flag == VIDEO_FRONT_MIRROR_SUPPORT) {
            return true;
        }

        return !"com.huawei.camera2.mode.video.VideoMode".equals(environment.getModeName()) && flag != 0;
    }

    /**
     * Unlike isAvailable, ignores the mode and the record-switch state: any non-zero front flag
     * counts as device support.
     */
    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface environment) {
        SilentCameraCharacteristics frontCharacteristics =
                CameraUtil.getFrontCameraCharacteristics();
        if (frontCharacteristics == null) {
            Log.debug(TAG, "frontCharacteristics == null");
            return false;
        }

        Byte flag = frontCharacteristics.get(CameraCharacteristicsEx.HUAWEI_CAPTURE_MIRROR_SUPPORTED);
        if (flag == null) {
            return false;
        }

        return flag != 0;
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return LogHelper.addValueElement(VALUE_ON, new FixedUiElements())
                .add(new UiElement().setValue(VALUE_OFF))
                .setIconId(R.drawable.ic_camera_setting_mirror)
                .setTitleId(R.string.menu_item_mirror)
                .setViewId(R.id.feature_mirror);
    }

    /**
     * Disabled forces off and restore-default forces on; otherwise it reads the stored value,
     * default on, from a key chosen by fold-display product. The boolean arguments differ per key
     * and must match those used in set() and in the dialog controller.
     */
    @Override
    public String get(@NonNull ConflictParamInterface conflictParams) {
        if (conflictParams.isDisabled()) {
            return VALUE_OFF;
        } else if (conflictParams.isRestoreDefault()) {
            return VALUE_ON;
        } else {
            return ProductTypeUtil.isFoldDispProduct() ? read("persist_forever", "fold_front_photo_mirror", false,
                    false, VALUE_ON) : read("persist_forever", "photo_mirror", true, false, VALUE_ON);
        }
    }

    /**
     * Stores the value when remember is true and installs or removes the first-tip hooks. It then
     * writes mirror 1 for on, and flip 1 only when on and record-switch face mirror applies.
     * Example: on without record switch gives mirror 1 and flip 0; off gives 0 and 0.
     */
    @Override
    public boolean set(@NonNull String value, boolean remember, boolean isRestoring, boolean isTemporary) {
        if (remember) {
            boolean isFoldDispProduct = ProductTypeUtil.isFoldDispProduct();
            // The key and its third argument match get(), so the value read back is the one
            // written here.
            persist("persist_forever", isFoldDispProduct ? "fold_front_photo_mirror" :
                    "photo_mirror", !isFoldDispProduct, false, value);
        }
        // On out-fold products without a front camera, removes earlier hooks before
        // setCustomPictureJpegListener may add them again.
        if (ProductTypeUtil.isOutFoldWithoutFrontCamera() && !isMirrorTipHasShown()) {
            clearNormalCaptureCallbacks();
            PostPictureProcessNewCallback.getInstance().close();
        }

        // isTemporary, together with the product type, decides whether the tip hooks are
        // installed.
        setCustomPictureJpegListener(isTemporary);

        // Runs after the hooks may have been installed: a restore before the tip was ever shown
        // marks it as shown and removes them again, so a restore never leads to the tip.
        if (isRestoring && !isMirrorTipHasShown()) {
            PreferencesUtil.writeString("persist_never_restore", "user_mirror_shown", "true");
            clearNormalCaptureCallbacks();
            PostPictureProcessNewCallback.getInstance().close();
        }
        byte mirror = VALUE_ON.equals(value) ? (byte) 1 : (byte) 0;
        byte flip = ((VALUE_ON.equals(value)) && CameraUtil.isRecordSwitchFaceMirror(env)) ?
                (byte) 1 : (byte) 0;
        // The preview flow gets the same bytes only in the modes picked by isSetPreviewFlow; the
        // capture flow always gets them.
        if (isSetPreviewFlow()) {
            Mode.CaptureFlow previewFlow = env.getMode().getPreviewFlow();
            previewFlow.setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR, mirror);
            previewFlow.setParameter(CaptureRequestEx.HUAWEI_VIDEO_FLIP_MODE, flip);
            LogHelper.refreshPreview(env, null);
        }
        Mode.CaptureFlow captureFlow = env.getMode().getCaptureFlow();
        captureFlow.setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR, mirror);
        captureFlow.setParameter(CaptureRequestEx.HUAWEI_VIDEO_FLIP_MODE, flip);
        return true;
    }

    /**
     * Removes the three capture-flow hooks that setCustomPictureJpegListener can add; the
     * custom-JPEG listener is handled separately by closing PostPictureProcessNewCallback.
     */
    private void clearNormalCaptureCallbacks() {
        env.getMode().getCaptureFlow().removeCaptureProcessCallback(recordStartOfMirrorTipDialog);
        env.getMode().getCaptureFlow().removePostCaptureHandler(showMirrorTipInNormalCaptureProcess);
        env.getMode().getCaptureFlow().removePreCaptureHandler(disableCaptureMirrorTipDialogDismiss);
    }

    /**
     * Reached only through the wrapped listener, so closing the dialog removes the capture hooks
     * and the pause and UI-type callbacks and lets captures run again.
     */
    private void onDialogDismissed() {
        clearNormalCaptureCallbacks();
        isInShowingFirstTipDialog = false;
        env.getPlatformService().getService(ActivityLifeCycleService.class)
                .removeCallback(dismissMirrorTipDialogOnPause);
        env.getUiService().removeUiTypeCallback(uiTypeCallback);
    }

    /**
     * Each early exit still calls listener.onDismiss, so the capture or custom-JPEG callback
     * waiting on it completes; only the shown-before and remote-camera exits also clear the
     * pending flag.
     */
    private void showTipDialog(Bitmap bitmap, MirrorTipDialog.OnDialogResultListener listener) {
        if (isMirrorTipHasShown()) {
            Log.warn(TAG, " ignored, mirror tip has shown");
            isInShowingFirstTipDialog = false;
            listener.onDismiss();
            return;
        }

        if (CameraUtil.isRecordSwitchFaceMirror(env)) {
            Log.warn(TAG, "current is record switch face mirror, don not show mirror");
            listener.onDismiss();
            return;
        }
        if (DistributedUtil.isUsingRemoteCamera()) {
            Log.warn(TAG, "current is using distributed remote camera, don not show mirror");
            isInShowingFirstTipDialog = false;
            listener.onDismiss();
            return;
        }

        if (isTahNeedHideTipDialog()) {
            Log.warn(TAG, " ignored, mirror should be shown in fold second display or front camera");
            listener.onDismiss();
            return;
        }
        // Dialog creation is posted to the main thread.
        handler.post(() -> showTipDialogContent(bitmap, listener));
    }

    /**
     * Wraps the caller's listener so that closing the dialog also runs onDialogDismissed. Either
     * branch then marks the dialog as showing, registers the pause and UI-type callbacks, and
     * stores the tip as shown.
     */
    private void showTipDialogContent(Bitmap bitmap, MirrorTipDialog.OnDialogResultListener orgListener) {
        MirrorTipDialog.OnDialogResultListener wrappedListener = new MirrorTipDialog.OnDialogResultListener() {
            @Override
            public void onDismiss() {
                Log.debug(TAG, "onDimiss");
                // The caller's listener runs first, so the capture is finished before the hooks
                // are torn down.
                orgListener.onDismiss();
                onDialogDismissed();
                AppUtil.setMirrorDialogShow(false);
            }

            @Override
            public void onShouldDoMirror() {
                orgListener.onShouldDoMirror();
            }
        };
        // An already showing dialog is reused; the listener for this call is then dismissed at
        // once, so its capture is finished.
        if (shownTipDialog == null || !shownTipDialog.isShowing()) {
            // The controller reads the same key as get(). A choice in the dialog calls set with
            // remember, isRestoring and isTemporary all true; the tip is already stored as shown
            // by then, so the value is stored and the hooks are not added again.
            shownTipDialog = new MirrorTipDialog(env.getContext(), new MirrorValueController() {
                @Override
                public String getValue() {
                    if (ProductTypeUtil.isFoldDispProduct()) {
                        return read("persist_forever", "fold_front_photo_mirror", false, false, VALUE_ON);
                    } else {
                        return read("persist_forever", "photo_mirror", true, false, VALUE_ON);
                    }
                }

                @Override
                public void setValue(String value) {
                    set(value, true, true, true);
                    // Tells the UI that this feature's value changed, so the settings entry shows
                    // the value chosen in the dialog.
                    env.getUiService().notifyDataChanged(getFeatureId(), false);
                }
            }, bitmap, wrappedListener).createTipDialog();
            Log.debug(TAG, "show dialog in mirror");

            // Binding sends the dialog's dismissal through wrappedListener, which runs
            // onDialogDismissed.
            env.getUiService().getDialogWrapper().bind(shownTipDialog,
                    dialogInterface -> wrappedListener.onDismiss());
        } else {
            orgListener.onDismiss();
        }
        AppUtil.setMirrorDialogShow(true);

        env.getPlatformService().getService(ActivityLifeCycleService.class)
                .addCallback(dismissMirrorTipDialogOnPause);
        env.getUiService().addUiTypeCallback(uiTypeCallback);

        // after the tip dialog is shown, never show it again
        PreferencesUtil.writeString("persist_never_restore", "user_mirror_shown", "true");
    }

    /**
     * Counts the tip as already shown in LivePhoto, SuperCamera and ZalnoRia while the
     * back-for-front capture state is on, and in LivePhoto and VideoMode on the front camera.
     * Otherwise it reads the stored flag, which defaults to false.
     */
    private boolean isMirrorTipHasShown() {
        if (AppUtil.isBackForFrontCaptureState()
                && ("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())
                || "com.huawei.camera2.mode.supercamera.SuperCameraMode".equals(env.getModeName())
                || "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode".equals(env.getModeName()))) {
            Log.debug(TAG, "isMirrorTipHasShown, do not show tip dialog :" + env.getModeName());
            return true;
        }

        if (("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())
                || "com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName())) && env.isFrontCamera()) {
            return true;
        }

        return Objects.equals(PreferencesUtil.readString("persist_never_restore",
                "user_mirror_shown", "false"), "true");
    }

    /**
     * Whether the capture mirror and video flip parameters must also be set on the preview flow.
     *
     * @return true: need set preview flow
     */
    private boolean isSetPreviewFlow() {
        // True for SuperCamera, ZalnoRia and VideoMode, for VelsaLia when vlog mode is supported,
        // and whenever the service host supports PhotoMode.
        boolean isSuperCameraOrNight = "com.huawei.camera2.mode.supercamera.SuperCameraMode".equals(env.getModeName())
                || "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode".equals(env.getModeName());
        boolean isCotaVlog = "com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName())
                || ("com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(env.getModeName())
                && CustUtil.isVlogModeSupported());
        boolean isPreviewCameraOrVlogMode = isSuperCameraOrNight || isCotaVlog;
        return isPreviewCameraOrVlogMode ||
                GlobalSessionCamera.isServiceHostModeSupported("com.huawei.camera2.mode.photo.PhotoMode", true);
    }

    private boolean isTahNeedHideTipDialog() {
        // True only on out-fold products without a front camera that also lack a second display;
        // the tip is suppressed there.
        return ProductTypeUtil.isOutFoldWithoutFrontCamera() && !ProductTypeUtil.isFoldProductWithSecondDisp();
    }

    /**
     * A showing dialog is dismissed on detach only in the two ultra-high-pixel modes; while the
     * tip is still unshown, the custom-JPEG callback is closed.
     */
    @Override
    public void detach(boolean autoChange) {
        super.detach(autoChange);
        if ("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(env.getModeName())
                || "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(env.getModeName())) {
            if (shownTipDialog != null && shownTipDialog.isShowing()) {
                shownTipDialog.dismiss();
            }
        }
        if (!isMirrorTipHasShown()) {
            PostPictureProcessNewCallback.getInstance().close();
        }
    }

    /**
     * Installs hooks only when the argument is true or the product is out-fold without a front
     * camera, the feature is not disabled, the tip is unshown, and the front camera or
     * back-for-front capture is in use. The listed custom modes get the JPEG listener; all other
     * modes get the post-capture handler.
     */
    private void setCustomPictureJpegListener(boolean isRestoring) {
        ConflictParamInterface conflictParams = env.getUiService().getConflictParams(getFeatureId(), null);
        boolean isDisabled = conflictParams != null && conflictParams.isDisabled();
        boolean isMirrorFeatureShown = env.isFrontCamera() || AppUtil.isBackForFrontCaptureState();
        boolean isPictureMirror = isRestoring || ProductTypeUtil.isOutFoldWithoutFrontCamera();
        if (!isPictureMirror || isDisabled || isMirrorTipHasShown() || !isMirrorFeatureShown) {
            return;
        }

        // Opens the shared callback before any listener is set on it.
        PostPictureProcessNewCallback.getInstance().open();
        // marks the first tip dialog as pending once a capture completes
        env.getMode().getCaptureFlow().addCaptureProcessCallback(recordStartOfMirrorTipDialog);

        // cancels further captures while the first tip dialog is pending
        env.getMode().getCaptureFlow().addPreCaptureHandler(disableCaptureMirrorTipDialogDismiss);
        if ("com.huawei.camera2.mode.voicephoto.VoicePhotoMode".equals(env.getModeName()) ||
                "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode".equals(env.getModeName()) ||
                (!Util.isAlgoArch1() && "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode".equals(env.getModeName()))) {
            PostPictureProcessNewCallback.getInstance().
                    setProcessCustomJpegListener(showMirrorTipInCustomCaptureProcess);
            Log.debug(TAG, "set: setProcessCustomJpegListener");
        } else {
            /* mirror callback
             * @see #showMirrorTipInNormalCaptureProcess */
            env.getMode().getCaptureFlow().addPostCaptureHandler(showMirrorTipInNormalCaptureProcess);
            Log.debug(TAG, "set: addPostCaptureHandler");
        }
    }
}
