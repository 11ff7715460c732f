/*
 * Declares a view model with no methods: a three-value enum, a sealed command type with one case
 * carrying a message and a whole-second count, three data classes bundling display values for
 * screen sections, and a single private flag that starts false.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.graphics.drawable.Drawable
import android.text.SpannedString
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.training.domain.repository.WExerciseState

class WExerciseViewModel : BaseViewModel() {
    enum class LandmarkSource {
        NONE, PREVIOUS, PLANNED
    }

    /**
     * Command has just one subclass here, so an exhaustive when over Command needs only the
     * SuggestAutoActionWithCountdown branch.
     */
    sealed class Command {
        /**
         * Nothing here checks delayInSec, so zero or negative values are stored as given.
         */
        data class SuggestAutoActionWithCountdown(
            val msg: String, val delayInSec: Int
        ) : Command()
    }

    /**
     * image and lastSetTime are nullable, so readers must handle the null case.
     */
    data class ExerciseSectionData(
        val name: SpannedString,
        val info: String,
        val image: Drawable?,
        val imageBorderColor: Int,
        val imageBorderWidth: Int,
        val wExerciseState: WExerciseState,
        val lastSetTime: Long?
    )
    /**
     * filterParamsVisible is the only var here, so it can change on an existing instance, and
     * because data-class equals and hashCode include it, that change alters both.
     */
    data class FilterSectionData(
        var filterParamsVisible: Boolean,
        val landmarkSource: LandmarkSource,
        val landmarkPreviousEnabled: Boolean,
        val landmarkPlannedVisible: Boolean,
        val hideWarmingUp: Boolean,
        val hideWarmingUpVisible: Boolean,
        val autoSearchTitleVisible: Boolean,
        val checkProgramDay: Boolean,
        val checkProgramDayVisible: Boolean,
        val checkStrategy: Boolean,
        val checkStrategyVisible: Boolean,
        val checkMeasures: Boolean,
        val checkMeasuresVisible: Boolean,
        val checkVisualLabel: Boolean,
        val checkVisualLabelVisible: Boolean,
        val autoSearchButtonVisible: Boolean,
        val remarkText: String?,
        val remarkTextClickable: Boolean,
    )
    data class CommentSectionData(
        val currentComment: String?,
        val previousComment: String?
    )

    /**
     * Begins false on every new view model and is separate from the filterParamsVisible field of
     * any FilterSectionData instance.
     */
    private var filterParamsVisible = false

}
