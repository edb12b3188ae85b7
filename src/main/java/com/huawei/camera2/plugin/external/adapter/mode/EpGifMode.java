/*
 * Adapts an external plugin's GIF recording to the camera's video-mode framework. init sets up the
 * mode attributes and creates a GifRecordMode, whose CustomRecordFlow controller sends start and
 * stop to the static startGifRecord and stopGifRecord; those call the adapter's EpMode with a Data
 * bundle of callbacks. When recording starts, a full-screen view is shown and a 5000 ms auto-stop
 * is posted. On stop, the GIF result either opens a review page or recycles the bitmaps and
 * reports failure. Two ConditionVariables let start and stop wait up to 200 ms for the plugin's
 * callbacks, and release() sets a flag that those callbacks check.
 */
package com.huawei.camera2.plugin.external.adapter.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.constant.EpRecordData;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.ConfigurationBuilder;
import com.huawei.camera2.api.internal.EmptyFlow;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.modebase.NightCountDownTimer;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.plugin.external.adapter.EpModeAdapter;
import com.huawei.camera2.plugin.external.adapter.mode.flow.CustomRecordFlow;
import com.huawei.camera2.plugin.external.adapter.mode.flow.CustomRecordStorage;
import com.huawei.camera2.plugin.external.adapter.ui.EpGifReviewPage;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * gif mode of plugin mode
 *
 */
public class EpGifMode extends AbstractVideoMode {
    private static final String TAG = EpGifMode.class.getSimpleName();
    private final EpModeAdapter mEpModeAdapter;
    private final String mModeName;
    /**
     * Reset to false by init, which builds a new GifRecordMode whose capture flow has no
     * pre-capture handler yet; it stops repeated active() calls from stacking handlers on the same
     * flow.
     */
    private boolean preCaptureHandlerAdded;

    /**
     * Only stores its arguments; attributes and mode are built in init, which must run before
     * active() reads them.
     */
    public EpGifMode(EpModeAdapter adapter, String modeName) {
        super(null);
        mEpModeAdapter = adapter;
        mModeName = modeName;
    }

