/*
 * Wraps one element's source flow so that every value it emits reaches the downstream collector as
 * a TaggedValue paired with obj.
 */
package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The inner flow of [FlatMapListCombineLambda]
 */
class FlatMapListCombineInnerFlow<R, T>(
    private val source: Flow<R>,
    val obj: T,
    private val outer: FlatMapListCombineLambda<R, T>,
) : Flow<TaggedValue<T, R>> {
    override suspend fun collect(collector: FlowCollector<TaggedValue<T, R>>) {
        // Each collect call collects source again, with a new tagging collector.
        source.collect(FlatMapListCombineInnerCollector(collector, this))
    }
}
