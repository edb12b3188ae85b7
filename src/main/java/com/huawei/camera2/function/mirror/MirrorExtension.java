/*
 * Controls the front mirror setting and a one-time tip dialog shown after the first capture.
 * attach registers for bus events and pushes the saved on/off value into the capture parameter.
 * Until the persisted shown flag is true, it also hooks three callbacks. Capture completion marks
 * the tip as showing, and the pre-capture handler cancels further captures while it shows. Either
 * the post-capture handler or the custom JPEG listener turns the picture into a bitmap for the
 * dialog. showTipDialog_ writes the flag, and dismissing the dialog or changing the option removes
 * the hooks.
 */
package com.huawei.camera2.function.mirror;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.squareup.otto.Subscribe;

import java.util.Objects;

import android.content.Context;

/**
 * Mirror setting for front camera
 */
public class MirrorExtension extends FunctionBase {
    private static final String TAG = MirrorExtension.class.getSimpleName();
    /**
     * The tip dialog currently or last shown; checked to avoid opening a second one and dismissed
     * on pause.
     */
    private AlertDialog shownTipDialog = null;
    /**
     * Set when a capture completes while the tip hooks are active and cleared when the dialog is
     * dismissed; while true, each new capture is cancelled.
     */
    private boolean isInShowingFirstTipDialog = false;
    /**
     * Dialog creation is posted to the main looper so it runs on the UI thread, whichever thread
     * calls showTipDialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private DialogRotate mDialogRotate;

    public MirrorExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        this.optionConfiguration = initOptionConfiguration(); // Note: Initialize the option configuration here
        // Created only once, so the same DialogRotate is reused across repeated UI preparation.
        if (mDialogRotate == null) {
            mDialogRotate = new DialogRotate();
        }
    }

    /**
     * Chooses which hook shows the tip; set only through customPicture().
     */
    private boolean isCustomPicture = false;
    /**
     * Show the mirror tip from the custom JPEG listener instead of the post capture handler.
     *
     * @return Return object of current class.
     */
    public MirrorExtension customPicture() {
        this.isCustomPicture = true;
        return this;
    }

    @Override
    public void attach(Mode activeMode) {
        super.attach(activeMode);
        // Registration lets onOrientationChanged receive events; detach unregisters again.
        bus.register(this);

        // Applies the stored option value at once; any value other than on turns mirroring off.
        setMirror("on".equals(optionConfiguration.getValue()));

        // The hooks are registered only while the persisted flag says the tip has not been shown.
        if (!isMirrorTipHasShown()) {
            Log.d(TAG, "Mirror tip has not shown, will show in next capture.");

            // The open here is matched by closes in detach, in the custom JPEG listener and when
            // the user changes the option.
            PostPictureProcessNewCallback.getInstance().open();
            // Capture completion sets isInShowingFirstTipDialog, which the pre-capture handler
            // then uses to cancel later captures until the dialog is dismissed.
            activeMode.getCaptureFlow().addCaptureProcessCallback(recordStartOfMirrorTipDialog);
            activeMode.getCaptureFlow().addPreCaptureHandler(disableCaptureMirrorTipDialogDismiss);
            // Custom-picture modes get the tip from the JPEG listener; the others get it from the
            // post-capture handler ranked 10.
            if (isCustomPicture) {
                PostPictureProcessNewCallback.getInstance().
                        setProcessCustomJpegListener(showMirrorTipInCustomCaptureProcess);
            } else {
                activeMode.getCaptureFlow().addPostCaptureHandler(showMirrorTipInNormalCaptureProcess);
            }
        }
    }

