/*
 * Immutable action-button look. The defaults give a visible, enabled button without text.
 */
package com.torlaria.gymup.core.ui.base.fragment

data class ActionButtonState(
    val text: String? = null,
    val visible: Boolean = true,
    val enabled: Boolean = true,
)
