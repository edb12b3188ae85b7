/*
 * Acts as a service locator: maps each service interface's class name to one instance, and hands
 * out instances through getService. The constructor binds a default implementation for every known
 * service, so lookups work as soon as the manager exists. Later bindService calls can replace or
 * add entries, and unbindService removes them. bindExecutor and unbindExecutor look up the service
 * and forward to it only when it implements ExecutorBinder, which lets a service delegate to an
 * executor supplied later.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MivoViaRecorderService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.AudioRecordStatusService;
import com.huawei.camera2.api.platform.service.BitmapReleaseService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.BlurStatusService;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.api.platform.service.ColorEffectService;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.DownloadAdapterService;
import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.ExposureService;
import com.huawei.camera2.api.platform.service.FaceDetectionService;
import com.huawei.camera2.api.platform.service.FlashService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.GimbalSdkService;
import com.huawei.camera2.api.platform.service.JpegPreprocessBarrierService;
import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.api.platform.service.LocationDialogService;
import com.huawei.camera2.api.platform.service.LocationService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.platform.service.MdmPolicyService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MeteringService;
import com.huawei.camera2.api.platform.service.ModeCustomService;
import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.api.platform.service.MotionDetectService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.OrientationAngleService;
import com.huawei.camera2.api.platform.service.PipService;
import com.huawei.camera2.api.platform.service.ProFunctionService;
import com.huawei.camera2.api.platform.service.ProMenuService;
import com.huawei.camera2.api.platform.service.RawService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.platform.service.SmartZoomService;
import com.huawei.camera2.api.platform.service.SmileFaceService;
import com.huawei.camera2.api.platform.service.SwipeFullScreeProgressService;
import com.huawei.camera2.api.platform.service.SwitchWideApertureService;
import com.huawei.camera2.api.platform.service.TeleTrackService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.VideoRecordService;
import com.huawei.camera2.platform.recordstateservice.IxdeZoFlowRecordStateService;
import com.huawei.camera2.platform.recordstateservice.VideoModeRecordStateService;
import com.huawei.camera2.utils.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Manager Of PlatformServiceManager
 */
public class PlatformServiceManager implements PlatformService {
    private static final String TAG = "PlatformServiceManager";
    /**
     * Keys are Class.getName() strings. ConcurrentHashMap rejects null keys and values, which is
     * why bindService drops nulls. The capacity of 30 is only the initial size, and the
     * constructor binds more services than that, so the map grows.
     */
    private Map<String, Object> services = new ConcurrentHashMap<>(30);

    /**
     * Every default service is created and bound before the constructor returns. Constructors of
     * bound services, such as DefaultIxdeZoStatusService reading preferences, therefore run here.
     */
    public PlatformServiceManager() {
        Log log = Log.begin(TAG, "PlatformServiceManager = " + this);
        bindService();
        log.end();
    }

