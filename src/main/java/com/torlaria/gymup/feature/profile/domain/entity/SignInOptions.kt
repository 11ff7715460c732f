/*
 * Holds two sign-in flags, toDrive and toFit, both false unless set.
 */
package com.torlaria.gymup.feature.profile.domain.entity

data class SignInOptions(
    val toDrive: Boolean = false,
    val toFit: Boolean = false
)
