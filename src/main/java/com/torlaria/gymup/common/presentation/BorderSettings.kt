package com.torlaria.gymup.common.presentation

/**
 * @param defaultColor цвет рамки по умолчанию
 * @param defaultWidthPx ширина рамки по умолчанию
 * @param coloredWidthPx ширина рамки, если выбран не дефолтный цвет
 */
data class BorderSettings(
    val defaultColor: Int,
    val defaultWidthPx: Int,
    val coloredWidthPx: Int,
)
