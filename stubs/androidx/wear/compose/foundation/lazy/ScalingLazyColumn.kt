// Stand-in for androidx.wear.compose.foundation.lazy.ScalingLazyColumn, ScalingLazyListScope,
// ScalingLazyListItemScope, AutoCenteringParams, ScalingParams and ScalingLazyColumnDefaults (wear
// compose-foundation), not served by Maven Central. A Compose foundation LazyColumn whose items are drawn
// smaller and fainter towards the top and bottom edges (down to edgeScale / edgeAlpha at the edge). With
// autoCentering, the list first scrolls item itemIndex towards the middle of the screen as far as it can.
package androidx.wear.compose.foundation.lazy

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.first
import kotlin.math.abs

class AutoCenteringParams(val itemIndex: Int = 1, val itemOffset: Int = 0)

class ScalingParams internal constructor(val edgeScale: Float, val edgeAlpha: Float)

object ScalingLazyColumnDefaults {
    fun scalingParams(edgeScale: Float = 0.7f, edgeAlpha: Float = 0.5f): ScalingParams = ScalingParams(edgeScale, edgeAlpha)
}

interface ScalingLazyListItemScope

class ScalingLazyListScope internal constructor(
    private val lazyListScope: LazyListScope,
    private val state: ScalingLazyListState,
    private val scalingParams: ScalingParams,
) {
    /**
     * Takes no key, unlike the library's item(key, content), and this scope offers no items().
     */
    fun item(content: @Composable ScalingLazyListItemScope.() -> Unit) {
        lazyListScope.item {
            // 0 when the item's centre is in the middle of the list, 1 at its top or bottom edge
            val distance = remember { mutableFloatStateOf(0f) }
            Box(
                Modifier
                    .onGloballyPositioned { c ->
                        val half = state.lazyListState.layoutInfo.viewportSize.height / 2f
                        if (half > 0) distance.floatValue =
                            (abs(c.positionInParent().y + c.size.height / 2f - half) / half).coerceIn(0f, 1f)
                    }
                    .graphicsLayer {
                        val d = distance.floatValue * distance.floatValue
                        scaleX = 1f - (1f - scalingParams.edgeScale) * d
                        scaleY = scaleX
                        alpha = 1f - (1f - scalingParams.edgeAlpha) * d
                    }
            ) { ItemScope.content() }
        }
    }

    private object ItemScope : ScalingLazyListItemScope
}

@Composable
fun ScalingLazyColumn(
    modifier: Modifier = Modifier,
    state: ScalingLazyListState = rememberScalingLazyListState(),
    contentPadding: PaddingValues = PaddingValues(horizontal = 10.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(4.dp),
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    scalingParams: ScalingParams = ScalingLazyColumnDefaults.scalingParams(),
    autoCentering: AutoCenteringParams? = AutoCenteringParams(),
    content: ScalingLazyListScope.() -> Unit,
) {
    // Scrolls once after the first layout and adds no end padding. The library's auto-centering
    // pads both ends so that the first and last items can reach the middle.
    if (autoCentering != null) LaunchedEffect(state) {
        val items = snapshotFlow { state.lazyListState.layoutInfo.visibleItemsInfo }.first { it.isNotEmpty() }
        val item = items.firstOrNull { it.index == autoCentering.itemIndex } ?: return@LaunchedEffect
        val half = state.lazyListState.layoutInfo.viewportSize.height / 2f
        state.scrollBy(item.offset + item.size / 2f - half + autoCentering.itemOffset)
    }
    LazyColumn(
        modifier = modifier,
        state = state.lazyListState,
        contentPadding = contentPadding,
        verticalArrangement = verticalArrangement,
        horizontalAlignment = horizontalAlignment,
    ) {
        ScalingLazyListScope(this, state, scalingParams).content()
    }
}
