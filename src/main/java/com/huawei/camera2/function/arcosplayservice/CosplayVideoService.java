/*
 * Drives the AR cosplay video mode: it builds the cosplay render thread, applies the chosen
 * sticker or imported background to it, and reacts to face counts, beauty-level changes and bus
 * events. Calls run in order: init sets the tip configuration, preAttach hides AR music and
 * prepares import saving, and attach registers with the bus, gates capture and hooks the preview
 * flow. doInFirstFrame restores the persisted material, and detach clears the render thread's
 * video memory and the bottom tip. Every material change goes through setMaterial, while
 * mBeautyLevel and currentMaterial carry state between calls.
 */
package com.huawei.camera2.function.arcosplayservice;

import com.huawei.camera.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera2.api.internal.ARCosplayPreviewFlowImpl;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.BaseArVideoFunction;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.StringUtil;
import com.squareup.otto.Subscribe;

import android.content.Context;

public class CosplayVideoService extends BaseArVideoFunction {
    private static final String TAG = CosplayVideoService.class.getSimpleName();
    /**
     * Render thread built by setGlRenderThread; kept here so detach can clear its video memory.
     */
    private CosplayGLRenderThread mCosplayGLRenderThread;
    /**
     * Posts UI work such as tips and conflict params onto the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last beauty level reported by the preview flow; used as the starting level whenever
     * setGlRenderThread builds a new render thread.
     */
    private int mBeautyLevel = 0;
    /**
     * Main-looper handler whose message 0 hides the tip text; setMaterial schedules it 4000 ms
     * after showing a tip and removes pending ones before scheduling a new tip.
     */
    private Handler mCosplayVideoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 0) {
                tipService.hideTipText();
            }
        }
    };
    /**
     * Installed on the render thread in doInFirstFrame; per OnFaceDisappearListener,
     * onFaceDisappear fires once after more than 40 consecutive zero-face callbacks, and
     * onFaceAppear runs on other callbacks while no disappearance is flagged.
     */
    private OnFaceDisappearListener mShowToastOnFaceDisappear = new OnFaceDisappearListener() {
        @Override
        public void onFaceDisappear() {
            String cameraId = PreferencesUtil.readPersistCameraId(
                    ActivityUtil.getCameraEntryType((Activity) context),
                    HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId());
            // Picks one of two notice strings depending on whether the persisted camera id,
            // defaulting to the adapter's default id, equals "1".
            String string = "1".equals(cameraId) ? pluginContext.getString(R.string.function_other_tips_style_face_back_notice)
                    : pluginContext.getString(R.string.function_other_tips_style_face_notice);
            if (tipService != null) {
                // Toast lasts 2000 ms; the black screen stays on until onFaceAppear disables it.
                tipService.showToast(string, 2000);
            }
            if (blackScreenService != null) {
                blackScreenService.enableBlackScreen();
            }
        }

        @Override
        public void onFaceAppear() {
            if (blackScreenService != null) {
                blackScreenService.disableBlackScreen();
            }
        }
    };
    private ARCosplayPreviewFlowImpl.PreviewStateChangedListener mPreviewChangedListener =
            new ARCosplayPreviewFlowImpl.PreviewStateChangedListener() {
        @Override
        public void onBeautyLevelChanged(int beautyLevel) {
            // Stored even when no render thread exists, so a thread created later in
            // setGlRenderThread starts at this level.
            mBeautyLevel = beautyLevel;
            if (baseGlRenderThread != null) {
                ((CosplayGLRenderThread) baseGlRenderThread).setBeautyLevel(beautyLevel);
            }
        }
    };

    public CosplayVideoService(Context context, FunctionConfiguration ownConfiguration) {
        super(context, ownConfiguration);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        // Result goes into the inherited tipConfiguration field, replacing whatever the base init
        // left there.
        tipConfiguration = initTipConfiguration();
    }

    @Override
    public void preAttach(Mode mode) {
        Log.begin(TAG, "preAttach");
        super.preAttach(mode);
        // hide ar music until a material with music is set
        uiService.setConflictParam(FeatureId.AR_MUSIC, new ConflictParam().hide(), FeatureId.EXTERNAL_CONFLICT, false);
        // init save callback before import
        SAVE_IMPORTED_MATERIAL_LISTENER.init(platformService, pluginContext, persistValueWriter,
                userActionCallback, tipService);
        Log.end(TAG, "preAttach");
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // Registration lets the @Subscribe handlers at the end of this class receive orientation,
        // GPS and preview blur events.
        if (bus != null) {
            bus.register(this);
        }
        showBottomTip();
        // Rank 0 handler that gates each capture on the record state, so a capture can't start
        // while recording is in progress.
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 0;
            }

            @Override
            public void handle(CaptureParameter parameter, Promise promise) {
                RecordState state = getRecordState();
                // Any state other than IDLE cancels the promise and skips addCaptureParameter.
                if (state != RecordState.IDLE) {
                    Log.d(TAG, "cant start capture, current state is: " + state);
                    if (promise != null) {
                        promise.cancel();
                    }
                    return;
                }

                addCaptureParameter(parameter);
                if (promise != null) {
                    promise.done();
                }
            }
        });

        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        // Beauty-level updates come only from the cosplay preview flow; other flow types get no
        // listener.
        if (previewFlow instanceof ARCosplayPreviewFlowImpl) {
            ((ARCosplayPreviewFlowImpl) previewFlow).setPreviewListener(mPreviewChangedListener);
        }
        if (mShowToastOnFaceDisappear != null) {
            // Clears only the disappeared flag so the face notice can fire again; the zero-face
            // counter is kept, so if it is already above 40 the next empty callback triggers
            // onFaceDisappear at once.
            mShowToastOnFaceDisappear.reset();
        }
    }

    @Override
    public void detach() {
        super.detach();
        // Only the thread stored by setGlRenderThread is cleared; nothing happens if none was
        // built.
        if (mCosplayGLRenderThread != null) {
            mCosplayGLRenderThread.clearVideoMemoryManager();
        }
        // hide encoder and pause tip
        hideBottomTip();
    }

    /**
     * Shows an empty bottom text tip at half alpha
     */
    private void showBottomTip() {
        // Runs on the main looper; hiding first drops any bottom tip already shown before the
        // half-alpha empty tip appears.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // hide encoder and pause tip
                tipService.hideBottomTextTip();
                tipService.setBottomTipAlpha(0.5f);
                tipService.showBottomTextTip("");
            }
        });
    }

    /**
     * Hides the bottom text tip and restores its alpha
     */
    private void hideBottomTip() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                tipService.hideBottomTextTip();
                // Restores full alpha so the bottom tip isn't left at 0.5 after this mode
                // detaches.
                tipService.setBottomTipAlpha(1.0f);
            }
        });
    }

    @Override
    public BaseGLRenderThread setGlRenderThread() {
        // Starts closed and is handed to the render thread constructor as its init-done signal.
        ConditionVariable videoInitDone = new ConditionVariable(false);
        CosplayGLRenderThread cosplayGLRenderThread = new CosplayGLRenderThread(context, getSurfaceView(), displayPreviewSize, videoInitDone,
                frameUpdateListener, mBeautyLevel);
        cosplayGLRenderThread.setOrientation(currentOrientation);
        // Blocks the calling thread for up to 2000 ms; ConditionVariable.block returns after the
        // timeout even if never opened, so the thread is returned either way.
        videoInitDone.block(2000);
        mCosplayGLRenderThread = cosplayGLRenderThread;
        return cosplayGLRenderThread;
    }

    /**
     * Returns false when mode is missing or the PreviewFlowImpl reports the surface update
     * unhandled; otherwise installs the face listener, restores the persisted material and returns
     * true, also when none is stored.
     */
    @Override
    public boolean doInFirstFrame() {
        Log.d(TAG, "onFirstFrameUpdated");
        if (mode == null) {
            Log.w(TAG, "onFirstFrameUpdated ignored, mode == null");
            return false;
        }
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        if (previewFlow instanceof PreviewFlowImpl) {
            boolean handled = ((PreviewFlowImpl) previewFlow).onSurfaceUpdated();
            if (!handled) {
                return false;
            }
        }
        ((CosplayGLRenderThread) baseGlRenderThread).setFaceCountListener(mShowToastOnFaceDisappear);
        String value = persistValueWriter.readMaterial("");
        String path = persistValueWriter.readMaterialPath("");
        if (StringUtil.isEmptyString(value)) {
            Log.d(TAG, "value in null!");
            return true;
        }
        // An empty path with a value outside the imported-backgrounds folder is treated as a
        // downloaded sticker; e.g. path "" with value "cat" takes the network route, while a value
        // containing plugin/cosplaymode/imported_bg_materials is decoded as a bitmap.
        if (StringUtil.isEmptyString(path)
                && !value.contains("plugin/cosplaymode/imported_bg_materials")) {
            // network material, need to obtain the path from materialvalue
            setMaterial(path, value, true, false);
        } else {
            // improted material,just use the path and the highlight element value
            setMaterial(path, value, false, false);
        }
        return true;
    }

    /**
     * Same routing as doInFirstFrame: the path is derived from the value when it is empty and the
     * value isn't an imported background, otherwise the given path is used.
     */
    @Override
    public void setCurrentMaterial(String path, String value) {
        if (StringUtil.isEmptyString(path)
                && !value.contains("plugin/cosplaymode/imported_bg_materials")) {
            setMaterial(path, value, true, false);
        } else {
            setMaterial(path, value, false, false);
        }
    }

    /**
     * Resolves the filter source, hands it to the render thread, records currentMaterial and
     * schedules UI updates; ignored until both the render thread and mode exist.
     */
    private void setMaterial(String path, final String value, boolean isFromNetwork, boolean
            isPluginResource) {
        Log.d(TAG, "setMaterial path " + path + "value" + value);
        if (baseGlRenderThread == null || mode == null) {
            Log.d(TAG, "setMaterial ignored, mGLRenderThread is null");
            return;
        }
        // Mute state is read once here and passed along with the filter.
        boolean isMute = isMusicMute();
        Bitmap bitmap = null;
        if (!StringUtil.isEmptyString(value)) {
            if (isFromNetwork) {
                // from server oriented
                MaterialItem item = MaterialData.getMaterialItemByValue(value);
                if (item != null) {
                    // A known network item gets its storage path from MaterialData; otherwise the
                    // path is built from the value, e.g. "cat" gives
                    // <filesDir>/plugin/cosplaymode/download_materials/unzip/sticker/cat.
                    path = MaterialData.getNetworkMaterialStoragePath(context, item);
                } else {
                    path = context.getFilesDir() + File.separator
                            + "plugin/cosplaymode/download_materials" + File.separator
                            + "unzip" + File.separator
                            + "sticker" + File.separator + value;
                }
            } else if (value.contains("plugin/cosplaymode/imported_bg_materials")) {
                // For an imported background the value itself is the image file path; decodeFile
                // yields null if the file can't be decoded, and path stays as passed in.
                bitmap = BitmapFactory.decodeFile(value);
            }
        }
        ((CosplayGLRenderThread) baseGlRenderThread).setVideoFilter(path, bitmap, isMute);
        // An empty value still reaches setVideoFilter, with a null bitmap and the path unchanged.
        currentMaterial = value;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaterialItem item = MaterialData.getMaterialItemByValue(value);
                // The AR music control is shown, via a null conflict, only when the value maps to
                // an item that has music; otherwise it is hidden again.
                boolean hasMusic = (item != null && item.hasMusic()) ? true : false;
                uiService.setConflictParam(FeatureId.AR_MUSIC, hasMusic ? null : new ConflictParam().hide(), FeatureId.EXTERNAL_CONFLICT);
                AppUtil.setMaterialHasMusic(hasMusic);
            }
        });

        if (!CustomConfigurationUtil.isChineseZone()) {
            //not in china mainland
            Log.w(TAG, "not in China, no need to show material tips");
            return;
        }
        //in china mainland,check if it is need show tips
        mCosplayVideoHandler.removeMessages(0);
        // Runs 500 ms after the filter is set, after removeMessages(0) above has dropped any
        // pending hide from an earlier tip so it can't cut the new one short; the render thread
        // field is read again at run time.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String tips = null;
                if (baseGlRenderThread != null) {
                    tips = ((CosplayGLRenderThread) baseGlRenderThread).getTips();
                }
                // A non-empty tip stays for 4000 ms until message 0 hides it; a null or empty tip
                // hides any tip already shown.
                if (tips != null && tips.length() > 0) {
                    tipService.showTipText(tips);
                    //hide tips after 4s
                    mCosplayVideoHandler.sendEmptyMessageDelayed(0, 4000);
                } else {
                    tipService.hideTipText();
                }
            }
        }, 500);

    }

    @Override
    protected String getCurrentMaterialType() {
        // Persisted material type, or "" when none is stored.
        return persistValueWriter.readMaterialType("");
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // Tips use the always-show type and are built as a toast configuration.
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return builder.tipToast();
    }

    /**
     * CosplayVideoRecordOrient listener
     *
     * @param cosplayVideoOrientationChangedEvent of GlobalChangeEvent.OrientationChanged
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged cosplayVideoOrientationChangedEvent) {
        // The bus delivers these only after attach registers this instance; each handler passes
        // its event straight to the base class.
        super.orientationChanged(cosplayVideoOrientationChangedEvent);
    }

    /**
     * PreviewGpsLocationChange listener
     *
     * @param cosplayVideoGpsLocationChangedEvent of GlobalChangeEvent.GpsLocationChanged
     */
    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged cosplayVideoGpsLocationChangedEvent) {
        super.gpsLocationChanged(cosplayVideoGpsLocationChangedEvent);
    }

    /**
     * onPreviewBlurStatus listener
     *
     * @param cosplayVideoPreviewBlurStatusEvent of GlobalChangeEvent.PreviewBlurStatus
     */
    @Subscribe
    public void onPreviewBlurStatus(GlobalChangeEvent.PreviewBlurStatus cosplayVideoPreviewBlurStatusEvent) {
        super.previewBlurStatus(cosplayVideoPreviewBlurStatusEvent);
    }
}
