/*
 * Extends the raider lcd extension with a front fill light. On cameras without a flash unit, init
 * reads the lcd-compensate type into mLcdType, and type 3 enables an extra always_on option and
 * circle fill-light handling. The always_on option is appended to the option lists in
 * updateOptions and buildOptions and pushed into optionConfiguration when the camera opens;
 * selecting it makes setLcdRequest put both preview and capture flows into torch flash. Capture
 * results supply an AE level that picks the light strength, and a counter posts
 * LcdCompensateChanged after six stable results. Anti-color background events from the bus switch
 * the circle fill light, which openScreenLcdLight and closeScreenLcdLight then drive with
 * ScreenLcdLightChanged events instead of calling the superclass.
 */
package com.huawei.camera2.function.lcd;

import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Log;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureResultEx;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class FillLightLcdExtension extends RaiderLcdExtension {

    private static String TAG = FillLightLcdExtension.class.getSimpleName();

    public FillLightLcdExtension(Context bundleContext, FunctionConfiguration config) {
        super(bundleContext, config);
    }

    /**
     * Resource ids for the always_on option's icon, accessibility description and label; they are
     * resolved only when the option lists or builder entries are built.
     */
    private int mAlwaysIcon = R.drawable.ic_camera_front_flash_always_on;
    private int mAlwaysDescription = R.string.accessibility_front_flash_mode_torch;
    private int mAlwaysLcdValue = R.string.pop_item_always_on;

    /**
     * Sets AE on with torch flash on both the capture and preview flows, then calls capture(null)
     * on the preview flow once both flows are set.
     */
    protected void setLcdAlways(Mode mode) {
        mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON);
        mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE,
                CaptureRequest.FLASH_MODE_TORCH);
        mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON);
        mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE,
                CaptureRequest.FLASH_MODE_TORCH);
        mode.getPreviewFlow().capture(null);
        Log.d(TAG, mode.getClass().getSimpleName() +
                "Apply: always ae_mode:" + CaptureRequest.CONTROL_AE_MODE_ON +
                " flash_mode:" + CaptureRequest.FLASH_MODE_TORCH);
    }

    /**
     * Wraps setLcdAlways as a Mode.Request; setLcdRequest applies it directly when the selected
     * value is always_on.
     */
    Mode.Request lcdAlwaysRequest = new Mode.Request() {
        public void apply(Mode mode) {
            setLcdAlways(mode);
        }
    };

    /**
     * mIsCircleFillLight follows the last anti-color event that was not an end event;
     * mAlwaysOnOptionAdded keeps updateOptionsWhenCameraOpened from pushing the always_on option
     * twice.
     */
    private boolean mIsCircleFillLight = false;
    private boolean mAlwaysOnOptionAdded = false;

    /**
     * Only lcd type 3 supports the circle fill light; a null type, left by init when a flash
     * exists or the key is missing, means unsupported.
     */
    private boolean isSupportCircleFillLight() {
        return mLcdType == null ? false : mLcdType == 3;
    }

    /**
     * Same condition as circle fill-light support: the always_on option is offered only for lcd
     * type 3.
     */
    private boolean isNeedAlwaysOnOption() {
        return mLcdType == null ? false : (mLcdType == 3);
    }

    /**
     * Lcd types 2 and 3 use the AE-level background; processCaptureResult reads the algo AE level
     * only when this holds and uses 0 otherwise.
     */
    @Override
    protected boolean isSupportAeBackground() {
        return mLcdType == null ? false : (mLcdType == 2 || mLcdType == 3);
    }

    /**
     * Appends always_on after the superclass entries and adds exactly one element to each of the
     * five lists, so they stay index-aligned.
     */
    @Override
    protected void updateOptions(
            List<String> titles,
            List<String> values,
            List<Drawable> drawables,
            List<String> descs,
            List<String> contentDescs) {
        super.updateOptions(titles, values, drawables, descs, contentDescs);
        if (isNeedAlwaysOnOption()) {
            titles.add("always_on");
            values.add("always_on");
            drawables.add(pluginContext.getDrawable(mAlwaysIcon));
            descs.add(pluginContext.getString(mAlwaysLcdValue));
            contentDescs.add(pluginContext.getString(mAlwaysDescription));
        }
    }

    @Override
    protected void buildOptions(OptionConfigurationBuilder optionBuilder) {
        super.buildOptions(optionBuilder);
        if (isNeedAlwaysOnOption()) {
            optionBuilder.option(
                    "always_on",
                    "always_on",
                    pluginContext.getDrawable(mAlwaysIcon),
                    context.getString(mAlwaysLcdValue),
                    context.getString(mAlwaysDescription));
        } else {
            // When the option is not needed, the flag is cleared so that a later camera open can
            // push always_on again.
            mAlwaysOnOptionAdded = false;
        }
    }

    @Override
    protected void setLcdRequest() {
        // lcdAlwaysRequest writes into the mode's flows, so an attached mode is required before
        // anything is applied.
        if (mode == null) {
            Log.w(TAG, "unable to set lcd, mode null");
            return;
        }
        // The superclass request runs first, so the always_on torch settings are written after it
        // and take precedence for the same keys.
        super.setLcdRequest();
        if ("always_on".equals(getLcdType())) {
            lcdAlwaysRequest.apply(mode);
        }
    }

    /**
     * mLcdLighted makes closeLcd post its off event only if openLcd has posted an on event since
     * the last close.
     */
    private boolean mLcdLighted = false;

    private void openLcd() {
        Log.d(TAG, "open lcd light");
        bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(true, -1, 6, 500));
        mLcdLighted = true;
    }

    private void closeLcd() {
        Log.d(TAG, "lcd light close light");
        if (mLcdLighted) {
            mLcdLighted = false;
            bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(false, -1, 5, 30));
        }
    }

    @Override
    public void detach() {
        // The listener is unregistered before the superclass detach, mirroring attach, which
        // registers it after the superclass attach.
        bus.unregister(mAntiColorBackgroundEventListener);
        super.detach();
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        bus.register(mAntiColorBackgroundEventListener);
        // A newly attached mode starts outside capture, so processCaptureResult resumes counting
        // stable results.
        mIsCapturing = false;
    }

    /**
     * Example: level 3 gives status 4, level 7 gives 3 and level 12 gives 2; openScreenLcdLight
     * posts this status when the circle fill light is on.
     */
    protected void updateCaptureLcdLightStatus() {
        // darker scenes get a stronger capture light status
        if (mAlgoAeLevel < 5) {
            mCaptureLcdLightStatus = 4;
        } else if (mAlgoAeLevel < 10) {
            mCaptureLcdLightStatus = 3;
        } else {
            mCaptureLcdLightStatus = 2;
        }
        Log.d(TAG, "updateCaptureLcdLightStatus mAlgoAeLevel:" + mAlgoAeLevel +
                " mCaptureLcdLightStatus:" + mCaptureLcdLightStatus);
    }

    /**
     * mCaptureLcdLightStatus starts at 2 until the first update, and a level of 0 maps to status 4
     * once updateCaptureLcdLightStatus runs.
     */
    private int mAlgoAeLevel = 0;
    private int mCaptureLcdLightStatus = 2;

    @Override
    protected void processCaptureResult(CaptureResult result) {
        // isNeedLcd is captured before the superclass call so that a change made during that call
        // can be detected below.
        boolean tmpNeedLcd = isNeedLcd;
        super.processCaptureResult(result);
        // Without circle fill-light support, the AE level and the counter are left untouched.
        if (!isSupportCircleFillLight()) {
            return;
        }
        // A null level, or no AE-background support, gives level 0, which maps to the strongest
        // status, 4.
        Integer algoAELevel = result.get(CaptureResultEx.HUAWEI_ALGO_AE_LV);
        mAlgoAeLevel = (algoAELevel != null && isSupportAeBackground())
                ? algoAELevel.intValue() : 0;

        updateCaptureLcdLightStatus();
        // While capturing, the counter is held at 0, so no compensation event fires in the middle
        // of a capture.
        if (mIsCapturing) {
            Log.d(TAG, "processCaptureResult isCapturing isNeedLcd " + isNeedLcd + ", continuousNumber:" + continuousNumber + " to 0");
            continuousNumber = 0;
        } else {
            if (tmpNeedLcd != isNeedLcd) {
                Log.d(TAG, "processCaptureResult isNeedLcd change to " + isNeedLcd + ", continuousNumber:" + continuousNumber + " to 0");
                continuousNumber = 0;
            } else {
                continuousNumber ++;
                Log.d(TAG, "processCaptureResult isNeedLcd:" + isNeedLcd + ", continuousNumber:" + continuousNumber);
                // Fires once per stable run: the sixth consecutive result with an unchanged
                // isNeedLcd posts the event, and later results keep counting past 6 without
                // reposting until a change or a capture resets the counter.
                if (continuousNumber == 6) {
                    GlobalChangeEvent.LcdCompensateChanged lcdCompChanged = new
                            GlobalChangeEvent.LcdCompensateChanged(isNeedLcd, -1);
                    Log.d(TAG, "lcdCompChangedRunnable post " + lcdCompChanged);
                    bus.post(lcdCompChanged);
                }
            }
        }
    }

    /**
     * Set by openScreenLcdLight and cleared by closeScreenLcdLight, attach and init.
     */
    private boolean mIsCapturing = false;

    /**
     * Open the lcd light.
     */
    @Override
    protected void openScreenLcdLight() {
        // With the circle fill light on, posts an on event at the AE-derived strength; with circle
        // support but the light off, nothing is posted; only without circle support does the
        // superclass light run.
        Log.d(TAG, "openScreenLcdLight mIsCircleFillLight:" + mIsCircleFillLight);
        mIsCapturing = true;
        if (mIsCircleFillLight) {
            GlobalChangeEvent.ScreenLcdLightChanged screenLcdLightChanged = new GlobalChangeEvent.ScreenLcdLightChanged(true, -1, mCaptureLcdLightStatus, 0);
            Log.d(TAG, "openScreenLcdLight post:" + screenLcdLightChanged);
            bus.post(screenLcdLightChanged);
        } else if (!isSupportCircleFillLight()){
            super.openScreenLcdLight();
        }
    }

    /**
     * Close the lcd light.
     */
    @Override
    protected void closeScreenLcdLight() {
        // Mirrors openScreenLcdLight, but the circle case posts an event with true and status 1
        // rather than an event with false.
        Log.d(TAG, "closeScreenLcdLight mIsCircleFillLight:" + mIsCircleFillLight);
        mIsCapturing = false;
        if (mIsCircleFillLight) {
            GlobalChangeEvent.ScreenLcdLightChanged screenLcdLightChanged = new GlobalChangeEvent.ScreenLcdLightChanged(true, -1, 1, 0);
            Log.d(TAG, "closeScreenLcdLight post:" + screenLcdLightChanged);
            bus.post(screenLcdLightChanged);
        } else if (!isSupportCircleFillLight()){
            super.closeScreenLcdLight();
        }
    }

    /**
     * As a bus producer, this supplies the current compensation state to new subscribers; without
     * circle support it reports false.
     */
    @Produce
    public GlobalChangeEvent.LcdCompensateChanged produceLcdCompensateChanged() {
        if (isSupportCircleFillLight()) {
            Log.d(TAG, "produceLcdCompensateChanged isNeedLcd:" + isNeedLcd + " aeBackground:" + -1);
            return new GlobalChangeEvent.LcdCompensateChanged(isNeedLcd, -1);
        } else {
            Log.d(TAG, "produceLcdCompensateChanged isNeedLcd:" + false + " aeBackground:" + -1);
            return new GlobalChangeEvent.LcdCompensateChanged(false, -1);
        }
    }

    @Override
    protected void init(SilentCameraCharacteristics silentCameraCharacteristics) {
        Log.d(TAG, "init ");
        if (silentCameraCharacteristics != null) {
            // The lcd type is looked up only when the camera reports no flash unit; with a flash,
            // mLcdType stays null and every lcd-type check returns false.
            boolean isFlashAvailable = silentCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE).booleanValue();
            Log.d(TAG, "isFlashAvailable:" + isFlashAvailable);
            mLcdType = null;
            if (!isFlashAvailable) {
                // If the key lookup throws IllegalArgumentException, the assignment never happens
                // and mLcdType stays null.
                try {
                    mLcdType = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_LCD_COMPENSATE_SUPPORTED);
                    if (null != mLcdType) {
                        Log.e(TAG, "HUAWEI_LCD_COMPENSATE_SUPPORTED version:" + mLcdType);
                    } else {
                        Log.e(TAG, "HUAWEI_LCD_COMPENSATE_SUPPORTED:is not exist");
                    }
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "Exception ex:" + "HUAWEI_LCD_COMPENSATE_SUPPORTED:is not exist");
                }
            }
        }
        // Options are updated before the superclass init and use the mLcdType just read.
        updateOptionsWhenCameraOpened();
        mIsCapturing = false;
        super.init(silentCameraCharacteristics);
    }

    private void updateOptionsWhenCameraOpened() {
        Log.d(TAG, "updateOptionsWhenCameraOpened mAlwaysOnOptionAdded:" + mAlwaysOnOptionAdded + " lcdType:" + mLcdType);
        // Does nothing until an option configuration exists.
        if (null == optionConfiguration) {
            return;
        }
        if (isNeedAlwaysOnOption() && !mAlwaysOnOptionAdded) {
            List<String> titles = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            List<Drawable> drawables = new ArrayList<Drawable>();
            List<String> descs = new ArrayList<String>();
            List<String> contentDescs = new ArrayList<String>();
            // The lists are rebuilt through updateOptions, so they hold the superclass entries
            // plus always_on, and are then handed to optionConfiguration in a single call.
            updateOptions(titles, values, drawables, descs, contentDescs);
            optionConfiguration.updateOptions(titles, values, drawables, descs, contentDescs, "auto", true);
            mAlwaysOnOptionAdded = true;
        }
    }

    @Override
    protected boolean isLcdAutoAvailable() {
        // With always_on selected and a known lcd type, auto is available for every type except 0;
        // otherwise the superclass decides.
        if (null != optionConfiguration && null != mLcdType && "always_on".equals(optionConfiguration.getValue())) {
            return mLcdType == 0 ? false : true;
        } else {
            return super.isLcdAutoAvailable();
        }
    }

    /**
     * Counts consecutive results outside capture with an unchanged isNeedLcd; processCaptureResult
     * resets and reads it.
     */
    private int continuousNumber = 0;

    @Override
    protected void cancelPreCapture() {
        // Cancelling pre-capture posts the current compensation state at once, closes any fill
        // light opened by anti-color events and restarts the stable-result count.
        if (isSupportCircleFillLight()) {
            GlobalChangeEvent.LcdCompensateChanged lcdCompChanged = new
                    GlobalChangeEvent.LcdCompensateChanged(isNeedLcd, -1);
            Log.d(TAG, "cancelPreCapture post " + lcdCompChanged);
            bus.post(lcdCompChanged);
            closeLcd();
            continuousNumber = 0;
        }
        super.cancelPreCapture();
    }

    /**
     * Registered in attach and unregistered in detach, so anti-color events are handled only
     * between those calls.
     */
    private AntiColorBackgroundEventListener mAntiColorBackgroundEventListener = new AntiColorBackgroundEventListener();

    public class AntiColorBackgroundEventListener {
        @Subscribe
        public void onAntiColorEvent(GlobalChangeEvent.AntiColorBackgroundEvent event) {
            Log.d(TAG, "onAntiColorEvent: " + event);
            // Null or end events leave the circle state and the lcd light unchanged.
            if (null == event || event.isEnd()) {
                return;
            }

            // Example: an event with anti-background true sets the flag and opens the lcd; a later
            // false clears it and closes the lcd, but only if it had been opened.
            mIsCircleFillLight = event.isAntiBackground();
            if (mIsCircleFillLight) {
                openLcd();
            } else {
                closeLcd();
            }
        }
    }
}
