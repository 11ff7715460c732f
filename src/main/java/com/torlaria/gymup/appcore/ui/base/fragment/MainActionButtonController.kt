/*
 * Exposes a nullable ActionButtonState flow for the main button, plus a click callback.
 */
package com.torlaria.gymup.appcore.ui.base.fragment

import kotlinx.coroutines.flow.StateFlow

interface MainActionButtonController {

    val mainActionButtonState: StateFlow<ActionButtonState?>

    fun onMainActionButtonClicked()
}
