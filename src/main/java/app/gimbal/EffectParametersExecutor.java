/*
 * Applies a story segment's parameter map to the current mode's preview and capture flows. On a
 * camera that is not front-facing it writes ai_video_type as the AI movie mode, clears the color
 * effect level and, in the video mode, switches the beauty-level conflict. Where the device
 * supports it, it also writes exhibition_mode, defaulting to 0. init must run first, because
 * setEffect reads the camera environment through the stored context.
 */
package app.gimbal;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.EmptyMode;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.shared.story.executor.ParametersExecutor;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import beauty.BeautyConflictParams;
import app.ui.CaptureMetadataKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * EffectParametersExecutor
 * 处理 story segment 的 mivoVia 与展览模式参数
 */
public final class EffectParametersExecutor implements ParametersExecutor {
    private static final String TAG = "a";

    /**
     * Replaced by every setEffect call, even with null, so it always holds the last segment's
     * params.
     */
    private Map<String, String> segmentParams = new HashMap<>();

    private Mode mode = new EmptyMode();

    private Context context;

    /**
     * Static, so the AI-video state set by one instance is seen by every instance of this class.
     */
    private static boolean mivoViaEnabled;

    @Override
    public final void init(Mode mode, Context context) {
        this.mode = mode;
        this.context = context;
    }
    @Override
    public final void setEffect(Segment segment) {
        if (segment == null) {
            Log.error(TAG, "setEffect, null data");
            return;
        }
        String curModeName = StoryController.getModeClassName(segment.getShotMode());
        this.segmentParams = segment.getParams();
        // With no params nothing is written, and the flows keep whatever an earlier segment set.
        if (this.segmentParams != null) {
            String mivoVia = this.segmentParams.get("ai_video_type");
            if (!CameraUtil.isFrontCamera(ActivityUtil.getCameraEnvironment(this.context).get(CameraService.class)
                    .getCameraCharacteristics())) {
                // A missing key means 0 (off). Otherwise Byte.valueOf parses the string, so "2"
                // gives 2, and a non-numeric or out-of-range string throws NumberFormatException
                // out of setEffect.
                byte mivoViaTypeValue;
                if (null == mivoVia) {
                    mivoViaTypeValue = (byte) 0;
                } else {
                    mivoViaTypeValue = Byte.valueOf(mivoVia);
                }
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.aiMovieMode, mivoViaTypeValue);
                mode.getCaptureFlow().setParameter(CaptureMetadataKeys.aiMovieMode, mivoViaTypeValue);
                mivoViaEnabled = mivoViaTypeValue != 0;
                //清除普通 filter 的设置
                mode.getCaptureFlow().setParameter(CaptureMetadataKeys.colorEffectLevel, null);
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.colorEffectLevel, null);
                mode.getPreviewFlow().capture(null);
                UiServiceInterface uiServiceInterface = ActivityUtil.getCameraEnvironment(this.context)
                        .get(UiServiceInterface.class);
                // Beauty is touched only when the live mode is the video mode and the segment's
                // shot mode resolves to that same class name. Otherwise the beauty conflict is
                // left as it is.
                if ("com.huawei.camera2.mode.video.VideoMode".equals(mode.getModeName())
                        && curModeName.equals(mode.getModeName())) {
                    // AI 视频开启时取消美颜功能,反之,恢复美颜设置
                    if (mivoViaEnabled) {
                        uiServiceInterface.setConflictParam(FeatureId.BEAUTY_LEVEL,
                                BeautyConflictParams.disabled(), FeatureId.BEAUTY_LEVEL);
                    } else {
                        uiServiceInterface.setConflictParam(FeatureId.BEAUTY_LEVEL,
                                new ConflictParam(), FeatureId.BEAUTY_LEVEL);
                    }
                }
            }
            String exhibitionModeStr = this.segmentParams.get("exhibition_mode");

            // Runs for either camera facing, even when the AI video block above was skipped.
            if (CameraUtil.isSupportExibitionMode()) {
                if (exhibitionModeStr != null) {
                    // Integer.valueOf turns "1" into 1. An absent key writes 0 to both flows
                    // instead.
                    Integer exhibitionMode = Integer.valueOf(exhibitionModeStr);
                    mode.getPreviewFlow().setParameter(CaptureMetadataKeys.exhibitionMode, exhibitionMode);
                    mode.getCaptureFlow().setParameter(CaptureMetadataKeys.exhibitionMode, exhibitionMode);
                } else {
                    mode.getPreviewFlow().setParameter(CaptureMetadataKeys.exhibitionMode, 0);
                    mode.getCaptureFlow().setParameter(CaptureMetadataKeys.exhibitionMode, 0);
                }
                mode.getPreviewFlow().capture(null);
            }
        }
    }
}
