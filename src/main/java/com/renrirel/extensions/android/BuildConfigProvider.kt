/*
 * Declares one query for whether the build counts as debug.
 */
package com.renrirel.extensions.android

interface BuildConfigProvider {

    fun isDebug(): Boolean

}
