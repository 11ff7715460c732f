/*
 * Holds a permission check outcome: granted flag, user-interaction flag and reason text.
 */
package com.torlaria.gymup.common.presentation.model

data class CheckPermissionResult(
    val granted: Boolean,
    val userInteracted: Boolean,
    val reason: String
)
