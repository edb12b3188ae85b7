package com.renrirel.extensions.stateprovider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.LiveData
import javax.inject.Inject

class PhoneBatteryLevelLiveData @Inject constructor(
    private val context: Context,
    private val batteryManager: BatteryManager
): LiveData<Int>() {
    // Define how we handle a system broadcast receiver.
    private val receiver = object : BroadcastReceiver() {
        // The intent's extras are ignored; the level is re-read from BatteryManager.
        override fun onReceive(c: Context?, intent: Intent?) {
            updateValue()
        }
    }

    override fun onActive() {
        // ACTION_BATTERY_CHANGED is sticky, so registering also delivers it immediately, causing
        // one more update.
        updateValue()
        // After updating, subscribe to broadcasts on battery changes.
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    override fun onInactive() {
        try {
            // The receiver may not have been registered; any failure on unregistering is
            // caught and ignored.
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {}
    }

    /**
     * The value is set directly, so this must run on the main thread, where both onActive and the
     * receiver run.
     */
    private fun updateValue() {
        // Set the (new) battery level value, which will notify observers.
        val value = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        this.value = value
    }
}
