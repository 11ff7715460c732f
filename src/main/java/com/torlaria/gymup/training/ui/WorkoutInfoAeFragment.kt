/*
 * Shows a form for adding a new workout or editing an existing one: its start date and time, an
 * optional program and day, the input mode, the duration, the name, a color label and an optional
 * body weight reading. onCreate loads the workout, the clone source and the preselected day from
 * the navigation arguments and starts watching for workout changes. onCreateView reloads the
 * workout if it changed, decides the program and day and the input mode, and fills the views.
 * setListeners wires the pickers and navigation to program and day screens, and the main button
 * writes the fields back into the workout and then either adds it or saves it.
 */
package com.torlaria.gymup.training.ui

import a.FeatureAccess

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.torlaria.app_wear.common.toast
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.model.BParam
import com.torlaria.gymup.bparam.model.BParamManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.ui.base.PickColorFragment
import com.torlaria.gymup.common.ui.base.PickDurationFragment
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.FragmentWorkoutAeBinding
import com.torlaria.gymup.program.model.Day
import com.torlaria.gymup.program.model.Program
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import timber.log.Timber

/**
 * Holds its form state in fields that the update methods read and rewrite, so the views are
 * refreshed by calling those methods after each change rather than being bound directly.
 */
class WorkoutInfoAeFragment : MyFragment() {
    /**
     * Chooses how the workout is recorded: entered after the fact with a duration, performed now,
     * or planned for later.
     */
    private enum class DataInputType {
        INPUTTING, PERFORMING, PLANNING
    }

    private lateinit var binding: FragmentWorkoutAeBinding

    private val args: WorkoutInfoAeFragmentArgs by navArgs()
    /**
     * Loaded in onCreate; if loading throws, it stays uninitialized and checkEntity makes the
     * fragment close itself.
     */
    lateinit var workout: Workout
    var chosenProgram: Program? = null
    var chosenDay: Day? = null


    /**
     * Source workout whose name and exercises are copied into a new workout; null when not
     * cloning.
     */
    private var workoutCloned: Workout? = null
    /**
     * Holds the chosen start date and time, which the date and time pickers change field by field.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * While true the start time follows the clock: the labels read today and now, and the calendar
     * is reset to the current time before a picker opens or the workout is saved.
     */
    private var choosenNowTime = true
    /**
     * Default of one hour, used as the finish offset for workouts entered after the fact.
     */
    var duration = TimeUnit.HOURS.toMillis(1) // milliseconds
    private var dataInputType = DataInputType.INPUTTING
    /**
     * Set by the change listener so that the next onCreateView reloads the workout instead of
     * showing a stale copy.
     */
    private var workoutChanged = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An id of -1 in an argument means it was not given, so that object is neither created nor
        // loaded.
        try {
            if (args.workoutId != -1L) {
                workout = Workout(args.workoutId)
            } else {
                workout = Workout()
            }
            if (args.workoutIdCloned != -1L) {
                workoutCloned = Workout(args.workoutIdCloned)
            }
            if (args.dayId != -1L) {
                chosenDay = Day(args.dayId)
            }
        } catch (e: NoEntityException) {
            // Returning here also skips the change listener below; if the workout itself failed to
            // load, checkEntity later sees it uninitialized.
            return
        }

