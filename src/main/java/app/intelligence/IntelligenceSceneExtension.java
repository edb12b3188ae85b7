/*
 * Shows the scene the camera reports for each preview frame as an icon and a timed text tip, and
 * tags still captures with that scene. Preview results reach updateScene through captureCallback,
 * where the high byte of the reported value becomes currentScene. While attached, every queued
 * task on the main-looper handler is dropped and a RefreshUiRunnable is posted. attach turns scene
 * reporting on and adds the views, and detach turns it off and posts HideSceneRunnable;
 * prepareFunctionUi must have built sceneIcon and sceneTips before attach adds them. A visible tip
 * is hidden by a touch outside both views, by a capture start, or by entering the black screen.
 */
package app.intelligence;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import app.camera.halffold.LogUtil;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.function.intelligencescene.IntelligenceSceneView;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SmartAssistantUtil;

import java.util.HashMap;
import java.util.Locale;

public final class IntelligenceSceneExtension extends FunctionBase {
    /**
     * Looked up in init; it stays null when the platform has no such service, and then touches
     * never hide the tip.
     */
    private TouchEventService touchService;
    /**
     * Looked up in init; when it is absent, entering the black screen is never observed.
     */
    private BlackScreenService blackScreenService;
    /**
     * Built once in prepareFunctionUi and reused over every attach/detach cycle; null until then,
     * as is sceneTips.
     */
    SceneIconView sceneIcon;
    SceneTipsView sceneTips;
    /**
     * Set in attach and cleared in detach; updateScene records a scene change either way, but
     * posts UI refreshes only while this is true.
     */
    private boolean attached = false;
    /**
     * Masked scene id (high byte only), or -1 before any result since the last attach; -1 has no
     * entry in either map, so getSceneText returns its sentinel and no tip appears.
     */
    int currentScene = -1;
    /**
     * Read by refreshSceneTips, which shows the tip again for the new scene when this is true.
     */
    boolean tipsShowing = false;
    /**
     * Gates hiding on touch-down and on capture start; hideTips clears it.
     */
    boolean tipsVisible = false;
    /**
     * Bound to the main looper, so every view change posted here runs on the UI thread;
     * updateScene, detach and black-screen entry clear its whole queue, which also cancels a
     * pending timed hide from showTips.
     */
    Handler handler;

