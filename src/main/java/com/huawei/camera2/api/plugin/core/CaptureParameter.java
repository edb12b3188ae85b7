package com.huawei.camera2.api.plugin.core;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Capture parameter, to save all capture parameters. Each parameter is stored by key value pair. <br>
 */
public class CaptureParameter {
    /**
     * Initial capacity of the parameter map, sized so that a typical set of keys fits without
     * rehashing. The map is a LinkedHashMap, so iteration and toString() follow first-insertion
     * order.
     */
    private static final int INIT_CAPACITY_OF_HASH_MAP = 100;
    /**
     * Starting size of the toString() buffer. StringBuilder grows as needed, so this only affects
     * how often it reallocates, not the output.
     */
    private static final int DEFAULT_CAPACITY = 10;

    /** Lense effect */
    public static final String KEY_AI_EFFECT = "AIeffect";
    /** AI movie mode */
    public static final String KEY_AI_MOVIE_MODE = "AIMovie_Mode";
    /** Intelligent Music */
    public static final String KEY_AI_MUSIC = "AImusic";
    /** Intelligent Speed */
    public static final String KEY_AI_SPEED = "AIspeed";
    /** Intelligent mirror */
    public static final String KEY_SMARTTRASNMIRROR = "AIsmart_transmirror";
    /** Aperture */
    public static final String KEY_APERTURE = "aperture";
    /** Aperture value */
    public static final String KEY_APERTURE_VALUE = "apertureValue";
    /** Aperture type */
    public static final String KEY_APERTURE_TYPE = "apertureType";
    /** Capture material */
    public static final String KEY_AR_CAPTURE_MATERIAL = "ARMaterial";
    /** Ar mode */
    public static final String KEY_AR_MODE = "ARMode";
    /** Auto exposure lock */
    public static final String KEY_AUTOEXPOSURELOCK = "autoExposureLock";
    /** Shoot automatically */
    public static final String KEY_AUTOSHOOTING = "autoShooting";
    /** Auto white balance lock */
    public static final String KEY_AUTOWHITEBALANCELOCK = "autoWhiteBalanceLock";
    /** Automatic watermark */
    public static final String KEY_AUTO_WATERMARK = "autoWM";
    /** Beauty key */
    public static final String KEY_BEAUTY = "beauty";
    /** Beauty type */
    public static final String KEY_BEAUTY_TYPE = "beauty_type";
    /** Beauty level */
    public static final String KEY_BEAUTY_LEVEL = "beauty_level";
    /** Beauty blur */
    public static final String KEY_BEAUTY_BLUR = "beautyBlur";
    /** Binning */
    public static final String KEY_BINNING = "binning";
    /** Brightness */
    public static final String KEY_BRIGHTNESS = "brightness";
    /** Burst count */
    public static final String KEY_BURST_COUNT = "burstCount";
    /** Continuous focus lock */
    public static final String KEY_CONTINUOUSFOCUSLOCK = "continuousFocusLock";
    /** Cosplay type */
    public static final String KEY_COSPLAY_TYPE = "cosplay-type";
    /** Cosplay mute status */
    public static final String KEY_COSPLAY_MUTE_MUSIC = "cosplay_mute";
    /** Contrast */
    public static final String KEY_CONTRAST = "contrast";
    /** Color mode */
    public static final String KEY_COLOR_MODE = "colorMode";
    /** Cosplay capture ar gesture */
    public static final String KEY_COSPLAY_CAPTURE_ARGESTURE = "argesture-gesture";
    /** Display mode */
    public static final String KEY_DISPLAY_MODE = "displayMode";
    /** Exposure condition */
    public static final String KEY_EXPOSURECONDITION = "exposureCondition";
    /** Exposure Time */
    public static final String KEY_EXPOSURETIME = "exposureTime";
    /** EV Exposure value*/
    public static final String KEY_EV = "ev";
    /** Face count */
    public static final String KEY_FACE_COUNT = "faceCount";
    /** Fair light */
    public static final String KEY_FAIR_LIGHT_TYPE = "fairlight";
    /** Filter */
    public static final String KEY_FILTER = "filter";
    /** Flash light */
    public static final String KEY_FLASH = "flash";
    /** Focus distance */
    public static final String KEY_FOCUS_DISTANCE = "focusDistance";
    /** Focus assist flash */
    public static final String KEY_FOCUSASSISTFLASH = "focusAssistFlash";
    /** Focus mode */
    public static final String KEY_FOCUSMODE = "focusMode";
    /** Picture-in-picture status */
    public static final String KEY_PIP_STATUS = "PipStatus";
    /** Fold state */
    public static final String KEY_FOLD_STATE = "foldState";
    /** GPS location */
    public static final String KEY_LOCATION = "location";
    /** Sink device name */
    public static final String KEY_SINK_DEVICE_NAME = "deviceName";
    /** Magic sky effect */
    public static final String KEY_MAGIC_SKY_EFFECT = "magicSkyEffect";
    /** Master mode */
    public static final String KEY_MASTER_MODE = "masterMode";
    /** Cm */
    public static final String KEY_CM = "cm";
    /** Meiwo */
    public static final String KEY_MEIWO = "meiwo";
    /** Metering mode */
    public static final String KEY_METERINGMODE = "meteringMode";
    /** Metering separate */
    public static final String KEY_METERINGSEPARATE = "meteringSeparate";
    /** Freedom creation music state */
    public static final String KEY_FREEDOM_CREATION_MUSIC_STATE = "velsaLiaMusicState";
    /** Freedom creation speed */
    public static final String KEY_FREEDOM_CREATION_SPEEED = "velsaLiaSpeed";
    /** Time */
    public static final String KEY_TIME = "time";
    /** Timer */
    public static final String KEY_TIMER = "timer";
    /** Iso */
    public static final String KEY_ISO = "iso";
    /** LCD */
    public static final String KEY_LCD = "lcd";
    /** OIS value */
    public static final String KEY_OIS = "ois";
    /** Camera orientation */
    public static final String KEY_ORIENTATION = "orientation";
    /** Recording time */
    public static final String KEY_RECORDING_TIME = "recordingTime";
    /** Orientation 0 */
    public static final String ORIENTATION_0 = "ori_0";
    /** Orientation 90 */
    public static final String ORIENTATION_90 = "ori_90";
    /** Orientation 180 */
    public static final String ORIENTATION_180 = "ori_180";
    /** Orientation 270 */
    public static final String ORIENTATION_270 = "ori_270";
    /** Orientation default value */
    public static final String ORIENTATION_DEFAULT = "default";
    /** Photo mirror */
    public static final String KEY_MIRROR = "mirror";
    /** Picture size */
    public static final String KEY_SIZE = "size";
    /** Light painting submode */
    public static final String KEY_LIGHTPAINTSUBMODE = "lightPaintSubMode";
    /** Raw */
    public static final String KEY_RAW = "raw";
    /** Reference line */
    public static final String KEY_REFERENCELINE = "referenceLine";
    /** Saturation */
    public static final String KEY_SATURATION = "saturation";
    /** Scene recognition */
    public static final String KEY_SCENE_RECOGNITION = "sceneRecognition";
    /** Whether the scene is document recognition */
    public static final String KEY_SCENE_IS_DOCUMENT_RECOG="isDocumentRecog";
    /** Scene */
    public static final String KEY_SCENE = "scene";
    /** Circle LCD */
    public static final String KEY_CIRCLE_LCD = "cirLcd";
    /** Skin color */
    public static final String KEY_SKINCOLOR = "skincolor";
    /** Skin qul */
    public static final String KEY_SKINQUL = "skinqul";
    /** Smart Zoom */
    public static final String KEY_SMARTZOOM = "smartzoom";
    /** Super macro state */
    public static final String KEY_SUPER_MACRO = "superMacroState";

