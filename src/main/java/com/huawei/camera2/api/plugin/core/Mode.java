package com.huawei.camera2.api.plugin.core;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;

import java.util.List;
import java.util.Map;

/**
 * This interface defines Mode for use by plugin.
 *
 */
public interface Mode {

    /**
     * Capture entry point for callers that have no pre-capture handlers.
     */
    void capture(CaptureParameter captureParameter);

    /**
     * Capture variant that runs the given pre-capture handlers, which are comparable by rank.
     */
    void capture(List<CaptureFlow.PreCaptureHandler> preCaptureJobs, CaptureParameter captureParameter);

    /**
     * This function used to active the mode
     *
     */
    void active();

    /**
     * This function used to deactive the mode
     *
     */
    void deactive();

    /**
     * This function used to get the name of the mode
     *
     * @return String The name of the mode
     */
    String getModeName();

    /**
     * This method used to get the master control of the mode.
     * @return DynamicModeGroup  The master mode.
     */
    @Nullable
    DynamicModeGroup getDynamicModeGroup();

    /**
     * Get capture flow
     *
     * @return { @link CaptureFlow}
     */
    @NonNull
    CaptureFlow getCaptureFlow();

    /**
     * Get preivew flow
     *
     * @return { @link CaptureFlow}
     */
    @NonNull
    CaptureFlow getPreviewFlow();


    /**
     * <p>
     * Mode拍照操作的Flow抽象</br>
     * 用来支持可插入式的拍照操作
     * </p>
     *
     */
    public interface CaptureFlow {

        /**
         * Activate capture flow
         */
        public boolean active();
        /**
         * Deactivate capture flow
         */
        public void deactive();

        /**
         * <p>
         * 拍照过程处理接口抽象
         * </p>
         */
        public interface CaptureProcessCallback {

            /**
             * All the important parameters in Mode have been set
             */
            void onCaptureProcessConfirmed();

            /**
             * Almost EVERYTHING is ready for capturing
             */
            void onCaptureProcessPrepare();

            /**
             * ${@link #onCaptureProcessPrepare()} failed, NOT ready for capturing
             */
            void onCaptureProcessPrepareFailed();

            /**
             * Capture operation started
             *
             * @param event 希望UI如何变化
             */
            void onCaptureProcessStarted(UserEventType event);

            /**
             * 保存前的后处理完成
             */
            void onCapturePostProcessCompleted();

            /**
             * Capture operation completed; the result is ready
             *
             * @param captureParameter 拍照参数
             * @param result 拍照返回结果
             */
            void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result);

            /**
             * Capture failed
             *
             * @param captureFailure 拍照失败的异常
             */
            void onCaptureProcessFailed(CaptureFailure captureFailure);

            /**
             * 拍照流程结束
             */
            void onCaptureProcessFinished();

            /**
             * 拍照过程被取消
             */
            void onCaptureProcessCanceled();

            /**
             * 保存前的后处理被取消
             */
            void onCapturePostProcessCanceled();
        }

        /**
         * <p>
         * 预览恢复后首帧通知
         * </p>
         *
         */
        public abstract class PreviewStateCallback {

            /**
             * 该函数在预览参数设置首帧到达时被回调
             */
            public abstract void onRestartFirstPreviewArrived();
        }

        /**
         * <p>
         * 拍照前预处理操作
         * </p>
         *
         */
        public abstract class PreCaptureHandler implements Comparable<PreCaptureHandler> {

            /**
             * Handle before capture
             *
             * @param captureParameter 拍照参数
             * @param promise Promise
             */
            public abstract void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise);

            /**
             * Orders handlers by ascending rank, so lower ranks sort first. The subtraction is
             * exact only while the two ranks differ by less than the int range.
             */
            @Override
            public int compareTo(PreCaptureHandler other) {
                // For example, ranks 2 and 5 give -3, so the rank-2 handler comes first.
                return getRank() - other.getRank();
            }