    @Override
    public void active() {
        super.active();
        // The shutter drawable passed here is the animated one created in init.
        mEpModeAdapter.active(mode, mModeName, attributes.getShutterButtonDrawable());

        // add a pre capture handler that passes the capture parameter to the adapter, once
        if (preCaptureHandlerAdded) {
            return;
        }
        // Set before registering, so any later active() call before the next init returns at the
        // check above.
        preCaptureHandlerAdded = true;
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public void handle(
                    @NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                // Reads the mode field when a capture is requested, so it sees whichever
                // GifRecordMode the latest init created.
                if (!(mode instanceof GifRecordMode)) {
                    return;
                }
                // Only an IDLE flow may begin a capture; in any other state the promise is
                // cancelled instead of completed, and the adapter never receives the parameter.
                if (((GifRecordMode) mode).getRecordState() != CustomRecordFlow.RecordState.IDLE) {
                    Log.debug(TAG, "cant start capture, current state is: "
                            + ((GifRecordMode) mode).getRecordState());
                    promise.cancel();
                    return;
                }

                // The parameter goes to the adapter before the promise completes, so it is already
                // stored when the capture continues.
                mEpModeAdapter.addCaptureParameter(captureParameter);
                promise.done();
            }

            @Override
            public int getRank() {
                return 0;
            }
        });
    }

    @Override
    public void deactive() {
        super.deactive();
        // The adapter is deactivated after the base mode, reversing the order used in active().
        mEpModeAdapter.deactive();
    }

    @Override
    public void destroy() {
        super.destroy();
        // release() drops the mode's references and swaps its flows for EmptyFlow; plugin
        // callbacks that arrive later see the released flag and return.
        if (mode instanceof GifRecordMode) {
            ((GifRecordMode) mode).release();
        }
    }

    @Override
    public Configuration getConfiguration() {
        return ConfigurationBuilder.of(attributes);
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface fei) {
        // Stays empty for every mode name except the cosplay GIF one, so no flash limits apply to
        // the others.
        Map<FeatureId, ConflictParamInterface> features = new HashMap<>();
        if ("com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode".equals(mModeName)) {
            // Both flash features are limited to off and torch; the two lists differ only in
            // order.
            List<String> normalValues = Arrays.asList(
                    "off", "torch");
            List<String> softSelfieFlashValues = Arrays.asList(
                    "torch", "off");
            // On out-fold products the normal list is first filtered to the values the current
            // flash supports, and both features go through the shared fold helper, called with
            // false for FLASH and true for FLASH_FRONT_SOFT.
            if (ProductTypeUtil.isOutFoldProduct()) {
                List<String> currentFlashSupportValues = FlashUtil.getCurrentFlashSupportValues(normalValues);
                Util.updateConflictParamForFoldProduct(
                        FeatureId.FLASH, features, currentFlashSupportValues, false);
                Util.updateConflictParamForFoldProduct(
                        FeatureId.FLASH_FRONT_SOFT, features, softSelfieFlashValues, true);
            } else {
                features.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(
                        new ValueSet().setValues(normalValues)));
                features.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().setLimitedValueSet(
                        new ValueSet().setValues(softSelfieFlashValues)));
            }
        }
        return features;
    }

    @NonNull
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface fei) {
        // The AR animoji GIF mode gets a list with no flash, beauty or music features but with
        // head tracking; every other name gets the default list below.
        if ("com.huawei.camera2.mode.ar.AR3DAnimojiGifMode".equals(mModeName)) {
            return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.VOLUME_KEY,
                    FeatureId.AR_RESOLUTION, FeatureId.LOCATION, FeatureId.RAPID_CAPTURE,
                    FeatureId.MUTE, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE,
                    FeatureId.GIF_ENTRY, FeatureId.ANIMOJI_TRACKING_HEAD);
        }

        // Arrays.asList returns a fixed-size list, so callers cannot add features to it.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.VOLUME_KEY,
                FeatureId.AR_RESOLUTION,
                FeatureId.BEAUTY_LEVEL,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.GIF_ENTRY,
                FeatureId.AR_MUSIC);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController pluginManagerController) {
        super.init(environment, pluginManagerController);

        // attributes, context and pluginContext are inherited fields, available once super.init
        // has run.
        attributes.setModeName(mModeName);
        attributes.setModeType(ModeType.VIDEO_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(R.string.gif_click_tips));
        attributes.setStaticModeGroupName(mEpModeAdapter.getModeGroupName());
        attributes.setSupportedCamera(mEpModeAdapter.getCameraSupports());
        // add the drawable of shutter button
        attributes.setShutterButtonDrawable(DrawableManager.createAnimateDrawable(
                context, DrawableModeType.MODE_ARGIF));
        // Each init replaces the inner mode, so the handler flag is cleared to let active()
        // register on the new capture flow.
        mode = new GifRecordMode(context, mEpModeAdapter);
        preCaptureHandlerAdded = false;
    }

    /**
     * Inner mode whose preview flow is a PreviewFlowImpl and whose capture flow is a
     * CustomRecordFlow that drives the plugin's GIF recording; UI steps that follow plugin
     * callbacks are posted to mainHandler.
     */
    static class GifRecordMode extends BaseMode {
        /**
         * Carries the 5 s auto-stop and the review-page result posts; stopGifRecord removes every
         * pending callback on it.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private EpModeAdapter modeAdapter;
        private Context context;
        private UiServiceInterface uiService;
        private Bus bus;
        // composite GIF time counter
        private NightCountDownTimer countDownTimer;
        /**
         * Non-null only while a review page is open; cleared on save, on cancel, in deactive and
         * in release.
         */
        private EpGifReviewPage reviewPage;
        private CustomRecordStorage storage;
        /**
         * Snapshot of the flow state at construction, returned by getRecordState only when
         * captureFlow is not a CustomRecordFlow.
         */
        private CustomRecordFlow.RecordState recordState;
        /**
         * True between active() and deactive(); a GIF result that arrives while it is false is
         * discarded.
         */
        private boolean active = false;
        /**
         * Closed before startRecord and opened by the record-started callback; startGifRecord
         * waits on it for at most 200 ms.
         */
        private ConditionVariable videoStartedSignal = new ConditionVariable();
        /**
         * Closed before stopRecord and opened once the review page is shown or a failure has been
         * handled.
         */
        private ConditionVariable videoSavedSignal = new ConditionVariable();
        private SimpleFullScreenView fullScreenView;
        /**
         * Set by release(); the controller, the record-started callback and the failure paths
         * check it, so late plugin callbacks do nothing.
         */
        private boolean released = false;

        /**
         * The full-screen view shown while a GIF records: back stops the recording early.
         */
        static final class GifFullScreenView extends SimpleFullScreenView {
            private final GifRecordMode gifRecordMode;

            GifFullScreenView(GifRecordMode gifRecordMode, View view) {
                super(view);
                this.gifRecordMode = gifRecordMode;
            }

            @Override
            public boolean onBackPressed() {
                // Stops only if the capture flow implements Recorder, and returns true whether or
                // not a stop was issued.
                if (gifRecordMode.captureFlow instanceof Recorder) {
                    ((Recorder) gifRecordMode.captureFlow).stop();
                }
                return true;
            }
        }

        GifRecordMode(Context context, EpModeAdapter adapter) {
            this.context = context;
            // full screen view shown while recording
            fullScreenView = new GifFullScreenView(this, new View(context));
            // The 5000 ms matches the auto-stop delay posted when recording starts, so the
            // countdown and the recording end together.
            countDownTimer = new NightCountDownTimer(context, 5000, 50);

            modeAdapter = adapter;
            uiService = ActivityUtil.getUiService(context);
            bus = ActivityUtil.getBus(context);
            PlatformService platformService = ActivityUtil.getCameraEnvironment(
                    context).get(PlatformService.class);
            storage = new CustomRecordStorage(context, platformService, bus);

            CameraService cameraService = ActivityUtil.getCameraEnvironment(context).get(CameraService.class);
            StartPreviewInterface startPreviewInterface =
                    ActivityUtil.getCameraEnvironment(context).get(StartPreviewManager.class);
            this.previewFlow = new PreviewFlowImpl(cameraService, startPreviewInterface,
                    1);
            // Both controller calls check released first, so after release() neither a start nor a
            // stop reaches the plugin.
            captureFlow = new CustomRecordFlow(platformService, new CustomRecordFlow.CustomRecordController() {
                @Override
                public void start() {
                    Log.debug("EpGifMode$b", "EpGifMode startGifRecord");
                    if (released) {
                        Log.debug("EpGifMode$b", "mode released");
                        return;
                    }
                    startGifRecord(GifRecordMode.this);
                }

                @Override
                public void stop(CustomRecordFlow.OnCustomRecordStateCallback callback) {
                    Log.debug("EpGifMode$b", "EpGifMode stopGifRecord");
                    if (released) {
                        return;
                    }
                    stopGifRecord(GifRecordMode.this, callback);
                }
            });
            // Reads the flow's state at construction. Later calls to getRecordState() read the flow
            // itself.
            recordState = ((CustomRecordFlow) captureFlow).getRecordState();
        }

        /**
         * Prepares the output path, adjusts the orientation, starts the countdown and asks the
         * plugin to record, then blocks the calling thread until the start callback opens the
         * signal or 200 ms pass.
         */
        static void startGifRecord(GifRecordMode gifRecordMode) {
            // The prepared file is what handleRecordFailure deletes if the recording later fails.
            String path = gifRecordMode.storage.prepare();

            int orientationChanged = RotationUtil
                    .getStickerOrientationEvent(gifRecordMode.bus).getOrientationChanged();
            // Worked example on such a device: a reported 270 becomes (270 + 90) % 360 = 0, and 90
            // becomes 180; the modulo keeps any input below 360 below 360.
            if (ProductTypeUtil.isOutFoldWithFrontCamera()
                    && ProductTypeUtil.isFoldProductWithFullDisp()) {
                // out display front camera orientation +90
                orientationChanged = (orientationChanged + 90) % 360;
            }

            // Closed before startRecord so that the wait below needs this recording's start
            // callback, not an opening left over from an earlier recording.
            gifRecordMode.videoStartedSignal.close();
            // start synthetic gif countdown, 5s
            HandlerThreadUtil.runOnMainThread(gifRecordMode.countDownTimer::start);

            // The bundle carries the type, path and orientation plus the start callback; the
            // plugin calls the callback back on an unspecified thread.
            gifRecordMode.modeAdapter.getEpMode().startRecord(new Data()
                            .put(EpRecordData.RECORD_TYPE, EpRecordData.RecordType.GIF)
                            .put(EpRecordData.PATH, path)
                            .put(EpRecordData.ORIENTATION, orientationChanged)
                            .put(EpRecordData.CALLBACK_RECORD_STARTED, new Runnable() {
                                @Override
                                public void run() {
                                    if (gifRecordMode.released) {
                                        Log.debug("EpGifMode$b", "mode released");
                                        return;
                                    }
                                    Log duration = Log.begin("EpGifMode$b", "CALLBACK_RECORD_STARTED");
                                    // Hidden under this class's simple name; stopGifRecord shows
                                    // it again with the same name.
                                    gifRecordMode.uiService
                                            .hideContainer(Location.EFFECT_BAR, EpGifMode.class.getSimpleName());
                                    gifRecordMode.uiService.showFullScreenView(gifRecordMode.fullScreenView);
                                    //limit 5s
                                    gifRecordMode.mainHandler.postDelayed(() -> {
                                        // This post is only removed by stopGifRecord's
                                        // removeCallbacksAndMessages, so a manual stop within 5 s
                                        // keeps it from stopping a second time.
                                        if (gifRecordMode.captureFlow instanceof Recorder) {
                                            ((Recorder) gifRecordMode.captureFlow).stop();
                                        }
                                    }, 5000);
                                    // Opened after the UI work, so a waiting startGifRecord
                                    // returns only once the full-screen view has been requested.
                                    gifRecordMode.videoStartedSignal.open();
                                    duration.end();
                                }
                            })
            );
            Log duration = Log.begin("EpGifMode$b", "mWaitVideoStarted.block");
            // Returns as soon as the signal opens; after 200 ms it returns anyway, and the start
            // callback can still run later.
            gifRecordMode.videoStartedSignal.block(200);
            duration.end();
        }

        /**
         * Cancels the countdown, clears pending main-thread posts, asks the plugin to stop, waits
         * up to 200 ms for the result, then restores the effect bar whatever the outcome.
         */
        static void stopGifRecord(GifRecordMode gifRecordMode, CustomRecordFlow.OnCustomRecordStateCallback callback) {
            HandlerThreadUtil.runOnMainThread(gifRecordMode.countDownTimer::onPostCancel);
            // Removes every pending post on mainHandler, including the 5 s auto-stop and any
            // not-yet-run review or deactive posts.
            gifRecordMode.mainHandler.removeCallbacksAndMessages(null);
            // Closed before stopRecord so the wait below covers only this stop's result.
            gifRecordMode.videoSavedSignal.close();
            gifRecordMode.modeAdapter.getEpMode().stopRecord(new Data()
                            .put(EpRecordData.RECORD_TYPE, EpRecordData.RecordType.GIF)
                            .put(EpRecordData.CALLBACK_RECORD_STOPPED, new Runnable() {
                                @Override
                                public void run() {
                                    Log duration = Log.begin("EpGifMode$b", "CALLBACK_RECORD_STOPPED");
                                    // Reports that recording stopped; the saved or failed outcome
                                    // comes separately through the result or failure callbacks.
                                    callback.onRecordStopped();
                                    duration.end();
                                }
                            })
                            .put(EpRecordData.CALLBACK_GIF_RESULT,
                                    (EpRecordData.OnGifResultCallback) (bitmapList, reviewVideoPath) -> {
                                Log duration = Log.begin("EpGifMode$b", "CALLBACK_GIF_RESULT");
                                Log.info("EpGifMode$b", "isActive=" + gifRecordMode.active
                                        + ", reviewVideoPath=" + reviewVideoPath);
                                // Compressed before any check, so every discard path below can
                                // recycle both lists.
                                List<Bitmap> compressedBitmaps = BitmapUtil.getCompressedBitmaps(bitmapList);
                                // A result that arrives after deactive() is thrown away and
                                // reported as a failed save.
                                if (!gifRecordMode.active) {
                                    gifRecordMode.discardGifResult(bitmapList, compressedBitmaps, callback);
                                    return;
                                }
                                // A result needs a review path, a full list and at least one
                                // compressed bitmap; otherwise it is discarded.
                                if (reviewVideoPath == null || bitmapList == null || compressedBitmaps == null
                                        || compressedBitmaps.size() < 1) {
                                    gifRecordMode.discardGifResult(bitmapList, compressedBitmaps, callback);
                                    return;
                                }
                                // If the video cannot be stored the result is discarded as well,
                                // which also deletes the prepared file.
                                if (!gifRecordMode.storage.storeVideo(false)) {
                                    gifRecordMode.discardGifResult(bitmapList, compressedBitmaps, callback);
                                    return;
                                }
                                // show modal view to save content
                                gifRecordMode.showReviewPage(bitmapList, compressedBitmaps, reviewVideoPath, callback);
                                // Opened only on the success path; failure paths open it inside
                                // handleRecordFailure.
                                gifRecordMode.videoSavedSignal.open();
                                duration.end();
                            })
                            .put(EpRecordData.CALLBACK_RECORD_GENERATE_FAIL, new Runnable() {
                                @Override
                                public void run() {
                                    Log duration = Log.begin("EpGifMode$b", "CALLBACK_RECORD_GENERATE_FAIL");
                                    gifRecordMode.handleRecordFailure(callback);
                                    duration.end();
                                }
                            })
            );

            Log duration = Log.begin("EpGifMode$b", "mWaitVideoSaved.block");
            // Waits at most 200 ms; if the plugin has not answered by then, the effect bar is
            // shown before the result arrives.
            gifRecordMode.videoSavedSignal.block(200);
            duration.end();
            gifRecordMode.uiService.showContainer(Location.EFFECT_BAR, EpGifMode.class.getSimpleName());
        }

        /**
         * Deletes the prepared file, reports the failed save, hides the full-screen view and opens
         * the saved signal; after release it does none of these, so a waiting stop runs the full
         * 200 ms.
         */
        private void handleRecordFailure(CustomRecordFlow.OnCustomRecordStateCallback callback) {
            if (released) {
                return;
            }
            storage.deletePreparedFile();
            callback.onRecordFileSaveFailed();
            uiService.hideFullScreenView();
            videoSavedSignal.open();
        }

        /**
         * Recycles both lists before reporting failure; after release nothing is recycled or
         * reported.
         */
        private void discardGifResult(List<Bitmap> bitmapList, List<Bitmap> compressedBitmaps,
                                      CustomRecordFlow.OnCustomRecordStateCallback callback) {
            if (released) {
                return;
            }
            recycleBitmaps(bitmapList);
            recycleBitmaps(compressedBitmaps);
            handleRecordFailure(callback);
        }

        /**
         * Skips null and already recycled entries, then clears the list so it no longer holds
         * recycled bitmaps; a null or empty list is left as is.
         */
        private void recycleBitmaps(List<Bitmap> fullBitmapList) {
            if (fullBitmapList != null && fullBitmapList.size() > 0) {
                for (Bitmap bitmap : fullBitmapList) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                fullBitmapList.clear();
            }
        }

        // wait user to save content of gif file
        private void showReviewPage(List<Bitmap> fullBitmapList, List<Bitmap> compressedBitmaps,
                                    String reviewVideoPath, CustomRecordFlow.OnCustomRecordStateCallback callback) {
            // Entering capture preview here is matched by stepOutCapturePreview in both the save
            // and cancel branches.
            modeAdapter.stepIntoCapturePreview(getModeName());
            reviewPage = new EpGifReviewPage(context);
            // The page gets both lists; the cancel branch below recycles only the compressed list.
            reviewPage.setBitmapLists(compressedBitmaps, fullBitmapList);
            reviewPage.showGifView(reviewVideoPath);
            reviewPage.setSaveCallback(new EpGifReviewPage.OnSaveCallback() {
                @Override
                public void onSaved() {
                    // Posted to the main thread; modeAdapter is checked because release() may have
                    // nulled it before the post runs.
                    mainHandler.post(() -> {
                        reviewPage = null;
                        callback.onRecordFileSaved();
                        if (modeAdapter != null) {
                            modeAdapter.stepOutCapturePreview(GifRecordMode.this.getModeName());
                        }
                    });
                }

                @Override
                public void onSaveCancelled() {
                    mainHandler.post(() -> {
                        reviewPage = null;
                        recycleBitmaps(compressedBitmaps);
                        callback.onRecordFileSaveFailed();
                        if (modeAdapter != null) {
                            modeAdapter.stepOutCapturePreview(GifRecordMode.this.getModeName());
                        }
                    });
                }
            });

        }

        @Override
        public void active() {
            Log duration = Log.begin("EpGifMode$b", "active");
            super.active();
            // Set after super.active(), so a GIF result arriving during activation is still
            // treated as inactive.
            active = true;
            duration.end();
        }

        @Override
        public void deactive() {
            Log duration = Log.begin("EpGifMode$b", "deactive");
            super.deactive();
            active = false;
            // The review page is cancelled on the main thread; if stopGifRecord clears mainHandler
            // before this post runs, the cancel does not happen.
            mainHandler.post(() -> {
                if (reviewPage != null) {
                    reviewPage.cancelGifReview();
                    reviewPage = null;
                }
            });
            duration.end();
        }

        /**
         * Returns the flow's live state while the capture flow is a CustomRecordFlow, and the
         * construction snapshot otherwise.
         */
        public CustomRecordFlow.RecordState getRecordState() {
            if (captureFlow instanceof CustomRecordFlow) {
                return ((CustomRecordFlow) captureFlow).getRecordState();
            }
            return recordState;
        }

        /**
         * Releases the references held by this mode and replaces its flows with empty ones.
         */
        public void release() {
            // Set first, so callbacks that check released return before touching the fields nulled
            // below.
            released = true;
            countDownTimer = null;
            reviewPage = null;
            context = null;
            modeAdapter = null;
            bus = null;
            uiService = null;
            storage = null;
            fullScreenView = null;
            // Both the current and the applied flows are replaced, so neither the preview nor the
            // capture path keeps the old PreviewFlowImpl or CustomRecordFlow.
            previewFlow = new EmptyFlow();
            previewFlowApplied = new EmptyFlow();
            captureFlow = new EmptyFlow();
            captureFlowApplied = new EmptyFlow();
        }
    }
}
