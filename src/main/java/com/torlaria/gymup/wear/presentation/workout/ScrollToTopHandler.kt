/*
 * Animates the given list back to item 0 when the command is ScrollToTop; other commands do
 * nothing.
 */
package com.torlaria.gymup.wear.presentation.workout

import androidx.wear.compose.foundation.lazy.ScalingLazyListState

suspend fun WorkoutViewModel.Command.scrollToTopOnCommand(listState: ScalingLazyListState) {
    if (this is WorkoutViewModel.Command.ScrollToTop) {
        listState.animateScrollToItem(0)
    }
}
