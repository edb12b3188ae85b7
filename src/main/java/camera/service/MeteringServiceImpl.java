package camera.service;

import com.huawei.camera2.platform.DefaultMeteringService;

/**
 * The platform's metering service: it passes the metering mode and region to the executor that the focus function binds. The
 * behaviour is that of {@link DefaultMeteringService}; the platform service manager binds this type.
 */
public class MeteringServiceImpl extends DefaultMeteringService {
}
