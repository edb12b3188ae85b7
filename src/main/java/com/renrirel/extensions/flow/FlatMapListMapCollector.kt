package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector value placed in [FlatMapListMapFlow] that maps [TaggedValue] to it's value
 */
class FlatMapListMapCollector<R>(
    private val collector: FlowCollector<List<R>>,
    private val outer: FlatMapListMapFlow<R>,
) : FlowCollector<List<TaggedValue<*, R>>> {
    /**
     * Tags are dropped; order and size match the combined list.
     */
    override suspend fun emit(value: List<TaggedValue<*, R>>) {
        value.map { it.value }.let { collector.emit(it) }
    }
}
