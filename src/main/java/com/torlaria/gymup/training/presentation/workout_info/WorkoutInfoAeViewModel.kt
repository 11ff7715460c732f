/*
 * Drives the screen for adding, editing or cloning a workout, holding each form field in its own
 * StateFlow and sending one-off UI actions (navigation, toasts, dialogs) through a shared command
 * flow. The constructor ids pick the mode: an existing workout id means edit, a cloned id preloads
 * the name and exercise source, a day id fixes the program landmark, and startDate seeds the date.
 * init loads these, then derives the program/day landmark, the data input type from the date, and
 * the content section, in that order because each step reads flows set by the one before. User
 * callbacks update a flow and re-run the same derivations, and onAddOrSaveClicked either saves the
 * edited workout through SaveWorkoutUseCase or creates one through AddWorkoutUseCase.
 */
package com.torlaria.gymup.training.presentation.workout_info

import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.program.domain.entity.Day
import com.torlaria.gymup.program.domain.entity.Program
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import com.torlaria.gymup.training.domain.usecase.AddWorkoutUseCase
import com.torlaria.gymup.training.domain.usecase.CreateWorkoutResult
import com.torlaria.gymup.training.domain.usecase.DataInputType
import com.torlaria.gymup.training.domain.usecase.ExercisesSource
import com.torlaria.gymup.training.domain.usecase.Landmark
import com.torlaria.gymup.training.domain.usecase.LandmarkType
import com.torlaria.gymup.training.domain.usecase.SaveWorkoutUseCase
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class WorkoutInfoAeViewModel(
    workoutId: Long?,
    workoutIdCloned: Long?,
    private val dayId: Long?,
    startDate: Long?,
    private val prefRepo: PrefRepo,
    private val resRepo: ResRepo,
    private val localeRepo: LocaleRepo,
    private val programRepo: ProgramRepo,
    private val workoutRepo: WorkoutRepo,
    private val saveWorkoutUseCase: SaveWorkoutUseCase,
    private val addWorkoutUseCase: AddWorkoutUseCase,
): BaseViewModel() {

    /**
     * Evaluated on first access, which already happens in init when it is passed to
     * searchLandmark, so every later landmark search reuses that same snapshot.
     */
    private val lastWorkout by lazy { workoutRepo.getLastStartedWorkout() }
    private var workout: Workout? = null
    private var workoutCloned: Workout? = null
    /**
     * Set by the repository change listener in init when the edited workout is reported as
     * changed.
     */
    private var workoutChanged = false
    /**
     * Set by the program change listener in init when the program of the current landmark is
     * reported as changed.
     */
    private var programChanged = false
    /**
     * Null until clone mode presets BY_WORKOUT or a fill button is clicked; it is passed to
     * AddWorkoutUseCase and shown in the content section only when cloning.
     */
    private var exercisesSource: ExercisesSource? = null
    /**
     * Toggled by onCopySetsClicked; its value reaches AddWorkoutUseCase only through
     * contentSectionFlow, so it takes effect only while a source workout is cloned.
     */
    private var copySet = false

    private val _subtitleFlow = MutableStateFlow<String?>(null)
    val subtitleFlow: StateFlow<String?> = _subtitleFlow.asStateFlow()

    private val _dataInputTypeFlow = MutableStateFlow(DataInputType.PERFORMING)
    val dataInputTypeFlow: StateFlow<DataInputType> = _dataInputTypeFlow.asStateFlow()

    private val _dataInputTypeEnabledFlow = MutableStateFlow(true)
    val dataInputTypeEnabledFlow: StateFlow<Boolean> = _dataInputTypeEnabledFlow.asStateFlow()

    private val _dateTimeFlow = MutableStateFlow<Long?>(null)
    val dateTimeFlow: StateFlow<Long?> = _dateTimeFlow.asStateFlow()

    private val _nameFlow = MutableStateFlow<String?>(null)
    val nameFlow: StateFlow<String?> = _nameFlow.asStateFlow()

    private val _landmarkErrorFlow = MutableStateFlow<String?>(null)
    val landmarkErrorFlow: StateFlow<String?> = _landmarkErrorFlow.asStateFlow()

    private val _landmarkTypeFlow = MutableStateFlow(LandmarkType.NO_LANDMARK)
    val landmarkTypeFlow: StateFlow<LandmarkType> = _landmarkTypeFlow.asStateFlow()

    private val _landmarkFlow = MutableStateFlow<Landmark?>(null)
    val landmarkFlow: StateFlow<Landmark?> = _landmarkFlow.asStateFlow()

    private val _contentSectionFlow = MutableStateFlow<ContentSectionData?>(null)
    val contentSectionFlow: StateFlow<ContentSectionData?> = _contentSectionFlow.asStateFlow()

    private val _durationVisibilityFlow = MutableStateFlow(false)
    val durationVisibilityFlow: StateFlow<Boolean> = _durationVisibilityFlow.asStateFlow()

    private val _durationFlow = MutableStateFlow(DEFAULT_DURATION)
    val durationFlow: StateFlow<Long> = _durationFlow.asStateFlow()

    private val _visualLabelFlow = MutableStateFlow<Int?>(null)
    val visualLabelFlow: StateFlow<Int?> = _visualLabelFlow.asStateFlow()

    private val _bodyWeightVisibilityFlow = MutableStateFlow(false)
    val bodyWeightVisibilityFlow: StateFlow<Boolean> = _bodyWeightVisibilityFlow.asStateFlow()

    private val _bodyWeightFlow = MutableStateFlow<Float?>(null)
    val bodyWeightFlow: StateFlow<Float?> = _bodyWeightFlow.asStateFlow()

    private val _mainButtonActionFlow = MutableStateFlow<MainAction?>(null)
    val mainButtonActionFlow: StateFlow<MainAction?> = _mainButtonActionFlow.asStateFlow()

    /**
     * With no replay and no buffer, an emission made while nothing collects is dropped, and an
     * emission waits until every active collector has received it.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    /**
     * Set only from the constructor dayId; searchLandmark declares a local of the same name, so
     * this field keeps the day that was passed in.
     */
    private var targetDay: Day? = null

    init {
        // edit mode
        if (workoutId != null) {
            // In edit mode this is the workout that gets saved; while it is non-null the mode
            // switch, duration, body weight and content section are all locked or hidden.
            workout = workoutRepo.getWorkout(workoutId)
            if (workout == null)
                // The rest of init still runs, with workout null, so the fields are filled as in
                // create mode until the navigation is handled.
                command(Command.NavigateBack)
        }

        // clone mode
        if (workoutIdCloned != null) {
            // The source for name and exercises; exercisesSource is set to BY_WORKOUT even if the
            // lookup returns null.
            workoutCloned = workoutRepo.getWorkout(workoutIdCloned)
            exercisesSource = ExercisesSource.BY_WORKOUT
        }

        // add in program mode
        if (dayId != null) {
            targetDay = programRepo.getDay(dayId)
        }

        // A given dayId becomes inputDay, which wins over the edited, cloned and last started
        // workouts inside searchLandmark.
        searchLandmark(
            workout = workout,
            workoutCloned = workoutCloned,
            lastWorkout = lastWorkout,
            inputProgram = null,
            inputDay = targetDay
        )
        _subtitleFlow.value =
            if (workoutId != null) resRepo.getStr(R.string.msg_description)
            else null
        // Edit mode keeps the stored start time; otherwise the passed startDate is used, and null
        // means no date has been chosen.
        _dateTimeFlow.value = workout?.startDateTime ?: startDate
        _nameFlow.value = workout?.name ?: workoutCloned?.name
        // Reads landmarkFlow, so it must follow searchLandmark: a new workout takes the colour of
        // the suggested day.
        _visualLabelFlow.value = workout?.color ?: landmarkFlow.value?.day?.color

        // Must come after the date is set because the type is derived from _dateTimeFlow; the
        // content section then reads the resulting type.
        searchDataInputType()
        updateContentSectionFlow()

        // Body weight can only be entered for a new workout, and only when the preference is on
        // (off by default).
        _bodyWeightVisibilityFlow.value =
            workout == null &&
            prefRepo.getBoolean("isFixBodyWeightInTrainingDialog", false)

        workoutRepo.listenWorkoutChange()
            .onEach { workoutId ->
                if (workout?.id == workoutId)
                    workoutChanged = true
            }
            .launchIn(viewModelScope)

        programRepo.listenProgramChange()
            .onEach { programId ->
                if (landmarkFlow.value?.program?.id == programId)
                    programChanged = true
            }
            .launchIn(viewModelScope)
    }

    /**
     * Starts from the current value, or now when none is set, so hour and minute are kept;
     * monthOfYear is Calendar's zero-based month.
     */
    fun onStartDateSelected(year: Int, monthOfYear: Int, dayOfMonth: Int){
        val calendar = Calendar.getInstance().also {
            it.timeInMillis = dateTimeFlow.value ?: System.currentTimeMillis()
            it.set(Calendar.YEAR, year)
            it.set(Calendar.MONTH, monthOfYear)
            it.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }
        _dateTimeFlow.value = calendar.timeInMillis
        // A new date can move the workout into the past or the future, which changes the input
        // type and with it the content section.
        searchDataInputType()
        updateContentSectionFlow()
    }

    /**
     * Seconds and milliseconds of the base value are not reset, so they carry over from the
     * previous value or from the current time.
     */
    fun onStartTimeSelected(hourOfDay: Int, minute: Int){
        val calendar = Calendar.getInstance().also {
            it.timeInMillis = dateTimeFlow.value ?: System.currentTimeMillis()
            it.set(Calendar.HOUR_OF_DAY, hourOfDay)
            it.set(Calendar.MINUTE, minute)
        }
        _dateTimeFlow.value = calendar.timeInMillis
        searchDataInputType()
        updateContentSectionFlow()
    }

    fun onResetDateTimeClicked() {
        // With no date, searchDataInputType gives PERFORMING for a new workout.
        _dateTimeFlow.value = null
        searchDataInputType()
        updateContentSectionFlow()
    }

    /**
     * An empty field is stored as null, so the use cases receive null rather than an empty name.
     */
    fun onNameChanged(name: String) {
        _nameFlow.value =
            if (name.isEmpty()) null
            else name
    }

    fun onLandmarkTypeChanged(landmarkType: LandmarkType) {
        _landmarkTypeFlow.value = landmarkType
        updateContentSectionFlow()
    }

    fun onProgramSelected(programId: Long) {
        // A non-positive id means no program; then both inputs are null and searchLandmark falls
        // back to the edited, cloned or last started workout.
        val program = if (programId > 0) programRepo.getProgram(programId) else null
        searchLandmark(
            workout = workout,
            workoutCloned = workoutCloned,
            lastWorkout = lastWorkout,
            inputProgram = program,
            inputDay = null
        )
        // Only a new workout follows the colour of the chosen day; in edit mode the stored colour
        // is kept.
        if (workout == null)
            updateVisualLabelFlow(landmarkFlow.value?.day?.color)
    }

    fun onDaySelected(dayId: Long) {
        // The program is not taken from the argument but looked up from the day's programId inside
        // searchLandmark.
        val day = programRepo.getDay(dayId)
        searchLandmark(
            workout = workout,
            workoutCloned = workoutCloned,
            lastWorkout = lastWorkout,
            inputProgram = null,
            inputDay = day
        )
        if (workout == null)
            updateVisualLabelFlow(landmarkFlow.value?.day?.color)
    }

    fun onVisualLabelSelected(color: Int?) = updateVisualLabelFlow(color)

    private fun updateVisualLabelFlow(color: Int?) {
        _visualLabelFlow.value = color
    }

    fun onDataInputTypeChanged(dataInputType: DataInputType) {
        if (dataInputType == dataInputTypeFlow.value) return

        // The old value is kept so it can be restored after the check below.
        val oldDataInputType = dataInputTypeFlow.value
        updateDataInputType(dataInputType)

        // the mode of an existing workout can't be changed
        if (workout != null) {
            command(Command.ShowToast(resRepo.getStr(R.string.workout_changeMode_error)))
            // The UI receives the new type and then the old one again, together with the toast.
            updateDataInputType(oldDataInputType)
        }
        updateContentSectionFlow()
    }

    /**
     * Hidden in edit mode and when there is no landmark and nothing is cloned; with a landmark but
     * no clone only the rest-time text is shown; with a clone the full section appears, even with
     * NO_LANDMARK.
     */
    private fun updateContentSectionFlow() {
        if (workout != null || (landmarkTypeFlow.value == LandmarkType.NO_LANDMARK && workoutCloned == null)) {
            _contentSectionFlow.value = null
            return
        }
        if (workoutCloned == null) {
            _contentSectionFlow.value = ContentSectionData(
                fillByWorkoutDesc = null,
                exercisesSource = null,
                copySet = false,
                validSrcWorkoutExists = false,
                methodDescText = getRestTimeCalcMethod()
            )
            return
        }

        // checkNotNull throws if the cloned workout has no start time, since its date goes into
        // the description.
        _contentSectionFlow.value = ContentSectionData(
            fillByWorkoutDesc = resRepo.getRes().getString(
                R.string.workoutInfo_fillByWorkout_msg,
                localeRepo.toHumanDate(checkNotNull(workoutCloned?.startDateTime))
            ),
            exercisesSource = exercisesSource,
            copySet = copySet,
            validSrcWorkoutExists = dataInputTypeFlow.value == DataInputType.PLANNING
                    && exercisesSource == ExercisesSource.BY_WORKOUT,
            methodDescText = getRestTimeCalcMethod()
        )
    }

    private fun getRestTimeCalcMethod(): String {
        // With calcRestTime on (the default) the text is two bullet lines; e.g. overwrite off and
        // findPrevious on give "\n• " + not-overwrite text + "\n• " + previous text.
        val textList = if (prefRepo.getBoolean("calcRestTime", true)) {
            StringBuilder("\n• ").apply {
                if (prefRepo.getBoolean("overwriteRestTime", false))
                    append(resRepo.getStr(R.string.restTime_overwrite_msg))
                else
                    append(resRepo.getStr(R.string.restTime_notOverwrite_msg))
                append("\n• ")
                if (prefRepo.getBoolean("findPreviousRestTime", true))
                    append(resRepo.getStr(R.string.restTime_previous_msg))
                else
                    append(resRepo.getStr(R.string.restTime_defaults_msg))
            }.toString()
        } else {
            resRepo.getStr(R.string.restTime_disabled_msg)
        }
        // Either the bullets or the disabled message is inserted into the method-info format
        // string.
        return resRepo.getRes().getString(R.string.restTime_methodInfo_msg, textList)
    }

    private fun updateDataInputType(dataInputType: DataInputType) {
        _dataInputTypeFlow.value = dataInputType
        // Duration is offered only when entering a past workout that does not exist yet.
        _durationVisibilityFlow.value = dataInputType == DataInputType.INPUTTING && workout == null
        _dataInputTypeEnabledFlow.value = workout == null
        // Reads the flow just set above, so it matches the argument; any existing workout always
        // gets SAVE.
        _mainButtonActionFlow.value =
            if (workout != null) MainAction.SAVE
            else if (dataInputTypeFlow.value == DataInputType.INPUTTING) MainAction.ADD_INPUTTING
            else if (dataInputTypeFlow.value == DataInputType.PERFORMING) MainAction.ADD_PERFORMING
            else if (dataInputTypeFlow.value == DataInputType.PLANNING) MainAction.ADD_PLANNING
            else null
    }

    fun onDurationSelected(duration: Long) {
        _durationFlow.value = duration
    }

    fun onBodyWeightEntered(bodyWeight: Float?) {
        _bodyWeightFlow.value = bodyWeight
    }

    fun onAddOrSaveClicked() {
        // A PROGRAM landmark needs both a program and a day; e.g. a program with no days leaves
        // day null and shows the day error.
        if (landmarkTypeFlow.value == LandmarkType.PROGRAM) {
            if (landmarkFlow.value?.program == null) {
                command(Command.ShowToast(resRepo.getStr(R.string.workout_programNotSet_error)))
                return
            }
            if (landmarkFlow.value?.day == null) {
                command(Command.ShowToast(resRepo.getStr(R.string.workout_dayIsNotSet_error)))
                return
            }
        }

        // Edit mode saves the current field values over the existing workout and leaves the screen
        // without calling AddWorkoutUseCase.
        workout?.let {
            saveWorkoutUseCase.execute(
                workout = it,
                newDateTime = dateTimeFlow.value,
                newName = nameFlow.value,
                newLandmarkType = landmarkTypeFlow.value,
                newLandmark = landmarkFlow.value,
                newVisualLabelColor = visualLabelFlow.value
            )
            command(Command.NavigateBack)
            return
        }

        when (
            val createResult = addWorkoutUseCase.execute(
                dataInputType = dataInputTypeFlow.value,
                dayId = dayId,
                dateTime = dateTimeFlow.value,
                name = nameFlow.value,
                landmarkType = landmarkTypeFlow.value,
                landmark = landmarkFlow.value,
                visualLabelColor = visualLabelFlow.value,
                duration = durationFlow.value,
                cloneWorkout = workoutCloned,
                exercisesSource = exercisesSource,
                copySet = contentSectionFlow.value?.copySet,
                bodyWeightValue = bodyWeightFlow.value
            )
        ) {
            is CreateWorkoutResult.Success -> {
                command(
                    Command.NavigateToWorkoutScreen(
                        createResult.workoutId,
                        createResult.actionOnStart
                    )
                )
            }

            is CreateWorkoutResult.NeedProForPlanning -> {
                // Passes on the planned workouts reported as not used so the dialog can show them.
                command(Command.ShowNeedProForPlanningDialog(createResult.notUsedPlannedWorkouts))
            }
        }
    }

    /**
     * Resolution order is inputDay, then inputProgram, then the edited workout, then the cloned
     * one, then the last started workout; the landmark is published only when a program is found,
     * so a missing program gives null even if the type stays PROGRAM.
     */
    private fun searchLandmark(
        workout: Workout?,
        workoutCloned: Workout?,
        lastWorkout: Workout?,
        inputProgram: Program?,
        inputDay: Day?
    ) {
        var targetProgram: Program?
        var targetDay: Day?
        var targetLandmarkType = LandmarkType.PROGRAM

        if (inputDay != null) {
            targetDay = inputDay
            targetProgram = programRepo.getProgram(inputDay.programId)
        } else if (inputProgram != null) {
            targetProgram = inputProgram
            // The day may be null when the program has no days, leaving type PROGRAM with an empty
            // day.
            targetDay = programRepo.getFirstDay(inputProgram.id)
        } else {
            if (workout != null) {
                // The stored landmark text is used in the error because the day no longer
                // resolves.
                targetDay = programRepo.getDay(workout.dayId)
                targetProgram = targetDay?.let { programRepo.getProgram(it.programId) }
                if (targetDay == null) {
                    targetLandmarkType = LandmarkType.NO_LANDMARK
                    // show error only if it was not an anonymous workout
                    if (workout.dayId != null) {
                        _landmarkErrorFlow.value = resRepo.getRes().getString(
                            R.string.workout_noDay_msg, workout.landmark
                        )
                    }
                }
            } else if (workoutCloned != null) {
                // Same as for the edited workout: a missing day drops the landmark and may set the
                // error text.
                targetDay = programRepo.getDay(workoutCloned.dayId)
                targetProgram = targetDay?.let { programRepo.getProgram(it.programId) }
                if (targetDay == null) {
                    targetLandmarkType = LandmarkType.NO_LANDMARK
                    // show error only if it was not an anonymous workout
                    if (workoutCloned.dayId != null) {
                        _landmarkErrorFlow.value = resRepo.getRes().getString(
                            R.string.workout_noDay_msg, workoutCloned.landmark
                        )
                    }
                }
            } else { // create mode
                if (lastWorkout == null) { // no started workouts
                    // Suggests the first day of the most recently added program; without a day the
                    // type is NO_LANDMARK while any found program is still kept.
                    targetProgram = programRepo.getLastAddedProgram()
                    targetDay = targetProgram?.let { programRepo.getFirstDay(targetProgram!!.id) }
                    if (targetDay == null) targetLandmarkType = LandmarkType.NO_LANDMARK
                } else { // found last started workout
                    // Continues the program of the last started workout with its next day, e.g.
                    // after the last day of a program getNextDay gives null and the first day is
                    // used.
                    targetDay = programRepo.getDay(lastWorkout.dayId)
                    if (targetDay != null) {
                        targetProgram = programRepo.getProgram(targetDay.programId)
                        targetDay = programRepo.getNextDay(targetDay)
                        if (targetDay == null) // next day not found
                            targetDay =
                                programRepo.getFirstDay(checkNotNull(targetProgram).id)
                    } else {
                        // The last workout's day is gone, so the newest program is prefilled but
                        // the landmark type is switched off.
                        targetProgram = programRepo.getLastAddedProgram()
                        targetDay =
                            targetProgram?.let { programRepo.getFirstDay(targetProgram!!.id) }
                        targetLandmarkType = LandmarkType.NO_LANDMARK
                    }
                }
            }
        }

        _landmarkTypeFlow.value = targetLandmarkType
        _landmarkFlow.value =
            targetProgram?.let {
                Landmark(program = it, day = targetDay)
            }
    }

    private fun searchDataInputType() {
        // For a new workout the type follows the date: six hours ago gives INPUTTING, two hours
        // ago or no date gives PERFORMING, any future time gives PLANNING.
        val dt = _dateTimeFlow.value

        if (workout == null) {
            if (dt != null && System.currentTimeMillis() - dt > 5*3600*1000 /*5 hours*/) {
                updateDataInputType(DataInputType.INPUTTING)
            } else if (dt != null && dt > System.currentTimeMillis()) {
                updateDataInputType(DataInputType.PLANNING)
            } else {
                updateDataInputType(DataInputType.PERFORMING)
            }
            return
        }
        // An existing workout's type comes from its stored state, not from the date field.
        val workoutState = workoutRepo.getWorkoutState(workout!!)
        if (workoutState == WorkoutState.WORKOUT_FINISHED_IN_PAST) {
            updateDataInputType(DataInputType.INPUTTING)
            return
        }
        if (workoutState == WorkoutState.WORKOUT_PLANNED_NOT_USED
            || workoutState == WorkoutState.WORKOUT_PLANNED_AND_USED)
        {
            updateDataInputType(DataInputType.PLANNING)
            return
        }
        updateDataInputType(DataInputType.PERFORMING)
    }

    /**
     * Launched in viewModelScope so callers, including init, need not suspend; the Job is returned
     * but not awaited here.
     */
    private fun command(command: Command): Job = viewModelScope.launch { _commandFlow.emit(command) }

    fun onFillByWorkoutClicked() {
        // The content section is rebuilt so its validSrcWorkoutExists and source selection follow
        // the choice.
        exercisesSource = ExercisesSource.BY_WORKOUT
        updateContentSectionFlow()
    }

    fun onFillByProgramClicked() {
        exercisesSource = ExercisesSource.BY_PROGRAM
        updateContentSectionFlow()
    }

    fun onCopySetsClicked() {
        // Each click flips the value, and the section is rebuilt to show it.
        copySet = !copySet
        updateContentSectionFlow()
    }

    fun onRestTimeCalcMethodClicked() {
        command(Command.OpenRestTimeDialog)
    }

    fun onRestTimeDialogApplied() {
        // The rest-time preferences may have changed in the dialog, so the method text is rebuilt
        // from them.
        updateContentSectionFlow()
    }

    companion object {
        private const val DEFAULT_DURATION = 60 * 60 * 1000L // 1h
    }
}
