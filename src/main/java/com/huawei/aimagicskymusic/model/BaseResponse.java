package com.huawei.aimagicskymusic.model;

/**
 * Common data structure of server returns
 */
public class BaseResponse {
}
