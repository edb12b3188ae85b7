/*
 * Builds a request URL by appending the given map as query parameters, then fetches a FileConfig
 * list through a NetworkClient cached per test id. That client reports the outcome to the listener
 * asynchronously.
 */
package com.huawei.camera2.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ValueUtil;

import java.util.HashMap;
import java.util.Map;

public class ConfigFileParser {
    private static final String TAG = ConfigFileParser.class.getSimpleName();
    /**
     * One NetworkClient per test id, created on first use and reused on later calls with the same
     * id.
     */
    private Map<String, NetworkClient> networkClientInstanceMap = new HashMap();
    private Context mContext;

    public ConfigFileParser(Context context) {
        this.mContext = context;
    }

    /**
     * parse config file
     */
    public void parseConfigId(String testId, String url, @NonNull Map<String, String> headers, ParserListener listener) {
        String parseUrl;
        StringBuilder baseUrl = new StringBuilder(url);
        // An empty map leaves the URL untouched, so no stray "?" is added.
        if (headers.size() > 0) {
            baseUrl.append("?");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                baseUrl.append(entry.getKey());
                baseUrl.append("=");
                baseUrl.append(entry.getValue());
                baseUrl.append("&");
            }
            // Removes the trailing "&" left by the loop; for example {a=1, b=2} turns "u" into
            // "u?a=1&b=2", with pairs in the map's iteration order.
            baseUrl.deleteCharAt(baseUrl.length() - 1);
            parseUrl = baseUrl.toString();
        } else {
            parseUrl = url;
        }
        String tag = TAG;
        ValueUtil.debugLog("NetworkClient in ", testId, tag);
        NetworkClient networkClient = this.networkClientInstanceMap.get(testId);
        // The test id is also passed as the client's base URL, so a client is bound to the id it
        // was first created for.
        if (networkClient == null) {
            networkClient = new NetworkClient(this.mContext, testId);
            this.networkClientInstanceMap.put(testId, networkClient);
        }
        networkClient.getConfigFile(parseUrl, listener);
    }
}
