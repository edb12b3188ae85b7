/*
 * Shows a bubble tip next to the light-spot or light-effect control when a recommendation client
 * reports a type. The bubble is hidden again on pause, on entering the black screen, when a
 * capture starts, and on detach. Results arrive through the listener registered in attach and are
 * stored under synchronization, and the show runnable is posted to a main-looper handler,
 * replacing any pending post. The runnable checks the attached flag, the type and the anchor's
 * visibility, then lays the bubble out from the anchor's on-screen position. Services are fetched
 * in init only when the back camera supports light spot or effect, attach and detach set and clear
 * the listener and the attached flag, and destroy releases the client manager.
 */
package com.huawei.camera2.function.portraitrecommend;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LayoutDirection;
import android.view.View;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.external.controller.HwPortraitRecommendedClientManager;
import com.huawei.camera2.api.external.controller.PortraitRecommendedClientManager;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.element.BubbleTipsView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

import android.content.Context;

public class PortraitRecommendExtension extends FunctionBase {
    private static final String TAG = PortraitRecommendExtension.class.getSimpleName();
    private ActivityLifeCycleService activityLifeCycleService;
    private BlackScreenService blackScreenService;
    /**
     * Bound to the main looper, so the bubble is always built and shown on the UI thread,
     * whichever thread delivers the recommendation result.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only through the synchronized accessors below; it is true between attach
     * and detach, and the runnable checks it so a show that runs after detach does nothing.
     */
    private boolean isAttached = false;
    /**
     * The last type reported by the client; the runnable and getRotateView match it ignoring case,
     * while initPortraitRecommendView matches it exactly when choosing layout, direction and
     * margin.
     */
    private String recommendType = null;
    /**
     * Inflated on the first show and then reused; the layout chosen at inflation is kept even if
     * later results name the other type.
     */
    private BubbleTipsView portraitRecommendView;
    private TouchEventService touchEventService;
    private TipsPlatformService tipService;
    /**
     * Its guards each return without showing anything, checked in this order: detached, null or
     * empty type, anchor missing or not visible, and type that is neither "lightspot" nor
     * "lighteffect".
     */
    private Runnable mShowPotraitRecomendViewRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "onRecommend run");
            // This local shadows the field of the same name, and its value comes from the
            // synchronized getter.
            boolean isAttached = getAttached();
            Log.i(TAG, "isAttached is " + isAttached);
            if (!isAttached) {
                Log.d(TAG, "not recommend,PortraitRecommendExtension has detached");
                return;
            }
            String recommendType = getRecommendType();
            if (TextUtils.isEmpty(recommendType)) {
                Log.e(TAG, "not recommend,recommend type is null");
                return;
            }
            View rotateButton = getRotateView(recommendType);
            // The bubble is only shown while its anchor is on screen.
            if (rotateButton == null || rotateButton.getVisibility() != View.VISIBLE) {
                Log.d(TAG, "not recommend,lighteffect or lightspot view is not show");
                return;
            }
            String tips;
            if ("lightspot".equalsIgnoreCase(recommendType)) {
                Log.i(TAG, "portrait recommend type is lightspot");
                tips = PortraitRecommendExtension.this.context.getString(2131428189);
            } else if ("lighteffect".equalsIgnoreCase(recommendType)) {
                Log.i(TAG, "portrait recommend type is lighteffect");
                tips = PortraitRecommendExtension.this.context.getString(2131428188);
            } else {
                Log.e(TAG, "not recommend, recommend type is invalid!!");
                return;
            }
            // The layout is recomputed on every show because the anchor's screen position is read
            // anew each time.
            initPortraitRecommendView(rotateButton, tips);
            portraitRecommendView.show();
        }
    };
    /**
     * The type is stored before posting, so the runnable reads the newest value; removing any
     * pending post first means a burst of results leads to one show, for the last type.
     */
    private PortraitRecommendedClientManager.RecommendResultListener recommendListener =
            new PortraitRecommendedClientManager.RecommendResultListener() {
        @Override
        public void onRecommendResultReceived(String recommendType) {
            Log.d(TAG, "onRecommendResultReceived, recommendType is " + recommendType);
            setRecommendType(recommendType);
            handler.removeCallbacks(mShowPotraitRecomendViewRunnable);
            handler.post(mShowPotraitRecomendViewRunnable);
        }
    };
    /**
     * Only onPause acts, hiding the bubble; the other callbacks just log.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            Log.d(TAG, "lifeCycleCallback onResume ");
        }

        @Override
        public void onPause() {
            Log.d(TAG, "lifeCycleCallback onPause ");
            if (portraitRecommendView != null) {
                portraitRecommendView.hide();
            }
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "lifeCycleCallback onDestroy()");
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            Log.d(TAG, "lifeCycleCallback onWindowFocusChanged(): " + hasFocus);
        }
    };
    /**
     * Entering the black screen hides the bubble; exiting does not bring it back.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback =
            new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            Log.d(TAG, "blackScreenStateCallback : enter");
            if (portraitRecommendView != null) {
                portraitRecommendView.hide();
            }
        }

        @Override
        public void onExit() {
            Log.d(TAG, "blackScreenStateCallback : exit");
        }
    };

    public PortraitRecommendExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        Log.d(TAG, "init");
        super.init(environment);
        // When the back camera supports neither feature, no services are fetched and no callbacks
        // are registered, so tipService and touchEventService stay null; attach still runs and
        // registers the listener.
        if (!isAvailable(CameraUtil.getBackCameraCharacteristics())) {
            Log.d(TAG, "not support light spot or  light effect");
            return;
        }
        tipService = platformService.getService(TipsPlatformService.class);
        this.activityLifeCycleService = this.platformService.getService(ActivityLifeCycleService.class);
        if (this.activityLifeCycleService != null) {
            this.activityLifeCycleService.addCallback(this.lifeCycleCallback);
        }
        this.touchEventService = this.platformService.getService(TouchEventService.class);
        this.blackScreenService = this.platformService.getService(BlackScreenService.class);
        if (this.blackScreenService != null) {
            this.blackScreenService.addCallback(this.blackScreenStateCallback);
        }
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        if (this.context != null) {
            // The listener is set before the portrait user event is reported, so any result
            // delivered after the report reaches it.
            HwPortraitRecommendedClientManager
                    .getInstance(this.context.getApplicationContext())
                    .setRecommendResultListener(this.recommendListener);
            HwPortraitRecommendedClientManager
                    .getInstance(this.context.getApplicationContext())
                    .reportUserEvent("com.huawei.camera.intent.action.Portrait");
        }
        // A new capture callback is added on each attach; it hides the bubble whenever a capture
        // starts.
        mode.getCaptureFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp,
                    long frameNumber) {
                Log.d(PortraitRecommendExtension.TAG, "onCaptureStarted");
                if (portraitRecommendView != null) {
                    portraitRecommendView.hide();
                }
            }
        });
        // Set last; until then a posted show returns at its first guard.
        setAttached(true);
    }

    @Override
    public void detach() {
        // Clears the listener and finishes the client, drops any pending show, hides the bubble,
        // and finally clears the flag so a show still running after this returns early.
        super.detach();
        if (this.context != null) {
            Log.i(TAG, "reset recommendListener");
            HwPortraitRecommendedClientManager
                    .getInstance(this.context.getApplicationContext())
                    .setRecommendResultListener(null);
            HwPortraitRecommendedClientManager.getInstance(this.context.getApplicationContext()).finish();
        }
        this.handler.removeCallbacks(this.mShowPotraitRecomendViewRunnable);
        if (this.portraitRecommendView != null) {
            this.portraitRecommendView.hide();
        }
        setAttached(false);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Releases the shared client manager through its destory method; detach only clears the
        // listener and calls finish.
        if (this.context != null) {
            HwPortraitRecommendedClientManager
                    .getInstance(this.context.getApplicationContext()).destory();
        }
    }

    /**
     * Synchronized on this instance, so the flag and type written in attach, detach and the
     * listener are seen by the runnable whatever thread each runs on.
     */
    private synchronized void setAttached(boolean flag) {
        Log.i(TAG, "set isAttached is " + flag);
        this.isAttached = flag;
    }

    private synchronized boolean getAttached() {
        Log.i(TAG, "get isAttached is " + this.isAttached);
        return this.isAttached;
    }

    private synchronized String getRecommendType() {
        return this.recommendType;
    }

    private synchronized void setRecommendType(String type) {
        this.recommendType = type;
    }

    /**
     * Inflates the mirrored layout only for a right-to-left light-spot tip, and sets the bubble's
     * direction to right-to-left only for a light-effect tip in a right-to-left locale.
     */
    private void initPortraitRecommendView(View anchorView, String tips) {
        if (this.context != null) {
            boolean isRtl = this.context.getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL;
            if (this.portraitRecommendView == null) {
                if (isRtl && "lightspot".equals(getRecommendType())) {
                    this.portraitRecommendView = (BubbleTipsView) View.inflate(this.context,
                            2130968640, null);
                } else {
                    this.portraitRecommendView = (BubbleTipsView) View.inflate(this.context,
                            2130968639, null);
                }
            }
            // With a null anchor the view may already be inflated but keeps its previous layout
            // and text.
            if (anchorView == null) {
                Log.d(TAG, "rotateButton == null");
                return;
            }
            int potraitRecommendTipsMarginBottom = AppUtil.getDimensionPixelSize(2131362778);
            int potraitRecommendTipsSliderMarginLeft;
            // The left margin differs per type and is passed through toBaseDimension; only an
            // exact "lightspot" takes the first branch.
            if ("lightspot".equals(getRecommendType())) {
                potraitRecommendTipsSliderMarginLeft = AppUtil.toBaseDimension(
                        AppUtil.getDimensionPixelSize(2131362808));
            } else {
                potraitRecommendTipsSliderMarginLeft = AppUtil.toBaseDimension(
                        AppUtil.getDimensionPixelSize(2131362807));
            }
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            Log.d(TAG, "location on screen,x:" + location[0] + " y:" + location[1]);
            // Worked example for the bottom offset: page height 2000, anchor top 1500, 4:3 preview
            // bottom margin 200, anchor height 100 and tips margin 20 give 2000 − 1500 − 200 + 100
            // + 20 = 420.
            int rotateButtonViewHeight = anchorView.getHeight();
            // Distance from the bottom of the main view page up to just above the anchor view
            int potraitRecommendTipsY = UIUtil.getMainViewPageHeight((Activity) this.context) - location[1]
                    - UIUtil.get4To3PreviewMarginBottom((Activity) this.context) + rotateButtonViewHeight
                    + potraitRecommendTipsMarginBottom;
            Log.d(TAG, "bubbleBottomMargin == " + potraitRecommendTipsY);
            Log.i(TAG, "potraitRecommendTipsMarginBottom = " + potraitRecommendTipsMarginBottom);
            int sliderLocation = anchorView.getWidth();
            // Places the arrow centred on the anchor, less the slider margin: x 300, width 120,
            // dimension 40, margin 16 give 300 + (120 − 40) / 2 − 16 = 324; integer division drops
            // half a pixel on odd differences.
            int potraitRecommendTipsDownArrowX = location[0] + (sliderLocation - AppUtil.getDimensionPixelSize(
                    2131362805)) / 2
                    - potraitRecommendTipsSliderMarginLeft;
            // Only this restricted value, not the raw one, is given to initLayout.
            int potraitRecommendTipsDownArrowX2 = UIUtil.getRestrictedRecommendtipsArrowMargin(
                    potraitRecommendTipsDownArrowX);
            Log.d(TAG, "arrowLeftMargin == " + potraitRecommendTipsDownArrowX2);
            if (isRtl && "lighteffect".equals(getRecommendType())) {
                this.portraitRecommendView.setLayoutDirection(LayoutDirection.RTL);
            } else {
                this.portraitRecommendView.setLayoutDirection(LayoutDirection.LTR);
            }
            // Services are passed again on each show; they are null when init returned early.
            this.portraitRecommendView.initServices(this.tipService, touchEventService);
            this.portraitRecommendView.initLayout(potraitRecommendTipsDownArrowX2, potraitRecommendTipsSliderMarginLeft, potraitRecommendTipsY);
            this.portraitRecommendView.setTips(tips);
        }
    }

    /**
     * Returns null for a null context or an unrecognised type; the cast requires the context to be
     * an Activity, or it throws ClassCastException.
     */
    private View getRotateView(String tipsType) {
        View rotateButtonView = null;
        if (this.context != null) {
            if ("lightspot".equalsIgnoreCase(tipsType)) {
                rotateButtonView = ((Activity) this.context).findViewById(R.id.feature_bokehspot);
            } else if ("lighteffect".equalsIgnoreCase(tipsType)) {
                rotateButtonView = ((Activity) this.context).findViewById(R.id.feature_lighteffect);
            }
        }
        return rotateButtonView;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        // init calls this with the back camera's characteristics to decide whether to set up
        // services and callbacks.
        return CameraUtil.isLightSpotOrEffectAvailable(silentCameraCharacteristics);
    }
}
