/*
 * Gives the given border color and the colored width, or the defaults when the color is null.
 */
package com.torlaria.gymup.core.ui.model

data class BorderSettings(
    val defaultColor: Int,
    val defaultWidthPx: Int,
    val coloredWidthPx: Int
)

fun BorderSettings.getBorderColor(color: Int?) = color ?: this.defaultColor

fun BorderSettings.getBorderWidth(color: Int?) = if (color == null) this.defaultWidthPx
else this.coloredWidthPx
