package app.shortcut;

import com.google.gson.reflect.TypeToken;
import com.huawei.camera.controller.RemoteDeviceInfo;

import java.util.List;

/**
 * Keeps the generic type List<RemoteDeviceInfo> so Gson can build typed elements.
 */
final class DeviceListTypeToken extends TypeToken<List<RemoteDeviceInfo>> {
    DeviceListTypeToken() {
    }
}
