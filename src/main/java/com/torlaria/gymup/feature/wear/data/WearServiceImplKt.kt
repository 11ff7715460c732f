/*
 * Declares a file-private string constant that names a Wear capability.
 */
package com.torlaria.gymup.feature.wear.data

private const val CAPABILITY_GYMUP = "capability_gymup_wear"