        // Registered in onCreate, not in onCreateView, so changes made while another screen is on
        // top are still noticed when this view is rebuilt.
        WorkoutManager.listenWorkoutChange()
            .filterWorkoutChanges(this)
            .onEach { workoutChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Runs before any view is inflated, so a workout that is missing or was deleted meanwhile
        // leads straight back to the previous screen.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentWorkoutAeBinding.inflate(layoutInflater)

        // The body weight section appears only when adding a workout and only if this preference
        // is on.
        var isFixBodyWeightInTrainingDialog = PrefManager.get().getBoolean("isFixBodyWeightInTrainingDialog", false)
        var isNeedToSearchLandmark = true

        binding.tvDayIsNotExistsMsg.visibility = View.GONE
        binding.tvExercisesPriorityMsg.visibility = View.GONE
        binding.llBodyWeightSection.visibility = View.GONE

        // An existing workout keeps its stored start time and landmark; no landmark is searched
        // for.
        if (workout._id > 0) {
            calendar.timeInMillis = workout.startDateTime
            choosenNowTime = false
            // A day id of -1 marks a workout with no landmark, so the program and day stay empty.
            if (workout.day_id == -1L) {
                chosenDay = null
                chosenProgram = null
                isNeedToSearchLandmark = false
            } else {
                // If the day or its program no longer exists, a message with the stored landmark
                // text is shown and the workout is treated as having none.
                try {
                    chosenDay = Day(workout.day_id)
                    chosenProgram = app.programRepo.getProgramById(chosenDay!!.program_id)
                    if (chosenProgram == null) {
                        throw NoEntityException()
                    }
                } catch (e: NoEntityException) {
                    Timber.e(e)
                    binding.tvDayIsNotExistsMsg.visibility = View.VISIBLE
                    val s = String.format(
                        getString(R.string.workout_noDay_msg),
                        workout.landmark
                    )
                    binding.tvDayIsNotExistsMsg.text = s
                    chosenDay = null
                    chosenProgram = null
                    isNeedToSearchLandmark = false
                }
            }
        } else {
            // A start date passed in the arguments replaces the current time and stops the start
            // from following the clock.
            if (args.startDate != -1L) {
                calendar.timeInMillis = args.startDate
                choosenNowTime = false
            }

            // With no clone source, a day passed in the arguments fixes the program through its
            // owner; with no day, a program and day are searched for later.
            if (workoutCloned == null) {
                if (chosenDay == null) {
                    isNeedToSearchLandmark = true
                } else {
                    chosenProgram = chosenDay!!.owner
                    isNeedToSearchLandmark = false
                }
            } else { // workoutCloned
                // A clone takes over the source's name and, if that day still exists, its day and
                // program; the priority message is always shown for clones.
                workout.name = workoutCloned?.name
                chosenDay = null
                chosenProgram = null
                isNeedToSearchLandmark = false
                if (workoutCloned!!.isLandmarkExists()) {
                    try {
                        chosenDay = Day(workoutCloned!!.day_id)
                        chosenProgram = chosenDay!!.owner
                    } catch (e: NoEntityException) {
                        Timber.e(e)
                        binding.tvDayIsNotExistsMsg.visibility = View.VISIBLE
                        val s =
                            String.format(getString(R.string.workout_noDay_msg), workoutCloned!!.landmark)
                        binding.tvDayIsNotExistsMsg.text = s
                    }
                }
                binding.tvExercisesPriorityMsg.visibility = View.VISIBLE
            }

            if (isFixBodyWeightInTrainingDialog) {
                binding.llBodyWeightSection.visibility = View.VISIBLE
            }
        }

        updateDateTime()

        // The search only runs when no program and day were fixed above, so it never overrides a
        // stored or passed-in landmark.
        if (isNeedToSearchLandmark) {
            searchLandmark()
        }

        // The radio button picks the initial state of the program section without animation, since
        // the check listeners are not set yet.
        if (chosenProgram == null) {
            binding.rbNoLandmark.isChecked = true
            binding.llProgramSection.visibility = View.GONE
        } else { // program is chosen
            binding.rbLandmark.isChecked = true
            binding.llProgramSection.visibility = View.VISIBLE
        }
        updateLandmarkViews()

        // Called with false so the mode is applied even for an existing workout and the duration
        // section appears without animation.
        updateDataInputTypeAndDependencies(searchDataInputType(), false)
        updateName()
        updateVisualLabel()

        binding.etBodyWeight.applyDecimalFilter(
            false, 10, 2)

        // Treated as adding whenever no workout id was passed, which decides between adding and
        // saving in the main button.
        setListeners(isAdding = args.workoutId == -1L)

        return binding.root
    }

