package com.torlaria.gymup.feature.training.presentation.wexercise.main

import android.text.SpannedString
import com.torlaria.gymup.appcore.ui.base.BaseViewModel

// Nested types the view model uses: the landmark source, the options menu state,
// the pending action and the section data for the stat and table title sections.
class WExerciseViewModel() : BaseViewModel() {
    enum class LandmarkSource {
        NONE,
        PREVIOUS,
        PLANNED
    }

    data class OptionsMenuData(
        val planAllVisible: Boolean,
        val intervalTimerVisible: Boolean,
        val openWorkoutVisible: Boolean,
        val finishVisible: Boolean,
        val unfinishVisible: Boolean
    )

    /**
     * Private, so pending actions stay inside this view model.
     */
    private enum class PendingAction { OPEN_TIMER, NEXT_EXERCISE }

    /**
     * currStat is always required; prevStat is nullable, so callers must handle its absence.
     */
    data class StatSectionData(
        val currStat: SpannedString,
        val prevStat: SpannedString?
    )

    /**
     * Weight and distance carry nullable header text, while time and reps only toggle visibility.
     */
    data class TableTitleSectionData(
        val weightText: String?,
        val distanceText: String?,
        val timeVisible: Boolean,
        val repsVisible: Boolean
    )
}
