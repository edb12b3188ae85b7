/*
 * Declares a string id that implementing types must expose.
 */
package com.renrirel.extensions.view

interface Identifiable {
    val id: String
}
