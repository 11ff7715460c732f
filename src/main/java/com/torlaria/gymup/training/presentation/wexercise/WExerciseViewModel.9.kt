/*
 * Groups the nested data classes and enums of this view model, which hold styled statistic text,
 * table header settings and menu visibility flags; the class itself declares no state or methods.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.text.SpannedString
import com.torlaria.gymup.common.presentation.base.BaseViewModel

class WExerciseViewModel : BaseViewModel() {

    /**
     * prevStat is nullable, so a previous statistic can be absent while currStat is always set.
     */
    data class StatSectionData(
        val currStat: SpannedString,
        val prevStat: SpannedString?,
    )

    data class TableTitleSectionData(
        val textSize: Float,
        val weightText: String?,
        val distanceText: String?,
        val timeVisible: Boolean,
        val repsVisible: Boolean,
    )

    data class OptionsMenuData(
        val planAllVisible: Boolean,
        val intervalTimerVisible: Boolean,
        val openWorkoutVisible: Boolean,
        val finishVisible: Boolean,
        val unfinishVisible: Boolean,
    )

    /**
     * Private, so only code inside this class can refer to these values.
     */
    private enum class PendingAction {
        OPEN_TIMER, NEXT_EXERCISE,
    }

    enum class LandmarkSource {
        NONE,
        PREVIOUS,
        PLANNED,
    }
}
