/*
 * Binds a RadioGroup to LiveData both ways, using a map from radio button ids to values.
 */
@file:JvmName("RadioGroupKt")

package com.renrirel.extensions.view

import android.widget.RadioGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renrirel.extensions.R

fun <T> RadioGroup.bindChecked(
    lifecycleOwner: LifecycleOwner,
    liveData: MutableLiveData<T>,
    mapping: Map<Int, T>
) = withSingleObserver(lifecycleOwner, R.id.radioObserverTag, liveData) {
    // An id that is not in the mapping writes null.
    setOnCheckedChangeListener { _, checkedId ->
        liveData.value = mapping[checkedId]
    }

    Observer { item ->
        val (checkedId) = mapping.entries.single { it.value == item }
        if (checkedId != this.checkedRadioButtonId) {
            check(checkedId)
        }
    }
}
