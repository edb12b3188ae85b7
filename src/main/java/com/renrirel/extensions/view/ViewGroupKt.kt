/*
 * Mirrors a LiveData list as child views. On each emission every child is removed, then
 * viewProvider builds one view per element and the views are added in list order. A null list
 * leaves the group empty.
 */
package com.renrirel.extensions.view

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> ViewGroup.bindViews(
    lifecycleOwner: LifecycleOwner,
    data: LiveData<List<T>>,
    viewProvider: (T) -> View
) {
    data.observe(lifecycleOwner, Observer {
        removeAllViews()
        it?.forEach {
            addView(viewProvider(it))
        }
    })
}
