/*
 * Maps auto-off timeout settings to integer codes, which AutoOffTimeout.getTime decodes back.
 */
package com.renrirel.pup.types

enum class AutoOffTimeValue(override val value: Int) : IntValue {
    Never(0),
    Minutes15(1),
    Minutes60(2)
}
