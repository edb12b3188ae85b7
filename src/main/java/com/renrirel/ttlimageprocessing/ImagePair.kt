/*
 * Holds an unlit and a lit image buffer with their format, size and region of interest; the second
 * constructor defaults a null region to the whole frame.
 */
package com.renrirel.ttlimageprocessing

import android.util.Size
import com.renrirel.imageprocessing.Rect

class ImagePair(
  val unlit: ByteArray,
  val lit: ByteArray,
  val format: Int,
  val size: Size,
  val poi: Rect
) {
  constructor(
    unlit: ByteArray,
    lit: ByteArray,
    format: Int,
    width: Int,
    height: Int,
    poi: Rect?
  ) : this(unlit, lit, format, Size(width, height), poi ?: Rect(0, 0, width, height))
}
