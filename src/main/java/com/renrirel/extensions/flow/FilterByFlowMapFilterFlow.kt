package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters each list of [TaggedValue] by applying [predicate] to their values
 */
class FilterByFlowMapFilterFlow<T, R>(
    private val source: Flow<List<TaggedValue<T, R>>>,
    val predicate: (R) -> Boolean,
) : Flow<List<TaggedValue<T, R>>> {
    /**
     * Each list from the source is filtered by predicate before reaching the collector; upstream
     * completion ends collection.
     */
    override suspend fun collect(collector: FlowCollector<List<TaggedValue<T, R>>>) {
        source.collect(FilterByFlowMapFilterCollector(collector, this))
    }
}
