/*
 * Plugs an AR gesture photo function into the camera capture flow. init inflates the material
 * guide view shown on the tips screen, prepareFunctionUi builds the introduce view with the total
 * guide view nested inside it plus a hint tip built from it, and attach registers the capture
 * handlers. For each capture, the post-capture handler takes the GL render thread's preview
 * bitmap, sets a quarter-size thumbnail, rewrites EXIF and resolves the promise, either while the
 * JPEG bytes are being saved or, if that stage never ran, once the saved path is known. Choosing a
 * material maps its path to a .glb effect for the render thread and refreshes the tip picture on
 * the GL main handler. isActive, set in attach and cleared in detach, makes late callbacks cancel
 * their promise.
 */
package com.huawei.camera2.function.argestureservice;

import com.huawei.camera.R;
import android.net.Uri;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.ConditionVariable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.argestureservice.View.IntroduceView;
import com.huawei.camera2.function.argestureservice.View.MaterialGuideView;
import com.huawei.camera2.functionbase.BaseArPhotoFunction;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import org.osgi.framework.BundleContext;

public class ARGesturePhotoService extends BaseArPhotoFunction {
    private static final String TAG = ARGesturePhotoService.class.getSimpleName();

    /**
     * Content of the hint tip; after prepareFunctionUi it holds the total guide view as its child.
     */
    private LinearLayout mGesturePhotoIntroduceView = null;
    private IntroduceView mGesturePhotoTotalGuideView = null;
    private MaterialGuideView mGesturePhotoMaterialGuideView = null;
    /**
     * Tip picture of the current material; while null, refreshHintTip keeps the material guide
     * view hidden.
     */
    private Drawable mCurrentDrawable;

