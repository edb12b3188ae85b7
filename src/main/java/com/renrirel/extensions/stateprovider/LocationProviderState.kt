/*
 * Two-valued on/off state used to report whether GPS is enabled.
 */
package com.renrirel.extensions.stateprovider

enum class LocationProviderState {
    Off, On;
}
