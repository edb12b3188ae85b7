/*
 * Retrofit POST that sends a package name with its conditions and returns a PluginResponse.
 */
package com.huawei.pluginmarket.model.network.plugin;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PluginAPI {
    @POST("/servicesupport/updateserver/getConfig")
    Call<PluginResponse> getPlugin(@Body PluginParameter param);
}