    /**
     * @param bundleContext BundleContext
     */
    public ARGesturePhotoService(Context bundleContext, FunctionConfiguration configuration) {
        super(bundleContext, configuration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        Log.begin(TAG, "init");
        // Clearing the views here makes each init inflate a fresh material guide view and each
        // following prepareFunctionUi rebuild the introduce and guide views.
        mGesturePhotoIntroduceView = null;
        mGesturePhotoMaterialGuideView = null;
        mGesturePhotoTotalGuideView = null;
        tipConfiguration = null;
        activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);

        LayoutInflater inflater = (LayoutInflater) pluginContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cloned inflater uses the plugin context, so layouts and resources resolve against
        // the plugin.
        inflater = inflater.cloneInContext(pluginContext);

        if (mGesturePhotoMaterialGuideView == null) {
            mGesturePhotoMaterialGuideView = (MaterialGuideView) inflater.inflate(R.layout.layout_argestureservice_photo_material_guide, null);
            TextView mClearEffectView = mGesturePhotoMaterialGuideView.findViewById(R.id.material_clear_effect);
            Util.setLKTypeFace(AppUtil.getContext(), mClearEffectView);
            TextView mGuideView = mGesturePhotoMaterialGuideView.findViewById(R.id.tip_image_text_view);
            Util.setLKTypeFace(AppUtil.getContext(), mGuideView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            mGesturePhotoMaterialGuideView.setLayoutParams(params);
            // Starts hidden; refreshHintTip shows it only once a material with a tip picture is
            // set.
            mGesturePhotoMaterialGuideView.setVisibility(View.GONE);
        }
        mGesturePhotoMaterialGuideView.init(pluginContext, bus);
        this.userActionCallback = (UserActionService.ActionCallback) this.platformService.getService(UserActionService.class);
        this.activityLifeCycleService.addActivityResultCallback(null);
        Log.end(TAG, "init");
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();


        LayoutInflater inflater = (LayoutInflater) pluginContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater = inflater.cloneInContext(pluginContext);

        // introduce view
        if (mGesturePhotoIntroduceView == null) {
            mGesturePhotoIntroduceView = (LinearLayout) inflater.inflate(R.layout.layout_argestureservice_photo_introduce, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mGesturePhotoIntroduceView.setLayoutParams(params);
            mGesturePhotoIntroduceView.setBackground(pluginContext.getDrawable(R.drawable.tip_has_material));
        }

        // guide page
        if (mGesturePhotoTotalGuideView == null) {
            mGesturePhotoTotalGuideView = (IntroduceView) inflater.inflate(R.layout.layout_argestureservice_total_guide_view, null);
            TextView mGuideView = mGesturePhotoTotalGuideView.findViewById(R.id.ar_gesture_total_guide_view);
            Util.setLKTypeFace(AppUtil.getContext(), mGuideView);
        }
        // init runs on every prepareFunctionUi call, including when the guide view is reused.
        mGesturePhotoTotalGuideView.init(pluginContext, bus);
        // The guide view is added to the introduce view when it has no parent yet.
        if (mGesturePhotoTotalGuideView.getParent() == null) {
            mGesturePhotoIntroduceView.addView(mGesturePhotoTotalGuideView);
        }

        // Because init clears tipConfiguration, the hint tip is rebuilt once after each init and
        // reused afterwards.
        if (tipConfiguration == null) {
            tipConfiguration = initHintTipConfiguration();
        }
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        this.isActive = true;
        this.isWaitingCaptureFinished = false;
        // Handlers are registered only when the mode has a capture flow; otherwise only the flags
        // are reset.
        if (mode != null && mode.getCaptureFlow() != null) {
            mode.getCaptureFlow().addCaptureProcessCallback(captureHandler);
            mode.getCaptureFlow().addPostCaptureHandler(processJpegListener);
            mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        }
    }

    @Override
    public void detach() {
        // Cleared before super.detach so that JPEG callbacks arriving afterwards see an inactive
        // function and cancel their promise.
        isActive = false;
        super.detach();
    }

    private Mode.CaptureFlow.PostCaptureHandler processJpegListener = new Mode.CaptureFlow.PostCaptureHandler() {
        /**
         * The order ranking of the handle listener.
         *
         * @return Rank.
         */
        @Override
        public int getRank() {
            return 0;
        }
        @Override
        public void handle(final CaptureData captureData, final Promise promise) {
            // Each of the two listener stages calls close, so whichever stage runs ends this open.
            PostPictureProcessNewCallback.getInstance().open();
            PostPictureProcessNewCallback.getInstance().acquireJpeg(captureData.getJpegFileName(), new PostPictureProcessNewCallback.ProcessNormalJpegListener() {
                // A new listener is created per capture, so this flag covers one JPEG only; once
                // the byte stage has run, the saved-path stage skips the thumbnail, EXIF and
                // promise work and only hides the saving view.
                private boolean hasProcessedARGesturePhotoSavingData = false;

                @Override
                public byte[] onJpegSavingData(byte[] data) {
                    Log.begin(TAG, "onJpegSavingData");
                    hasProcessedARGesturePhotoSavingData = true;
                    PostPictureProcessNewCallback.getInstance().close();
                    // When detached, the promise is cancelled and the bytes are saved unchanged.
                    if (!isActive) {
                        promise.cancel();
                        Log.d(TAG, "ARGesturePhoto onJpegSavingData ignored, is not active");
                        Log.end(TAG, "onJpegSavingData");
                        return data;
                    }
                    Bitmap processedBitmap = null;
                    // The rendered preview frame, not the JPEG bytes, is the source for both the
                    // thumbnail and the EXIF step; the cast relies on setGlRenderThread having
                    // created a GestureGLRenderThread.
                    if (baseGlRenderThread != null) {
                        processedBitmap = ((GestureGLRenderThread)baseGlRenderThread).getPreviewBitmap();
                    }
                    if (processedBitmap != null) {
                        Log.begin(TAG, "createScaledBitmap thumbBitmap");
                        // View work is posted to the UI thread; isShowSavingView is set only
                        // inside the runnable, and only when the shutter drawable supports the
                        // loading animation.
                        if (!isShowSavingView) {
                            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                                @Override
                                public void run() {
                                    if (uiController != null && uiController != EmptyUIController.getInstance()) {
                                        if (uiController.getShutterButton().getDrawable() instanceof ModeConfiguration.ShutterButtonAnimatable) {
                                            ((ModeConfiguration.ShutterButtonAnimatable)(uiController.getShutterButton().getDrawable())).startLoading();
                                            uiController.showFullScreenView(savingView);
                                            isShowSavingView = true;
                                            Log.d(TAG, "showFullScreenView mSavingView");
                                        }
                                    }
                                }
                            });
                        }
                        // Quarter size in each dimension without filtering, so a 1920x1080 frame
                        // gives a 480x270 thumbnail; integer division drops remainders, for
                        // example 1918 / 4 = 479.
                        Bitmap thumbBitmap = Bitmap.createScaledBitmap(processedBitmap, processedBitmap.getWidth() / 4, processedBitmap.getHeight() / 4, false);
                        Log.end(TAG, "createScaledBitmap thumbBitmap");
                        captureData.setThumbnailBitmap(thumbBitmap);
                        // The promise is resolved before processExif runs, so the capture flow
                        // continues while the returned bytes are still being rewritten.
                        promise.done();
                        Log.end(TAG, "onJpegSavingData");
                        // The bytes returned here are what gets written to the file.
                        data = processExif(data, processedBitmap);
                    } else {
                        // With no rendered frame, no thumbnail is set and the original bytes are
                        // saved.
                        promise.done();
                        Log.end(TAG, "onJpegSavingData with bitmap is null");
                    }

                    return data;
                }
                @Override
                public void onJpegSavedPath(final String jpegPath, Uri uri) {
                    Log.begin(TAG, "onJpegSavedPath " + jpegPath);
                    PostPictureProcessNewCallback.getInstance().close();
                    if (!isActive) {
                        // The saving view is hidden before cancelling, so an inactive function
                        // does not leave it on screen.
                        hideSavingView();
                        promise.cancel();
                        Log.d(TAG, "onJpegSavedPath ignored, is not active");
                        Log.end(TAG, "onJpegSavedPath " + jpegPath);
                        return;
                    }
                    // Fallback for when the byte stage never ran: the thumbnail and EXIF are
                    // applied to the saved file instead of to the bytes.
                    if (!hasProcessedARGesturePhotoSavingData) {
                        Log.begin(TAG , "BitmapFactory.decodeFile " + jpegPath);
                        BitmapFactory.decodeFile(jpegPath);
                        Log.end(TAG , "BitmapFactory.decodeFile " + jpegPath);
                        Bitmap processedBitmap = null;
                        if (baseGlRenderThread != null) {
                            processedBitmap = ((GestureGLRenderThread)baseGlRenderThread).getPreviewBitmap();
                        }
                        if (processedBitmap != null) {
                            Log.begin(TAG, "createScaledBitmap thumbBitmap");
                            hideSavingView();
                            Bitmap thumbBitmap = Bitmap.createScaledBitmap(processedBitmap, processedBitmap.getWidth() / 4, processedBitmap.getHeight() / 4, false);
                            Log.end(TAG, "createScaledBitmap thumbBitmap");
                            captureData.setThumbnailBitmap(thumbBitmap);
                            promise.done();
                            // The file is rewritten in place; its result is only logged and does
                            // not affect the promise, which is already done.
                            boolean result = processExif(jpegPath, processedBitmap);
                            Log.d(TAG, "processExif success = " + result);
                        } else {
                            Log.e(TAG, "processedBitmap is null");
                            hideSavingView();
                            promise.done();
                        }
                    } else{
                        // The byte stage has already resolved the promise, so only the saving view
                        // it may have shown still needs hiding.
                        hideSavingView();
                    }

                    // Reached on every active path, this completes the loading animation that the
                    // byte stage started.
                    ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                        @Override
                        public void run() {
                            if (uiController != null && uiController != EmptyUIController.getInstance()) {
                                if (uiController.getShutterButton().getDrawable() instanceof ModeConfiguration.ShutterButtonAnimatable) {
                                    ((ModeConfiguration.ShutterButtonAnimatable)(uiController.getShutterButton().getDrawable())).completeLoading();
                                }
                            }
                        }
                    });
                    Log.end(TAG, "onJpegSavedPath " + jpegPath);
                }
            }, 10000);
        }
    };

    private TipConfiguration initHintTipConfiguration() {
        Log.d(TAG, "initHintTipConfiguration");
        return getBaseTipConfigurationBuilder().tipHint(mGesturePhotoIntroduceView, true);
    }

    @Override
    public List<UiElement> getUiElements() {
        // A single element: the material guide view on the tips screen, which is null until init
        // has run.
        return Arrays.asList(new UiElement[]{
                new UiElementImpl(
                        1, Location.TIPSSCREEN, mGesturePhotoMaterialGuideView, null, null)
        });
    }
    /**
     * Runs on glMainHandler, posted from setCurrentMaterial after the effect type has been
     * applied.
     */
    private void refreshHintTip() {
        Log.d(TAG, "refresh HintTip");
        // Hidden when there is no material or the material has no tip picture; if the tip image
        // view is missing, visibility is left unchanged.
        if ("".equals(currentMaterial) || mCurrentDrawable == null) {
            Log.d(TAG, "no materail");
            mGesturePhotoMaterialGuideView.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "materail is " + currentMaterial);
            View mTipView = mGesturePhotoMaterialGuideView.findViewById(R.id.tip_image);
            if (mTipView != null) {
                mTipView.setBackground(mCurrentDrawable);
                mGesturePhotoMaterialGuideView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public BaseGLRenderThread setGlRenderThread() {
        // This condition is handed to the render thread, and the caller blocks on it for up to
        // 2000 ms; if it is not opened in time, block returns anyway and the thread is still
        // returned.
        ConditionVariable waitGLInitCondition = new ConditionVariable(false);
        GestureGLRenderThread mGLRenderThread = new GestureGLRenderThread(context, pluginContext, getSurfaceView(),
                displayPreviewSize, waitGLInitCondition, frameUpdateListener, blackScreenService);
        mGLRenderThread.setOrientation(currentOrientation);
        // Gives the render thread the material guide view.
        mGLRenderThread.setMaterialGuideView(mGesturePhotoMaterialGuideView);
        waitGLInitCondition.block(2000);
        return mGLRenderThread;
    }

    @Override
    public boolean doInFirstFrame() {
        Log.d(TAG, "onFirstFrameUpdated");
        // If the preview flow reports that the surface update failed, this returns false before
        // any saved material is restored.
        if (mode != null &&  mode.getPreviewFlow() instanceof PreviewFlowImpl) {
            Log.d(TAG, "onSurfaceUpdated");
            if (!((PreviewFlowImpl)mode.getPreviewFlow()).onSurfaceUpdated()) {
                return false;
            }
        }

        // Restores the saved material; the saved path is passed as the effect type, which
        // setCurrentMaterial matches by substring.
        String materialvalue = persistValueWriter.readMaterial("");
        if (StringUtil.isEmptyString(materialvalue)) {
            Log.d(TAG, "value in null!");
        } else {
            String materialName = persistValueWriter.readMaterialPath("");
            setCurrentMaterial(materialName, materialvalue);
        }
        return true;
    }

    @Override
    public void setCurrentMaterial(String effectType, String materialvalue) {
        Log.d(TAG, "setMaterial " + materialvalue);
        // Without a render thread nothing is stored, so currentMaterial and mCurrentDrawable keep
        // their old values.
        if (baseGlRenderThread == null) {
            Log.d(TAG, "setMaterial ignored, mGLCosplayRenderThread is null");
            return;
        }
        // Null inputs become empty strings so that the equals and contains checks below cannot
        // throw.
        materialvalue = (materialvalue == null) ? "" : materialvalue;
        effectType = (effectType == null) ? "" : effectType;

        currentMaterial = materialvalue;

        // An empty material clears the effect; mCurrentDrawable is kept, but refreshHintTip hides
        // the view because currentMaterial is empty.
        if (currentMaterial.equals("")) {
            effectType = "";
            ((GestureGLRenderThread) baseGlRenderThread).setEffectType(effectType);
        } else {
            // Checked in order, so a path containing both "heart" and "flash" gives heart.glb;
            // "effects/weather_rain" gives weather.glb; any other path gives "" while the material
            // stays set.
            if (effectType.contains("heart")) {
                effectType = "heart.glb";
            } else if (effectType.contains("weather")) {
                effectType = "weather.glb";
            } else if (effectType.contains("flash")) {
                effectType = "flash.glb";
            } else {
                effectType = "";
            }
            // Null when no material item matches the value, which keeps the guide view hidden.
            mCurrentDrawable = ARGestureUtil.getTipPictureByValue(effectType, materialvalue);
            ((GestureGLRenderThread) baseGlRenderThread).setEffectType(effectType);
        }
        glMainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshHintTip();
            }
        });
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        Log.d(TAG, "onOrientationChanged");
        super.orientationChanged(event);
        // Either view is null until init or prepareFunctionUi has built it, hence the checks.
        ActivityUtil.runOnUiThread((Activity) context, ()->{
            if (mGesturePhotoTotalGuideView != null) {
                mGesturePhotoTotalGuideView.setViewOrientation(currentOrientation);
            }
            if (mGesturePhotoMaterialGuideView != null) {
                mGesturePhotoMaterialGuideView.setViewOrientation(currentOrientation);
            }
        });
    }

    @Subscribe
    public void onPreviewBlurStatus(GlobalChangeEvent.PreviewBlurStatus event) {
        // Forwards the blur status event to the base class.
        super.previewBlurStatus(event);
    }

    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged event) {
        // Forwards the GPS location event to the base class.
        super.gpsLocationChanged(event);
    }
}
