/*
 * Adapts a list of Identifiable items to a RecyclerView through ListAdapter, which diffs each
 * submitted list on the executors' uiBackgroundExecutor. getViewType returns a layout resource id,
 * and onCreateViewHolder receives that id as viewType and inflates it. Binding and recycling are
 * passed to the ViewHolder, which keeps a lifecycle for each bound item.
 */
package com.renrirel.extensions.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.renrirel.extensions.async.AppExecutors

class RecyclerAdapter<T : Identifiable, VH : ViewHolder<T>>(
    executors: AppExecutors,
    private val createViewHolder: (View, Int) -> VH,
    private val getViewType: (T) -> Int
) : ListAdapter<T, VH>(
    AsyncDifferConfig.Builder(IdentifiableDiffCallback<T>())
        .setBackgroundThreadExecutor(executors.uiBackgroundExecutor)
        .build()
) {
    /**
     * Single-layout form: every item reports layoutId as its view type, so all items inflate that
     * one layout.
     */
    constructor(
        executors: AppExecutors,
        layoutId: Int,
        createViewHolder: (View) -> VH
    ) : this(
        executors,
        { view, _ -> createViewHolder(view) },
        { _ -> layoutId }
    )

    init {
        @Suppress("LeakingThis")
        setHasStableIds(true)
    }

    override fun getItemViewType(position: Int): Int = getViewType(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // viewType must be a layout resource id, because getItemViewType passes the getViewType
        // result through unchanged.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return createViewHolder(view, viewType)
    }

    override fun onViewRecycled(holder: VH) = holder.onRecycled()

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(getItem(position))

    /**
     * The stable id is the hashCode of id widened to Long, so ids with equal hash codes share a
     * stable id.
     */
    override fun getItemId(position: Int): Long = getItem(position).id.hashCode().toLong()

    internal class IdentifiableDiffCallback<T : Identifiable> : DiffUtil.ItemCallback<T>() {
        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
        // Items are matched by id and their contents are compared with equals, so a changed item
        // that keeps its id is updated in place rather than removed and re-added.
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem.id == newItem.id
    }
}
