package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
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
import com.torlaria.gymup.feature.wear.domain.WearService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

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

    /**
     * Cached related entities. They are not set by the shown code and are null until loaded.
     * getLandmarkWExercise and the landmark choice in init read them.
     */
    private var thExercise: ThExercise? = null
    var workout: Workout? = null
    private var previousExerciseFiltered: WExercise? = null
    private var previousExerciseAny: WExercise? = null // previous, even if not same strategy/dayNum,...
    private var plannedExercise: WExercise? = null
    private var nextExerciseInSuperset: WExercise? = null

    var wExercise: WExercise? = null
        private set

    private var wExerciseChangeJob: Job? = null
    /**
     * Holds one queued automatic step, either opening the timer or moving to the next exercise;
     * null means nothing is queued.
     */
    private var pendingAutoAction: PendingAction? = null
    private var filterHideWarmUpSets = false
    private var filterParamsVisible = true
    private var filterLandmarkSource: LandmarkSource = LandmarkSource.NONE
    private var filterCheckDay = false
    private var filterCheckMeasures = false
    private var filterCheckVisualLabel = false
    private var filterCheckStrategy = false
    /**
     * Records whether init loaded the entities; false means no flows or listener were set up.
     */
    private var successInit = false
    private var firstTime = true // first time after opening/recreating

    /**
     * Continuations parked while waiting for a permission result or user consent. They are resumed
     * with true or false; null means nothing is waiting.
     */
    private var waitPermissionResultContinuation: Continuation<Boolean>? = null
    private var waitUserAgreeContinuation: Continuation<Boolean>? = null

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
    /**
     * The flow has no replay, so commands emitted while no collector is active are not kept for
     * later collectors.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    private var diffSetItems: List<DiffSetItem> = emptyList()

    /**
     * Selects which exercise serves as the comparison landmark; see getLandmarkWExercise.
     */
    enum class LandmarkSource {
        NONE,
        PREVIOUS,
        PLANNED,
    }

    /**
     * Automatic steps that can be deferred, held in pendingAutoAction.
     */
    private enum class PendingAction {
        OPEN_TIMER,
        NEXT_EXERCISE,
    }

    init {
        // The stored flag records whether the filter is hidden, so it is inverted here. Every
        // missing key defaults to false, which leaves the filter params visible and all checks
        // off.
        filterParamsVisible = !prefProvider.getBoolean("isFilterHidden", false)
        filterCheckDay = prefProvider.getBoolean("isCheckProgramDay", false)
        filterCheckMeasures = prefProvider.getBoolean("isCheckMeasures", false)
        filterCheckVisualLabel = prefProvider.getBoolean("isCheckVisualLabel", false)
        filterCheckStrategy = prefProvider.getBoolean("isCheckStrategy", false)

        // If this fails, the rest of the block is skipped. The section flows then stay null and no
        // entity listener is registered, so the screen gets no content.
        successInit = updateEntitiesOrDie()

        if (successInit) {
            findGlobalRecordsIfNecessary()

            // select filterLandmarkSource
            val plannedSet = plannedExercise?.let { getLastSetUseCase(it) }
            // PLANNED wins only when the planned exercise has a last set. A planned exercise with
            // no sets falls through to PREVIOUS or NONE.
            filterLandmarkSource = if (plannedSet != null) LandmarkSource.PLANNED
            else {
                // This tests previousExerciseAny, but getLandmarkWExercise resolves PREVIOUS
                // through the custom previous exercise or previousExerciseFiltered. PREVIOUS can
                // therefore still yield a null landmark.
                if (previousExerciseAny != null) LandmarkSource.PREVIOUS
                else LandmarkSource.NONE
            }

            // Flows are filled before the change listener starts, so the first emissions reflect
            // the state chosen above.
            updateAllFlows()
            listenEntityChange()
        }
    }

    /** Returns object WExercise or null  */
    private fun getPreviousExerciseCustom() =
        wExerciseRepo.customPreviousWExercises[wExerciseId]?.let { previousExerciseId ->
            wExerciseRepo.getWExercise(previousExerciseId)
        }

    /**
     * Returns saved value if exists, else the default unit for a metric or imperial system user
     */
    val weightUnit: Int
        get() = wExerciseRepo.customWExerciseWeightUnits[wExerciseId]
            ?: if (localeManager.metricSystem) 1 else 3

    /**
     * This stores a per-exercise override keyed by wExerciseId; the value is not checked here.
     * Once set, the weightUnit getter stops following the locale for this exercise.
     */
    fun setWeightUnit(weightUnit: Int) {
        wExerciseRepo.customWExerciseWeightUnits[wExerciseId] = weightUnit
    }

    /**
     * Returns saved value if exists, else the default unit for a metric or imperial system user
     */
    val distanceUnit: Int
        get() = wExerciseRepo.customWExerciseDistanceUnits[wExerciseId]
            ?: if (localeManager.metricSystem) 13
            else 15

    /**
     * Same as setWeightUnit: the override replaces the locale-based default for this exercise
     * only.
     */
    fun setDistanceUnit(distanceUnit: Int) {
        wExerciseRepo.customWExerciseDistanceUnits[wExerciseId] = distanceUnit
    }

    /**
     * NONE always yields null. For PREVIOUS, a user-chosen previous exercise overrides the
     * filtered one.
     */
    private fun getLandmarkWExercise() = when (filterLandmarkSource) {
        LandmarkSource.PREVIOUS -> getPreviousExerciseCustom() ?: previousExerciseFiltered
        LandmarkSource.PLANNED -> plannedExercise
        else -> null
    }

}
