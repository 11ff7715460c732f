/*
 * Holds six mutable colour ints for a theme and compares them by value as a data class.
 */
package com.torlaria.gymup.common.domain

data class ThemeColors(
    var textColorPrimaryColor: Int,
    var textColorSecondaryColor: Int,
    var textColorPrimaryInverseColor: Int,
    var primaryColor: Int,
    var windowBackgroundColor: Int,
    var colorPrimaryVariant: Int,
)
