/*
 * Gson type token for reading a JSON array of plugin collections.
 */
package plugin.info;

import com.google.gson.reflect.TypeToken;
import com.huawei.pluginmarket.model.data.PluginCollection;

import java.util.List;

final class PluginCollectionListType extends TypeToken<List<PluginCollection>> {
    PluginCollectionListType() {
    }
}
