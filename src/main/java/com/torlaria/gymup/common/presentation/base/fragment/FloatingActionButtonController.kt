/*
 * Lets a screen supply the floating button's drawable and handle clicks.
 */
package com.torlaria.gymup.common.presentation.base.fragment

import androidx.annotation.DrawableRes

interface FloatingActionButtonController {
    @get:DrawableRes
    val fabImageResource: Int

    fun onFabClicked()
}
