// Stand-in for androidx.wear.compose.material.Chip, ChipColors and ChipDefaults (wear compose-material), not
// served by Maven Central. A rounded clickable row, at least 52 dp high: the icon (24 dp), then the label;
// disabled: faded and not clickable.
package androidx.wear.compose.material

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

class ChipColors internal constructor(val backgroundColor: Color, val contentColor: Color)

object ChipDefaults {
    /**
     * The content colour defaults to onSurface here, whereas the library derives it from the
     * background colour (onPrimary on primary).
     */
    @Composable
    fun chipColors(
        backgroundColor: Color = MaterialTheme.colors.primary,
        contentColor: Color = MaterialTheme.colors.onSurface,
    ): ChipColors = ChipColors(backgroundColor, contentColor)
}

/**
 * Takes no secondaryLabel, unlike the library's Chip.
 */
@Composable
fun Chip(
    label: @Composable RowScope.() -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: (@Composable BoxScope.() -> Unit)? = null,
    colors: ChipColors = ChipDefaults.chipColors(),
    enabled: Boolean = true,
) {
    Row(
        modifier = modifier
            .heightIn(min = 52.dp)
            .alpha(if (enabled) 1f else 0.38f)
            .clip(RoundedCornerShape(26.dp))
            .background(colors.backgroundColor)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CompositionLocalProvider(LocalContentColor provides colors.contentColor) {
            if (icon != null) Box(Modifier.size(24.dp), contentAlignment = Alignment.Center) { icon() }
            label()
        }
    }
}
