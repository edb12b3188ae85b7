package com.renrirel.extensions.flow

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * Wraps the fixed list in a one-shot flow, so the result still updates while the item flows emit.
 */
fun <T, R> List<T>.filterByFlow(
    flow: (T) -> Flow<R>,
    predicate: (R) -> Boolean,
): Flow<List<T>> =
    flowOf(this).filterByFlow(flow, predicate)

/** Keeps the items whose latest value from [flow] satisfies [predicate]. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T, R> Flow<List<T>>.filterByFlow(
    flow: (T) -> Flow<R>,
    predicate: (R) -> Boolean,
): Flow<List<T>> =
    combineTo({ item: T, variable: R -> item to variable }, flow)
        .map { pairs -> pairs.filter { predicate(it.second) } }
        .map { pairs -> pairs.map { it.first } }

/**
 * For the latest list, combines the latest value of [flow] for every item through [block].
 * An empty list emits an empty list.
 */
@OptIn(ExperimentalCoroutinesApi::class)
inline fun <T, F, reified R> Flow<List<T>>.combineTo(
    crossinline block: (T, F) -> R,
    crossinline flow: (T) -> Flow<F>
): Flow<List<R>> =
    transformLatest {
        // combine over an empty list of flows never emits, so the empty case is handled here to
        // still emit an empty list for every new empty input.
        if (it.isEmpty()) {
            flowOf(emptyList<R>())
        } else {
            // The result follows input order, and nothing emits until every item's flow has
            // emitted at least once.
            combine(it.map { item -> flow(item).map { variable -> block(item, variable) } }) { array -> array.toList() }
        }.collect(this@transformLatest)
    }

/**
 * The list is built as Any? so combineTo can be given a concrete reified type, then cast back,
 * since R here is not reified.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Suppress("UNCHECKED_CAST")
fun <T, R> Flow<List<T>>.flatMapList(flow: (T) -> Flow<R>): Flow<List<R>> =
    combineTo({ _: T, merged: R -> merged as Any? }, flow)
        .map { it as List<R> }
