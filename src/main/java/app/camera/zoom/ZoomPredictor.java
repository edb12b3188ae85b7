/*
 * Measures how a touch zoom gesture moves toward the 1x and tele (2.3x real) stops and reports the
 * timings. PredictionParameter holds all gesture state across calls. setCameraMode must come
 * before setCurrentShowRatio, which looks up the scene mode by it. initRecordTimes must run before
 * samples are stored. updatePrediction is fed once per touch sample: it handles direction
 * reversals, stores per-0.1 timestamps, and on the first sample picks a target through
 * calcPredictionParams. It keeps a speed estimate for predictZoom and reports when the shown value
 * reaches the target.
 */
package app.camera.zoom;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.ZoomDataManager;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

import zoom.ZoomCapabilityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class ZoomPredictor {
    public static final int DEFAULT_INDEX = 0;

    /**
     * PredictionParameter defines parameters used for zoom prediction
     */
    public static final class PredictionParameter {
        /* remark parameters */
        private String cameraMode = "PhotoMode"; // current camera mode name
        /**
         * Divisor that turns the remaining target angle into a step count in predictZoom.
         */
        private float step = 0.2f; // default value
        /**
         * Rounded start value used as the origin for recordTimes indices; reset sets it to -1.
         */
        private double startValue;
        /**
         * Slot 0 is a direction flag (1 zooming in, 0 out). Each later slot holds the time at
         * which the shown value reached one more 0.1 above startValue, or -1.
         */
        private long[] recordTimes;

        /* input parameters */
        private float predictionOffset;
        private float zoomStart;
        private float uiValue1x = 1.0f; // uiValue of zooming of x1
        private float uiTeleValue = 2.3f; // uiTeleValue of zooming of max x2.3
        private float zoomScale =  1.0f; // ratio value displayed on the top
        private ZoomBean zoomBean;

        /* result parameters */
        private float predictionDelay = 333;// unit ms, default value
        private long startTime = 0;// unit ms, default value
        private double predictedValue = -1; // original predicted value
        private long reachTime = 0;// unit ms, default value
        private float targetValue = -1; // closest value to the predetermined value in the predicted result
        private float deltaValue = -1; // offset of target angle to prediction of the closest target value
        private boolean enabled = true;
        private boolean zoomingIn = true;
        private boolean hasReported = false;
        private boolean pendingReset = false;

        /* output parameters */
        private long lastTime = 0;
        private int sampleCount = 0;
        private float lastInput = 1;
        private float targetAngle = -1;
        private double speedRatio = 0;
        private ArrayList<Float> recentZoomValues = new ArrayList<>();
        private ArrayList<Long> recentTimes = new ArrayList<>();
        private float zoomSum = 0;
        private long timeSum = 0;

        /**
         * Constructor
         */
        public PredictionParameter() {
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
        }

        /**
         * set prediction offset value
         *
         * @param offset value specified
         */
        public void setPredictionOffset(float offset) {
            this.predictionOffset = offset;
        }

        /**
         * get camera mode
         *
         * @return camera mode
         */
        public String getCameraMode() {
            return cameraMode;
        }

        /**
         * get last prediction time
         *
         * @return last prediction time
         */
        public long getLastTime() {
            return lastTime;
        }

        /**
         * report prediction
         * <p></p>
         */
        public void reportPrediction() {
            // A run counts as full when it started and took at least 200 ms to reach the target.
            // Codes 0 to 3 cover the 1x target by direction and fullness, 4 and 5 cover the tele
            // target, and -1 covers any other target.
            boolean full = startTime != 0 && reachTime - startTime >= 200;
            int reportCode = -1;
            if (Float.compare(targetValue, uiValue1x) == 0) {
                reportCode = zoomingIn ? (full ? 0 : 1) : (full ? 2 : 3);
            } else if (Float.compare(targetValue, uiTeleValue) == 0) {
                reportCode = full ? 4 : 5;
            }
            ReporterWrap.report(3069, String.format(Locale.ENGLISH,
                "{cm:%s,reportCode:%d}", ConfigurationMap.getReportModeName(cameraMode), reportCode));
        }

        /**
         * report record times
         * <p></p>
         */
        public void reportRecordTimes() {
            ReporterWrap.report(3069, String.format(Locale.ENGLISH,
                "{cm:%s,recordTime:\"%s\"}", ConfigurationMap.getReportModeName(cameraMode), Arrays.toString(recordTimes)));
        }

        /**
         * reset prediction parameter as initially
         * <p></p>
         */
        public void reset() {
            // Restores defaults, including cameraMode to "PhotoMode". zoomBean, zoomStart,
            // predictionOffset, step and recordTimes keep their values.
            lastTime = 0;
            enabled = true;
            pendingReset = false;
            hasReported = false;
            sampleCount = 0;
            zoomingIn = true;
            predictionDelay = 333;
            predictedValue = -1.0;
            startTime = 0;
            reachTime = 0;
            targetValue = -1;
            deltaValue = -1;
            targetAngle = -1;
            cameraMode = "PhotoMode";
            speedRatio = 0;
            zoomScale = 1.0f;
            uiValue1x = 1.0f;
            uiTeleValue = 2.3f;
            recentZoomValues = new ArrayList<>();
            recentTimes = new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            zoomSum = 0;
            timeSum = 0;
            startValue = -1.0;
            lastInput = 1;
        }

        /**
         * set camera mode
         *
         * @param mode specified camera mode
         */
        public void setCameraMode(String mode) {
            cameraMode = mode;
        }

        /**
         * set current showing ratio
         *
         * @param characteristics specified SilentCameraCharacteristics
         */
        public void setCurrentShowRatio(SilentCameraCharacteristics characteristics) {
            // Without characteristics the scale, bean and UI stop values keep their previous
            // values.
            if (characteristics == null) {
                Log.error("c", "setCurrentShowRatio, PRE: characteristics=" + characteristics);
                return;
            }
            Integer sceneMode = CameraSceneModeUtil.getSceneModeMap().get(cameraMode);
            // An unmapped mode falls back to scene index 0. The 1x and tele stops are then
            // converted from real ratios into UI values for that scale.
            int index = sceneMode != null ? sceneMode : 0;
            zoomScale = ZoomCapabilityManager.getShowingRatio(index, characteristics);
            zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(index);
            uiValue1x = ZoomUtils.getUiValueFromReal(1.0f, zoomScale, zoomBean);
            uiTeleValue = ZoomUtils.getUiValueFromReal(2.3f, zoomScale, zoomBean);
        }

        /**
         * init record times array
         *
         * @param start start value of zoom
         */
        public void initRecordTimes(float start) {
            // Example: start 1.04 rounds to 1.0, end is 5.0, and size is round(40)+2 = 42. That
            // gives slot 0 plus slots for 1.0 through 5.0. A start far enough above 5 yields an
            // empty array.
            double start2 = Math.round(start * 10) / 10.0f;
            double end2 = Math.round(5 * 10) / 10.0;
            int size = (int) Math.max(Math.round((end2 - start2) / 0.1f) + 2, 0);

            startValue = start2;
            recordTimes = new long[size];
            Arrays.fill(recordTimes, -1);
        }

        /**
         * set zoom start value
         *
         * @param start start value of zoom
         */
        public void setZoomStart(float start) {
            zoomStart = start;
        }
    }

    /**
     * update prediction parameters
     *
     * @param step access point of current changed value
     * @param offset offset value of predicted point
     * @param time time when touch the screen
     * @param param prediction parameter entry
     * @param manager data manager filled
     */
    public static void updatePrediction(float step, float offset, long time,
                                        PredictionParameter param, ZoomDataManager manager) {
        // Null inputs abort before any state changes.
        if (param == null || manager == null) {
            Log.error("c", "predictionEntry, PRE: predictionParameter=" + param
                + ". predictionEntry, zoomDataManager=" + manager);
            return;
        }
        // zoom direction reversed
        if (param.lastTime != 0 && param.lastInput * step < 0) {
            // 1. report about returning to start during zooming
            if (param.recordTimes != null && param.recordTimes.length > 0) {
                // On a sign change between consecutive steps, the run so far is reported. The
                // array is then cleared, and the flag in slot 0 is flipped so it shows the new
                // direction.
                String camMode = param.getCameraMode();
                long recordTime = param.recordTimes[0];
                ReporterWrap.report(3069, String.format(Locale.ENGLISH,
                    "{cm:%s,recordTime:\"%s\"}", ConfigurationMap.getReportModeName(camMode), Arrays.toString(param.recordTimes)));
                // 2. reset recordTimes
                Arrays.fill(param.recordTimes, -1);
                param.recordTimes[0] = (recordTime == 1) ? 0 : 1;
            }
        }
        // 3. refresh recordTimes
        double currentValue = Math.round(manager.getCurrentValue() * 10) / 10.0f;
        double offsetValue = currentValue - param.startValue;
        double oldValue = offsetValue / 0.1f;
        // The +1 skips the flag slot. Example: startValue 1.0 and shown 1.34 round to 1.3, giving
        // index 3+1 = 4. Values outside the array are ignored.
        int index = (int) Math.round(oldValue) + 1; // because recordTimes[0] has added the first/start value time
        if (param.recordTimes != null && index >= 0 && index < param.recordTimes.length) {
            param.recordTimes[index] = time;
        }

        // 1. Start: Prepare the pre-condition to predict!!!
        if (param.lastTime != 0 && param.lastInput * step < 0) {
            // A reversal restarts timing and picks a new target for the new direction.
            param.startTime = 0;
            param.reachTime = 0;
            param.hasReported = false;
            calcPredictionParams(step, offset, param, manager);
        }

        // lastInput is updated before the zero-step return below, so a zero first step is stored
        // too.
        param.lastInput = step;
        long etaTime = time - param.lastTime;
        if (param.lastTime == 0) {
            // 1.1 Prepare the pre-condition to predict;
            if (Float.compare(step, 0.0f) == 0) {
                // lastTime stays 0, so the next sample is again treated as the first.
                return;
            }
            calcPredictionParams(step, offset, param, manager);
            if (param.enabled) {
                float curShow = manager.getCurrentValue();
                if (param.zoomingIn && param.targetValue <= curShow
                    || !param.zoomingIn && param.targetValue >= curShow) {
                    // The target is already passed, so the delay is zeroed and timing starts at
                    // once.
                    param.predictionDelay = 0;
                }
            }
            if (param.recordTimes != null && param.recordTimes.length > 0) {
                param.recordTimes[0] = param.zoomingIn ? 1 : 0;
            }
        } else {
            // 1.2 record the zoom speed for prediction;
            param.sampleCount += 1;
            // Sliding window: once more than five samples exist, the oldest pair is dropped, so
            // sums cover the latest five steps and intervals.
            float absStep = Math.abs(step);
            param.recentZoomValues.add(absStep);
            param.zoomSum += absStep;
            param.recentTimes.add(etaTime);
            param.timeSum += etaTime;
            if (param.sampleCount > 5) {
                if (param.recentZoomValues.size() > 0) {
                    param.zoomSum -= param.recentZoomValues.remove(0);
                }
                if (param.recentTimes.size() > 0) {
                    param.timeSum -= param.recentTimes.remove(0);
                }
            }
            // Average step per millisecond over the window, scaled by 1.5.
            param.speedRatio = (double) param.zoomSum / param.timeSum;
            param.speedRatio *= 1.5;
            predictZoom(manager.getCurrentValue(), param);
        }

        // A disabled prediction returns before lastTime is set, so the next sample recomputes the
        // target as a first sample.
        if (!param.enabled) {
            return;
        }

        // reset pendingReset
        if (param.pendingReset && manager.getCurrentValue() <= param.uiTeleValue) {
            // pendingReset comes from zooming out from at or above 2.3 real. It clears once the
            // shown value is back at or below the tele stop.
            param.pendingReset = false;
        }

        // 2. Start: Judge the event happening
        float showValue = manager.getCurrentValue();
        // startTime is set only once per run: on the first sample whose predicted delay is at most
        // 50 ms.
        boolean startZoom = param.startTime == 0 && Float.compare(param.predictionDelay, 50.0f) <= 0;
        if (startZoom) {
            param.startTime = time;
        }
        boolean reachTarget = param.zoomingIn && showValue >= param.targetValue
            || !param.zoomingIn && showValue <= param.targetValue;

        // reachTime guards against reporting the same run twice. A run that reaches its target
        // before start detection uses the reach time as its start time.
        if (param.reachTime == 0 && reachTarget) {
            // updateReportRecord
            param.reachTime = time;
            if (param.startTime == 0) {
                param.startTime = time;
            }
            param.reportPrediction();

            if (!param.hasReported) {
                param.hasReported = true;
                // reset prediction board for next time
                boolean zoom1X = Float.compare(param.targetValue, param.uiValue1x) == 0;
                // A zoom-in run that reached 1x continues toward the tele stop with fresh timing.
                // hasReported stops this chaining from repeating, although reaching tele still
                // reports once.
                if (param.zoomingIn && zoom1X) {
                    param.startTime = 0;
                    param.reachTime = 0;
                    param.targetValue = param.uiTeleValue;
                    param.targetAngle = CircleZoomUtil.zoomToAngle(param.targetValue, manager, offset);
                    predictZoom(manager.getCurrentValue(), param);
                }
            }
        }
        param.lastTime = time;
    }

    /**
     * Sets direction, target, targetAngle and enabled from the gesture's starting value. Nothing
     * changes when an input is null.
     */
    public static void calcPredictionParams(float step, float offset,
                                            PredictionParameter param, ZoomDataManager manager) {
        if (param == null || manager == null) {
            Log.error("c", "predictionParamCal, PRE: predictionParameter=" + param
                + ". predictionParamCal, zoomDataManager=" + manager);
            return;
        }
        boolean rtl = AppUtil.isLayoutDirectionRtl();
        // In left-to-right layouts a negative step means zooming in; right-to-left layouts invert
        // this.
        param.zoomingIn = !rtl ? Float.compare(step, 0.0f) < 0 : Float.compare(step, 0.0f) > 0;
        // The start UI value is compared in real-ratio terms against the 1 and 2.3 stops.
        float currentStep = ZoomUtils.getRealValueFromUi(param.zoomStart, param.zoomScale, param.zoomBean);
        if (param.zoomingIn) {
            // Zooming in from at or below 1 targets 1x, and from at or below 2.3 targets tele.
            // Above 2.3 no stop lies ahead, so prediction is disabled.
            if (currentStep <= 1) {
                param.targetValue = param.uiValue1x;
            } else if (currentStep <= 2.3f) {
                param.targetValue = param.uiTeleValue;
            } else {
                param.enabled = false;
                return;
            }
        } else {
            // Zooming out from 1 or above targets 1x. Below 1 prediction is disabled.
            if (currentStep >= 2.3f) {
                param.targetValue = param.uiValue1x;
                param.pendingReset = true;
            } else if (currentStep >= 1) {
                param.targetValue = param.uiValue1x;
            } else {
                param.enabled = false;
                return;
            }
        }
        param.targetAngle = CircleZoomUtil.zoomToAngle(param.targetValue, manager, offset);
        param.enabled = true;
    }

    /**
     * The delay stays 0 when the target is already reached or passed in the current direction.
     */
    public static void predictZoom(float current, PredictionParameter param) {
        if (param == null) {
            Log.error("c", "predictionZoom, PRE: predictionParameter=" + param);
            return;
        }
        float predictionDelay = 0;
        double speedRatio = param.speedRatio;
        boolean condition1 = param.zoomingIn && param.targetValue > current;
        boolean condition2 = !param.zoomingIn && param.targetValue < current;
        if (condition1 || condition2) {
            // Example: targetAngle 30, offset 10 and step 0.2 give 100 steps. At speed 0.5 this is
            // 200 ms, and the delay is 200 - 200 = 0.
            param.deltaValue = (param.targetAngle - param.predictionOffset) / param.step;
            // The 1e-5 floor keeps a zero speed from dividing by zero and yields a very long delay
            // instead.
            param.predictedValue = Math.abs(param.deltaValue / Math.max(Math.abs(speedRatio), 1e-5));
            predictionDelay = (float) (param.predictedValue - 200);
        }
        param.predictionDelay = predictionDelay;
    }
}
