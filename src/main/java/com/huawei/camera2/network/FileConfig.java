package com.huawei.camera2.network;

/**
 * One entry of the config list that the config server returns for GetConfigAPI.getConfig. Gson
 * builds it from the response body; the callers only pass the list on, so it carries no field
 * that they read.
 */
public class FileConfig {
}
