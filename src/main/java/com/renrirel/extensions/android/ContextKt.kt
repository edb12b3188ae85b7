/*
 * Context helpers for resolving intents, checking permissions and loading a drawable whose id may
 * be absent.
 */
package com.renrirel.extensions.android

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * True only if some activity resolves the intent under the default-only match flag.
 */
fun Context.activityExist(intent: Intent) =
        packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null

fun Context.hasPermission(permission: String)
        = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

/**
 * A null resource id gives null without calling ContextCompat.
 */
fun Context.getOptionalDrawable(@DrawableRes drawableRes: Int?)
        = if (drawableRes != null) ContextCompat.getDrawable(this, drawableRes) else null
