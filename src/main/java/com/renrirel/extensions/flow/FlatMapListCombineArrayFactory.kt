/*
 * Supplies combineInternal with a fresh nullable array, one slot per inner flow in
 * outer.flowArray.
 */
package com.renrirel.extensions.flow

/**
 * The `arrayFactory` of `combineInternal`
 */
class FlatMapListCombineArrayFactory<R, T>(private val outer: FlatMapListCombineFlow<R, T>) {
    operator fun invoke(): Array<TaggedValue<T, R>?> = arrayOfNulls(outer.flowArray.size)
}
