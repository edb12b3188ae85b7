/*
 * View helpers for visibility, clipping, keyboard hiding and LiveData binding. Each bind function
 * goes through withSingleObserver, which keeps the current observer in a view tag so that
 * rebinding replaces the old observer instead of adding another. restoreClipping reads the flags
 * that disableClipping saved, so the two are used as a pair.
 */
package com.renrirel.extensions.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.renrirel.extensions.R

var View.visible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // False maps to GONE, so the view also stops taking layout space.
        visibility = if (value) View.VISIBLE else View.GONE
    }

var View.invisible: Boolean
    get() = visibility == View.INVISIBLE
    set(value) {
        // False maps back to VISIBLE, not GONE.
        visibility = if (value) View.INVISIBLE else View.VISIBLE
        requestLayout()
    }

fun View.disableClipping() {
    var viewGroup = parent as? ViewGroup
    while (viewGroup != null) {
        // Each ancestor's original flag is saved before it is cleared, all the way up the parent
        // chain.
        viewGroup.setTag(R.id.childClippingTag, viewGroup.clipChildren)
        viewGroup.clipChildren = false
        viewGroup = viewGroup.parent as? ViewGroup
    }
}

fun View.restoreClipping() {
    var viewGroup = parent as? ViewGroup
    // Ancestors with no saved Boolean tag keep their current clipping.
    while (viewGroup != null) {
        (viewGroup.getTag(R.id.childClippingTag) as? Boolean)?.let { original ->
            viewGroup?.clipChildren = original
        }
        viewGroup = viewGroup.parent as? ViewGroup
    }
}

fun View.bindEnabled(lifecycleOwner: LifecycleOwner, value: LiveData<Boolean>) {
    withSingleObserver(lifecycleOwner, R.id.enabledObserverTag, value) {
        // A null value counts as false.
        Observer { isEnabled = it == true }
    }
}

fun View.bindVisible(lifecycleOwner: LifecycleOwner, value: LiveData<Boolean>) {
    withSingleObserver(lifecycleOwner, R.id.visibleObserverTag, value) {
        Observer { visible = it == true }
    }
}

fun View.bindClickListener(lifecycleOwner: LifecycleOwner, value: LiveData<(() -> Unit)>) {
    withSingleObserver(lifecycleOwner, R.id.clickListenerObserverTag, value) {
        // Each emitted listener replaces the view's previous click listener.
        Observer { listener -> setOnClickListener { listener() } }
    }
}

fun View.hideKeyboard() {
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Flag 0 means no extra hide conditions; the call uses this view's window token.
    inputManager.hideSoftInputFromWindow(windowToken, 0)
}

// Removes the observer previously stored under observerId before registering a new one.
fun <T> View.withSingleObserver(
    lifecycleOwner: LifecycleOwner,
    observerId: Int,
    value: LiveData<T>,
    createObserver: () -> Observer<T>
) {
    // The tagged observer is removed only from the value passed now; an observer registered
    // earlier on a different LiveData is not removed by this call.
    @Suppress("UNCHECKED_CAST")
    (getTag(observerId) as? Observer<T>)?.let(value::removeObserver)
    val observer = createObserver()
    setTag(observerId, observer)
    value.observe(lifecycleOwner, observer)
}
