/*
 * Wraps a flow so each value it emits reaches the downstream collector paired with the fixed obj
 * in a TaggedValue, keeping the original order.
 */
package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilterByFlowTagged<T, R>(
    private val flow: Flow<R>,
    private val obj: T,
    private val owner: FilterByFlowCombineLambda<T, R>
) : Flow<TaggedValue<T, R>> {
    override suspend fun collect(collector: FlowCollector<TaggedValue<T, R>>) {
        val result = object : FlowCollector<R> {
            override suspend fun emit(value: R) {
                collector.emit(TaggedValue(obj, value))
            }
        }
        // Each call to collect collects the wrapped flow anew.
        flow.collect(result)
    }
}
