/*
 * Lets an implementer supply a floating button icon and handle its clicks.
 */
package com.torlaria.gymup.appcore.ui.base.fragment

interface FloatingActionButtonController {

    val fabImageResource: Int

    fun onFabClicked()
}
