package com.torlaria.gymup.feature.training.presentation.wexercise.main

import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.appcore.ui.model.getBorderColor
import com.torlaria.gymup.appcore.ui.model.getBorderWidth
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.GetLastSetUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetPlannedWExerciseUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetPreviousWExerciseUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
class WExerciseViewModel(
    private val wExerciseId: Long,
    private val fromWorkoutScreen: Boolean,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val prefProvider: PrefProvider,
    private val resProvider: ResProvider,
    private val localeManager: LocaleManager,
    private val themeManager: ThemeManager,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
    private val getPlannedWExerciseUseCase: GetPlannedWExerciseUseCase,
    private val getPreviousWExerciseUseCase: GetPreviousWExerciseUseCase,
    private val getLastSetUseCase: GetLastSetUseCase,
    private val entityResHelper: EntityResHelper,
) : BaseViewModel() {
    internal lateinit var wExercise: WExercise
    internal lateinit var workout: Workout
    private lateinit var thExercise: ThExercise
    private var plannedExercise: WExercise? = null

    /**
     * Previous wExercise, looked up with all filters off.
     */
    private var previousExerciseAny: WExercise? = null

    private var wExerciseChangeJob: Job? = null

    private val _toolbarSubtitleFlow = MutableStateFlow<String?>(null)
    private val _optionsMenuFlow = MutableStateFlow<OptionsMenuData?>(null)
    private val _infoSectionFlow = MutableStateFlow<ExerciseSectionData?>(null)

    private var filterLandmarkSource: LandmarkSource = LandmarkSource.NONE
    private var firstTime = true
    private var successInit = false

    private fun listenEntityChange() {
        workoutRepo.entityActionFlow
            .filter { it.entity.id == workout.id }.debounce(500)
            .onEach { onEntityChanged() }
            .launchIn(viewModelScope)
        // The filter reads the current workout on each emission, so workout must be set before the
        // first event arrives. The job is kept in a field so this one subscription can be handled
        // apart from the other two.
        wExerciseChangeJob = wExerciseRepo.entityActionFlow
            .filter { it.entity.workoutId == workout.id }.debounce(500)
            .onEach { onEntityChanged() }
            .launchIn(viewModelScope)
        setRepo.entityActionFlow
            .filter { it.entity.wExerciseId == wExerciseId }.debounce(500)
            .onEach { onEntityChanged() }
            .launchIn(viewModelScope)
    }

    private fun onEntityChanged() {
        // On failure updateEntitiesOrDie has already sent NavigateBack, so nothing is refreshed.
        successInit = updateEntitiesOrDie()
        if (!successInit) return
        // A PREVIOUS landmark cannot stay selected once no previous exercise exists, so it falls
        // back to NONE.
        if (filterLandmarkSource == LandmarkSource.PREVIOUS && previousExerciseAny == null) {
            filterLandmarkSource = LandmarkSource.NONE
        }
        updateAllFlows()
    }

    fun onLoad() {
        // Init failed (exercise missing), so the screen cannot be shown.
        if (!successInit) {
            command(Command.NavigateBack)
            return
        }
        // Tooltips run only on the first load of this ViewModel instance, not on later reloads.
        if (firstTime) {
            firstTime = false
            makeActionsOnFirstScreenOpening()
        }
    }

    // Shows at most one tooltip, after a short delay.
    private fun makeActionsOnFirstScreenOpening(): Job = viewModelScope.launch {
        delay(300)
        // Each check returns true when it showed a tooltip, which stops the chain, so the earlier
        // checks take priority.
        if (checkEditTooltip()) return@launch
        if (checkThExInfoTooltip()) return@launch
        checkConverterTooltip()
    }

    /**
     * Loads the entities. If the exercise is gone, navigates back and returns false.
     */
    private fun updateEntitiesOrDie(): Boolean {
        wExercise = wExerciseRepo.getWExercise(wExerciseId) ?: run {
            command(Command.NavigateBack)
            return false
        }
        // The workout and template exercise are assumed to exist for any stored exercise; a null
        // here throws.
        workout = workoutRepo.getWorkout(wExercise.workoutId)!!
        thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
        previousExerciseAny = getPreviousWExerciseUseCase(wExercise, false, false, false, false)
        updatePreviousWExerciseFiltered()
        plannedExercise = getPlannedWExerciseUseCase(wExercise)
        return true
    }

    private fun updateAllFlows() {
        updateToolbarSubtitleFlow()
        updateOptionsMenuFlow()
        updateInfoSectionFlow()
        updateTableTitleSectionFlow()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
        updateFilterSectionFlow()
        updateCommentSectionFlow()
        updateActionsSectionFlow()
    }

    private fun updateToolbarSubtitleFlow() {
        val predWExercise = wExerciseRepo.getWExercise(wExercise.parentId)
        val siblings = predWExercise?.let { wExerciseRepo.getChildWExercises(it) }
        // pos is zero-based and is shown one-based; for example index 1 among 3 siblings gives the
        // arguments 2 and 3.
        val pos = siblings?.indexOfFirst { it.id == wExerciseId }
        _toolbarSubtitleFlow.value =
            when {
                // The superset position takes priority over the workout date.
                siblings != null -> // means wExercise is in superset
                    resProvider.getStr(R.string.wExercise_posInSuperset_title, pos!! + 1, siblings.size)

                // Shows the workout date.
                !fromWorkoutScreen -> // opened outside the workout screen: show the workout date
                    localeManager.toHumanDate3(workout.startDateTime)

                else -> null
            }
    }

    private fun updateOptionsMenuFlow() {
        val state = getWExerciseStateUseCase(wExercise)
        val isPlannedState = listOf(WExerciseState.WEXERCISE_PLANNED, WExerciseState.WEXERCISE_PLANNED_WITH_SETS).contains(state)
        val isMeasureTime = wExercise.isMeasureTime
        val hasColorSettings = !fromWorkoutScreen
        // Set changes and repeat are offered only for the root exercise, never for a superset
        // child.
        val hasSetChange = isRoot(wExercise) && listOf(WExerciseState.WEXERCISE_IN_PROCESS, WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE, WExerciseState.WEXERCISE_OTHER).contains(state)
        val hasRepeat = isRoot(wExercise) && state == WExerciseState.WEXERCISE_FINISHED
        _optionsMenuFlow.value =
            OptionsMenuData(
                isPlannedState,
                isMeasureTime,
                hasColorSettings,
                hasSetChange,
                hasRepeat
            )
    }

    private fun updateInfoSectionFlow() {
        val bS = themeManager.getBorderSettings()
        val state = getWExerciseStateUseCase(wExercise)
        // Null when the exercise has no sets yet.
        val lastSetFinishDateTime = getLastSetUseCase(wExercise)?.finishDateTime
        _infoSectionFlow.value =
            ExerciseSectionData(
                MyLib.getDotVal(wExercise.color, thExercise.bestName),
                entityResHelper.getExerciseComplexStrategy(wExercise),
                if (prefProvider.getBoolean("isShowWorkoutsImgs", false)) {
                    null
                } else {
                    thExerciseRepo.getBestThumb(thExercise)
                },
                bS.getBorderColor(thExercise.color),
                bS.getBorderWidth(thExercise.color),
                state,
                lastSetFinishDateTime,
            )
    }

    /**
     * NONE is the initial value and the fallback when the chosen landmark is gone.
     */
    enum class LandmarkSource {
        NONE, PREVIOUS, PLANNED
    }
}
