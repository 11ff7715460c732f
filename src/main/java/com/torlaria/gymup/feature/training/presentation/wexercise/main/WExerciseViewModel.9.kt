package com.torlaria.gymup.feature.training.presentation.wexercise.main

import android.graphics.drawable.Drawable
import android.text.SpannedString
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState

class WExerciseViewModel : BaseViewModel() {

    /**
     * image and lastSetTime may be null, so consumers must handle both being absent.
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
     * filterParamsVisible is the only var here, so it can be changed on an existing instance
     * without copy(). Most options come with a separate visibility or enabled flag.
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

    /**
     * Starts false, so filter parameters are hidden until this is changed.
     */
    private var filterParamsVisible: Boolean = false

    enum class LandmarkSource {
        NONE,
        PREVIOUS,
        PLANNED
    }

}
