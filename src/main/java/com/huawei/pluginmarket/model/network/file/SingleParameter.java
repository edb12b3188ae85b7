package com.huawei.pluginmarket.model.network.file;

/**
 * Request body for the single-file version query.
 */
public class SingleParameter {
}
