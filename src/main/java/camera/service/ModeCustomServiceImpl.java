package camera.service;

import com.huawei.camera2.platform.DefaultModeCustomService;

/**
 * The platform's mode custom service: it relays the mode customizing page events to the registered callbacks. The
 * behaviour is that of {@link DefaultModeCustomService}; the platform service manager binds this type.
 */
public class ModeCustomServiceImpl extends DefaultModeCustomService {
}
