/*
 * Contract for a screen that publishes its main button state as a StateFlow and handles its click.
 */
package com.torlaria.gymup.core.ui.base.fragment

import kotlinx.coroutines.flow.StateFlow

interface MainActionButtonController {
    val mainActionButtonState: StateFlow<ActionButtonState>
    fun onMainActionButtonClicked()
}
