package com.torlaria.gymup.core.theme

/**
 * Fields are mutable so the theme manager can refill one shared instance in place.
 */
data class ThemeColors(
    var textColorPrimaryColor: Int, // black in light theme and white in dark
    var textColorSecondaryColor: Int, // almost the same
    var textColorPrimaryInverseColor: Int, // white text color in light theme, black in dark, but for colored theme is the same
    var primaryColor: Int, // chosen primary color
    var windowBackgroundColor: Int,
    var colorPrimaryVariant: Int // chosen dark primary color
)
