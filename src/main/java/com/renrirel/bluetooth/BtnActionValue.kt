/*
 * Maps press and release to the ints 0 and 1 through IntValue.
 */
package com.renrirel.bluetooth

import com.renrirel.pup.types.IntValue

enum class BtnActionValue(override val value: Int) : IntValue {
    Pressed(0),
    Released(1),
}
