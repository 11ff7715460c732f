// Stand-in for androidx.wear.compose.foundation.lazy.ScalingLazyListState and rememberScalingLazyListState
// (wear compose-foundation), not served by Maven Central. The scroll state of a ScalingLazyColumn: it wraps a
// Compose foundation LazyListState and scrolls like it.
package androidx.wear.compose.foundation.lazy

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ScalingLazyListState internal constructor(internal val lazyListState: LazyListState) :
    ScrollableState by lazyListState {

    /**
     * Puts the item at the top, as LazyListState does, not at the centre as the library's version
     * does.
     */
    suspend fun scrollToItem(index: Int) = lazyListState.scrollToItem(index)

    suspend fun animateScrollToItem(index: Int) = lazyListState.animateScrollToItem(index)
}

@Composable
fun rememberScalingLazyListState(): ScalingLazyListState {
    val lazyListState = rememberLazyListState()
    return remember(lazyListState) { ScalingLazyListState(lazyListState) }
}
