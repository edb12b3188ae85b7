/*
 * Lists ready-signal options; because it has no integer code, valueOf cannot decode it.
 */
package com.renrirel.pup.types

enum class ReadySignalValue {
    Sound,
    Dim,
    SoundAndDim,
    Off
}
