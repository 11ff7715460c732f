/*
 * Backs a create-or-edit form for a workout: a non-null workoutId means editing that workout, a
 * non-null workoutIdCloned means creating a new workout from an existing one, and otherwise a new
 * workout is created from scratch. The init block loads those entities and then runs three steps:
 * searchLandmark picks a program and day, searchDataInputType picks the input mode from the start
 * time or the stored workout state, and updateContentSectionFlow builds the content section. Each
 * user callback writes to its StateFlow and reruns whichever of those steps depend on the changed
 * value. onAddOrSaveClicked checks the landmark, then calls the save or add use case, and reports
 * the outcome as a one-shot Command on commandFlow.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import androidx.lifecycle.viewModelScope

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_FINISHED_IN_PAST
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_PLANNED_AND_USED
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_PLANNED_NOT_USED
import com.torlaria.gymup.feature.training.domain.usecase.AddWorkoutUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CreateWorkoutResult
import com.torlaria.gymup.feature.training.domain.usecase.DataInputType
import com.torlaria.gymup.feature.training.domain.usecase.DataInputType.INPUTTING
import com.torlaria.gymup.feature.training.domain.usecase.DataInputType.PERFORMING
import com.torlaria.gymup.feature.training.domain.usecase.DataInputType.PLANNING
import com.torlaria.gymup.feature.training.domain.usecase.ExercisesSource
import com.torlaria.gymup.feature.training.domain.usecase.ExercisesSource.BY_PROGRAM
import com.torlaria.gymup.feature.training.domain.usecase.ExercisesSource.BY_WORKOUT
import com.torlaria.gymup.feature.training.domain.usecase.Landmark
import com.torlaria.gymup.feature.training.domain.usecase.LandmarkType
import com.torlaria.gymup.feature.training.domain.usecase.LandmarkType.NO_LANDMARK
import com.torlaria.gymup.feature.training.domain.usecase.SaveWorkoutUseCase

import java.util.Calendar

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * dayId is used in two places: it is resolved into targetDay, which outranks every other landmark
 * source, and it is passed unchanged to addWorkoutUseCase. startDate seeds the start time only
 * when no existing workout is being edited.
 */
