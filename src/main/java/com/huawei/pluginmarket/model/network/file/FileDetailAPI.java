/*
 * Two Retrofit POSTs to one latest-version endpoint, overloaded by body type. A single-file query
 * returns a FileDetail and a batch query returns a BatchResponse.
 */
package com.huawei.pluginmarket.model.network.file;

import com.huawei.pluginmarket.model.data.FileDetail;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FileDetailAPI {
    @POST("/servicesupport/updateserver/getLatestVersion")
    Call<FileDetail> getPluginDetail(@Body SingleParameter param);

    @POST("/servicesupport/updateserver/getLatestVersion")
    Call<BatchResponse> getPluginDetail(@Body BatchParameter param);
}
