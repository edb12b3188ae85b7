package com.renrirel.firmwareupdate.pint

/**
 * Parse result code from response message.
 */
internal fun ByteArray.resultCode() = if (isNotEmpty()) {
    // An empty response maps to unknownError instead of throwing.
    first()
} else {
    FirmwareMessageParser.ResultCode.unknownError
}
