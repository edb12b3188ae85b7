package com.huawei.camera.controller.carintelligent

import app.callback.SmileSwitchListener
import com.huawei.camera2.api.platform.service.ModeSwitchService
import com.huawei.camera2.api.plugin.function.FeatureId
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface
import com.huawei.camera2.utils.Log
import app.mode2.ModeEnvironment

/**
 * car smile state switcher.
 */
class CarSmileSwitcher(listener: CarSmileSwitcherChangeListener?, environment: ModeEnvironment) {
    private val listener: CarSmileSwitcherChangeListener?

    /**
     * the car environment.
     */
    private val environment: FunctionEnvironmentInterface

    private val modeSwitchCallback: ModeSwitchService.ModeSwitchCallback
    private var smileOn: Boolean = false

    init {
        smileOn = false
        this.listener = listener
        this.environment = environment
        // re-reads the smile capture feature value after every mode switch
        this.modeSwitchCallback = object : ModeSwitchService.ModeSwitchCallback() {
            override fun onSwitchModeBegin(lastMode: String, lastModeExtra: String?, targetMode: String, targetModeExtra: String?) {}
            override fun onSwitchModeEnd() {
                // The feature counts as on only when its value is exactly "on"; any other value,
                // including null, turns smile off.
                setSmileOn("on" == this@CarSmileSwitcher.environment.uiService.getFeatureValue(FeatureId.SMILE_CAPTURE, SmileSwitchListener(this@CarSmileSwitcher)))
            }
        }
    }

    /**
     * if the smile is on.
     *
     * @return true for smile on.
     */
    val isSmileOn: Boolean
        get() = smileOn

    private fun setSmileOn(smileOn: Boolean) {
        // Repeated values are dropped, so the listener hears only real changes and is never told
        // the same state twice in a row.
        if (this.smileOn == smileOn) {
            return
        }
        this.smileOn = smileOn
        Log.info(LOG_TAG, "set isSmileOn ".plus(this.smileOn).plus("."))
        listener?.onSmileChange(smileOn)
    }

    /**
     * destroy the switcher.
     */
    fun destroy() {
        Log.info(LOG_TAG, "destroy.")
        // Unregistering before forcing false means no mode switch can turn smile back on after
        // destroy; if the service is absent, nothing is removed.
        environment.platformService.getService(ModeSwitchService::class.java)?.removeModeSwitchCallback(modeSwitchCallback)
        // The listener receives false here only if smile was on; an already-off switcher stays
        // silent.
        setSmileOn(false)
    }

    /**
     * init the switcher.
     */
    fun init() {
        Log.info(LOG_TAG, "init.")
        // Until init is called, smile stays false, because the value is read only when a mode
        // switch ends.
        environment.platformService.getService(ModeSwitchService::class.java)?.addModeSwitchCallback(modeSwitchCallback)
    }

    /**
     * listener for the car smile state changed.
     */
    interface CarSmileSwitcherChangeListener {
        /**
         * on car smile state change.
         *
         * @param isSmileOn true for smile open.
         */
        fun onSmileChange(isSmileOn: Boolean)
    }

    companion object {
        private val LOG_TAG = "CAR_INTELLIGENT_".plus(CarSmileSwitcher::class.simpleName)

        /**
         * Sets the smile state of a switcher, telling its listener when the state changes.
         *
         * @param switcher the switcher.
         * @param smileOn true for smile on.
         */
        @JvmStatic
        fun applySmileState(switcher: CarSmileSwitcher, smileOn: Boolean) {
            switcher.setSmileOn(smileOn)
        }
    }
}
