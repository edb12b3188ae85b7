/*
 * Helpers that build LiveData from other LiveData, mostly by registering sources on a
 * MediatorLiveData whose callbacks compute and set the result. The deprecated ones map, switch,
 * deduplicate and gather sources. The combine functions wait until every source has emitted once,
 * then recompute from the latest values on each emission. Results update only while the returned
 * LiveData has active observers, because a mediator listens to its sources only then.
 */
package com.renrirel.extensions.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import kotlinx.coroutines.flow.Flow

@Deprecated("Use ktx extension")
fun <T, R> LiveData<T>.mapNullable(mapFunction: (T) -> R): LiveData<R> =
    Transformations.map(this, MapFunctionAdapter(mapFunction))

@Deprecated("Use ktx extension")
fun <T, R> LiveData<T>.switchMap(defaultValue: R? = null, mapFunction: (T) -> LiveData<out R>?): LiveData<R> =
    MediatorLiveData<R>().apply {
        // SwitchMapObserver holds the current inner source and swaps it on this mediator as each
        // outer value arrives. When mapFunction returns null, the mediator emits defaultValue
        // instead.
        addSource(this@switchMap, SwitchMapObserver(this, this@switchMap, mapFunction, defaultValue))
    }

@Deprecated("Use flow")
fun <T> LiveData<T>.distinct(): LiveData<T> {
    val distinctLiveData = MediatorLiveData<T>()
    distinctLiveData.addSource(this, object : Observer<T> {
        // Lets the first emission through even when it equals the mediator's starting null.
        // Example: the source emits null, 1, 1, 2 and the output is null, 1, 2.
        var hasBeenActivated = false
        override fun onChanged(t: T?) {
            if (distinctLiveData.value != t || !hasBeenActivated) {
                distinctLiveData.value = t
                hasBeenActivated = true
            }
        }
    })
    return distinctLiveData
}

@Deprecated("Use combine, it's not nullable")
fun <T> MediatorLiveData<T>.addAllSources(sources: Array<LiveData<*>>, update: () -> Unit) {
    // Copied so the extra LiveData can be appended without changing the caller's array.
    val list = sources.toMutableList()
    // Runs update only when every entry of list, the extra LiveData below included, has active
    // observers. That holds while this mediator is active.
    val callUpdate = {
        if (list.map { it.hasActiveObservers() }.all { it }) update()
    }
    // Never emits a value. Its onActive calls update once when the mediator starts observing it,
    // so update runs on activation even if no source changes.
    list.add(object : MutableLiveData<Unit>() {
        override fun onActive() {
            callUpdate()
        }
    })
    list.forEach { liveData ->
        addSource(liveData) {
            callUpdate()
        }
    }
}

@Deprecated("Use combine, it's not nullable")
fun <T> MediatorLiveData<T>.addAllSources(sources: List<LiveData<*>>, update: () -> Unit) {
    val list = sources.toMutableList()
    val callUpdate = {
        if (list.map { it.hasActiveObservers() }.all { it }) update()
    }
    list.add(object : MutableLiveData<Unit>() {
        override fun onActive() {
            callUpdate()
        }
    })
    list.forEach { liveData ->
        addSource(liveData) {
            callUpdate()
        }
    }
}

@Deprecated("Use combine")
fun <T, T1, T2> MediatorLiveData<T>.addSources(s1: LiveData<T1>, s2: LiveData<T2>, update: (T1?, T2?) -> Unit) {
    // update reads each source's current value, which is null for a source that has never been
    // set.
    addAllSources(arrayOf(s1, s2)) {
        update(s1.value, s2.value)
    }
}

@Deprecated("Use combine")
fun <T, T1, T2, T3> MediatorLiveData<T>.addSources(
    s1: LiveData<T1>,
    s2: LiveData<T2>,
    s3: LiveData<T3>,
    update: (T1?, T2?, T3?) -> Unit
) {
    addAllSources(arrayOf(s1, s2, s3)) {
        update(s1.value, s2.value, s3.value)
    }
}

@Deprecated("Use combine")
fun <T, T1, T2, T3, T4> MediatorLiveData<T>.addSources(
    s1: LiveData<T1>,
    s2: LiveData<T2>,
    s3: LiveData<T3>,
    s4: LiveData<T4>,
    update: (T1?, T2?, T3?, T4?) -> Unit
) {
    addAllSources(arrayOf(s1, s2, s3, s4)) {
        update(s1.value, s2.value, s3.value, s4.value)
    }
}

@Deprecated("Use combine")
fun <T, T1, T2, T3, T4, T5> MediatorLiveData<T>.addSources(
    s1: LiveData<T1>, s2: LiveData<T2>,
    s3: LiveData<T3>, s4: LiveData<T4>,
    s5: LiveData<T5>,
    update: (T1?, T2?, T3?, T4?, T5?) -> Unit
) {
    addAllSources(arrayOf(s1, s2, s3, s4, s5)) {
        update(s1.value, s2.value, s3.value, s4.value, s5.value)
    }
}

fun <T> constantLiveData(value: T) = MutableLiveData<T>().apply { setValue(value) }
/**
 * MutableMapLiveData receives rToT before tToR, the reverse of this function's parameter order.
 */
fun <T, R> MutableLiveData<T>.mutableMap(tToR: (T) -> R, rToT: (R) -> T): MediatorLiveData<R> = MutableMapLiveData(
    this,
    rToT,
    tToR
)

fun <T> LiveData<T>.toMutable(setter: (T) -> Unit): MutableLiveData<T> = ToMutableLiveData(this, setter)


private fun <R> combine(liveData: Array<LiveData<*>>, computeValue: (List<Any?>) -> R): LiveData<R> {
    val result = MediatorLiveData<R>()
    // Marks sources that have not emitted yet
    val surrogateNull = Any()
    // A fresh object is equal only to itself, so a source that emits null still counts as having
    // emitted.
    val values = Array<Any?>(liveData.size) { surrogateNull }

    val update = {
        val s2 = values.filter { it != surrogateNull }
        if (s2.size == values.size) {
            result.value = computeValue(s2)
        }
    }

    liveData.forEachIndexed { index, source ->
        result.addSource(source) { next ->
            values[index] = next
            update()
        }
    }

    return result
}

@Suppress("UNCHECKED_CAST")
fun <T1, T2, R> combine(
    ld1: LiveData<T1>,
    ld2: LiveData<T2>,
    transformation: (T1, T2) -> R
): LiveData<R> {
    return combine(arrayOf(ld1, ld2)) {
        transformation(
            it[0] as T1,
            it[1] as T2
        )
    }
}

@Suppress("UNCHECKED_CAST")
fun <T1, T2, T3, R> combine(
    ld1: LiveData<T1>,
    ld2: LiveData<T2>,
    ld3: LiveData<T3>,
    transformation: (T1, T2, T3) -> R
): LiveData<R> {
    return combine(arrayOf(ld1, ld2, ld3)) {
        transformation(
            it[0] as T1,
            it[1] as T2,
            it[2] as T3
        )
    }
}


fun <T> MutableLiveData(value: Flow<T>, setter:Flow<(T) -> Unit>):MutableLiveData<T> = FlowMutableLiveData(value, setter)
