package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.Point;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;

/**
 * Interface to draw shutter button's icon and background image.
 */
public interface ShutterButtonDrawable {

    /**
     * called when shutter button resume.
     */
    void onResume();

    /**
     * called when shutter button pause.
     */
    void onPause();

    /**
     * called when activity resume.
     */
    void onActivityResume();

    /**
     * called when activity pause.
     */
    void onActivityPause();

    /**
     * get resource id.
     * @return the resource id.
     */
    int getResourceId();

    /**
     * set resource id.
     * @param id the resource id.
     */
    void setResourceId(int id);

    /**
     * called when capture state changed.
     * @param captureState the capture state {@link CaptureState}.
     */
    void onCaptureStateChanged(CaptureState captureState);

    /**
     * when the parameter's state changed.
     * @param paramter the Parameter.
     */
    void onParameterChanged(Parameter paramter);

    /**
     * called when back key pressed.
     * @return if the event is processed.
     */
    boolean onBackPressed();

    /**
     * called when shutter button pressed.
     * @param deltaEv the shutter button's offset add {@link ShutterButtonAction}.
     * @param type the touch event type add {@link com.huawei.camera.ui.component.control.shutterbutton
     *            .ShutterButtonAction.Type}.
     * @return if the event need be processed.
     */
    boolean needHandlePress(Point deltaEv, ShutterButtonAction.Type type);

    /**
     * check if need handle the hold event of button.
     * @return if need handle the hold event.
     */
    boolean needHandleHold();

    /**
     * if need process timer capture by shutter button's drawable.
     * @return if need process timer capture.
     */
    boolean onProcessTimerCapture();

    /**
     * called when start voice capture.
     */
    void onMireNoStart();

    /**
     * called when voice capture failed to start.
     */
    void onMireNoStartFailure();

    /**
     * called when stop voice capture.
     */
    void onMireNoStop();
}
