/*
 * Remote mode choices, each carrying a fixed integer value from 0 to 2.
 */
package com.renrirel.bluetooth

import com.renrirel.pup.types.IntValue

enum class RemoteModeValue(override val value: Int) : IntValue {
    Off(0),
    Manual(1),
    Auto(2)
}