    /**
     * Returns false when the workout never loaded or was deleted after a change; otherwise reloads
     * it from its id once per change notice and clears the flag.
     */
    private fun checkEntity(): Boolean {
        if (!this::workout.isInitialized) {
            return false
        }
        if (workoutChanged) {
            workoutChanged = false
            workout = try {
                Workout(workout._id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    /**
     * Every listener reads and writes the fragment fields, so the order in which the user touches
     * the controls does not matter until the main button is pressed.
     */
    private fun setListeners(isAdding: Boolean) {
        binding.incDateTime.tvDate.setOnClickListener {
            // Only the date fields are changed, so the time chosen before is kept.
            val d = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                choosenNowTime = false
                updateDateTime()
                // For a new workout the mode is worked out again from the new start, for example a
                // date in the future switches it to planning.
                if (workout._id == -1L) {
                    updateDataInputTypeAndDependencies(
                        searchDataInputType(), true
                    )
                }
            }

            // Opens the picker at the current moment rather than the time the fragment was
            // created.
            if (choosenNowTime) calendar.timeInMillis = System.currentTimeMillis()
            DatePickerDialog(
                act, d,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        binding.incDateTime.tvTime.setOnClickListener {
            val t = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                calendar[Calendar.MINUTE] = minute
                choosenNowTime = false
                updateDateTime()
                if (workout._id == -1L) updateDataInputTypeAndDependencies(
                    searchDataInputType(), true
                )
            }

            if (choosenNowTime) calendar.timeInMillis = System.currentTimeMillis()
            TimePickerDialog(
                act, t,
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE], true
            ).show()
        }
        binding.ivProgramTooltip.setOnClickListener { v: View? ->
            TooltipManager.showCommonTooltip(act, v, R.string.workout_program_tooltip, "workout_program")
        }
        // Only the program section is expanded or collapsed; the chosen program and day are kept
        // and are ignored on save when no landmark is checked.
        binding.rbLandmark.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) MyLib.expand(binding.llProgramSection)
        }
        binding.rbNoLandmark.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) MyLib.collapse(binding.llProgramSection)
        }
        binding.llProgram.setOnClickListener {
            val action =
                WorkoutInfoAeFragmentDirections.actionWorkoutInfoAeFragmentToProgramsFragment(
                    selectProgramMode = true,
                    deleteDaysFromBackStack = false
                )
            findNavController().navigateSafe(action)
            // The listener is registered after navigating, so the selected program arrives under
            // this request key when the program list returns.
            setFragmentResultListener("requestKeyProgramId", programResultListener(this))
        }
        binding.ivShowProgramInfo.setOnClickListener {
            if (chosenProgram == null) return@setOnClickListener

            val action =
                WorkoutInfoAeFragmentDirections.actionWorkoutInfoAeFragmentToProgramFragment(
                    programId = chosenProgram!!._id,
                    selectDayMode = false
                )
            findNavController().navigateSafe(action)
        }
        binding.llDay.setOnClickListener {
            if (chosenProgram == null) return@setOnClickListener

            val action =
                WorkoutInfoAeFragmentDirections.actionWorkoutInfoAeFragmentToProgramFragment(
                    programId = chosenProgram!!._id,
                    selectDayMode = true
                )
            findNavController().navigateSafe(action)
            // The chosen day comes back under this request key after the program screen in day
            // selection mode.
            setFragmentResultListener("requestKeyDayId", dayResultListener(this))
        }
        binding.ivShowDayInfo.setOnClickListener {
            if (chosenDay == null) return@setOnClickListener

            val action = WorkoutInfoAeFragmentDirections.actionWorkoutInfoAeFragmentToDayFragment(chosenDay!!._id)
            findNavController().navigateSafe(action)
        }
        binding.ivDataInputTypeTooltip.setOnClickListener { v ->
            TooltipManager.showCommonTooltip(
                act,
                v,
                R.string.workout_inputType_tooltip,
                "workout_dataInputMode"
            )
        }
        // Each radio button passes through the same update, which rejects the change for an
        // existing workout.
        binding.rbInputting.setOnClickListener { updateDataInputTypeAndDependencies(DataInputType.INPUTTING, true) }
        binding.rbPerforming.setOnClickListener { updateDataInputTypeAndDependencies(DataInputType.PERFORMING, true) }
        binding.rbPlanning.setOnClickListener { updateDataInputTypeAndDependencies(DataInputType.PLANNING, true) }
        binding.tvDuration.setOnClickListener {
            // The picker works in seconds, so the millisecond duration is divided by 1000: one
            // hour becomes 3600.
            PickDurationFragment
                .newInstance(
                    minutesInterval = 1,
                    seconds = (duration / 1000).toInt(),
                    caption = getString(R.string.exercise_warmupRest_title),
                    iconId = null,
                    listener = durationListener(this)
                )
                .show(act.supportFragmentManager, "dlg1")
        }
        binding.ivVisualLabelTooltip.setOnClickListener { v ->
            TooltipManager.showCommonTooltip(
                act, v, R.string.workout_visualLabel_tooltip, "workout_visualLabel"
            )
        }
        // A checked landmark needs both a program and a day; either missing shows an error and
        // saves nothing.
        binding.btnMainAction.setOnClickListener {
            if (binding.rbLandmark.isChecked && chosenProgram == null) {
                toastLong(R.string.workout_programNotSet_error)
                return@setOnClickListener
            }
            if (binding.rbLandmark.isChecked && chosenDay == null) {
                toastLong(R.string.workout_dayIsNotSet_error)
                return@setOnClickListener
            }
            // The planning limit is checked only for new workouts, so editing an existing planned
            // workout is never blocked.
            if (dataInputType == DataInputType.PLANNING) {
                if (workout._id == -1L && !isPlanningAllowed()) {
                    showRestrictionDialog()
                    return@setOnClickListener
                }
            }

            workout.setAsActivePlanned(dataInputType == DataInputType.PLANNING)

            // вычисляем время начала
            if (choosenNowTime) // берется текущее время
                calendar.timeInMillis = System.currentTimeMillis()
            workout.startDateTime = calendar.timeInMillis
            // определяем лендмарк
            if (binding.rbLandmark.isChecked && chosenDay != null) {
                workout.day_id = chosenDay!!._id
                workout.landmark = "${chosenDay!!.name}. ${chosenProgram?.name}"
            } else {
                workout.day_id = -1L
                workout.landmark = null
            }

            workout.name = binding.etName.text.toString()

            // A new workout is added to storage before its exercises and body weight are stored
            // and before its _id is used for navigation.
            if (isAdding) {
                if (dataInputType == DataInputType.INPUTTING) {
                    // Only workouts entered after the fact get a finish time: a start of 18:00
                    // with the default duration gives 19:00.
                    workout.finishDateTime = workout.startDateTime + duration
                }
                WorkoutManager.addWorkout(workout)

                // Exercises come from the clone source if there is one, otherwise from the
                // workout's day, and none are added if neither exists.
                if (workoutCloned == null) { // if workout is not cloned
                    val day = workout.day
                    if (day != null) {
                        workout.addExercisesByDay(day)
                    }
                } else {
                    workout.addExercisesByWorkout(workoutCloned!!)
                }
                // An empty field stores nothing; text that does not parse as a float is stored as
                // 0.
                if (binding.etBodyWeight.text.toString() != "") {// save bodyweight
                    val bParam = BParam()
                    bParam.fixDateTime = workout.startDateTime
                    bParam.thBParamId = 1L
                    try {
                        bParam.size = binding.etBodyWeight.text.toString().toFloat()
                    } catch (e: Exception) {
                        bParam.size = 0.0f
                    }
                    bParam.comment = getString(R.string.workout_fixedBeforeTraining_msg)
                    BParamManager.addBParam(bParam)
                }

                // The step number 3 is passed only for a workout in progress with the
                // openFirstExercise preference on.
                val stepNumber = if (workout.state == Workout.WorkoutState.WORKOUT_IN_PROCESS &&
                    PrefManager.get().getBoolean("openFirstExercise", false)
                ) 3
                else -1 // do not open first set
                val action = WorkoutInfoAeFragmentDirections.actionWorkoutInfoAeFragmentToWorkoutFragment(
                    workoutId = workout._id, oneStepNumber = stepNumber
                )
                findNavController().navigateSafe(action)

                // These calls run only when the workout is started now, after navigating to it.
                if (dataInputType == DataInputType.PERFORMING) {
                    ActiveWorkoutManager.updateAllAsync()
                    ActiveWorkoutManager.checkVolumeBeforeWorkout()
                }
            } else {
                // An existing workout is only saved; its exercises and body weight are not touched
                // and the screen returns to the previous one.
                workout.save()
                findNavController().popBackStack()
            }
        }
        binding.tvVisualLabel.setOnClickListener {
            // The chosen color is delivered through the listener, which is built from this
            // fragment.
            val l: PickColorFragment.ColorListener = colorListener(this)

            PickColorFragment
                .newInstance(workout.color, l)
                .show(act.supportFragmentManager, "dlg1")
        }
    }

    /**
     * Planning is allowed when the feature is unlocked or while the count of unused planned
     * workouts is still below the configured maximum.
     */
    private fun isPlanningAllowed(): Boolean{
        return FeatureAccess.isUnlocked() ||
                WorkoutManager.getNotUsedPlannedWorkoutsAmount() < ConfigManager.maxIdlePlannedWorkouts
    }

    /**
     * Search program and day.
     */
    fun searchLandmark() {
        // A known day fixes its own program, and a known program picks its next day through
        // getNextDaySmart.
        if (chosenDay != null) {
            chosenProgram = chosenDay!!.owner
            return
        }

        if (chosenProgram != null) {
            chosenDay = chosenProgram!!.getNextDaySmart()
            return
        }

        // Otherwise the landmark follows the last started workout: its program, with the day after
        // its day, or the first day when there is no next.
        val lastWorkout = WorkoutManager.getLastStartedWorkout()
        if (lastWorkout != null) {
            // A last workout without a day leaves the program and day empty.
            if (lastWorkout.day_id != -1L) {
                var lastDay: Day? = null
                try {
                    lastDay = Day(lastWorkout.day_id)
                    chosenProgram = app.programRepo.getProgramById(
                        lastDay.program_id
                    )
                    if (chosenProgram == null) {
                        throw NoEntityException()
                    }
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
                if (chosenProgram != null) {
                    // lastDay is null only when loading failed, and in that case the program is
                    // null too, so this branch sets the day from the last day.
                    chosenDay = if (lastDay == null) {
                        null
                    } else {
                        val nextDay = chosenProgram!!.getNextDay(lastDay)
                        if (nextDay == null) chosenProgram!!.getFirstDay() else nextDay
                    }
                }
            }
        } else {
            // With no workouts at all, the last program and its first day are proposed, if a
            // program exists.
            if (chosenDay == null) {
                chosenProgram = app.programRepo.getLastProgram()
                if (chosenProgram != null) {
                    chosenDay = chosenProgram!!.getFirstDay()
                }
            }
        }
    }

    /**
     * Update views related to landmark.
     */
    fun updateLandmarkViews() {
        // All optional views are hidden first, and then only those with data are shown, so nothing
        // from a previous program or day stays visible.
        binding.tvProgramDescription.visibility = View.GONE
        binding.ivShowProgramInfo.visibility = View.GONE
        binding.tvProgramComment.visibility = View.GONE
        binding.tvDayDescription.visibility = View.GONE
        binding.tvDayComment.visibility = View.GONE
        binding.ivShowDayInfo.visibility = View.GONE

        // A day without a program is not kept: clearing the program here also clears the day.
        if (chosenProgram == null) {
            binding.tvProgramName.setText(R.string.workout_programIsNotSet_msg)
            chosenDay = null
            binding.tvDayName.setText(R.string.workout_dayIsNotSet_msg)
        } else {
            binding.tvProgramName.text = MyLib.getDotVal(chosenProgram!!.color, chosenProgram!!.name)
            binding.ivShowProgramInfo.visibility = View.VISIBLE
            if (chosenProgram!!.description != null) {
                binding.tvProgramDescription.visibility = View.VISIBLE
                binding.tvProgramDescription.text = chosenProgram!!.description
            }
            if (chosenProgram!!.comment != null) {
                binding.tvProgramComment.visibility = View.VISIBLE
                binding.tvProgramComment.text = chosenProgram!!.comment
            }
            if (chosenDay == null) {
                binding.tvDayName.setText(R.string.workout_dayIsNotSet_msg)
            } else {
                binding.ivShowDayInfo.visibility = View.VISIBLE
                binding.tvDayName.text = MyLib.getDotVal(chosenDay!!.color, chosenDay!!.name)
                if (chosenDay!!.description != null) {
                    binding.tvDayDescription.visibility = View.VISIBLE
                    binding.tvDayDescription.text = chosenDay!!.description
                }
                if (chosenDay!!.comment != null) {
                    binding.tvDayComment.visibility = View.VISIBLE
                    binding.tvDayComment.text = chosenDay!!.comment
                }
                // A new workout takes its day's color as its label; an existing workout keeps its
                // own color.
                if (workout._id == -1L) {
                    workout.color = chosenDay!!.color
                }
                updateVisualLabel()
            }
        }
    }

    private fun searchDataInputType(): DataInputType {
        // For a new workout, the start time alone decides first: a start further back than
        // MAX_WORKOUT_DURATION means entering afterwards, and a start in the future means
        // planning.
        if (workout._id == -1L) {
            if (System.currentTimeMillis() - calendar.timeInMillis > Workout.MAX_WORKOUT_DURATION) {
                return DataInputType.INPUTTING
            }
            if (calendar.timeInMillis > System.currentTimeMillis()) {
                return DataInputType.PLANNING
            }
        }

        // For a start in between, or for an existing workout, the mode follows the workout's
        // state, and any other state means performing.
        return when (workout.getState()) {
            Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST ->
                DataInputType.INPUTTING

            Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED, Workout.WorkoutState.WORKOUT_PLANNED_AND_USED ->
                DataInputType.PLANNING

            else -> DataInputType.PERFORMING
        }
    }

    private fun updateDataInputTypeAndDependencies(
        newDataInputType: DataInputType,
        bySelectedByUser: Boolean
    ) {
        // A change made by the user is refused on an existing workout, and the radio buttons below
        // are set back to the current mode.
        if (bySelectedByUser) {
            if (workout._id != -1L) {
                toast(R.string.workout_changeMode_error)
            } else {
                dataInputType = newDataInputType
            }
        } else {
            dataInputType = newDataInputType
        }

        when (dataInputType) {
            DataInputType.INPUTTING -> binding.rbInputting.isChecked = true
            DataInputType.PERFORMING -> binding.rbPerforming.isChecked = true
            DataInputType.PLANNING -> binding.rbPlanning.isChecked = true
        }

        // Animation is used only for changes made by the user, not for the first fill of the
        // views.
        updateDurationSection(bySelectedByUser)
        updateActionButton()
    }

    fun updateDurationSection(animate: Boolean) {
        if (dataInputType == DataInputType.INPUTTING) {
            binding.tvDuration.text = DateUtils.getSmartFormattedTimeByMillis(duration)

            // The early return keeps an already shown section from being expanded again while its
            // duration text is still refreshed.
            if (binding.llDurationSection.visibility == View.VISIBLE) {
                return
            }

            if (animate) {
                MyLib.expand(binding.llDurationSection)
            } else {
                binding.llDurationSection.visibility = View.VISIBLE
            }
        } else {
            if (binding.llDurationSection.visibility == View.INVISIBLE) {
                return
            }

            if (animate) {
                MyLib.collapse(binding.llDurationSection)
            } else {
                binding.llDurationSection.visibility = View.GONE
            }
        }
    }

    /**
     * A null or empty name is shown as an empty field.
     */
    private fun updateName() {
        binding.etName.setText(if (TextUtils.isEmpty(workout.name)) "" else workout.name)
    }

    /**
     * A color of -1 means no label, so the text stays empty.
     */
    fun updateVisualLabel() {
        binding.tvVisualLabel.text = if (workout.color == -1) "" else MyLib.getColoredDot(workout.color)
    }

    /**
     * An existing workout always shows a save button; a new one names the action of its current
     * mode.
     */
    private fun updateActionButton() {
        if (workout._id != -1L) {
            binding.btnMainAction.setText(R.string.action_save)
        } else {
            binding.btnMainAction.setText(
                when (dataInputType) {
                    DataInputType.INPUTTING -> R.string.workout_input_action
                    DataInputType.PERFORMING -> R.string.workout_start_action
                    DataInputType.PLANNING -> R.string.workout_plan_action
                }
            )
        }
    }

    /**
     * The details button hands the planWorkout limit over to the activity's limitation screen.
     */
    private fun showRestrictionDialog() {
        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.title_unavailable)
            .setMessage(R.string.workout_restriction_msg)
            .setNeutralButton(R.string.action_close, null)
            .setPositiveButton(R.string.action_details) { _, _ ->
                act.onLimitationDetails("planWorkout")
            }
            .show()
    }

    /**
     * While the start follows the clock the labels read today and now; otherwise a date of today
     * is still shown as today and other dates are formatted.
     */
    private fun updateDateTime() {
        if (choosenNowTime) {
            binding.incDateTime.tvDate.setText(R.string.title_today)
            binding.incDateTime.tvTime.setText(R.string.workout_now_msg)
        } else {
            binding.incDateTime.tvDate.text = if (android.text.format.DateUtils.isToday(calendar.timeInMillis))
                getString(R.string.title_today) else DateUtils.getMyDate3(act, calendar.timeInMillis)
            binding.incDateTime.tvTime.text = DateUtils.getMyTime(act, calendar.timeInMillis)
        }
    }
}
