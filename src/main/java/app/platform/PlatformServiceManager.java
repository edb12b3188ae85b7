/*
 * A registry that maps service interfaces to implementation objects, keyed by each interface's
 * fully qualified class name in a concurrent map. The constructor fills it with an implementation
 * for each platform service type it binds. Callers then look services up with getService, add or
 * replace them with bindService, and drop them with unbindService. bindExecutor and unbindExecutor
 * look a service up and act only when it implements ExecutorBinder. Looking up an unregistered
 * class returns null and writes a debug line.
 */
package app.platform;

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
import com.huawei.camera2.api.platform.service.FpsService;
import com.huawei.camera2.api.platform.service.FpsSizeShowService;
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
import com.huawei.camera2.api.platform.service.SmileFaceService;
import com.huawei.camera2.api.platform.service.SuperMacroService;
import com.huawei.camera2.api.platform.service.SwipeFullScreeProgressService;
import com.huawei.camera2.api.platform.service.SwitchWideApertureService;
import com.huawei.camera2.api.platform.service.TeleTrackService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.TripodStabilizerService;
import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.VideoRecordService;
import com.huawei.camera2.utils.Log;

import java.util.concurrent.ConcurrentHashMap;

import com.huawei.camera2.platform.recordstateservice.IxdeZoFlowRecordStateService;
import com.huawei.camera2.platform.recordstateservice.VideoModeRecordStateService;
import camera.service.MivoViaRecorderBroadcaster;
import camera.service.ArRecorderBroadcaster;
import camera.service.AudioRecordStatusRelay;
import camera.service.BitmapReleaseBroadcaster;
import camera.service.BlackScreenServiceImpl;
import camera.service.BlurStatusBroadcaster;
import camera.service.CameraDeviceBroadcaster;
import camera.service.ColorEffectBroadcaster;
import camera.service.CountDownBroadcaster;
import camera.service.DownloadAdapterServiceImpl;
import camera.service.ExposurePersistBroadcaster;
import camera.service.FaceDetectionBroadcaster;
import camera.service.FlashModeBroadcaster;
import camera.service.FocusServiceProxy;
import camera.service.FpsServiceImpl;
import camera.service.FpsSizeShowServiceImpl;
import camera.service.GimbalSdkServiceImpl;
import camera.service.JpegPreprocessBarrierServiceImpl;
import camera.service.JpegProcessServiceImpl;
import camera.service.LocationDialogServiceImpl;
import camera.service.LocationServiceImpl;
import camera.service.MaterialDataServiceImpl;
import camera.service.MdmPolicyServiceImpl;
import camera.service.MenuConfigurationServiceImpl;
import camera.service.MeteringServiceImpl;
import camera.service.ModeCustomServiceImpl;
import camera.service.ModeIndicatorImpl;
import camera.service.MotionDetectBinder;
import camera.service.OpticalZoomSwitchImpl;
import camera.service.OrientationAngleImpl;
import camera.service.PipStatusImpl;
import camera.service.ProFunctionImpl;
import camera.service.ProMenuImpl;
import camera.service.RawModeImpl;
import camera.service.ResolutionImpl;
import camera.service.SmartAssistantImpl;
import camera.service.SmileFaceImpl;
import camera.service.StorageLocationImpl;
import camera.service.SuperMacroImpl;
import camera.service.SwipeFullScreenProgressBroadcaster;
import camera.service.SwitchWideApertureBroadcaster;

/**
 * PlatformServiceManager
 */
public final class PlatformServiceManager implements PlatformService
{
    // Service holder
    private ConcurrentHashMap<String, Object> services = new ConcurrentHashMap(30);

