/*
 * Presents a microphone-direction switcher over the camera preview and keeps the platform audio
 * parameters in step with it. The constructor builds the position and status models, looks up
 * AudioManager and inflates the switcher hidden. init then stores the UI service, which preAttach
 * needs to add the view, so init must come first. preAttach registers for bus events, for the
 * capture callback and, on out-fold front-camera products, for UI type changes, and detach undoes
 * each of these. Position updates flow from the models into audioSwitcherLayout.updateLayout,
 * while audio type changes flow from AudioStatusModel into AudioManager.setParameters, a bus event
 * and a report.
 */
package com.huawei.camera2.function.ixdezo.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.ixdezo.pip.PicInPicPositionModel;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;

import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

public class AudioPresenter {
    private static final String TAG = AudioPresenter.class.getSimpleName();
    /**
     * Prefix shared by the debug logs that record each setParameters call.
     */
    private static final String AUDIO_MANAGER_SET_PARAMETERS = "audioManager.setParameters ";
    private AudioStatusModel audioStatusModel;
    private AudioViewPosModel audioViewPosModel;

    private Bus bus;
    private AudioManager audioManager;
    private AudioSwitcherLayout audioSwitcherLayout;
    private PicInPicPositionModel pipPosModel;
    private UiServiceInterface uiService;
    private String modeName;

    /**
     * Runs when a capture starts, and only if the status model has an audio type. The recording
     * scene parameter is sent first, then the type itself in a second setParameters call, and the
     * direction is reported under the mode's report name. With no type, nothing is sent.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType eventType) {
            if (audioManager == null || audioStatusModel == null) {
                Log.warn(TAG, "onRecordStarted param is null");
                return;
            }
            Optional<String> optCurrentAudioType = audioStatusModel.getAudioType();
            if (optCurrentAudioType.isPresent()) {
                audioManager.setParameters("RECORD_SCENE=dual_video_dir");
                audioManager.setParameters(optCurrentAudioType.get());
                ReporterWrap.reportDualVideoMicDirection(ConfigurationMap.getReportModeName(modeName),
                        optCurrentAudioType.get());
                Log.debug(TAG, AUDIO_MANAGER_SET_PARAMETERS + "RECORD_SCENE=dual_video_dir, "
                        + optCurrentAudioType.get());
            }
        }
    };

    /**
     * Reacts only to real UI type changes. Fixed positions are recomputed first, then the
     * picture-in-picture offset is applied when a small-image model exists, and only then is the
     * layout moved, so updatePosition reads the rectangle after both updates.
     */
    private OnUiTypeChangedCallback uiTypeChangedCallback = new OnUiTypeChangedCallback() {
        @Override
        public void onUiType(UiType uiType, boolean hasChanged) {
            Log.debug(TAG, "onUiType " + uiType + ", hasChanged=" + hasChanged);
            if (!hasChanged) {
                return;
            }

            if (audioViewPosModel == null) {
                Log.warn(TAG, "pos model is null");
                return;
            }
            audioViewPosModel.updateFixedPositions();
            if (pipPosModel != null) {
                audioViewPosModel.updatePositionInPip(pipPosModel.getSmallImgPositionInPixel());
            }
            updatePosition();
        }
    };

    /**
     * AudioPresenter 构造函数
     *
     * @param context 上下文
     * @param bus 总线
     * @param previewSize 预览尺寸
     */
    public AudioPresenter(Context context, Bus bus, Size previewSize) {
        // Any null argument leaves every field null; init and preAttach dereference the models and
        // the layout directly, so they need a presenter built with non-null arguments.
        if (context == null || bus == null || previewSize == null) {
            return;
        }
        audioViewPosModel = new AudioViewPosModel(context, previewSize);
        audioStatusModel = new AudioStatusModel();
        this.bus = bus;

        // If the service is not an AudioManager, audioManager stays null, and both the capture
        // callback and onAudioStatusChanged then return without touching audio parameters.
        Object audioService = context.getSystemService(Context.AUDIO_SERVICE);
        if (audioService instanceof AudioManager) {
            audioManager = (AudioManager) audioService;
        }

        View view = View.inflate(context, R.layout.audio_switcher_layout, null);
        if (view instanceof AudioSwitcherLayout) {
            audioSwitcherLayout = (AudioSwitcherLayout) view;
            // Starts hidden; preAttach shows it once its position has been computed.
            audioSwitcherLayout.setVisible(false);
        }
    }

    private void updatePosition() {
        if (audioViewPosModel == null || audioSwitcherLayout == null) {
            Log.warn(TAG, "updatePosition param is null");
            return;
        }
        audioSwitcherLayout.updateLayout(audioViewPosModel.getCurrentRect());
    }

    /**
     * Same as updatePosition but also makes the switcher visible; used on attach and in onUp.
     */
    private void updatePositionAndShow() {
        if (audioViewPosModel == null || audioSwitcherLayout == null) {
            Log.warn(TAG, "updatePositionAndShow param is null");
            return;
        }
        audioSwitcherLayout.updateLayout(audioViewPosModel.getCurrentRect());
        audioSwitcherLayout.setVisible(true);
    }

