/*
 * Connects a LiveData of lists to the adapter: each emitted list is passed to submitList, but only
 * while lifecycleOwner is at least started.
 */
package com.renrirel.extensions.view

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T : Identifiable, VH : ViewHolder<T>> RecyclerAdapter<T, VH>.attach(
    lifecycleOwner: LifecycleOwner,
    liveData: LiveData<List<T>>
) {
    liveData.observe(lifecycleOwner, Observer { submitList(it) })
}
