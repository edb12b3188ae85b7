/*
 * Implements BuildConfigProvider with isDebug always returning false.
 */
package com.renrirel.extensions.android

class BuildConfigProviderImpl : BuildConfigProvider {

    override fun isDebug(): Boolean = false

}
