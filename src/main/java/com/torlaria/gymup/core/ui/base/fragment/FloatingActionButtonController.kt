/*
 * Contract for a screen that supplies a floating button icon and handles its click.
 */
package com.torlaria.gymup.core.ui.base.fragment

import androidx.annotation.DrawableRes

interface FloatingActionButtonController {
    @get:DrawableRes val fabImageResource: Int
    fun onFabClicked()
}
