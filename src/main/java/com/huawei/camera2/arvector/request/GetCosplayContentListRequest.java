/*
 * Request type adding no fields; it carries only BaseRequest's inherited values.
 */
package com.huawei.camera2.arvector.request;

public class GetCosplayContentListRequest extends BaseRequest {
}
