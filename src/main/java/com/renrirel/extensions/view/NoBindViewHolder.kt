/*
 * A ViewHolder whose bind ignores both the item and the lifecycle, leaving the view unchanged.
 */
package com.renrirel.extensions.view

import android.view.View
import androidx.lifecycle.LifecycleOwner

class NoBindViewHolder<T>(owner: LifecycleOwner, view: View) :
    ViewHolder<T>(owner, view) {
    override fun bind(item: T, lifecycle: LifecycleOwner) {
        // don't bind this item
    }
}
