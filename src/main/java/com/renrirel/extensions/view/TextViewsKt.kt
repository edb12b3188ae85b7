/*
 * Binds TextViews to LiveData text in both directions and starts animated compound drawables.
 * bindText pushes LiveData values into the view, and asTextWatcher writes edits back into a
 * MutableLiveData. The equality check in bindText stops that loop from setting text that has not
 * changed.
 */
package com.renrirel.extensions.view

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renrirel.extensions.R

fun TextView.bindText(owner: LifecycleOwner, textObservable: LiveData<String>) {
    withSingleObserver(owner, R.id.textObserverTag, textObservable) {
        // Null is treated as empty text. Text is set only when it differs, which avoids a
        // redundant setText that would fire attached TextWatchers again.
        Observer { if (text.toString() != (it ?: "")) text = it ?: "" }
    }
}

fun MutableLiveData<String>.asTextWatcher(): TextWatcher = object : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Runs after every edit; a null Editable sets the value to null.
        value = s?.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

fun TextView.setCompoundDrawablesAnimated(
    start: Int = 0,
    top: Int = 0,
    end: Int = 0,
    bottom: Int = 0
) {
    fun loadAnimatedDrawable(resId: Int): Drawable? {
        // A resource id of 0 means that side has no drawable.
        if (resId == 0) return null

        return context.getDrawable(resId).also { drawable ->
            (drawable as? Animatable)?.start()
        }
    }

    setCompoundDrawablesRelativeWithIntrinsicBounds(
        loadAnimatedDrawable(start),
        loadAnimatedDrawable(top),
        loadAnimatedDrawable(end),
        loadAnimatedDrawable(bottom)
    )
}
