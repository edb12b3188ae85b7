/*
 * Adds a dark raider mode and a hint toast to the screen-light compensation. When the
 * characteristics report dark raider support, switching the option off or on also writes the dark
 * raider byte (0 or 1) to the capture flow before the base parameters are set. Each preview result
 * stores the latest hint value. Before a shot, a hint of 3 on a camera without seamless support
 * shows a 2 second toast, and then the base pre-capture runs.
 */
package com.huawei.camera2.function.lcd;

import android.hardware.camera2.CaptureResult;
import android.util.Log;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import android.content.Context;

public class RaiderLcdExtension extends LcdExtension {
    private static String TAG = "RaiderLcdExtension";
    /**
     * Set from the characteristics in init; it controls both the dark raider parameter writes and
     * hint reading.
     */
    private boolean isDarkRaiderAvailable = false;
    private boolean isSeamlessSupported = false;
    /**
     * Last hint value reported; it keeps its value across results that lack the key.
     */
    private int hintValue = 0;

    public RaiderLcdExtension(Context context, FunctionConfiguration config){
        super(context, config);
    }

    /**
     * Ignores a null mode, and skips the base parameters as well in that case.
     */
    @Override
    protected void setLcdOff(Mode mode){
        if (null == mode) {
            return;
        }
        if (isDarkRaiderAvailable && mode.getCaptureFlow() != null)
        {
            Log.i(TAG, "setDarkRaider off");
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DARK_RAIDER_MODE, (byte)0);
        }
        super.setLcdOff(mode);
    }

    /**
     * Mirror of setLcdOff that writes 1 instead of 0.
     */
    @Override
    protected void setLcdOn(Mode mode){
        if (null == mode) {
            return;
        }
        if (isDarkRaiderAvailable && mode.getCaptureFlow() != null)
        {
            Log.i(TAG, "setDarkRaider on");
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DARK_RAIDER_MODE, (byte)1);
        }
        super.setLcdOn(mode);
    }

    /**
     * The toast does not wait for anything, so the base pre-capture goes ahead while it is shown.
     */
    @Override
    protected void processPreCapture(CaptureParameter captureParameter, Promise promise)
    {
        if (hintValue == 3 && !isSeamlessSupported && null != tipService) {
            tipService.show(tipConfiguration, context.getResources().getString(R.string.dark_raider_hint_Toast), 2000);
        }

        super.processPreCapture(captureParameter, promise);
    }

    /**
     * Calls the base first so need detection and AE tracking run whether or not dark raider is
     * supported; the local hintValue hides the field of the same name.
     */
    @Override
    protected void processCaptureResult(CaptureResult result)
    {
        super.processCaptureResult(result);

        if (!isDarkRaiderAvailable)
            return;

        try {
            Integer hintValue = result.get(CaptureResultEx.HUAWEI_HINT_USER_VALUE);
            if (null != hintValue  && this.hintValue != hintValue) {
                this.hintValue = hintValue;
                Log.i(TAG, "get dark raider status : " + hintValue);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception ex:HUAWEI_HINT_USER:is not exist");
        }
    }

    /**
     * Null characteristics return before the base init runs, so option visibility is not touched.
     * If a key read throws, that flag keeps its earlier value; both flags are set before
     * super.init decides visibility.
     */
    @Override
    protected void init(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.e(TAG, "characteristics == null");
            return;
        }

        try{
            Byte isDark = characteristics.get(CameraCharacteristicsEx.HUAWEI_DARK_RAIDER_MODE_SUPPORTED);
            if(isDark != null) {
                isDarkRaiderAvailable = (isDark == 1);
            }  else {
                Log.e(TAG, "HUAWEI_DARK_RAIDER_MODE_SUPPORTED:is not exist");
                isDarkRaiderAvailable = false;
            }
            Log.i(TAG, "isDarkRaiderAvailable : " + isDarkRaiderAvailable);
        }catch(IllegalArgumentException e){
            Log.e(TAG, "Exception ex:HUAWEI_DARK_RAIDER_MODE_SUPPORTED:is not exist");
        }

        try {
            Byte isSeams = characteristics.get(CameraCharacteristicsEx.HUAWEI_SEAMLESS_SUPPORTED);
            if (isSeams != null) {
                isSeamlessSupported = isSeams == 1;
            } else {
                isSeamlessSupported = false;
            }
            Log.d(TAG, "isSeamlessSupported = " + isSeamlessSupported);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "get CameraCharacteristicsEx.HUAWEI_SEAMLESS_SUPPORTED exception.");
        }
        super.init(characteristics);
    }

}
