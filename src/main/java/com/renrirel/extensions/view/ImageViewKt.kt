/*
 * Provides one-way bindings into an ImageView. An image resource id goes through setImageResource
 * and a tint list goes into imageTintList, each registered with withSingleObserver under its own
 * view tag id.
 */
@file:JvmName("ImageViewKt")

package com.renrirel.extensions.view

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.renrirel.extensions.R

fun ImageView.bindImage(
    lifecycleOwner: LifecycleOwner,
    imageResource: LiveData<Int>
) = withSingleObserver(lifecycleOwner, R.id.imageObserverTag, imageResource) {
    Observer { setImageResource(it) }
}

fun ImageView.bindTint(lifecycleOwner: LifecycleOwner, tint: LiveData<ColorStateList>) =
    withSingleObserver(lifecycleOwner, R.id.tintObserverTag, tint) {
        Observer { imageTintList = it }
    }
