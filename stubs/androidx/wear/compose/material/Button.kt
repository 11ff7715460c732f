// Stand-in for androidx.wear.compose.material.Button, ButtonColors and ButtonDefaults (wear compose-material),
// not served by Maven Central. A round clickable Box (52 dp unless the modifier sizes it) in the background
// colour, its content in the content colour; disabled: faded and not clickable.
package androidx.wear.compose.material

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * Holds fixed colours with none for the disabled state, unlike the library's ButtonColors. A
 * disabled Button is faded by alpha instead.
 */
class ButtonColors internal constructor(val backgroundColor: Color, val contentColor: Color)

object ButtonDefaults {
    @Composable
    fun buttonColors(
        backgroundColor: Color = MaterialTheme.colors.primary,
        contentColor: Color = MaterialTheme.colors.onPrimary,
    ): ButtonColors = ButtonColors(backgroundColor, contentColor)
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = modifier
            .defaultMinSize(52.dp, 52.dp)
            .alpha(if (enabled) 1f else 0.38f)
            .clip(CircleShape)
            .background(colors.backgroundColor)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        CompositionLocalProvider(LocalContentColor provides colors.contentColor) { content() }
    }
}
