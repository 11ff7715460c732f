// Stand-in for androidx.wear.compose.material.Scaffold (wear compose-material), not served by Maven Central.
// The screen on the theme's background: the content, with the time text on top of it at the top and the
// position indicator at the right edge.
package androidx.wear.compose.material

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun Scaffold(
    modifier: Modifier = Modifier,
    timeText: (@Composable () -> Unit)? = null,
    positionIndicator: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    Box(modifier.fillMaxSize().background(MaterialTheme.colors.background)) {
        content()
        timeText?.invoke()
        if (positionIndicator != null) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) { positionIndicator() }
    }
}
