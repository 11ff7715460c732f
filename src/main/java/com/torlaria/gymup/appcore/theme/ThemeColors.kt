/*
 * Immutable bundle of six theme colour values, each stored as a plain Int.
 */
package com.torlaria.gymup.appcore.theme

data class ThemeColors(
    val textColorPrimaryColor: Int,
    val textColorSecondaryColor: Int,
    val textColorPrimaryInverseColor: Int,
    val primaryColor: Int,
    val windowBackgroundColor: Int,
    val colorPrimaryVariant: Int,
)
