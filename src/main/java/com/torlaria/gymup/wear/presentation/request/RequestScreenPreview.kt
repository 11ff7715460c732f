/*
 * Previews RequestContent on a small round watch in an error state: a red message with the retry
 * button, no spinner or check, and a no-op retry handler.
 */
package com.torlaria.gymup.wear.presentation.request

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.tooling.preview.Preview
import androidx.wear.compose.ui.tooling.preview.WearDevices

@Preview(
    device = WearDevices.SMALL_ROUND,
    showSystemUi = true
)
@Composable
fun RequestScreenPreview() {
    RequestContent(false, "Error occurred", Color.Red.toArgb(), true, false, onRetryClick = {})
}
