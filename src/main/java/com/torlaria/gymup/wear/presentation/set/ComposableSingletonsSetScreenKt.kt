/*
 * Keeps composable lambdas as single shared values, so the set screen can reuse the same instances
 * as slot content and a preview can render SetContent with fixed sample data and no-op callbacks.
 */
package com.torlaria.gymup.wear.presentation.set

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope
import androidx.wear.compose.material.Text
import androidx.wear.compose.material.TimeText

import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.wear.R

/* Shared composable lambdas used by the set screen */
object ComposableSingletonsSetScreenKt {
    internal val timeText: @Composable () -> Unit = {
        TimeText()
    }

    /**
     * The ScalingLazyListItemScope receiver lets this be passed directly as a list item body,
     * putting 8 dp of space between neighbouring rows.
     */
    internal val itemSpacer: @Composable ScalingLazyListItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * The BoxScope receiver matches a button's content slot, and the label comes from string
     * resources so it follows the device locale.
     */
    internal val addButtonContent: @Composable BoxScope.() -> Unit = {
        Text(stringResource(R.string.set_add_action))
    }

    /* Sample content with fixed data and no-op callbacks */
    internal val setContentPreview: @Composable () -> Unit = {
        SetContent(
            "Bench Press",
            "3x10",
            SetViewModel.SetMeasure(100f, 2.5f, "Weight (kg)", "Weight * 1 + 0"),
            null,
            SetViewModel.SetMeasure(10f, 1f, "Reps", null),
            null,
            Effort.EFFORT_NORMAL,
            true,
            { _, _ -> },
            { },
            { }
        )
    }
}
