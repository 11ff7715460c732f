/*
 * Builds the screen state for one exercise entry inside a workout and publishes it through six
 * read-only state flows: toolbar subtitle, options menu, info header, table header, table rows and
 * statistics. Each private update method reads the lateinit fields `wExercise`, `workout` and
 * `thExercise` and pushes a fresh value into its flow, so those fields must be assigned before any
 * update runs. The table rows pair this exercise's sets with the sets of a landmark exercise by
 * position. The statistics section pairs the two exercises' stat lines in the same way.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.text.SpannedString
import com.torlaria.app_wear.data.Effort
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.getBorderColor
import com.torlaria.gymup.common.presentation.getBorderWidth
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.exercise.domain.getComplexStrategy
import com.torlaria.gymup.exercise.domain.getMeasuresAmount
import com.torlaria.gymup.exercise.domain.isRoot
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.training.domain.entity.BindType
import com.torlaria.gymup.training.domain.entity.DiffSet
import com.torlaria.gymup.training.domain.entity.Measures
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.WSet
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.getWExerciseStatLine
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_FINISHED
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_IN_PROCESS
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_OTHER
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_PLANNED
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_PLANNED_WITH_SETS
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * `fromWorkoutScreen` controls two things: whether the toolbar shows the workout date and whether
 * the "open exercise" menu item is offered.
 */
