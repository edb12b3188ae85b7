/*
 * Sync mode choices, each carrying a fixed integer value from 0 to 3.
 */
package com.renrirel.bluetooth

import com.renrirel.pup.types.IntValue

enum class SyncModeValue(override val value: Int) : IntValue {
    First(0),
    Second(1),
    X(2),
    AutoFp(3)
}
