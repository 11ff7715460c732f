package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonClass

/**
 * Настройки шага
 */
@JsonClass(generateAdapter = true)
data class StepSettings(
    /**
     * Шаг веса
     */
    val weightStep: Float,
    /**
     * Шаг дистанции
     */
    val distanceStep: Float,
    /**
     * Шаг времени
     */
    val timeStep: Float,
    /**
     * Шаг повторений
     */
    val repsStep: Float
)
