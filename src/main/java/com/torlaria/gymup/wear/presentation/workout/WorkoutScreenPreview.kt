/*
 * Renders a design-time preview on a large round Wear device with system UI, containing only an
 * empty MaterialTheme.
 */
package com.torlaria.gymup.wear.presentation.workout

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.tooling.preview.devices.WearDevices

@Composable
@Preview(device = WearDevices.LARGE_ROUND, showSystemUi = true)
fun WorkoutScreenPreview() {
    MaterialTheme {
    }
}
