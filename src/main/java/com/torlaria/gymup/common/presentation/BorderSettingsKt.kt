@file:JvmName("BorderSettingsKt")

package com.torlaria.gymup.common.presentation

import com.torlaria.gymup.appcore.ui.model.BorderSettings

/**
 * Получение цвета рамки по заданному цвету [color]
 * @param color заданный цвет (null - вернется цвет по умолчанию)
 */
fun BorderSettings.getBorderColor(color: Int?) = color ?: defaultColor

/**
 * Получение толщины рамки в соответствии с заданным цветом [color].
 * При цвете по умолчанию возвращается стандартная толщина рамки, иначе - толщина цветной рамки
 * @param color заданный цвет (null - вернется толщина по умолчанию)
 */
fun BorderSettings.getBorderWidth(color: Int?) = if (color == null) defaultWidthPx else coloredWidthPx
