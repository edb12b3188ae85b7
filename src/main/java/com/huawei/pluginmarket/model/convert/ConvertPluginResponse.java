package com.huawei.pluginmarket.model.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.pluginmarket.model.data.PluginCollection;
import com.huawei.pluginmarket.model.data.PluginWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Convert different object
 */
public class ConvertPluginResponse {

    /**
     * Parse the json result into a plugin wrapper.
     *
     * @param result result
     * @return PluginWrapper
     */
    public static PluginWrapper convertToPluginWrapper(String result) {
        PluginWrapper wrapper = new PluginWrapper();
        Gson gson = new Gson();
        // A null or empty result makes Gson return null, so collections may be null. Malformed
        // JSON throws, and the caller catches that.
        List<PluginCollection> list = gson.fromJson(result, new TypeToken<ArrayList<PluginCollection>>() {
        }.getType());
        wrapper.setCollections(list);
        return wrapper;
    }
}
