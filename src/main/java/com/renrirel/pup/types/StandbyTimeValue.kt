/*
 * Maps auto-standby timeout settings to integer codes, which AutoStandbyTimeout.getTime decodes
 * back.
 */
package com.renrirel.pup.types

enum class StandbyTimeValue(override val value: Int) : IntValue {
    Never(0),
    Minutes5(1),
    Minutes30(2),
    Minutes60(3)
}
