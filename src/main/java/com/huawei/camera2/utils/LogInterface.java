/*
 * Declares the logging back end: per-level methods taking a tag and a message, plus begin/end
 * markers.
 */
package com.huawei.camera2.utils;

public interface LogInterface {
    void begin(String tag, String msg);

    int d(String tag, String msg);

    int e(String tag, String msg);

    void end(String tag, String msg);

    int i(String tag, String msg);

    int v(String tag, String msg);

    int w(String tag, String msg);
}
