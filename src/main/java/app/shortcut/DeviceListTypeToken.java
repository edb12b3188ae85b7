package app.shortcut;

import com.google.gson.reflect.TypeToken;
import com.huawei.camera.controller.UiInfo2;

import java.util.List;

/**
 * Keeps the generic type List<UiInfo2> so Gson can build typed elements.
 */
final class DeviceListTypeToken extends TypeToken<List<UiInfo2>> {
    DeviceListTypeToken() {
    }
}