    /** Swing face direction */
    public static final String KEY_SWING_FACE_DIRECTION = "swingFaceDirection";
    /** Horizon level */
    public static final String KEY_MELBELOR="melbeLor";
    /** Thin body */
    public static final String KEY_THINBODY = "thinbody";
    /** Thin face */
    public static final String KEY_THINFACE = "thinface";
    /** Tracking */
    public static final String KEY_TRACKING = "tracking";
    /** Trigger */
    public static final String KEY_TRIGGER = "trigger";
    /** Tripod stabilizer */
    public static final String KEY_TRIPOD_STABILIZER = "tripodStabilizer";
    /** Key event gamekey */
    public static final String KEY_EVENT_GAMEKEY = "key-event-gamekey";
    /** Two pictures */
    public static final String KEY_TWO_PICTURE = "twoPictures";
    /** White balance */
    public static final String KEY_WHITEBALANCE = "whiteBalance";
    /** Watermark */
    public static final String KEY_WM = "wm";
    /** Video resolution */
    public static final String KEY_VIDEO_RESOLUTION = "videoresolution";
    /** Video codec */
    public static final String KEY_VIDEOCODEC = "videoCodec";
    /** Video fps */
    public static final String KEY_VIDEO_FPS = "video_fps";
    /** Video bokeh shape type */
    public static final String KEY_VIDEO_BOKEH_SHAPE_TYPE = "light_spot";
    /** Zoom ratio */
    public static final String KEY_ZOOM_RATIO = "zoomRatio";
    /** Touch focus times */
    public static final String KEY_TAF_TIMES = "touchFocusTimes";
    /** Interval */
    public static final String KEY_INTERVAL = "interval";
    /** Motion detection assist */
    public static final String KEY_MOTION_DETECT = "motion-detect";
    /** SlowMotion start times */
    public static final String KEY_SLOW_MOTION_TIMES = "slow_motion_times";

