/*
 * Gives each bound item its own DestroyableProxyLifecycleOwner built from owner, which the
 * subclass receives in bind(item, lifecycle). Each bind destroys the previous item's proxy before
 * creating the next one, and onRecycled destroys the current proxy.
 */
package com.renrirel.extensions.view

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.extensions.lifecycle.DestroyableProxyLifecycleOwner

abstract class ViewHolder<T>(
    private val owner: LifecycleOwner,
    root: View
) : RecyclerView.ViewHolder(root) {
    private var lifecycle: DestroyableProxyLifecycleOwner? = null

    fun onRecycled() {
        lifecycle?.destroy()
    }

    fun bind(item: T) {
        lifecycle?.destroy()
        val itemLifecycle = DestroyableProxyLifecycleOwner(owner).also {
            bind(item, it)
        }
        lifecycle = itemLifecycle
    }

    abstract fun bind(item: T, lifecycle: LifecycleOwner)
}
