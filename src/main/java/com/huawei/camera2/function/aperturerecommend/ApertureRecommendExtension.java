/*
 * Shows a bubble tip that points at the wide-aperture button whenever an external recommendation
 * service reports a result. init first checks that the back camera supports big aperture. It then
 * collects the platform services, registers the lifecycle and black-screen callbacks, and starts
 * the RecSysClient with recommendListener, and every activity resume asks that client for a fresh
 * result. A recommendation waits one second on the main thread, then shows the bubble only if the
 * extension is attached to a mode and the button is visible. The bubble is hidden on pause, on
 * entering black screen, when a capture starts and on detach, and isAttached is the flag that
 * attach and detach share with the delayed check.
 */
package com.huawei.camera2.function.aperturerecommend;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.SwitchWideApertureService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.element.BubbleTipsView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import android.content.Context;

public class ApertureRecommendExtension extends FunctionBase {

    private static final String TAG = ApertureRecommendExtension.class.getSimpleName();

    /**
     * Created lazily in init, and only when the back camera supports big aperture, so it can stay
     * null for the whole lifetime; onResume and destroy therefore check it before use.
     */
    private IRecSysClient recSysClient;
    private TipsPlatformService tipService;
    /**
     * Bound to the main looper so that the delayed recommendation work touches views on the UI
     * thread. The recommendation callback comes from an AIDL stub and may run on a binder thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Inflated on the first recommendation inside initApertureRecommendView and null before that,
     * which is why every hide path checks it first.
     */
    private BubbleTipsView apertureRecommendView;
    private ActivityLifeCycleService activityLifeCycleService;
    private BlackScreenService blackScreenService;
    private TouchEventService touchEventService;
    private SwitchWideApertureService.SwitchWideApertureCallback switchWideApertureCallback;
    /**
     * True only between attach and detach. It is read when the delayed runnable runs, not when it
     * is posted.
     */
    private boolean isAttached = false;

