/*
 * Adapter power states, with Unsupported covering a missing adapter or an unknown state.
 */
package com.renrirel.extensions.stateprovider

enum class BleAdapterState {
    Unsupported,
    TurningOn,
    On,
    Off,
    TurningOff,
}
