package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

/**
 * A wrapper around a normal flow which transforms the base values with a given
 * block, and keeps the base value to pass to the block along with each
 * emitted value
 */
class IndexedFlow(
    private val flow: Flow<Any?>,
    private val obj: Any?,
    private val block: (Any?, Any?) -> Any?
) :
    Flow<Any?> {

    /**
     * Every value from the wrapped flow is emitted, in order, as the result of block, so
     * collecting this flow collects the wrapped flow once.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) = flow.collect {
        // The same obj goes to block with every value, so each result can tell which source
        // element it came from.
        collector.emit(block(obj, it))
    }
}