    /**
     * Registered on the preview flow in attach, so every completed preview frame is checked for a
     * scene change.
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            IntelligenceSceneExtension.updateScene(IntelligenceSceneExtension.this, result);
        }
    };
    /**
     * Registered on the capture flow in attach and removed in detach; it adds currentScene to the
     * parameters of each capture.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            // Fixed rank that the capture flow uses to place this handler among its other
            // pre-capture handlers.
            return 115;
        }

        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            StringBuilder builder = new StringBuilder();
            builder.append("current scene = ");
            FeatureConflictUtil.appendAndDebugLog(builder,
                    IntelligenceSceneExtension.this.currentScene, "IntelligenceSceneExtension");
            // The value is the decimal form of the masked id: 0x0300 becomes "768", and "-1" is
            // sent when no scene has been seen since attach.
            parameter.addParameter("sceneRecognition",
                    String.valueOf(IntelligenceSceneExtension.this.currentScene));
            // Completing the promise lets the capture flow continue past this handler.
            promise.done();
        }
    };
    private TouchEventService.TouchListener touchListener = new TouchEventService.TouchListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent event) {
            // Hides only on a touch-down outside both the tip and the icon while the tip is
            // visible; a touch-down on either view keeps the tip.
            if (IntelligenceSceneExtension.this.tipsVisible
                    && IntelligenceSceneExtension.isTouchOutsideTips(IntelligenceSceneExtension.this, IntelligenceSceneExtension.this.sceneTips, event)
                    && IntelligenceSceneExtension.isTouchOutsideTips(IntelligenceSceneExtension.this, IntelligenceSceneExtension.this.sceneIcon, event)) {
                Log.debug("IntelligenceSceneExtension", "touch down event outside tips");
                // The hide is posted to the main-looper handler instead of being run in the
                // listener, so the view change happens on the UI thread.
                IntelligenceSceneExtension.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        IntelligenceSceneExtension.hideTips(IntelligenceSceneExtension.this);
                    }
                });
            }
        }
    };
    /**
     * Entering the black screen drops pending UI work and hides the scene; nothing is restored on
     * exit.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            IntelligenceSceneExtension.onBlackScreenEnter(IntelligenceSceneExtension.this);
        }

        @Override
        public void onExit() {
        }
    };

    // scene id -> icon drawable; the taboo icons configuration can leave some scenes out
    static HashMap iconResIdByScene = new HashMap<Integer, Integer>(30) {
        {
            put(0x0100, 2131231967);
            put(0x0200, 2131231968);
            put(0x0300, 2131231969);
            put(0x0400, 2131231972);
            put(0x0500, 2131231962);
            put(0x0600, 2131231961);
            put(0x0700, 2131231966);
            put(0x0800, 2131231970);
            put(0x0900, 2131231964);
            put(0x0A00, 2131231973);
            put(0x0B00, 2131231971);
            // Bit 0x2 of the taboo configuration removes scene 0x0C00 and bit 0x1 removes 0x0D00;
            // the configuration is read once, when the class is initialized, so later changes to
            // it do not reach this map.
            if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 0x00000002) != 0x00000002) {
                put(0x0C00, 2131231959);
            }
            if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 0x00000001) != 0x00000001) {
                put(0x0D00, 2131231960);
            }
            put(0x0E00, 2131231963);
            put(0x0F00, 2131231965);
        }
    };
    // scene id -> scene name string, filtered the same way as the icons
    private static HashMap textResIdByScene = new HashMap<Integer, Integer>(30) {
        {
            put(0x0100, 2131887673);
            put(0x0200, 2131887662);
            put(0x0300, 2131887676);
            put(0x0400, 2131887679);
            put(0x0500, 2131887667);
            put(0x0600, 2131887666);
            put(0x0700, 2131887672);
            put(0x0800, 2131887677);
            put(0x0900, 2131887670);
            put(0x0A00, 2131887681);
            put(0x0B00, 2131887678);
            // A scene left out of this map makes getSceneText return its sentinel, so showTips
            // shows nothing for that scene.
            if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 0x00000001) != 0x00000001) {
                put(0x0D00, 2131887665);
            }
            if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 0x00000002) != 0x00000002) {
                put(0x0C00, 2131887664);
            }
            put(0x0E00, 2131887669);
            put(0x0F00, 2131887671);
        }
    };

    public IntelligenceSceneExtension(FunctionConfiguration configuration) {
        // No function-specific argument goes to the base class; the handler exists before attach
        // registers any callback that posts to it.
        super(null, configuration);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Called for each completed preview result; a result without the scene key changes nothing.
     */
    static void updateScene(IntelligenceSceneExtension extension, CaptureResult result) {
        Integer scene = result.get(CaptureResultKeys.smartSuggestScene);
        if (scene != null) {
            // Only the high byte identifies the scene, so values that differ only in the low byte
            // count as one scene: 0x0312 and 0x03A0 both give 0x0300.
            int newScene = (scene & 0xFF00);
            if (extension.currentScene != newScene) {
                FeatureConflictUtil.appendAndDebugLog(
                        androidx.constraintlayout.solver.MessageJoin.builderOf("scene has changed, new scene is: ", newScene, " old scene is: "),
                        extension.currentScene, "IntelligenceSceneExtension");
                // The new scene is stored even while detached, but attach resets it to -1.
                extension.currentScene = newScene;
                if (extension.attached) {
                    // Clearing the queue first means only the latest scene's refresh runs, and any
                    // pending timed hide is cancelled before RefreshUiRunnable redraws.
                    extension.handler.removeCallbacksAndMessages(null);
                    extension.handler.post(new RefreshUiRunnable(extension));
                }
            }
        }
    }

    /**
     * Needs sceneTips built by prepareFunctionUi; with no tips view, or no text for currentScene,
     * it leaves the UI untouched.
     */
    static void showTips(IntelligenceSceneExtension extension) {
        if (extension.sceneTips != null) {
            String sceneText = extension.getSceneText();
            if (!"illegal_string".equals(sceneText)) {
                extension.sceneTips.setText(sceneText);
                extension.sceneTips.setVisibility(View.VISIBLE);
                // The tip hides itself after 3000 ms, unless the handler queue is cleared first,
                // as a scene change does.
                extension.handler.postDelayed(new HideTipsRunnable(extension), 3000L);
            }
        }
    }

