/*
 * Backs a screen that lists past workout entries of one exercise, filtered by a period and an
 * optional landmark. Init loads the exercise, picks units from the locale, restores a saved period
 * if it is valid, publishes both StateFlows, then reloads whenever the exercise repository reports
 * a change to this exercise. Each UI handler changes periodType or landmark and calls
 * updateAllFlows, which rebuilds the filter and table state together. One-off actions go out
 * through commandFlow. If the exercise cannot be loaded, NavigateBack is emitted and successInit
 * stays false.
 */
package com.torlaria.gymup.training.presentation.wexercise_history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

import java.util.Calendar

import kotlinx.coroutines.Job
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

class WExerciseHistoryViewModel(
    val thExerciseId: Long,
    landmark: String?,
    private var selectionMode: Boolean,
    private val resRepo: ResRepo,
    localeRepo: LocaleRepo,
    private val configRepo: ConfigRepo,
    private val workoutRepo: WorkoutRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val billingAggregatorRepo: BillingAggregatorRepo
) : ViewModel() {
    /**
     * Set only by updateEntitiesOrDie on a successful load, so members that read it rely on
     * successInit being true.
     */
    private lateinit var thExercise: ThExercise
    private val _filterSectionFlow = MutableStateFlow<FilterSectionData?>(null)
    private val _tableSectionFlow = MutableStateFlow<TableSectionData?>(null)
    /**
     * No replay buffer, so a command emitted before the UI collects is lost; onLoad resends
     * NavigateBack for that reason.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()
    val filterSectionFlow: StateFlow<FilterSectionData?> = _filterSectionFlow.asStateFlow()
    val tableSectionFlow: StateFlow<TableSectionData?> = _tableSectionFlow.asStateFlow()
    /**
     * Null means no period filter; the count and date limits are both dropped.
     */
    private var periodType: String? = PERIOD_TYPE_LAST5W
    /**
     * Entry i of periodValues pairs with entry i of periodTitles; periodCurrentTitle relies on
     * this matching order.
     */
    private val periodValues by lazy { resRepo.res.getStringArray(R.array.periodValues).toList() }
    private val periodTitles by lazy { resRepo.res.getStringArray(R.array.periodTitles).toList() }
    private var landmark: String? = null
    private var wExercises: List<WExercise> = listOf()
    private var successInit = false
    /**
     * Unit codes stay 0 unless init loads the exercise, and are then set from the locale's metric
     * flag.
     */
    private var weightUnit = 0
    private var distanceUnit = 0

    init {
        this.landmark = landmark
        successInit = updateEntitiesOrDie()
        if (successInit) {
            weightUnit = if (localeRepo.metricSystem) 1
            else 3
            distanceUnit = if (localeRepo.metricSystem) 13
            else 15
            // A saved value that is null or not one of the eight known types is ignored, keeping
            // the LAST5W default.
            if (isPeriodTypeValid(configRepo.historyPeriodType)) {
                periodType = configRepo.historyPeriodType
            }
            updateAllFlows()

            // The lambda parameter shadows the property; it compares each emitted id with the
            // loaded exercise's id. The collection runs in viewModelScope and stops when the
            // ViewModel is cleared. A failed reload emits NavigateBack and leaves the last
            // published state unchanged.
            thExerciseRepo.listenThExerciseChange()
                .filter { thExerciseId -> thExerciseId == thExercise.id }
                .onEach {
                    successInit = updateEntitiesOrDie()
                    if (successInit) {
                        updateAllFlows()
                    }
                }
                .launchIn(viewModelScope)
        }
    }

    /**
     * Call once the UI collects commandFlow, so a failed load still navigates back.
     */
    fun onLoad() {
        if (!successInit) {
            command(Command.NavigateBack)
        }
    }

    /**
     * Returns false and queues NavigateBack when the repository has no exercise for thExerciseId;
     * otherwise it replaces thExercise.
     */
    private fun updateEntitiesOrDie(): Boolean {
        val loadedThExercise = thExerciseRepo.getThExercise(thExerciseId)
        return if (loadedThExercise == null) {
            this.command(Command.NavigateBack)
            false
        } else {
            thExercise = loadedThExercise
            true
        }
    }

    /**
     * Filter first, then table; both read the current periodType and landmark.
     */
    private fun updateAllFlows() {
        updateFilterFlow()
        updateTableSectionFlow()
    }

    private fun updateFilterFlow() {
        _filterSectionFlow.value = FilterSectionData(periodCurrentTitle, landmark)
    }


    /**
     * Turns periodType into either a count limit (last 5 or 15 entries) or a date range, then
     * queries the repository. Range starts are at 00:00:00 and range ends at 23:59:59. Example for
     * LAST_MONTH on 15 March: calFrom moves to 15 Feb and then to 1 Feb 00:00:00; calTo moves to
     * 15 Feb and then to 28 or 29 Feb 23:59:59. A value matching no branch gets neither a count
     * limit nor a date range.
     */
    private fun updateTableSectionFlow() {
        var dateFrom: Long? = null
        var dateTo: Long? = null
        var restrictCount = -1 // no count limit
        if (periodType != null) {
            val calFrom = Calendar.getInstance()
            calFrom[Calendar.HOUR_OF_DAY] = 0
            calFrom[Calendar.MINUTE] = 0
            calFrom[Calendar.SECOND] = 0
            val calTo = Calendar.getInstance()
            calTo[Calendar.HOUR_OF_DAY] = 23
            calTo[Calendar.MINUTE] = 59
            calTo[Calendar.SECOND] = 59
            when (periodType) {
                PERIOD_TYPE_LAST5W -> {
                    restrictCount = 5
                }

                PERIOD_TYPE_LAST15W -> {
                    restrictCount = 15
                }

                PERIOD_TYPE_LAST_30D -> {
                    // Counts back 30 calendar days from today, so the range spans 31 days
                    // including today.
                    calFrom.add(Calendar.DAY_OF_YEAR, -30)
                    dateFrom = calFrom.timeInMillis
                    dateTo = calTo.timeInMillis
                }

                PERIOD_TYPE_LAST_90D -> {
                    calFrom.add(Calendar.DAY_OF_YEAR, -90)
                    dateFrom = calFrom.timeInMillis
                    dateTo = calTo.timeInMillis
                }

                PERIOD_TYPE_THIS_MONTH -> {
                    calFrom[Calendar.DAY_OF_MONTH] = 1
                    dateFrom = calFrom.timeInMillis
                    dateTo = calTo.timeInMillis
                }

                PERIOD_TYPE_LAST_MONTH -> {
                    calFrom.add(Calendar.MONTH, -1)
                    calFrom[Calendar.DAY_OF_MONTH] = 1
                    calTo.add(Calendar.MONTH, -1)
                    calTo[Calendar.DAY_OF_MONTH] = calTo.getActualMaximum(Calendar.DAY_OF_MONTH) // 1..30/31
                    dateFrom = calFrom.timeInMillis
                    dateTo = calTo.timeInMillis
                }

                PERIOD_TYPE_THIS_YEAR -> {
                    calFrom[Calendar.DAY_OF_YEAR] = 1
                    dateFrom = calFrom.timeInMillis
                    dateTo = calTo.timeInMillis
                }

                PERIOD_TYPE_LAST_YEAR -> {
                    calFrom.add(Calendar.YEAR, -1)
                    calFrom[Calendar.DAY_OF_YEAR] = 1
                    calTo.add(Calendar.YEAR, -1)
                    calTo[Calendar.DAY_OF_YEAR] = calTo.getActualMaximum(Calendar.DAY_OF_YEAR)
                    dateFrom = calFrom.timeInMillis
                    dateTo = calTo.timeInMillis
                }
            }
        }
        // The result is kept in wExercises and also published, so the list and the table state
        // always agree.
        wExercises = workoutRepo.getRelationWExercises(
            thExercise = thExercise,
            landmark = landmark,
            dateFrom = dateFrom,
            dateTo = dateTo,
            restrictCount = restrictCount
        )
        this._tableSectionFlow.value =
            TableSectionData(wExercises, weightUnit, distanceUnit, selectionMode)
    }

    /**
     * Null never matches, so it returns false.
     */
    private fun isPeriodTypeValid(type: String?): Boolean {
        val types = arrayOf(
            PERIOD_TYPE_LAST_30D,
            PERIOD_TYPE_LAST_90D,
            PERIOD_TYPE_THIS_MONTH,
            PERIOD_TYPE_LAST_MONTH,
            PERIOD_TYPE_THIS_YEAR,
            PERIOD_TYPE_LAST_YEAR,
            PERIOD_TYPE_LAST5W,
            PERIOD_TYPE_LAST15W
        )
        for (validType in types) {
            if (validType == type) return true
        }
        return false
    }

    /**
     * Launches a coroutine per command, so the caller does not suspend. The returned Job is
     * ignored by every caller here.
     */
    private fun command(command: Command): Job {
        return viewModelScope.launch { _commandFlow.emit(command) }
    }


    /**
     * Without full access and with period changes disallowed, only the snackbar is shown.
     * checkedPos is -1 when the period is null or not in periodValues.
     */
    fun onPeriodClicked() {
        if (isLockHistory) {
            command(Command.ShowAvailableInProSnackbar)
            return
        }

        command(
            Command.ShowPeriodDialog(
                titles = periodTitles,
                values = periodValues,
                checkedPos = periodValues.indexOf(periodType)
            )
        )
    }

    /**
     * Does not check the lock or validate the value, and does not write it back to configRepo.
     */
    fun onPeriodSelected(checkedPeriod: String) {
        periodType = checkedPeriod
        updateAllFlows()
    }

    /**
     * Locked in the same way as onPeriodClicked. Null removes every period and count limit, so all
     * matching entries are listed.
     */
    fun onClearPeriodClicked() {
        if (isLockHistory) {
            command(Command.ShowAvailableInProSnackbar)
            return
        }

        periodType = null
        updateAllFlows()
    }

    /**
     * Landmarks are fetched fresh on each click. An empty list shows a toast instead of the
     * dialog, and checkedPos is -1 when no landmark is set.
     */
    fun onLandmarkClicked() {
        val landmarks = workoutRepo.getLandmarks(thExercise = thExercise)
        if (landmarks.isEmpty()) {
            command(Command.ShowToast(resRepo.getStr(R.string.wExercise_notFound_error)))
            return
        }
        command(
            Command.ShowLandmarkDialog(
                landmarks = landmarks,
                checkedPos = landmarks.indexOf(landmark)
            )
        )
    }

    fun onLandmarkSelected(checkedLandmark: String) {
        landmark = checkedLandmark
        updateAllFlows()
    }

    /**
     * Removes the landmark filter and keeps the period.
     */
    fun onClearDayClicked() {
        landmark = null
        updateAllFlows()
    }

    /**
     * Always opens the entry, even in selection mode.
     */
    fun onInfoClicked(wExercise: WExercise) {
        command(Command.NavigateToWExerciseScreen(wExercise.id))
    }

    /**
     * In selection mode a tap returns the entry id to the caller; otherwise it opens the entry.
     */
    fun onWExerciseClicked(wExercise: WExercise) {
        command(
            if (selectionMode) Command.NavigateBackWithResult(wExercise.id)
            else Command.NavigateToWExerciseScreen(wExercise.id)
        )
    }

    fun onPlaceholderClicked() {
        command(Command.ShowHintDialog)
    }

    private val isLockHistory: Boolean
        /**
         * Whether changing the period type is locked
         * @return true without full access when changing the history period isn't allowed
         */
        get() {
            // Full access overrides the config flag.
            val isFullAccess = billingAggregatorRepo.isFullAccess
            if (isFullAccess) return false
            return !configRepo.allowChangeHistoryPeriod
        }

    private val periodCurrentTitle: String?
        /**
         * period title in appropriate language
         *
         * @return period title to show in UI
         */
        get() {
            // indexOf gives -1 for null or unknown values, which yields a null title.
            val index = periodValues.indexOf(periodType)
            return if (index >= 0 && index < periodValues.size) {
                periodTitles[index]
            } else null
        }

    /**
     * Period holds the localized title, not the stored value.
     */
    data class FilterSectionData(
        val period: String?,
        val landmark: String?
    )

    /**
     * Carries selectionMode so rows can render for picking instead of navigating.
     */
    data class TableSectionData(
        val wExercises: List<WExercise>,
        val weightUnit: Int,
        val distanceUnit: Int,
        val selectionMode: Boolean
    )

    /**
     * One-shot events delivered through commandFlow rather than held as state.
     */
    sealed class Command {
        data class ShowToast(val msg: String) : Command()
        data class ShowPeriodDialog(val titles: List<String>, val values: List<String>, val checkedPos: Int) : Command()
        data class ShowLandmarkDialog(val landmarks: List<String>, val checkedPos: Int) : Command()
        data class NavigateToWExerciseScreen(val wExerciseId: Long) : Command()
        data class NavigateBackWithResult(val wExerciseId: Long) : Command()
        data object NavigateBack : Command()
        data object ShowAvailableInProSnackbar : Command()
        data object ShowHintDialog : Command()
    }

    /**
     * These stored strings must also appear in R.array.periodValues for dialog preselection and
     * title lookup to find them.
     */
    companion object {
        private const val PERIOD_TYPE_THIS_MONTH = "thisM"
        private const val PERIOD_TYPE_THIS_YEAR = "thisY"
        private const val PERIOD_TYPE_LAST_MONTH = "lastM"
        private const val PERIOD_TYPE_LAST_YEAR = "lastY"
        private const val PERIOD_TYPE_LAST_30D = "last30d"
        private const val PERIOD_TYPE_LAST_90D = "last90d"
        private const val PERIOD_TYPE_LAST5W = "last5w"
        private const val PERIOD_TYPE_LAST15W = "last15w"
    }
}
