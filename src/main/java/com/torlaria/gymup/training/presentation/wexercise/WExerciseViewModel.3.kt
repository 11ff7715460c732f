/*
 * Drives the screen for one workout exercise: it keeps filter settings that pick a landmark
 * exercise (a previous one or the planned one) to compare against, and writes derived section data
 * into injected state flows. Navigation and dialogs go out as commands on a shared flow. Filter
 * toggles are saved to preferences, then `onFilterParamChanged` rebuilds the filtered previous
 * exercise and refreshes the dependent sections in a fixed order. The lateinit fields `wExercise`,
 * `workout` and `thExercise` must be set before any update or click handler reads them.
 */
package com.torlaria.gymup.training.presentation.wexercise

import androidx.lifecycle.viewModelScope
import com.torlaria.app_wear.data.Effort
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.common.utils.DateResUtils
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.exercise.domain.isRoot
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The section flows and the command flow are passed in rather than created here, so whoever
 * supplies them can collect the same instances this class writes to.
 */
class WExerciseViewModel(
    private val wExerciseId: Long,  // id of workout exercise
    private val workoutRepo: WorkoutRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val prefRepo: PrefRepo,
    private val resRepo: ResRepo,
    private val localeRepo: LocaleRepo,
    private val tooltipRepo: TooltipRepo,

    private val _filterSectionFlow: MutableStateFlow<FilterSectionData?>,
    private val _commentSectionFlow: MutableStateFlow<CommentSectionData>,
    private val _actionSectionFlow: MutableStateFlow<ActionSectionData?>,
    private val _commandFlow: MutableSharedFlow<Command?>
) : BaseViewModel() {
    private lateinit var wExercise: WExercise
    /**
     * Stays null when there is no planned exercise; `updateFilterSectionFlow` then reports the
     * planned source as unavailable.
     */
    private var plannedExercise: WExercise? = null
    /**
     * Previous exercise found without the day, measures, strategy or visual label checks.
     */
    private var previousExerciseAny: WExercise? = null
    /**
     * Same as `previousExerciseAny` while all four checks are off; otherwise it holds the result
     * of a repository query that applies them.
     */
    private var previousExerciseFiltered: WExercise? = null

    private lateinit var workout: Workout
    private lateinit var thExercise: ThExercise
    /**
     * Each item pairs a current set with a landmark set. An empty list never raises the
     * superposition warning.
     */
    private var diffSetItems: List<DiffSetItem> = emptyList()
    private var filterParamsVisible = false
    private var filterHideWarmUpSets = false
    private var filterLandmarkSource: LandmarkSource = LandmarkSource.NONE
    private var filterCheckDay = false
    private var filterCheckMeasures = false
    private var filterCheckVisualLabel = false
    private var filterCheckStrategy = false

    /**
     * Most "available" flags need the PREVIOUS source with no custom previous exercise picked. For
     * example, with PREVIOUS, no custom pick and a null `workout.dayId`, the auto search and
     * measures options are available but the program day check is not.
     */
    private fun updateFilterSectionFlow() {
        _filterSectionFlow.value = FilterSectionData(
            visible = filterParamsVisible,
            landmarkSource = filterLandmarkSource,
            isPrevAvailable = previousExerciseAny != null,
            isPlannedAvailable = plannedExercise != null,
            isHideWarmUpEnabled = filterHideWarmUpSets,
            isSuperpositionWarningVisible = filterLandmarkSource in listOf(LandmarkSource.PREVIOUS, LandmarkSource.PLANNED)
                && (filterHideWarmUpSets || isSuperpositionProblemDetected()),
            isAutoSearchEnabled = LandmarkSource.PREVIOUS == filterLandmarkSource
                && getPreviousExerciseCustom() == null,
            isCheckProgramDayEnabled = filterCheckDay,
            isCheckProgramDayAvailable = LandmarkSource.PREVIOUS == filterLandmarkSource
                && getPreviousExerciseCustom() == null
                && workout.dayId != null,
            isCheckStrategyEnabled = filterCheckStrategy,
            isCheckStrategyAvailable = LandmarkSource.PREVIOUS == filterLandmarkSource
                && getPreviousExerciseCustom() == null
                && wExercise.rule != null,
            isCheckMeasuresEnabled = filterCheckMeasures,
            isCheckMeasuresAvailable = LandmarkSource.PREVIOUS == filterLandmarkSource
                && getPreviousExerciseCustom() == null,
            isVisualLabelChecked = filterCheckVisualLabel,
            isVisualLabelAvailable = LandmarkSource.PREVIOUS == filterLandmarkSource
                && getPreviousExerciseCustom() == null
                && wExercise.color != null,
            isPrevCustom = LandmarkSource.PREVIOUS == filterLandmarkSource
                && getPreviousExerciseCustom() != null,
            remark = getRemark(),
            isShowExercisePickerEnabled = LandmarkSource.PREVIOUS == filterLandmarkSource
        )
    }

    private fun getRemark(): String? {
        return when (filterLandmarkSource) {
            LandmarkSource.PREVIOUS -> {
                val lWExercise = getLandmarkWExercise()

                if (lWExercise == null) {
                    resRepo.getStr(R.string.wExercise_noPreviousResults_msg)
                } else {
                    // The landmark's workout is read with `!!`, so a missing workout throws here.
                    val lWorkout = workoutRepo.getWorkout(lWExercise.workoutId)!!
                    // Empty when the landmark workout has no finish time, so the template gets a
                    // blank days-ago part.
                    val daysAgoStr = (
                        lWorkout.finishDateTime
                            ?.let { DateResUtils.getDaysAgoDescription(resRepo.res, workout.startDateTime, it) }
                            ?: ""
                    )
                    // The landmark text is used only when that workout belongs to a program day.
                    val programDayStr = (if (lWorkout.dayId != null) lWorkout.landmark else "")

                    // The template receives the arguments in this order: start date, days-ago
                    // text, program day text.
                    String.format(
                        resRepo.getStr(R.string.msg_historyComment),
                        localeRepo.toHumanDate3(lWorkout.startDateTime),
                        daysAgoStr,
                        programDayStr
                    )
                }
            }

            LandmarkSource.PLANNED -> resRepo.getStr(R.string.wExercise_plannedRemark_msg)
            LandmarkSource.NONE -> null
        }
    }

    /**
     * Returns true at the first pair where exactly one side is a warm-up. For example, if the
     * current effort is the warm-up id and the landmark effort is null, the first check fires.
     */
    private fun isSuperpositionProblemDetected(): Boolean {
        for (diffSetItem in diffSetItems) {
            val currentSet = diffSetItem.diffSet.currentSet
            val landmarkSet = diffSetItem.diffSet.landmarkSet
            // This is `break`, not `continue`: once a pair lacks either set, later pairs are not
            // checked at all.
            if (currentSet == null || landmarkSet == null) break

            // current set is a warm-up, landmark set isn't
            currentSet.effort?.let {
                if (it == Effort.EFFORT_WARMING.id && landmarkSet.effort != Effort.EFFORT_WARMING.id)
                    return true
            }

            // landmark set is a warm-up, current set isn't
            landmarkSet.effort?.let {
                if (it == Effort.EFFORT_WARMING.id && currentSet.effort != Effort.EFFORT_WARMING.id)
                    return true
            }
        }
        return false
    }

    private fun updateCommentSectionFlow() {
        _commentSectionFlow.value = CommentSectionData(
            comment = wExercise.comment,
            landmarkComment = getLandmarkWExercise()?.comment?.let { "$it*" }
        )
    }

    /**
     * The state is read once and used for both flags. Copying needs a root exercise that is in
     * process, overdue or in the other state; moving needs one of the two planned states.
     */
    private fun updateActionsSectionFlow() {
        val wExState = workoutRepo.getWExerciseState(wExercise)
        _actionSectionFlow.value = ActionSectionData(
            isCopyAvailable = isRoot(wExercise)
                && wExState in listOf(
                WExerciseState.WEXERCISE_IN_PROCESS,
                WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE,
                WExerciseState.WEXERCISE_OTHER
            ),
            isMoveAvailable = wExState in listOf(
                WExerciseState.WEXERCISE_PLANNED,
                WExerciseState.WEXERCISE_PLANNED_WITH_SETS
            ),
            isMeasureTimeVisible = wExercise.isMeasureTime
        )
    }

    /**
     * Skips the repository query while all four checks are off and reuses the unfiltered result.
     */
    private fun updatePreviousWExerciseFiltered() {
        previousExerciseFiltered = if (!filterCheckDay && !filterCheckMeasures
            && !filterCheckStrategy && !filterCheckVisualLabel
        ) {
            previousExerciseAny
        } else {
            workoutRepo.getPreviousWExercise(
                wExercise,
                checkDay = filterCheckDay,
                checkMeasures = filterCheckMeasures,
                checkStrategy = filterCheckStrategy,
                checkVisualLabel = filterCheckVisualLabel
            )
        }
    }

    private fun findGlobalRecordsIfNecessary() {
        // Record search runs only in the other or in-process states.
        if (workoutRepo.getWExerciseState(wExercise) !in listOf(
                WExerciseState.WEXERCISE_OTHER,
                WExerciseState.WEXERCISE_IN_PROCESS
            )
        ) return

        // Runs on the Default dispatcher. For an exercise with children it searches records for
        // each child's exercise, whose lookup is asserted non-null.
        viewModelScope.launch(Dispatchers.Default) {
            if (wExercise.hasChild) {
                workoutRepo.getChildWExercises(wExercise).forEach { childWEx ->
                    workoutRepo.findGlobalRecords(thExerciseRepo.getThExercise(childWEx.thExerciseId)!!)
                }
            } else {
                workoutRepo.findGlobalRecords(thExercise)
            }
        }
    }

    /**
     * Emits from a coroutine in `viewModelScope`, so callers do not suspend. The returned Job is
     * ignored by every caller shown.
     */
    private fun command(command: Command): Job {
        return viewModelScope.launch {
            _commandFlow.emit(command)
        }
    }

    fun onInfoSectionClicked() {
        command(Command.NavigateToWExerciseEditScreen(5, wExerciseId))
    }

    fun onImageClicked() {
        // Records the tooltip interaction before navigating.
        tooltipRepo.fixThExInfoClicked()
        command(Command.NavigateToThExerciseScreen(thExercise.id, true, true))
    }

    /**
     * The filtered previous exercise is recomputed first, before any section is rebuilt.
     * Selections are cleared last.
     */
    private fun onFilterParamChanged() {
        updatePreviousWExerciseFiltered()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
        updateCommentSectionFlow()
        updateFilterSectionFlow()
        clearSelectionsAndUpdateActionModeFlow()
    }

    /**
     * Each check toggle flips its flag, saves it under its own preference key and then runs the
     * shared refresh.
     */
    fun onCheckProgramDayClicked() {
        filterCheckDay = !filterCheckDay
        prefRepo.saveBoolean("isCheckProgramDay", filterCheckDay)
        onFilterParamChanged()
    }

    fun onCheckMeasuresClicked() {
        filterCheckMeasures = !filterCheckMeasures
        prefRepo.saveBoolean("isCheckMeasures", filterCheckMeasures)
        onFilterParamChanged()
    }

    fun onCheckStrategyClicked() {
        filterCheckStrategy = !filterCheckStrategy
        prefRepo.saveBoolean("isCheckStrategy", filterCheckStrategy)
        onFilterParamChanged()
    }

    fun onCheckVisualLabelClicked() {
        filterCheckVisualLabel = !filterCheckVisualLabel
        prefRepo.saveBoolean("isCheckVisualLabel", filterCheckVisualLabel)
        onFilterParamChanged()
    }

    fun onAutoSearchClicked() {
        // Dropping the custom entry for this exercise switches the previous source back to
        // automatic search.
        workoutRepo.customPreviousWExercises.remove(wExerciseId)
        onFilterParamChanged()
    }

    fun onHideWarmingUpClicked() {
        // This flag is not saved and does not change the landmark, so only the table and filter
        // sections are refreshed.
        filterHideWarmUpSets = !filterHideWarmUpSets

        updateTableBodySectionFlow()
        updateFilterSectionFlow()
    }

    fun onUnderSetsRemarkClicked() {
        // The history link is active only when the landmark source is PREVIOUS.
        if (filterLandmarkSource != LandmarkSource.PREVIOUS) return
        command(Command.NavigateToHistoryScreen(thExercise.id, null, true))
    }

    fun onCustomLandmarkSelected(landmarkWExerciseId: Long) {
        // Replaces any earlier custom landmark for this exercise in the repository's shared map.
        workoutRepo.customPreviousWExercises[wExerciseId] = landmarkWExerciseId
        onFilterParamChanged()
    }

    fun onChooseCommentClicked() {
        command(
            Command.NavigateToCommentsScreen(
                wExercise.comment,
                5,
                thExercise.id
            )
        )
    }

    /**
     * Picking, clearing and typing a comment all end up in `applyNewComment`.
     */
    fun onCommentSelected(comment: String?) {
        applyNewComment(comment)
    }

    fun onClearCommentClicked() {
        applyNewComment(null)
    }

    fun onCommentClicked() {
        command(Command.ShowCommentDialog(wExercise.comment))
    }

    fun onCommentEnteredInDialog(comment: String?) {
        applyNewComment(comment)
    }

    /**
     * Updates the in-memory exercise, saves to the repository and then refreshes the comment
     * section. Updating memory first means the refresh shows the new comment.
     */
    private fun applyNewComment(comment: String?) {
        wExercise.comment = comment
        workoutRepo.saveWExerciseComment(
            wExerciseId = wExerciseId,
            comment = comment
        )
        updateCommentSectionFlow()
    }

    fun onIntervalTimerClicked() {
        command(Command.NavigateToIntervalTimerScreen(wExerciseId = wExerciseId))
    }

    /**
     * The results button and the previous results menu item both open the same screen.
     */
    fun onResultsButtonClicked() = openResultsScreen()

    fun onMenuPrevResultsClicked() = openResultsScreen()

    /**
     * NONE means no comparison, so `getRemark` returns null for it.
     */
    enum class LandmarkSource {
        NONE, PREVIOUS, PLANNED
    }
}
