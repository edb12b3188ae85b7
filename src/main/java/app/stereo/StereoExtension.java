/*
 * Connects StereoController to a camera mode so that stereo recording follows the recording
 * lifecycle. init creates the controller and picks the hint and toast tip configurations according
 * to VDR support. attach binds the client service, registers for bus events and, when the capture
 * flow is a Recorder, adds the capture and record-state callbacks. Preparing a capture starts
 * stereo, and a cancelled or failed capture or a stopped recording stops it, each queued on
 * HandlerThreadUtil.SINGLE_THREAD_EXECUTOR. vdrActive is true between a start and the next stop
 * and gates live VDR changes from the UI.
 */
package app.stereo;

import com.huawei.camera.R;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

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
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

/**
 * Class for Stereo Extension.
 */

public final class StereoExtension extends FunctionBase {
    private final static String TAG = "StereoExtension";

    /**
     * Toast variant built alongside the hint tip when VDR is supported, otherwise null;
     * getConfiguration adds it to the configuration.
     */
    private TipConfiguration toastTipConfiguration;

    private StereoController stereoController;

    /**
     * True from startStereo until stopStereo; the feature listener forwards VDR changes only while
     * it is set.
     */
    private boolean vdrActive;

    /**
     * Set to true by the only constructor, so the VDR branches depend only on
     * stereoController.isVdrSupported().
     */
    private final boolean supportsVdr;

    public StereoExtension(FunctionConfiguration configuration) {
        super(null, configuration);
        supportsVdr = true;
    }

    /**
     * Sticky subscription, so the latest posted orientation is delivered as soon as attach
     * registers, before a recording opens stereo.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        stereoController.setOrientation(event.getOrientationChanged());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Without a context no controller is created, and the methods that use stereoController
        // depend on it existing.
        if (this.context == null) {
            Log.error(TAG, "context is null");
            return;
        }
        stereoController = new StereoController(this.context);
        TipConfiguration vdrTip = null;
        // Both tips are set only when VDR is supported; otherwise tipConfiguration is cleared and
        // toastTipConfiguration ends up null.
        if (supportsVdr && stereoController.isVdrSupported()) {
            tipConfiguration = initTipConfiguration();
            vdrTip = getBaseTipConfigurationBuilder().tipToast();
        } else {
            tipConfiguration = null;
        }
        toastTipConfiguration = vdrTip;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // Delegates to the controller, which also caches the supported-scene string that opening
        // stereo later needs.
        return stereoController.isStereoServiceAvailable();
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(toastTipConfiguration);
        return configuration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder()
                .showHintIconWhenOptionOn(functionConfiguration.getName())
                .tipHint(context.getString(R.string.vdr_toast));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Callbacks are added only for Recorder flows, and startStereo is reached only through
        // captureCallback.
        bus.register(this);
        stereoController.bindStereoService();
        Mode.CaptureFlow flow = mode.getCaptureFlow();
        if (flow instanceof Recorder) {
            flow.addCaptureProcessCallback(captureCallback);
            ((Recorder) flow).addRecordStateCallback(recordStateCallback);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void detach() {
        // Unbinds first, then unregisters, then lets the base class detach, reversing the order
        // used in attach.
        stereoController.unbindStereoService();
        bus.unregister(this);
        super.detach();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        stereoController.updateCameraFacing(characteristics);
    }

    static void startStereo(StereoExtension extension) {
        // Counts only the exact value "on" as enabled, and hands valueChangedListener to the UI
        // service along with the query.
        boolean isVDROpened = "on".equals(extension.uiService.getFeatureValue(FeatureId.VIDEO_VDR, extension.valueChangedListener));
        extension.stereoController.openStereo(isVDROpened);
        // Marked active after opening, even when opening only logged an error, so UI changes are
        // forwarded from here on.
        extension.vdrActive = true;
        // Four-channel input is switched on only on devices that report VDR support.
        if (extension.supportsVdr && extension.stereoController.isVdrSupported()) {
            extension.stereoController.setFourChannelInput(true);
        }
    }

    private Mode.CaptureFlow.CaptureProcessCallback captureCallback = new CameraCaptureProcessCallback() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCaptureProcessPrepare() {
            // Starting is queued instead of run inline, so the reflective and audio calls happen
            // off the callback thread.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    startStereo(StereoExtension.this);
                }
            });
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCapturePostProcessCompleted() {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCapturePostProcessCanceled() {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCaptureProcessCanceled() {
            // A cancelled capture undoes the start queued by onCaptureProcessPrepare; both go
            // through the same executor.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    stopStereo(StereoExtension.this);
                }
            });
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    stopStereo(StereoExtension.this);
                }
            });
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType ut) {
        }
    };

    private RecordStateCallback recordStateCallback = new RecordStateCallback() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onHandleInfo(int arg1, int arg2) {

        }

        @Override
        public void onStopped() {
            // closeStereo ignores the call when stereo is not open, so a stop here after a cancel
            // or failure stop does not close twice.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    stopStereo(StereoExtension.this);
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

    private UiServiceInterface.OnFeatureValueChangedListener valueChangedListener = new UiServiceInterface.OnFeatureValueChangedListener() {
        @Override
        public void onValueChanged(@NonNull String value, boolean triggeredByUi) {
            // Only user changes during an active recording switch the scene live; other changes
            // are picked up by the next startStereo.
            if (vdrActive && triggeredByUi) {
                stereoController.setVDR("on".endsWith(value));
            }
        }
    };

    static void stopStereo(StereoExtension extension) {
        // Mirrors startStereo: closes stereo, clears vdrActive, and switches four-channel input
        // off under the same VDR check.
        extension.stereoController.closeStereo();
        extension.vdrActive = false;
        if (extension.supportsVdr && extension.stereoController.isVdrSupported()) {
            extension.stereoController.setFourChannelInput(false);
        }
    }
}