    /** Slow motion check view size */
    public static final String KEY_SLOW_MOTION_CHECK_VIEW_SIZE = "viewsize";

    /** Frequency of switching camera facing during recording */
    public static final String KEY_RECORDING_SWITCH_FACING_FREQ = "switchfreq";

    /** MSDP flat status */
    public static final String KEY_MSDP_FLAT_STATUS = "msdpFlatStatus";

    /** Split screen */
    public static final String KEY_IS_SPLIT_VALUE = "splitScreen";
    /**
     * The values of metering mode.
     */
    public static final String METERING_MODE_CENTERWEIGHTED = "center-weighted";
    /** Matrix */
    public static final String METERING_MODE_MATRIX = "matrix";
    /** Spot */
    public static final String METERING_MODE_SPOT = "spot";

    /**
     * The values of white balance.
     */
    public static final String AWB_AUTO = "auto";

    /** Daylight */
    public static final String AWB_DAYLIGHT = "daylight";
    /** Cloudy daylight */
    public static final String AWB_CLOUDY = "cloudy-daylight";
    /** Fluorescent */
    public static final String AWB_FLUORESCENT = "fluorescent";
    /** Incandescent */
    public static final String AWB_INCANDESCENT = "incandescent";

    /**
     * The values of focus mode.
     */
    public static final String FOCUS_MODE_AUTO = "auto";
    /** Continuous picture */
    public static final String FOCUS_MODE_CONTINUOUS = "continuous-picture";
    /** Manual */
    public static final String FOCUS_MODE_MANUAL = "manual";

    /** The key of high quality mode. */
    public static final String HIGH_QUALITY_MODE_CAPTURE = "highqualitymode";

