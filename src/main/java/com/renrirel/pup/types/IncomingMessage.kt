/*
 * Adds typed accessors to incoming message classes. Each accessor turns a raw numeric field into
 * its enum constant by matching that enum's integer code. An unknown code gives null rather than
 * an exception, so callers must handle null.
 */
package com.renrirel.pup.types

import com.renrirel.bluetooth.BtnActionValue
import com.renrirel.bluetooth.BtnTypeValue
import com.renrirel.bluetooth.IncomingMessage
import com.renrirel.bluetooth.RemoteModeValue
import com.renrirel.bluetooth.TripleShotVersionValue

/**
 * Scans the constants in declaration order and returns the first whose code equals value. For
 * example, 2 with AutoOffTimeValue gives Minutes60, and 5 gives null.
 */
private inline fun <reified T> valueOf(value: Int): T? where T : Enum<T>, T : IntValue =
    enumValues<T>().firstOrNull { it.value.toInt() == value }

fun IncomingMessage.RemoteMode.getRemoteMode() = valueOf<RemoteModeValue>(mode)

fun IncomingMessage.TripleShotVersion.getVersion() = valueOf<TripleShotVersionValue>(number)

/**
 *  IncomingMessage.UserButton
 */
fun IncomingMessage.UserButton.getType() = valueOf<BtnTypeValue>(btnType.toInt())
fun IncomingMessage.UserButton.getAction() = valueOf<BtnActionValue>(btnAction.toInt())

fun IncomingMessage.VideoLightPowerMode.getPowerMode() = valueOf<VideoLightPowerModeValue>(mode.toInt())

fun IncomingMessage.AutoStandbyTimeout.getTime() = valueOf<StandbyTimeValue>(timeout.toInt())

fun IncomingMessage.AutoOffTimeout.getTime() = valueOf<AutoOffTimeValue>(timeout.toInt())

fun IncomingMessage.DisplayBrightness.getBrightnessValue() = valueOf<DisplayBrightnessValue>(brightness.toInt())

fun IncomingMessage.AirGroup.getAirGroup() = valueOf<AirGroupValue>(group.toInt())
