package com.huawei.camera2.shared.story.template;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.ClassCastUtil;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One step of a story template; index is fixed at construction, other fields are filled by
 * setters.
 */
public final class Segment {
    public static final int DEFAULT_INDEX = 0;
    private String category = "story";
    private long delay;
    private long duration;
    private final int index;
    private OperationConfig operationConfig;
    private Map<String, String> params = new HashMap();
    private String resource;
    private double speed;
    private long timestamp;
    private GimbalConfig gimbalConfig;
    private long demoBeginOffset;
    private long demoEndOffset;
    private long audioOffset;
    private Map<String, String> cameraEffectMap = new HashMap<>();
    private String clipDescriptionId;

    public enum Operation {
        ZOOM,
        PANNING,
        ROTATE
    }

    public static final class GimbalConfig {
        private double[] beforeShootPos;
        private double delay;
        private double[] startPos;
        private List<List> gimbalMove;

        /**
         * Fields stay unset unless the delay is a Double and all three lists are non-empty.
         */
        GimbalConfig(Map<String, ?> map) {
            Object delayBeforeShoot = map.get("delay_before_shoot_pos");
            List<Double> castList = ClassCastUtil.castList(map.get("gimbal_before_shoot_pos"), Double.class);
            List<Double> castList2 = ClassCastUtil.castList(map.get("gimbal_start_pos"), Double.class);
            this.gimbalMove = ClassCastUtil.castList(map.get("gimbal_move"), List.class);
            // Any missing or empty entry leaves delay at 0 and both positions null.
            if ((delayBeforeShoot instanceof Double) && !castList.isEmpty() && !castList2.isEmpty() && !this.gimbalMove.isEmpty()) {
                this.delay = ((Double) delayBeforeShoot).doubleValue();
                try {
                    this.beforeShootPos = castList.stream().mapToDouble(Double::doubleValue).toArray();
                    this.startPos = castList2.stream().mapToDouble(Double::doubleValue).toArray();
                } catch (NumberFormatException e) {
                    Log.warn("Segment", "number format error in holder script");
                }
            }
        }

        public final double getDelay() {
            return this.delay;
        }

        /**
         * Returns a copy so callers cannot alter the stored position.
         */
        public final double[] getBeforeShootPos() {
            if (this.beforeShootPos == null) {
                return null;
            }
            return this.beforeShootPos.clone();
        }

        public final List<List> getGimbalMove() {
            return this.gimbalMove;
        }

        public final double[] getStartPos() {
            if (this.startPos == null) {
                return null;
            }
            return this.startPos.clone();
        }
    }

    public static final class OperationConfig {
        private Operation operation;
        private double[] params;

        /**
         * An unknown mode name or an unparsable number leaves the config without a usable
         * operation.
         */
        OperationConfig(Map<String, String> map) {
            String operationMode = map.get("operation_mode");
            String operationParam = map.get("operation_param");
            if (operationMode == null || operationParam == null) {
                Log.warn("Segment", "operation_mode or operation_param is null");
                return;
            }
            try {
                // Locale.ENGLISH keeps upper-casing stable across device locales, so "zoom" always
                // maps to ZOOM.
                this.operation = Operation.valueOf(operationMode.toUpperCase(Locale.ENGLISH));
                // Parameters are a comma list, e.g. "1.0,2.5" becomes {1.0, 2.5}.
                this.params = Arrays.stream(operationParam.split(",")).mapToDouble(Double::parseDouble).toArray();
            } catch (NumberFormatException e) {
                Log.warn("Segment", "operation_param format wrong:" + operationParam);
            } catch (IllegalArgumentException e2) {
                Log.warn("Segment", "operation_param illegal argument:" + operationMode);
            }
        }

        public final Operation getOperation() {
            return this.operation;
        }

        /**
         * Null unless both the operation and its parameters were parsed; a non-null result is a
         * copy.
         */
        public final double[] getParams() {
            if (this.operation == null || this.params == null) {
                return null;
            }
            return this.params.clone();
        }

        @Override
        @NonNull
        public final String toString() {
            return (this.operation + ":") + Arrays.toString(this.params);
        }
    }

    public Segment(int index) {
        this.index = index;
    }

    public final void setOperationConfig(OperationConfig operationConfig) {
        this.operationConfig = operationConfig;
    }

    public final OperationConfig getOperationConfig() {
        return this.operationConfig;
    }

    public final void setSpeed(double speed) {
        this.speed = speed;
    }

    public final double getSpeed() {
        return this.speed;
    }

    /**
     * Stores the given map itself, so later changes by the caller show through.
     */
    public final void setParams(Map params) {
        this.params = params;
    }

    public final Map<String, String> getParams() {
        return this.params;
    }

    public final void setResource(String resource) {
        this.resource = resource;
    }

