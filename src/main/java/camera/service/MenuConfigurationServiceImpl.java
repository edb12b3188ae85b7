package camera.service;

import com.huawei.camera2.platform.DefaultMenuConfigurationService;

/**
 * The platform's menu configuration service: it keeps the user configurations and tells their listeners of changes. The
 * behaviour is that of {@link DefaultMenuConfigurationService}; the platform service manager binds this type.
 */
public class MenuConfigurationServiceImpl extends DefaultMenuConfigurationService {
}
