/*
 * Pairs the two firmware version strings, userVersion and gitVersion, with value equality.
 */
package com.renrirel.pup.types

data class FirmwareVersion(val userVersion: String, val gitVersion: String)