    /**
     * constructs PlatformServiceManager.
     *
     */
    public PlatformServiceManager()
    {
        // Log.begin and log.end bracket the whole registration, and the opening message includes
        // this manager's toString.
        Log log = Log.begin("PlatformServiceManager", "PlatformServiceManager = " + this);
        // Each call stores a newly created implementation under the interface's class name. If two
        // calls named the same interface, the later one would replace the earlier. Any entry can
        // be swapped afterwards by calling bindService again with the same class.
        bindService(FullScreenPageService.class, new FullScreenPageServiceImpl());
        bindService(FocusService.class, new FocusServiceProxy());
        bindService(ExposureService.class, new ExposurePersistBroadcaster());
        bindService(BlackScreenService.class, new BlackScreenServiceImpl());
        bindService(ResolutionService.class, new ResolutionImpl());
        bindService(MeteringService.class, new MeteringServiceImpl());
        bindService(MenuConfigurationService.class, new MenuConfigurationServiceImpl());
        bindService(ProFunctionService.class, new ProFunctionImpl());
        bindService(ProMenuService.class, new ProMenuImpl());
        bindService(RawService.class, new RawModeImpl());
        bindService(FlashService.class, new FlashModeBroadcaster());
        bindService(SmileFaceService.class, new SmileFaceImpl());
        bindService(TouchEventService.class, new TouchEventServiceImpl());
        bindService(ColorEffectService.class, new ColorEffectBroadcaster());
        bindService(CameraDeviceService.class, new CameraDeviceBroadcaster());
        bindService(StorageService.class, new StorageLocationImpl());
        bindService(TipsPlatformService.class, new TipsPlatformServiceImpl());
        bindService(FaceDetectionService.class, new FaceDetectionBroadcaster());
        bindService(CountDownService.class, new CountDownBroadcaster());
        bindService(SwitchWideApertureService.class, new SwitchWideApertureBroadcaster());
        bindService(UserActionService.class, new UserActionServiceImpl());
        bindService(ThumbnailService.class, new ThumbnailServiceImpl());
        bindService(JpegPreprocessBarrierService.class, new JpegPreprocessBarrierServiceImpl());
        bindService(JpegProcessService.class, new JpegProcessServiceImpl());
        bindService(LocationService.class, new LocationServiceImpl());
        bindService(MdmPolicyService.class, new MdmPolicyServiceImpl());
        bindService(OpticalZoomSwitchService.class, new OpticalZoomSwitchImpl());
        bindService(SwipeFullScreeProgressService.class, new SwipeFullScreenProgressBroadcaster());
        bindService(AudioRecordStatusService.class, new AudioRecordStatusRelay());
        bindService(LocationDialogService.class, new LocationDialogServiceImpl());
        bindService(ArRecorderService.class, new ArRecorderBroadcaster());
        bindService(BitmapReleaseService.class, new BitmapReleaseBroadcaster());
        bindService(SmartAssistantService.class, new SmartAssistantImpl());
        bindService(MotionDetectService.class, new MotionDetectBinder());
        bindService(MaterialDataService.class, new MaterialDataServiceImpl());
        bindService(MivoViaRecorderService.class, new MivoViaRecorderBroadcaster());
        bindService(ModeIndicatorService.class, new ModeIndicatorImpl());
        bindService(IxdeZoStatusService.class, new IxdeZoStatusServiceImpl());
        bindService(OrientationAngleService.class, new OrientationAngleImpl());
        bindService(BlurStatusService.class, new BlurStatusBroadcaster());
        bindService(DownloadAdapterService.class, new DownloadAdapterServiceImpl());
        bindService(GimbalSdkService.class, new GimbalSdkServiceImpl());
        bindService(VideoRecordService.class, new VideoRecordServiceImpl());
        bindService(ModeCustomService.class, new ModeCustomServiceImpl());
        bindService(PipService.class, new PipStatusImpl());
        bindService(TeleTrackService.class, new TeleTrackServiceImpl());
        // These two record-state services are registered under their own concrete classes, so
        // getService must be called with those classes to find them.
        bindService(IxdeZoFlowRecordStateService.class, new IxdeZoFlowRecordStateService());
        bindService(VideoModeRecordStateService.class, new VideoModeRecordStateService());
        bindService(SuperMacroService.class, new SuperMacroImpl());
        bindService(TripodStabilizerService.class, new TripodStabilizerServiceImpl());
        bindService(FpsSizeShowService.class, new FpsSizeShowServiceImpl());
        bindService(FpsService.class, new FpsServiceImpl());
        log.end();
    }

    /**
     * getService returns null for an unknown class, so binding an executor to an unregistered
     * service, or to one that is not an ExecutorBinder, does nothing. Only the unregistered case
     * leaves getService's debug line.
     */
    @Override
    public <T> void bindExecutor(final Class<T> clazz, final Object executor)
    {
        final Object service = this.<T>getService(clazz);
        if (service != null && service instanceof ExecutorBinder)
        {
            ((ExecutorBinder)service).bindExecutor(executor);
        }
    }

    @Override
    public <T> void bindService(final Class<T> clazz, final T service)
    {
        // A null class or a null service is ignored without error, so bindService cannot remove an
        // entry; unbindService does that.
        if (clazz != null && service != null)
        {
            // Keys are Class.getName strings rather than Class objects, so two classes with the
            // same name from different class loaders share one entry. put replaces any service
            // already stored under that name.
            final String key = clazz.getName();
            services.put(key, service);
        }
    }

    @Override
    public <T> T getService(final Class<T> clazz)
    {
        if (clazz == null)
        {
            return null;
        }

        final String key = clazz.getName();
        // ConcurrentHashMap allows this read while other threads bind or unbind services, without
        // extra locking here.
        final Object service = services.get(key);
        if (service != null)
        {
            // Unchecked cast. The map stores Object, and only bindService's generic signature ties
            // each stored value to its key's class.
            return (T)service;
        }
        // Only the simple class name is logged, at debug level, before null is returned to the
        // caller.
        Log.debug("PlatformServiceManager", "getService null = {}", new String[]{clazz.getSimpleName()});
        return null;
    }

    /**
     * Takes a raw Class, so the getService call here has no generic type check. Like bindExecutor,
     * it acts only on a registered ExecutorBinder.
     */
    @Override
    public void unbindExecutor(final Class clazz)
    {
        final Object service = this.getService(clazz);
        if (service != null && service instanceof ExecutorBinder)
        {
            ((ExecutorBinder)service).unbindExecutor();
        }
    }

    /**
     * A null class returns early, and removing a class that was never bound leaves the map
     * unchanged. An executor bound to the removed service is not unbound by this method.
     */
    @Override
    public void unbindService(final Class clazz)
    {
        if (clazz == null)
        {
            return;
        }
        final String key = clazz.getName();
        services.remove(key);
    }
}
