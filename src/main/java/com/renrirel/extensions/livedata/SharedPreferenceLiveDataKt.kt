/*
 * Binds SharedPreferenceLiveData to Boolean preferences through local overloads that read a
 * missing key as false and store null as false.
 */
@file:JvmName("SharedPreferenceLiveDataKt")

package com.renrirel.extensions.livedata

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData

internal fun SharedPreferences.getBoolean(key: String) = getBoolean(key, false)

internal fun SharedPreferences.Editor.putBoolean(key: String, value: Boolean?) = putBoolean(key, value ?: false)

@Deprecated("Use flow")
fun SharedPreferences.booleanAsMutableLiveData(key: String): MutableLiveData<Boolean> {
    return SharedPreferenceLiveData(this, key, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean)
}
