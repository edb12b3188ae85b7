/*
 * Pops the back stack only when the current destination has the given id; a null destination never
 * matches.
 */
package com.renrirel.extensions.android

import androidx.navigation.NavController

fun NavController.popBackStackFromDestination(currentDestinationId: Int) {
    if (currentDestination?.id == currentDestinationId) {
        popBackStack()
    }
}
