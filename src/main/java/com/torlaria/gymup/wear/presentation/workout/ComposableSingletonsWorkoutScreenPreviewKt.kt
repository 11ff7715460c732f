/*
 * Builds a workout screen preview: fixed sample timing, two set rows and a remembered list state
 * go straight into WorkoutScreenContent with no-op callbacks, so no live workout data is needed.
 */
package com.torlaria.gymup.wear.presentation.workout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.wear.compose.foundation.lazy.ScalingLazyListState
import androidx.wear.compose.foundation.lazy.rememberScalingLazyListState
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.common.domain.SetType

@Suppress("unused", "PropertyName", "UNCHECKED_CAST")
public object `ComposableSingletons$WorkoutScreenPreviewKt` {
  internal val `lambda$_490326915`: Function2<Composer, Int, Unit> = composableLambdaInstance(-490326915,
      false, @Composable {
    // Workout started a minute ago
    val currentTimeMillis: Long = System.currentTimeMillis() - 60000L
    // A fixed 30000 ms (30 s), not derived from the start time above.
    val elapsedMillis: Long = 30000L
    // One CURRENT and one LANDMARK row, both measuring only weight and reps, so distance and time
    // stay null; only the second uses double weight.
    val setItems: List<WearSetItem> = listOf(
        WearSetItem(setId = 1L, type = SetType.CURRENT, weightMeasure = true, distanceMeasure =
            false, timeMeasure = false, repsMeasure = true, weight = 100.0F, distance = null,
            reps = 10.0F, time = null, isDoubleWeight = false, effort = Effort.EFFORT_NORMAL),
        WearSetItem(setId = 2L, type = SetType.LANDMARK, weightMeasure = true, distanceMeasure =
            false, timeMeasure = false, repsMeasure = true, weight = 90.0F, distance = null,
            reps = 12.0F, time = null, isDoubleWeight = true, effort = Effort.EFFORT_EASY))

    // Remembered so the list's scroll position survives recomposition of the preview.
    val scalingLazyListState: ScalingLazyListState = rememberScalingLazyListState()

    // All twelve trailing empty lambdas leave the screen's actions inert in the preview.
    WorkoutScreenContent(null, false, currentTimeMillis, elapsedMillis, "Bench Press",
        "Superset \u2022 3x10", setItems, false, "26.04.1986", true, true,
        scalingLazyListState, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {})
  }) as Function2<Composer, Int, Unit>
}
