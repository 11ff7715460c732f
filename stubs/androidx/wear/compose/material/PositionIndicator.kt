// Stand-in for androidx.wear.compose.material.PositionIndicator (wear compose-material), not served by Maven
// Central. A thin track at the right edge with a thumb showing which part of the list is on screen; nothing
// when the whole list fits.
package androidx.wear.compose.material

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.ScalingLazyListState

@Composable
fun PositionIndicator(scalingLazyListState: ScalingLazyListState, modifier: Modifier = Modifier) {
    val info = scalingLazyListState.lazyListState.layoutInfo
    val visible = info.visibleItemsInfo
    if (visible.isEmpty() || !(scalingLazyListState.canScrollForward || scalingLazyListState.canScrollBackward)) return
    val start = visible.first().index.toFloat() / info.totalItemsCount
    val end = (visible.last().index + 1).toFloat() / info.totalItemsCount
    val track = MaterialTheme.colors.onBackground.copy(alpha = 0.3f)
    val thumb = MaterialTheme.colors.onBackground
    Canvas(modifier.fillMaxHeight().width(10.dp).padding(vertical = 40.dp, horizontal = 3.dp)) {
        val x = size.width / 2
        drawLine(track, Offset(x, 0f), Offset(x, size.height), strokeWidth = size.width, cap = StrokeCap.Round)
        drawLine(thumb, Offset(x, size.height * start), Offset(x, size.height * end), strokeWidth = size.width, cap = StrokeCap.Round)
    }
}
