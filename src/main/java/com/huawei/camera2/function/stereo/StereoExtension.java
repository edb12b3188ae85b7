/*
 * Couples stereo audio recording to the video capture lifecycle of a mode. init must run first
 * because it creates the StereoController that attach, isAvailable, onCameraOpened and the
 * callbacks all use; it also decides whether VDR tips exist. attach binds the stereo service,
 * registers for bus events and, on Recorder flows only, hooks capture and record callbacks.
 * Capture prepare opens stereo, and cancel, failure or record stop close it, all on one shared
 * single-thread executor. The isInCapturing flag set by those steps gates VDR changes made by
 * long-hold while recording.
 */
package com.huawei.camera2.function.stereo;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.utils.HandlerThreadUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * Video stereo handler
 */
public class StereoExtension extends FunctionBase {
    /**
     * Created in init, so it is null until init has run.
     */
    private StereoController stereoController;
    /**
     * Set true by openStereo and false by closeStereo; the long-hold listener acts only while it
     * is true.
     */
    private boolean isInCapturing;
    /**
     * Fixed at construction; combined with the controller's own VDR support each time four-channel
     * input is toggled.
     */
    private final boolean isVdrSupportedInMode;
    /**
     * Toast variant of the tip, built in init only when VDR is available and otherwise null;
     * appended to the configuration by getConfiguration.
     */
    private TipConfiguration tipToastConfiguration;

    /**
     * recorder callback for capture mode
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
        }

        @Override
        public void onCaptureProcessPrepare() {
            // Posting to the single-thread executor moves the work off the callback thread and
            // keeps opens and closes in the order they were submitted.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    openStereo();
                }
            });
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
        }

        @Override
        public void onCapturePostProcessCompleted() {
        }

        @Override
        public void onCaptureProcessCanceled() {
            // Cancelled captures close stereo through the same executor so the close is queued
            // after any pending open.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    closeStereo();
                }
            });
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            // A failed capture is handled like a cancel, so stereo does not stay open after a
            // failure.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    closeStereo();
                }
            });
        }

        @Override
        public void onCapturePostProcessCanceled() {
        }
    };

    /**
     * recorderStateCallback
     */
    private RecordStateCallback closeStereoWhenRecordStopped = new RecordStateCallback() {
        @Override
        public void onHandleInfo(int recorderId, int infoCode) {
        }

        @Override
        public void onStopped() {
            // Stopping the recording is the normal end of a capture and releases stereo plus the
            // four-channel input.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    closeStereo();
                }
            });
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onResumed() {
        }

        @Override
        public void onCaptureWhenRecording() {
        }
    };


    /**
     * listen the change of vdr value
     */
    private UiServiceInterface.OnFeatureValueChangedListener setVdrDuringRecording = new UiServiceInterface.OnFeatureValueChangedListener() {
        @Override
        public void onValueChanged(@NonNull String value, boolean longHold) {
            // Ignores changes made before capture starts and short taps; only a long hold during
            // capture updates VDR live.
            if (isInCapturing && longHold) {
                stereoController.setVDR("on".endsWith(value));
            }
        }
    };

    /**
     * Constructor
     *
     * @param context context of application
     * @param configuration configuration management class
     * @param isVdrSupportedInMode whether support VDR in an App Mode(video mode / video pro mode)
     */
    public StereoExtension(Context context, FunctionConfiguration configuration, boolean isVdrSupportedInMode) {
        super(context, configuration);
        this.isVdrSupportedInMode = isVdrSupportedInMode;
    }

    /**
     * override attach method
     * @param mode mode instance passed by
     */
    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // register orientation
        bus.register(this);
        // start
        stereoController.bindStereoService();
        Mode.CaptureFlow recorderFlow = mode.getCaptureFlow();
        // Flows that are not Recorder get no callbacks, so stereo is never opened or closed for
        // them.
        if (recorderFlow instanceof Recorder) {
            recorderFlow.addCaptureProcessCallback(this.captureProcessCallback);
            ((Recorder) recorderFlow).addRecordStateCallback(closeStereoWhenRecordStopped);
        }
    }

    @Override
    public void detach() {
        // Undoes attach: unbinds the service, stops bus delivery, then lets the base class finish.
        stereoController.unbindStereoService();
        bus.unregister(this);
        super.detach();
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(tipToastConfiguration);
        return configuration;
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Controller creation happens here rather than in the constructor, so attach and the other
        // callers depend on init having run.
        stereoController = new StereoController(context);
        // create controller and determine whether VDR function is available
        boolean isInitVdrAvailable = isVdrSupportedInMode && stereoController.isVDRSupported();
        // if isVDREnable, display spotlight or tipToast
        if (isInitVdrAvailable) {
            // Both the spotlight tip and the toast tip exist only when the mode allows VDR and the
            // controller supports it; otherwise both are cleared.
            tipConfiguration = initTipConfiguration();
            tipToastConfiguration = getBaseTipConfigurationBuilder().tipToast();
        } else {
            tipConfiguration = null;
            tipToastConfiguration = null;
        }
    }

    /**
     * get spotlight's show options
     *
     * @return TipConfiguration
     */
    @Override
    protected TipConfiguration initTipConfiguration() {
        // Shows the hint icon while this function's option is on, with the directivity tip text.
        return getBaseTipConfigurationBuilder()
                .showHintIconWhenOptionOn(functionConfiguration.getName())
                .tipHint(context.getString(R.string.directivity_video_tips));
    }

    /**
     * get whether this function can be used for a certain case
     * @param cameraCharacteristics camera's chara for judgment
     * @return true means available
     */
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        // Availability depends only on the stereo service; the characteristics argument is not
        // consulted.
        return stereoController.isStereoServiceAvailable();
    }

    /**
     * pass the opened camera's characteristics to the controller
     * @param characteristics characteristics
     */
    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        stereoController.onCameraOpened(characteristics);
    }

    /**
     * cancel VDR when capturing
     */
    private void closeStereo() {
        stereoController.closeStereo();
        isInCapturing = false;
        // Four-channel input is dropped only under the same condition openStereo used to raise it.
        if (isVdrSupportedInMode && stereoController.isVDRSupported()) {
            // close VDR
            stereoController.setFourChannelInput(false);
        }
    }

    /**
     * start VDR when capturing dynamically
     */
    private void openStereo() {
        String vdrTagValue = uiService.getFeatureValue(FeatureId.VIDEO_VDR, setVdrDuringRecording);
        // Only the exact value "on" enables stereo; any other value, including null, opens it with
        // the flag false.
        boolean stereoOn = "on".equals(vdrTagValue);
        stereoController.openStereo(stereoOn);
        isInCapturing = true;
        // With mode support and controller support both present, capture uses four-channel input;
        // otherwise only the stereo flag is applied.
        if (isVdrSupportedInMode && stereoController.isVDRSupported()) {
            // open VDR
            stereoController.setFourChannelInput(true);
        }
    }

    /**
     * when orientation change,update stereo
     *
     * @param event orientation change event
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // Being a sticky subscriber, it receives the last posted orientation as soon as attach
        // registers it, so the controller starts with the current orientation.
        stereoController.onOrientationChanged(event.getOrientationChanged());
    }

}
