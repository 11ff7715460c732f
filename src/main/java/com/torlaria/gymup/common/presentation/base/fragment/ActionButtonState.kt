/*
 * Describes an action button: optional label, shown and enabled by default.
 */
package com.torlaria.gymup.common.presentation.base.fragment

data class ActionButtonState(
    val text: String? = null,
    val visible: Boolean = true,
    val enabled: Boolean = true
)