    /**
     * 卸载UI
     *
     * @param mode 当前模式
     */
    public void detach(Mode mode) {
        if (mode == null) {
            return;
        }
        // Reverses preAttach piece by piece; the UI type callback is removed under the same
        // product check that added it.
        this.bus.unregister(this);
        mode.getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
        uiService.removeViewIn(audioSwitcherLayout, Location.PREVIEW_AREA);
        if (ProductTypeUtil.isOutFoldWithFrontCamera()) {
            uiService.removeUiTypeCallback(uiTypeChangedCallback);
        }
    }

    public Optional<String> getCurrentAnimationPath() {
        return audioStatusModel.getAudioPath();
    }

    public int getCurrentAnnounce() {
        return audioStatusModel.getAnnounceResId();
    }

    public int getCurrentToast() {
        return audioStatusModel.getToastResId();
    }

    /**
     * 初始化UI服务等
     *
     * @param uiService UI服务
     * @param tipsService tips服务
     * @param statusService 状态服务
     */
    public void init(UiServiceInterface uiService, TipsPlatformService tipsService, IxdeZoStatusService statusService) {
        this.uiService = uiService;
        audioViewPosModel.setStatusService(statusService);
        audioSwitcherLayout.initService(this, tipsService);
    }

    /**
     * Toggles the audio direction and applies it. Returns false without calling AudioManager when
     * there is no AudioManager, when the model refuses the toggle, or when it has no type
     * afterwards. On success the new type is sent to AudioManager, posted as a
     * DualVideoAudioStatusChanged event and reported, and true is returned.
     */
    public boolean onAudioStatusChanged() {
        if (audioManager == null) {
            Log.error(TAG, "audioManager is null");
            return false;
        }
        if (!audioStatusModel.toggleAudioStatus()) {
            return false;
        }

        Optional<String> optCurrentAudioType = audioStatusModel.getAudioType();
        if (!optCurrentAudioType.isPresent()) {
            return false;
        }
        audioManager.setParameters(optCurrentAudioType.get());
        Log.debug(TAG, AUDIO_MANAGER_SET_PARAMETERS + optCurrentAudioType.get());
        bus.post(new GlobalChangeEvent.DualVideoAudioStatusChanged(optCurrentAudioType.get()));
        ReporterWrap.reportDualVideoMicDirection(ConfigurationMap.getReportModeName(modeName),
                optCurrentAudioType.get());
        return true;
    }

    /**
     * Paired with onUp and active only in the mode whose name equals this string. It hides the
     * switcher and recomputes its position from the small image's pixel position, but does not
     * move the layout; onUp applies the position and shows it again.
     */
    public void onMove() {
        if (!"com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(modeName)) {
            return;
        }
        if (audioSwitcherLayout == null || pipPosModel == null || audioViewPosModel == null) {
            Log.warn(TAG, "onMove param is null");
            return;
        }
        audioSwitcherLayout.setVisible(false);
        audioViewPosModel.updatePositionInPip(pipPosModel.getSmallImgPositionInPixel());
    }

    /**
     * 订阅屏幕方向切换事件
     *
     * @param orientationChanged 屏幕方向
     */
    @Subscribe(sticky = true)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        // Sticky, so EventBus delivers the last orientation as soon as preAttach registers. The
        // layout moves only when updateOrientation reports that the position changed.
        if (audioViewPosModel != null && audioViewPosModel.updateOrientation(orientationChanged.getOrientationChanged())) {
            Log.debug(TAG, "orientation cause position changed, update");
            updatePosition();
        }
    }

    /**
     * 订阅双录双击事件
     *
     * @param event 双击事件
     */
    @Subscribe(sticky = true)
    public void onIxdeZoDoubleTapEvent(@NonNull GlobalChangeEvent.IxdeZoDoubleTapEvent event) {
        // Re-applies the current rectangle without changing visibility.
        Log log = Log.begin(TAG, "onIxdeZoDoubleTapEvent");
        updatePosition();
        log.end();
    }

    public void onUp() {
        if (!"com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(modeName)) {
            return;
        }
        Log log = Log.begin(TAG, "onUp");
        updatePositionAndShow();
        log.end();
    }

    /**
     * 初始化UI
     *
     * @param mode 当前模式
     * @param picInPicPositionModel 小画面的位置
     */
    public void preAttach(Mode mode, PicInPicPositionModel picInPicPositionModel) {
        if (mode == null) {
            return;
        }

        // The mode name is copied into both models before the position updates below, and it is
        // also what onMove and onUp check.
        modeName = mode.getModeName();
        // 更新数据model中的模式名
        audioViewPosModel.setModeName(modeName);
        audioStatusModel.setModeName(modeName);

        this.bus.register(this);
        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);

        // Kept for onMove and the UI type callback; null means no picture-in-picture offset is
        // applied.
        pipPosModel = picInPicPositionModel;
        // 先更新位置
        if (pipPosModel != null) {
            audioViewPosModel.updatePositionInPip(pipPosModel.getSmallImgPositionInPixel());
        }

        // Uses uiService, so init must have run before this point.
        if (audioSwitcherLayout != null) {
            uiService.addViewIn(audioSwitcherLayout, Location.PREVIEW_AREA);
            updatePositionAndShow();
        }

        if (ProductTypeUtil.isOutFoldWithFrontCamera()) {
            uiService.addUiTypeCallback(uiTypeChangedCallback);
        }
    }
}
