/*
 * Drives the screen for a single exercise inside a workout: it loads the exercise, its workout,
 * its exercise type and candidate comparison exercises from the repositories, then fills one
 * StateFlow per screen section. User actions come in through the public on… methods, which change
 * repositories or filter state and then re-run only the section updates that depend on that
 * change. One-off UI work such as navigation, dialogs and toasts is sent through commandFlow. The
 * table rows in diffSetItems are shared state: several section builders, the selection (action
 * mode) handlers and the set-planning methods all read and rewrite it, so it must be rebuilt
 * before anything that reads it. Repository change events are debounced and trigger a full reload.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import android.graphics.drawable.Drawable
import android.text.SpannedString
import android.text.format.DateUtils
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.appcore.ui.model.CheckPermissionResult
import com.torlaria.gymup.appcore.ui.model.getBorderColor
import com.torlaria.gymup.appcore.ui.model.getBorderWidth
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.feature.comment.presentation.CommentsFragment
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.BindType
import com.torlaria.gymup.feature.training.domain.entity.DiffSet
import com.torlaria.gymup.feature.training.domain.entity.Measures
import com.torlaria.gymup.feature.training.domain.entity.RecordNew
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWorkoutStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.FindGlobalRecordsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.FindNewRecordsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetLastSetUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetPlannedWExerciseUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetPreviousWExerciseUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import com.torlaria.gymup.feature.training.domain.usecase.SetWExerciseFinishedUseCase
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import com.torlaria.gymup.feature.wear.domain.PushToWearResult
import com.torlaria.gymup.feature.wear.domain.WearService
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds the state of one exercise screen, identified by wExerciseId. fromWorkoutScreen changes the
 * toolbar subtitle and one options-menu flag. The constructor reads filter preferences and loads
 * data. If the exercise no longer exists, no flows are filled and onLoad later navigates back.
 */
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
    private val tooltipManager: TooltipManager,
    private val analyticManager: AnalyticManager,
    private val wearService: WearService,
    private val activeWorkoutManager: ActiveWorkoutManager,
    private val alarmService: AlarmService,
    private val themeManager: ThemeManager,
    private val updateAllUseCase: UpdateAllUseCase,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
    private val calcAndSaveWExerciseStatisticUseCase: CalcAndSaveWExerciseStatisticUseCase,
    private val getPlannedWExerciseUseCase: GetPlannedWExerciseUseCase,
    private val getPreviousWExerciseUseCase: GetPreviousWExerciseUseCase,
    private val calcAndSaveWorkoutStatisticUseCase: CalcAndSaveWorkoutStatisticUseCase,
    private val getLastSetUseCase: GetLastSetUseCase,
    private val setWExerciseFinishedUseCase: SetWExerciseFinishedUseCase,
    private val findNewRecordsUseCase: FindNewRecordsUseCase,
    private val findGlobalRecordsUseCase: FindGlobalRecordsUseCase,
    private val entityResHelper: EntityResHelper,
) : BaseViewModel() {

    // Reloaded by updateEntitiesOrDie from wExercise.thExerciseId, so it changes after
    // onThExerciseAnalogSelected.
    private lateinit var thExercise: ThExercise
    // Reassigned on every reload. Its id is read inside the entity-change filters, so those
    // filters always compare against the most recently loaded workout.
    lateinit var workout: Workout
    // Previous performance of this exercise that passes the enabled filter checks. It equals
    // previousExerciseAny when no check is enabled. It is used as the comparison exercise only
    // when no custom one is stored.
    private var previousExerciseFiltered: WExercise? = null
    private var previousExerciseAny: WExercise? = null // previous, even if not same strategy/dayNum,...
    // Planned version of this exercise, from getPlannedWExerciseUseCase. It is used when the
    // comparison source is PLANNED.
    private var plannedExercise: WExercise? = null
    // Set just before the next-exercise countdown starts. openNextExerciseOrBack reads it later,
    // so it must stay unchanged until the countdown ends.
    private var nextExerciseInSuperset: WExercise? = null

    // Loaded in updateEntitiesOrDie and replaced on each reload. Code elsewhere that holds an
    // older reference will not see later changes.
    lateinit var wExercise: WExercise
        private set

    // The only subscription kept as a Job, so that onDeleteWExerciseSubmitted can cancel it before
    // deleting the exercise.
    private var wExerciseChangeJob: Job? = null
    // Records which countdown was last offered, so that onAutoActionNotCancelled knows whether to
    // open the timer or move to the next exercise.
    private var pendingAutoAction: PendingAction? = null
    // Held only in memory. It goes back to false when the screen is recreated, and also when the
    // comparison source is switched to NONE.
    private var filterHideWarmUpSets = false
    // Persisted inverted, under the key "isFilterHidden".
    private var filterParamsVisible = true
    private var filterLandmarkSource: LandmarkSource = LandmarkSource.NONE
    private var filterCheckDay = false
    private var filterCheckMeasures = false
    private var filterCheckVisualLabel = false
    private var filterCheckStrategy = false
    // False when the exercise could not be loaded. onLoad checks it to leave the screen.
    private var successInit = false
    private var firstTime = true // first time after opening/recreating

    // Suspended continuations of checkAlarmPermission. The dialog and settings callbacks resume
    // them. A continuation from suspendCoroutine can be resumed only once, because a second resume
    // throws IllegalStateException.
    private var waitPermissionResultContinuation: Continuation<Boolean>? = null
    private var waitUserAgreeContinuation: Continuation<Boolean>? = null

    // Each section has a private mutable flow and a public read-only view. Null means the section
    // has not been built yet.
    private val _toolbarSubtitleFlow = MutableStateFlow<String?>(null)
    val toolbarSubtitleFlow: StateFlow<String?> = _toolbarSubtitleFlow.asStateFlow()
    private val _optionsMenuFlow = MutableStateFlow<OptionsMenuData?>(null)
    val optionsMenuFlow: StateFlow<OptionsMenuData?> = _optionsMenuFlow.asStateFlow()
    private val _actionModeFlow = MutableStateFlow<ActionModeData?>(null)
    val actionModeFlow: StateFlow<ActionModeData?> = _actionModeFlow.asStateFlow()
    private val _infoSectionFlow = MutableStateFlow<ExerciseSectionData?>(null)
    val infoSectionFlow: StateFlow<ExerciseSectionData?> = _infoSectionFlow.asStateFlow()
    private val _tableTitleSectionFlow = MutableStateFlow<TableTitleSectionData?>(null)
    val tableTitleSectionFlow: StateFlow<TableTitleSectionData?> = _tableTitleSectionFlow.asStateFlow()
    private val _tableBodySectionFlow = MutableStateFlow<List<DiffSetItem>?>(null)
    val tableBodySectionFlow: StateFlow<List<DiffSetItem>?> = _tableBodySectionFlow.asStateFlow()
    private val _statSectionFlow = MutableStateFlow<StatSectionData?>(null)
    val statSectionFlow: StateFlow<StatSectionData?> = _statSectionFlow.asStateFlow()
    private val _filterSectionFlow = MutableStateFlow<FilterSectionData?>(null)
    val filterSectionFlow: StateFlow<FilterSectionData?> = _filterSectionFlow.asStateFlow()
    private val _commentSectionFlow = MutableStateFlow<CommentSectionData?>(null)
    val commentsSectionFlow: StateFlow<CommentSectionData?> = _commentSectionFlow.asStateFlow()
    private val _actionSectionFlow = MutableStateFlow<ActionSectionData?>(null)
    val actionsSectionFlow: StateFlow<ActionSectionData?> = _actionSectionFlow.asStateFlow()
    // No replay or buffer is configured, so a command emitted while nothing collects is lost.
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    // Current table rows, including their selection flags. Updating the table body replaces this
    // list with unselected items. toggleItem and clearSelectionsAndUpdateActionModeFlow replace it
    // with copies.
    private var diffSetItems: List<DiffSetItem> = emptyList()

    // Which exercise's sets are shown beside the current sets for comparison: none, a previous
    // performance, or the planned exercise.
    enum class LandmarkSource {
        NONE,
        PREVIOUS,
        PLANNED,
    }

    // Action to run when an auto-action countdown finishes without being cancelled.
    private enum class PendingAction {
        OPEN_TIMER,
        NEXT_EXERCISE,
    }

    // The preferences are read before updateEntitiesOrDie because updatePreviousWExerciseFiltered,
    // called inside it, depends on the filter check flags.
    init {
        filterParamsVisible = !prefProvider.getBoolean("isFilterHidden", false)
        filterCheckDay = prefProvider.getBoolean("isCheckProgramDay", false)
        filterCheckMeasures = prefProvider.getBoolean("isCheckMeasures", false)
        filterCheckVisualLabel = prefProvider.getBoolean("isCheckVisualLabel", false)
        filterCheckStrategy = prefProvider.getBoolean("isCheckStrategy", false)

        // Returns false and queues NavigateBack when the exercise is missing. In that case none of
        // the steps below run.
        successInit = updateEntitiesOrDie()

        if (successInit) {
            findGlobalRecordsIfNecessary()

            // select filterLandmarkSource
            val plannedSet = plannedExercise?.let { getLastSetUseCase(it) }
            // PLANNED is chosen only if the planned exercise actually has a set. For example, a
            // planned exercise with no sets falls back to PREVIOUS when any earlier performance
            // exists, and otherwise to NONE.
            filterLandmarkSource = if (plannedSet != null) LandmarkSource.PLANNED
            else {
                if (previousExerciseAny != null) LandmarkSource.PREVIOUS
                else LandmarkSource.NONE
            }

            // Listening starts only after the first build of all sections. Every later rebuild
            // comes from debounced repository events or from user actions.
            updateAllFlows()
            listenEntityChange()
        }
    }

    /** Returns object WExercise or null  */
    private val previousExerciseCustom get() =
        wExerciseRepo.customPreviousWExercises[wExerciseId]?.let { previousExerciseId ->
            wExerciseRepo.getWExercise(previousExerciseId)
        }

    /**
     * Returns saved value if exists, else the default unit for a metric or imperial system user
     */
    val weightUnit: Int
        get() = wExerciseRepo.customWExerciseWeightUnits[wExerciseId]
            ?: if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_KG else UnitHelper.UNIT_WEIGHT_LB

    // Stored per exercise in the repository's map. The weightUnit getter reads it back on its next
    // access.
    fun setWeightUnit(weightUnit: Int) {
        wExerciseRepo.customWExerciseWeightUnits[wExerciseId] = weightUnit
    }

    /**
     * Returns saved value if exists, else the default unit for a metric or imperial system user
     */
    val distanceUnit: Int
        get() = wExerciseRepo.customWExerciseDistanceUnits[wExerciseId]
            ?: if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_KM
            else UnitHelper.UNIT_DISTANCE_MI

    fun setDistanceUnit(distanceUnit: Int) {
        wExerciseRepo.customWExerciseDistanceUnits[wExerciseId] = distanceUnit
    }

    // Recomputed on each access. For PREVIOUS, a custom exercise the user picked takes priority
    // over the filtered automatic one. For NONE the result is null, which removes comparison rows,
    // the comparison stat line and the comparison comment.
    private val landmarkWExercise get() = when (filterLandmarkSource) {
        LandmarkSource.PREVIOUS -> previousExerciseCustom ?: previousExerciseFiltered
        LandmarkSource.PLANNED -> plannedExercise
        else -> null
    }


    // Three subscriptions: changes to this workout, changes to any exercise of this workout, and
    // changes to sets of this exercise. Each waits 500 ms after the last event, so a burst of
    // saves causes a single reload.
    private fun listenEntityChange() {
        workoutRepo.entityActionFlow
            .filter { it.entity.id == workout.id }.debounce(500)
            .onEach { onEntityChanged() }
            .launchIn(viewModelScope)
        // The filter checks workoutId rather than the exercise id, so edits to sibling exercises
        // in the same workout also trigger a reload.
        wExerciseChangeJob = wExerciseRepo.entityActionFlow
            .filter { it.entity.workoutId == workout.id }.debounce(500)
            .onEach { onEntityChanged() }
            .launchIn(viewModelScope)
        setRepo.entityActionFlow
            .filter { it.entity.wExerciseId == wExerciseId }.debounce(500)
            .onEach { onEntityChanged() }
            .launchIn(viewModelScope)
    }

    // Rebuilds everything from the repositories. If the exercise is gone, updateEntitiesOrDie has
    // already queued NavigateBack.
    private fun onEntityChanged() {
        successInit = updateEntitiesOrDie()
        if (!successInit) return
        // PREVIOUS stays selected only while some earlier performance exists. PLANNED is not
        // re-checked here.
        if (filterLandmarkSource == LandmarkSource.PREVIOUS && previousExerciseAny == null) {
            filterLandmarkSource = LandmarkSource.NONE
        }
        updateAllFlows()
    }

    // Called by the UI when it is ready. The first call after creation may schedule a tooltip.
    // Later calls do nothing unless loading failed.
    fun onLoad() {
        if (!successInit) {
            command(Command.NavigateBack)
            return
        }
        if (firstTime) {
            firstTime = false
            makeActionsOnFirstScreenOpening()
        }
    }

    // Shows at most one tooltip, after a short delay.
    private fun makeActionsOnFirstScreenOpening(): Job = viewModelScope.launch {
        delay(300)
        if (checkEditTooltip()) return@launch
        if (checkThExInfoTooltip()) return@launch
        checkConverterTooltip()
    }

    /**
     * Loads the entities. If the exercise is gone, navigates back and returns false.
     */
    private fun updateEntitiesOrDie(): Boolean {
        // If the exercise is missing, NavigateBack is queued and the lateinit fields keep their
        // old values, or stay uninitialized on the first call.
        wExercise = wExerciseRepo.getWExercise(wExerciseId) ?: run {
            command(Command.NavigateBack)
            return false
        }
        // Both lookups use !!, so a missing workout or exercise type throws a NullPointerException
        // instead of leaving the screen.
        workout = workoutRepo.getWorkout(wExercise.workoutId)!!
        thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
        // All four checks are false, so this finds the most recent earlier performance without any
        // filtering.
        previousExerciseAny = getPreviousWExerciseUseCase(wExercise, false, false, false, false)
        // Must run after previousExerciseAny is set, because it falls back to that value when no
        // check is enabled.
        updatePreviousWExerciseFiltered()
        plannedExercise = getPlannedWExerciseUseCase(wExercise)
        return true
    }

    // Order matters: updateTableBodySectionFlow rebuilds diffSetItems before
    // updateFilterSectionFlow reads it in isSuperpositionProblemDetected.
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

    // Looks up the parent and its children. A non-null sibling list is how the code detects that
    // this exercise is part of a superset.
    private fun updateToolbarSubtitleFlow() {
        val predWExercise = wExerciseRepo.getWExercise(wExercise.parentId)
        val siblings = predWExercise?.let { wExerciseRepo.getChildWExercises(it) }
        val pos = siblings?.indexOfFirst { it.id == wExerciseId }
        _toolbarSubtitleFlow.value =
            when {
                // For the second of three children, indexOfFirst gives 1, so the title receives 2
                // and 3.
                siblings != null -> // means wExercise is in superset
                    resProvider.getStr(R.string.wExercise_posInSuperset_title, pos!! + 1, siblings.size)

                !fromWorkoutScreen -> // opened outside the workout screen: show the workout date
                    localeManager.toHumanDate3(workout.startDateTime)

                else -> null
            }
    }

    // The set-change flag requires a root exercise that is in process, overdue or in another
    // state. The repeat flag requires a root exercise that is finished.
    private fun updateOptionsMenuFlow() {
        val state = getWExerciseStateUseCase(wExercise)
        val isPlannedState = listOf(WExerciseState.WEXERCISE_PLANNED, WExerciseState.WEXERCISE_PLANNED_WITH_SETS).contains(state)
        val isMeasureTime = wExercise.isMeasureTime
        val hasColorSettings = !fromWorkoutScreen
        val hasSetChange = wExercise.isRoot() && listOf(WExerciseState.WEXERCISE_IN_PROCESS, WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE, WExerciseState.WEXERCISE_OTHER).contains(state)
        val hasRepeat = wExercise.isRoot() && state == WExerciseState.WEXERCISE_FINISHED
        // The values are passed by position, so this order must match the OptionsMenuData
        // constructor.
        _optionsMenuFlow.value =
            OptionsMenuData(
                isPlannedState,
                isMeasureTime,
                hasColorSettings,
                hasSetChange,
                hasRepeat
            )
    }

    // Combines the display name, strategy text, optional thumbnail, border styling taken from the
    // exercise type's color, the current state, and the finish time of the last set.
    private fun updateInfoSectionFlow() {
        val bS = themeManager.borderSettings
        val state = getWExerciseStateUseCase(wExercise)
        val lastSetFinishDateTime = getLastSetUseCase(wExercise)?.finishDateTime
        _infoSectionFlow.value =
            ExerciseSectionData(
                MyLib.getDotVal(wExercise.color, thExercise.bestName),
                entityResHelper.getExerciseComplexStrategy(wExercise),
                if (prefProvider.getBoolean("isShowWorkoutsImgs", false)) {
                    // When the "isShowWorkoutsImgs" preference is true, no thumbnail is loaded and
                    // image is null. checkThExInfoTooltip then skips its tooltip.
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

    // The weight and distance column titles include the unit currently chosen for this exercise.
    // Null hides a column, and the time and reps columns are plain visibility flags.
    private fun updateTableTitleSectionFlow() {
        _tableTitleSectionFlow.value = TableTitleSectionData(
            weightText = if (wExercise.isMeasureWeight)
                resProvider.getStr(
                    R.string.title_weight,
                    resProvider.getUnit(weightUnit)
                )
            else
                null,
            distanceText = if (wExercise.isMeasureDistance)
                resProvider.getStr(
                    R.string.title_distance,
                    resProvider.getUnit(distanceUnit)
                )
            else
                null,
            timeVisible = wExercise.isMeasureTime,
            repsVisible = wExercise.isMeasureReps
        )
    }

    // Builds one row per table line. Current sets fill rows 1..n in order, and the comparison
    // exercise's sets are then matched to rows by position. For example, with 2 current sets and 4
    // comparison sets, rows 1 and 2 get comparison sets 1 and 2, and rows 3 and 4 are new rows
    // with no current set.
    private fun updateTableBodySectionFlow() {
        val diffSets = mutableListOf<DiffSet>()

        val sets: List<WSet> = setRepo.getSets(wExerciseId)
        var measureNum = 1
        //  формируем diffSet-ы от сетов текущего упражнения
        sets.forEachIndexed { index, set ->
            if (set.effort == Effort.EFFORT_WARMING.id && filterHideWarmUpSets) return@forEachIndexed  // пропускаем, если скрываем разминочные подходы

            // Writes the display units into the set objects returned by the repository, so each
            // row renders in this exercise's chosen units.
            set.desiredWeightUnit = weightUnit
            set.desiredDistanceUnit = distanceUnit

            // The group shape comes from the neighbours' bindTime in the full list, including
            // warm-up sets that are hidden. For bindTimes [A, A, A, null, B] the results are TOP,
            // CENTER, BOTTOM, no assignment, and ALL. Sets with no bindTime are not assigned a
            // bindType here.
            val curBindTime = set.bindTime
            if (curBindTime != null) {
                val prevBindTime = sets.getOrNull(index - 1)?.bindTime
                val nextBindTime = sets.getOrNull(index + 1)?.bindTime

                set.bindType = if (nextBindTime != curBindTime && prevBindTime != curBindTime) {
                    BindType.ALL
                } else {
                    if (prevBindTime != curBindTime) {
                        BindType.TOP
                    } else {
                        if (nextBindTime != curBindTime) {
                            BindType.BOTTOM
                        } else {
                            BindType.CENTER
                        }
                    }
                }
            }

            // Columns follow the current exercise's measures, even for rows that only hold a
            // comparison set.
            val measures = Measures(
                weight = wExercise.isMeasureWeight,
                distance = wExercise.isMeasureDistance,
                time = wExercise.isMeasureTime,
                reps = wExercise.isMeasureReps
            )

            diffSets += DiffSet(
                currentMeasures = measures,
                currentSet = set,
                landmarkSet = null,
                num = measureNum
            )

            measureNum++
        }

        //  теперь формируем диффы для сетов упражнения-ориентира
        val landmark = landmarkWExercise
        // The comparison rows are rebuilt from the repository each time, so changing the
        // comparison exercise or the filters needs only this method and the other section updates.
        if (landmark != null) {
            val sets: List<WSet> = setRepo.getSets(landmark.id)
            var diffSetIndex = 0
            sets.forEachIndexed { index, set ->
                if (set.effort == Effort.EFFORT_WARMING.id && filterHideWarmUpSets) return@forEachIndexed  // пропускаем, если скрываем разминочные подходы

                set.desiredWeightUnit = weightUnit
                set.desiredDistanceUnit = distanceUnit

                val curBindTime = set.bindTime
                if (curBindTime != null) {
                    val prevBindTime = sets.getOrNull(index - 1)?.bindTime
                    val nextBindTime = sets.getOrNull(index + 1)?.bindTime
                    set.bindType = if (nextBindTime != curBindTime && prevBindTime != curBindTime) {
                        BindType.ALL
                    } else {
                        if (prevBindTime != curBindTime) {
                            BindType.TOP
                        } else {
                            if (nextBindTime != curBindTime) {
                                BindType.BOTTOM
                            } else {
                                BindType.CENTER
                            }
                        }
                    }
                }

                // diffSetIndex counts only the comparison sets that are not skipped. Because
                // hidden warm-ups are skipped in both lists, rows line up by position among the
                // visible sets.
                if (diffSetIndex < diffSets.size) {
                    // Если сет с таким же номером уже есть, то просто добавляем в diffSet сет ориентира.
                    diffSets[diffSetIndex].landmarkSet = set
                } else {
                    // Если сета с таким же номером ещё нет, значит, в текущем упражнении сетов меньше, чем у ориентира.
                    // Поэтому создаём новый diffSet только с заполненным полем landmarkSet.
                    val measures = Measures(
                        weight = wExercise.isMeasureWeight,
                        distance = wExercise.isMeasureDistance,
                        time = wExercise.isMeasureTime,
                        reps = wExercise.isMeasureReps
                    )
                    // num continues from the current sets, so the added rows are numbered after
                    // them.
                    diffSets += DiffSet(
                        currentMeasures = measures,
                        currentSet = null,
                        landmarkSet = set,
                        num = measureNum
                    )
                    measureNum++
                }
                diffSetIndex++
            }
        }

        // оборачиваем в DiffSetItem
        diffSetItems = diffSets.map { DiffSetItem(it) }
        // Each DiffSetItem is created with its default selection state, so rebuilding the table
        // also drops the current selection.
        _tableBodySectionFlow.value = diffSetItems
    }

    // Both stat lines are formatted in this exercise's units, so the current and comparison values
    // can be compared directly.
    private fun updateStatSectionFlow() {
        val landmark = landmarkWExercise
        _statSectionFlow.value = StatSectionData(
            currStat = wExerciseRepo.getWExerciseStatLine(
                wExercise = wExercise,
                weightUnit = weightUnit,
                distanceUnit = distanceUnit,
                needColor = true
            ),
            prevStat = if (landmark != null) {
                wExerciseRepo.getWExerciseStatLine(
                    wExercise = landmark,
                    weightUnit = weightUnit,
                    distanceUnit = distanceUnit,
                    needColor = true
                )
            } else {
                null
            }
        )
    }

    // Most filter checks are offered only for an automatically found previous exercise. A custom
    // exercise the user picked ignores them. The day, strategy and visual-label checks also need a
    // program day, a strategy and a color respectively.
    private fun updateFilterSectionFlow() {

        // The remark under the sets is clickable only for PREVIOUS, which matches the guard in
        // onUnderSetsRemarkClicked.
        val editFilterEnabled = filterLandmarkSource == LandmarkSource.PREVIOUS

        val previousLandmarkSourceAvailable = this.previousExerciseAny != null // есть ли выполненное ранее упражнение
        val plannedLandmarkSourceAvailable = this.plannedExercise != null // есть ли плановое упражнение
        // Hiding warm-ups is offered when there is a comparison exercise and either hiding is
        // already on, or the current rows mix warm-up and work sets across the two sides.
        val hideWarmUpSetsAvailable =
            listOf(LandmarkSource.PREVIOUS, LandmarkSource.PLANNED).contains(filterLandmarkSource)
                    && (filterHideWarmUpSets || isSuperpositionProblemDetected())

        // ориентир подобран автоматически, а не выбран вручную
        val autoLandmark = filterLandmarkSource == LandmarkSource.PREVIOUS && previousExerciseCustom == null

        // check day
        val checkDayAvailable = filterLandmarkSource == LandmarkSource.PREVIOUS
                && previousExerciseCustom == null && workout.dayId != null
        val checkDay = filterCheckDay

        // check strategy
        val checkStrategyAvailable = filterLandmarkSource == LandmarkSource.PREVIOUS
                && previousExerciseCustom == null && wExercise.rule != null
        val checkStrategy = filterCheckStrategy

        // check measures
        val checkMeasuresAvailable = filterLandmarkSource == LandmarkSource.PREVIOUS && previousExerciseCustom == null
        val checkMeasures = filterCheckMeasures

        // check visual label
        val checkVisualLabelAvailable = filterLandmarkSource == LandmarkSource.PREVIOUS
                && previousExerciseCustom == null && wExercise.color != null
        val checkVisualLabel = filterCheckVisualLabel

        // ориентир выбран вручную
        val customLandmark = filterLandmarkSource == LandmarkSource.PREVIOUS && previousExerciseCustom != null

        // dynamic remark string
        val remarkStr = getRemark()

        // dynamic params visibility
        val paramsVisible = filterParamsVisible

        // The values are passed by position, so this order must match the FilterSectionData
        // constructor.
        _filterSectionFlow.value = FilterSectionData(
            paramsVisible,
            filterLandmarkSource,
            previousLandmarkSourceAvailable,
            plannedLandmarkSourceAvailable,
            filterHideWarmUpSets,
            hideWarmUpSetsAvailable,
            autoLandmark,
            checkDay,
            checkDayAvailable,
            checkStrategy,
            checkStrategyAvailable,
            checkMeasures,
            checkMeasuresAvailable,
            checkVisualLabel,
            checkVisualLabelAvailable,
            customLandmark,
            remarkStr,
            editFilterEnabled
        )
    }

    // For PREVIOUS, this describes where the comparison exercise comes from. For PLANNED and NONE
    // it returns a fixed message or no text.
    private fun getRemark(): String? {
        return when (filterLandmarkSource) {
            LandmarkSource.PREVIOUS -> {
                val landmark = landmarkWExercise
                if (landmark == null) {
                    resProvider.getStr(R.string.wExercise_noPreviousResults_msg)
                } else {
                    val prevWorkout = workoutRepo.getWorkout(landmark.workoutId)!!
                    // If the earlier workout has no finish time, the "ago" part becomes an empty
                    // string.
                    val ago = prevWorkout.finishDateTime?.let { finishDateTime ->
                        resProvider.getDaysAgoDescription(
                            workout.startDateTime,
                            finishDateTime
                        )
                    } ?: ""
                    // The program-day label is added only when that workout belongs to a program
                    // day. Otherwise an empty string is used.
                    val fromDay =
                        if (prevWorkout.dayId != null) prevWorkout.landmark else ""

                    // String.format uses the default locale, and the resource text is expected to
                    // have three placeholders in this order.
                    String.format(
                        resProvider.getStr(R.string.msg_historyComment),
                        localeManager.toHumanDate3(prevWorkout.startDateTime),
                        ago,
                        fromDay,
                    )
                }
            }

            LandmarkSource.PLANNED -> {
                resProvider.getStr(R.string.wExercise_plannedRemark_msg)
            }

            LandmarkSource.NONE -> {
                null
            }
        }
    }

    /** Проверка исходных данных для отображения в таблице на предмет наложения нумерации. */
    private fun isSuperpositionProblemDetected(): Boolean {
        // Scans rows from the top and stops at the first row missing either side. Only rows that
        // have both a current set and a comparison set can conflict.
        for (diffSetItem in diffSetItems) {
            val curSet: WSet? = diffSetItem.diffSet.currentSet
            val prevSet: WSet? = diffSetItem.diffSet.landmarkSet
            if (curSet == null || prevSet == null) {
                break
            }
            val curEffort: Int? = curSet.effort
            val prevEffort: Int? = prevSet.effort
            // A row conflicts when exactly one side is a warm-up. For example, a current warm-up
            // shown beside a comparison work set returns true, which offers the hide-warm-ups
            // option.
            if (curEffort == Effort.EFFORT_WARMING.id && prevEffort != Effort.EFFORT_WARMING.id
                || prevEffort == Effort.EFFORT_WARMING.id && curEffort != Effort.EFFORT_WARMING.id
            ) {
                return true
            }
        }
        return false
    }

    private fun updateCommentSectionFlow() {
        // The comparison comment gets a trailing asterisk so that it can be told apart from the
        // user's own comment.
        _commentSectionFlow.value = CommentSectionData(
            currentComment = wExercise.comment,
            previousComment = landmarkWExercise?.comment?.let { "$it*" }
        )
    }

    // The finish button uses the same rule as the set-change flag in the options menu: a root
    // exercise that is in process, overdue or in another state. The plan-all button appears only
    // for planned states.
    private fun updateActionsSectionFlow() {
        val wExerciseState = getWExerciseStateUseCase(wExercise)

        _actionSectionFlow.value = ActionSectionData(
            showFinishButton = wExercise.isRoot() && listOf(
                WExerciseState.WEXERCISE_IN_PROCESS,
                WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE,
                WExerciseState.WEXERCISE_OTHER
            ).contains(wExerciseState),
            showPlanAllSetsButton = listOf(
                WExerciseState.WEXERCISE_PLANNED,
                WExerciseState.WEXERCISE_PLANNED_WITH_SETS
            ).contains(wExerciseState),
            showIntervalTimerButton = wExercise.isMeasureTime
        )
    }

    /**
     * Find records of the thExercise (or of each child exercise's thExercise).
     */
    private fun findGlobalRecordsIfNecessary() {
        // The record search starts only when the exercise is in process or in another state.
        val wExerciseState:WExerciseState = getWExerciseStateUseCase(wExercise)
        val calculateThExRecords =
            wExerciseState == WExerciseState.WEXERCISE_OTHER || wExerciseState == WExerciseState.WEXERCISE_IN_PROCESS
        if (!calculateThExRecords) return

        // Runs off the main thread on Dispatchers.Default. The results are not read here.
        viewModelScope.launch(Dispatchers.Default) {
            if (wExercise.hasChild) {
                // add records for each child exercise
                wExerciseRepo.getChildWExercises(wExercise).forEach {
                    val thEx = thExerciseRepo.getThExercise(thExerciseId = it.thExerciseId)!!
                    findGlobalRecordsUseCase(thEx)
                }
            } else {
                findGlobalRecordsUseCase(thExercise = thExercise)
            }
        }
    }

    // Each command is emitted from its own coroutine in viewModelScope, so callers never suspend.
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
        // Marks the info tooltip as used before navigating.
        tooltipManager.fixThExInfoClicked()
        command(Command.NavigateToThExerciseScreen(
            thExerciseId = thExercise.id,
            selectionMode = true,
            fromQuickView = true
        ))
    }

    // Runs after any change that can alter the comparison exercise: it recomputes the filtered
    // previous exercise, then rebuilds the table, stats, comment and filter, and finally clears
    // the selection because row identity changed.
    private fun onFilterParamChanged() {
        updatePreviousWExerciseFiltered()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
        updateCommentSectionFlow()
        updateFilterSectionFlow()
        clearSelectionsAndUpdateActionModeFlow()
    }

    private fun updatePreviousWExerciseFiltered() {
        // Queries again only when at least one check is enabled. Otherwise it reuses the
        // unfiltered result.
        previousExerciseFiltered = if (
            filterCheckDay || filterCheckMeasures ||
                    filterCheckStrategy || filterCheckVisualLabel
        ) {
            getPreviousWExerciseUseCase(
                wExerciseSrc = wExercise,
                isCheckProgramDay = filterCheckDay,
                isCheckMeasures = filterCheckMeasures,
                isCheckStrategy = filterCheckStrategy,
                isCheckVisualLabel = filterCheckVisualLabel
            )
        } else
            previousExerciseAny
    }

    // Each filter toggle saves its new value right away, so the choice applies to every exercise
    // screen opened later.
    fun onCheckProgramDayClicked() {
        filterCheckDay = !filterCheckDay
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
        // Removing this exercise's entry makes previousExerciseCustom null, so landmarkWExercise
        // falls back to the filtered automatic result.
        val previousCustomWExercises: MutableMap<Long, Long> = wExerciseRepo.customPreviousWExercises
        previousCustomWExercises.remove(wExerciseId) // remove relation to 'user custom landmark'

        onFilterParamChanged()
    }

    // Only the table and the filter are rebuilt, because stats and comments do not depend on
    // warm-up hiding.
    fun onHideWarmingUpClicked() {
        filterHideWarmUpSets = !filterHideWarmUpSets
        updateTableBodySectionFlow()
        updateFilterSectionFlow()
    }

    /**
     * Opens the history of the thExercise when the previous landmark is used.
     */
    fun onUnderSetsRemarkClicked() {
        // The history screen opens without a program-day filter.
        if (filterLandmarkSource != LandmarkSource.PREVIOUS) return
        command(Command.NavigateToHistoryScreen(
            thExerciseId = thExercise.id,
            landmark = null,
            selectionMode = true
        ))
    }

    // Stores the chosen exercise as this exercise's custom comparison in the repository map. It
    // overrides the filters until onAutoSearchClicked removes it.
    fun onCustomLandmarkSelected(landmarkWExerciseId: Long) {
        val previousCustomWExercises: MutableMap<Long, Long> = wExerciseRepo.customPreviousWExercises
        previousCustomWExercises[wExerciseId] = landmarkWExerciseId

        onFilterParamChanged()
    }

    fun onChooseCommentClicked() {
        command(Command.NavigateToCommentsScreen(
            originalComment = wExercise.comment,
            type = CommentsFragment.TYPE_WEXERCISE_COMMENT,
            thExerciseId = thExercise.id
        ))
    }

    fun onCommentSelected(comment: String?) { applyNewComment(comment) }

    fun onClearCommentClicked() { applyNewComment(null) }

    fun onCommentClicked() { command(Command.ShowCommentDialog(wExercise.comment)) }

    fun onCommentEnteredInDialog(newComment: String?) { applyNewComment(newComment) }

    // Updates the in-memory exercise so that the comment section shows the new text without a
    // reload, then saves it.
    private fun applyNewComment(comment: String?) {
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
        // The workout's program-day label is passed to the results screen only when the day check
        // is on, so the results are limited to that day.
        val currentSplitDay: String? = if (filterCheckDay) workout.landmark else null
        command(Command.NavigateToResultsScreen(
            thExerciseId = thExercise.id,
            landmark = currentSplitDay
        ))
    }

    fun onFilterTitleClicked() {
        filterParamsVisible = !filterParamsVisible
        // The preference stores the hidden state, which is the inverse of filterParamsVisible.
        prefProvider.saveBoolean("isFilterHidden", !filterParamsVisible)
        // Mutates the current FilterSectionData in place. No new value is emitted because the flow
        // still holds the same object, so the UI relies on the command below to animate.
        _filterSectionFlow.value?.filterParamsVisible = filterParamsVisible

        // then filter params UI will show/hide
        command(Command.AnimateFilterParamsVisible(filterParamsVisible))
    }

    /**
     * Switch landmark type to [LandmarkSource.NONE].
     */
    fun onFilterLandmarkCurrentClicked() {
        // Clicking the source that is already selected does nothing.
        if (filterLandmarkSource == LandmarkSource.NONE) return
        filterLandmarkSource = LandmarkSource.NONE
        // Warm-up hiding is meaningful only with a comparison exercise, so it is turned off
        // together with it.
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
        // Same rebuild as for a filter change, except that previousExerciseFiltered is not
        // recomputed, because the filters themselves did not change.
        updateTableBodySectionFlow()
        updateStatSectionFlow()
        updateFilterSectionFlow()
        updateCommentSectionFlow()
        clearSelectionsAndUpdateActionModeFlow()
    }

    fun onPlaceholderClicked() { command(Command.ShowHintDialog)}

    fun onMenuInputFromWatchClicked() {
        analyticManager.logEvent("wear_inputFromWatch_clicked")
        viewModelScope.launch {
            // Sends the exercise to the watch in the screen's units. Success is only logged. An
            // error shows a toast with its message, or an empty string if there is none.
            when (val res = wearService.pushWorkoutToWear(wExercise, weightUnit = weightUnit, distanceUnit = distanceUnit)) {
                PushToWearResult.Success -> analyticManager.logEvent("wear_inputFromWatch_sent")
                is PushToWearResult.Error -> command(Command.ShowToast(resProvider.getStr(R.string.error_withInfo, res.msg.orEmpty())))
            }
        }
    }

    // A confirmation dialog is shown only when the "askAboutFinishWorkout" preference (true by
    // default) is on and the workout is in process. If the user confirms, the answer comes back
    // through onUserSubmitFinishInDialog.
    private fun askFinishIfNecessaryAndFinish() {
        // ask if necessary
        if (prefProvider.getBoolean("askAboutFinishWorkout", true) &&
            workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_IN_PROCESS) {
            command(Command.ShowFinishDialog)
        } else { // finish without asking
            finishWExercise()
        }
    }

    fun onUserSubmitFinishInDialog() { finishWExercise() }

    // Order: find new records, mark the exercise finished with the current time, update the
    // workout statistics, refresh the active workout if it is this one, report the result, then
    // leave the screen.
    private fun finishWExercise() {
        val newRecords: List<RecordNew> = findNewRecords()
        setWExerciseFinishedUseCase(wExercise, System.currentTimeMillis())
        calcAndSaveWorkoutStatisticUseCase(workout)
        // The background refresh runs only when the active workout is this workout.
        activeWorkoutManager.activeWorkout?.takeIf { it.id == workout.id }?.let {
            updateAllUseCase.executeAsync("finish wExercise in active workout")
        }
        command(Command.SetFinishWExerciseResultResult)
        if (newRecords.isEmpty()) {
            command(Command.NavigateBack)
            return
        }
        // The records are handed to the records screen through the repository before navigation is
        // requested.
        workoutRepo.newRecords = newRecords
        command(Command.NavigateToRecordsScreen)
    }

    // Records are reported only when enough workouts were checked. With the preference at its
    // default of 5, a history of 4 checked workouts reports nothing.
    private fun findNewRecords(): List<RecordNew> {
        val result = mutableListOf<RecordNew>()
        val minGymUpWorkouts = prefProvider.getInt("defaultWorkoutAmountForShowingRecordMsg", 5)
        // For a superset parent, each child is checked against the records of its own exercise
        // type, and the results are combined.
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

    // Picks a pattern for the new set: the last row that has a current set, otherwise the first
    // row with a comparison set. For rows [cur1/land1, cur2/land2, -/land3] the pattern is cur2.
    // With only comparison rows it is land1, and with no rows it is null.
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
                setId = null,
                wExerciseId = wExerciseId,
                patternSetId = topSetId,
                weightUnit = weightUnit,
                distanceUnit = distanceUnit,
            )
        )
    }

    // Called after a set was added elsewhere. It refreshes the table, stats and filter, then runs
    // the auto actions.
    fun onSetAdded() {
        updateAllOnSetAction()
        checkAllAutoActionsOnSetAdded()
    }

    // Requires a row with a current set. A row that holds only a comparison set throws here.
    fun onSetEditClicked(diffSetItem: DiffSetItem) {
        tooltipManager.fixEditSetClicked()
        command(
            Command.NavigateToSetScreen(
                setId = diffSetItem.diffSet.currentSet!!.id,
                wExerciseId = null,
                patternSetId = null,
                weightUnit = weightUnit,
                distanceUnit = distanceUnit,
            )
        )
    }

    // The new exercise type id is saved first, so that updateEntitiesOrDie reloads thExercise for
    // it. The options menu, subtitle and actions are not rebuilt.
    fun onThExerciseAnalogSelected(thExerciseId: Long) {
        wExercise.thExerciseId = thExerciseId
        wExerciseRepo.saveWExercise(wExercise)
        successInit = updateEntitiesOrDie()
        updateInfoSectionFlow()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
        updateFilterSectionFlow()
        updateCommentSectionFlow()
    }

    // Copies every comparison set that has no current counterpart into this exercise.
    private fun planAllSets() {
        var isSetPlanned = false
        diffSetItems.forEach { diffSetItem: DiffSetItem ->
            if (diffSetItem.diffSet.currentSet == null && diffSetItem.diffSet.landmarkSet != null) {
                isSetPlanned = true
                // Adds in row order, so the planned sets keep the comparison exercise's sequence.
                setRepo.addSet(wExercise, diffSetItem.diffSet.landmarkSet!!)
            }
        }
        // Statistics are recalculated even when nothing was added. In that case a toast is shown
        // and the table is not refreshed.
        calcAndSaveWExerciseStatisticUseCase(wExercise)
        if (!isSetPlanned) {
            command(Command.ShowToast(resProvider.getStr(R.string.wExercise_noSetFound_error)))
            return
        }
        checkActiveEntitiesIfNecessary("plan all sets")
        updateAllOnSetAction()
    }

    // whoAdded is only a label passed to the update. The update runs only when the active workout
    // is this workout.
    private fun checkActiveEntitiesIfNecessary(whoAdded: String) {
        activeWorkoutManager.activeWorkout?.takeIf { it.id == workout.id }?.let {
            updateAllUseCase.executeAsync("$whoAdded (workout is active)")
        }
    }

    // Statistics are re-queried before the stat section is built, so the new values appear in it.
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
        // Toggles between UNIT_WEIGHT_KG and UNIT_WEIGHT_LB; any other value becomes
        // UNIT_WEIGHT_KG.
        setWeightUnit(if (weightUnit == UnitHelper.UNIT_WEIGHT_KG) UnitHelper.UNIT_WEIGHT_LB else UnitHelper.UNIT_WEIGHT_KG)
        // A unit change affects column titles, row values and stat lines, so all three are
        // rebuilt.
        updateTableTitleSectionFlow()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
    }

    fun onDistanceTitleClicked() {
        // Toggles between UNIT_DISTANCE_KM and UNIT_DISTANCE_MI; any other value becomes
        // UNIT_DISTANCE_KM.
        setDistanceUnit(if (distanceUnit == UnitHelper.UNIT_DISTANCE_KM) UnitHelper.UNIT_DISTANCE_MI else UnitHelper.UNIT_DISTANCE_KM)
        updateTableTitleSectionFlow()
        updateTableBodySectionFlow()
        updateStatSectionFlow()
    }

    fun onMenuOpenWorkoutClicked() {
        // The second argument is passed to actionOnStart as it stands.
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
        // Opens the first selected row. editVisible in updateActionModeFlow ensures that exactly
        // one row, with a current set, is selected.
        val diffSetItem = diffSetItems.firstOrNull { it.selected } ?: return
        command(
            Command.NavigateToSetScreen(
                setId = diffSetItem.diffSet.currentSet!!.id,
                wExerciseId = null,
                patternSetId = null,
                weightUnit = weightUnit,
                distanceUnit = distanceUnit,
            )
        )
        clearSelectionsAndUpdateActionModeFlow()
    }

    fun onActionModeAddAllClicked() {
        diffSetItems.filter { it.selected }.forEach {
            // Rows with a current set add a copy of it. Rows with only a comparison set add that
            // set. Every selected row has at least one of the two.
            setRepo.addSet(wExercise, (it.diffSet.currentSet ?: it.diffSet.landmarkSet!!))
        }
        calcAndSaveWExerciseStatisticUseCase(wExercise)
        clearSelectionsAndUpdateActionModeFlow()
        checkActiveEntitiesIfNecessary("add selected sets")
        updateAllOnSetAction()
        checkAllAutoActionsOnSetAdded()
    }

    // Copies only the selected items, emits the new list, and rebuilds the action mode, which
    // becomes null and closes it.
    private fun clearSelectionsAndUpdateActionModeFlow() {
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

    // Only collects descriptions for the dialog. Deletion happens in onDeleteSetsSubmitted, which
    // reads the same selection, so the selection must be kept until then.
    fun onActionModeDeleteClicked() {
        val setDescrList = diffSetItems.filter {
            it.selected && it.diffSet.currentSet != null
        }.mapNotNull {
            it.diffSet.currentSet?.let { set -> setRepo.getDescription(set) }
        }
        command(Command.ShowDeleteSetsDialog(descriptions = setDescrList))
    }

    fun onActionModeDestroyed() {
        clearSelectionsAndUpdateActionModeFlow()
    }

    fun onSetLongClicked(diffSetItem: DiffSetItem) {
        toggleItem(diffSetItem)
    }

    // Null means no selection, which hides the action mode. Edit, delete, bind and unbind are all
    // offered only when every selected row has a current set.
    private fun updateActionModeFlow() {
        val selected = diffSetItems.filter { it.selected }
        if (selected.isEmpty()) {
            _actionModeFlow.value = null
            return
        }
        // For example, selecting two rows that both have current sets and a bindTime shows delete,
        // bind and unbind, but not edit.
        val isAllSetsPlanned = !selected.any { it.diffSet.currentSet == null }
        _actionModeFlow.value = ActionModeData(
            amount = diffSetItems.count { it.selected },
            editVisible = isAllSetsPlanned && selected.count() == 1,
            deleteVisible = isAllSetsPlanned,
            bindVisible = isAllSetsPlanned && selected.count() > 1,
            unbindVisible = isAllSetsPlanned &&
                    !selected.any { it.diffSet.currentSet?.bindTime == null },
        )
    }

    fun onSetClicked(diffSetItem: DiffSetItem) {
        // While any row is selected, a click changes that row's selection instead of opening the
        // set screen.
        if (actionModeFlow.value?.amount ?: 0 > 0) {
            toggleItem(diffSetItem)
            return
        }
        command(
            Command.NavigateToSetScreen(
                setId = null,
                wExerciseId = wExerciseId,
                patternSetId = diffSetItem.diffSet.topSet.id,
                weightUnit = weightUnit,
                distanceUnit = distanceUnit,
            )
        )
    }

    // Matches rows by data-class equality, so any row equal to the clicked one is toggled.
    private fun toggleItem(diffSetItem: DiffSetItem) {
        diffSetItems = diffSetItems.map {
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
        // Shown only when there are rows for the tooltip to point at.
        if (!tooltipManager.isNeedEditTooltip()) return false
        if (diffSetItems.isEmpty()) return false
        command(Command.ShowEditTooltip)
        return true
    }

    /** @return true if show tooltip, else false */
    private fun checkThExInfoTooltip(): Boolean {
        if (!tooltipManager.isNeedThExInfoTooltip()) return false
        // Shown only when the info section has a thumbnail.
        if (infoSectionFlow.value?.image == null) return false
        command(Command.ShowThExerciseInfoTooltip)
        return true
    }

    fun onActionModeBindClicked() {
        // All selected current sets get the same timestamp as bindTime. The table rebuild then
        // gives them their TOP, CENTER and BOTTOM shapes.
        val time = System.currentTimeMillis()
        diffSetItems
            .filter { item -> item.selected && (item.diffSet.currentSet != null) }
            .forEach { item ->
                item.diffSet.currentSet!!.bindTime = time
                setRepo.saveSet(item.diffSet.currentSet!!)
            }
        clearSelectionsAndUpdateActionModeFlow()
        // Rebuilt after clearing the selection so that the new bind shapes are shown.
        updateTableBodySectionFlow()
    }

    // Setting bindTime to null removes the selected sets from their group. Neighbours that remain
    // in the group get new shapes on the rebuild.
    fun onActionModeUnbindClicked() {
        diffSetItems
            .filter { item -> item.selected && (item.diffSet.currentSet != null) }
            .forEach { item ->
                item.diffSet.currentSet!!.bindTime = null
                setRepo.saveSet(item.diffSet.currentSet!!)
            }
        clearSelectionsAndUpdateActionModeFlow()
        updateTableBodySectionFlow()
    }

    private fun checkConverterTooltip(): Boolean {
        if (!tooltipManager.isNeedConverterTooltip()) return false
        // Shown only when the weight column is visible.
        if (tableTitleSectionFlow.value?.weightText == null) return false
        command(Command.ShowConverterTooltip)
        return true
    }

    private fun checkAllAutoActionsOnSetAdded() {
        // Auto actions run only while the exercise is in process.
        if (getWExerciseStateUseCase(wExercise) != WExerciseState.WEXERCISE_IN_PROCESS) return

        viewModelScope.launch {
            // Waits, possibly through two screens, for the alarm permission flow. The result is
            // only logged and does not block the actions below.
            val checkResult = checkAlarmPermission()
            Timber.i("checkPermissionResult=$checkResult")

            // A root exercise moves to the timer. A superset child moves to the next exercise of
            // the circuit.
            if (wExercise.isRoot()) {
                autoOpenTimerIfNecessary()
            } else {
                autoOpenNextSupersetExerciseIfNecessary()
            }
        }
    }

    // Resolves through the first case that applies: exact alarms already possible, requests
    // disabled in settings, asked within the last day, user declined the explanation, or the
    // system settings result.
    private suspend fun checkAlarmPermission(): CheckPermissionResult {
        if (alarmService.isExactAlarmPossible()) return CheckPermissionResult(
            granted = true,
            userInteracted = false,
            reason = "Already granted"
        )

        val isRequestDisabled = prefProvider.getBoolean("disableAlarmRequest", false)
        if (isRequestDisabled) {
            return CheckPermissionResult(
                granted = false,
                userInteracted = false,
                reason = "Auto request is denied by settings"
            )
        }

        val lastRequestMillis = alarmService.alarmPermissionSuggestionTime
        val diffToNow = lastRequestMillis.diffToNow()
        // The check stops here while the value from diffToNow is below DateUtils.DAY_IN_MILLIS.
        if (diffToNow < DateUtils.DAY_IN_MILLIS) return CheckPermissionResult(
            granted = false,
            userInteracted = false,
            reason = "Cooldown yet"
        )

        // The time is stored before the dialog is shown, so the one-day cooldown applies whatever
        // the user answers.
        alarmService.alarmPermissionSuggestionTime = System.currentTimeMillis()

        // Suspends until one of the alarm permission dialog callbacks resumes this continuation
        // with the user's choice.
        val userAgreeToRequestPermission = suspendCoroutine {
            waitUserAgreeContinuation = it
            command(Command.ShowExplainAlarmPermissionDialog)
        }
        if (!userAgreeToRequestPermission) {
            return CheckPermissionResult(
                granted = false,
                userInteracted = true,
                reason = "User refused in internal dialog"
            )
        }

        // Suspends until onRequestAlarmPermissionThroughAppSettingsResult resumes it with the
        // system's current state.
        val permissionResult = suspendCoroutine {
            waitPermissionResultContinuation = it
            command(Command.OpenAlarmPermissionScreen)
        }
        return CheckPermissionResult(
            granted = permissionResult,
            userInteracted = true,
            reason = if (permissionResult) "Granted in app settings"
            else "User refused in app settings"
        )
    }

    // The "isAutoForwardSuperset" preference is true by default. A delay of 0 moves on at once.
    // Otherwise a countdown is offered, and when it is not cancelled, onAutoActionNotCancelled
    // continues it.
    private fun autoOpenNextSupersetExerciseIfNecessary() {
        if (!prefProvider.getBoolean("isAutoForwardSuperset", true)) return

        // Looked up before the countdown, so the message can tell whether the circuit continues or
        // ends.
        nextExerciseInSuperset = wExerciseRepo.getNextWExerciseInCircuit(wExercise)

        val delayInSec = prefProvider.getInt("autoForwardSupersetDelay", 1)
        if (delayInSec == 0) {
            openNextExerciseOrBack()
            return
        }

        pendingAutoAction = PendingAction.NEXT_EXERCISE
        command(
            Command.SuggestAutoActionWithCountdown(
                msg = resProvider.getStr(
                    if (nextExerciseInSuperset == null) R.string.exercise_finishCircuit_msg
                    else R.string.exercise_autoforward_msg
                ),
                delayInSec = delayInSec
            )
        )
    }

    // When there is a next exercise, this screen is opened again for it. Otherwise the end of the
    // circuit is reported and the screen closes.
    private fun openNextExerciseOrBack() {
        nextExerciseInSuperset?.let {
            command(Command.NavigateToSelf(it.id))
        } ?: run {
            command(Command.SetFinishCircuitResult)
            command(Command.NavigateBack)
        }
    }

    // The "isAutoForwardToTimer" preference is false by default, and its delay defaults to 2
    // seconds. A delay of 0 opens the timer without a countdown.
    private fun autoOpenTimerIfNecessary() {
        if (!wExercise.isRoot()) return

        // Checked again because the state may change while the permission dialogs are open.
        if (getWExerciseStateUseCase(wExercise) != WExerciseState.WEXERCISE_IN_PROCESS) return

        if (!prefProvider.getBoolean("isAutoForwardToTimer", false)) return

        val timerOpeningDelay = prefProvider.getInt("autoForwardToTimerDelay", 2)
        if (timerOpeningDelay == 0) {
            command(Command.OpenTimerActivity)
            return
        }

        pendingAutoAction = PendingAction.OPEN_TIMER
        command(
            Command.SuggestAutoActionWithCountdown(
                msg = resProvider.getStr(R.string.timer_autoOpening_msg),
                delayInSec = timerOpeningDelay
            )
        )
    }

    fun onMenuDeleteClicked() {
        val descriptionList = listOf(entityResHelper.getDescription(wExercise))
        command(Command.ShowDeleteWExerciseDialog(descriptionList))
    }

    // The exercise subscription is cancelled first, so that the deletion of this exercise does not
    // reload it and queue a second NavigateBack.
    fun onDeleteWExerciseSubmitted() {
        wExerciseChangeJob?.cancel()
        wExerciseRepo.deleteWExercise(wExercise)
        checkActiveEntitiesIfNecessary("delete wExercise")
        command(Command.NavigateBack)
    }

    // Clearing finishDateTime in memory lets the state use case see the exercise as unfinished, so
    // the menu and action buttons update without a reload.
    fun onMenuUnfinishClicked() {
        wExerciseRepo.setWExerciseUnfinished(wExercise)
        checkActiveEntitiesIfNecessary("unfinish wExercise")
        wExercise.finishDateTime = null
        updateOptionsMenuFlow()
        updateActionsSectionFlow()
    }

    // Only rows with a current set are deleted. The rebuild in updateAllOnSetAction makes new,
    // unselected items, and clearing afterwards closes the action mode.
    fun onDeleteSetsSubmitted() {
        diffSetItems
            .filter { item -> item.selected && item.diffSet.currentSet != null }
            .forEach { item ->
                setRepo.deleteSet(item.diffSet.currentSet!!)
            }

        calcAndSaveWExerciseStatisticUseCase(wExercise)
        checkActiveEntitiesIfNecessary("delete selected set")
        updateAllOnSetAction()
        clearSelectionsAndUpdateActionModeFlow()
    }

    // Runs whichever action was last offered. With null, no countdown was offered and nothing
    // happens.
    fun onAutoActionNotCancelled() {
        when(pendingAutoAction) {
            PendingAction.OPEN_TIMER -> command(Command.OpenTimerActivity)
            PendingAction.NEXT_EXERCISE -> openNextExerciseOrBack()
            null -> Unit
        }
    }

    // Each of the three dialog callbacks resumes the waiting explanation step of
    // checkAlarmPermission. Only the positive one continues to the system settings.
    fun onAlarmPermissionDialogPositiveClicked() {
        waitUserAgreeContinuation?.resume(true)
    }

    fun onAlarmPermissionDialogNegativeClicked() {
        waitUserAgreeContinuation?.resume(false)
    }

    fun onAlarmPermissionDialogCancelled() {
        waitUserAgreeContinuation?.resume(false)
    }

    // Reads the real system state instead of trusting the screen's result, then resumes the
    // settings step.
    fun onRequestAlarmPermissionThroughAppSettingsResult() {
        val permissionGranted = alarmService.isExactAlarmPossible()
        waitPermissionResultContinuation?.resume(permissionGranted)
    }

    // One-off instructions for the UI, sent through commandFlow. The data objects carry no
    // payload.
    sealed class Command {
        data class NavigateToSelf(val wExerciseId: Long) : Command()
        data object NavigateBack : Command()
        data class NavigateToResultsScreen(val thExerciseId: Long, val landmark: String?) : Command()
        data class NavigateToHistoryScreen(val thExerciseId: Long, val landmark: String?, val selectionMode: Boolean) : Command()
        data class NavigateToCommentsScreen(
            val originalComment: String?,
            val type: Int,
            val thExerciseId: Long
        ) : Command()
        data object NavigateToRecordsScreen : Command()
        data class NavigateToIntervalTimerScreen(val wExerciseId: Long) : Command()
        data class NavigateToEquipCfgScreen(val wExerciseId: Long) : Command()
        /**
         * Two cases use this: a new set (setId null, wExerciseId and an optional pattern given)
         * and editing an existing set (only setId given).
         */
        data class NavigateToSetScreen(
            val setId: Long?,
            val wExerciseId: Long?,
            val patternSetId: Long?,
            val weightUnit: Int,
            val distanceUnit: Int,
        ) : Command()
        data class AnimateFilterParamsVisible(val visible: Boolean) : Command()
        data object ShowEditTooltip : Command()
        data object ShowThExerciseInfoTooltip : Command()
        data object ShowConverterTooltip : Command()
        data object ShowFinishDialog : Command()
        data object ShowExplainAlarmPermissionDialog : Command()
        data class ShowToast(val msg: String) : Command()
        data class ShowCommentDialog(val comment: String?) : Command()
        data object ShowHintDialog : Command()
        data class ShowDeleteWExerciseDialog(val descriptions: List<String>) : Command()
        data class ShowDeleteSetsDialog(val descriptions: List<String>) : Command()
        data object OpenTimerActivity : Command()
        data object OpenAlarmPermissionScreen : Command()

        /**
         * Shows a countdown. If it is not cancelled, the UI must call onAutoActionNotCancelled.
         */
        data class SuggestAutoActionWithCountdown(
            val msg: String,
            val delayInSec: Int
        ) : Command()

        /**
         * Report a result to the calling screen before navigation: the exercise was finished, or a
         * superset circuit ended.
         */
        data object SetFinishWExerciseResultResult : Command()
        data object SetFinishCircuitResult : Command()

        // navigation
        data class NavigateToWorkoutScreen(val workoutId: Long, val actionOnStart: Int) : Command()
        data class NavigateToThExerciseScreen(
            val thExerciseId: Long,
            val selectionMode: Boolean,
            val fromQuickView: Boolean
        ) : Command()

        /**
         * The screen passes its caller id as entityType.
         */
        data class NavigateToWExerciseEditScreen(val entityType: Int, val entityId: Long) : Command()
    }

    // amount is the number of selected rows. The visibility flags follow the rules in
    // updateActionModeFlow.
    data class ActionModeData(
        val amount: Int,
        val editVisible: Boolean,
        val deleteVisible: Boolean,
        val bindVisible: Boolean,
        val unbindVisible: Boolean,
    )

    // showResultsButton is never set in this class, so it keeps its default of true.
    data class ActionSectionData(
        val showFinishButton: Boolean,
        val showPlanAllSetsButton: Boolean,
        val showIntervalTimerButton: Boolean,
        val showResultsButton: Boolean = true,
    )

    data class CommentSectionData(
        val currentComment: String?,
        val previousComment: String?
    )

    data class ExerciseSectionData(
        val name: CharSequence,
        val info: String?,
        val image: Drawable?,
        val imageBorderColor: Int,
        val imageBorderWidth: Int,
        val wExerciseState: WExerciseState,
        val lastSetTime: Long?
    )

    // filterParamsVisible is a var so that onFilterTitleClicked can change it in place without
    // emitting a new value.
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

    // The constructor parameter order must match the positional call in updateOptionsMenuFlow.
    data class OptionsMenuData(
        val planAllVisible: Boolean,
        val intervalTimerVisible: Boolean,
        val openWorkoutVisible: Boolean,
        val finishVisible: Boolean,
        val unfinishVisible: Boolean
    )

    data class StatSectionData(
        val currStat: SpannedString,
        val prevStat: SpannedString?
    )

    data class TableTitleSectionData(
        val weightText: String?,
        val distanceText: String?,
        val timeVisible: Boolean,
        val repsVisible: Boolean
    )
}
