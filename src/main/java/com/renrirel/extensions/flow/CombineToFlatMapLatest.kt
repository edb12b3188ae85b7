package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

internal class CombineToFlatMapLatest<T>(
    private val flow: (T) -> Flow<Any?>,
    private val block: (T, Any?) -> Any?
) {

    /**
     * Combines the flows made for every element of the upstream list into a single Flow of lists
     */
    suspend fun emitFlow(collector: FlowCollector<Any?>, value: Any?) {
        // Unchecked cast: a non-list value fails here with ClassCastException.
        @Suppress("UNCHECKED_CAST")
        val list = value as List<T>
        // An empty list still emits one empty list, because combine over zero flows would finish
        // without emitting anything.
        val flow = if (list.isEmpty()) {
            flowOf(emptyList<Any?>())
        } else {
            val flows = list.map { element ->
                val targetFlow = this.flow(element)
                // every value of the element's flow is passed through block together with the element
                val emittedFromTargetFlow = object : Flow<Any?> {
                    override suspend fun collect(collector: FlowCollector<Any?>) {
                        targetFlow.collect(
                            object : FlowCollector<Any?> {
                                override suspend fun emit(value: Any?) {
                                    // This collector is the one passed to collect, not the outer
                                    // emitFlow collector, so block results reach the combined
                                    // flow.
                                    collector.emit(block(element, value))
                                }
                            }
                        )
                    }
                }
                emittedFromTargetFlow
            }.toTypedArray()
            // Nothing is emitted until every element's flow has emitted at least once; afterwards
            // each new value re-emits the whole list in upstream order.
            combine(*flows) { it.toList() }
        }
        flow.collect(collector)
    }
}