            /**
             * The sort key used by compareTo(). Handlers with equal ranks compare as equal.
             */
            public abstract int getRank();
        }

        /**
         * <p>
         * 拍照后后处理操作
         * </p>
         *
         */
        public interface PostCaptureHandler extends Comparable<PostCaptureHandler> {
            /**
             * Handle after capture
             *
             * @param data 这次拍照所产生的数据
             * @param promise 任务如果处理完毕请调用这个接口的 done 函数
             */
            void handle(@NonNull CaptureData data, @NonNull Promise promise);

            /**
             * Same ascending-rank ordering as PreCaptureHandler, with the same limit on the size
             * of the rank difference.
             */
            @Override
            default int compareTo(PostCaptureHandler other) {
                // Equal ranks give 0, so sorting does not order such handlers relative to each
                // other.
                return getRank() - other.getRank();
            }

            /**
             * The sort key used by the default compareTo().
             */
            int getRank();
        }

        /**
         * <p>
         * Image数据的RawData特殊后处理Job
         * </p>
         *
         */
        public abstract class RawDataPostProcessHandler {

            /**
             * 执行RawData数据后处理 Job
             *
             * @param captureData 这次拍照所产生的数据
             */
            public abstract void handle(@NonNull CaptureImage captureData);
        }

        /**
         * <p>
         * 重新启动设置预览时的Hook
         * </p>
         *
         */
        public abstract class PreRestartHandler {

            /**
             * Handle before restart
             *
             * @param streams image readers
             * @param image2Streams 流设置状态
             * @param surfaceSize Surface尺寸
             * @return true 需要再次重启流
             */
            public abstract boolean handle(@NonNull List<ImageReader> streams, @NonNull Map<ImageReader, Boolean> image2Streams, @NonNull Size surfaceSize);

            /**
             * Get the rank of this handler
             *
             * @return rank
             */
            public int getRank() {
                // Default rank when a subclass does not override this method.
                return 0;
            }
        }

        /**
         * <p>
         * 拍照几枚统计的回调
         * </p>
         *
         */
        abstract class CaptureCountStatisticsCallback {

            /**
             * Called when capture count probe starts
             */
            public abstract void onCaptureCountProbeStarted();

            /**
             * Called when capture count probe completes
             */
            public abstract void onCaptureCountProbeCompleted();
        }

        /**
         * @param forcePreviewStreamActive 执行完CreateSession之后，恢复预览的时候
         *                                 是否需要重新Active预览流集合
         */
        void blockCreateSession(boolean forcePreviewStreamActive);

        /**
         * Stop Capture detection
         *
         * @param isBlock block flag
         */
        void stopCapture(boolean isBlock);

        /**
         * 块状态设置
         *
         * @param tag 当解除时，必须用同样的标签
         */
        void blockSetRepeatingRequest(String tag);

        /**
         * Boolean overload of blockSetRepeatingRequest. The String overload is paired with
         * unblockSetRepeatingRequest and needs the same tag to release.
         */
        void blockSetRepeatingRequest(boolean blockNow);

        /**
         * 触发Mode处理拍照事件
         *
         * @param captureParameter 拍照参数
         * @return capture result code
         */
        int capture(CaptureParameter captureParameter);

        /**
         * 触发Mode处理拍照事件
         *
         * @param preCaptureJobs 预操作
         * @param captureParameter 拍照参数
         * @return capture result code
         */
        int capture(List<PreCaptureHandler> preCaptureJobs, CaptureParameter captureParameter);

        /**
         * Reset capture flow
         */
        void reset();

        /**
         * Reset shutter number
         */
        void resetShutterNumber();

        /**
         * 解除块状态设置
         *
         * @param tag 当解除时，必须用同样的标签
         */
        void unblockSetRepeatingRequest(String tag);

        /**
         * Whether a raw data post-process handler is registered
         *
         * @return true if registered
         */
        boolean hasRawDataProcessHandler();

        /**
         * 尝试添加一个ImageReader
         *
         * @param active 是否立刻激活设置底层流集合
         * @param imageReader ImageReader
         * @param tag ImageReader和标签
         * @param priority 优先级
         * @return whether the image reader was added
         */
        boolean addImageReader(boolean active, ImageReader imageReader, String tag, int priority, HwCallback.HwCaptureSessionStateCallback callBack);

        /**
         * Remove an ImageReader stream
         *
         * @param imageReader 流
         * @return whether the image reader was removed
         */
        public boolean removeImageReader(ImageReader imageReader);

        /**
         * 拍照开始
         */
        void doCapture();

        /**
         * Add capture count statistics callback
         *
         * @param callback 拍照流程回调
         */
        void addCaptureCountStatisticsCallback(CaptureCountStatisticsCallback callback);

        /**
         * 停止拍照流程
         */
        void abortCaptures();

        /**
         * Add PreviewStateCallback
         * @param callback 拍照流程回调
         */
        void addPreviewStateCallback(PreviewStateCallback callback);

        /**
         * 删除PreviewStateCallback
         * @param callback 拍照流程回调
         */
        void removePreviewStateCallback(PreviewStateCallback callback);

        /**
         * Add callbacks for observing capture process
         *
         * @param callback Add this callbacks
         */
        void addCaptureCallback(CameraCaptureSession.CaptureCallback callback);

        /**
         * Remove callbacks for observing capture process
         *
         * @param callback Remove this callbacks
         */
        void removeCaptureCallback(CameraCaptureSession.CaptureCallback callback);

        /**
         * Get all the previous capture handler
         *
         * @return Previous capture handler
         */
        List<PreCaptureHandler> getPreCaptureHandlers();

        /**
         * Add previous capture handler
         *
         * @param preCaptureHandler Add this handler
         */
        void addPreCaptureHandler(PreCaptureHandler preCaptureHandler);

        /**
         * Remove previous capture handler
         *
         * @param preCaptureHandler remove this handler
         */
        void removePreCaptureHandler(PreCaptureHandler preCaptureHandler);

        /**
         * Add pre restart handler
         *
         * @param preRestartHandler Add this handler
         */
        void addPreRestartHandler(PreRestartHandler preRestartHandler);

        /**
         * Add post capture handler
         *
         * @param postCaptureHandler Add this handler
         */
        void addPostCaptureHandler(PostCaptureHandler postCaptureHandler);

        /**
         * Remove post capture handler
         *
         * @param postProcessJob Remove this handler
         */
        void removePostCaptureHandler(PostCaptureHandler postProcessJob);

        /**
         * Add raw data processing callback
         *
         * @param active active flag
         * @param stateCallback The device state call back of add image reader
         * @param callback Add the processing callback
         */
        void addRawDataProcessHandler(boolean active, CameraCaptureSession.StateCallback stateCallback, RawDataPostProcessHandler callback);

        /**
         * Remove raw data processing callback
         *
         * @param callback Remove the processing callback
         */
        void removeRawDataProcessHandler(RawDataPostProcessHandler callback);

        /**
         * 重新激活流集合
         */
        void restart();

        /**
         * Restart preview if surface changed.
         *
         * @see Mode.CaptureFlow#restart()
         */
        void restartIfSurfaceChanged();

        /**
         * 获取 tag 标签
         *
         * @return tag 标签
         */
        String getTag();

        /**
         * @param value tag 标签
         */
        void setTag(String value);

        /**
         * Set a request parameter
         *
         * @param key 配置项的key
         * @param value 配置项的值
         * @param <T> 配置项的类型
         */
        <T> void setParameter(CaptureRequest.Key<T> key, T value);

        /**
         * Add SurfaceStateCallback
         *
         * @param callback 底层回调
         */
        void addSurfaceStateCallback(HwCallback.SurfaceStateCallback callback);

        /**
         * Start continuous capture
         *
         * @param callBack 添加照片操作请通过此回调执行
         * @param save save flag
         */
        void doContinuousCapture(AddImage callBack, boolean save);

        /**
         * Get the request builder
         * @return request builder
         */
        CaptureRequestBuilder getRequestBuilder();

        /**
         *
         * @param isWaitSurfaceUpdated 是否要等待预览层刷新完成后执行CreateSession
         */
        void setWaitSurfaceUpdated(boolean isWaitSurfaceUpdated);

        /**
         *
         * @return 当前是否要等待Surface完全刷新
         */
        boolean isWaitSurfaceUpdated();

        /**
         * Callback given to doContinuousCapture(). Added photos are passed through doAddImage().
         */
        interface AddImage {

            /**
             * 增加照片
             *
             * @param bitmap 照片的 Bitmap
             */
            void doAddImage(Bitmap bitmap);
        }

        /**
         * Get the device thread handler
         *
         * @return device thread handler
         */
        @Nullable
        public abstract Handler getDeviceThreadHandler();

        /**
         * Sets the video frame rate on its own. updateVideoParameters() sets it together with
         * size, encoding and bitrate.
         */
        void setVideoFps(int videoFps);

        /**
         * Sets the video encoding type on its own, separately from updateVideoParameters().
         */
        void setVideoEncode(int videoEncode);

        /**
         * Updates video parameters.
         *
         * @param videoSize video size
         * @param videoEncode video encode type
         * @param videoFps vidoe frame rate
         * @param bitRate video bitrate
         * @param slowMotion slow motion
         */
        void updateVideoParameters(Size videoSize, int videoEncode, int videoFps, int bitRate, boolean slowMotion);

        /**
         * Notify complete
         */
        void notifyComplete();

        /**
         * See add callbacks
         * @param callback callbacks
         */
        void addCaptureProcessCallback(CaptureProcessCallback callback);

        /**
         * See remove callbacks
         * @param callback callbacks to remove
         */
        void removeCaptureProcessCallback(CaptureProcessCallback callback);

        /**
         * See remove callbacks
         * @param removeOpeningCaptureCountStatisticsCallback callbacks to remove
         */
        void removeCaptureCountStatisticsCallback(CaptureCountStatisticsCallback removeOpeningCaptureCountStatisticsCallback);

        /**
         * Whether capture is abnormal
         *
         * @return true if abnormal
         */
        public boolean isCaptureAbnormal();

        /**
         * Reports whether a valid frame has arrived yet. Callers can check this before relying on
         * preview output.
         */
        boolean isFirstValidFrameArrived();

        /**
         * Whether a capture of this flow changes the UI, so that bars hide while it runs. Flows
         * whose capture does (time lapse) override this.
         *
         * @return true if the UI follows the capture
         */
        default boolean influenceUIWhenCapture() {
            return false;
        }
    }

    /**
     * Request applied to a mode
     */
    interface Request {
        /**
         * Applies this request to the given mode, which must not be null.
         */
        void apply(@NonNull Mode mode);
    }

    //定义拍照过程中事件
    enum UserEventType {
        /**
         * Disables only mode swiping while a capture is in progress.
         */
        DisableSwipe, // 禁用模式滑动
        /**
         * Disables all interaction, including buttons, while a capture is in progress.
         */
        DisableAll // 禁用所有交互（包括按钮等）
    }

}
