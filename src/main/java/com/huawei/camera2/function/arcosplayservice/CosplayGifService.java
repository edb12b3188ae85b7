/*
 * Runs the AR cosplay GIF function. setGlRenderThread creates a CosplayGLRenderThread. On the
 * first preview frame, doInFirstFrame attaches face callbacks to that thread and restores the
 * persisted material. setMaterial turns a material into a video path, or an imported background
 * bitmap, and passes it to the render thread. It then posts main-thread updates for the AR music
 * conflict and, in the Chinese zone only, a delayed material tip that hides after four seconds.
 * Beauty level changes from the preview flow and orientation, GPS and blur events reach the render
 * thread or the base class through listener fields and event bus subscriptions.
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
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.BaseArGifFunction;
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

/**
 * Cosplay service class.
 */
public class CosplayGifService extends BaseArGifFunction {
    private static final String TAG = CosplayGifService.class.getSimpleName();

    /**
     * Last beauty level reported by the preview flow, starting at 0; it is also passed to the
     * constructor of each new render thread, so a thread created later starts at the current
     * level.
     */
    private int mBeautyLevel = 0;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * A message with what 0 hides the tip text; setMaterial sends it 4000 ms after showing a tip
     * and removes any pending one before scheduling the next tip, so an older hide cannot cut a
     * newer tip short.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message != null && message.what == 0) {
                tipService.hideTipText();
            }
        }
    };

    /**
     * Caches the level before forwarding it, so a change that arrives while no render thread
     * exists is still applied when setGlRenderThread builds one; the cast relies on
     * setGlRenderThread being the creator of baseGlRenderThread.
     */
    private ARCosplayPreviewFlowImpl.PreviewStateChangedListener mPreviewChangedListener = new ARCosplayPreviewFlowImpl.PreviewStateChangedListener() {
        @Override
        public void onBeautyLevelChanged(int level) {
            mBeautyLevel = level;
            if (null != baseGlRenderThread) {
                ((CosplayGLRenderThread)baseGlRenderThread).setBeautyLevel(mBeautyLevel);
            }
        }
    };

    /**
     * Shows a toast and the black screen when the face disappears, hides the black screen when it appears.
     */
    private OnFaceDisappearListener mShowToastOnFaceDisappear = new OnFaceDisappearListener() {

        @Override
        public void onFaceDisappear() {
            // Camera id "1" (front) gets the no-face message; any other id gets the message saying
            // the rear camera is not supported.
            String cameraId = PreferencesUtil.readPersistCameraId(ActivityUtil.getCameraEntryType((Activity) context),
                    HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId());
            String content = "1".equals(cameraId) ? pluginContext.getString(R.string.no_face_in_view)
                    : pluginContext.getString(R.string.not_support_rear_camera);
            if (null != tipService) {
                // The toast lasts 2000, while the black screen below stays on until onFaceAppear
                // turns it off.
                tipService.showToast(content, 2000);
            }
            if (null != blackScreenService) {
                blackScreenService.enableBlackScreen();
            }
        }

        @Override
        public void onFaceAppear() {
            if (null != blackScreenService) {
                blackScreenService.disableBlackScreen();
            }
        }
    };

    /**
     * Does nothing until setGlRenderThread has created osgiCosplayPluginUtil.
     */
    @Override
    protected void releaseGifRenderSrfTex() {
        if (null != osgiCosplayPluginUtil) {
            Log.d(TAG, "release the GIFRenderSrfTex");
            osgiCosplayPluginUtil.releaseGIFRenderSrfTex();
        }
    }

    private OsgiCosplayPluginUtil osgiCosplayPluginUtil;

    public CosplayGifService(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        Log.begin(TAG, "init");
        super.init(environment);
        Log.end(TAG, "init");
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        // AR music starts hidden as an external conflict; setMaterial clears the hiding only when
        // the chosen material has music.
        uiService.setConflictParam(FeatureId.AR_MUSIC, new ConflictParam().hide(), FeatureId.EXTERNAL_CONFLICT, false);
    }

    @Override
    public void attach(Mode mode) {
        Log.begin(TAG, "attach");
        super.attach(mode);

        // The beauty listener is registered only for the AR cosplay preview flow; with any other
        // flow mBeautyLevel keeps its last value.
        Mode.CaptureFlow previewFlowEx = mode.getPreviewFlow();
        if (previewFlowEx instanceof ARCosplayPreviewFlowImpl) {
            ((ARCosplayPreviewFlowImpl) previewFlowEx).setPreviewListener(mPreviewChangedListener);
        }
        if (null != mShowToastOnFaceDisappear) {
            mShowToastOnFaceDisappear.reset();
        }
        Log.end(TAG, "attach");
    }

    @Override
    public void detach() {
        Log.begin(TAG, "detach");
        super.detach();
        Log.end(TAG, "detach");
    }

    @Override
    public BaseGLRenderThread setGlRenderThread() {
        Log.d(TAG, "setGLRenderThread ");
        // The variable starts closed, so block below waits until the render thread opens it or the
        // timeout ends.
        ConditionVariable conditionVariable = new ConditionVariable(false);
        CosplayGLRenderThread glRenderThread = new CosplayGLRenderThread(context, getSurfaceView(), displayPreviewSize,
                conditionVariable, frameUpdateListener, mBeautyLevel);
        glRenderThread.setmTipService(tipService);
        glRenderThread.setOrientation(currentOrientation);
        // Waits at most 2000 ms; after a timeout the method goes on and returns the thread even if
        // it has not signalled yet.
        conditionVariable.block(2000);
        // Created only after the wait, so releaseGifRenderSrfTex and stepIntoPreview do nothing
        // before the first render thread exists.
        osgiCosplayPluginUtil = new OsgiCosplayPluginUtil();
        return glRenderThread;
    }

    @Override
    public boolean doInFirstFrame() {
        Log.d(TAG, "onFirstFrameUpdated");
        // Without a mode there is no preview flow to check, so the first frame is reported as not
        // handled.
        if (null == mode) {
            Log.w(TAG, "onFirstFrameUpdated ignored, mode == null");
            return false;
        }

        Mode.CaptureFlow previewFlowEx = mode.getPreviewFlow();
        if (previewFlowEx instanceof PreviewFlowImpl) {
            // If the surface update fails, the method returns before the face listener is
            // registered or any material is restored.
            if (!((PreviewFlowImpl) previewFlowEx).onSurfaceUpdated()) {
                return false;
            }
        }
        // Face callbacks are attached on the first frame rather than at thread creation.
        if (baseGlRenderThread != null) {
            ((CosplayGLRenderThread) baseGlRenderThread).setFaceCountListener(mShowToastOnFaceDisappear);
        }
        String value = persistValueWriter.readMaterial("");
        String path = persistValueWriter.readMaterialPath("");
        // Material choice: an empty value restores nothing. An empty path with a value outside the
        // imported backgrounds directory is treated as a download, for example path "" and value
        // "abc". An imported background value, or any non-empty path, uses the given path.
        if (StringUtil.isEmptyString(value)) {
            Log.d(TAG, "value in null!");
        } else if (StringUtil.isEmptyString(path) && !value.contains("plugin/cosplaymode/imported_bg_materials")) {
            setMaterial(path, value, true, false);
        } else {
            setMaterial(path, value, false, false);
        }
        return true;
    }

    /**
     * Applies a material to the render thread and updates the music conflict state and tips.
     *
     * @param path material path
     * @param value material value
     * @param requiresDownload whether the material is a downloaded one
     * @param eventTrigger whether the call comes from a material selection
     */
    private void setMaterial(String path, final String value, boolean requiresDownload, boolean eventTrigger) {
        Log.d(TAG, "setMaterial " + value);
        Log.d(TAG, "path  " + path);
        // Both the render thread and the mode are needed; without them the material is dropped,
        // and currentMaterial and the tips are left unchanged.
        if (baseGlRenderThread == null || mode == null) {
            Log.d(TAG, "setMaterial ignored, mGLRenderThread is null");
            return;
        }
        String videoPath;
        // The mute state is read once and passed with the filter, so the new video starts with the
        // current music setting.
        boolean isMute = isMusicMute();

        Bitmap bitmapFile = null;
        if (!StringUtil.isEmptyString(value)) {
            if (requiresDownload) {
                // A known network material gets its storage path from MaterialData; an unknown one
                // falls back to
                // <filesDir>/plugin/cosplaymode/download_materials/unzip/sticker/<value>.
                MaterialItem materialItem = MaterialData.getMaterialItemByValue(value);
                if (materialItem != null) {
                    videoPath = MaterialData.getNetworkMaterialStoragePath(context, materialItem);
                } else {
                    videoPath = context.getFilesDir() + File.separator + "plugin/cosplaymode/download_materials"
                                + File.separator + "unzip" + File.separator + "sticker"
                               + File.separator +value;
                }
            } else {
                videoPath = path;
                // For an imported background the value itself is the image file, decoded into a
                // bitmap, while the video path stays the given path.
                if (value.contains("plugin/cosplaymode/imported_bg_materials")) {
                    bitmapFile = BitmapFactory.decodeFile(value);
                }
            }
        } else {
            // An empty value sends the raw path with no bitmap.
            videoPath = path;
        }
        ((CosplayGLRenderThread) baseGlRenderThread).setVideoFilter(videoPath, bitmapFile, isMute);
        // Recorded only after the filter has been handed to the render thread.
        currentMaterial = value;

        // UI and app state changes are posted to the main looper, so they run on the main thread
        // whatever thread calls setMaterial.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaterialItem materialItem = MaterialData.getMaterialItemByValue(value);
                boolean hasMusic = materialItem != null && materialItem.hasMusic();

                // A null conflict param lifts the hiding set in preAttach; a material without
                // music, or one MaterialData does not know, keeps AR music hidden.
                uiService.setConflictParam(FeatureId.AR_MUSIC,
                        hasMusic ? null : new ConflictParam().hide(), FeatureId.EXTERNAL_CONFLICT);
                AppUtil.setMaterialHasMusic(hasMusic);
            }
        });

        if (CustomConfigurationUtil.isChineseZone()) {
            // Cancels a pending hide from an earlier tip so it cannot hide the tip scheduled
            // below.
            mHandler.removeMessages(0);
            // Reads the tips from the render thread after a 500 ms delay; an empty or null tip
            // hides the tip text at once.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String tipText = null;
                    if (baseGlRenderThread != null) {
                        tipText = ((CosplayGLRenderThread) baseGlRenderThread).getTips();
                    }
                    if (tipText != null && tipText.length() > 0) {
                        tipService.showTipText(tipText);
                        mHandler.sendEmptyMessageDelayed(0, 4000);
                    } else {
                        tipService.hideTipText();
                    }
                }
            }, 500);
        } else {
            Log.w(TAG, "not in China, no need to show material tips");
        }
    }

    @Override
    public void setCurrentMaterial(String path, String value) {
        // Uses the same download-or-path rule as the first-frame restore, without its empty-value
        // check.
        if (StringUtil.isEmptyString(path) && !value.contains("plugin/cosplaymode/imported_bg_materials")) {
            setMaterial(path, value, true, false);
        } else {
            setMaterial(path, value, false, false);
        }
    }

    @Override
    public String getCurrentMaterialType() {
        // Returns an empty string when no material type has been persisted.
        return persistValueWriter.readMaterialType("");
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // Base tip configuration set to always show, delivered as a toast.
        TipConfigurationBuilder tipConfigurationBuilder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return tipConfigurationBuilder.tipToast();
    }

    @Override
    protected void stepIntoPreview() {
        if (null != osgiCosplayPluginUtil) {
            Log.d(TAG, "send a cmd to close Volume");
            // On entering preview the plugin closes the volume; stepOutPreview later restores
            // sound by calling updateMuteStatus.
            osgiCosplayPluginUtil.closeVolume();
        }
    }

    @Override
    protected void stepOutPreview() {
        Log.d(TAG, "stepOutPreview");
        updateMuteStatus();
    }

    /**
     * Each subscriber only forwards its global event to the matching handler in the base class.
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged cosplayGifOrientationChangedEvent) {
        super.orientationChanged(cosplayGifOrientationChangedEvent);
    }

    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged cosplayGifGpsLocationChangedEvent) {
        super.gpsLocationChanged(cosplayGifGpsLocationChangedEvent);
    }

    @Subscribe
    public void onPreviewBlurStatus(GlobalChangeEvent.PreviewBlurStatus cosplayGifPreviewBlurStatusEvent) {
        super.previewBlurStatus(cosplayGifPreviewBlurStatusEvent);
    }
    /**
     * event bus register end.
     */
}