    private IRecSysClient.RecommendListener recommendListener = new IRecSysClient.RecommendListener() {
        @Override
        public void onRecommend() {
            Log.d(TAG, "onRecommend");
            // isAttached is tested inside run after the 1000 ms delay, so a detach during that
            // second still suppresses the bubble.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onRecommend run");
                    if (!isAttached) {
                        Log.d(TAG, "current mode should not recommend");
                        return;
                    }
                    //Make sure the aperture button is visible, so check it again
                    View apertureView = getWideApertureTextView();
                    // The button can be hidden or absent by the time the delay ends, for example
                    // after a mode or camera change. The bubble is built and shown only if the
                    // button is currently VISIBLE.
                    if (null != apertureView && apertureView.getVisibility() == View.VISIBLE) {
                        // The layout is recomputed on every recommendation, so the arrow follows
                        // the button's current screen position.
                        initApertureRecommendView();
                        apertureRecommendView.show();
                        Util.broadcastRecommendEngine(context, "Recommended");
                    } else {
                        Log.d(TAG, "wide aperture view is not show,not recommend");
                    }
                }
            }, 1000);
        }
    };

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            Log.d(TAG, "lifeCycleCallback onResume ");
            // A resume triggers a new recognition request. RecSysClient drops it if its handler
            // thread is not running or if a request is already queued.
            if (null != recSysClient) {
                recSysClient.requestResult();
            } else {
                Log.d(TAG, "recSysClient is null not request");
            }
        }

        @Override
        public void onPause() {
            Log.d(TAG, "lifeCycleCallback onPause ");
            if (null != apertureRecommendView) {
                apertureRecommendView.hide();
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

    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            Log.d(TAG, "blackScreenStateCallback : enter");
            if (null != apertureRecommendView) {
                apertureRecommendView.hide();
            }
        }

        @Override
        public void onExit() {
            Log.d(TAG, "blackScreenStateCallback : exit");
        }
    };

    public ApertureRecommendExtension(Context bundleContext, FunctionConfiguration configuration) {
        super(bundleContext, configuration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        Log.d(TAG, "init");
        super.init(environment);
        // Returning here skips every service lookup and the client start. On devices without
        // big-aperture support no callbacks are registered and recSysClient stays null.
        if(!isAvailable(CameraUtil.getBackCameraCharacteristics())) {
            Log.d(TAG, "not support wide aperture");
            return;
        }
        tipService = platformService.getService(TipsPlatformService.class);
        activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        if (null != activityLifeCycleService) {
            activityLifeCycleService.addCallback(lifeCycleCallback);
        }
        touchEventService = platformService.getService(TouchEventService.class);
        blackScreenService = platformService.getService(BlackScreenService.class);
        if (null != blackScreenService) {
            blackScreenService.addCallback(blackScreenStateCallback);
        }
        switchWideApertureCallback = (SwitchWideApertureService.SwitchWideApertureCallback) platformService.getService(SwitchWideApertureService.class);

        //start service
        if (null == recSysClient) {
            Log.d(TAG, "new recSysClient");
            // The client binds through the application context rather than the activity context.
            recSysClient = new RecSysClient(context.getApplicationContext());
        }

        // Starts the client's handler thread and binds the service. Results come back
        // asynchronously through recommendListener.
        recSysClient.startRecService(recommendListener);
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy");
        super.destroy();
        //stop service
        if (null != recSysClient) {
            // Unbinds and stops the client's thread. Later requestResult calls from onResume are
            // ignored because the client's handler is then null.
            recSysClient.stopRecService();
        }
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        Log.d(TAG, "attach");
        isAttached = true;
        // Any capture start in the attached mode hides a visible bubble so that it does not remain
        // over the shot.
        mode.getCaptureFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                Log.d(TAG, "onCaptureStarted");
                if (null != apertureRecommendView) {
                    apertureRecommendView.hide();
                }
            }
        });
    }

    @Override
    public void detach() {
        super.detach();
        Log.d(TAG, "detach");
        // Clearing the flag makes a recommendation runnable that is still pending return without
        // showing anything.
        isAttached = false;
        if (null != apertureRecommendView) {
            apertureRecommendView.hide();
        }
    }

    /**
     * Sizes and positions the bubble so that its arrow sits under the horizontal centre of the
     * wide-aperture button, then sets the tip text. It assumes context is an Activity and gives up
     * if context or the button is missing.
     */
    private void initApertureRecommendView() {
        if (context == null) {
            return;
        }

        if (null == apertureRecommendView) {
            apertureRecommendView = (BubbleTipsView) View.inflate(context, R.layout.bubble_tips_layout, null);
        }

        TextView wideApertureButton = getWideApertureTextView();
        if (null == wideApertureButton) {
            Log.d(TAG, "wideApertureButton == null");
            return;
        }
        int[] location = new int[2];
        // Fills location with the button's screen x in [0] and screen y in [1]. The x value drives
        // the arrow placement below.
        wideApertureButton.getLocationOnScreen(location);

        Log.d(TAG, "location on screen,x:" + location[0] + " y:" + location[1]);

        int bubbleLeftMargin = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.pro_lock_tips_margin));
        int bubbleBottomMargin = UIUtil.getMainViewPageHeight((Activity) context) - location[1] - UIUtil.get4To3PreviewMarginBottom((Activity) context);
        bubbleBottomMargin = AppUtil.getDimensionPixelSize(R.dimen.pro_lock_tips_margin_bottom);
        Log.d(TAG, "bubbleBottomMargin == " + bubbleBottomMargin);


        //middle of the wideApertureButton is arrow's position
        int wideApertureButtonWidth = wideApertureButton.getWidth();
        int arrowWidth = AppUtil.getDimensionPixelSize(R.dimen.recommend_array_width);
        // Centres the arrow under the button, measured from the bubble's left margin. For example,
        // with x=500, button width 100, arrow width 20 and left margin 40, the result is 500 + 40
        // - 40 = 500, which is then passed through getRestrictedRecommendtipsArrowMargin before
        // use.
        int arrowLeftMargin = location[0] + (wideApertureButtonWidth - arrowWidth) / 2 - bubbleLeftMargin;
        int restrictedArrowLeftMargin = UIUtil.getRestrictedRecommendtipsArrowMargin(arrowLeftMargin);
        Log.d(TAG, "arrowLeftMargin == " + restrictedArrowLeftMargin);
        // Passes the tips and touch services to the bubble before its layout is set up.
        apertureRecommendView.initServices(tipService, touchEventService);
        apertureRecommendView.initLayout(restrictedArrowLeftMargin, bubbleLeftMargin, bubbleBottomMargin);
        apertureRecommendView.setTips(context.getString(R.string.wide_aperture_recommend_tips_no_hyperlink));
        // The margin is measured from the screen's left edge, so the layout is forced to
        // left-to-right to keep the arrow placement the same under right-to-left locales.
        apertureRecommendView.getRecommendTipsLayout().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


    }

    /**
     * Looks up the button in the activity's current view hierarchy. It returns null when context
     * is null or the id is not present in the current layout.
     */
    private TextView getWideApertureTextView() {
        if (context == null) {
            return null;
        }

        return (TextView) ((Activity) context).findViewById(R.id.wide_aperture_icon);
    }

    /**
     * Returns true only when the vendor big-aperture characteristic is present and equals 1. Null
     * characteristics or a missing key both give false.
     */
    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.e(TAG, "SilentCameraCharacteristics is null");
            return false;
        }
        Byte support = characteristics.get(CameraCharacteristicsEx.HUAWEI_BIG_APERTURE_SUPPORTED);
        return support != null && support == 1;
    }
}
