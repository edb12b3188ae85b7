package com.renrirel.pup.types

/**
 * Air (radio) group of the flash, by its wire code; the device reports the codes it accepts
 * through its air group range, and a code no constant declares reads as null.
 */
enum class AirGroupValue(override val value: Int) : IntValue {
    /**
     * These codes are sent to the device, so renumbering a constant changes what the flash
     * receives.
     */
    A(0),
    B(1),
    C(2),
    D(3),
    E(4),
    F(5)
}
