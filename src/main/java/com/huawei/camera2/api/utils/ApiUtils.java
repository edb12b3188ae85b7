package com.huawei.camera2.api.utils;

/**
 * Small helpers of the plugin API.
 */
public final class ApiUtils {
    private ApiUtils() {
    }

    /**
     * Returns a short text of an exception for the log: its class and message.
     *
     * @param throwable the exception
     * @return the text, empty for null
     */
    public static String getExceptionMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        // A null message is concatenated as the text "null", e.g. "IOException: null".
        // getSimpleName is empty for anonymous classes.
        return throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
    }
}
