package com.huawei.bundle;

/**
 * APK信息类
 */
public class ApkInfo {
}
