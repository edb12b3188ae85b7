/*
 * Adds gesture-driven AR effects to video recording on top of the shared AR video base: it builds
 * the introduction and material-guide views, creates the gesture render thread, and maps a chosen
 * material to an effect model file. The host calls init first, which inflates the material guide,
 * and prepareFunctionUi then builds the introduction hint. setGlRenderThread creates the renderer
 * that setCurrentMaterial later drives. A material change comes from setCurrentMaterial, or from
 * the persisted value at the first frame; it reaches the render thread and then, through the main
 * handler, refreshHintTip, which shows or hides the guide image. Orientation events from the bus
 * rotate both guide views on the UI thread.
 */
package com.huawei.camera2.function.argestureservice;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.ConditionVariable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.argestureservice.View.IntroduceView;
import com.huawei.camera2.function.argestureservice.View.MaterialGuideView;
import com.huawei.camera2.functionbase.BaseArVideoFunction;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;


public class ARGestureVideoService extends BaseArVideoFunction {
    private static final String TAG = ARGestureVideoService.class.getSimpleName();
    /**
     * Container that holds the total guide view and serves as the hint content of the tip
     * configuration.
     */
    private LinearLayout mGestureVideoIntroduceView = null ;
    private IntroduceView mGestureVideoTotalGuideView = null;
    private MaterialGuideView mGestureVideoMaterialGuideView = null;
    /**
     * Guide picture for the latest material; it survives material changes but is only shown while
     * a material is selected.
     */
    private Drawable mCurrentDrawable;

    public ARGestureVideoService(Context bundleContext, FunctionConfiguration configuration){
        super(bundleContext, configuration);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        Log.begin(TAG, "init");

        // Clears views and tip left from an earlier session, so the lazy builders below and in
        // prepareFunctionUi create fresh ones.
        mGestureVideoIntroduceView = null;
        mGestureVideoMaterialGuideView = null;
        mGestureVideoTotalGuideView = null;
        tipConfiguration = null;

        activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        LayoutInflater originalInflater = (LayoutInflater) pluginContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflater is cloned with the plugin context so the layouts resolve against that
        // context.
        LayoutInflater layoutInflater = originalInflater.cloneInContext(pluginContext);

        if (mGestureVideoMaterialGuideView == null) {
            mGestureVideoMaterialGuideView = (MaterialGuideView) layoutInflater.inflate(2130968718, null);

            TextView arGestureServiceTitleTextView = (TextView) mGestureVideoMaterialGuideView.findViewById(2131886881);
            Util.setLKTypeFace(AppUtil.getContext(), arGestureServiceTitleTextView);
            TextView arGestureServiceTotalGuidTextView = (TextView) mGestureVideoMaterialGuideView.findViewById(R.id.ar_gesture_material_guide_text);
            Util.setLKTypeFace(AppUtil.getContext(), arGestureServiceTotalGuidTextView);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            param.gravity = Gravity.CENTER;
            mGestureVideoMaterialGuideView.setLayoutParams(param);
            // Starts hidden; refreshHintTip makes it visible only once a material and its picture
            // are set.
            mGestureVideoMaterialGuideView.setVisibility(View.GONE);
        }
        mGestureVideoMaterialGuideView.init(pluginContext, bus);

        userActionCallback = (UserActionService.ActionCallback) platformService.getService(UserActionService.class);
        activityLifeCycleService.addActivityResultCallback(null);
        Log.end(TAG, "init");
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        LayoutInflater originalInflater = (LayoutInflater) pluginContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater layoutInflater = originalInflater.cloneInContext(pluginContext);
        // Built once per session and reused by later calls, sized to fill its parent.
        if (mGestureVideoIntroduceView == null) {
            mGestureVideoIntroduceView = (LinearLayout) layoutInflater.inflate(2130968690, null);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mGestureVideoIntroduceView.setLayoutParams(param);
            mGestureVideoIntroduceView.setBackground(pluginContext.getDrawable(2131689529));
        }

        if (mGestureVideoTotalGuideView == null) {
            mGestureVideoTotalGuideView = (IntroduceView) layoutInflater.inflate(2130968872, null);

            TextView arGestureServiceTotalGuidTextView = (TextView) mGestureVideoTotalGuideView.findViewById(R.id.ar_gesture_service_getture_total_guid_text);
            Util.setLKTypeFace(AppUtil.getContext(), arGestureServiceTotalGuidTextView);
        }
        mGestureVideoTotalGuideView.init(pluginContext, bus);
        // Adds the total guide view to the introduce view when it has no parent yet.
        if (mGestureVideoTotalGuideView.getParent() == null) {
            // addView throws for a child that already has a parent, so the check lets this method
            // run more than once.
            mGestureVideoIntroduceView.addView(mGestureVideoTotalGuideView);
        }
        // Built once per session; init resets it to null so the next session wraps the new
        // introduce view.
        if (tipConfiguration == null) {
            tipConfiguration = initHintTipConfiguration();
        }
    }

    private TipConfiguration initHintTipConfiguration() {
        Log.d(TAG, "initHintTipConfiguration");
        return getBaseTipConfigurationBuilder().tipHint(mGestureVideoIntroduceView, false);
    }

