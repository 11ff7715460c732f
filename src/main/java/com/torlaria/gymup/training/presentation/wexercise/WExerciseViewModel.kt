/*
 * Backs a screen for one exercise inside a workout: it loads the exercise, its workout, its
 * ThExercise and its previous and planned counterparts from repositories, then pushes per-section
 * UI state into StateFlows. The init block reads filter preferences, loads entities, picks a
 * landmark source and fills every flow. It then subscribes to workout changes, which repeat the
 * load-and-fill cycle. updateEntitiesOrDie must succeed before any flow is built, because
 * wExercise is lateinit. If loading fails, the NavigateBack command is issued and onLoad repeats
 * it. On the first onLoad after a successful load, tooltip checks run once after a short delay.
 */
package com.torlaria.gymup.training.presentation.wexercise

import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import com.torlaria.gymup.wear.domain.WearRepo
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class WExerciseViewModel(
    private val wExerciseId: Long,
    private val fromWorkoutScreen: Boolean,
    private val workoutRepo: WorkoutRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val prefRepo: PrefRepo,
    private val resRepo: ResRepo,
    private val localeRepo: LocaleRepo,
    private val tooltipRepo: TooltipRepo,
    private val analyticRepo: AnalyticRepo,
    private val wearRepo: WearRepo,
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val alarmRepo: AlarmRepo,
    private val themeManager: ThemeManager,
    private val updateAllUseCase: UpdateAllUseCase,
) : BaseViewModel() {

    /**
     * Selects which exercise getLandmarkWExercise returns as the comparison target; NONE makes it
     * return null.
     */
    enum class LandmarkSource { NONE, PREVIOUS, PLANNED }

    /**
     * Assigned only in updateEntitiesOrDie; reading it before a successful load throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var wExercise: WExercise

    // for screen
    private var successInit: Boolean = false
    private var workout: Workout? = null
    private var thExercise: ThExercise? = null

    // last saved
    private var previousExerciseAny: WExercise? = null
    /**
     * Recomputed by updatePreviousWExerciseFiltered on every load; the PREVIOUS landmark uses it
     * only when no custom previous exercise is set.
     */
    private var previousExerciseFiltered: WExercise? = null  // filtered last saved
    private var plannedExercise: WExercise? = null

    // for toolbar
    private val _toolbarSubtitleFlow = MutableStateFlow<String?>(null)
    val toolbarSubtitleFlow = _toolbarSubtitleFlow.asStateFlow()

    // for options menu
    private val _optionsMenuFlow = MutableStateFlow<OptionsMenuData?>(null)
    val optionsMenuFlow = _optionsMenuFlow.asStateFlow()

    // for action mode
    private val _actionModeFlow = MutableStateFlow<ActionModeData?>(null)
    val actionModeFlow = _actionModeFlow.asStateFlow()

    // for info section
    private val _infoSectionFlow = MutableStateFlow<ExerciseSectionData?>(null)
    val infoSectionFlow = _infoSectionFlow.asStateFlow()

    // for table title section
    private val _tableTitleSectionFlow = MutableStateFlow<TableTitleSectionData?>(null)
    val tableTitleSectionFlow = _tableTitleSectionFlow.asStateFlow()

    // for table body section
    private val _tableBodySectionFlow = MutableStateFlow<List<DiffSetItem>?>(null)
    val tableBodySectionFlow = _tableBodySectionFlow.asStateFlow()

    private var diffSetItems: List<DiffSetItem> = listOf()

    // for stat section
    private val _statSectionFlow = MutableStateFlow<StatSectionData?>(null)
    val statSectionFlow = _statSectionFlow.asStateFlow()

    // for filter section
    private val _filterSectionFlow = MutableStateFlow<FilterSectionData?>(null)
    val filterSectionFlow = _filterSectionFlow.asStateFlow()

    // for comment section
    private val _commentSectionFlow = MutableStateFlow<CommentSectionData?>(null)
    val commentsSectionFlow = _commentSectionFlow.asStateFlow()

    // for actions section
    private val _actionSectionFlow = MutableStateFlow<ActionSectionData?>(null)
    val actionsSectionFlow = _actionSectionFlow.asStateFlow()

    /**
     * Unlike the other flags, this one is not read from preferences in init and starts false.
     */
    private var filterHideWarmUpSets = false
    private var filterParamsVisible = false
    private var filterLandmarkSource = LandmarkSource.NONE
    private var filterCheckDay = false
    private var filterCheckMeasures = false
    private var filterCheckVisualLabel = false
    private var filterCheckStrategy = false

    // navigation
    private val _commandFlow = MutableSharedFlow<Command>()
    /**
     * With the default replay of zero, a value emitted while no collector is active is not kept.
     */
    val commandFlow = _commandFlow.asSharedFlow()

    /**
     * Runs in viewModelScope, so the change subscription ends when the ViewModel is cleared.
     */
    private var workoutChangeJob: Job? = null

    private var waitPermissionResultContinuation: Continuation<Boolean>? = null
    private var waitUserAgreeContinuation: Continuation<Boolean>? = null

    private var nextExerciseInSuperset: WExercise? = null
    private var pendingAutoAction: PendingAction? = null

    private enum class PendingAction {
        OPEN_TIMER,
        NEXT_EXERCISE
    }

    /**
     * Converts a pixel dimension to dp and truncates it, e.g. 43.5 px at density 3.0 gives 14.5,
     * stored as 14.0; lazy, so resources are read on first use.
     */
    private val defaultTitleTextSize: Float by lazy {
        (resRepo.getRes().getDimension(R.dimen.font_smaller)
            / resRepo.getRes().displayMetrics.density).toInt().toFloat()
    }

    /**
     * Set in init and cleared by the first onLoad, so the tooltip sequence runs at most once per
     * ViewModel instance.
     */
    private var firstTime = false

    /**
     * Returns null when the map has no entry for this exercise, or when the stored id no longer
     * resolves to an exercise.
     */
    private fun getPreviousExerciseCustom(): WExercise? {
        val customPreviousWExerciseId = workoutRepo.getCustomPreviousWExercises()[wExerciseId]
        return customPreviousWExerciseId?.let { workoutRepo.getWExercise(it) }
    }

    /**
     * A per-exercise override wins; otherwise the default is 1 for metric locales and 3 for
     * others, and the setter stores the value under wExerciseId in the map the repository returns.
     */
    var weightUnit: Int
        get() = workoutRepo.getCustomWExerciseWeightUnits()[wExerciseId]
            ?: if (localeRepo.metricSystem) 1 else 3
        set(value) {
            workoutRepo.getCustomWExerciseWeightUnits()[wExerciseId] = value
        }

    /**
     * Same scheme as weightUnit, with defaults of 13 for metric and 15 otherwise.
     */
    var distanceUnit: Int
        get() = workoutRepo.getCustomWExerciseDistanceUnits()[wExerciseId]
            ?: if (localeRepo.metricSystem) 13 else 15
        set(value) {
            workoutRepo.getCustomWExerciseDistanceUnits()[wExerciseId] = value
        }

    private fun getLandmarkWExercise() = when (filterLandmarkSource) {
        // A custom previous exercise takes priority over the filtered one; the lookup runs twice
        // when it is non-null.
        LandmarkSource.PREVIOUS -> if (getPreviousExerciseCustom() == null) previousExerciseFiltered else getPreviousExerciseCustom()
        LandmarkSource.PLANNED -> plannedExercise
        else -> null
    }

    fun onLoad() {
        if (!successInit) {
            // Repeats the back navigation from a failed load now that the screen is loaded and
            // collecting commands.
            command(Command.NavigateBack)
            return
        }

        if (firstTime) {
            firstTime = false
            makeActionsOnFirstScreenOpening()
        }
    }

    init {
        // init filter
        filterParamsVisible = true
        filterLandmarkSource = LandmarkSource.NONE
        firstTime = true

        // read filters settings
        filterParamsVisible = !prefRepo.getBoolean("isFilterHidden", false)
        filterCheckDay = prefRepo.getBoolean("isCheckProgramDay", false)
        filterCheckMeasures = prefRepo.getBoolean("isCheckMeasures", false)
        filterCheckVisualLabel = prefRepo.getBoolean("isCheckVisualLabel", false)
        filterCheckStrategy = prefRepo.getBoolean("isCheckStrategy", false)

        // On failure, init stops here: the flows stay null and no change subscription is started.
        successInit = updateEntitiesOrDie()
        if (!successInit) {
            return
        }

        findGlobalRecordsIfNecessary()
        // init filterLandmarkSrc
        filterLandmarkSource = when {
            // PLANNED is chosen only when a planned exercise exists and has a last set. For
            // example, a planned exercise with no sets plus an existing previous exercise gives
            // PREVIOUS.
            plannedExercise?.let { workoutRepo.getLastSet(it) } != null -> {
                LandmarkSource.PLANNED
            }

            previousExerciseAny != null -> {
                LandmarkSource.PREVIOUS
            }

            else -> {
                LandmarkSource.NONE
            }
        }
        updateAllFlows()

        // The filter reads the current previous and planned ids on each emission, so it follows
        // reloads. debounce(500) collapses a burst of saves, such as three within 500 ms, into one
        // reload.
        workoutChangeJob = workoutRepo.listenWorkoutChange().filter { savedWExerciseId ->
            wExerciseId == savedWExerciseId || previousExerciseAny?.id == savedWExerciseId || plannedExercise?.id == savedWExerciseId
        }.debounce(500).onEach {
            successInit = updateEntitiesOrDie()
            if (!successInit) {
                return@onEach
            }
            // The previous exercise can vanish after a reload, so PREVIOUS falls back to NONE.
            // PLANNED is left as is, and getLandmarkWExercise then returns a null plannedExercise.
            if (filterLandmarkSource == LandmarkSource.PREVIOUS && previousExerciseAny == null) {
                filterLandmarkSource = LandmarkSource.NONE
            }
            updateAllFlows()
        }.launchIn(viewModelScope)
    }

    /**
     * @return false if can't find entities
     */
    private fun updateEntitiesOrDie(): Boolean {
        // load main entities
        workoutRepo.getWExercise(wExerciseId)?.let { wExercise = it }
            ?: run {
                // On a reload failure, wExercise keeps its earlier value because it is assigned
                // only inside let.
                command(Command.NavigateBack)
                return false
            }
        // The !! makes a missing workout or ThExercise throw a NullPointerException instead of
        // returning false.
        workout = workoutRepo.getWorkout(wExercise.workoutId)!!
        thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!

        // load dependent entities
        previousExerciseAny = workoutRepo.getPreviousWExercise(
            to = wExercise,
            checkSameTemplate = false,
            checkPlannedWE = false,
            checkThEx = false,
            sameIfOneSet = false
        )
        // previousExerciseAny, loaded above with every check disabled, drives the initial PREVIOUS
        // choice and the change filter. The filtered exercise is the one used as a landmark.
        updatePreviousWExerciseFiltered()
        plannedExercise = workoutRepo.getPlannedWExercise(wExercise)
        return true
    }

    /**
     * Rebuilds every section from the entities just loaded; it is called only after
     * updateEntitiesOrDie returns true.
     */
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

    /**
     * After 300 ms, the checks run in order, and the first one that returns true stops the rest.
     * The job is cancelled if the ViewModel is cleared during the delay.
     */
    private fun makeActionsOnFirstScreenOpening() = viewModelScope.launch {
        delay(300)
        if (checkEditTooltip()) {
            return@launch
        }
        if (checkThExInfoTooltip()) {
            return@launch
        }
        if (checkConverterTooltip()) {
            return@launch
        }
    }
}
