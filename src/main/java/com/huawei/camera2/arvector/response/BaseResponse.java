package com.huawei.camera2.arvector.response;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of every vector service response: the result code. The service sends it in the body
 * ("resultCode", 0 on success); when the HTTP call itself fails, the handlers put the HTTP status code
 * here instead.
 */
public class BaseResponse {
    /**
     * Only this value counts as success; any other code, an HTTP status included, reads as
     * failure.
     */
    private static final int RESULT_CODE_SUCCESS = 0;

    /**
     * Gson maps the body field "resultCode" here; a body without that field leaves the int at 0,
     * which reads as success.
     */
    @SerializedName("resultCode")
    private int resultCode;

    /**
     * Gets the result code.
     *
     * @return the service's result code, or the HTTP status of a failed call
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * Sets the result code.
     *
     * @param resultCode the service's result code, or the HTTP status of a failed call
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Tells whether the service answered with success.
     *
     * @return true when the result code is the success code
     */
    public boolean isSuccessful() {
        return resultCode == RESULT_CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "BaseResponse{resultCode=" + resultCode + '}';
    }
}
