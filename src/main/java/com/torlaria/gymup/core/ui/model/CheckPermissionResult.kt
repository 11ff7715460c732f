/*
 * Outcome of a permission check: grant state, user interaction and a reason.
 */
package com.torlaria.gymup.core.ui.model

data class CheckPermissionResult(
    val granted: Boolean,
    val userInteracted: Boolean,
    val reason: String
)
