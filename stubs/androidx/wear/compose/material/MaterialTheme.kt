// Stand-in for androidx.wear.compose.material.MaterialTheme, Colors, Typography, LocalContentColor and
// LocalContentAlpha (wear compose-material), not served by Maven Central. A dark watch theme: white text on
// black, the colours and text styles the app reads, handed down as composition locals.
package androidx.wear.compose.material

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class Colors(
    val primary: Color = Color(0xFFAECBFA),
    val secondary: Color = Color(0xFFFDE293),
    val background: Color = Color.Black,
    val surface: Color = Color(0xFF303133),
    val onPrimary: Color = Color(0xFF303133),
    val onBackground: Color = Color.White,
    val onSurface: Color = Color.White,
    val onSurfaceVariant: Color = Color(0xFFDADCE0),
)

class Typography(
    val title3: TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium),
    val body1: TextStyle = TextStyle(fontSize = 16.sp),
    val body2: TextStyle = TextStyle(fontSize = 14.sp),
    val caption1: TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium),
    val caption2: TextStyle = TextStyle(fontSize = 12.sp),
)

internal val LocalColors = staticCompositionLocalOf { Colors() }
internal val LocalTypography = staticCompositionLocalOf { Typography() }
val LocalContentColor = compositionLocalOf { Color.White }
val LocalContentAlpha = compositionLocalOf { 1f }

object MaterialTheme {
    val colors: Colors
        @Composable @ReadOnlyComposable get() = LocalColors.current
    val typography: Typography
        @Composable @ReadOnlyComposable get() = LocalTypography.current
}

@Composable
fun MaterialTheme(content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalColors provides MaterialTheme.colors,
        LocalTypography provides MaterialTheme.typography,
        LocalContentColor provides MaterialTheme.colors.onBackground,
        content = content,
    )
}