class WExerciseViewModel(
    private val wExerciseId: Long,
    private val fromWorkoutScreen: Boolean,
    private val workoutRepo: WorkoutRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val prefRepo: PrefRepo,
    private val resRepo: ResRepo,
    private val localeRepo: LocaleRepo,
    private val themeManager: ThemeManager
) : BaseViewModel() {
    /**
     * This field and the next two are read by every update method. Reading one before it is
     * assigned throws `UninitializedPropertyAccessException`.
     */
    private lateinit var wExercise: WExercise
    private lateinit var workout: Workout
    private lateinit var thExercise: ThExercise
    /**
     * When true, sets whose effort is the warm-up id are left out of the table. They also use no
     * row number.
     */
    private var filterHideWarmUpSets: Boolean = false
    /**
     * Stays null until `updateTableBodySectionFlow` first runs. After that it holds the same list
     * that the table body flow holds.
     */
    private var diffSetItems: List<DiffSetItem>? = null

    private val _toolbarSubtitleFlow = MutableStateFlow<String?>(null)
    val toolbarSubtitleFlow = _toolbarSubtitleFlow.asStateFlow()
    private val _optionsMenuFlow = MutableStateFlow(OptionsMenuData(false, false, false, false, false))
    val optionsMenuFlow = _optionsMenuFlow.asStateFlow()
    private val _infoSectionFlow = MutableStateFlow(ExerciseSectionData(SpannedString(""), null, null, 0,
        0, null, null))
    val infoSectionFlow = _infoSectionFlow.asStateFlow()
    private val _tableTitleSectionFlow = MutableStateFlow(TableTitleSectionData(0f, null, null,
        false, false))
    val tableTitleSectionFlow = _tableTitleSectionFlow.asStateFlow()
    private val _tableBodySectionFlow = MutableStateFlow<List<DiffSetItem>>(listOf())
    val tableBodySectionFlow = _tableBodySectionFlow.asStateFlow()
    private val _statSectionFlow = MutableStateFlow(StatSectionData(null, null))
    val statSectionFlow = _statSectionFlow.asStateFlow()

    /**
     * Superset position wins over the date. The date is shown only when the exercise has no parent
     * and the screen was not opened from the workout.
     */
    private fun updateToolbarSubtitleFlow() {
        val parentWExercise = workoutRepo.getWExercise(wExercise.parentId)
        val childWExercises = parentWExercise?.let { workoutRepo.getChildWExercises(it) }

        _toolbarSubtitleFlow.value = when {
            childWExercises != null -> {
                // The position is 1-based. For example, children [A, B, C] with this entry as B
                // give 1 + 1 = 2, so the title is formatted with 2 and 3.
                val index = childWExercises.indexOfFirst { it.id == wExerciseId } + 1
                resRepo.getRes().getString(R.string.wExercise_posInSuperset_title, index,
                    childWExercises.size)
            }
            !fromWorkoutScreen -> localeRepo.toHumanDate3(workout.startDateTime)
            else -> null
        }
    }

    /**
     * Each flag is derived from the exercise state fetched once here, plus the exercise's own
     * properties.
     */
    private fun updateOptionsMenuFlow() {
        val wExerciseState = workoutRepo.getWExerciseState(wExercise)
        _optionsMenuFlow.value = OptionsMenuData(
            isShowSwitchToDoneButton = wExerciseState in listOf(
                WEXERCISE_PLANNED, WEXERCISE_PLANNED_WITH_SETS),
            isShowSwapPartsButton = wExercise.isMeasureTime,
            isShowOpenExerciseButton = !fromWorkoutScreen,
            isShowSwitchToPlanButton = (wExercise.isRoot() && wExerciseState in listOf(
                WEXERCISE_IN_PROCESS, WEXERCISE_IN_PROCESS_OVERDUE, WEXERCISE_OTHER)),
            isShowSwitchFromDoneButton = (wExercise.isRoot() && wExerciseState == WEXERCISE_FINISHED)
        )
    }

    /**
     * The header text is the best exercise name prefixed by a dot drawn in the entry's color.
     * Border color and width come from the current theme settings applied to the exercise color.
     */
    private fun updateInfoSectionFlow() {
        val borderSettings = themeManager.borderSettings
        val wExerciseState = workoutRepo.getWExerciseState(wExercise)
        // This is the finish time of the last set. It is null when the repository returns no last
        // set.
        val dateTime = workoutRepo.getLastSet(wExercise)?.finishDateTime

        _infoSectionFlow.value = ExerciseSectionData(MyLib.getDotVal(wExercise.color,
            getBestName(thExercise)),
            wExercise.getComplexStrategy(resRepo.getRes(), localeRepo.metricSystem),
            if (prefRepo.getBoolean("isShowWorkoutsImgs", false))
                null
            else
                thExerciseRepo.getBestThumb(thExercise),
            getBorderColor(borderSettings, thExercise.color),
            getBorderWidth(borderSettings, thExercise.color),
            wExerciseState,
            dateTime)
    }

    /**
     * The header font size shrinks according to how many measures are enabled. Weight and distance
     * headers carry the current unit name and are null when that measure is off. Time and reps are
     * passed only as flags.
     */
    private fun updateTableTitleSectionFlow() {
        _tableTitleSectionFlow.value = TableTitleSectionData(
            MyLib.getScaledTextSize(wExercise.getMeasuresAmount(), getDefaultTitleTextSize()),
            if (wExercise.isMeasureWeight)
                resRepo.getRes().getString(R.string.title_weight,
                    UnitHelper.getUnit(resRepo.getRes(), weightUnit))
            else null,
            if (wExercise.isMeasureDistance)
                resRepo.getRes().getString(R.string.title_distance,
                    UnitHelper.getUnit(resRepo.getRes(), distanceUnit))
            else null,
            wExercise.isMeasureTime,
            wExercise.isMeasureReps
        )
    }

    /**
     * Builds numbered table rows from this exercise's sets, then merges in the landmark exercise's
     * sets. The landmark sets either fill the right side of existing rows or add new rows.
     */
    private fun updateTableBodySectionFlow() {
        val resDiffSets = mutableListOf<DiffSet>()

        val workSets = workoutRepo.getSets(wExerciseId)
        // Counts only the rows that are shown, so hidden warm-up sets leave no gaps in the
        // numbering.
        var numberIterator = 1
        workSets.forEachIndexed { pos, workSet ->
            if (workSet.effort != Effort.EFFORT_WARMING.id || !filterHideWarmUpSets) {
                // Each set object is given the display units before it is wrapped, so the row
                // renders values in the current units.
                workSet.desiredWeightUnit = weightUnit
                workSet.desiredDistanceUnit = distanceUnit
                workSet.bindTime?.let { bindTime ->
                    val prevBindTime = workSets.getOrNull(pos - 1)?.bindTime
                    val nextBindTime = workSets.getOrNull(pos + 1)?.bindTime
                    // Runs of equal bind times form a group. For times [7, 7, 7] the sets become
                    // TOP, CENTER, BOTTOM. A lone time becomes ALL.
                    workSet.bindType = when {
                        prevBindTime != bindTime && nextBindTime != bindTime -> BindType.ALL
                        prevBindTime != bindTime -> BindType.TOP
                        nextBindTime != bindTime -> BindType.BOTTOM
                        else -> BindType.CENTER
                    }
                }
                resDiffSets.add(
                    DiffSet(
                        Measures(
                            wExercise.isMeasureWeight,
                            wExercise.isMeasureDistance,
                            wExercise.isMeasureTime,
                            wExercise.isMeasureReps
                        ),
                        workSet,
                        null,
                        numberIterator
                    )
                )
                numberIterator++
            }
        }

        val landmarkWExercise = getLandmarkWExercise()
        if (landmarkWExercise != null) {
            // Indexes the visible landmark sets. With 3 own rows and 5 visible landmark sets, rows
            // 1–3 receive landmark sets 1–3. Rows 4 and 5 are then added with no own set and take
            // numbers 4 and 5.
            var posLandmarkSet = 0
            val whSets = workoutRepo.getSets(landmarkWExercise.id)
            // Uses the same filter and bind-type rules as the loop over this exercise's sets,
            // applied to the landmark list.
            whSets.forEachIndexed { pos, whSet ->
                if (whSet.effort != Effort.EFFORT_WARMING.id || !filterHideWarmUpSets) {
                    whSet.desiredWeightUnit = weightUnit
                    whSet.desiredDistanceUnit = distanceUnit
                    whSet.bindTime?.let { bindTime ->
                        val prevBindTime = whSets.getOrNull(pos - 1)?.bindTime
                        val nextBindTime = whSets.getOrNull(pos + 1)?.bindTime
                        whSet.bindType = when {
                            prevBindTime != bindTime && nextBindTime != bindTime -> BindType.ALL
                            prevBindTime != bindTime -> BindType.TOP
                            nextBindTime != bindTime -> BindType.BOTTOM
                            else -> BindType.CENTER
                        }
                    }

                    // Landmark sets fill existing rows first, extra ones get their own rows
                    if (posLandmarkSet < resDiffSets.size) {
                        resDiffSets[posLandmarkSet].landmarkSet = whSet
                    } else {
                        resDiffSets.add(DiffSet(
                            Measures(wExercise.isMeasureWeight, wExercise.isMeasureDistance,
                                wExercise.isMeasureTime, wExercise.isMeasureReps),
                            null, whSet, numberIterator))
                        numberIterator++
                    }
                    posLandmarkSet++
                }
            }
        }

        // Each row is wrapped for display and stored in the field before it is published, so the
        // field and the flow share one list.
        diffSetItems = resDiffSets.map { DiffSetItem(it) }
        _tableBodySectionFlow.value = diffSetItems!!
    }

    /**
     * Both stat lines count planned sets as well as done ones. The second line is null when there
     * is no landmark exercise.
     */
    private fun updateStatSectionFlow() {
        _statSectionFlow.value = StatSectionData(
            wExercise.getWExerciseStatLine(resRepo.getContext(),
                weightUnit, distanceUnit, includePlannedSets = true),
            getLandmarkWExercise()?.getWExerciseStatLine(resRepo.getContext(),
                weightUnit, distanceUnit, includePlannedSets = true)
        )
    }

}
