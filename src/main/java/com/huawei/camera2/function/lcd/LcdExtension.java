/*
 * Lights the screen as a front flash when a camera without a flash unit reports that it needs
 * compensation, and offers this as an auto/off option on the tab bar. init builds the option and
 * tip, onCameraOpened works out availability from the camera characteristics, and attach registers
 * a preview result callback, a capture process callback and two pre-capture handlers. Each preview
 * result updates isNeedLcd, aeBackground and a three-entry AE state history. Before a shot the
 * handlers turn on the screen light and may send an AE precapture trigger, whose promise is
 * finished when AE converges or after 2 seconds. The light turns off when the capture completes,
 * fails or is canceled, or when a 4 second timer fires.
 */
package com.huawei.camera2.function.lcd;

import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class LcdExtension extends FunctionBase
{
    private static final String TAG = "LcdExtension";
    private static final String AUTO = "auto";
    private static final String OFF = "off";
    protected TipsPlatformService tipService;
    /**
     * Refreshed from every preview result by isNeedLcd(CaptureResult): true when the result's
     * need-compensation byte is non-zero, and left unchanged when that key is absent.
     */
    protected boolean isNeedLcd = false;
    /**
     * Set only in init(characteristics): true when the camera has no flash unit and reports a
     * non-zero LCD compensation type.
     */
    private boolean isLcdAvailable = false;
    /**
     * The selected option value, "auto" or "off": read from the option in init and attach, and
     * replaced by the option change listener.
     */
    private String type;
    /**
     * Compensation type byte read from the characteristics; isSupportAeBackground checks it for
     * the value 2.
     */
    protected Byte mLcdType = null;
    /**
     * Milliseconds to wait for AE to converge after a precapture trigger before the promise is
     * finished anyway.
     */
    private static final int DELAY_TIME = 2000;
    /**
     * Milliseconds after which lcdLightRunnable turns the screen light off if nothing else has
     * done so.
     */
    private static final int DELAY_TIME_FOR_PHOTO_TAKEN = 4000;
    /**
     * brightness of screen background
     */
    protected int aeBackground = -1;

    /**
     * Sequence id of the newest preview result, compared with lastTriggerSequenceId to tell
     * whether results for the trigger request have arrived.
     */
    private int lastSequenceId = -1;

    /**
     * Sequence id returned by the preview capture that carried the AE precapture trigger.
     */
    private int lastTriggerSequenceId = -1;
    /**
     * Promise of the rank 32 pre-capture step while it waits for AE; non-null means a precapture
     * is pending, and finishPreCapture or cancelPreCapture resolves it and sets it back to null.
     */
    public Promise preCapturePromise;
    /**
     * Static, so all instances share it; it guards resolving and clearing preCapturePromise so the
     * promise is done or canceled at most once.
     */
    private static final Object sPreCapturePromiseLock = new Object();
    /**
     * Becomes true once a result at or after the trigger's sequence id is seen; sendAeTrigger
     * resets it for each new trigger.
     */
    private boolean isTriggerResponded;
    /**
     * Whether the screen light is on; openLight and closeLight check it so each on or off event is
     * posted once.
     */
    private boolean isLight = false;

    /**
     * Main looper handler; both timeout runnables are posted here, so they run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set when the rank 29 handler has lit the screen for the current capture, so the rank 32
     * handler skips the AE trigger.
     */
    private boolean notNeedDoAePrecapture;

    public LcdExtension(Context context, FunctionConfiguration config)
    {
        super(context, config);
    }

    protected String getLcdType()
    {
        return type;
    }

    /**
     * Sets AE to plain ON with flash OFF on both the capture and preview flows, then sends one
     * preview capture so the preview picks up the change at once.
     */
    protected void setLcdOff(Mode mode)
    {
        mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

        mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        mode.getPreviewFlow().capture(null);
        Log.d(TAG, mode.getClass().getSimpleName() + "Apply: off isNeedLcd:" + isNeedLcd + " ae_mode:" + CaptureRequest.CONTROL_AE_MODE_ON + " flash_mode:" + CaptureRequest.FLASH_MODE_OFF);
    }

    /**
     * Same steps as setLcdOff but with AE mode ON_AUTO_FLASH; the flash mode stays OFF on both
     * flows.
     */
    protected void setLcdOn(Mode mode)
    {
        mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

        mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        mode.getPreviewFlow().capture(null);
        Log.d(TAG, mode.getClass().getSimpleName() + "Apply: auto isNeedLcd:" + isNeedLcd + " ae_mode:"
                    + CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH + " flash_mode:" + CaptureRequest.FLASH_MODE_OFF);
    }

    /**
     * setLcdRequest applies this request; it calls the overridable setLcdOff, so a subclass
     * override takes effect here too.
     */
    Mode.Request lcdOffRequest = new Mode.Request()
    {
        @Override
        public void apply(Mode mode)
        {
            setLcdOff(mode);
        }
    };

    Mode.Request lcdAutoRequest = new Mode.Request()
    {

        @Override
        public void apply(Mode mode)
        {
            setLcdOn(mode);
        }
    };

    /**
     * Posted with the 4000 ms delay by openLight and finishPreCapture; it turns the light off if
     * no capture callback has done so first.
     */
    private Runnable lcdLightRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            lcdLightTimeout();
        }
    };

    /**
     * Overridable hook that the light timeout calls; by default it just closes the light.
     */
    protected void lcdLightTimeout()
    {
        closeLight();
    }

    /**
     * Cancels any pending precapture first, which also turns the light off through the bus, and
     * only then unregisters from the bus.
     */
    @Override
    public void detach()
    {
        cancelPreCapture();
        bus.unregister(this);
        super.detach();
    }

    /**
     * Builds the option and tip configurations and takes the initial type from the option;
     * tipService stays null without a platform service, and the subclass checks for that before
     * showing a tip.
     */
    public void init(CameraEnvironment cameraEnv)
    {
        super.init(cameraEnv);
        optionConfiguration = initOptionConfiguration();
        type = optionConfiguration.getValue();
        tipConfiguration = initTipConfiguration();

        if (platformService != null)
        {
            tipService = platformService.getService(TipsPlatformService.class);
        }
    }

    /**
     * Resets isLight and reads type again from the option, then hooks the preview and capture
     * flows of the new mode.
     */
    public void attach(Mode mode)
    {
        super.attach(mode);
        bus.register(this);
        isLight = false;
        type = optionConfiguration.getValue();
        // Every completed preview result goes to processCaptureResult, which drives need detection
        // and tracks AE convergence.
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback()
        {

            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult totalCaptureResult)
            {
                if (totalCaptureResult != null)
                {
                    processCaptureResult(totalCaptureResult);
                }
            }
        });

        // A completed, failed or canceled capture turns the screen light off; the other callbacks
        // do nothing.
        mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessPrepare() {

            }

            @Override
            public void onCaptureProcessCanceled() {
                closeLight();
            }

            @Override
            public void onCaptureProcessStarted(Mode.UserEventType userEventType) {

            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure captureFailure) {
                closeLight();
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
                closeLight();
            }

            @Override
            public void onCapturePostProcessCanceled() {

            }

            @Override
            public void onCapturePostProcessCompleted() {

            }
        });

        // Rank 29 handler: when compensation is needed and the option is auto, it cancels a
        // click-down capture, or else turns the light on once unlockFocus(0) succeeds; in all
        // other cases the promise is done.
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {

            @Override
            public int getRank() {
                return 29;
            }

            @Override
            public void handle(CaptureParameter parameter, Promise promise) {
                // Cleared for every capture so the previous shot's flag cannot make the rank 32
                // handler skip its trigger.
                notNeedDoAePrecapture = false;
                if (isNeedLcd && isLcdAutoAvailable()) {
                    if(parameter.isClickDownCapture()) {
                        promise.cancel();
                        return;
                    }
                    // Example: isNeedLcd true, option auto, unlockFocus(0) returns true, so the
                    // light opens and the flag is set; processPreCapture then takes its else
                    // branch, sets binning "on" because isLight is true, and sends no AE trigger.
                    // If unlock fails, the rank 32 handler opens the light and triggers AE itself.
                    FocusService service = platformService.getService(FocusService.class);
                    if (service.unlockFocus(0)) {
                        Log.v(TAG,"Finish unlockFocus, and ready to execute openLight()");
                        openLight();
                        notNeedDoAePrecapture = true;
                    }
                }
                promise.done();
            }
        });

        // Rank 32 handler only delegates, so subclasses can add steps by overriding
        // processPreCapture.
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 32;
            }

            @Override
            public void handle(CaptureParameter captureParameter, Promise promise) {
                processPreCapture(captureParameter, promise);
            }
        });
        // Applies the current option to the new mode only when compensation is supported;
        // otherwise AE and flash parameters are left as the mode set them.
        if (isLcdAvailable)
        {
            setLcdRequest();
        }
    }

    /**
     * Posts a global event that turns the screen light on at brightness aeBackground, which is -1
     * when no value was reported.
     */
    protected void openScreenLcdLight()
    {
        bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(true, aeBackground));
    }

    /**
     * Posts the matching off event with brightness -1.
     */
    protected void closeScreenLcdLight()
    {
        bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(false, -1));
    }

    /**
     * Acts only when the light is off: sends the pre-LCD flash flag, posts the on event, and
     * restarts the 4000 ms auto-off timer.
     */
    private void openLight()
    {
        if (!isLight)
        {
            Log.d(TAG, "open lcd light");
            isLight = true;
            sendPreLcdFlash();
            openScreenLcdLight();
            handler.removeCallbacks(lcdLightRunnable);
            handler.postDelayed(lcdLightRunnable, DELAY_TIME_FOR_PHOTO_TAKEN);
        }
    }

    /**
     * Posts the off event and cancels the auto-off timer only when the light is on, so repeated
     * calls do nothing.
     */
    private void closeLight()
    {
        Log.d(TAG, "closeLight isLight:" + isLight + " isNeedLcd:" + isNeedLcd + " ,isLcdAvailable:" + isLcdAvailable + " ,type:" + type);
        // Closes whenever the light is on, even if the option changed to off meanwhile.
        if (isLight)
        {
            Log.d(TAG, "lcd light close light");
            closeScreenLcdLight();
            isLight = false;
            handler.removeCallbacks(lcdLightRunnable);
        }
    }

    /**
     * True only when compensation is supported and the option currently reads "auto"; false before
     * initOptionConfiguration has run.
     */
    protected boolean isLcdAutoAvailable()
    {
        if (optionConfiguration == null)
            return false;
        return isLcdAvailable
                && AUTO.equals(optionConfiguration.getValue());
    }

    /**
     * Holds the promise, sends one preview capture with AE precapture trigger START and keeps its
     * sequence id, then starts a 2000 ms timeout that finishes the precapture even if AE never
     * converges.
     */
    protected synchronized void sendAeTrigger(Mode mode, Promise promise)
    {
        Log.d(TAG, "sendAeTrigger");
        preCapturePromise = promise;
        mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        lastTriggerSequenceId = mode.getPreviewFlow().capture(null);
        isTriggerResponded = false;
        handler.postDelayed(preCaptureTimeoutRunnable, DELAY_TIME);
    }

    /**
     * Type 2 is the only compensation type for which isNeedLcd keeps the reported background
     * brightness.
     */
    protected boolean isSupportAeBackground()
    {
        return mLcdType == 2;
    }

    /**
     * Reads the need byte from a result; an absent key or an IllegalArgumentException leaves
     * isNeedLcd as it was. When it is needed, aeBackground takes the reported value only for type
     * 2: a value of 120 gives 120 with type 2 but -1 with type 1. When it is not needed,
     * aeBackground keeps its old value.
     */
    protected void isNeedLcd(CaptureResult result)
    {
        try{
            Byte isNeedLcdCompensate = result.get(CaptureResultEx.HUAWEI_NEED_LCD_COMPENSATE);
            if(isNeedLcdCompensate != null ){
                isNeedLcd = (isNeedLcdCompensate != 0);
                Log.d(TAG, "HUAWEI_NEED_LCD_COMPENSATE:" + isNeedLcd);

                if(isNeedLcd){
                    try{//if HUAWEI_LCD_FLASH_COMPENSATE_VALUE is null, it will throw an exception

                        Integer backgroundValue = result.get(CaptureResultEx.HUAWEI_LCD_FLASH_COMPENSATE_VALUE);
                        aeBackground = (backgroundValue != null && isSupportAeBackground()) ? backgroundValue : -1;

                    }catch(IllegalArgumentException e){
                        Log.e(TAG, "Exception ex:HUAWEI_LCD_FLASH_COMPENSATE_VALUE:is null");
                    }
                }

            } else {
                Log.e(TAG, "HUAWEI_NEED_LCD_COMPENSATE:is not exist");
            }
        } catch(IllegalArgumentException e){
            Log.e(TAG, "Exception ex:HUAWEI_NEED_LCD_COMPENSATE:is not exist");
        }
    }

    /**
     * Runs 2000 ms after the trigger and finishes instead of canceling, so the capture goes ahead
     * with whatever exposure AE has reached.
     */
    private Runnable preCaptureTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.d(TAG, "ae delay");
            finishPreCapture();
        }
    };

    /**
     * Removes the timeout, then under the lock completes the held promise once and starts the 4000
     * ms auto-off timer for the shot; a second call finds the promise null and does nothing.
     */
    private void finishPreCapture()
    {
        handler.removeCallbacks(preCaptureTimeoutRunnable);
        Log.d(TAG, "finishPreCapture");
        synchronized (sPreCapturePromiseLock)
        {
            if (preCapturePromise != null)
            {
                preCapturePromise.done();
                preCapturePromise = null;
                handler.postDelayed(lcdLightRunnable, DELAY_TIME_FOR_PHOTO_TAKEN);
            }

        }
    }

    /**
     * Cancels the held promise and turns the light off; when no precapture is pending, it only
     * removes the timeout.
     */
    protected void cancelPreCapture()
    {
        handler.removeCallbacks(preCaptureTimeoutRunnable);
        Log.d(TAG, "cancelPreCapture");
        synchronized (sPreCapturePromiseLock)
        {
            if (preCapturePromise != null)
            {
                preCapturePromise.cancel();
                preCapturePromise = null;
                closeLight();
            }
        }

    }

    /**
     * Takes the trigger path when compensation is needed, the option is auto and the rank 29
     * handler did not light the screen; otherwise it sets "binning" to match whether the light is
     * on and completes the promise at once.
     */
    protected void processPreCapture(CaptureParameter captureParameter, Promise promise)
    {
        Log.d(TAG, "processPreCapture isNeedLcd:" + isNeedLcd + " ,isLcdAvailable:" + isLcdAvailable + " ,type:" + type);
        if (isNeedLcd && isLcdAutoAvailable()&& !notNeedDoAePrecapture)
        {
            if(captureParameter.isClickDownCapture()){
                promise.cancel();
                return;
            }
            // Binning is requested because the light is turned on right after.
            captureParameter.addParameter("binning", "on");
            openLight();
            // The promise stays pending here until processCaptureResult sees convergence or the
            // 2000 ms timeout fires.
            sendAeTrigger(mode,promise);
        } else {
            captureParameter.addParameter("binning", isLight ? "on" : "off");
            promise.done();
        }
    }

    /**
     * Only when the characteristics report pre-LCD support equal to 1 does it set the pre-LCD
     * flash byte to 1 on the preview and send one capture; mode is read once into a local so the
     * null check and its uses see the same reference.
     */
    protected void sendPreLcdFlash() {
        Byte preLcdSupport = cameraService.getCameraCharacteristics().get(CameraCharacteristicsEx.HUAWEI_PRE_LCD_SUPPORTED);
        Mode temMode = mode;
        if (temMode != null && preLcdSupport != null && preLcdSupport == 1) {
            Log.d(TAG, "set prepare lcd flash flag start");
            temMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PRE_LCD_FLASH, (byte)1);
            temMode.getPreviewFlow().capture(null);
        } else {
            Log.d(TAG, "prepare lcd flash flag is not supported, supported: " + preLcdSupport);
        }
    }

    /**
     * Every result first updates the need flag and AE history; without a pending precapture it
     * stops there. Otherwise it marks the trigger as answered once results reach its sequence id,
     * and finishes the precapture when the light is on or compensation is needed and the history
     * matches a finish pattern.
     */
    protected synchronized void processCaptureResult(CaptureResult result) {
        isNeedLcd(result);
        Integer aeStatus = result.get(CaptureResult.CONTROL_AE_STATE);
        if(null != aeStatus) {
            // Shifts the history so index 2 holds the newest state; results without an AE state
            // leave it unchanged.
            aeStates[0] = aeStates[1];
            aeStates[1] = aeStates[2];
            aeStates[2] = aeStatus;
        }
        if (lastSequenceId != result.getSequenceId()) {
            lastSequenceId = result.getSequenceId();
        }

        if (preCapturePromise == null) {
            return;
        }

        // Results at or after the trigger request's sequence id show the trigger was applied;
        // earlier results can still show convergence from before the trigger.
        if (lastSequenceId >= lastTriggerSequenceId) {
            isTriggerResponded = true;
        }

        if (isNeedLcd || isLight) {
            Log.d(TAG, "ae_state:" + Arrays.toString(aeStates)
                        + " lastSequenceId: " + lastSequenceId
                        + ",lastTriggerSequenceId" + lastTriggerSequenceId
                        + " ae_lock: " + result.get(CaptureResult.CONTROL_AE_LOCK));
            if (isCaptured(aeStates) && isTriggerResponded) {
                Log.d(TAG, "GOT CONVERGED, finsh precapture.");
                finishPreCapture();
            }
        }
    }

    /**
     * The last three AE states, oldest first; -1 means no state has been seen yet.
     */
    private int[] aeStates = {-1, -1, -1};

    /**
     * Joins the three states into one digit string and compares it with each finish pattern:
     * {1,1,2} gives "112" and matches, {-1,1,2} gives "-112" and {2,2,3} gives "223", and neither
     * matches.
     */
    private boolean isCaptured (int[] aeStates) {
        StringBuffer aeStateString = new StringBuffer();
        for (int state : aeStates) {
            aeStateString.append(state);
        }
        for (String stateString: AE_FINIFH_MODES) {
            if(aeStateString.toString().equals(stateString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With the standard CONTROL_AE_STATE values, 1 is SEARCHING and 2 is CONVERGED, so each
     * pattern ends on a converged state.
     */
    private static final String[] AE_FINIFH_MODES = {"112", "122", "222"};// 112 or 122 or 222 finish condition

    /**
     * Available only on cameras without a flash unit that report a non-zero compensation type;
     * null characteristics give false.
     */
    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics)
    {
        if(characteristics == null) {
            Log.w(TAG, "characteristics == null");
            return false;
        }

        boolean isFlashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (isFlashAvailable) {
            return false;
        }
        Byte lcdType = characteristics.get(CameraCharacteristicsEx.HUAWEI_LCD_COMPENSATE_SUPPORTED);
        return lcdType != null && lcdType != 0;
    }

    /**
     * Availability and option visibility are worked out again each time a camera opens.
     */
    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        init(characteristics);
    }

    /**
     * Hides the option, resets mLcdType and isLcdAvailable, and shows the option again only when
     * the camera has no flash and a non-zero type. With null characteristics the option stays
     * hidden and the earlier state is kept.
     */
    protected void init(SilentCameraCharacteristics characteristics) {
        optionConfiguration.setVisible(false);
        if(characteristics != null) {
            boolean isFlashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Log.d(TAG, "isFlashAvailable:" + isFlashAvailable);
            mLcdType = null;
            isLcdAvailable = false;
            if (!isFlashAvailable) {
                try{
                    mLcdType = characteristics.get(CameraCharacteristicsEx.HUAWEI_LCD_COMPENSATE_SUPPORTED);
                    if(mLcdType != null) {
                        Log.e(TAG, "HUAWEI_LCD_COMPENSATE_SUPPORTED version:" + mLcdType);
                        isLcdAvailable = mLcdType != 0;
                    } else {
                        Log.e(TAG, "HUAWEI_LCD_COMPENSATE_SUPPORTED:is not exist");
                        isLcdAvailable = false;
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Exception ex:HUAWEI_LCD_COMPENSATE_SUPPORTED:is not exist");
                }
                if (isLcdAvailable) {
                    optionConfiguration.setVisible(true);
                }
            }
        }
    }

    /**
     * Parallel arrays indexed by option, 0 for auto and 1 for off; updateOptions loops over
     * icons.length, so all four arrays must be the same length.
     */
    private int[] icons = new int[] { R.drawable.ic_camera_front_flash_auto, R.drawable.btn_camera_flash_off };
    private int[] desciptions = new int[] { R.string.accessibility_front_flash_mode_auto, R.string.accessibility_front_flash_mode_off};
    private String[] lcdTitles = new String[] { AUTO, OFF };
    private int[] lcdValues = new int[] { R.string.pop_item_auto, R.string.pop_item_off };

    /**
     * Appends one entry per option to each list: the raw "auto" or "off" string serves as both
     * title and value, the pop item label goes to descriptions, and the accessibility string goes
     * to highlightedDescriptions.
     */
    protected void updateOptions(List<String> titles, List<String> values,
                                 List<Drawable> icons, List<String> descriptions,
                                 List<String> highlightedDescriptions)
    {
        for (int i = 0; i < this.icons.length; i++)
        {
            titles.add(lcdTitles[i]);
            values.add(lcdTitles[i]);
            icons.add(pluginContext.getDrawable(this.icons[i]));
            descriptions.add(context.getString(lcdValues[i]));
            highlightedDescriptions.add(context.getString(this.desciptions[i]));
        }
    }

    /**
     * Adds the same two options, auto first, with the same icon, label and accessibility string
     * used by updateOptions.
     */
    protected void buildOptions(OptionConfigurationBuilder builder)
    {
        builder.option(AUTO, AUTO, pluginContext.getDrawable(icons[0]),
                context.getString(lcdValues[0]),
                context.getString(desciptions[0]));
        builder.option(OFF, OFF, pluginContext.getDrawable(icons[1]),
                context.getString(lcdValues[1]),
                context.getString(desciptions[1]));
    }

    /**
     * Rank 10 popup on the tab bar with default "auto"; the listener stores the new value and
     * applies it to the current mode straight away.
     */
    @Override
    protected OptionConfiguration initOptionConfiguration()
    {
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .rank(10)
                .defaultValue(AUTO);

        builder.optionChangeListener(new MenuConfiguration.ValueChangedListener()
        {
            @Override
            public void onValueChanged(String newValue, boolean fromUser)
            {
                type = newValue;
                setLcdRequest();
            }
        });
        buildOptions(builder);
        return builder.popupButtonGroup(Location.TAB_BAR);
    }

    /**
     * Toast tip configuration that is always shown; the subclass uses it for its hint.
     */
    @Override
    protected TipConfiguration initTipConfiguration()
    {
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return builder.tipToast();
    }

    /**
     * Applies the off or auto request that matches type; any other value applies nothing, and
     * without a mode it only logs.
     */
    protected void setLcdRequest() {
        if (mode == null)
        {
            Log.w(TAG, "unable to set lcd");
            return;
        }

        Log.d(TAG, "setting....." + type);
        if (OFF.equals(type))
        {
            lcdOffRequest.apply(mode);
        }

        if (AUTO.equals(type))
        {
            lcdAutoRequest.apply(mode);
        }
    }

    /**
     * Reapplies the selected option after the base class has handled the session change, for both
     * available and unavailable sessions; with no mode, setLcdRequest only logs.
     */
    @Override
    public void onSessionAvailable(boolean available)
    {
        Log.d(TAG, "onSessionAvailable:" + available);
        if (mode == null)
        {
            Log.d(TAG, "onSessionAvailable mode null");
        }
        super.onSessionAvailable(available);
        setLcdRequest();
    }
}
