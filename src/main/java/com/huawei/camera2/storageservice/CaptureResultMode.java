/*
 * Names four capture result modes: normal, refocus, HDR and aperture.
 */
package com.huawei.camera2.storageservice;

/**
 * PhotoMode Result
 */
public enum  CaptureResultMode {
    NORMAL_MODE,
    REFOCUS_MODE,
    HDR_MODE,
    APERTURE_MODE
}
