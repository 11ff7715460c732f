// Stand-in for androidx.wear.compose.material.CircularProgressIndicator (wear compose-material), not served by
// Maven Central. The indeterminate form: a three-quarter ring (40 dp unless the modifier sizes it), marked for
// accessibility as a progress indicator of unknown progress.
package androidx.wear.compose.material

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
fun CircularProgressIndicator(modifier: Modifier = Modifier) {
    val color = MaterialTheme.colors.primary
    // Draws a fixed arc with no animation, unlike the library's indeterminate indicator, which
    // spins.
    Canvas(
        modifier
            .defaultMinSize(40.dp, 40.dp)
            .semantics { progressBarRangeInfo = ProgressBarRangeInfo.Indeterminate }
    ) {
        val stroke = 4.dp.toPx()
        val d = size.minDimension - stroke
        drawArc(
            color, startAngle = -90f, sweepAngle = 270f, useCenter = false,
            topLeft = Offset((size.width - d) / 2, (size.height - d) / 2),
            size = Size(d, d), style = Stroke(stroke, cap = StrokeCap.Round),
        )
    }
}
