package com.huawei.camera2.function.meiwo;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.utils.PluginContext;

/**
 * Meiwo context, which communicates with other modules.
 */
public interface IMeiwoContext {
    /**
     * get ui controller.
     * @return UiController - ui controller.
     */
    UiController getUIController();

    /**
     * get plugin context.
     * @return plugin context
     */
    PluginContext getPluginContext();

    /**
     * get meiwo commander.
     * @return meiwo commander
     */
    BeautyMeCommand getCommander();

    /**
     * get beautyme state parameter.
     * @return beautyme state parameter
     */
    BeautyMeStateParameter getStateParameter();

    /**
     * get beautyme switch parameter.
     * @return beautyme switch parameter
     */
    MeiwoSwitchParameter getSwitchParameter();

    /**
     * get preview size.
     * @return current preview size
     */
    Size getPreviewSize();

    /**
     * capture a preview frame.
     * @param callback preview capture callback
     */
    void capturePreview(IMeiwoCaptureCallback callback);

    /**
     * whether the current camera is the front camera.
     * @return true: front camera false: back camera
     */
    boolean isFrontCamera();

    /**
     * set key event callback.
     * @param listener event callback listener
     * */
    void setEventCallback(IMeiwoEventCallback listener);

    /**
     * update setting parameter in model.
     * @param status parameter data status
     */
    void setMeiwoParameterData(boolean status);

    /**
     * set camera parameter.
     * @param key     camera parameter key
     * @param value   camera parameter value
     * @param <T>     camera parameter value type
     */
    <T> void setParameter(CaptureRequest.Key<T> key, T value);

    /**
     * show a toast.
     * @param message message resource
     * @param length toast duration
     */
    void showToast(int message, int length);

    /**
     * switch to front beauty mode.
     */
    void switch2FrontBeauty();

    /**
     * getContext.
     * @return context
     */
    Context getContext();

    /**
     * getModeName.
     * @return modeName
     */
    String getModeName();

    /**
     * getOrientation.
     * @return Orientation
     */
    int getOrientation();

    /**
     * is support casio meiwo.
     * @return true if support casio meiwo
     */
    boolean isCasioMeiwoSupported();

}
