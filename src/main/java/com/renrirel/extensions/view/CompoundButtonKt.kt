/*
 * Binds LiveData to buttons. bindChecked syncs the checked state both ways, and bindDrawables
 * merges up to four optional drawable-resource sources into one Drawables value applied as
 * compound drawables. Each binding gives withSingleObserver a view tag id, the live data and a
 * block that builds the Observer.
 */
@file:JvmName("CompoundButtonKt")

package com.renrirel.extensions.view

import android.graphics.Rect
import android.widget.Button
import android.widget.CompoundButton
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renrirel.extensions.R
import com.renrirel.extensions.android.getOptionalDrawable
import com.renrirel.extensions.livedata.addAllSources

fun CompoundButton.bindChecked(
    lifecycleOwner: LifecycleOwner,
    liveData: MutableLiveData<Boolean>
) = withSingleObserver(lifecycleOwner, R.id.checkedObserverTag, liveData) {
    // User toggles are written into the live data; the equality check in the observer stops that
    // write from setting isChecked again.
    setOnCheckedChangeListener { _, isChecked -> liveData.value = isChecked }

    Observer { isChecked ->
        if (isChecked != this.isChecked) {
            // Null differs from both Boolean values, so a null value always reaches this line and
            // unchecks the button.
            this.isChecked = isChecked ?: false
        }
    }
}

fun Button.bindDrawables(
    lifecycleOwner: LifecycleOwner,
    @DrawableRes left: LiveData<Int?>? = null,
    @DrawableRes top: LiveData<Int?>? = null,
    @DrawableRes right: LiveData<Int?>? = null,
    @DrawableRes bottom: LiveData<Int?>? = null,
    @DimenRes size: Int
) {
    // Every update reads all four current values, so a side whose source is missing or not yet set
    // becomes null.
    val data = MediatorLiveData<Drawables>()
    // Rebuild the combined drawables whenever any of the given sources changes
    data.addAllSources(arrayOf(left, top, right, bottom).filterNotNull()) {
        data.value = Drawables(
            left = left?.value,
            top = top?.value,
            right = right?.value,
            bottom = bottom?.value
        )
    }

    withSingleObserver(lifecycleOwner, R.id.drawablesObserverTag, data) {
        Observer { drawables ->
            val dimension = resources.getDimensionPixelSize(size)
            // All four drawables share one square bounds. For example, a 24px dimension gives
            // Rect(0, 0, 24, 24), which setCompoundDrawables needs before drawing.
            val bounds = Rect(0, 0, dimension, dimension)
            val drawableStart = context.getOptionalDrawable(drawables.left)
                ?.also { it.bounds = bounds }
            val drawableTop = context.getOptionalDrawable(drawables.top)
                ?.also { it.bounds = bounds }
            val drawableEnd = context.getOptionalDrawable(drawables.right)
                ?.also { it.bounds = bounds }
            val drawableBottom = context.getOptionalDrawable(drawables.bottom)
                ?.also { it.bounds = bounds }

            setCompoundDrawables(
                drawableStart,
                drawableTop,
                drawableEnd,
                drawableBottom
            )
        }
    }
}