    /**
     * The values of trigger mode.
     */
    public static final String TRIGGER_MODE_BUTTON = "shutterButton";
    /** Front gesture */
    public static final String TRIGGER_MODE_FRONT_GESTURE = "gesture";
    /** Smile */
    public static final String TRIGGER_MODE_SMILE = "smile";
    /** Fingerprint */
    public static final String TRIGGER_MODE_FINGER_PRINT = "fingerprint";
    /** Volume key */
    public static final String TRIGGER_MODE_VOLUME_KEY = "volumeKey";
    /** Voice recognition */
    public static final String TRIGGER_MODE_VOICE_REC = "voiceRecognition";
    /** Slide capture */
    public static final String TRIGGER_MODE_SLIDE_CAPTURE = "slideCapture";
    /** Touch */
    public static final String TRIGGER_MODE_TOUCH = "touch";
    /** Play the answer key */
    public static final String TRIGGER_MODE_PLAY_ANSWER_KEY = "playAnswerKey";
    /** Buffered command */
    public static final String TRIGGER_MODE_BUFFERED_COMMAND = "bufferedCommand";
    /** Trigger mode smile car */
    public static final String TRIGGER_MODE_SMILE_CAR = "smileCar";
    /** Trigger mode v gesture car */
    public static final String TRIGGER_MODE_V_GESTURE_CAR = "vGestureCar";
    /** Trigger mode steering wheel car */
    public static final String TRIGGER_MODE_STEERING_WHEEL_CAR = "steeringWheelCar";
    /** Trigger mode voice Car */
    public static final String TRIGGER_MODE_VOICE_CAR = "voiceCar";
    /** Trigger mode bluetooth */
    public static final String TRIGGER_MODE_BLUETOOTH = "bluetooth";
    /** Trigger mode headsethook */
    public static final String TRIGGER_MODE_HEADSETHOOK = "headsethook";
    /** Trigger mode voice level */
    public static final String TRIGGER_MODE_VOICE_LEVEL = "voiceLevel";

    /**
     * The values of zoom mode.
     */
    public static final String ZOOM_TRIGGER_TYPE_SEEKBAR = "bar";
    /** Zoom trigger type single finger */
    public static final String ZOOM_TRIGGER_TYPE_SINGLE_FINGER = "singleFinger";
    /** Zoom trigger type two finger */
    public static final String ZOOM_TRIGGER_TYPE_FINGER = "twoFinger";
    /** Zoom trigger type quickZoomChoice */
    public static final String ZOOM_TRIGGER_TYPE_QUICKZOOMCHOICE = "quickZoomChoice";
    /** Zoom trigger type open zoom bar */
    public static final String ZOOM_TRIGGER_TYPE_OPEN_ZOOM_BAR = "openZoomBar";
    /** Zoom trigger type init zoom bar */
    public static final String ZOOM_TRIGGER_TYPE_INIT_ZOOM_BAR = "initZoomBar";
    /** Zoom trigger type quick choice */
    public static final String ZOOM_TRIGGER_TYPE_QUICKCHOICE = "quickZoomChoice";
    /** Zoom trigger type volume */
    public static final String ZOOM_TRIGGER_TYPE_VOLUME = "volumeKey";

    /**
     * Shutter event types
     */
    public static final String EVENT_TYPE_VIEW_CLICKED = "click";
    /** Event type view long clicked */
    public static final String EVENT_TYPE_VIEW_LONG_CLICKED = "longclick";

    /**
     * OCR frame zoom tags
     */
    public static final String OCR_FRAME_ZOOM_IN = "zoomIn";
    /** OCR frame zoom out */
    public static final String OCR_FRAME_ZOOM_OUT = "zoomOut";

    /**
     * light painting mode
     */
    public static final String LIGHT_PAINTING_MODE_LIGHT = "light";
    /** Light painting mode star */
    public static final String LIGHT_PAINTING_MODE_STAR = "star";
    /** Light painting mode car */
    public static final String LIGHT_PAINTING_MODE_CAR = "car";
    /** Light painting mode water */
    public static final String LIGHT_PAINTING_MODE_WATER = "water";

