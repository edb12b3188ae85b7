/*
 * Internal link states, each carrying the public state it reports. Initial and Disconnected both
 * report Disconnected, DisconnectedTimeout reports Disconnecting, and Connecting and Connected
 * hold the live connection.
 */
package com.renrirel.bluetooth

import com.renrirel.api.RenrirelConnectionState

internal sealed class State(val publicState: RenrirelConnectionState) {
    object Initial : State(RenrirelConnectionState.Disconnected)
    object Disconnected : State(RenrirelConnectionState.Disconnected)
    object DisconnectedTimeout : State(RenrirelConnectionState.Disconnecting)

    class Connecting(val connection: BluetoothLeConnection) :
        State(RenrirelConnectionState.Connecting)

    class Connected(val connection: BluetoothLeConnection) :
        State(RenrirelConnectionState.Connected)
}
