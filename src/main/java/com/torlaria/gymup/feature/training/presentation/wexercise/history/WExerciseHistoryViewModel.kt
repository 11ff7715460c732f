/*
 * Shows the workout history of one exercise, filtered by a time period and an optional landmark.
 * Construction loads the exercise, picks metric or imperial units from the locale, takes the saved
 * period from config when it is a known type, and fills both state flows. It then reloads whenever
 * the repository reports a change to that exercise. Each user action changes periodType or
 * landmark and rebuilds both flows, while one-off navigation, dialog and message events go out
 * through commandFlow. If the exercise cannot be loaded, NavigateBack is emitted, and onLoad sends
 * it again.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import java.util.Calendar
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * landmark and selectionMode arrive from the caller; landmark is later changed by the landmark
 * dialog, and selectionMode decides whether tapping a row returns its id or opens it.
 */
class WExerciseHistoryViewModel(
    val thExerciseId: Long,
    private var landmark: String?,
    private var selectionMode: Boolean,
    private val resProvider: ResProvider,
    localeManager: LocaleManager,
    private val configProvider: ConfigProvider,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val appStatusProvider: AppStatusProvider,
) : ViewModel() {
    /**
     * Set only by updateEntitiesOrDie; reading it before a successful load throws, so every public
     * handler assumes initialization succeeded.
     */
    lateinit var thExercise: ThExercise

    /**
     * Null until init succeeds; stays null if the exercise was not found.
     */
    private val _filterSectionFlow = MutableStateFlow<FilterSectionData?>(null)
    val filterSectionFlow: StateFlow<FilterSectionData?> = _filterSectionFlow.asStateFlow()

    private val _tableSectionFlow = MutableStateFlow<TableSectionData?>(null)
    val tableSectionFlow: StateFlow<TableSectionData?> = _tableSectionFlow.asStateFlow()

    /**
     * Has no replay, so a command emitted while nothing collects is lost; this is why onLoad
     * re-sends NavigateBack.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    /**
     * Null means no period filter: no time bounds and no item count are passed to the repository.
     */
    private var periodType: String? = PERIOD_TYPE_LAST5W
    /**
     * periodValues and periodTitles are read as parallel arrays: the index of a value in one is
     * the index of its title in the other.
     */
    private val periodValues: List<String> by lazy {
        resProvider.getStrArray(R.array.periodValues)
    }
    private val periodTitles: List<String> by lazy {
        resProvider.getStrArray(R.array.periodTitles)
    }

    /**
     * Last list loaded by updateTableSectionFlow, also published in TableSectionData.
     */
    private var wExercises: List<WExercise> = emptyList()
    /**
     * Recomputed on each change event, so a later failed reload also makes onLoad navigate back.
     */
    private var successInit = false
    /**
     * Both units stay 0 when init fails, since no table is built then.
     */
    private var weightUnit = 0
    private var distanceUnit = 0


    init {
        successInit = updateEntitiesOrDie()
        if (successInit) {
            weightUnit =
                if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_KG else UnitHelper.UNIT_WEIGHT_LB
            distanceUnit =
                if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_KM else UnitHelper.UNIT_DISTANCE_MI

            // An unknown or missing saved value is ignored and the default last5w stays.
            if (isPeriodTypeValid(configProvider.config.historyPeriodType)) {
                periodType = configProvider.config.historyPeriodType
            }
            updateAllFlows()

            // Compares against thExercise.id of the loaded entity; if a reload returns null,
            // NavigateBack is queued and the flows keep their old values.
            thExerciseRepo
                .listenThExerciseChange()
                .filter { it == thExercise.id }
                .onEach {
                    successInit = updateEntitiesOrDie()
                    if (successInit) updateAllFlows()
                }
                .launchIn(viewModelScope)
        }
    }

    /**
     * Called by the UI once it collects commands, so an early NavigateBack from init is not lost.
     */
    fun onLoad() {
        if (!successInit) {
            command(Command.NavigateBack)
        }
    }

    /**
     * On null, NavigateBack is queued and false returned, leaving thExercise unchanged or still
     * uninitialized.
     */
    private fun updateEntitiesOrDie(): Boolean {
        thExercise = thExerciseRepo.getThExercise(thExerciseId)
            ?: run {
                command(Command.NavigateBack)
                return false
            }
        return true
    }

    /**
     * Filter first, then table; both read the current periodType and landmark.
     */
    private fun updateAllFlows() {
        updateFilterFlow()
        updateTableSectionFlow()
    }

    private fun updateFilterFlow() {
        _filterSectionFlow.value = FilterSectionData(
            period = getPeriodCurrentTitle(),
            landmark = landmark
        )
    }

    /**
     * Turns periodType into either a [fromTime, toTime] window or a count of latest items, then
     * queries the repository with the landmark. Both calendars start at today's date; start is
     * moved to 00:00:00 and end to 23:59:59.
     */
    private fun updateTableSectionFlow() {
        var fromTime: Long? = null
        var toTime: Long? = null
        // -1 is what gets passed when the period uses time bounds or no period is set.
        var lastXItems = -1
        if (periodType != null) {
            val startCal = Calendar.getInstance()
            startCal[Calendar.HOUR_OF_DAY] = 0
            startCal[Calendar.MINUTE] = 0
            startCal[Calendar.SECOND] = 0
            val endCal = Calendar.getInstance()
            endCal[Calendar.HOUR_OF_DAY] = 23
            endCal[Calendar.MINUTE] = 59
            endCal[Calendar.SECOND] = 59
            when (periodType) {
                PERIOD_TYPE_LAST30D -> {
                    // E.g. on 15 June: from 16 May 00:00:00 to 15 June 23:59:59.
                    startCal.add(Calendar.DAY_OF_YEAR, -30)
                    fromTime = startCal.timeInMillis
                    toTime = endCal.timeInMillis
                }
                // Count-based periods leave fromTime and toTime null.
                PERIOD_TYPE_LAST5W -> lastXItems = 5
                PERIOD_TYPE_LAST_MONTH -> {
                    // Month is shifted before the day is set: on 31 March, adding -1 month gives
                    // the end of February, then day 1 gives 1 Feb 00:00:00.
                    startCal.add(Calendar.MONTH, -1)
                    startCal[Calendar.DAY_OF_MONTH] = 1
                    endCal.add(Calendar.MONTH, -1)
                    // End becomes the last day of the previous month, e.g. 28 or 29 Feb 23:59:59
                    // when today is in March.
                    endCal[Calendar.DAY_OF_MONTH] = endCal.getActualMaximum(Calendar.DAY_OF_MONTH)
                    fromTime = startCal.timeInMillis
                    toTime = endCal.timeInMillis
                }
                PERIOD_TYPE_THIS_MONTH -> {
                    startCal[Calendar.DAY_OF_MONTH] = 1
                    fromTime = startCal.timeInMillis
                    toTime = endCal.timeInMillis
                }
                PERIOD_TYPE_LAST_90D -> {
                    startCal.add(Calendar.DAY_OF_YEAR, -90)
                    fromTime = startCal.timeInMillis
                    toTime = endCal.timeInMillis
                }
                PERIOD_TYPE_THIS_YEAR -> {
                    // From 1 January of this year to the end of today.
                    startCal[Calendar.DAY_OF_YEAR] = 1
                    fromTime = startCal.timeInMillis
                    toTime = endCal.timeInMillis
                }
                PERIOD_TYPE_LAST_YEAR -> {
                    startCal.add(Calendar.YEAR, -1)
                    startCal[Calendar.DAY_OF_YEAR] = 1
                    endCal.add(Calendar.YEAR, -1)
                    // Last day of the previous year: day 365, or 366 in a leap year.
                    endCal[Calendar.DAY_OF_YEAR] = endCal.getActualMaximum(Calendar.DAY_OF_YEAR)
                    fromTime = startCal.timeInMillis
                    toTime = endCal.timeInMillis
                }
                PERIOD_TYPE_LAST15W -> lastXItems = 15
            }
        }
        wExercises = wExerciseRepo.getRelationWExercises(
            thExercise,
            landmark,
            fromTime,
            toTime,
            lastXItems
        )

        _tableSectionFlow.value = TableSectionData(
            wExercises = wExercises,
            weightUnit = weightUnit,
            distanceUnit = distanceUnit,
            selectionMode = selectionMode,
        )
    }

    /**
     * Accepts exactly the eight period constants; null and anything else are false.
     */
    private fun isPeriodTypeValid(periodType: String?) = when (periodType) {
        PERIOD_TYPE_LAST30D,
        PERIOD_TYPE_LAST_90D,
        PERIOD_TYPE_THIS_MONTH,
        PERIOD_TYPE_LAST_MONTH,
        PERIOD_TYPE_THIS_YEAR,
        PERIOD_TYPE_LAST_YEAR,
        PERIOD_TYPE_LAST5W,
        PERIOD_TYPE_LAST15W -> true

        else -> false
    }

    /**
     * Each command runs in its own coroutine in viewModelScope, so callers never suspend.
     */
    private fun command(command: Command) = viewModelScope.launch { _commandFlow.emit(command) }

    /**
     * checkedPos is -1 when periodType is null, so no item is preselected.
     */
    fun onPeriodClicked() {
        command(
            if (isLockHistory)
                Command.ShowAvailableInProSnackbar
            else
                Command.ShowPeriodDialog(
                    titles = periodTitles,
                    values = periodValues,
                    checkedPos = periodValues.indexOf(periodType)
                )
        )
    }

    /**
     * Clearing is locked like choosing, so a locked user stays on the config or default period.
     */
    fun onClearPeriodClicked() {
        if (isLockHistory) {
            command(Command.ShowAvailableInProSnackbar)
        } else {
            periodType = null
            updateAllFlows()
        }
    }

    /**
     * checkedPos is -1 when no landmark is set or the current one is not in the list.
     */
    fun onLandmarkClicked() {
        val landmarks = workoutRepo.getLandmarks(thExercise)
        if (landmarks.isEmpty()) {
            command(Command.ShowToast(msg = resProvider.getStr(R.string.wExercise_notFound_error)))
        } else {
            command(
                Command.ShowLandmarkDialog(
                    landmarks = landmarks,
                    checkedPos = landmarks.indexOf(landmark)
                )
            )
        }
    }

    /**
     * Not guarded by isLockHistory, unlike the period actions.
     */
    fun onClearDayClicked() {
        landmark = null
        updateAllFlows()
    }

    /**
     * In selection mode the id is returned to the caller instead of opening the exercise.
     */
    fun onWExerciseClicked(wExercise: WExercise) {
        command(
            if (selectionMode)
                Command.NavigateBackWithResult(wExerciseId = wExercise.id)
            else
                Command.NavigateToWExerciseScreen(wExerciseId = wExercise.id)
        )
    }

    fun onPlaceholderClicked() {
        command(Command.ShowHintDialog)
    }

    /**
     * The lock is only checked when the dialog is opened; the chosen value is stored without
     * validation.
     */
    fun onPeriodSelected(checkedPeriod: String) {
        periodType = checkedPeriod
        updateAllFlows()
    }

    fun onLandmarkSelected(checkedLandmark: String) {
        landmark = checkedLandmark
        updateAllFlows()
    }

    /**
     * Always opens the exercise, even in selection mode.
     */
    fun onInfoClicked(wExercise: WExercise) {
        command(Command.NavigateToWExerciseScreen(wExercise.id))
    }

    /** Whether access to history filters is restricted. */
    private val isLockHistory: Boolean
        get() = !appStatusProvider.isFullAccess() && !configProvider.config.allowChangeHistoryPeriod

    /**
     * Returns the title of the currently selected period.
     *
     * @return the title of the selected period, or `null` if the period is not selected
     * or the index is out of bounds.
     */
    private fun getPeriodCurrentTitle(): String? =
        periodValues.indexOf(periodType)
            .takeIf { index -> index in periodValues.indices }
            ?.let(periodTitles::get)


    /**
     * One-off events for the UI, delivered through commandFlow.
     */
    sealed class Command {
        data object NavigateBack : Command()
        data class NavigateToWExerciseScreen(val wExerciseId: Long) : Command()
        data class NavigateBackWithResult(val wExerciseId: Long) : Command()
        data class ShowPeriodDialog(
            val titles: List<String>,
            val values: List<String>,
            val checkedPos: Int
        ) : Command()

        data class ShowLandmarkDialog(
            val landmarks: List<String>,
            val checkedPos: Int
        ) : Command()

        data object ShowHintDialog : Command()
        data class ShowToast(val msg: String) : Command()
        data object ShowAvailableInProSnackbar : Command()
    }

    /**
     * Keys compared with periodValues entries and the saved config value.
     */
    companion object {
        private const val PERIOD_TYPE_LAST30D = "last30d"
        private const val PERIOD_TYPE_LAST_90D = "last90d"
        private const val PERIOD_TYPE_THIS_MONTH = "thisM"
        private const val PERIOD_TYPE_LAST_MONTH = "lastM"
        private const val PERIOD_TYPE_THIS_YEAR = "thisY"
        private const val PERIOD_TYPE_LAST_YEAR = "lastY"
        private const val PERIOD_TYPE_LAST5W = "last5w"
        private const val PERIOD_TYPE_LAST15W = "last15w"
    }

    /**
     * period is the title of the current period, or null when none is set or its value is missing
     * from periodValues.
     */
    data class FilterSectionData(
        val period: String?,
        val landmark: String?
    )

    /**
     * Units are UnitHelper constants chosen once at init from the locale's metric setting.
     */
    data class TableSectionData(
        val wExercises: List<WExercise>,
        val weightUnit: Int,
        val distanceUnit: Int,
        val selectionMode: Boolean
    )
}
