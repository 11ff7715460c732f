package com.torlaria.gymup.appcore.ui.model

/**
 * Settings for item with colored border.
 *
 * @property defaultColor color to use when border color is not set
 * @property defaultWidthPx width to use when border color is not set
 * @property coloredWidthPx width to use when border color is set
 */
data class BorderSettings(
    val defaultColor: Int,
    val defaultWidthPx: Int,
    val coloredWidthPx: Int
)

/**
 * A null color means "not set". For example, BorderSettings(c, 1, 3) gives color c with width 1
 * for null, and the given color with width 3 otherwise.
 */
fun BorderSettings.getBorderColor(color: Int?): Int {
    return color ?: defaultColor
}

fun BorderSettings.getBorderWidth(color: Int?): Int {
    return if (color == null) defaultWidthPx else coloredWidthPx
}