    /**
     * Refreshes the scene tips after the scene changed: a tip that was showing (and was just
     * hidden by the refresh) is shown again with the text of the new scene.
     */
    static void refreshSceneTips(IntelligenceSceneExtension extension) {
        if (extension.tipsShowing) {
            showTips(extension);
        }
    }

    /**
     * Compares the raw screen coordinates of the touch with the rectangle the view reports.
     * Returns true only for an ACTION_DOWN outside a non-null rectangle, so a missing view, a
     * missing rectangle or any other action all count as inside.
     */
    static boolean isTouchOutsideTips(IntelligenceSceneExtension extension, IntelligenceSceneView v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && v != null) {
            RectF tipsRect = v.getTipsLocation();
            float rawX = ev.getRawX();
            float rawY = ev.getRawY();
            if (tipsRect != null && !tipsRect.contains(rawX, rawY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing, and leaves tipsVisible unchanged, when the tips view has not been built.
     */
    static void hideTips(IntelligenceSceneExtension extension) {
        if (extension.sceneTips != null) {
            extension.tipsVisible = false;
            extension.sceneTips.setVisibility(View.GONE);
        }
    }

    /**
     * Same cleanup as the end of detach: queued refreshes and timed hides are dropped, then
     * HideSceneRunnable is posted.
     */
    static void onBlackScreenEnter(IntelligenceSceneExtension extension) {
        extension.handler.removeCallbacksAndMessages(null);
        extension.handler.post(new HideSceneRunnable(extension));
    }

    /**
     * Returns the literal "illegal_string" as a sentinel that showTips checks for; any scene
     * missing from textResIdByScene, including -1, takes that path.
     */
    final String getSceneText() {
        String format = "";
        if (!textResIdByScene.containsKey(currentScene)) {
            Log.debug("IntelligenceSceneExtension", "get illegal string, not show tips");
            return "illegal_string";
        } else {
            // The raw map needs a cast here; a key mapped to null is logged as an error instead of
            // being formatted.
            Integer resId = (Integer) textResIdByScene.get(currentScene);
            if (resId == null) {
                Log.error("IntelligenceSceneExtension", "string resource system error.");
                return "illegal_string";
            } else {
                // The prompt resource serves as the format pattern and the scene name as its
                // argument, applied with Locale.ENGLISH rather than the device locale.
                String promptString = context.getResources().getString(2131887682);
                String sceneTextStr = context.getResources().getString(resId);
                format = String.format(Locale.ENGLISH, promptString, sceneTextStr);
                return format;
            }
        }
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        this.attached = true;
        // Scene state restarts at -1 on every attach, so the first result afterwards always counts
        // as a change and triggers a refresh.
        this.currentScene = -1;
        if (this.mode != null) {
            // Scene reporting is switched on by writing 1 for both preview and still capture, and
            // a preview capture with no callback is then issued.
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.smartSuggestEnable, (byte) 1);
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.smartSuggestEnable, (byte) 1);
            this.mode.getPreviewFlow().capture(null);
        }
        // Callbacks go on the mode passed in; every completed preview frame goes to updateScene.
        mode.getPreviewFlow().addCaptureCallback(this.captureCallback);
        // When a still capture starts, a visible tip is hidden, with the change posted to the
        // main-looper handler.
        mode.getCaptureFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
                Log.debug("IntelligenceSceneExtension", "onCaptureStarted");
                if (IntelligenceSceneExtension.this.tipsVisible) {
                    IntelligenceSceneExtension.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            IntelligenceSceneExtension.hideTips(IntelligenceSceneExtension.this);
                        }
                    });
                }
            }
        });
        mode.getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
        // The views come from prepareFunctionUi, which has to run before attach.
        this.uiService.addViewIn(this.sceneIcon, Location.INTELLIGENCE_AREA);
        this.uiService.addViewIn(this.sceneTips, Location.INTELLIGENCE_AREA);
    }

    @Override
    public void detach() {
        Log.debug("IntelligenceSceneExtension", "detach");
        // The pre-capture handler is removed first, so later captures are no longer tagged with
        // the scene.
        if (this.mode != null) {
            this.mode.getCaptureFlow().removePreCaptureHandler(this.preCaptureHandler);
        }
        // Cleared before reporting is turned off, so results that still arrive no longer post UI
        // refreshes.
        this.attached = false;
        if (this.mode != null) {
            // Reverses attach by writing 0 to the same key on both flows.
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.smartSuggestEnable, (byte) 0);
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.smartSuggestEnable, (byte) 0);
            this.mode.getPreviewFlow().capture(null);
        }
        // Pending refreshes and timed hides are dropped, so none of them runs after
        // HideSceneRunnable.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.post(new HideSceneRunnable(this));
        this.uiService.removeViewIn(this.sceneIcon, Location.INTELLIGENCE_AREA);
        this.uiService.removeViewIn(this.sceneTips, Location.INTELLIGENCE_AREA);
        // The base detach runs last, after the cleanup above has used mode and uiService.
        super.detach();
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Either service may be missing; each listener is registered only when its service is
        // found.
        this.touchService = this.platformService.getService(TouchEventService.class);
        if (this.touchService != null) {
            this.touchService.addListener(this.touchListener);
        }
        this.blackScreenService = this.platformService.getService(BlackScreenService.class);
        if (this.blackScreenService != null) {
            this.blackScreenService.addCallback(this.blackScreenCallback);
        }
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Unavailable when the smart-assistant check passes, or when NorraTo is both enabled and
        // supported. Otherwise bit 0 of the capability byte decides: 0x03 enables the function,
        // while 0x02 or a missing value does not.
        if (SmartAssistantUtil.isSupportedSmartAssistant(characteristics)) {
            Log.debug("IntelligenceSceneExtension", "isAvailable, not Supported when master AI");
            return false;
        } else if (CustomConfigurationUtil.isNorraToEnabled() && CameraUtil.isNorraToSupported(characteristics)) {
            Log.debug("IntelligenceSceneExtension", "isAvailable, not Supported when norrato");
            return false;
        } else {
            Byte smartSuggestSupported = characteristics.get(CameraCapabilityKeys.smartSuggestSupported);
            LogUtil.debugByte("isAvailable IntelligenceScene = ", smartSuggestSupported, "IntelligenceSceneExtension");
            return smartSuggestSupported != null && (smartSuggestSupported & 0x000000001) != 0;
        }
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        // Views are created once and reused; both start hidden and are shown by the scene and tip
        // logic.
        if (this.sceneIcon == null) {
            this.sceneIcon = new SceneIconView(context);
            this.sceneIcon.setTag("view_tag_intelligence_scene_icon");
            this.sceneIcon.setVisibility(View.GONE);
            this.sceneIcon.setClickable(true);
            // Clicks on the icon go to a SceneClickListener that holds this extension.
            this.sceneIcon.setOnClickListener(new SceneClickListener(this));
        }
        if (this.sceneTips == null) {
            this.sceneTips = new SceneTipsView(context);
            this.sceneTips.setTag("view_tag_intelligence_scene_tips");
            Drawable drawable = context.getDrawable(2131231974);
            // Auto-mirroring flips the tip background in right-to-left layouts.
            drawable.setAutoMirrored(true);
            this.sceneTips.setBackground(drawable);
            this.sceneTips.setClickable(true);
            int maxWidth = context.getResources().getDimensionPixelSize(2131167193);
            int paddingHorizontal = context.getResources().getDimensionPixelSize(2131167196);
            int paddingTop = context.getResources().getDimensionPixelSize(2131167197);
            int paddingBottom = context.getResources().getDimensionPixelSize(2131167195);
            float tipsTextSize = context.getResources().getDimensionPixelSize(2131167198);
            this.sceneTips.setMaxWidth(maxWidth);
            this.sceneTips.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
            // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the size from
            // being scaled again.
            this.sceneTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipsTextSize);
            this.sceneTips.setVisibility(View.GONE);
        }
    }
}
