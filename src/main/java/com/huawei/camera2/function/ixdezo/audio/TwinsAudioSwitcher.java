/*
 * Places an audio-direction switcher view over the camera preview in dual-video modes and sends
 * the chosen microphone direction to the AudioManager. The constructor builds the position and
 * status models and inflates the layout hidden. bindServices must run before attach, because
 * attach adds the view through uiService. attach registers this object on the bus, on the capture
 * flow, and with the UI-type and user-action services; release undoes each of those registrations.
 * Orientation events, double-tap events, UI-type changes and drags in picture-in-picture recompute
 * the icon rectangle. Capture start and sendAudioParameters push the status model's direction
 * string to the audio system.
 */
package com.huawei.camera2.function.ixdezo.audio;

import ui.pip.SmallImageLayout;

import android.content.Context;
import android.media.AudioManager;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;

import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

public final class TwinsAudioSwitcher
{
    public static final int DEFAULT_INDEX = 0;

    private AudioManager audioManager;
    private AudioSwitcherLayout switcherLayout;
    private AudioViewPosModel viewPosModel;
    private AudioStatusModel statusModel;
    private Context context;
    private Bus bus;
    private UiServiceInterface uiService;
    /**
     * Picture-in-picture layout whose current rectangle feeds the icon position; it may be null,
     * and every use checks for that.
     */
    private SmallImageLayout switchState;

    /**
     * Obtained in attach, so it stays null if attach never ran; release checks it before removing
     * the callback.
     */
    private UserActionService userActionService;

    /**
     * Set in attach. It gates onMove and onUp to a single mode and names the mode in reports.
     */
    private String modeName;

    /**
     * If any argument is null, the constructor returns at once and leaves every field unset.
     */
    public TwinsAudioSwitcher(Context context, Bus bus, Size previewSize) {
        if (context == null || bus == null
                || previewSize == null) {
            return;
        }
        this.context = context;
        viewPosModel = new AudioViewPosModel(context, previewSize);
        statusModel = new AudioStatusModel();
        this.bus = bus;

        // The audio service is kept only if it really is an AudioManager; otherwise audioManager
        // stays null and the audio calls below log and return.
        Object systemService = context.getSystemService(Context.AUDIO_SERVICE);
        if (systemService instanceof AudioManager) {
            audioManager = (AudioManager) systemService;
        }

        // The view is used only if it inflates as an AudioSwitcherLayout. It starts hidden, and
        // attach later shows it.
        View view = View.inflate(context, R.layout.twins_audio_switcher_view, null);
        if (view instanceof AudioSwitcherLayout) {
            switcherLayout = (AudioSwitcherLayout) view;
            switcherLayout.setVisible(false);
        }
    }

    /**
     * Needs a successful constructor, since it dereferences viewPosModel and switcherLayout, and
     * it must precede attach so that uiService is set.
     */
    public final void bindServices(UiServiceInterface uiService, TipsPlatformService tipsPlatformService, IxdeZoStatusService service) {
        this.uiService = uiService;
        viewPosModel.setStatusService(service);
        switcherLayout.setDependencies(this, tipsPlatformService);
    }

