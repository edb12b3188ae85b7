package com.huawei.camera2.api.cameraservice;

import com.huawei.camera2.surface.SurfaceWrap;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.captureflow.CaptureListener;

import java.util.List;
import java.util.Map;

/**
 * 摄像头服务接口
 *
 */
public interface CameraService {
    /**
     * 调用成功
     */
    int CAPTURE_RESULT_SUCCESS = 1;

    /**
     * 调用失败
     */
    int CAPTURE_RESULT_FAILED = -1;

    /**
     * 普通预览
     */
    int SURFACE_TYPE_NORMAL = 0;

    /**
     * 高速预览
     */
    int SURFACE_TYPE_HIGH_SPEED = 1;

    /**
     * Live Photo预览
     */
    int SURFACE_TYPE_LIVE_PHOTO = 2;

    /**
     * Surface发生创建
     */
    abstract class AfterCreateSurfaceCallback {
        /**
         * 可以修改预览Surface
         *
         * @param surface Surface
         * @param size 尺寸
         * @param streamSurfaces map 其他STREAM–Surface
         * @return SurfaceWrap
         */
        public abstract SurfaceWrap onAfterCreateSurfaceCallback(Surface surface, Size size,
                                                                 Map<Integer, Surface> streamSurfaces);
    }

    /**
     * Surface发生创建
     */
    abstract class CreateSurfaceCallback {
        /**
         * 通知创建Surface
         *
         * @param oldSurface 当前使用的Surface
         * @param size 尺寸
         * @param streamSurfaces map 预览STREAM–Surface
         * @return Surface
         */
        public abstract Surface onCreatePreviewSurface(Surface oldSurface, Size size, Map<Integer, Surface> streamSurfaces);

        /**
         * Whether the preview surface made by this callback goes through the service host.
         *
         * @return false unless a callback says otherwise
         */
        public boolean useServiceHost() {
            return false;
        }
    }

    /**
     * 抽象 ImageReader 回调接口
     */
    abstract class ImageReaderCallback {
        /**
         * imageReader 变化的回调
         *
         * @param imageReader imageReader
         */
        public abstract void onChanged(ImageReader imageReader);
    }

    /**
     * 提供预览请求和预览回调的Session状态回调
     */
    abstract class CustCaptureSessionStateCallback extends HwCallback.HwCaptureSessionStateCallback {
        /**
         * 获取一个Request（一般为预览Request）
         */
        public abstract CaptureRequestBuilder getRequestBuilder();

        /**
         * 获得一个预览回调
         */
        public abstract HwCaptureCallback getPreviewCallback();
    }

    /**
     * listen to the samll preview
     *
     * @param callback imageReaderCallback
     */
    void addSmallPreviewImageReaderCallback(ImageReaderCallback callback);

    /**
     * 获取预览ImageReader
     *
     * @return ImageReader
     */
    ImageReader getPreviewImageReader();

    /**
     * 获取预览缩略图ImageReader
     *
     * @return ImageReader
     */
    ImageReader getSmallPreviewImageReader();

    /**
     * 获取Capture ImageReader
     *
     * @return ImageReader
     */
    ImageReader getCaptureImageReader();

    /**
     * 设置缩略图回调监听类
     *
     * @param cbk 监听类
     */
    void setThumbnailListener(CaptureListener.ThumbnailListener cbk);

    /**
     * 获取缩略图ImageReader
     *
     * @return ImageReader
     */
    ImageReader getThumbnailImageReader();

    /**
     * 添加Surface状态回调
     *
     * @param surfaceStateCallback surfaceStateCallback
     */
    void addSurfaceStateCallback(HwCallback.SurfaceStateCallback surfaceStateCallback);

    /**
     * 移除Surface状态回调
     *
     * @param surfaceStateCallback surfaceStateCallback
     */
    void removeSurfaceStateCallback(HwCallback.SurfaceStateCallback surfaceStateCallback);

