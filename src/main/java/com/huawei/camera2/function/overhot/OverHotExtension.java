/*
 * Switches a dual-sensor camera to single-sensor mode when the device reports overheating and the
 * ISO is below a configured threshold. Each preview result goes through processCaptureResult. That
 * method first requires a configured number of seconds since the app resumed and a resolution that
 * is not a super-resolution size, then records ISO and thermal state and calls checkNeedChange.
 * The switch runs as a runnable on a main-looper handler. While a capture or focus is in progress
 * the switch is deferred, and the capture-process and focus callbacks start it once they finish.
 * attach resets all state, so the switch happens at most once per attach.
 */
package com.huawei.camera2.function.overhot;

import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OverHotExtension extends FunctionBase {
    private static final int AVERAGE = 2;
    /**
     * Retry delay in milliseconds used by doChange while a capture or focus is still running.
     */
    private static final int ELAPSE_TIME = 500;
    /**
     * Both thresholds are read once when the class loads and stay fixed afterwards.
     */
    private static final int ISO_THRESHOLD;
    private static final int ELAPSED_THRESHOLD;
    /**
     * Compared against the thermal key in each result; only OVER_HOT (1) can lead to a switch.
     */
    private static final int NORMAL_TEM = 0;
    private static final int NUM_TWO = 2;
    private static final int OVER_HOT = 1;
    private static final String TAG = OverHotExtension.class.getSimpleName();
    /**
     * Divisor turning the millisecond difference in elapsedAvailable into whole seconds.
     */
    private static final int TIME_MILLISECOND = 1000;

    static {
        //获取动态配置iso参数
        ISO_THRESHOLD = CustomConfigurationUtil.getCustOverHotIsoThreshold();
        //动态配置的时长阈值, 恢复前台后需要等待该时长才允许切单摄, 单位秒
        ELAPSED_THRESHOLD = CustomConfigurationUtil.getCustOverHotElapsedThreshold();
    }

    //计时结束需要进行的操作
    private Runnable dual2SingleRunnable = new Runnable() {
        @Override
        public void run() {
            doChange();
        }
    };
    //拍照完毕/失败/取消后检查是否需要延迟切换为单摄
    private CameraCaptureProcessCallback cameraCaptureProcessCallback = new CameraCaptureProcessCallback() {

        @Override
        public void onCaptureProcessCanceled() {
            // Cancel clears only the prepare flag; isCapturing keeps whatever
            // onCaptureProcessStarted set.
            isPrepareCapture = false;
            checkNeedChangeDual2Single();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter result, TotalCaptureResult builder) {
            // Completion and failure clear both capture flags, then post any switch that was
            // deferred while busy.
            isCapturing = false;
            isPrepareCapture = false;
            checkNeedChangeDual2Single();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            isCapturing = false;
            isPrepareCapture = false;
            checkNeedChangeDual2Single();
        }

        @Override
        public void onCaptureProcessPrepare() {
            // These flags make checkNeedChange defer and doChange re-post instead of switching
            // mid-capture.
            isPrepareCapture = true;
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            isCapturing = true;
        }

        @Override
        public void onCaptureProcessPrepareFailed() {

        }

        @Override
        public void onCapturePostProcessCompleted() {

        }

        @Override
        public void onCapturePostProcessCanceled() {

        }
    };
    //当前的热状态: 过热/正常
    private int currentHotStatus = NORMAL_TEM;
    //当前的iso值,简历变量并设置默认值为非法值
    private int currentIsoValue = -1;
    private boolean isPrepareCapture = false;
    private boolean isCapturing = false;
    private boolean isFocusing = false;
    /**
     * Set when a switch was wanted during a capture or focus, and consumed by
     * checkNeedChangeDual2Single.
     */
    private boolean isNeedDelayChangeDual2Single = false;
    /**
     * Once true, doChange does nothing further until attach resets it.
     */
    private boolean isChange2Single = false;
    //延迟切换主线程消息
    private Handler handler = new Handler(Looper.getMainLooper());
    //当前分辨率
    private Size currentResolution;
    /**
     * Filled in onCameraOpened from width/height pairs; while empty, resolution never blocks a
     * switch.
     */
    private List<Size> superResolutions = new ArrayList<>(10);
    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public boolean onFocused(boolean success, boolean auto) {
            // Focus end or cancel clears the flag and posts a deferred switch if one is pending;
            // the returned value is always false.
            isFocusing = false;
            checkNeedChangeDual2Single();
            return false;
        }

        @Override
        public void onStart(Point point, boolean autoFocus) {
            isFocusing = true;
        }

        @Override
        public void onCancelled() {
            isFocusing = false;
            checkNeedChangeDual2Single();
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode) {

        }

        @Override
        public void onManualFocusDistanceChanged(float distance) {

        }

        @Override
        public void onEnterMeteringSeparate(boolean enter) {

        }

        @Override
        public void onUnLocked() {
        }
    };
    //监听分辨率变化,记录当前分辨率
    private ResolutionService.ResolutionCallback mResolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPreChangeResolution(String resolution, boolean needRestart) {
        }

        @Override
        public void onPostChangeResolution(String resolution, boolean needRestart) {
            Log.info(TAG, "Current Resolution = " + resolution);
            // Keeps currentResolution current, so resolutionAvailable compares against the latest
            // chosen size.
            currentResolution = Util.convertStringToSize(resolution);
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean b) {

        }
    };

    public OverHotExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Removing before posting keeps at most one pending runnable, so repeated requests restart the
     * delay instead of stacking switches.
     */
    private void changeDual2Single(long delay) {
        handler.removeCallbacks(dual2SingleRunnable);
        handler.postDelayed(dual2SingleRunnable, delay);
    }

    /**
     * 进行条件判断
     */
    private void checkNeedChange() {
        // Proceeds only when the thermal status is OVER_HOT and the ISO is strictly below the
        // threshold; for example, with a threshold of 800, ISO 400 passes and ISO 800 returns.
        if (currentHotStatus != OVER_HOT || currentIsoValue >= ISO_THRESHOLD) {
            return;
        }
        //增加日志打印温度状态
        Log.debug(TAG, "currentHotStatus: " + currentHotStatus + " currentIsoValue: " + currentIsoValue);
        // 正在拍照或对焦时延迟切换, 否则立即切换为单摄
        if (isCapturing || isPrepareCapture || isFocusing) {
            isNeedDelayChangeDual2Single = true;
        } else {
            changeDual2Single(0);
        }
    }

    private void checkNeedChangeDual2Single() {
        // Does nothing unless a switch was deferred, so ordinary capture or focus completion never
        // starts one; clearing the flag means each deferral yields one request.
        if (isNeedDelayChangeDual2Single) {
            changeDual2Single(0);
            isNeedDelayChangeDual2Single = false;
        }
    }

    /**
     * 切换单摄，如果此时拍照或对焦没有完成，则延迟ELAPSE_TIME毫秒进行切换
     */
    private void doChange() {
        // The busy check is repeated at run time because a capture or focus may begin between
        // posting and running; the runnable re-posts itself 500 ms later until all three flags are
        // clear.
        if (isCapturing || isPrepareCapture || isFocusing) {
            Log.warn(TAG, "doChange return because isCapturing : " + isCapturing + " isFocusing : " + isFocusing + " isPrepareCapture : " + isPrepareCapture);
            changeDual2Single(ELAPSE_TIME);
        } else if (!isChange2Single) {
            //预览流设置为单摄
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 0);
            // capture(null) pushes the updated preview request at once; the capture flow only gets
            // the parameter set here, with no capture issued.
            mode.getPreviewFlow().capture(null);
            Log.debug(TAG, "SetParameter key=" + CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE + " value=" + 0);
            //拍照流同样设置为单摄
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 0);
            isChange2Single = true;
        }
    }

    /**
     * 恢复前台后是否已经过 ELAPSED_THRESHOLD 秒
     *
     * @return true 满足
     */
    private boolean elapsedAvailable() {
        //计算此时的时间与上一次恢复前台的时间
        long elapsed = (System.currentTimeMillis() - Util.getResumeTime()) / TIME_MILLISECOND;
        if (elapsed < ELAPSED_THRESHOLD) {
        } else {
            //可用变量，时间：已过相关时长
            return true;
        }
        return false;
    }

    /**
     * 处理iso
     */
    private void handleIso(CaptureResult result) {
        // ISO is only updated when the key is present; until then currentIsoValue keeps the -1 set
        // in attach.
        Integer iso = result.get(CaptureResultEx.HUAWEI_ISO_STATE);
        if (iso == null) {
            return;
        } else if (currentIsoValue == iso.intValue()) {
            return;
        } else {
            currentIsoValue = iso.intValue();
        }
    }

    /**
     * 处理热模式
     */
    private void handleOverHot(CaptureResult result) {
        Integer status = null;
        try {
            // If reading the thermal key throws IllegalArgumentException, the message is logged
            // and status stays null, so this result leaves the state unchanged.
            status = result.get(CaptureResultEx.HUAWEI_THERMAL_DUAL_TO_SINGLE);
        } catch (IllegalArgumentException e) {
            Log.info(TAG, e.getMessage());
        }
        if (status == null) {
            return;
        } else if (currentHotStatus == status) {
            return;
        } else {
            currentHotStatus = status;
        }
    }

    /**
     * 处理拍照session返回数据
     */
    private void processCaptureResult(CaptureResult result) {
        // When either gate below fails, ISO and thermal state are not updated from this result and
        // keep their last recorded values.
        if (result == null) {
            return;
        }
        //需要切为单摄，时间计时：需要已过配置时长
        if (!elapsedAvailable()) {
            return;
        }
        //当前分辨率为超分辨率时不切换
        if (!resolutionAvailable()) {
            return;
        }
        //处理iso同时根据过热模式，检查是否需要双摄切单摄
        handleIso(result);
        handleOverHot(result);
        checkNeedChange();
    }

    /**
     * 判断分辨率是否满足
     *
     * @return true 满足
     */
    private boolean resolutionAvailable() {
        if (superResolutions.isEmpty()) {
            //没有超分辨率
            return true;
        }
        // Before any resolution callback has arrived, the size is taken once from
        // ResolutionService.
        if (currentResolution == null) {
            if (platformService != null) {
                //初始化currentResolution
                ResolutionService resolutionService = platformService.getService(ResolutionService.class);
                String resolution = resolutionService.getCurrentResolution();
                if (resolution != null) {
                    currentResolution = Util.convertStringToSize(resolution);
                }
            }
        }
        // If currentResolution is still null, contains returns false because the list holds only
        // non-null sizes, so switching is allowed.
        if (superResolutions.contains(currentResolution)) {
            //可用变量，分辨率：超分辨率
            return false;
        }
        return true;
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        //初始化
        currentHotStatus = NORMAL_TEM;
        currentIsoValue = -1;
        isPrepareCapture = false;
        isCapturing = false;
        isFocusing = false;
        isNeedDelayChangeDual2Single = false;
        isChange2Single = false;
        //添加session返回数据回调
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                processCaptureResult(result);
            }
        });
        mode.getCaptureFlow().addCaptureProcessCallback(cameraCaptureProcessCallback);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregisters the resolution and focus callbacks that init added.
        if (platformService != null) {
            //销毁分辨率回调
            ResolutionService resolutionService = platformService.getService(ResolutionService.class);
            resolutionService.removeResolutionCallback(mResolutionCallback);
            //销毁对焦开始回调
            FocusService mFocusService = platformService.getService(FocusService.class);
            mFocusService.removeStateCallback(focusStateCallback);
        }
    }

    @Override
    public void detach() {
        //清除延迟切换主线程消息
        handler.removeCallbacks(dual2SingleRunnable);
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        // Each registration is skipped when its service is missing.
        if (platformService != null) {
            //设置分辨率回调
            ResolutionService resolutionService = platformService.getService(ResolutionService.class);
            if (resolutionService != null) {
                resolutionService.addResolutionCallback(mResolutionCallback);
            }
            //设置开始对焦回调
            FocusService mFocusService = platformService.getService(FocusService.class);
            if (mFocusService != null) {
                mFocusService.addStateCallback(focusStateCallback);
            }
        }
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        // Cleared first so sizes from a previously opened camera do not carry over; when the key
        // is absent the list stays empty.
        superResolutions.clear();
        int[] sizeArray = characteristics.get(CameraCharacteristicsEx.HUAWEI_SUPER_RESOLUTION_PICTURE_SIZE);
        Log.debug(TAG, "Get " + CameraCharacteristicsEx.HUAWEI_SUPER_RESOLUTION_PICTURE_SIZE.getName() + " : " + Arrays.toString(sizeArray));

        if (sizeArray == null || sizeArray.length <= 0) {
            Log.warn(TAG, "Error translating " + CameraCharacteristicsEx.HUAWEI_SENCONDARY_SENSOR_SUPPORTED_SIZE.getName() + " : " + Arrays.toString(sizeArray));
            return;
        }

        // Values come in width/height pairs: [4000, 3000, 8000, 6000] gives 4000x3000 and
        // 8000x6000; with an odd length, integer division drops the last value.
        for (int i = 0; i < sizeArray.length / NUM_TWO; i++) {
            Size tmpSize = new Size(sizeArray[i * NUM_TWO], sizeArray[i * NUM_TWO + 1]);
            superResolutions.add(tmpSize);
        }
    }
}