    /**
     * A null mode makes this a no-op. The mode name reaches both models before anything is laid
     * out, and the picture-in-picture rectangle is applied before updatePositionAndShow, so the
     * first layout already uses it.
     */
    public final void attach(Mode mode, SmallImageLayout switchState) {
        if (mode == null) {
            return;
        }
        modeName = mode.getModeName();
        viewPosModel.setModeName(modeName);
        statusModel.setModeName(modeName);
        // The sticky subscribers below receive the last orientation and double-tap events as soon
        // as this registration happens.
        bus.register(this);
        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        this.switchState = switchState;
        if (switchState != null) {
            viewPosModel.updatePositionInPip(switchState.getCurrentRect());
        }
        if (switcherLayout != null) {
            uiService.addViewIn(switcherLayout, Location.PREVIEW_AREA);
            updatePositionAndShow();
        }
        // The UI-type callback is added only on these fold devices. release tests the same
        // condition, so removal always matches addition.
        if (ProductTypeUtil.isOutFoldWithFrontCamera() || ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            uiService.addUiTypeCallback(uiTypeCallback);
        }

        // Looks up UserActionService through the activity's camera environment each time attach
        // runs.
        userActionService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class).getService(UserActionService.class);
        userActionService.addActionCallback(userActionCallback);
    }

    public final void release(Mode mode) {
        if (mode == null) {
            return;
        }
        bus.unregister(this);
        mode.getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);

        uiService.removeViewIn(switcherLayout, Location.PREVIEW_AREA);
        if (ProductTypeUtil.isOutFoldWithFrontCamera() || ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            uiService.removeUiTypeCallback(uiTypeCallback);
        }
        if (userActionService != null) {
            userActionService.removeActionCallback(userActionCallback);
        }
    }

    public final AudioViewPosModel getViewPosModel() {
        return this.viewPosModel;
    }

    /**
     * Empty when the status model holds no direction, in which case nothing is sent to the audio
     * system.
     */
    public final Optional<String> getDirectionParameter() {
        return statusModel.getAudioType();
    }

    public final int getStatusIndex() {
        return statusModel.getAnnounceResId();
    }

    public final int getStatusLevel() {
        return statusModel.getToastResId();
    }

    /**
     * Ignores callbacks where the type did not change. Otherwise it rebuilds the layout in this
     * order: preview size from the main screen, bottom inset, fixed positions, then
     * picture-in-picture position. The relayout comes last, so it uses the final rectangle.
     */
    private OnUiTypeChangedCallback uiTypeCallback = new OnUiTypeChangedCallback() {
        @Override
        public void onUiType(UiType uiType, boolean hasChanged) {
            Log.debug(TAG, "onUiType " + uiType + ", hasChanged=" + hasChanged);
            if (!hasChanged) {
                return;
            }

            if (viewPosModel == null) {
                Log.warn(TAG, "pos model is null");
                return;
            }
            if (context != null && viewPosModel != null) {
                viewPosModel.setPreviewSize(UiUtil.getMainScreenSize(context));
            }
            viewPosModel.updateBottomInset();
            viewPosModel.updateFixedPositions();
            if (switchState != null) {
                viewPosModel.updatePositionInPip(switchState.getCurrentRect());
            }
            updatePosition();
        }
    };

    /**
     * Acts only on curve-bar state changes, and only when the zoom bar sits in the effect bar
     * area. The Boolean parameter is passed on as the requested visibility.
     */
    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object param) {
            if (action != UserActionService.UserAction.ACTION_CURVE_BAR_STATE_CHANGED) {
                return;
            }
            if (!UiUtil.isZoomBarInEffectBarArea(uiService.getUiType())) {
                return;
            }
            if (param instanceof Boolean) {
                setSwitcherVisible(TwinsAudioSwitcher.this, (Boolean) param);
            }
        }
    };

    /**
     * Moves the view without touching its visibility; updatePositionAndShow below also makes it
     * visible.
     */
    private void updatePosition() {
        if (viewPosModel == null || switcherLayout == null) {
            Log.warn(TAG, "updatePosition param is null");
            return;
        }
        switcherLayout.updateLayout(viewPosModel.getCurrentRect());
    }

    private void updatePositionAndShow() {
        if (viewPosModel == null || switcherLayout == null) {
            Log.warn(TAG, "updatePositionAndShow param is null");
            return;
        }
        switcherLayout.updateLayout(viewPosModel.getCurrentRect());
        switcherLayout.setVisible(true);
    }

    @Subscribe(sticky = true)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // updateOrientation returns true only when the orientation moved the icon, so the view is
        // relaid out only then.
        if (viewPosModel != null && viewPosModel.updateOrientation(event.getOrientationChanged())) {
            Log.debug(TAG, "orientation cause position changed, update");
            updatePosition();
        }
    }

    @Subscribe(sticky = true)
    public void onIxdeZoDoubleTapEvent(@NonNull GlobalChangeEvent.IxdeZoDoubleTapEvent event) {
        Log preview = Log.begin(TAG, "onIxdeZoDoubleTapEvent");
        updatePosition();
        preview.end();
    }

    /**
     * For any other mode this does nothing. During a drag the icon is hidden and its target
     * rectangle recomputed without relayout; onUp then applies that rectangle and shows the view
     * again.
     */
    public final void onMove() {
        if (!"com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(modeName)) {
            return;
        }
        if (switcherLayout == null || switchState == null || viewPosModel == null) {
            Log.warn(TAG, "onMove param is null");
            return;
        }
        switcherLayout.setVisible(false);

        viewPosModel.updatePositionInPip(switchState.getCurrentRect());
    }

    public final void onUp() {
        if (!"com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(modeName)) {
            return;
        }
        Log preview = Log.begin(TAG, "onUp");
        updatePositionAndShow();
        preview.end();
    }

    /**
     * When capture starts with a direction present, the record scene parameter is set first and
     * the direction string second, and the direction is reported. If no direction is present, the
     * audio system is left unchanged.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType type) {
            if (audioManager == null || statusModel == null) {
                Log.warn(TAG, "onRecordStarted param is null");
                return;
            }
            Optional<String> optional = statusModel.getAudioType();
            if (optional.isPresent()) {
                audioManager.setParameters("RECORD_SCENE=dual_video_dir");
                audioManager.setParameters(optional.get());
                ReporterWrap.reportDualVideoMicDirection(ConfigurationMap.getReportModeName(modeName), optional.get());
                Log.debug(TAG, "audioManager.setParameters RECORD_SCENE=dual_video_dir, " + optional.get());
            }
        }
    };

    /**
     * Returns true only when audioManager exists, the toggle changes the status and a direction is
     * present. The model is toggled before the direction is read, so a false return from the last
     * check still leaves the new status in the model. On success it posts
     * DualVideoAudioStatusChanged so other bus subscribers see the new direction.
     */
    public final boolean sendAudioParameters() {
        if (audioManager == null) {
            Log.error(TAG, "audioManager is null");
            return false;
        }
        boolean isAudioChanged = statusModel.toggleAudioStatus();
        if (!isAudioChanged) {
            return false;
        }
        Optional<String> optional = statusModel.getAudioType();
        if (!optional.isPresent()) {
            return false;
        }
        audioManager.setParameters(optional.get());
        Log.debug(TAG, "audioManager.setParameters " + optional.get());
        bus.post(new GlobalChangeEvent.DualVideoAudioStatusChanged(optional.get()));
        ReporterWrap.reportDualVideoMicDirection(ConfigurationMap.getReportModeName(modeName), optional.get());
        return true;
    }

    /**
     * Only the two bottom positions follow isVisible; any other position is forced visible, and a
     * null position leaves visibility as it is.
     */
    static void setSwitcherVisible(TwinsAudioSwitcher twinsAudioSwitcher, boolean isVisible) {
        if (twinsAudioSwitcher.switcherLayout != null) {
            AudioViewPosModel.IconPos currentPosition = twinsAudioSwitcher.viewPosModel.getCurrentPos();
            if (currentPosition != null) {
                if (currentPosition.equals(AudioViewPosModel.IconPos.RIGHT_BTM)
                        || currentPosition.equals(AudioViewPosModel.IconPos.LEFT_BTM)) {
                    twinsAudioSwitcher.switcherLayout.setVisible(isVisible);
                } else {
                    twinsAudioSwitcher.switcherLayout.setVisible(true);
                }
            }
        }
    }

    private static final String TAG = "a";
}