    /**
     * Parameters Map
     */
    private Map<String, String> captureParameters = new LinkedHashMap<>(INIT_CAPACITY_OF_HASH_MAP);
    /**
     * Null after the no-argument constructor until setModeType() is called.
     */
    private ModeType modeType;
    /**
     * Null until setRequestBuilder() is called. Nothing in this class builds or reads it.
     */
    private CaptureRequestBuilder requestBuilder;
    /**
     * camera type
     */
    private int cameraType;

    /**
     * Null until setShutterEventType() is called.
     */
    private String shutterEventType;
    /**
     * Some CaptureParameters passed to next mode
     */
    private Object extraObject;
    /**
     * Set through setClickDownCapture(), which returns this so calls can be chained.
     */
    private boolean isClickDownCapture = false;

    /**
     * default constructor
     */
    public CaptureParameter() {}

    /**
     * The constructor sets camera type and modeType.
     * @param cameraType type of camera
     * @param modeType type of mode
     */
    public CaptureParameter(int cameraType, ModeType modeType) {
        // The parameter map starts empty in both constructors. Only the camera type and mode type
        // are filled here.
        this.cameraType = cameraType;
        this.modeType = modeType;
    }

    /**
     * Stores capture parameters. the key and value are added into captureParameters map.
     *
     * @param key Capture parameters key
     * @param value Capture parameters value
     */
    public synchronized void addParameter(String key, String value) {
        // Values that are null, empty or the literal text "null" are dropped silently, and any
        // earlier value for the key stays. An empty key is also dropped. A null key throws
        // NullPointerException here because key.isEmpty() is called on it.
        if (isValueInvalid(value) || key.isEmpty()) {
            return;
        }

        // An existing key is overwritten but keeps its original position in iteration order.
        // Values stored under KEY_CM are first shortened by simplifyModeName().
        captureParameters.put(key, preHandleParameterValue(key, value));
    }

    /**
     * Set camera type.
     * @param cameraType camera type
     */
    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * Get camera type. <br>
     * @return integer type of Camera type
     */
    public int getCameraType() {
        return cameraType;
    }

    /**
     * Get saved request parameters <br>
     *
     * @return Capture parameters map
     */
    public synchronized Map<String, String> getCaptureParameters() {
        // Returns the live internal map, not a copy. Changes made through it skip the filtering in
        // addParameter(). The lock covers only this call, so iterating the result is not protected
        // against concurrent addParameter() calls.
        return captureParameters;
    }

    /**
     * 获取临时保存的对象，这个对象为下一个模式所使用
     *
     * @return extra object
     */
    public Object getExtraObject() {
        // Whatever was last passed to setExtraObject(), or null if nothing was set.
        return extraObject;
    }

    /**
     * Get the mode type. <br>
     * @return mode type
     */
    public ModeType getModeType() {
        return modeType;
    }

    /**
     * Get current capture parameter <br>
     *
     * @param key Capture parameters key
     * @return Capture parameters value
     */
    public synchronized String getParameter(String key) {
        // Returns null when the key is absent. addParameter() never stores null, empty or "null"
        // values, so a null result means the key was not added that way.
        return captureParameters.get(key);
    }

    /**
     * Get request builder. <br>
     * @return request builder
     */
    public CaptureRequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    /**
     * 获取快门类型
     *
     * @return shutter event type
     */
    public String getShutterEventType() {
        return shutterEventType;
    }

    /**
     * Reads the flag set by handleLcdAeTrigger(). Neither method is synchronized, unlike the map
     * accessors.
     */
    public boolean isLcdSentAeTrigger() {
        return isLcdSentAeTrigger;
    }

    /**
     * Starts false and changes only through handleLcdAeTrigger().
     */
    private boolean isLcdSentAeTrigger=false;

    /**
     * Stores the flag as given. Passing false clears an earlier true.
     */
    public void handleLcdAeTrigger(boolean isSend) {
        this.isLcdSentAeTrigger = isSend;
    }

