/*
 * Immutable state of an action button: optional label, visibility, enabled flag.
 */
package com.torlaria.gymup.appcore.ui.base.fragment

data class ActionButtonState(
    val text: String? = null,
    val visible: Boolean = true,
    val enabled: Boolean = true
)
