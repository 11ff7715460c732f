/*
 * Keeps the filters of a training statistics screen (a date period, a program and a program day)
 * and publishes the workouts that match them. Each selection or clear action changes one filter
 * field, pushes the field's text into its StateFlow, then reloads workouts on a background
 * coroutine. One-off UI requests such as pickers, messages and a rating prompt go out as Command
 * objects through a SharedFlow. A named period is turned into start and end milliseconds by
 * updateDatesFilterFlow, so that call must come before updateWorkoutsFlow, which reads those
 * bounds.
 */
package com.torlaria.gymup.feature.training.presentation.stat

import android.text.format.DateUtils
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date

/**
 * Null constructor arguments mean no filter. datesType and dayId only seed the fields and lookups
 * below, while the date bounds are stored as mutable fields and later overwritten by pickers and
 * presets.
 */
class TrainingStatViewModel(
    datesType: String?,
    private var startDateTimeMs: Long?,
    private var endDateTimeMs: Long?,
    private var programId: Long?,
    dayId: Long?,
    private val workoutRepo: WorkoutRepo,
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    configProvider: ConfigProvider,
    private val localeManager: LocaleManager,
    private val resProvider: ResProvider
) : BaseViewModel() {

    // region Constants
    companion object {
        /**
         * These are the period keys carried by datesType. findDatesByType turns each key except
         * DATES_TYPE_CUSTOM into a calendar range.
         */
        const val DATES_TYPE_7_DAYS  = "last7d"
        const val DATES_TYPE_30_DAYS = "last30d"
        const val DATES_TYPE_90_DAYS = "last90d"
        const val DATES_TYPE_LAST_MONTH = "lastM"
        const val DATES_TYPE_THIS_MONTH = "thisM"
        const val DATES_TYPE_LAST_YEAR = "lastY"
        const val DATES_TYPE_THIS_YEAR = "thisY"
        const val DATES_TYPE_CUSTOM = "custom"
    }
    // endregion

    // region State
    data class CustomDates(
        val startDate: Long?,
        val endDate: Long?
    )
    // endregion

    // region Flows
    private val _datesTypeFlow = MutableStateFlow<String?>(null)
    val datesTypeFlow = _datesTypeFlow.asStateFlow()

    /**
     * Set by updateDatesFilterFlow: it holds both manual bounds only while datesType is
     * DATES_TYPE_CUSTOM and is null for every other period.
     */
    private val _customDatesFlow = MutableStateFlow<CustomDates?>(null)
    val customDatesFlow = _customDatesFlow.asStateFlow()

    /**
     * This flow and the day flow carry display names, not ids. They are null when the filter is
     * cleared or the entity was not found.
     */
    private val _programFilterFlow = MutableStateFlow<String?>(null)
    val programFilterFlow = _programFilterFlow.asStateFlow()

    private val _dayFilterFlow = MutableStateFlow<String?>(null)
    val dayFilterFlow = _dayFilterFlow.asStateFlow()

    /**
     * Starts empty and stays empty until the first background load finishes.
     */
    private val _workoutsFlow = MutableStateFlow<List<Workout>>(emptyList())
    val workoutsFlow: StateFlow<List<Workout>> = _workoutsFlow.asStateFlow()
    // endregion

    // region Commands
    private val _commandFlow = MutableSharedFlow<Command>()
    /**
     * This SharedFlow has no replay, so a command emitted while no collector is active is lost
     * rather than delivered later.
     */
    val commandFlow = _commandFlow.asSharedFlow()

    /**
     * SelectDate carries the currently stored bound so the picker can open on it. SelectDay
     * carries the id of the chosen program.
     */
    sealed class Command {
        class ShowMessage(val msg: String) : Command()
        class SelectDatesType(val datesType: String?) : Command()
        class SelectDate(val dateTimeMs: Long?) : Command()
        data object SelectProgram : Command()
        class SelectDay(val programId: Long) : Command()
        data object RequestRating : Command()
    }
    // endregion

    // region Data
    private var datesType: String? = datesType
    private var day: Day? = null
    private var program: Program? = null
    /**
     * Records which date button opened the picker so that onDateSelected knows which bound to
     * overwrite. While it is still null, a picked date is discarded.
     */
    private var lastClickedDateType: DateType? = null
    /**
     * Holds the latest load so the next updateWorkoutsFlow call can cancel it before starting
     * another.
     */
    private var workoutsJob: Job? = null
    // endregion

    // region Lifecycle
    init {
        // If a program or day was given but no dates, datesType stays null, and findDatesByType
        // later clears both bounds, so no date filter applies.
        if (this.datesType == null) {
            if (startDateTimeMs == null && endDateTimeMs == null) {
                if (programId == null && dayId == null) {
                    //если не был задан период, программа и день, то период по умолчанию - текущий год
                    this.datesType = DATES_TYPE_THIS_YEAR
                }
            } else {
                //если была задана хотя бы одна из дат
                this.datesType = DATES_TYPE_CUSTOM
            }
        }

        // The day wins over programId: the program is loaded from the day's own programId. If the
        // day is missing, programId is not consulted at all and no program filter is set.
        if (dayId != null) {
            this.day = dayRepo.getDay(dayId)
            if (this.day != null) {
                this.program = programRepo.getProgram(this.day!!.programId)
            } else {
                viewModelScope.launch {
                    delay(500)
                    _commandFlow.emit(
                        Command.ShowMessage(resProvider.getStr(R.string.stat_dayIsNotExist_error))
                    )
                }
            }
        } else if (programId != null) {
            this.program = programRepo.getProgram(programId!!)
        }

        // Order matters. updateDatesFilterFlow fills the millisecond bounds that
        // updateWorkoutsFlow queries with.
        updateProgramDayFlows()
        updateDatesFilterFlow()
        updateWorkoutsFlow()

        val config = configProvider.config
        if (config.rateAfterOpenTrainingStat) {
            viewModelScope.launch {
                delay(1000)
                _commandFlow.emit(Command.RequestRating)
            }
        }
    }
    // endregion

    // region User Actions
    fun onProgramClicked() {
        viewModelScope.launch {
            _commandFlow.emit(Command.SelectProgram)
        }
    }

    /**
     * The day is dropped because it may not belong to the newly chosen program.
     */
    fun onProgramSelected(programId: Long) {
        this.program = programRepo.getProgram(programId)
        this.day = null
        updateProgramDayFlows()
        updateWorkoutsFlow()
    }

    fun onClearProgramClicked() {
        this.program = null
        this.day = null
        updateProgramDayFlows()
        updateWorkoutsFlow()
    }

    /**
     * Without a selected program this click does nothing, since a day picker needs a program id.
     */
    fun onDayClicked() {
        val program = this.program
        if (program != null) {
            val selectedProgramId = program.id
            viewModelScope.launch {
                _commandFlow.emit(Command.SelectDay(selectedProgramId))
            }
        }
    }

    fun onDaySelected(dayId: Long) {
        this.day = dayRepo.getDay(dayId)
        updateProgramDayFlows()
        updateWorkoutsFlow()
    }

    fun onClearDayClicked() {
        this.day = null
        updateProgramDayFlows()
        updateWorkoutsFlow()
    }

    fun onDatesTypeClicked() {
        viewModelScope.launch {
            _commandFlow.emit(Command.SelectDatesType(datesType))
        }
    }

    /**
     * A preset key recomputes both bounds. DATES_TYPE_CUSTOM keeps whatever bounds are already
     * stored, and null clears them.
     */
    fun onDatesTypeSelected(selectedDatesType: String?) {
        this.datesType = selectedDatesType
        updateDatesFilterFlow()
        updateWorkoutsFlow()
    }

    fun onClearDatesClicked() {
        this.datesType = null
        updateDatesFilterFlow()
        updateWorkoutsFlow()
    }

    fun onStartDateClicked() {
        lastClickedDateType = DateType.START
        viewModelScope.launch {
            _commandFlow.emit(Command.SelectDate(startDateTimeMs))
        }
    }

    fun onEndDateClicked() {
        lastClickedDateType = DateType.END
        viewModelScope.launch {
            _commandFlow.emit(Command.SelectDate(endDateTimeMs))
        }
    }

    /**
     * After the chosen bound is stored, updateDatesFilterFlow runs findDatesByType, which leaves
     * the bounds alone only for DATES_TYPE_CUSTOM.
     */
    fun onDateSelected(selectedDate: Long) {
        when(lastClickedDateType) {
            DateType.START -> startDateTimeMs = selectedDate
            DateType.END -> endDateTimeMs = selectedDate
            null -> Unit
        }
        updateDatesFilterFlow()
        updateWorkoutsFlow()
    }

    /**
     * Looks up non-planned workouts in the 24-hour window starting at date. A landmark is added
     * only when exactly one workout falls in it, so zero or two workouts give an empty landmark.
     * The message joins the formatted y value, x read as milliseconds and shown as a date, and the
     * landmark.
     */
    fun onGraphDateClicked(date: Date, x: Double, y: Double) {
        val workouts = workoutRepo.getWorkoutsInPeriodWithoutPlanned(
            date.time, date.time + DateUtils.DAY_IN_MILLIS
        )

        val landmark = if (workouts.size == 1)
            workouts[0].landmark ?: ""
        else
            ""

        val msg = "%s - %s %s".format(
            y.toFloat().toWLN(),
            localeManager.toHumanDate3(x.toLong()),
            landmark
        )
        viewModelScope.launch {
            _commandFlow.emit(Command.ShowMessage(msg))
        }
    }
    // endregion

    // region Calculation
    private fun updateProgramDayFlows() {
        _programFilterFlow.value = this.program?.name
        _dayFilterFlow.value = this.day?.name
    }

    /**
     * Cancelling the earlier job stops a slower, older query from overwriting a newer result. The
     * filter fields are read when the coroutine runs, not when it is launched.
     */
    private fun updateWorkoutsFlow() {
        workoutsJob?.cancel()
        workoutsJob = viewModelScope.launch(Dispatchers.Default) {
            val data = workoutRepo.getWorkouts(
                program?.id,
                day?.id,
                startDateTimeMs,
                endDateTimeMs,
                true
            )
            _workoutsFlow.value = data
        }
    }

    private fun updateDatesFilterFlow() {
        findDatesByType()
        _datesTypeFlow.value = datesType
        _customDatesFlow.value = if (datesType == DATES_TYPE_CUSTOM) {
            CustomDates(startDate = startDateTimeMs, endDate = endDateTimeMs)
        } else {
            null
        }
    }

    /**
     * Example for "thisM" on 15 March: the range is 1 March 00:00:00 to 15 March 23:59:59. For
     * "lastM" it is 1 February 00:00:00 to the last day of February (28 or 29) at 23:59:59.
     * Milliseconds are not reset on either bound.
     */
    private fun findDatesByType() {
        if (datesType == null) {
            startDateTimeMs = null
            endDateTimeMs = null
            return
        }

        if (datesType == DATES_TYPE_CUSTOM) {
            return // для этого случая даты выбираются вручную
        }

        // Both calendars start from the current moment. Every preset below moves only the start,
        // except the "last" presets, which also move the end back by the same unit.
        val startDateTime = Calendar.getInstance()
        startDateTime.set(Calendar.HOUR_OF_DAY, 0)
        startDateTime.set(Calendar.MINUTE, 0)
        startDateTime.set(Calendar.SECOND, 0)

        val endDateTime = Calendar.getInstance()
        endDateTime.set(Calendar.HOUR_OF_DAY, 23)
        endDateTime.set(Calendar.MINUTE, 59)
        endDateTime.set(Calendar.SECOND, 59)

        // A key not listed here falls through unchanged, giving today from 00:00:00 to 23:59:59.
        when (datesType) {
            DATES_TYPE_LAST_YEAR -> {
                startDateTime.add(Calendar.YEAR, -1)
                startDateTime.set(Calendar.DAY_OF_YEAR, 1)
                endDateTime.add(Calendar.YEAR, -1)
                // The end is moved back a year before taking the maximum day of year, so it
                // becomes 365 or 366 according to that earlier year.
                endDateTime.set(Calendar.DAY_OF_YEAR, endDateTime.getActualMaximum(Calendar.DAY_OF_YEAR))
            }
            DATES_TYPE_THIS_YEAR ->
                startDateTime.set(Calendar.DAY_OF_YEAR, 1)
            DATES_TYPE_LAST_MONTH -> {
                startDateTime.add(Calendar.MONTH, -1)
                startDateTime.set(Calendar.DATE, 1)
                endDateTime.add(Calendar.MONTH, -1)
                endDateTime.set(Calendar.DATE, endDateTime.getActualMaximum(Calendar.DATE))
            }
            DATES_TYPE_THIS_MONTH ->
                startDateTime.set(Calendar.DATE, 1)
            // On the 10th, the range is the 3rd at 00:00:00 to the 10th at 23:59:59, which spans
            // eight calendar dates. The 30- and 90-day presets behave the same way.
            DATES_TYPE_7_DAYS ->
                startDateTime.add(Calendar.DAY_OF_YEAR, -7)
            DATES_TYPE_30_DAYS ->
                startDateTime.add(Calendar.DAY_OF_YEAR, -30)
            DATES_TYPE_90_DAYS ->
                startDateTime.add(Calendar.DAY_OF_YEAR, -90)
        }

        startDateTimeMs = startDateTime.timeInMillis
        endDateTimeMs = endDateTime.timeInMillis
    }

    /** Используется когда click на текстовую кнопку даты. */
    private enum class DateType {START, END}

    // endregion
}
