/*
 * Matches devices by name prefix; a null name counts as empty and so fails.
 */
package com.renrirel.extensions.bluetooth

import android.bluetooth.BluetoothDevice

fun BluetoothDevice.isRenrirelDevice(): Boolean {
    val name = name ?: ""

    return name.startsWith("C1 ") || name.startsWith("C1")
}
