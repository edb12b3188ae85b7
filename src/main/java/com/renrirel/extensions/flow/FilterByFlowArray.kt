package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class FilterByFlowArray(
    private val flowArray: Array<Flow<TaggedValue<Any?, Any?>>>
) : Flow<List<Any?>> {
    override suspend fun collect(collector: FlowCollector<List<Any?>>) {
        // emits the latest value of every flow as one list
        combine(*flowArray) { values -> values.toList() }.collect(collector)
    }
}
