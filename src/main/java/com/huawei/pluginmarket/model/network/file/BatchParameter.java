package com.huawei.pluginmarket.model.network.file;

/**
 * Request body for the batch version query.
 */
public class BatchParameter {
}
