/*
 * The view model drives the screen for a single exercise inside a workout. It turns taps on the
 * filter, the unit titles, menu items, the FAB and action-mode buttons into repository writes and
 * Command emissions for navigation, toasts and dialogs. Table rows live in diffSetItems, where
 * each row pairs a current set with a landmark set; handlers replace that list and publish it to
 * _tableBodySectionFlow. Finishing collects new records first, then marks the exercise finished,
 * recalculates workout statistics, and navigates either to the records screen or back.
 */
package com.torlaria.gymup.training.presentation.wexercise

import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.entity.RecordNew
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.WSet
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import com.torlaria.gymup.wear.domain.PushToWearResult
import com.torlaria.gymup.wear.domain.WearRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class WExerciseViewModel(
    private val wExerciseId: Long,
    private val workoutRepo: WorkoutRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val prefRepo: PrefRepo,
    private val resRepo: ResRepo,
    private val tooltipRepo: TooltipRepo,
    private val analyticRepo: AnalyticRepo,
    private val wearRepo: WearRepo,
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val updateAllUseCase: UpdateAllUseCase
) : BaseViewModel() {

    /**
     * These lateinit entities must be assigned before any handler reads them, or Kotlin throws
     * UninitializedPropertyAccessException; onThExerciseAnalogSelected reloads them through
     * updateEntitiesOrDie.
     */
    internal lateinit var wExercise: WExercise
    private lateinit var thExercise: ThExercise
    private lateinit var workout: Workout
    private val _tableBodySectionFlow = MutableStateFlow<List<DiffSetItem>>(emptyList())
    /**
     * Rows are never edited in place: selection changes build a new list via copy and swap it in
     * whole.
     */
    private var diffSetItems = listOf<DiffSetItem>()
    private val _filterSectionFlow = MutableStateFlow<FilterSectionData?>(null)
    /**
     * Kept as the inverse of the persisted "isFilterHidden" preference.
     */
    private var filterParamsVisible: Boolean = true
    /**
     * Chooses which sets rows are compared against; NONE means no landmark comparison.
     */
    private var filterLandmarkSource = LandmarkSource.NONE
    private var filterHideWarmUpSets = false
    private var filterCheckDay: Boolean = true
    private var successInit: Boolean = false

    enum class LandmarkSource {
        NONE, PREVIOUS, PLANNED
    }

    private fun openResultsScreen() {
        // The workout landmark is passed only while filterCheckDay is true; otherwise the results
        // screen receives null.
        val landmarkTime = if (filterCheckDay) workout.landmark else null
        command(Command.NavigateToResultsScreen(thExercise.id, landmarkTime))
    }

    fun onFilterTitleClicked() {
        filterParamsVisible = !filterParamsVisible
        // The stored flag is inverted, e.g. toggling from visible to hidden saves isFilterHidden =
        // true.
        prefRepo.saveBoolean(
            "isFilterHidden", !filterParamsVisible
        )
        // Mutates the already published FilterSectionData object and is skipped when nothing has
        // been published yet; the animation command carries the change to the view.
        _filterSectionFlow.value?.isFilterParamsVisible = filterParamsVisible
        command(Command.AnimateFilterParamsVisible(filterParamsVisible))
    }

    fun onFilterLandmarkCurrentClicked() {
        // Tapping the active source again returns early, so sections aren't rebuilt needlessly;
        // switching to NONE also drops the warm-up filter.
        if (filterLandmarkSource == LandmarkSource.NONE) return
        filterLandmarkSource = LandmarkSource.NONE
        filterHideWarmUpSets = false
        onLandmarkTypeChanged()
    }

    fun onFilterLandmarkPreviousClicked() {
        if (filterLandmarkSource == LandmarkSource.PREVIOUS) return
        filterLandmarkSource = LandmarkSource.PREVIOUS
        onLandmarkTypeChanged()
    }

    fun onFilterLandmarkPlannedClicked() {
        if (filterLandmarkSource == LandmarkSource.PLANNED) return
        filterLandmarkSource = LandmarkSource.PLANNED
        onLandmarkTypeChanged()
    }

    private fun onLandmarkTypeChanged() {
        // Rows can change with the landmark source, so every section is rebuilt and stale
        // selections are cleared last.
        updateTableBodySectionFlow()
        updateStatSectionFlow()
        updateFilterSectionFlow()
        updateCommentSectionFlow()
        clearSelectionsAndUpdateActionModeFlow()
    }

    fun onPlaceholderClicked() {
        command(Command.ShowHintDialog)
    }

    fun onMenuInputFromWatchClicked() {
        analyticRepo.logEvent("wear_inputFromWatch_clicked")
        viewModelScope.launch {
            // Runs in viewModelScope, so the push is cancelled if the view model is cleared before
            // it completes.
            val result = wearRepo.pushWorkoutToWear(
                wExercise, getWeightUnit(), getDistanceUnit()
            )
            when (result) {
                PushToWearResult.Success -> {
                    analyticRepo.logEvent("wear_inputFromWatch_sent")
                }

                is PushToWearResult.Error -> {
                    // The wear error text is embedded in a localized "error with info" string.
                    val msg = resRepo.getRes().getString(R.string.error_withInfo, result.msg)
                    command(Command.ShowToast(msg))
                }
            }
        }
    }

    private fun askFinishIfNecessaryAndFinish() {
        val askAboutFinish = prefRepo.getBoolean(
            "askAboutFinishWorkout", true
        )
        // The dialog appears only when the preference (default true) is on and the workout is
        // still in process; in every other case the exercise is finished immediately, and
        // onUserSubmitFinishInDialog completes the dialog path.
        if (askAboutFinish && workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_IN_PROCESS) {
            // ask user about finish
            command(Command.ShowFinishDialog)
        } else {
            finishWExercise()
        }
    }

    fun onUserSubmitFinishInDialog() {
        finishWExercise()
    }

    private fun finishWExercise() {
        val newRecords = findNewRecords() // found before the wExercise is marked as finished
        workoutRepo.setWExerciseFinished(wExercise, System.currentTimeMillis())
        workoutRepo.calcAndSaveWorkoutStatistic(workout)
        // The async full update is triggered only when this workout is the currently active one.
        activeWorkoutRepo.getActiveWorkout()?.let { activeWorkout ->
            if (activeWorkout.id == workout.id) {
                updateAllUseCase.executeAsync("finish wExercise in active workout")
            }
        }
        command(Command.SetFinishWExerciseResultResult)
        // navigate to records screen or finish
        if (newRecords.isEmpty()) command(Command.NavigateBack)
        else {
            // Records are handed to workoutRepo before navigating to the screen that shows them.
            workoutRepo.setNewRecords(newRecords)
            command(Command.NavigateToRecordsScreen)
        }
    }

    /**
     * Find new records (if exercise has standalone sets or parent superset).
     */
    private fun findNewRecords(): List<RecordNew> {
        val newRecords = mutableListOf<RecordNew>()
        // Records are collected only when the global check covered at least this many workouts,
        // e.g. with the default 5, a check over 4 workouts adds nothing.
        val countOfShowingMsg =
            prefRepo.getInt("defaultWorkoutAmountForShowingRecordMsg", 5)

        // For a superset, each child is checked against its own ThExercise; the !! throws if a
        // child's ThExercise can't be found.
        if (wExercise.hasChild) {   // wExercise is superset
            val childWExercises = workoutRepo.getChildWExercises(wExercise)
            for (child in childWExercises) {
                val childThExercise = thExerciseRepo.getThExercise(child.thExerciseId)!!
                val globalRecordsCheck = workoutRepo.findGlobalRecords(childThExercise)
                if (globalRecordsCheck.checkedWorkoutsAmount >= countOfShowingMsg) {
                    newRecords.addAll(workoutRepo.findNewRecords(child, globalRecordsCheck))
                }
            }
        } else {
            val globalRecordsCheck = workoutRepo.findGlobalRecords(thExercise)
            if (globalRecordsCheck.checkedWorkoutsAmount >= countOfShowingMsg) {
                newRecords.addAll(workoutRepo.findNewRecords(wExercise, globalRecordsCheck))
            }
        }
        return newRecords
    }

    fun onFinishButtonClicked() {
        analyticRepo.logEvent("exercise_finished", "button")
        askFinishIfNecessaryAndFinish()
    }

    fun onMenuFinishClicked() {
        analyticRepo.logEvent("exercise_finished", "menu")
        askFinishIfNecessaryAndFinish()
    }

    fun onFabClicked() {
        // Fill source for the new set: the last row that has a current set wins, otherwise the
        // first row with a landmark set. E.g. rows [done A, done B, planned C] give B, [planned C,
        // planned D] give C, and no rows give null.
        var wSetIdForFill: Long? = null

        if (diffSetItems.isNotEmpty()) {
            var lastDoneSet: WSet? = null
            var firstPlannedSet: WSet? = null
            diffSetItems.forEach {
                if (firstPlannedSet == null && it.diffSet.landmarkSet != null) {
                    firstPlannedSet = it.diffSet.landmarkSet
                }
                if (it.diffSet.currentSet != null) {
                    lastDoneSet = it.diffSet.currentSet
                }
            }
            wSetIdForFill = if (lastDoneSet != null) lastDoneSet?.id else firstPlannedSet?.id
        }
        command(
            Command.NavigateToSetScreen(
                null, wExerciseId, wSetIdForFill, getWeightUnit(), getDistanceUnit()
            )
        )
    }

    fun onSetAdded() {
        updateAllOnSetAction()
        checkAllAutoActionsOnSetAdded()
    }

    /**
     * Handles case when user click on item of table's set to edit it
     */
    fun onSetEditClicked(diffSetItem: DiffSetItem) {
        tooltipRepo.fixEditSetClicked()

        // Only rows with a current set may reach here; a landmark-only row would make the !!
        // throw.
        command(
            Command.NavigateToSetScreen(
                diffSetItem.diffSet.currentSet!!.id, null, null,
                getWeightUnit(), getDistanceUnit()
            )
        )
    }

    fun onThExerciseAnalogSelected(thExerciseId: Long) {
        // The analog is persisted before reloading entities, so the reload reads the new
        // thExerciseId.
        wExercise.thExerciseId = thExerciseId
        workoutRepo.saveWExercise(wExercise)

        successInit = updateEntitiesOrDie() // update thExercise instance

        // update all UI accordingly
        updateInfoSectionFlow()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
        updateFilterSectionFlow()
        updateCommentSectionFlow()
    }

    private fun planAllSets() {
        // Only rows with a landmark set but no current set are added, in row order; lastPlannedSet
        // tells whether anything was added. Statistics are recalculated either way, and when
        // nothing was added only the error toast follows.
        var lastPlannedSet: WSet? = null
        diffSetItems.forEach {
            if (it.diffSet.currentSet == null && it.diffSet.landmarkSet != null) {
                lastPlannedSet = it.diffSet.landmarkSet
                workoutRepo.addSet(wExercise, lastPlannedSet!!)
            }
        }
        workoutRepo.calcAndSaveWExerciseStatistic(wExercise)

        if (lastPlannedSet == null) {
            command(Command.ShowToast(resRepo.getStr(R.string.wExercise_noSetFound_error)))
        } else {
            // update all tables accordingly
            checkActiveEntitiesIfNecessary("plan all sets")
            updateAllOnSetAction()
        }
    }

    /**
     * Fires the async full update only for the active workout; the action text becomes its reason
     * label.
     */
    private fun checkActiveEntitiesIfNecessary(action: String) {
        activeWorkoutRepo.getActiveWorkout()?.let { activeWorkout ->
            if (activeWorkout.id == workout.id) {
                updateAllUseCase.executeAsync("$action (workout is active)")
            }
        }
    }

    private fun updateAllOnSetAction() {
        updateTableBodySectionFlow()
        // Statistics are requeried after the table is rebuilt and before the stat section reads
        // them.
        workoutRepo.requeryWExerciseStat(wExercise)
        updateStatSectionFlow()
        updateFilterSectionFlow()
    }

    fun onPlanAllSetsButtonClicked() {
        analyticRepo.logEvent("exercise_plannedAllSetts", "button")
        planAllSets()
    }

    fun onMenuPlanAllSetsClicked() {
        analyticRepo.logEvent("exercise_plannedAllSetts", "menu")
        planAllSets()
    }

    fun onWeightTitleClicked() {
        tooltipRepo.fixConverterClicked()

        // toggles between the two weight units
        setWeightUnit(
            if (getWeightUnit() == 1)
                3 else 1
        )
        updateTableTitleSectionFlow()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
    }

    fun onDistanceTitleClicked() {
        // toggles between the two distance units
        setDistanceUnit(
            if (getDistanceUnit() == 13)
                15 else 13
        )

        updateTableTitleSectionFlow()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
    }

    fun onMenuOpenWorkoutClicked() {
        command(Command.NavigateToWorkoutScreen(workout.id, Int.MIN_VALUE))
    }

    fun onMenuEquipCfgClicked() {
        command(Command.NavigateToEquipCfgScreen(wExerciseId))
    }

    fun onActionModeEditClicked() {   // edit one of selected sets
        // Only the first selected row is edited; with no selection the handler does nothing.
        val selectedDiffSetItem = diffSetItems.firstOrNull { it.selected } ?: return
        command(
            Command.NavigateToSetScreen(
                selectedDiffSetItem.diffSet.currentSet!!.id, null, null, getWeightUnit(), getDistanceUnit()
            )
        )
        // Selections are cleared after the navigation command so the action mode closes.
        clearSelectionsAndUpdateActionModeFlow()
    }

    fun onActionModeAddAllClicked() {
        // add all selected sets
        val selectedDiffSetItems = diffSetItems.filter { it.selected }
        selectedDiffSetItems.forEach {
            // A row's current set is preferred over its landmark; if a row has neither, the !!
            // throws.
            val wSetForAdd = it.diffSet.currentSet ?: it.diffSet.landmarkSet!!
            workoutRepo.addSet(wExercise, wSetForAdd)
        }
        // Statistics are recalculated once after all sets are added, not per set.
        workoutRepo.calcAndSaveWExerciseStatistic(wExercise)
        clearSelectionsAndUpdateActionModeFlow()
        // update all tables accordingly
        checkActiveEntitiesIfNecessary("add selected sets")
        updateAllOnSetAction()
        // Auto actions run only after tables and stats reflect the added sets, the same order
        // onSetAdded uses.
        checkAllAutoActionsOnSetAdded()
    }

    private fun clearSelectionsAndUpdateActionModeFlow() {
        // Only selected rows are copied with selected = false; unselected rows keep their
        // instances.
        val newDiffSetItems = diffSetItems.map { item ->
            if (item.selected) {
                item.copy(selected = false)
            } else {
                item
            }
        }
        diffSetItems = newDiffSetItems
        // Publishing the new list lets the table drop selection highlights before the action mode
        // is updated.
        _tableBodySectionFlow.value = diffSetItems
        updateActionModeFlow()
    }
}