    @Override
    public void detach() {
        super.detach();
        bus.unregister(this);

        // Only closed while the tip is still pending, matching the open in attach.
        if (!isMirrorTipHasShown()) {
            PostPictureProcessNewCallback.getInstance().close();
        }
    }



    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientation) {
        // Rotation events are ignored when the configuration reports no rotation support; a value
        // of -1 is also skipped.
        if (!CustomConfigurationUtil.isSupportRotation()){
            return;
        }
        if (orientation != null && orientation.getOrientationChanged() != -1) {
            setOrientation(orientation.getOrientationChanged(), true);
        }
    }

    /**
     * Marks that the first tip dialog is being shown once a capture has completed.
     */
    private Mode.CaptureFlow.CaptureProcessCallback recordStartOfMirrorTipDialog = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            Log.d(TAG, "onCaptureProcessCompleted");
            isInShowingFirstTipDialog = true;
        }
    };

    /**
     * While the first tip dialog is showing, cancel the following captures.
     */
    private Mode.CaptureFlow.PreCaptureHandler disableCaptureMirrorTipDialogDismiss = new Mode.CaptureFlow.PreCaptureHandler() {

        @Override
        public int getRank() {
            return 0;
        }

        @Override
        public void handle(CaptureParameter captureParameter, Promise promise) {
            Log.d(TAG, "isInShowingFirstTipDialog=" + isInShowingFirstTipDialog);
            // Cancelling the promise stops this capture; done lets it go on.
            if (isInShowingFirstTipDialog) {
                promise.cancel();
            } else {
                promise.done();
            }
        }
    };

    /**
     * In normal capture process, get taken JPEG data and show tip.
     */
    private Mode.CaptureFlow.PostCaptureHandler showMirrorTipInNormalCaptureProcess = new Mode.CaptureFlow.PostCaptureHandler() {

        @Override
        public int getRank() {
            return 10;
        }

        @Override
        public void handle(CaptureData captureData, Promise promise) {
            // Requests a 540 by 540 thumbnail from the capture data, applying its JPEG orientation
            // and mirror flag, as the dialog preview.
            Bitmap bitmap = QuickThumbnailUtil.getThumbnailBitmap(captureData,
                    captureData.getJpegOrientation(), captureData.isShouldMirror(), 540, 540, false);
            // The promise is not completed here; it is passed on to the result processor together
            // with the capture data.
            showTipDialog(bitmap, new OnNormalProcessDialogResultProcessor(captureData,
                    promise, context));
        }
    };

    /**
     * In custom capture process, get the custom JPEG path or data and show tip.
     */
    private PostPictureProcessNewCallback.ProcessCustomJpegListener showMirrorTipInCustomCaptureProcess
            = new PostPictureProcessNewCallback.ProcessCustomJpegListener() {
        @Override
        public void onCustomJpegPath(String customJpegPath, Uri uri, Runnable onProcessDoneRunnable) {
            // Decodes the saved file into the preview bitmap, then closes the post-picture
            // callback opened in attach.
            showTipDialog(BitmapFactory.decodeFile(customJpegPath),
                    new OnCustomProcessDialogResultProcessor(customJpegPath, uri, onProcessDoneRunnable, context));
            PostPictureProcessNewCallback.getInstance().close();
        }

        @Override
        public void onCustomJpegData(byte[] customJpegData, int size, PostPictureProcessNewCallback
                .OnProcessJpegDataDoneRunnable onProcessDoneRunnable) {
            // Decodes the JPEG bytes for the preview and closes the callback the same way as the
            // path variant.
            showTipDialog(BitmapFactory.decodeByteArray(customJpegData, 0, customJpegData.length, null),
                    new OnCustomProcessDialogResultProcessor(customJpegData, onProcessDoneRunnable, context));
            PostPictureProcessNewCallback.getInstance().close();
        }
    };

    private void showTipDialog(final Bitmap capturedBmp,
                               final MirrorTipDialog.OnDialogResultListener onDialogResultListener) {
        Log.d(TAG, "showTipDialog");

        // If the tip was already shown, the listener's onDismiss runs at once and no dialog is
        // posted.
        if (isMirrorTipHasShown()) {
            Log.w(TAG, "showTipDialog ignored, mirror tip has shown");
            onDialogResultListener.onDismiss();
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                showTipDialog_(capturedBmp, onDialogResultListener);
            }
        });
    }

    /**
     * The tip dialog reads and changes the mirror option through this.
     */
    private MirrorValueController getMirrorValueController() {
        // A fresh controller is created on each call; it reads and writes the live option value.
        return new MirrorValueController() {
            @Override
            public String getValue() {
                return optionConfiguration.getValue();
            }

            @Override
            public void setValue(String value) {
                optionConfiguration.changeValue(value);
            }
        };
    }

    private void showTipDialog_(final Bitmap capturedBmp,
                                final MirrorTipDialog.OnDialogResultListener onDialogResultListener) {
        Log.d(TAG, "showTipDialog_");
        // When no DialogRotate exists yet or a tip is already on screen, the caller gets onDismiss
        // straight away instead of a second dialog.
        if ((mDialogRotate == null) || ((shownTipDialog != null) && (shownTipDialog.isShowing()))) {
            // don't show tip when dialog is already showing or not yet init
            onDialogResultListener.onDismiss();
        } else {
            // The wrapper forwards both results; on dismiss it also removes the hooks and clears
            // the app-wide mirror dialog flag.
            shownTipDialog = new MirrorTipDialog(context, getMirrorValueController(),
                    capturedBmp, new MirrorTipDialog.OnDialogResultListener() {
                @Override
                public void onShouldDoMirror() {
                    onDialogResultListener.onShouldDoMirror();
                }

                @Override
                public void onDismiss() {
                    onDialogResultListener.onDismiss();
                    onDialogDismissed();
                    AppUtil.setMirrorDialogShow(false);
                }
            }).show();
            mDialogRotate.setDialog(shownTipDialog);
            setOrientation(mDialogRotate.getScreenOrientation(), true);
        }
        AppUtil.setMirrorDialogShow(true);
        // Registers the pause callback so a showing tip is dismissed when the activity pauses;
        // onDialogDismissed removes it again.
        this.platformService.getService(ActivityLifeCycleService.class)
                .addCallback(dismissMirrorTipDialogOnPause);

        // save flag to persist, so the tip is not shown again
        PreferencesUtil.writeString("persist_never_restore",
                "user_mirror_shown", "true");
    }

    private void clearNormalCaptureCallbacks() {
        // Does nothing without an attached mode; otherwise removes the three capture flow hooks
        // added in attach.
        if (mode != null) {
            mode.getCaptureFlow().removeCaptureProcessCallback(recordStartOfMirrorTipDialog);
            mode.getCaptureFlow().removePostCaptureHandler(showMirrorTipInNormalCaptureProcess);
            mode.getCaptureFlow().removePreCaptureHandler(disableCaptureMirrorTipDialogDismiss);
        }
    }

    /**
     * Runs from the dialog's dismiss path; after it, captures are no longer cancelled and the
     * pause callback is gone.
     */
    private void onDialogDismissed() {
        // remove pre-processes or postprocessor after mirror tip shown done
        clearNormalCaptureCallbacks();
        isInShowingFirstTipDialog = false;

        // remove activity pause callbacks
        this.platformService.getService(ActivityLifeCycleService.class)
                .removeCallback(dismissMirrorTipDialogOnPause);
    }

    private ActivityLifeCycleService.LifeCycleCallback dismissMirrorTipDialogOnPause = new ActivityLifeCycleService.LifeCycleCallback() {

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {
            // Only a dialog that is still showing is dismissed, followed by a toast saying the
            // default was saved.
            if (shownTipDialog != null && shownTipDialog.isShowing()) {
                shownTipDialog.dismiss();
                Toast.makeText(context, R.string.mirror_tip_default_saved, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {

        }
    };


    @Override
    protected OptionConfiguration initOptionConfiguration() {
        // Defaults to on and sends changes to onMirrorOptionConfigurationChanged, unlike the
        // disabled variant.
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .preferences(preferences)
                .rank(UiRankConstant.SettingsMenu.MIRROR.ordinal())
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_mirror))
                .title(pluginContext.getString(R.string.menu_item_mirror))
                .defaultValue("on")
                .optionChangeListener(onMirrorOptionConfigurationChanged);
        return builder.toggle(Location.SETTINGS_MENU);
    }

    /**
     * Check if mirror tip has shown.
     *
     * @return If tip shown, return true, else return false.
     */
    protected boolean isMirrorTipHasShown() {
        // Reads the never-restored preference store; anything other than the string true,
        // including the default false, counts as not shown.
        return Objects.equals(PreferencesUtil.readString("persist_never_restore",
                "user_mirror_shown", "false"), "true");
    }

    private MenuConfiguration.ValueChangedListener onMirrorOptionConfigurationChanged = new MenuConfiguration.ValueChangedListener() {

        @Override
        public void onValueChanged(String value, boolean fromUser) {
            // Each change updates the capture parameter first; the tip bookkeeping follows only if
            // the tip was never shown.
            setMirror("on".equals(value));

            // mark the tip as shown once the user changes the option
            if (!isMirrorTipHasShown()) {
                // Changing the option counts as seeing the tip: the flag is written, and the hooks
                // and the post-picture callback are dropped.
                PreferencesUtil.writeString("persist_never_restore",
                        "user_mirror_shown",
                        "true");

                clearNormalCaptureCallbacks();
                PostPictureProcessNewCallback.getInstance().close();
            }
        }
    };

    private void setMirror(boolean mirror_enabled) {
        // Without an attached mode there is no capture flow, so the call is ignored; attach
        // applies the value again.
        if (mode == null) {
            return;
        }
        // For example, on gives byte 1 and off gives byte 0.
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR, (byte) (mirror_enabled ? 1 : 0));
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        // Here the passed camera's own characteristics decide, unlike the disabled variant, which
        // checks the front camera.
        return Objects.equals(cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_CAPTURE_MIRROR_SUPPORTED),
                (byte) 1);
    }

    public void setOrientation(int orientation, boolean animation) {
        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(orientation, animation);
        }
    }
}