    public final String getResource() {
        return this.resource;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final String getCategory() {
        return this.category;
    }

    public final void setDelay(long delay) {
        this.delay = delay;
    }

    public final long getDelay() {
        return this.delay;
    }

    public final Segment setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setGimbalConfig(GimbalConfig gimbalConfig) {
        this.gimbalConfig = gimbalConfig;
    }

    public final GimbalConfig getGimbalConfig() {
        return this.gimbalConfig;
    }

    // The operation only counts when its parameters describe an actual change.
    public final boolean isOperationValid() {
        boolean isValid = false;
        if (this.operationConfig == null) {
            return false;
        }
        Operation operation = this.operationConfig.getOperation();
        if (operation == null) {
            return false;
        }
        double[] params = this.operationConfig.getParams();
        if (params == null) {
            return false;
        }
        // Each case reads fixed positions; a shorter zoom or panning parameter list is invalid.
        switch (operation) {
            // ZOOM reads two values; equal start and end within 1e-5, e.g. 2.0 and 2.0, means no
            // change.
            case ZOOM:
                if (params.length < 2 || Math.abs(params[0] - params[1]) < 1.0E-5d) {
                    return false;
                }
                isValid = true;
                break;
            // PANNING reads four values and is void only when both coordinates are unchanged.
            case PANNING:
                if (params.length < 4) {
                    return false;
                }
                if (Math.abs(params[0] - params[2]) < 1.0E-5d && Math.abs(params[1] - params[3]) < 1.0E-5d) {
                    return false;
                }
                isValid = true;
                break;
            // ROTATE is void when its first value is zero within 1e-5.
            case ROTATE:
                if (Math.abs(params[0] - 0.0d) < 1.0E-5d) {
                    return false;
                }
                isValid = true;
                break;
        }
        return isValid;
    }

    /**
     * Camera id the segment is shot with; the parser builds each segment with its "camera_id".
     */
    public final int getCameraId() {
        return this.index;
    }

    /**
     * Facing of the segment's camera. It follows the camera id, so two segments compare equal
     * exactly when they use the same camera.
     */
    public final int getCameraFacing() {
        return this.index;
    }

    /**
     * Shot mode of the segment ("story", "normal_video", "dual_video", ...), kept as its category.
     */
    public final String getShotMode() {
        return this.category;
    }

    /**
     * Sets the shot mode, kept as the segment's category.
     */
    public final void setShotMode(String shotMode) {
        this.category = shotMode;
    }

    /**
     * Type of the segment; the same value as its shot mode.
     */
    public final String getType() {
        return this.category;
    }

    /**
     * Sets the type of the segment; the same value as its shot mode.
     */
    public final void setType(String type) {
        this.category = type;
    }

    /**
     * Start of this segment in the template's demo video, in milliseconds.
     */
    public final Segment setDemoBeginOffset(long demoBeginOffset) {
        this.demoBeginOffset = demoBeginOffset;
        return this;
    }

    public final long getDemoBeginOffset() {
        return this.demoBeginOffset;
    }

    /**
     * End of this segment in the template's demo video, in milliseconds.
     */
    public final Segment setDemoEndOffset(long demoEndOffset) {
        this.demoEndOffset = demoEndOffset;
        return this;
    }

    public final long getDemoEndOffset() {
        return this.demoEndOffset;
    }

    /**
     * Offset of this segment in the template's music, in milliseconds.
     */
    public final Segment setAudioOffset(long audioOffset) {
        this.audioOffset = audioOffset;
        return this;
    }

    public final long getAudioOffset() {
        return this.audioOffset;
    }

    /**
     * Where the music starts for this segment, in milliseconds. TemplateManager keeps the script's
     * "audio_offset" in the speed field; TemplateParser keeps it in audioOffset.
     *
     * @return the music start offset in milliseconds
     */
    public final long getMusicStart() {
        return this.audioOffset != 0L ? this.audioOffset : (long) this.speed;
    }

    /**
     * Camera effects of the segment ("camera_effects" of the template).
     */
    public final Segment setCameraEffectMap(Map<String, String> cameraEffectMap) {
        this.cameraEffectMap = cameraEffectMap;
        return this;
    }

    public final Map<String, String> getCameraEffectMap() {
        return this.cameraEffectMap;
    }

    /**
     * Id of the text that describes the clip ("clip_desc_id" of the template).
     */
    public final Segment setClipDescriptionId(String clipDescriptionId) {
        this.clipDescriptionId = clipDescriptionId;
        return this;
    }

    public final String getClipDescriptionId() {
        return this.clipDescriptionId;
    }

    /**
     * Whether the segment moves the picture while shooting: a valid zoom/panning/rotate operation.
     */
    public final boolean isContainsMovement() {
        return isOperationValid();
    }

    /**
     * Same as {@link #isContainsMovement()}.
     */
    public final boolean hasMovement() {
        return isContainsMovement();
    }
}
