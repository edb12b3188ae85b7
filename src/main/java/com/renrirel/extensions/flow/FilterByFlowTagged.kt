package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilterByFlowTagged<T>(
    private val flow: Flow<T>,
    private val obj: Any?,
    private val owner: FilterByFlowCombine
) : Flow<TaggedValue<Any?>> {
    override suspend fun collect(collector: FlowCollector<TaggedValue<Any?>>) {
        val result = object : FlowCollector<T> {
            override suspend fun emit(value: T) {
                // Each value is paired with obj so downstream can tell which element produced it;
                // owner is never read here.
                collector.emit(TaggedValue(obj, value))
            }
        }
        flow.collect(result)
    }
}
