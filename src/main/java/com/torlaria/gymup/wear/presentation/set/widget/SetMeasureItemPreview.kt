/*
 * Renders Preview_SetMeasureItem inside MaterialTheme for the IDE preview pane.
 */
package com.torlaria.gymup.wear.presentation.set.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.wear.compose.material.MaterialTheme

@Preview
@Composable
fun SetMeasureItemPreview() {
    MaterialTheme {
        Preview_SetMeasureItem()
    }
}