    /**
     * Each interface is paired with its implementation, and put overwrites, so binding the same
     * class twice keeps the later instance. The last two services are registered under their own
     * concrete classes, so callers must look them up by those classes.
     */
    private void bindService() {
        bindService(FullScreenPageService.class, new FullScreenPageServiceImpl());
        bindService(FocusService.class, new DefaultFocusService());
        bindService(ExposureService.class, new DefaultExposureService());
        bindService(BlackScreenService.class, new DefaultBlackScreenService());
        bindService(ResolutionService.class, new DefaultResolutionService());
        bindService(MeteringService.class, new DefaultMeteringService());
        bindService(MenuConfigurationService.class, new DefaultMenuConfigurationService());
        bindService(ProFunctionService.class, new DefaultProFunctionService());
        bindService(ProMenuService.class, new DefaultProMenuService());
        bindService(RawService.class, new DefaultRawService());
        bindService(FlashService.class, new DefaultFlashService());
        bindService(SmileFaceService.class, new DefaultSmileFaceService());
        bindService(TouchEventService.class, new DefaultTouchEventService());
        bindService(ColorEffectService.class, new DefaultColorEffectService());
        bindService(CameraDeviceService.class, new DefaultCameraDeviceService());
        bindService(StorageService.class, new DefaultStorageLocationService());
        bindService(TipsPlatformService.class, new DefaultTipsPlatformService());
        bindService(FaceDetectionService.class, new DefaultFaceRectService());
        bindService(CountDownService.class, new DefaultCountDownService());
        bindService(SwitchWideApertureService.class, new DefaultSwitchWideApertureService());
        bindService(UserActionService.class, new DefaultUserActionService());
        bindService(ThumbnailService.class, new DefaultThumbnailService());
        bindService(JpegPreprocessBarrierService.class, new DefaultJpegPreprocessBarrierBarrierService());
        bindService(JpegProcessService.class, new DefaultJpegProcessService());
        bindService(LocationService.class, new DefaultLocationService());
        bindService(MdmPolicyService.class, new DefaultMdmPolicyService());
        bindService(OpticalZoomSwitchService.class, new DefaultOpticalZoomSwitchService());
        bindService(SwipeFullScreeProgressService.class, new DefaultSwipeFullScreenProgressService());
        bindService(AudioRecordStatusService.class, new DefaultAudioRecordStatusService());
        bindService(LocationDialogService.class, new DefaultLocationDialogService());
        bindService(ArRecorderService.class, new DefaultArRecorderService());
        bindService(BitmapReleaseService.class, new DefaultBitmapReleaseService());
        bindService(SmartAssistantService.class, new DefaultSmartAssistantService());
        bindService(MotionDetectService.class, new DefaultMotionDetectService());
        bindService(MaterialDataService.class, new DefaultMaterialDataChangeService());
        bindService(SmartZoomService.class, new DefaultSmartZoomService());
        bindService(MivoViaRecorderService.class, new DefaultMivoViaRecorderService());
        bindService(ModeIndicatorService.class, new DefaultModeIndicatorService());
        // Creating this instance reads the stored split-screen status for its two modes from
        // preferences.
        bindService(IxdeZoStatusService.class, new DefaultIxdeZoStatusService());
        bindService(OrientationAngleService.class, new DefaultOrientationAngleService());
        bindService(BlurStatusService.class, new DefaultBlurStatusService());
        bindService(DownloadAdapterService.class, new DefaultDownloadAdapterService());
        bindService(GimbalSdkService.class, new DefaultGimbalSdkService());
        bindService(VideoRecordService.class, new DefaultVideoRecordService());
        bindService(ModeCustomService.class, new DefaultModeCustomService());
        bindService(PipService.class, new DefaultPipService());
        bindService(TeleTrackService.class, new DefaultTeleTrackService());

        bindService(IxdeZoFlowRecordStateService.class, new IxdeZoFlowRecordStateService());
        bindService(VideoModeRecordStateService.class, new VideoModeRecordStateService());
    }

    /**
     * Null arguments are ignored without error. Binding uses the class name, so a later bind for
     * the same interface replaces the earlier instance.
     */
    @Override
    public final <T> void bindService(Class<T> service, T bindInstance) {
        if (service == null || bindInstance == null) {
            return;
        }
        String className = service.getName();
        services.put(className, bindInstance);
    }

    /**
     * Services that are missing or do not implement ExecutorBinder are skipped without notice. The
     * raw cast means the executor's type is not checked here.
     */
    @Override
    public <T> void bindExecutor(Class<T> service, Object executor) {
        Object serviceInstance = getService(service);
        if (serviceInstance == null || !(serviceInstance instanceof ExecutorBinder)) {
            return;
        }
        ((ExecutorBinder) serviceInstance).bindExecutor(executor);
    }

    /**
     * The cast to T is unchecked. A mismatched instance would therefore fail with
     * ClassCastException where the caller uses it, not here. An unbound class yields null after a
     * debug log, so callers must test for null.
     */
    @Override
    public <T> T getService(Class<T> service) {
        if (service == null) {
            return null;
        }
        String className = service.getName();
        Object serviceInstance = services.get(className);
        if (serviceInstance != null) {
            return (T) serviceInstance;
        }
        Log.debug(TAG, "getService null = {}", new String[]{service.getSimpleName()});
        return null;
    }

    /**
     * Clears the executor held by the service. Delegating services such as
     * DefaultUserActionService then answer false until an executor is bound again.
     */
    @Override
    public void unbindExecutor(Class service) {
        Object serviceInstance = getService(service);
        if (serviceInstance == null || !(serviceInstance instanceof ExecutorBinder)) {
            return;
        }
        ((ExecutorBinder) serviceInstance).unbindExecutor();
    }

    /**
     * Removing an absent class is a no-op. Afterwards getService returns null for it, and
     * bindExecutor on it does nothing.
     */
    @Override
    public void unbindService(Class service) {
        if (service == null) {
            return;
        }
        String className = service.getName();
        services.remove(className);
    }
}
