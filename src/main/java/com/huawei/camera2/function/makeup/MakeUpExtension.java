/*
 * Offers a makeup-effect picker for the camera. On attach it keeps only the effects the camera
 * reports as supported, restores the last chosen effect from preferences and sends it to both the
 * preview and capture requests. Each later pick from the menu is sent the same way and saved.
 * While attached, it registers listeners that close the effect list on a user focus tap or a
 * single tap on the preview, and hide it during a capture. It also watches preview results for a
 * makeup status value and shows a tip when that value changes. detach removes what attach
 * registered.
 */
package com.huawei.camera2.function.makeup;

import com.huawei.camera.R;
import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * MakeupExtension
 */
public class MakeUpExtension extends FunctionBase {
    private static final String TAG = MakeUpExtension.class.getSimpleName();
    /**
     * Bound to the main looper and passed to the gesture detector below, so its callbacks are
     * delivered on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Order here sets the order of entries in the menu. Each byte is both the value matched
     * against the camera's supported list and the value sent as HUAWEI_MAKEUP_EFFECT; 0 is the
     * entry paired with the off label and is the default in readEffectMode.
     */
    private static final List<MakeUpEffectMenu.MakeupEffect> MAKEUP_EFFECT_SUPPORT_ARRAYS = Arrays.asList(
            new MakeUpEffectMenu.MakeupEffect(R.drawable.makeup_no_switch_bg, R.string.makeup_off, (byte) 0),
            new MakeUpEffectMenu.MakeupEffect(R.drawable.beauty_merge_switch_bg, R.string.beauty_merge_entry, (byte) 1),
            new MakeUpEffectMenu.MakeupEffect(R.drawable.beauty_original_switch_bg, R.string.beauty_original_entry, (byte) 2),
            new MakeUpEffectMenu.MakeupEffect(R.drawable.beauty_cute_switch_bg, R.string.beauty_cute_entry, (byte) 3),
            new MakeUpEffectMenu.MakeupEffect(R.drawable.beauty_naughty_switch_bg, R.string.beauty_naughty_entry, (byte) 4),
            new MakeUpEffectMenu.MakeupEffect(R.drawable.beauty_elegant_switch_bg, R.string.beauty_elegant_entry, (byte) 5),
            new MakeUpEffectMenu.MakeupEffect(R.drawable.beauty_hot_switch_bg, R.string.beauty_hot_entry, (byte) 6),
            new MakeUpEffectMenu.MakeupEffect(R.drawable.beauty_mild_switch_bg, R.string.beauty_mild_entry, (byte) 7),
            new MakeUpEffectMenu.MakeupEffect(R.drawable.beauty_tolerant_switch_bg, R.string.beauty_tolerant_entry, (byte) 8));

    private TipsPlatformService tipService;
    private FocusService focusService;
    private MakeUpEffectMenu lytEffectMenu;
    private View lytShowEffectMenu;
    private ImageView btnShowEffectMenu;
    /**
     * Holds the mode restored from preferences in attach, used to apply it and to preselect it in
     * the menu.
     */
    private byte currentEffectMode;

    /**
     * Only onStart acts; the other callbacks are required by the interface and leave the menu
     * alone.
     */
    private FocusService.FocusStateCallback hideMakeupMenuWhenTouchFocus = new FocusService.FocusStateCallback() {

        @Override
        public void onStart(Point point, boolean isFromUser) {
            // focus for focus button, hide menu
            if (isFromUser) {
                // A focus started by the user closes the effect list, while a focus started by the
                // capture path leaves it open.
                lytEffectMenu.hideListView(true);
            }
            // focus for capture don't hide menu
        }

        @Override
        public boolean onFocused(boolean success, boolean isFromLockFocus) {
            // do nothing
            return false;
        }

        @Override
        public void onCancelled() {
            // do nothing
        }

        @Override
        public void onUnLocked() {
            // do nothing
        }

        @Override
        public void onManualFocusDistanceChanged(float localDiopter) {
            // do nothing
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode) {
            // do nothing
        }

        @Override
        public void onEnterMeteringSeparate(boolean isEnterMeteringSeparate) {
            // do nothing
        }
    };

