/*
 * Lets a fragment supply the icon for the floating action button and handle clicks on it.
 */
package com.torlaria.gymup.common.ui.base.fragment

interface MyFragmentInterface {
    fun getFabImageResource(): Int
    fun onFabClicked()
}
