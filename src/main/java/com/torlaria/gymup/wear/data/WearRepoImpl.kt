package com.torlaria.gymup.wear.data

/**
 * Wearable capabilities are matched by name, so every device involved must declare this exact
 * string.
 */
private const val CAPABILITY_GYMUP = "capability_gymup_wear"
