package com.renrirel.firmwareupdate.pint

private const val cmdTimeoutMs = 60_000L
/**
 * Installing is given three times the per-command timeout of 60 seconds.
 */
private const val installTimeout = 180_000L