    /**
     * suggest a preview ImageReader
     *
     * @param imageReaderCallback imageReaderCallback
     */
    void acquirePreviewImageReader(final ImageReaderCallback imageReaderCallback);

    /**
     * 释放预览的ImageReader
     */
    void removePreviewImageReader();

    /**
     * 将ImageReader释放掉，回收Buffer
     *
     * @param imageReaders 原始图片对象
     */
    void removeImageReaders(List<ImageReader> imageReaders);

    /**
     * canceling the use of the small preview ImageReader
     */
    void removeSmallPreviewImageReader();

    /**
     * 释放Buffer
     */
    void releaseBuffer();

    /**
     * 取消采集
     */
    void cancelCapture();

    /**
     * 停止相机repeating
     */
    void stopRepeating();

    /**
     * Tells the camera that it is about to exit ahead of time.
     */
    void abortCapturesAhead();

    /**
     * 停止预览
     */
    void abortCaptures();

    /**
     * create a default preview request
     *
     * @param hostId serviceHostId
     * @return 预览Request
     */
    CaptureRequestBuilder createPreviewRequest(int hostId);

    /**
     * 初始化request，建议使用 createPreviewRequest 替代
     *
     * @param hostId serviceHostId
     * @return request
     */
    CaptureRequestBuilder initPreviewRequest(int hostId);

    /**
     * 初始化request
     *
     * @param hostId serviceHostId
     * @return request
     */
    CaptureRequestBuilder initCaptureRequest(int hostId);

    /**
     * 发起拍照
     *
     * @param requestBuilder requestBuilder
     * @param callback callback
     * @return 是否成功
     */
    int capture(CaptureRequestBuilder requestBuilder, CameraCaptureSession.CaptureCallback callback);