    /**
     * The function is to judge target parameter value is invalid.
     *
     * @param value target parameter value
     */
    private boolean isValueInvalid(String value) {
        // The null check comes first so that isEmpty() is never called on null.
        if (value == null) {
            return true;
        }

        // The string "null" is treated as missing, so a value built by concatenating a null
        // reference is not stored.
        return value.isEmpty() || "null".equals(value);
    }

    /**
     * Operate value in function of key.
     *
     * @param key key
     * @param value value
     */
    private String preHandleParameterValue(String key, String value) {
        // Only KEY_CM gets rewritten. Every other key keeps its value unchanged.
        if (KEY_CM.equals(key)) {
            return simplifyModeName(value);
        } else {
            return value;
        }
    }

    /**
     * Function is to obtain brief mode name.
     *
     * @param modeName mode name
     */
    public static String simplifyModeName(String modeName) {
        // Null gives "" rather than null, so callers can use the result directly.
        if (modeName == null) {
            return "";
        }

        // Only the last dot counts. For example, "a.b.PhotoMode" gives "PhotoMode".
        int lastDotIndex = modeName.lastIndexOf('.');
        // If modeName contains '.'
        if (lastDotIndex > 0 && lastDotIndex < modeName.length() - 1) {
            // The bounds ensure the dot has text on both sides. ".Photo" (dot at index 0) and
            // "Photo." (trailing dot) are returned whole, as is a name with no dot.
            return modeName.substring(lastDotIndex + 1);
        } else {
            return modeName;
        }
    }

    /**
     * Function is to judge whether it is takecapture.
     *
     * @return true if capture is triggered on click down
     */
    public boolean isClickDownCapture() {
        return isClickDownCapture;
    }

    /**
     * Function is to set true for takecapture.
     *
     * @param isClickDownCapture is click down capture
     */
    public CaptureParameter setClickDownCapture(boolean isClickDownCapture) {
        // Returns this so the call can be chained onto construction.
        this.isClickDownCapture = isClickDownCapture;
        return this;
    }

    /**
     * Set capture parameters. <br>
     * @param extraObject Information for the next mode
     */
    public void setExtraObject(Object extraObject) {
        // Holds an arbitrary object handed on to the next mode. It is not copied or type-checked.
        this.extraObject = extraObject;
    }

    /**
     * Set the mode type. <br>
     * @param modeType type of current mode
     */
    public void setModeType(ModeType modeType) {
        this.modeType = modeType;
    }

    /**
     * Set request parameters <br>
     *
     * @param builder Photographic request
     */
    public void setRequestBuilder(CaptureRequestBuilder builder) {
        // Stored as given; null is accepted.
        requestBuilder = builder;
    }

    /**
     * 设置快门类型值
     *
     * @param shutterEventType shutter event type
     */
    public void setShutterEventType(String shutterEventType) {
        this.shutterEventType = shutterEventType;
    }

    @Override
    public synchronized String toString() {
        // An empty map gives "", not "{}".
        if (captureParameters.isEmpty()) {
            return "";
        }

        // The buffer grows past this starting capacity as entries are appended.
        StringBuilder stringBuilder = new StringBuilder(DEFAULT_CAPACITY);
        stringBuilder.append("{");
        // Entries appear in insertion order, each followed by a comma. For example, a=1 then b=2
        // gives "{a:1,b:2,".
        for (Map.Entry<String, String> entry : captureParameters.entrySet()) {
            stringBuilder.append(entry.getKey());
            stringBuilder.append(":");
            stringBuilder.append(entry.getValue());
            stringBuilder.append(",");
        }
        // Replaces the trailing comma with '}', so "{a:1,b:2," becomes "{a:1,b:2}". This relies on
        // the map being non-empty, which the early return guarantees.
        stringBuilder.setCharAt(stringBuilder.length() - 1, '}');

        return stringBuilder.toString();
    }

}
