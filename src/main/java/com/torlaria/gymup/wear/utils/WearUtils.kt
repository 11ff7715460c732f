/*
 * Computes the usable horizontal width at a vertical offset on a round watch screen, and picks
 * list scaling by screen shape. calculateSafeWidth treats the screen as a circle whose diameter is
 * the screen width. rememberSafeWidth applies it only on round screens and otherwise returns the
 * full width.
 */
package com.torlaria.gymup.wear.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.ScalingLazyColumnDefaults
import androidx.wear.compose.foundation.lazy.ScalingParams
import kotlin.math.absoluteValue

/**
 * Calculate safe width for @param verticalOffsetDp of screen center
 */
fun calculateSafeWidth(screenWidthDp: Dp, verticalOffsetDp: Dp): Dp {
    val halfWidth = screenWidthDp / 2f
    // This is the distance from the circle's centre to the line at the offset, measured from the
    // top. For example, width 200 with offset 40 gives |100 − 40| = 60.
    val safeAreaOffset = (halfWidth - verticalOffsetDp).value.toDouble().absoluteValue
    val radius = halfWidth.value.toDouble()
    return if (safeAreaOffset >= radius) {
        0.dp
    } else {
        // Half the chord comes from Pythagoras: sqrt(100² − 60²) = 80, giving a width of 160.
        val partialCircleHalfHeight = Math.sqrt(radius * radius - safeAreaOffset * safeAreaOffset)
        (partialCircleHalfHeight * 2).dp
    }
}

@Composable
fun rememberSafeWidth(verticalOffsetDp: Dp): Dp {
    val config = LocalConfiguration.current
    var safeWidth = config.screenWidthDp.dp
    if (config.isScreenRound)
        safeWidth = calculateSafeWidth(safeWidth, verticalOffsetDp)
    return safeWidth
}

/**
 * Get the scaling params based on screen type: default scaling for round screen, 1.0 scale and alpha for square.
 */
@Composable
fun getScalingParamsByScreenType(): ScalingParams =
    if (LocalConfiguration.current.isScreenRound)
        ScalingLazyColumnDefaults.scalingParams()
    else
        ScalingLazyColumnDefaults.scalingParams(
            edgeScale = 1f,
            edgeAlpha = 1f
        )