    /**
     * Feeds every preview touch to a gesture detector and returns false, so the touch is never
     * consumed and other preview listeners still get it.
     */
    private View.OnTouchListener hideMakeupMenuOnSingleTapUp = new View.OnTouchListener() {

        private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                lytEffectMenu.hideListView(true);
                return super.onSingleTapUp(event);
            }
        };
        // context is read while this listener is built during MakeUpExtension construction; a null
        // context is passed on as null rather than dereferenced.
        private GestureDetector gestureDetector = new GestureDetector(context == null ? null : context.getApplicationContext(), gestureListener, handler);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Turns the makeup status in each completed preview result into a tip, showing it only when
     * the status changes from the last result.
     */
    private HwCaptureCallback showAbnormalToastCallback = new HwCaptureCallback() {
        // Starts null, so the first non-null status in a session always counts as a change.
        public Byte lastAbnormalState = null;

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);

            Byte abnormalState = null;
            try {
                // A missing or unsupported result key leaves abnormalState null, which is treated
                // the same as no status.
                abnormalState = result.get(CaptureResultEx.HUAWEI_MAKE_UP_ABNORMAL_INFO);
            } catch (IllegalArgumentException e) {
                /* do nothing, the result key may be unavailable */
            }
            // A repeated status shows nothing. A null status also resets lastAbnormalState through
            // the else branch. For the states 1, 1, null, 1, the tip appears on the first and
            // fourth results only.
            if (abnormalState != null && !abnormalState.equals(lastAbnormalState)) {
                Log.d(TAG, "abnormalState " + lastAbnormalState + " -> " + abnormalState);

                // Status 1 shows the face-not-recognized tip. Status 2 shows the low-light tip,
                // and any other value only updates lastAbnormalState.
                if (abnormalState == 1) {
                    tipService.show(tipConfiguration,
                            context.getResources().getString(R.string.makeup_can_not_recognized_face), 2000);
                } else if (abnormalState == 2) {
                    Byte iso = mode.getPreviewFlow().getRequestBuilder().get(CaptureRequestEx.HUAWEI_ISO);
                    // The low-light tip is shown only when the preview request carries no
                    // HUAWEI_ISO value or a zero one.
                    if (iso == null || iso.equals((byte) 0)) {
                        tipService.show(tipConfiguration,
                                context.getResources().getString(R.string.makeup_selfie_light_low), 2000);
                    }
                }

                lastAbnormalState = abnormalState;
            } else {
                lastAbnormalState = abnormalState;
            }
        }
    };

    /**
     * Closes the list when a capture begins and reopens it when the capture is canceled, fails or
     * completes.
     */
    private Mode.CaptureFlow.CaptureProcessCallback hideMakeupMenuDuringCapturing = new CameraCaptureProcessCallback() {
        // Records whether this callback closed the list, so a list that was already closed stays
        // closed after the capture.
        public boolean isHideSuccess;

        @Override
        public void onCaptureProcessPrepare() {
            super.onCaptureProcessPrepare();
            // hideListView(false) returns whether it hid the list, and that result decides the
            // reopen in the three end callbacks.
            isHideSuccess = lytEffectMenu.hideListView(false);

        }

        @Override
        public void onCaptureProcessCanceled() {
            super.onCaptureProcessCanceled();
            if (isHideSuccess) {
                lytEffectMenu.showListView();
            }
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            super.onCaptureProcessFailed(failure);
            if (isHideSuccess) {
                lytEffectMenu.showListView();
            }
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            super.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
            if (isHideSuccess) {
                lytEffectMenu.showListView();
            }
        }
    };

    /**
     * Constructor
     *
     * @param context bundle context
     * @param functionConfig function binding configuration
     */
    public MakeUpExtension(Context context, FunctionConfiguration functionConfig) {
        super(context, functionConfig);
    }

    // ********** initialize **********
    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        // Both services are read here and used later by attach, detach and the status callback, so
        // init must run before attach.
        tipService = platformService.getService(TipsPlatformService.class);
        // get the focus service
        focusService = platformService.getService(FocusService.class);
    }

    /**************************************
     * step 1: initialization relation
     **************************************/
    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        // ui tip configuration
        tipConfiguration = initTipConfiguration();
        // The menu and its toggle button are built here, before attach, which configures the menu
        // and changes the button's image.
        lytEffectMenu = (MakeUpEffectMenu) LayoutInflater.from(context).inflate(R.layout.effect_menu_layout, null);
        lytShowEffectMenu = LayoutInflater.from(context).inflate(R.layout.show_effect_menu_layout, null);
        btnShowEffectMenu = (ImageView) lytShowEffectMenu.findViewById(R.id.btn_effect_show);
        // The button toggles the list. If the menu view is not visible, it is forced visible
        // first. A list that is already open right after that forced show is not closed, so the
        // first tap always reveals the menu. Otherwise an open list is closed and a closed one is
        // opened.
        btnShowEffectMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean forceShown = false;
                if (lytEffectMenu.getVisibility() != View.VISIBLE) {
                    lytEffectMenu.forceShown();
                    forceShown = true;
                }
                if (lytEffectMenu.isListShown()) {
                    if (!forceShown) {
                        lytEffectMenu.hideListView(true);
                    }
                } else {
                    lytEffectMenu.showListView();
                }
            }
        });
    }

    // ********** Function attach detach **********
    @Override
    public void attach(Mode newMode) {
        super.attach(newMode);

        // shownEffects is the part of MAKEUP_EFFECT_SUPPORT_ARRAYS whose values the camera lists,
        // kept in table order. Camera values with no table entry are dropped. With no
        // characteristics or no supported array, the list is empty.
        List<MakeUpEffectMenu.MakeupEffect> shownEffects = new ArrayList<>();
        SilentCameraCharacteristics cameraCharacteristics = cameraService.getCameraCharacteristics();

        byte[] supportedCameraModes = null;
        if (cameraCharacteristics != null) {
            supportedCameraModes = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SUPPORTED_MAKEUP_MODES);
        }

        List<Byte> cameraSupports = new ArrayList<>();
        if (supportedCameraModes != null) {
            for (byte supportedCameraMode : supportedCameraModes) {
                cameraSupports.add(supportedCameraMode);
            }
        }

        for (MakeUpEffectMenu.MakeupEffect effect : MAKEUP_EFFECT_SUPPORT_ARRAYS) {
            if (cameraSupports.contains(effect.value)) {
                shownEffects.add(effect);
            }
        }

        // The saved mode, or 0 if none was saved, is applied before the menu is built so the
        // preview matches the preselected entry.
        currentEffectMode = readEffectMode((byte) 0);
        setEffectMode(currentEffectMode);
        lytEffectMenu.init(shownEffects,
                currentEffectMode,
                new MakeUpEffectMenu.OnValueChangeListener() {
                    @Override
                    public void onValueChanged(byte value) {
                        // Each pick is sent to the camera and then saved under the same key
                        // readEffectMode reads.
                        setEffectMode(value);
                        persistEffectMode(value);
                    }
            });
        // Each registration below is undone in detach.
        bus.register(lytEffectMenu);
        newMode.getPreviewFlow().addCaptureCallback(showAbnormalToastCallback);
        focusService.addStateCallback(hideMakeupMenuWhenTouchFocus);
        uiController.addPreviewTouchListener(hideMakeupMenuOnSingleTapUp);
        newMode.getCaptureFlow().addCaptureProcessCallback(hideMakeupMenuDuringCapturing);
    }

    /**
     * Does nothing while mode is null. Otherwise it updates the button image, with 0 getting its
     * own image, and writes the same value to the preview and capture flows so the preview and
     * still captures use one effect.
     */
    private void setEffectMode(byte effectMode) {
        if (mode != null) {
            if (effectMode == 0) {
                btnShowEffectMenu.setImageResource(2130837718);
            } else {
                btnShowEffectMenu.setImageResource(2130837719);
            }
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_MAKEUP_EFFECT, effectMode);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_MAKEUP_EFFECT, effectMode);
            // Triggers a capture on the preview flow with no callback, after both parameters are
            // set.
            mode.getPreviewFlow().capture(null);
        }

    }
    // ********** Function detach **********
    @Override
    public void detach() {
        // These calls undo the registrations made in attach for the bus, focus callback,
        // preview touch listener and the preview and capture callbacks.
        bus.unregister(lytEffectMenu);
        focusService.removeStateCallback(hideMakeupMenuWhenTouchFocus);
        uiController.removePreviewTouchListener(hideMakeupMenuOnSingleTapUp);
        // The flow callbacks can only be removed through the current mode, so this removal is
        // skipped when mode is null.
        if (mode != null) {
            mode.getPreviewFlow().removeCaptureCallback(showAbnormalToastCallback);
            mode.getCaptureFlow().removeCaptureProcessCallback(hideMakeupMenuDuringCapturing);
        }
        // Parent detach runs last, after this class has used mode to remove its callbacks.
        super.detach();
    }

    // ********** Initialization tip configuration **********
    @Override
    protected TipConfiguration initTipConfiguration() {
        // Builds a toast tip with show type "tip_show_always". The status callback passes it to
        // every tipService.show call.
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return builder.tipToast();
    }

    @Override
    public List<UiElement> getUiElements() {
        // Exposes one element on the effect bar made of the toggle button layout and the effect
        // menu, which are both built in prepareFunctionUi.
        return Arrays.asList(
                (UiElement) new UiElementImpl(0, Location.EFFECT_BAR, lytShowEffectMenu, null, lytEffectMenu)
        );
    }

    /**
     * read effect mode from Preferences
     * @param defaultEffectMode default value
     * @return effect mode
     */
    private byte readEffectMode(byte defaultEffectMode) {
        // The key "makeup_effect" is scoped by the persist type, supported camera and entry type,
        // the same scope persistEffectMode writes to. A default of 0 is stored as "0" and parsed
        // back to 0.
        String effectModeStr = PreferencesUtil.readString(functionConfiguration.persistType,
                "makeup_effect",
                functionConfiguration.supportedCamera,
                functionConfiguration.supportedEntryType,
                String.valueOf(defaultEffectMode));
        return Byte.valueOf(effectModeStr);
    }

    /**
     * Persist MakeupEffectMode
     * @param makeupEffectMode the makeup effect mode
     */
    private void persistEffectMode(byte makeupEffectMode) {
        // Saves the mode as its decimal string, the form readEffectMode parses with Byte.valueOf.
        PreferencesUtil.writeString(functionConfiguration.persistType, "makeup_effect", functionConfiguration.supportedCamera, functionConfiguration.supportedEntryType, String.valueOf(makeupEffectMode));
    }


    /**
     * Returns true only when the camera reports a non-empty array of makeup modes. A null
     * characteristics object, a missing array or an empty array all give false.
     */
    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        boolean isAvailable = false;
        if (silentCameraCharacteristics != null) {
            byte[] supportedBeautyModes = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SUPPORTED_MAKEUP_MODES);
            if (supportedBeautyModes != null && supportedBeautyModes.length > 0) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }
}
