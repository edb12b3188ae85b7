package com.huawei.camera2.api.platform.service;

/**
 * This Service is used for getting update thumbnail  presenting.
 * Such as delete operation which in gallery should notify the thumbnail
 * marking to apply the next picture.
 */
public interface ThumbnailService extends ThumbnailExecutor {
}
