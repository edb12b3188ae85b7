/*
 * The four states a connection reports to its stateListener.
 */
package com.renrirel.api

sealed class RenrirelConnectionState {
    object Disconnected : RenrirelConnectionState()
    object Disconnecting : RenrirelConnectionState()
    object Connecting : RenrirelConnectionState()
    object Connected : RenrirelConnectionState()
}
