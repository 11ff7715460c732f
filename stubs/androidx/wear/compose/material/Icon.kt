// Stand-in for androidx.wear.compose.material.Icon (wear compose-material), not served by Maven Central.
// The vector drawn by Compose foundation's Image, tinted (the content colour unless given).
package androidx.wear.compose.material

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
) {
    Image(imageVector, contentDescription, modifier, colorFilter = ColorFilter.tint(tint))
}
