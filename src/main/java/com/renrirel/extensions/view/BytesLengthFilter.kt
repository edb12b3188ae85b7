package com.renrirel.extensions.view

import android.text.InputFilter
import android.text.Spanned
import com.renrirel.extensions.sdk.lengthBytes

/**
 * Input filter, allows ensuring that a certain byte size of text input is not surpassed.
 */
internal class BytesLengthFilter(private val max: Int) : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int,
    ): CharSequence {
        // Nothing is being inserted, so there is nothing to limit
        if (end - start == 0) {
            return ""
        }

        // Bytes kept from the existing text on either side of the replaced range, so a replacement
        // is measured after the old span is gone.
        val destLength = dest.subSequence(0, dstart).lengthBytes +
            dest.subSequence(dend, dest.length).lengthBytes

        // Remove input characters until we're good
        for (i in end downTo start) {
            val newTextBytes = destLength + source.subSequence(start, i).lengthBytes

            if (newTextBytes <= max) return source.subSequence(start, i)
        }

        return ""
    }
}
