/*
 * Holds two composable lambdas as fixed shared values, so callers pass the same instances on every
 * recomposition. One draws the system time text, and the other draws a 24 dp refresh icon tinted
 * orange.
 */
package com.torlaria.gymup.wear.presentation.request

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.TimeText

import com.torlaria.gymup.wear.R

internal object ComposableSingletonsRequestScreenKt {
    val timeTextLambda: @Composable () -> Unit = {
        TimeText()
    }

    /**
     * The BoxScope receiver means this lambda can only be invoked inside a Box-style content slot.
     * The null content description leaves the icon unannounced by accessibility services.
     */
    val refreshIconLambda: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = colorResource(R.color.orange_pastel),
        )
    }
}
