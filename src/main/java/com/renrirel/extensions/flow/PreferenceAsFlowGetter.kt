/*
 * Reads a string preference by key, returning an empty string when missing or null.
 */
package com.renrirel.extensions.flow

import android.content.SharedPreferences

internal object PreferenceAsFlowGetter : Function2<SharedPreferences, String, String> {
    override fun invoke(preferences: SharedPreferences, key: String): String = preferences.getString(key, "") ?: ""
}
