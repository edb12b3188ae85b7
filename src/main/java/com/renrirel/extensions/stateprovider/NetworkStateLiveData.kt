/*
 * Exposes whether the active network is connected as LiveData, re-reading it on every network
 * callback while observed and dropping the callback when no observers remain.
 */
package com.renrirel.extensions.stateprovider

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.lifecycle.LiveData
import javax.inject.Inject

class NetworkStateLiveData @Inject constructor(
    private val manager: ConnectivityManager
): LiveData<Boolean>() {
    private val callback = object: ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) = updateValue()
        override fun onUnavailable() = updateValue()
        override fun onLosing(network: Network, maxMsToLive: Int) = updateValue()
        override fun onAvailable(network: Network) = updateValue()
    }

    override fun onActive() {
        updateValue()
        manager.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
    }

    override fun onInactive() = manager.unregisterNetworkCallback(callback)

    /**
     * Null when there is no active network; postValue is used because network callbacks arrive off
     * the main thread.
     */
    private fun updateValue() = postValue(manager.activeNetworkInfo?.isConnected)
}
