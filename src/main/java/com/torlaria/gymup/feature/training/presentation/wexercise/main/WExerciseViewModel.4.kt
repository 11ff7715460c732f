package com.torlaria.gymup.feature.training.presentation.wexercise.main

import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.training.domain.usecase.FindGlobalRecordsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetPreviousWExerciseUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import com.torlaria.gymup.feature.wear.domain.PushToWearResult
import com.torlaria.gymup.feature.wear.domain.WearService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class WExerciseViewModel(
    private val wExerciseId: Long,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val prefProvider: PrefProvider,
    private val resProvider: ResProvider,
    private val tooltipManager: TooltipManager,
    private val analyticManager: AnalyticManager,
    private val wearService: WearService,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
    private val getPreviousWExerciseUseCase: GetPreviousWExerciseUseCase,
    private val findGlobalRecordsUseCase: FindGlobalRecordsUseCase
) : BaseViewModel() {

    /**
     * Previous exercise found without filters; reused as the filtered result when no filter is on.
     */
    private var previousExerciseAny: WExercise? = null

    /**
     * Previous exercise matching the active filters; equals [previousExerciseAny]
     * when no filter is on:
     *
     * filterCheckDay = false
     * filterCheckMeasures = false
     * filterCheckStrategy = false
     * filterCheckVisualLabel = false
     */
    private var previousExerciseFiltered: WExercise? = null
    /**
     * These must be assigned before any handler runs; reading an unassigned lateinit property
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var workout: Workout
    private lateinit var thExercise: ThExercise
    private lateinit var wExercise: WExercise
    private val _commandFlow = MutableSharedFlow<Command>()
    /*---------------------       Filters      ----------------------*/
    private val _filterSectionFlow = MutableStateFlow<FilterSectionData?>(null)
    /**
     * Starts visible; onFilterTitleClicked toggles it and saves the inverse.
     */
    private var filterParamsVisible = true
    /**
     * If true, warm-up sets are hidden.
     */
    private var filterHideWarmUpSets: Boolean = false
    /**
     * Source of the sets used as landmark.
     */
    private var filterLandmarkSource: LandmarkSource = LandmarkSource.NONE
    /**
     * If true, the previous exercise is searched with this setting.
     */
    private var filterCheckDay: Boolean = false
    /**
     * If true, the previous exercise is searched with this setting.
     */
    private var filterCheckMeasures: Boolean = false
    /**
     * If true, the previous exercise is searched with this setting.
     */
    private var filterCheckVisualLabel: Boolean = false
    /**
     * If true, the previous exercise is searched with this setting.
     */
    private var filterCheckStrategy: Boolean = false

    enum class LandmarkSource {
        NONE, // do not use landmark
        PREVIOUS, // use previous sets as landmark
        PLANNED // use planned sets as landmark
    }

    /**
     * Find records of the thExercise (or of each child exercise's thExercise).
     */
    private fun findGlobalRecordsIfNecessary() {
        // Records are searched only for the WEXERCISE_OTHER and WEXERCISE_IN_PROCESS states; for
        // any other state nothing is launched.
        val wExerciseState:WExerciseState = getWExerciseStateUseCase(wExercise)
        val calculateThExRecords =
            wExerciseState == WExerciseState.WEXERCISE_OTHER || wExerciseState == WExerciseState.WEXERCISE_IN_PROCESS
        if (!calculateThExRecords) return

        // The search runs off the main thread and is cancelled together with the view model's
        // scope.
        viewModelScope.launch(Dispatchers.Default) {
            if (wExercise.hasChild) {
                // add records for each child exercise
                wExerciseRepo.getChildWExercises(wExercise).forEach {
                    // Throws if a child's thExercise is not found; the failure happens inside the
                    // launched coroutine, not in the caller.
                    val thEx = thExerciseRepo.getThExercise(thExerciseId = it.thExerciseId)!!
                    findGlobalRecordsUseCase(thEx)
                }
            } else {
                findGlobalRecordsUseCase(thExercise = thExercise)
            }
        }
    }

    /**
     * Emitting suspends, so each command gets its own coroutine. With no replay or buffer, a
     * command emitted while nothing collects is dropped.
     */
    private fun command(command: Command) = viewModelScope.launch {
        _commandFlow.emit(command)
    }

    fun onInfoSectionClicked() {
        // 5 is the caller id of this screen
        command(Command.NavigateToWExerciseEditScreen(5, wExerciseId))
    }

    /**
     * Opens the screen of the thExercise.
     */
    fun onImageClicked() {
        tooltipManager.fixThExInfoClicked()
        command(Command.NavigateToThExerciseScreen(
            thExerciseId = thExercise.id,
            isSelectionMode = true,
            isWorkoutRunning = true
        ))
    }

    /**
     * The filtered previous exercise is recomputed before the sections are rebuilt and selections
     * are cleared.
     */
    private fun onFilterParamChanged() {
        updatePreviousWExerciseFiltered()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
        updateCommentSectionFlow()
        updateFilterSectionFlow()
        clearSelectionsAndUpdateActionModeFlow()
    }

    private fun updatePreviousWExerciseFiltered() {
        // With no filter on, the use case is skipped and the unfiltered result is reused.
        previousExerciseFiltered = if (
            filterCheckDay || filterCheckMeasures ||
                    filterCheckStrategy || filterCheckVisualLabel
        ) {
            getPreviousWExerciseUseCase(
                wExercise = wExercise,
                withDay = filterCheckDay,
                withMeasures = filterCheckMeasures,
                withStrategy = filterCheckStrategy,
                withVisualLabel = filterCheckVisualLabel
            )
        } else
            previousExerciseAny
    }

    fun onCheckProgramDayClicked() {
        filterCheckDay = !filterCheckDay
        // Each filter is saved under its own preference key before the results are recomputed.
        prefProvider.saveBoolean("isCheckProgramDay", filterCheckDay)
        onFilterParamChanged()
    }

    fun onCheckMeasuresClicked() {
        filterCheckMeasures = !filterCheckMeasures
        prefProvider.saveBoolean("isCheckMeasures", filterCheckMeasures)
        onFilterParamChanged()
    }

    fun onCheckStrategyClicked() {
        filterCheckStrategy = !filterCheckStrategy
        prefProvider.saveBoolean("isCheckStrategy", filterCheckStrategy)
        onFilterParamChanged()
    }

    fun onCheckVisualLabelClicked() {
        filterCheckVisualLabel = !filterCheckVisualLabel
        prefProvider.saveBoolean("isCheckVisualLabel", filterCheckVisualLabel)
        onFilterParamChanged()
    }

    /**
     * Drops the custom landmark so that the previous [WExercise] is searched automatically.
     */
    fun onAutoSearchClicked() {
        // The map goes from a wExercise id to the id of its user-chosen landmark wExercise.
        val previousCustomWExercises: MutableMap<Long, Long> = wExerciseRepo.getCustomPreviousWExercises()
        previousCustomWExercises.remove(wExerciseId) // remove relation to 'user custom landmark'

        onFilterParamChanged()
    }

    /**
     * Only the table and filter sections depend on this flag, so the previous exercise is not
     * searched again.
     */
    fun onHideWarmingUpClicked() {
        filterHideWarmUpSets = !filterHideWarmUpSets
        updateTableBodySectionFlow()
        updateFilterSectionFlow()
    }

    /**
     * Opens the history of the thExercise when the previous landmark is used.
     */
    fun onUnderSetsRemarkClicked() {
        // The remark opens history only for the PREVIOUS landmark; for the other sources the click
        // does nothing.
        if (filterLandmarkSource != LandmarkSource.PREVIOUS) return
        command(Command.NavigateToHistoryScreen(
            thExerciseId = thExercise.id,
            wExerciseIdDefault = null,
            isSelectionMode = true
        ))
    }

    fun onCustomLandmarkSelected(landmarkWExerciseId: Long) {
        val previousCustomWExercises: MutableMap<Long, Long> = wExerciseRepo.getCustomPreviousWExercises()
        previousCustomWExercises[wExerciseId] = landmarkWExerciseId

        onFilterParamChanged()
    }

    fun onChooseCommentClicked() {
        command(Command.NavigateToCommentsScreen(
            currentComment = wExercise.comment,
            categoryId = 5,
            exerciseId = thExercise.id
        ))
    }

    fun onCommentSelected(comment: String?) { applyNewComment(comment) }

    fun onClearCommentClicked() { applyNewComment(null) }

    fun onCommentClicked() { command(Command.ShowCommentDialog(wExercise.comment)) }

    fun onCommentEnteredInDialog(newComment: String?) { applyNewComment(newComment) }

    private fun applyNewComment(comment: String?) {
        // The in-memory copy is updated before saving so the comment section shows the new value;
        // null clears the comment.
        wExercise.comment = comment
        wExerciseRepo.saveWExerciseComment(wExerciseId, comment)
        updateCommentSectionFlow()
    }

    fun onIntervalTimerClicked() { command(Command.NavigateToIntervalTimerScreen(wExerciseId))}

    fun onResultsButtonClicked() {
        openResultsScreen()
    }
    fun onMenuPrevResultsClicked() {
        openResultsScreen()
    }

    private fun openResultsScreen() {
        // The split day is passed only while the day filter is on; otherwise the results screen
        // gets null.
        val currentSplitDay: String? = if (filterCheckDay) workout.landmark else null
        command(Command.NavigateToResultsScreen(
            thExerciseId = thExercise.id,
            currentSplitDay = currentSplitDay
        ))
    }

    fun onFilterTitleClicked() {
        filterParamsVisible = !filterParamsVisible
        // The preference stores the inverse, so a stored true means the filter params are hidden.
        prefProvider.saveBoolean("isFilterHidden", !filterParamsVisible)
        // Changing a field of the current value does not make the StateFlow emit, so collectors
        // are not notified here; the visible change comes from the command below.
        _filterSectionFlow.value?.filterParamsVisible = filterParamsVisible

        // then filter params UI will show/hide
        command(Command.AnimateFilterParamsVisible(filterParamsVisible))
    }

    /**
     * Switch landmark type to [LandmarkSource.NONE].
     */
    fun onFilterLandmarkCurrentClicked() {
        // Re-selecting the active source returns early, so the sections are not rebuilt and
        // selections are not cleared.
        if (filterLandmarkSource == LandmarkSource.NONE) return
        filterLandmarkSource = LandmarkSource.NONE
        // Leaving a landmark also turns warm-up hiding back off; the PREVIOUS and PLANNED switches
        // keep that setting.
        filterHideWarmUpSets = false
        onLandmarkTypeChanged()
    }

    /**
     * Switch landmark type to [LandmarkSource.PREVIOUS].
     */
    fun onFilterLandmarkPreviousClicked() {
        if (filterLandmarkSource == LandmarkSource.PREVIOUS) return
        filterLandmarkSource = LandmarkSource.PREVIOUS
        onLandmarkTypeChanged()
    }

    /**
     * Switch landmark type to [LandmarkSource.PLANNED].
     */
    fun onFilterLandmarkPlannedClicked() {
        if (filterLandmarkSource == LandmarkSource.PLANNED) return
        filterLandmarkSource = LandmarkSource.PLANNED
        onLandmarkTypeChanged()
    }

    /**
     * Update UI after landmark source changed.
     */
    private fun onLandmarkTypeChanged() {
        updateTableBodySectionFlow()
        updateStatSectionFlow()
        updateFilterSectionFlow()
        updateCommentSectionFlow()
        clearSelectionsAndUpdateActionModeFlow()
    }

    fun onPlaceholderClicked() { command(Command.ShowHintDialog)}

    fun onMenuInputFromWatchClicked() {
        analyticManager.logEvent("wear_inputFromWatch_clicked")
        // The click event is logged before the push, so it is recorded even when the push fails.
        viewModelScope.launch {
            when (val res = wearService.pushWorkoutToWear(wExercise, weightUnit = weightUnit, distanceUnit = distanceUnit)) {
                PushToWearResult.Success -> analyticManager.logEvent("wear_inputFromWatch_sent")
                is PushToWearResult.Error -> command(Command.ShowToast(resProvider.getStr(R.string.error_withInfo, res.msg)))
            }
        }
    }

    private fun askFinishIfNecessaryAndFinish() {
        // ask if necessary
        if (prefProvider.getBoolean("askAboutFinishWorkout", true) &&
            workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_IN_PROCESS) {
            command(Command.ShowFinishDialog)
        } else { // finish without asking
            finishWExercise()
        }
    }

    /**
     * The dialog answer finishes directly, without checking the preference or workout state again.
     */
    fun onUserSubmitFinishInDialog() { finishWExercise() }
}
