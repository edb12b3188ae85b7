/*
 * Exposes one preference key as LiveData: the key is read to seed the value, a change listener
 * tracks outside writes while observers are active, and setValue persists through the editor
 * before publishing.
 */
package com.renrirel.extensions.livedata

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData

@Deprecated("Use flow")
internal class SharedPreferenceLiveData<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val get: SharedPreferences.(key: String) -> T,
    private val set: SharedPreferences.Editor.(key: String, value: T) -> SharedPreferences.Editor
) : MutableLiveData<T>() {

    init {
        setValueInner(preferences.get(key))
    }

    /**
     * Changes to other keys are ignored; the listener is registered only between onActive and
     * onInactive.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey == key) {
            setValueInner(get(preferences, key))
        }
    }

    override fun onActive() {
        preferences.registerOnSharedPreferenceChangeListener(listener)
        // Re-read on activation because writes made while inactive were never seen by the
        // listener.
        val currentStoredValue = get(preferences, key)
        if (value != currentStoredValue) {
            setValueInner(currentStoredValue)
        }
    }

    override fun onInactive() {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * apply writes in the background, so the value is published at once rather than after the
     * write finishes.
     */
    override fun setValue(value: T) {
        val editor = preferences.edit()
        editor.set(key, value)
        editor.apply()
        setValueInner(value)
    }

    // Updates the observed value without writing it back to the preferences
    private fun setValueInner(value: T) {
        super.setValue(value)
    }
}
