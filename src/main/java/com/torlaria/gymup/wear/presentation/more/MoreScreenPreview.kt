/*
 * Renders MoreContent on a small round Wear OS preview device with both chips enabled and no-op
 * handlers, so no MoreViewModel is needed.
 */
package com.torlaria.gymup.wear.presentation.more

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.wear.compose.material.MaterialTheme

@Composable
@Preview(device = Devices.WEAR_OS_SMALL_ROUND)
fun MoreScreenPreview() {
    MaterialTheme {
        MoreContent(
            grantEnabled = true,
            hideEnabled = true,
            onGrantClick = {},
            onHideClick = {}
        )
    }
}
