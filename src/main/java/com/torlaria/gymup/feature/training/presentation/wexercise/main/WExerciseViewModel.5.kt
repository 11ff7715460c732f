package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.RecordNew
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWorkoutStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.FindGlobalRecordsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.FindNewRecordsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.SetWExerciseFinishedUseCase
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class WExerciseViewModel(
    private val wExerciseId: Long,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val prefProvider: PrefProvider,
    private val resProvider: ResProvider,
    private val tooltipManager: TooltipManager,
    private val analyticManager: AnalyticManager,
    private val activeWorkoutManager: ActiveWorkoutManager,
    private val updateAllUseCase: UpdateAllUseCase,
    private val calcAndSaveWExerciseStatisticUseCase: CalcAndSaveWExerciseStatisticUseCase,
    private val calcAndSaveWorkoutStatisticUseCase: CalcAndSaveWorkoutStatisticUseCase,
    private val setWExerciseFinishedUseCase: SetWExerciseFinishedUseCase,
    private val findNewRecordsUseCase: FindNewRecordsUseCase,
    private val findGlobalRecordsUseCase: FindGlobalRecordsUseCase,
) : BaseViewModel() {
    private lateinit var thExercise: ThExercise
    private lateinit var wExercise: WExercise
    private lateinit var workout: Workout

    private val _actionModeFlow = MutableStateFlow<ActionModeData?>(null)
    val actionModeFlow: StateFlow<ActionModeData?> = _actionModeFlow

    val infoSectionFlow: StateFlow<ExerciseSectionData?> = _infoSectionFlow

    private val _tableBodySectionFlow = MutableStateFlow<List<DiffSetItem>>(emptyList())

    private var diffSetItems: List<DiffSetItem> = emptyList()

    private var successInit: Boolean = false

    private fun finishWExercise() {
        // Records are looked up before the finish time is written and the workout statistics are
        // recalculated, so they are found against the state before this finish.
        val newRecords: List<RecordNew> = findNewRecords()
        setWExerciseFinishedUseCase(wExercise, System.currentTimeMillis())
        calcAndSaveWorkoutStatisticUseCase(workout)
        // A full update runs only when this exercise's workout is the active one.
        activeWorkoutManager.getActiveWorkout()?.takeIf { it.id == workout.id }?.let {
            updateAllUseCase.executeAsync("finish wExercise in active workout")
        }
        // The finish result is sent first, whichever screen is navigated to next.
        command(Command.SetFinishWExerciseResultResult)
        if (newRecords.isEmpty()) {
            command(Command.NavigateBack)
            return
        }
        // The records are stored in workoutRepo before the navigation command is sent.
        workoutRepo.setNewRecords(newRecords)
        command(Command.NavigateToRecordsScreen)
    }

    private fun findNewRecords(): List<RecordNew> {
        val result = mutableListOf<RecordNew>()
        // A record is reported only once at least this many workouts have been checked (5 by
        // default). With 4 checked workouts and the default, nothing is returned.
        val minGymUpWorkouts = prefProvider.getInt("defaultWorkoutAmountForShowingRecordMsg", 5)
        // An exercise with children is checked per child, each against its own ThExercise. The
        // parent's own thExercise is not used then.
        if (wExercise.hasChild) {
            wExerciseRepo.getChildWExercises(wExercise).forEach { child ->
                val dependent = thExerciseRepo.getThExercise(child.thExerciseId)!!
                findGlobalRecordsUseCase(dependent).let { records ->
                    if (records.checkedWorkoutsAmount >= minGymUpWorkouts) {
                        result.addAll(findNewRecordsUseCase(child, records))
                    }
                }
            }
        } else {
            findGlobalRecordsUseCase(thExercise).let { records ->
                if (records.checkedWorkoutsAmount >= minGymUpWorkouts) {
                    result.addAll(findNewRecordsUseCase(wExercise, records))
                }
            }
        }
        return result
    }

    fun onFinishButtonClicked() {
        analyticManager.logEvent("exercise_finished", "button")
        askFinishIfNecessaryAndFinish()
    }

    fun onMenuFinishClicked() {
        analyticManager.logEvent("exercise_finished", "menu")
        askFinishIfNecessaryAndFinish()
    }

    /**
     * The new set is prefilled from the last item that has a current set, else from the first item
     * with a landmark set, else from nothing. For items [landmark A, current B, current C], set C
     * is used.
     */
    fun onFabClicked() {
        var topSetId: Long? = null
        var lastCurrentSet: WSet? = null
        var firstLandmarkSet: WSet? = null
        if (diffSetItems.isNotEmpty()) {
            for (diffSetItem in diffSetItems) {
                if (firstLandmarkSet == null && diffSetItem.diffSet.landmarkSet != null) {
                    firstLandmarkSet = diffSetItem.diffSet.landmarkSet
                }
                if (diffSetItem.diffSet.currentSet != null) {
                    lastCurrentSet = diffSetItem.diffSet.currentSet
                }
            }
            topSetId = lastCurrentSet?.id ?: firstLandmarkSet?.id
        }
        command(
            Command.NavigateToSetScreen(
                wSetId = null,
                wExerciseId = wExerciseId,
                setIdAsPrototype = topSetId,
                weightUnit = weightUnit,
                distanceUnit = distanceUnit,
            )
        )
    }

    fun onSetAdded() {
        updateAllOnSetAction()
        checkAllAutoActionsOnSetAdded()
    }

    fun onSetEditClicked(diffSetItem: DiffSetItem) {
        tooltipManager.fixEditSetClicked()
        command(
            Command.NavigateToSetScreen(
                wSetId = diffSetItem.diffSet.currentSet!!.id,
                wExerciseId = null,
                setIdAsPrototype = null,
                weightUnit = weightUnit,
                distanceUnit = distanceUnit,
            )
        )
    }

    fun onThExerciseAnalogSelected(thExerciseId: Long) {
        wExercise.thExerciseId = thExerciseId
        // The exercise is saved before the entities are reloaded, so the reload sees the new
        // thExerciseId.
        wExerciseRepo.saveWExercise(wExercise)
        successInit = updateEntitiesOrDie()
        updateInfoSectionFlow()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
        updateFilterSectionFlow()
        updateCommentSectionFlow()
    }

    private fun planAllSets() {
        var isSetPlanned = false
        diffSetItems.forEach { diffSetItem: DiffSetItem ->
            if (diffSetItem.diffSet.currentSet == null && diffSetItem.diffSet.landmarkSet != null) {
                isSetPlanned = true
                setRepo.addSet(wExercise, diffSetItem.diffSet.landmarkSet!!)
            }
        }
        // Statistics are recalculated even when nothing was added.
        calcAndSaveWExerciseStatisticUseCase(wExercise)
        // When nothing was planned, only the toast is shown and the sections are not refreshed.
        if (!isSetPlanned) {
            command(Command.ShowToast(resProvider.getStr(R.string.wExercise_noSetFound_error)))
            return
        }
        checkActiveEntitiesIfNecessary("plan all sets")
        updateAllOnSetAction()
    }

    private fun checkActiveEntitiesIfNecessary(whoAdded: String) {
        activeWorkoutManager.getActiveWorkout()?.takeIf { it.id == workout.id }?.let {
            updateAllUseCase.executeAsync("$whoAdded (workout is active)")
        }
    }

    private fun updateAllOnSetAction() {
        updateTableBodySectionFlow()
        wExerciseRepo.requeryWExerciseStat(wExercise)
        updateStatSectionFlow()
        updateFilterSectionFlow()
    }

    fun onPlanAllSetsButtonClicked() {
        analyticManager.logEvent("exercise_plannedAllSetts", "button")
        planAllSets()
    }

    fun onMenuPlanAllSetsClicked() {
        analyticManager.logEvent("exercise_plannedAllSetts", "menu")
        planAllSets()
    }

    fun onWeightTitleClicked() {
        tooltipManager.fixConverterClicked()
        // Toggles between 1 and 3; any other value becomes 1.
        weightUnit = if (weightUnit == 1) 3 else 1
        updateTableTitleSectionFlow()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
    }

    fun onDistanceTitleClicked() {
        // Toggles between 13 and 15; any other value becomes 13.
        distanceUnit = if (distanceUnit == 13) 15 else 13
        updateTableTitleSectionFlow()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
    }

    fun onMenuOpenWorkoutClicked() {
        command(
            Command.NavigateToWorkoutScreen(
                workoutId = workout.id,
                Int.MIN_VALUE,
            )
        )
    }

    fun onMenuEquipCfgClicked() {
        command(
            Command.NavigateToEquipCfgScreen(wExerciseId)
        )
    }

    fun onActionModeEditClicked() {
        // Action-mode edit is enabled only when exactly one selected item has a current set, so
        // the first selected item is that one.
        val diffSetItem = diffSetItems.firstOrNull { it.selected } ?: return
        command(
            Command.NavigateToSetScreen(
                wSetId = diffSetItem.diffSet.currentSet!!.id,
                wExerciseId = null,
                setIdAsPrototype = null,
                weightUnit = weightUnit,
                distanceUnit = distanceUnit,
            )
        )
        clearSelectionsAndUpdateActionModeFlow()
    }

    fun onActionModeAddAllClicked() {
        diffSetItems.filter { it.selected }.forEach {
            // Uses the current set if there is one, else the landmark set. Throws if an item has
            // neither.
            setRepo.addSet(wExercise, (it.diffSet.currentSet ?: it.diffSet.landmarkSet!!))
        }
        // Statistics are saved before the sections are refreshed and the auto actions are checked.
        calcAndSaveWExerciseStatisticUseCase(wExercise)
        clearSelectionsAndUpdateActionModeFlow()
        checkActiveEntitiesIfNecessary("add selected sets")
        updateAllOnSetAction()
        checkAllAutoActionsOnSetAdded()
    }

    private fun clearSelectionsAndUpdateActionModeFlow() {
        // Unselected items are kept as the same instances.
        diffSetItems = diffSetItems.map {
            if (it.selected) {
                it.copy(selected = false)
            } else {
                it
            }
        }
        _tableBodySectionFlow.value = diffSetItems
        updateActionModeFlow()
    }

    fun onActionModeDeleteClicked() {
        // Only selected items that already have a current set are listed for deletion.
        val setDescrList = diffSetItems.filter {
            it.selected && it.diffSet.currentSet != null
        }.map {
            it.diffSet.currentSet?.let { set -> setRepo.getDescription(set) }
        }
        command(Command.ShowDeleteSetsDialog(descrList = setDescrList))
    }

    fun onActionModeDestroyed() {
        clearSelectionsAndUpdateActionModeFlow()
    }

    fun onSetLongClicked(diffSetItem: DiffSetItem) {
        toggleItem(diffSetItem)
    }

    private fun updateActionModeFlow() {
        val selected = diffSetItems.filter { it.selected }
        // An empty selection sets the flow to null.
        if (selected.isEmpty()) {
            _actionModeFlow.value = null
            return
        }
        // True only if every selected item has a current set. For two such items, edit is disabled
        // and add-all is enabled.
        val isAllSetsPlanned = !selected.any { it.diffSet.currentSet == null }
        _actionModeFlow.value = ActionModeData(
            amount = diffSetItems.count { it.selected },
            isEditEnabled = isAllSetsPlanned && selected.count() == 1,
            isAddButtonEnabled = isAllSetsPlanned,
            isAddAllEnabled = isAllSetsPlanned && selected.count() > 1,
            isAddAllVisible = isAllSetsPlanned &&
                    !selected.any { it.diffSet.currentSet?.bindTime == null },
        )
    }

    fun onSetClicked(diffSetItem: DiffSetItem) {
        // While anything is selected, a click toggles the selection instead of opening a new set.
        if (actionModeFlow.value?.amount ?: 0 > 0) {
            toggleItem(diffSetItem)
            return
        }
        command(
            Command.NavigateToSetScreen(
                wSetId = null,
                wExerciseId = wExerciseId,
                setIdAsPrototype = diffSetItem.diffSet.topSet.id,
                weightUnit = weightUnit,
                distanceUnit = distanceUnit,
            )
        )
    }

    private fun toggleItem(diffSetItem: DiffSetItem) {
        diffSetItems = diffSetItems.map {
            // Matches with ==, so every item equal to the given one is toggled.
            if (it == diffSetItem) {
                it.copy(selected = !it.selected)
            } else {
                it
            }
        }
        _tableBodySectionFlow.value = diffSetItems
        updateActionModeFlow()
    }

    /** @return true if show tooltip, else false */
    private fun checkEditTooltip(): Boolean {
        if (!tooltipManager.isNeedEditTooltip()) return false
        // No tooltip while the table is empty, since there is no set to point at.
        if (diffSetItems.isEmpty()) return false
        command(Command.ShowEditTooltip)
        return true
    }

    /** @return true if show tooltip, else false */
    private fun checkThExInfoTooltip(): Boolean {
        if (!tooltipManager.isNeedThExInfoTooltip()) return false
        // The tooltip needs an image in the info section.
        if (infoSectionFlow.value?.image == null) return false
        command(Command.ShowThExerciseInfoTooltip)
        return true
    }
}
