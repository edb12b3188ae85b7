/*
 * Holds resource ids for four compound drawables, where null means that side has none.
 */
package com.renrirel.extensions.view

import androidx.annotation.DrawableRes

data class Drawables(
    @DrawableRes val left: Int?,
    @DrawableRes val top: Int?,
    @DrawableRes val right: Int?,
    @DrawableRes val bottom: Int?
)