    @Override
    public void attach(Mode mode) {
        // The handler is fetched ahead of the base attach, so it is already set when that call
        // runs.
        preCaptureHandler = getPreCaptureHandler();
        super.attach(mode);

    }

    @Override
    public List<UiElement> getUiElements(){
        // Returns one element that places the material guide view on the tips screen; before init
        // that view is null.
        return Arrays.asList(new UiElement[]{
                new UiElementImpl(1, Location.TIPSSCREEN, mGestureVideoMaterialGuideView, null, null)
        });
    }
    private void refreshHintTip() {
        Log.d(TAG, "refresh HintTip");
        // The guide shows only when a material is selected and a picture was found for it; if the
        // image view is missing, visibility is left unchanged.
        if (!"".equals(currentMaterial) && mCurrentDrawable != null) {
            Log.d(TAG, "materail is " + currentMaterial);
            View guidImg = mGestureVideoMaterialGuideView.findViewById(R.id.ar_gesture_material_guid_img);
            if (guidImg != null) {
                guidImg.setBackground(mCurrentDrawable);
                mGestureVideoMaterialGuideView.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(TAG, "no materail");
            mGestureVideoMaterialGuideView.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseGLRenderThread setGlRenderThread() {
        // The signal starts closed; block holds this thread until the signal is opened or 2000 ms
        // pass, and the thread is returned in both cases.
        ConditionVariable previewSignal = new ConditionVariable(false);
        GestureGLRenderThread mGLRenderThread = new GestureGLRenderThread(context, pluginContext, getSurfaceView(), displayPreviewSize, previewSignal, frameUpdateListener, blackScreenService);
        // Orientation and guide view are handed over before returning, so the renderer starts with
        // the current state.
        mGLRenderThread.setOrientation(currentOrientation);
        mGLRenderThread.setMaterialGuideView(mGestureVideoMaterialGuideView);
        previewSignal.block(2000L);
        return mGLRenderThread;
    }

    @Override
    public boolean doInFirstFrame() {
        boolean ret = true;
        Log.d(TAG, "onFirstFrameUpdated");
        // If the preview flow reports that the surface update failed, returns false before any
        // material is applied.
        if (mode != null && mode.getPreviewFlow() instanceof PreviewFlowImpl) {
            Log.d(TAG, "onSurfaceUpdated");
            if(!((PreviewFlowImpl) mode.getPreviewFlow()).onSurfaceUpdated()) {
                return false;
            }
        }
        // Restores the saved material; with nothing saved the effect is left as is and the method
        // still returns true.
        if (StringUtil.isEmptyString(persistValueWriter.readMaterial(""))) {
            Log.d(TAG, "value in null!");
        } else {
            String path = persistValueWriter.readMaterialPath("");
            String value = persistValueWriter.readMaterial("");

            setCurrentMaterial(path, value);
        }
        return ret;
    }

    @Override
    public void setCurrentMaterial(String path, String value) {
        Log.d(TAG, "setMaterial " + value);
        // Without a render thread the call is dropped, and currentMaterial keeps its old value.
        if (baseGlRenderThread == null) {
            Log.d(TAG, "setMaterial ignored, mGLCosplayRenderThread is null");
            return;
        }
        // Null inputs become empty strings so the comparisons and contains checks below cannot
        // throw.
        if (value == null) {
            value = "";
        }
        if (path == null) {
            path = "";
        }
        String filePath = "";

        currentMaterial = value;
        // An empty value clears the effect by passing an empty file path.
        if (currentMaterial.equals("")) {
            ((GestureGLRenderThread)baseGlRenderThread).setEffectType(filePath);
        } else {
            // The first matching keyword wins, so a path such as "a/heart_flash" maps to
            // heart.glb; a path with none of the keywords gives an empty file path.
            if (path.contains("heart")) {
                filePath = "heart.glb";
            } else if (path.contains("weather")) {
                filePath = "weather.glb";
            } else if (path.contains("flash")) {
                filePath = "flash.glb";
            } else {
                filePath = "";
            }
            // The picture is looked up from the chosen file and material name and kept for
            // refreshHintTip.
            mCurrentDrawable = ARGestureUtil.getTipPictureByValue(filePath, currentMaterial);
            ((GestureGLRenderThread)baseGlRenderThread).setEffectType(filePath);
        }
        // The refresh is posted to mainHandler so the view changes run on that handler's thread,
        // not the caller's.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshHintTip();
            }
        });
    }
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        Log.d(TAG, "onOrientationChanged: " + event.getOrientationChanged());
        // The base handler runs first; the views then read currentOrientation on the UI thread.
        super.orientationChanged(event);
        ActivityUtil.runOnUiThread((Activity) context, () -> {
            // Each view is checked because the total guide is only built in prepareFunctionUi and
            // init resets both.
            if (mGestureVideoTotalGuideView != null) {
                mGestureVideoTotalGuideView.setViewOrientation(currentOrientation);
            }
            if (mGestureVideoMaterialGuideView != null) {
                mGestureVideoMaterialGuideView.setViewOrientation(currentOrientation);
            }

        });
    }

    /**
     * This handler and the next only forward their bus events to the base class.
     */
    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged event) {
        super.gpsLocationChanged(event);
    }

    @Subscribe
    public void onPreviewBlurStatus(GlobalChangeEvent.PreviewBlurStatus event) {
        super.previewBlurStatus(event);
    }
}
