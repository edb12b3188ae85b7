/*
 * Triple shot version choices, each carrying a fixed integer value of 0 or 1.
 */
package com.renrirel.bluetooth

import com.renrirel.pup.types.IntValue

enum class TripleShotVersionValue(override val value: Int) : IntValue {
    FixedInterval30ms(0),
    VariableInterval16bit(1)
}
