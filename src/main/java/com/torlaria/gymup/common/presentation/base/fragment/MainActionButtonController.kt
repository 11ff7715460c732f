/*
 * Lets a screen publish main action button state and handle its clicks.
 */
package com.torlaria.gymup.common.presentation.base.fragment

import kotlinx.coroutines.flow.StateFlow

interface MainActionButtonController {
    val mainActionButtonState: StateFlow<ActionButtonState?>

    fun onMainActionButtonClicked()
}
