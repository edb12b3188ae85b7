/*
 * Exposes an integer code on enums so that valueOf can look up constants by that code.
 */
package com.renrirel.pup.types

interface IntValue {
    val value: Int
}