    /**
     * 已废弃，请使用CaptureRequestBuilder版本
     *
     * @param request request
     * @param callback callback
     * @return 是否成功
     */
    @Deprecated
    int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback);

    /**
     * 预览流采集
     *
     * @param request request
     * @param callback callback
     * @return 是否成功
     */
    int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback);

    /**
     * 发起连拍采集
     *
     * @param builder0 builder0
     * @param builder1 采集请求列表
     * @param callback callback
     * @param tags tags
     * @return 是否成功
     */
    int captureBurst(CaptureRequestBuilder builder0, List<CaptureRequest> builder1, CameraCaptureSession.CaptureCallback callback, Map<String, String> tags);

    /**
     * 发起连拍采集
     *
     * @param requests 采集请求列表
     * @param listener 采集回调
     * @return 结果
     */
    int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener);

    /**
     * 设置常规采集参数
     *
     * @param request 采集请求
     * @param listener 采集回调
     * @return 结果
     */
    @Deprecated
    int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener);

    /**
     * 设置常规采集参数
     *
     * @param request 采集请求
     * @param listener 采集回调
     * @return 结果
     */
    int setRepeatingRequest(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback listener);

    /**
     * 设置常规连拍采集参数
     *
     * @param requests 采集请求列表
     * @param listener 采集回调
     * @return 结果
     */
    int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener);

    /**
     * 获取创建Session的Device线程handler
     *
     * @return Handler
     */
    Handler getDeviceThreadHandler();

    /**
     * 添加Surface
     *
     * @param surfaces surfaces
     */
    void addSurfaceWraps(List<SurfaceWrap> surfaces);

    /**
     * 移除surfaces
     *
     * @param surfaces surfaces
     */
    void removeSurfaceWraps(List<SurfaceWrap> surfaces);

    /**
     * apply the surface change
     *
     * @param bCreatePreview bCreatePreview
     * @param cameraCaptureSessionStateCallback cameraCaptureSessionStateCallback
     * @param bCreateVideoSession bCreateVideoSession
     * @param bReleaseRecordSession bReleaseRecordSession
     * @param hasThumbnail hasThumbnail
     */
    void applySurfacesChange(boolean bCreatePreview, HwCallback.HwCaptureSessionStateCallback cameraCaptureSessionStateCallback, boolean bCreateVideoSession, boolean bReleaseRecordSession, boolean hasThumbnail);

    /**
     * 处理服务客户端命令
     *
     * @param command 命令
     * @param args 参数
     * @return 处理结果
     */
    int processServiceHostCommand(String command, String args);

    /**
     * 获取持有CameraCharacteristics的对象
     *
     * @return SilentCameraCharacteristics
     */
    SilentCameraCharacteristics getCameraCharacteristics();

    /**
     * 获取是否处于Close状态
     *
     * @return 是否
     */
    boolean isCloseState();

    /**
     * 创建高速请求列表
     *
     * @param requestBuilder requestBuilder
     * @return 请求列表
     * @throws CameraAccessException CameraAccessException
     */
    List<CaptureRequest> createHighSpeedRequestList(CaptureRequest requestBuilder) throws CameraAccessException;

    /**
     * 获取Session，谨慎使用，不可修改
     *
     * @return CameraCaptureSession CameraCaptureSession
     */
    CameraCaptureSession getCaptureSession();

    /**
     * 设置算法的结果监听类
     *
     * @param cbk 监听类
     */
    void setAlgoStatusListener(CaptureListener.StatusListener cbk);

    /**
     * 设置算法的帧监听类
     *
     * @param cbk 监听类
     */
    void setAlgoKeyFrameListener(CaptureListener.KeyFrameListener cbk);

    /**
     * 设置算法Shutter的结果
     *
     * @param shuterList 对应算法快门（调曝光时间）的结果对应参数
     */
    void setAlgoShutterList(int[] shuterList);

    /**
     * 设置算法ISO的结果
     *
     * @param isoList iso 对应算法（调感光度）的结果对应参数
     */
    void setAlgoIsoList(int[] isoList);

    /**
     * 设置元数据监听类
     *
     * @param cbk 数据监听类
     */
    void setMetadataListener(CaptureListener.MetadataListener cbk);

    /**
     * 设置Surface创建后的回调
     */
    void setAfterSurfaceCallback(AfterCreateSurfaceCallback callback);

    /**
     * 标记为需要创建一个新的Session
     */
    void forceCreateSession();

    /**
     * 是否不需要自动创建Session
     */
    boolean isNoCreateSessionWithConfigured();

    /**
     * 设置是否需要切换Session类型
     */
    void setNeedChangeSessionType(boolean need);

    /**
     * 设置视频尺寸
     *
     * @param videoSize videoSize
     */
    void setVideoSize(Size videoSize);

    /**
     * modify capture size after setting preview size
     *
     * @param previewSize previewSize
     */
    void setPreviewSize(Size previewSize);

    /**
     * set capture size or video size,use format to choose
     *
     * @param size size
     * @param format format
     */
    void setCaptureSize(Size size, int format);

    /**
     * 在预览Surface变化前调用
     */
    void preChangeSurface();

    /**
     * 资源准备
     *
     * @return 准备结果
     */
    boolean prepareSurface();

    /**
     * 退出协同
     */
    void exitCollaborate();

    /**
     * 保存落盘所需的文件后缀名，文件标记类型
     *
     * @param fileType 文件类型权值
     */
    void setFileInfo(int fileType, String fileSuffixName, int currentMode);

    /**
     * 保存真实拍照尺寸
     *
     * @param realSize realSize
     */
    void setRealCaptureSize(int[] realSize);

    /**
     * 设置虚化参数
     *
     * @param isEnableDeepPhotoSupported isEnableDeepPhotoSupported
     * @param isDualCameraMode isDualCameraMode
     */
    void setBokehValue(boolean isEnableDeepPhotoSupported, boolean isDualCameraMode);

    /**
     * 切换相机，重新创建相机资源
     *
     * @param currentCameraId 当前相机cameraId
     */
    void switchCameraDevice(String currentCameraId);

    /**
     * 设置场景模式
     *
     * @param filterId filterId
     */
    void setSceneMode(int filterId);

    /**
     * set customized imagereader
     *
     * @param useCustomizedImageReader useCustomizedImageReader
     */
    void setCustomizedImageReader(boolean useCustomizedImageReader);

    /**
     * acquire small preview imagereader
     *
     * @param customSize customSize
     */
    void acquireSmallPreviewImageReader(Size customSize);

    /**
     * 获取协同Surface 对象
     *
     * @return Surface
     */
    Surface getCollaborateSurface();

    /**
     * 获取PreviewCallback Surface 对象
     *
     * @return SurfaceWrap
     */
    SurfaceWrap getPreviewCallbackSurface();

    /**
     * 获取PhotoPreview Surface 对象
     *
     * @return SurfaceWrap
     */
    SurfaceWrap getPreviewSurface();

    /**
     * 获取PhotoVideo Surface 对象
     *
     * @return SurfaceWrap
     */
    SurfaceWrap getVideoSurface();

    /**
     * 移除视频Surface
     */
    void removeVideoSurface();

    /**
     * 移除缩略图Surface
     */
    void removeThumbnailSurface(CaptureRequestBuilder requestBuilder);

    /**
     * 获取DepthSurface
     */
    SurfaceWrap getDepthSurface();

    /**
     * collaborate
     *
     * @param smartAeDetectSurface smartAeDetectSurface
     */
    void collaborateSurface(Surface smartAeDetectSurface);

    /**
     * refresh CollaboraTo Surface to Normal Preview Surface
     */
    void refreshNormalPreviewSurface();

    /**
     * 获取快速启动中是否已收到第一帧
     *
     * @return 是否
     */
    boolean isFirstFrameArrivedInQuickStart();

    /**
     * 设置快速启动中是否已收到第一帧
     *
     * @param isFirstFrameArrivedInQuickStart 是否已收到第一帧
     */
    void setIsFirstFrameArrivedInQuickStart(boolean isFirstFrameArrivedInQuickStart);

    /**
     * 初始化算法
     */
    void initModeProcessorForQuickStart(String cameraId);

    /**
     * set dynamicYuv type
     *
     * @param dynamicYuv dynamicYuv
     */
    void setDynamicYuv(int dynamicYuv);

    /**
     * setSmartAeHdrMode, shortTime & longTime
     *
     * @param exposureTime exposureTime
     */
    void setSmartAeHdrMode(float[] exposureTime);

    /**
     * 设置高速视频帧率
     */
    void setHwHighSpeedVideoFps(boolean isVideoSmallStream);

    /**
     * 设置缩略图ImageReader
     */
    void setThumbnailImageReader(ImageReader thumbImageReader);

    /**
     * 设置Buffer准备回调
     */
    void setBufferPrepareCallback(HwCallback.HwCaptureSessionStateCallback callback);

    /**
     * 通知模式被激活
     *
     * @param cameraId 作用的摄像头id
     */
    void onModeActive(String cameraId);

    /**
     * 销毁客户端
     *
     * @param hostId 客户端
     */
    void destroyCameraServiceHost(int hostId);

    /**
     * 释放 capture service host 的 session 资源。
     */
    void releaseCaptureServiceHostSession();

    /**
     * 设置预览Surface创建回调
     */
    void setCreateSurfaceCallback(CreateSurfaceCallback callback);

    /**
     * use this method release all resource for current camera
     */
    void destroySession();

    /**
     * 通知模式被休眠
     *
     * @param cameraId 作用的摄像头id
     */
    void onModeDeActive(String cameraId);

    /**
     * 获取构建 request 时所需要添加的 surface 列表
     *
     * @return 构建 request 时所需要添加的 surface 列表
     */
    List<Surface> currentSurfaceList();

    /**
     * 改变 capture session 创建模式
     */
    void enableSurfaceSharing(boolean enable);

    /**
     * 注册需要创建session的surface
     */
    void registerSurface(Surface surface);

}
