package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector value placed in [FlatMapListCombineInnerFlow] that ties element with
 * it's flow results
 */
class FlatMapListCombineInnerCollector<R, T>(
    private val collector: FlowCollector<TaggedValue<T, R>>,
    private val outer: FlatMapListCombineInnerFlow<R, T>,
) : FlowCollector<R> {
    /**
     * The same obj is paired with every value its source emits, so consumers can tell which
     * element a value belongs to.
     */
    override suspend fun emit(value: R) {
        TaggedValue(outer.obj, value).let { collector.emit(it) }
    }
}
