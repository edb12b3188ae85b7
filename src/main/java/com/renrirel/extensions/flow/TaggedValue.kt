package com.renrirel.extensions.flow

/**
 * Pairs a list element ([tag]) with the latest value ([value]) its inner flow emitted, so the
 * combined lists can be filtered by value and mapped back to their elements.
 */
data class TaggedValue<out T, out R>(val tag: T, val value: R)