class WorkoutInfoAeViewModel(
    workoutId: Long?,
    workoutIdCloned: Long?,
    private val dayId: Long?,
    startDate: Long?,
    private val prefProvider: PrefProvider,
    private val resProvider: ResProvider,
    private val localeManager: LocaleManager,
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val workoutRepo: WorkoutRepo,
    private val saveWorkoutUseCase: SaveWorkoutUseCase,
    private val addWorkoutUseCase: AddWorkoutUseCase
) : BaseViewModel() {
    /**
     * This value reaches addWorkoutUseCase only through contentSectionFlow, so it has effect only
     * while a cloned workout exists.
     */
    private var copySet = false

    /**
     * This is set only once, in init, and is non-null only when workoutId was given.
     */
    private val _subtitleFlow = MutableStateFlow<String?>(null)
    val subtitleFlow: StateFlow<String?> = _subtitleFlow.asStateFlow()

    /**
     * PERFORMING is just a placeholder; init replaces it through searchDataInputType before any UI
     * reads it.
     */
    private val _dataInputTypeFlow = MutableStateFlow(DataInputType.PERFORMING)
    val dataInputTypeFlow: StateFlow<DataInputType> = _dataInputTypeFlow.asStateFlow()

    /**
     * This is true only while creating, because an existing workout's mode cannot be changed (see
     * onDataInputTypeChanged).
     */
    private val _dataInputTypeEnabledFlow = MutableStateFlow(true)
    val dataInputTypeEnabledFlow: StateFlow<Boolean> = _dataInputTypeEnabledFlow.asStateFlow()

    /**
     * Null means no start time has been chosen; searchDataInputType treats null as PERFORMING for
     * a new workout.
     */
    private val _dateTimeFlow = MutableStateFlow<Long?>(null)
    val dateTimeFlow: StateFlow<Long?> = _dateTimeFlow.asStateFlow()

    private val _nameFlow = MutableStateFlow<String?>(null)
    val nameFlow: StateFlow<String?> = _nameFlow.asStateFlow()

    /**
     * Only searchLandmark sets this, and nothing here clears it, so an error raised in init
     * remains after the user later picks another program or day.
     */
    private val _landmarkErrorFlow = MutableStateFlow<String?>(null)
    val landmarkErrorFlow: StateFlow<String?> = _landmarkErrorFlow.asStateFlow()

    private val _landmarkTypeFlow = MutableStateFlow(LandmarkType.NO_LANDMARK)
    val landmarkTypeFlow: StateFlow<LandmarkType> = _landmarkTypeFlow.asStateFlow()

    private val _landmarkFlow = MutableStateFlow<Landmark?>(null)
    val landmarkFlow: StateFlow<Landmark?> = _landmarkFlow.asStateFlow()

    /**
     * Null hides the content section; see updateContentSectionFlow for when each variant is
     * produced.
     */
    private val _contentSectionFlow = MutableStateFlow<ContentSectionData?>(null)
    val contentSectionFlow: StateFlow<ContentSectionData?> = _contentSectionFlow.asStateFlow()

    /**
     * This is true only for a new workout in INPUTTING mode, which is the only case where a
     * duration is entered.
     */
    private val _durationVisibilityFlow = MutableStateFlow(false)
    val durationVisibilityFlow: StateFlow<Boolean> = _durationVisibilityFlow.asStateFlow()

    /**
     * Duration is in milliseconds; the default is one hour.
     */
    private val _durationFlow = MutableStateFlow(DEFAULT_DURATION)
    val durationFlow: StateFlow<Long> = _durationFlow.asStateFlow()

    private val _visualLabelFlow = MutableStateFlow<Int?>(null)
    val visualLabelFlow: StateFlow<Int?> = _visualLabelFlow.asStateFlow()

    /**
     * This is set once in init: it is shown only for new workouts, and only when the
     * isFixBodyWeightInTrainingDialog preference is on.
     */
    private val _bodyWeightVisibilityFlow = MutableStateFlow(false)
    val bodyWeightVisibilityFlow: StateFlow<Boolean> = _bodyWeightVisibilityFlow.asStateFlow()

    private val _bodyWeightFlow = MutableStateFlow<Float?>(null)
    val bodyWeightFlow: StateFlow<Float?> = _bodyWeightFlow.asStateFlow()

    /**
     * The value is derived in updateDataInputType: it is SAVE while editing, and otherwise an
     * ADD_* action matching the current mode.
     */
    private val _mainButtonActionFlow = MutableStateFlow<MainAction?>(null)
    val mainButtonActionFlow: StateFlow<MainAction?> = _mainButtonActionFlow.asStateFlow()

    /**
     * Commands are one-shot events with no replay, so a command emitted while nothing is
     * collecting is not delivered to later collectors.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    /**
     * Although the value is lazy, init passes it to searchLandmark, so the last started workout is
     * always loaded during construction.
     */
    private val lastWorkout by lazy { workoutRepo.getLastStartedWorkout() }

    /**
     * This becomes true once the repository reports an action on the workout being edited.
     */
    private var entityChanged = false

    // if null - we are creating new, otherwise editing existed
    private var workout: Workout? = null
    // used for creating new clone
    private var workoutCloned: Workout? = null
    // used for defining algorithm to get exercises from searchable workout
    private var exercisesSource: ExercisesSource? = null
    /**
     * This is passed to searchLandmark as selectedDay, so a day given at construction wins over
     * the edited, cloned or last workout.
     */
    private var targetDay: Day? = null

    /**
     * The order of steps matters: the landmark must exist before the colour fallback reads it, and
     * the data input type must be set before updateContentSectionFlow computes copySetVisible.
     */
    init {
        // check if workout is creating or editing
        workoutId?.let {
            workout = workoutRepo.getWorkout(it)
            // Init keeps running after this point with workout still null, so every flow is filled
            // as for a new workout until the back navigation is handled.
            if (workout == null) command(Command.NavigateBack)
        }

        // check if new workout is cloned
        workoutIdCloned?.let {
            workoutCloned = workoutRepo.getWorkout(it)
            // A cloned workout defaults to taking its exercises from that workout; the user can
            // switch this with onFillByProgramClicked.
            exercisesSource = BY_WORKOUT
        }

        // check is it landmark linked day
        dayId?.let {
            targetDay = dayRepo.getDay(it)
        }

        // No program has been chosen yet at this point, so the landmark comes from targetDay if
        // present, otherwise from the edited, cloned or last workout.
        searchLandmark(workout, workoutCloned, lastWorkout, selectedProgram = null, targetDay)
        _subtitleFlow.value = if (workoutId != null) resProvider.getStr(R.string.msg_description) else null
        // The edited workout's stored start time takes precedence over the startDate argument.
        _dateTimeFlow.value = workout?.startDateTime ?: startDate
        _nameFlow.value = workout?.name ?: workoutCloned?.name
        // The colour falls back in order: the edited workout, then the cloned workout, then the
        // colour of the landmark day found just above. For example, a fresh workout whose landmark
        // day has a colour gets that colour.
        val color = workout?.color ?: workoutCloned?.color ?: landmarkFlow.value?.day?.color
        _visualLabelFlow.value = color
        searchDataInputType()
        updateContentSectionFlow()
        _bodyWeightVisibilityFlow.value = (workout == null) &&
                prefProvider.getBoolean("isFixBodyWeightInTrainingDialog", false)

        listenEntityChange()
    }

    /**
     * When no workout is being edited, the filter rejects every action, so entityChanged stays
     * false. The collection runs for as long as viewModelScope is alive.
     */
    private fun listenEntityChange() {
        workoutRepo.entityActionFlow
            .filter { workout?.let {workout -> workout.id == it.entity.id} == true }
            .onEach { entityChanged = true }
            .launchIn(viewModelScope)
    }

    /**
     * Only the calendar date is replaced; the time of day is kept from the previous value, or
     * taken from now if there was none. Changing the date can change the mode: a date more than
     * five hours in the past switches a new workout to INPUTTING.
     */
    fun onStartDateSelected(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val cal = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so monthOfYear must follow the same convention as the
        // picker that supplies it.
        cal.timeInMillis = dateTimeFlow.value ?: System.currentTimeMillis()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, monthOfYear)
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        _dateTimeFlow.value = cal.timeInMillis
        searchDataInputType()
        updateContentSectionFlow()
    }

    /**
     * Seconds and milliseconds are carried over from the previous value rather than being zeroed.
     */
    fun onStartTimeSelected(hourOfDay: Int, minute: Int) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = dateTimeFlow.value ?: System.currentTimeMillis()
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
        cal.set(Calendar.MINUTE, minute)

        _dateTimeFlow.value = cal.timeInMillis
        searchDataInputType()
        updateContentSectionFlow()
    }

    /**
     * Clearing the start time sends a new workout back to PERFORMING.
     */
    fun onResetDateTimeClicked() {
        _dateTimeFlow.value = null
        searchDataInputType()
        updateContentSectionFlow()
    }

    fun onNameChanged(name: String) {
        // An empty name is stored as null, so the use cases receive null rather than an empty
        // string.
        _nameFlow.value = name.ifEmpty { null }
    }

    fun onLandmarkTypeChanged(landmarkType: LandmarkType) {
        _landmarkTypeFlow.value = landmarkType
        // The section is rebuilt because choosing NO_LANDMARK without a clone hides it.
        updateContentSectionFlow()
    }

    /**
     * A programId of zero or less clears the selection. With neither a program nor a day given,
     * searchLandmark falls back to the edited, cloned or last workout. The colour follows the new
     * landmark only while creating, so an existing workout keeps its colour.
     */
    fun onProgramSelected(programId: Long) {
        val program = if (programId > 0) programRepo.getProgram(programId) else null
        searchLandmark(workout, workoutCloned, lastWorkout, program, null)
        if (workout == null) {
            updateVisualLabelFlow(landmarkFlow.value?.day?.color)
        }
    }

    fun onDaySelected(dayId: Long) {
        // If getDay returns null, searchLandmark again falls back as if nothing had been selected.
        val day = dayRepo.getDay(dayId)
        searchLandmark(workout, workoutCloned, lastWorkout, null, day)
        if (workout == null) {
            updateVisualLabelFlow(landmarkFlow.value?.day?.color)
        }
    }

    fun onVisualLabelSelected(color: Int?) {
        updateVisualLabelFlow(color)
    }

    private fun updateVisualLabelFlow(color: Int?) {
        _visualLabelFlow.value = color
    }

    /**
     * Choosing the current mode again does nothing. When editing, the new mode is applied and then
     * reverted with a toast, so the flows end up unchanged.
     */
    fun onDataInputTypeChanged(dataInputType: DataInputType) {
        if (dataInputType == dataInputTypeFlow.value) return

        val prevDataInputType = dataInputTypeFlow.value
        updateDataInputType(dataInputType)
        if (workout != null) {
            command(Command.ShowToast(resProvider.getStr(R.string.workout_changeMode_error)))
            updateDataInputType(prevDataInputType)
        }
        updateContentSectionFlow()
    }

    /**
     * There are three outcomes. Editing, or having no landmark and no clone, hides the section. A
     * landmark without a clone shows only the rest-time text. A clone shows its start date, the
     * chosen exercise source and the copy-sets toggle.
     */
    private fun updateContentSectionFlow() {
        if (workout != null ||
            (landmarkTypeFlow.value == NO_LANDMARK && workoutCloned == null)
        ) {
            _contentSectionFlow.value = null
            return
        }

        if (workoutCloned == null) {
            _contentSectionFlow.value = ContentSectionData(
                    workoutLabel = null,
                    exercisesSource = null,
                    copySet = false,
                    copySetVisible = false,
                    restTimeCalcMethod = getRestTimeCalcMethod()
                )
        } else {
            // workoutCloned is known to be non-null in this branch. The copy-sets option is
            // offered only when planning and filling from the cloned workout.
            _contentSectionFlow.value = ContentSectionData(
                workoutLabel = resProvider.getStr(
                    R.string.workoutInfo_fillByWorkout_msg,
                    localeManager.toHumanDate(workoutCloned!!.startDateTime)
                ),
                exercisesSource = this.exercisesSource,
                copySet = this.copySet,
                copySetVisible = dataInputTypeFlow.value == PLANNING &&
                        exercisesSource == BY_WORKOUT,
                restTimeCalcMethod = getRestTimeCalcMethod()
            )
        }
    }

    /**
     * The rest-time description is rebuilt from preferences on every call, so reapplying after the
     * dialog picks up the changes. With the defaults (calcRestTime true, overwriteRestTime false,
     * findPreviousRestTime true), the inner text is a bullet for not-overwrite followed by a
     * bullet for previous, and that text is wrapped in the methodInfo string.
     */
    private fun getRestTimeCalcMethod(): String {
        val trSb: String
        if (prefProvider.getBoolean("calcRestTime", true)) {
            val sb = StringBuilder("\n• ")
            if (prefProvider.getBoolean("overwriteRestTime", false)) {
                sb.append(resProvider.getStr(R.string.restTime_overwrite_msg))
            } else {
                sb.append(resProvider.getStr(R.string.restTime_notOverwrite_msg))
            }
            sb.append("\n• ")
            if (prefProvider.getBoolean("findPreviousRestTime", true)) {
                sb.append(resProvider.getStr(R.string.restTime_previous_msg))
            } else {
                sb.append(resProvider.getStr(R.string.restTime_defaults_msg))
            }
            trSb = sb.toString()
        } else {
            trSb = resProvider.getStr(R.string.restTime_disabled_msg)
        }
        return resProvider.getStr(R.string.restTime_methodInfo_msg, trSb)
    }

    /**
     * Every dependent flow is derived here from the new mode and from whether a workout is being
     * edited, so all mode changes go through this method.
     */
    private fun updateDataInputType(dataInputType: DataInputType) {
        _dataInputTypeFlow.value = dataInputType
        _durationVisibilityFlow.value = (dataInputTypeFlow.value == INPUTTING) && workout == null
        _dataInputTypeEnabledFlow.value = workout == null
        _mainButtonActionFlow.value = when {
            workout != null -> MainAction.SAVE
            dataInputTypeFlow.value == INPUTTING -> MainAction.ADD_INPUTTING
            dataInputTypeFlow.value == PERFORMING -> MainAction.ADD_PERFORMING
            dataInputTypeFlow.value == PLANNING -> MainAction.ADD_PLANNING
            else -> null
        }
    }

    fun onDurationSelected(duration: Long) {
        _durationFlow.value = duration
    }

    fun onBodyWeightEntered(bodyWeight: Float?) {
        _bodyWeightFlow.value = bodyWeight
    }

    /**
     * A PROGRAM landmark needs both a program and a day before anything is saved; each missing
     * part has its own toast.
     */
    fun onAddOrSaveClicked() {
        // check if program with day are selected
        if (landmarkTypeFlow.value == LandmarkType.PROGRAM) {
            if (landmarkFlow.value?.program == null) {
                command(Command.ShowToast(resProvider.getStr(R.string.workout_programNotSet_error)))
                return
            } else if (landmarkFlow.value?.day == null) {
                command(Command.ShowToast(resProvider.getStr(R.string.workout_dayIsNotSet_error)))
                return
            }
        }
        // check if we are updating existing workout
        workout?.let {
            // An existing workout is updated in place, and the screen closes right after the call
            // returns.
            saveWorkoutUseCase.execute(
                workout = it,
                startDateTime = dateTimeFlow.value,
                name = nameFlow.value,
                landmarkType = landmarkTypeFlow.value,
                landmark = landmarkFlow.value,
                color = visualLabelFlow.value
            )
            command(Command.NavigateBack)
            return
        }
        // copySets comes from the displayed section: it is null when the section is hidden and
        // false when there is no clone. The result is mapped to either the pro-required dialog or
        // navigation to the new workout.
        val command = when (val result = addWorkoutUseCase.execute(
            dataInputType = dataInputTypeFlow.value,
            dayId = dayId,
            startDateTime = dateTimeFlow.value,
            name = nameFlow.value,
            landmarkType = landmarkTypeFlow.value,
            landmark = landmarkFlow.value,
            color = visualLabelFlow.value,
            duration = durationFlow.value,
            workoutToClone = workoutCloned,
            exercisesSource = exercisesSource,
            copySets = contentSectionFlow.value?.copySet,
            bodyWeight = bodyWeightFlow.value
        )) {
            is CreateWorkoutResult.NeedProForPlanning -> {
                Command.ShowNeedProForPlanningDialog(result.notUsedPlannedWorkouts)
            }
            is CreateWorkoutResult.Success -> {
                Command.NavigateToWorkoutScreen(
                    workoutId = result.workoutId,
                    actionOnStart = result.actionOnStart
                )
            }
        }
        command(command)
    }

    /**
     * Landmark sources are checked in priority order: the selected day, then the selected program,
     * then the edited workout, then the cloned workout, then, if there is no last started workout,
     * the last added program, and finally the day after the last workout's day. The type starts as
     * PROGRAM. A landmark is published only when a program was found, so the type can be PROGRAM
     * while the landmark is null, which onAddOrSaveClicked then rejects.
     */
    private fun searchLandmark(
        workout: Workout?,
        workoutCloned: Workout?,
        lastWorkout: Workout?,
        selectedProgram: Program?,
        selectedDay: Day?
    ) {
        var landmarkType = LandmarkType.PROGRAM
        var day: Day? = null
        var program: Program? = null
        when {
            selectedDay != null -> {
                program = programRepo.getProgram(selectedDay.programId)
                day = selectedDay
            }
            selectedProgram != null -> {
                // A program without days yields a landmark whose day is null; saving is then
                // blocked with the day-not-set toast.
                day = dayRepo.getFirstDay(selectedProgram.id)
                program = selectedProgram
            }
            workout != null -> {
                day = dayRepo.getDay(workout.dayId)
                if (day != null) program = programRepo.getProgram(day.programId)
                // A workout whose day can no longer be found drops to NO_LANDMARK. The error text
                // is shown only if the workout actually referenced a day.
                if (day == null) {
                    landmarkType = LandmarkType.NO_LANDMARK
                    if (workout.dayId != null) {
                        _landmarkErrorFlow.value =
                            resProvider.getStr(R.string.workout_noDay_msg, workout.landmark.orEmpty())
                    }
                }
            }
            workoutCloned != null -> {
                day = dayRepo.getDay(workoutCloned.dayId)
                if (day != null) program = programRepo.getProgram(day.programId)
                if (day == null) {
                    landmarkType = LandmarkType.NO_LANDMARK
                    if (workoutCloned.dayId != null) {
                        _landmarkErrorFlow.value =
                            resProvider.getStr(R.string.workout_noDay_msg, workoutCloned.landmark.orEmpty())
                    }
                }
            }
            lastWorkout == null -> {
                program = programRepo.getLastAddedProgram()
                if (program != null) {
                    day = dayRepo.getFirstDay(program.id)
                }
                if (day == null) landmarkType = LandmarkType.NO_LANDMARK
            }
            else -> {
                // This continues the rotation: if the last workout used day 3 of a program, day 4
                // is suggested; after the last day, the suggestion wraps to the first day.
                day = dayRepo.getDay(lastWorkout.dayId)
                if (day != null) {
                    program = programRepo.getProgram(day.programId)
                    day = dayRepo.getNextDay(day)
                    if (day == null) {
                        day = dayRepo.getFirstDay(program!!.id)
                    }
                } else {
                    // When the last workout's day is missing, the last added program and its first
                    // day are still filled in, but the type is NO_LANDMARK, so they act only as
                    // preselection.
                    program = programRepo.getLastAddedProgram()
                    if (program != null) {
                        day = dayRepo.getFirstDay(program.id)
                    }
                    landmarkType = LandmarkType.NO_LANDMARK
                }
            }
        }

        _landmarkTypeFlow.value = landmarkType
        val landmark = if (program != null) Landmark(program, day) else null
        _landmarkFlow.value = landmark
    }

    /**
     * For a new workout the mode follows the start time. For example, a start 6 h ago gives a
     * difference of 21,600,000 ms, which exceeds A_WHILE (18,000,000 ms), so the mode is
     * INPUTTING; a start 2 h ago gives PERFORMING, and any future start gives PLANNING.
     */
    private fun searchDataInputType() {
        val startDateTime = _dateTimeFlow.value
        if (workout == null) {
            if (startDateTime != null && System.currentTimeMillis() - startDateTime > A_WHILE) {
                // creating precomplete workout, so we will add sets in next screen
                updateDataInputType(INPUTTING)
            } else if (startDateTime != null && startDateTime > System.currentTimeMillis()) {
                // creating planed workout
                updateDataInputType(PLANNING)
            } else {
                updateDataInputType(PERFORMING)
            }
            return
        }

        // workout is non-null here because the new-workout branch has already returned. Planned
        // states map to PLANNING, a workout finished in the past maps to INPUTTING, and any other
        // state maps to PERFORMING.
        val workoutState = workoutRepo.getWorkoutState(workout!!)
        val currDataInputType = when (workoutState) {
            WORKOUT_PLANNED_NOT_USED,
            WORKOUT_PLANNED_AND_USED -> PLANNING
            WORKOUT_FINISHED_IN_PAST -> INPUTTING
            else -> PERFORMING
        }
        updateDataInputType(currDataInputType)
    }

    /**
     * Each command is emitted in its own coroutine, so callers do not suspend and can return
     * straight after calling this.
     */
    private fun command(command: Command) = viewModelScope.launch {
        _commandFlow.emit(command)
    }

    /**
     * The chosen exercise source appears in the section only when a cloned workout exists.
     */
    fun onFillByWorkoutClicked() {
        exercisesSource = BY_WORKOUT
        updateContentSectionFlow()
    }

    fun onFillByProgramClicked() {
        exercisesSource = BY_PROGRAM
        updateContentSectionFlow()
    }

    /**
     * Toggling rebuilds the section, which is where onAddOrSaveClicked reads the value.
     */
    fun onCopySetsClicked() {
        copySet = !copySet
        updateContentSectionFlow()
    }

    fun onRestTimeCalcMethodClicked() {
        command(Command.OpenRestTimeDialog)
    }

    /**
     * The section is rebuilt so that getRestTimeCalcMethod rereads the preferences the dialog may
     * have changed.
     */
    fun onRestTimeDialogApplied() {
        updateContentSectionFlow()
    }

    companion object {
        /**
         * This is one hour in milliseconds: 60 × 60000 = 3,600,000.
         */
        private const val DEFAULT_DURATION = 60 * 60000L
        // start time older than this means the workout is entered after the fact
        private const val A_WHILE = 5 * 60 * 60000L
    }
}
