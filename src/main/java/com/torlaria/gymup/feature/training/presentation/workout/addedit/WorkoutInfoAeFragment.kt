/*
 * Lets the user create or edit a workout's details: start date and time, name, optional program
 * and day, how exercises are filled in, data input mode, duration, colour label and body weight.
 * Views forward each user action to WorkoutInfoAeViewModel through its on...() methods, and the
 * fragment collects the view model's flows to redraw those views. Text fields and radio groups
 * therefore form a loop, and each observer compares against the current view state before writing
 * so the loop settles. One-shot commands drive navigation, toasts and dialogs. The resolved action
 * label is kept in actionText and shared by the main action button and the toolbar menu item.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.appcore.utils.collapse
import com.torlaria.gymup.appcore.utils.expand
import com.torlaria.gymup.appcore.utils.floatOrNull
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.core.toDurationAsTime2ByMs
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.toHumanDate3
import com.torlaria.gymup.core.toHumanTime
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentWorkoutAeBinding
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.usecase.DataInputType
import com.torlaria.gymup.feature.training.domain.usecase.ExercisesSource
import com.torlaria.gymup.feature.training.domain.usecase.Landmark
import com.torlaria.gymup.feature.training.domain.usecase.LandmarkType
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Calendar

/**
 * Also serves as the host's main action button controller and as its own toolbar menu provider, so
 * both entry points lead to the same save or add call.
 */
class WorkoutInfoAeFragment : MyFragment(), MainActionButtonController, UserChangeController,
    MenuProvider {
    /**
     * Stays null until mainButtonActionFlow first emits, so the button has no label before the
     * view model decides on an action.
     */
    override val mainActionButtonState: MutableStateFlow<ActionButtonState?> =
        MutableStateFlow(null)
    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
    private lateinit var binding: FragmentWorkoutAeBinding
    private val args: WorkoutInfoAeFragmentArgs by navArgs()
    /**
     * The four navigation arguments are passed through positiveOrNull and handed to the view model
     * in this fixed order, so the order must match the view model's constructor parameters.
     */
    internal val viewModel: WorkoutInfoAeViewModel by viewModel {
        parametersOf(
            args.workoutId.positiveOrNull(),
            args.workoutIdCloned.positiveOrNull(),
            args.dayId.positiveOrNull(),
            args.startDate.positiveOrNull()
        )
    }
    private val tooltipManager by inject<TooltipManager>()
    /**
     * Written by the mainButtonActionFlow observer and read in onPrepareMenu; it is null until the
     * first emission.
     */
    private var actionText: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and no parent, and the returned root is
        // attached by the framework.
        binding = FragmentWorkoutAeBinding.inflate(layoutInflater)
        // Listeners and observers both touch binding, so they must run after inflation.
        setListeners()
        setViewModelObservers()
        // Ties the menu to the view lifecycle at RESUMED, so the menu item is added only while the
        // fragment is resumed and is removed when the view is destroyed.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )

        return binding.root
    }

    private fun setListeners() {
        binding.tvDate.setOnSafeClickListener {
            val onDateSet =
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    viewModel.onStartDateSelected(year, month, dayOfMonth)
                }
            // Seeds the picker with the workout's current start time, or with now when none is
            // set.
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = viewModel.dateTimeFlow.value ?: System.currentTimeMillis()

            // The month from Calendar and the month given back by DatePickerDialog are both
            // zero-based, so onStartDateSelected receives the same zero-based month.
            DatePickerDialog(
                requireContext(),
                onDateSet,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            ).show()
        }

        binding.tvTime.setOnSafeClickListener {
            val onTimeSet =
                TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    viewModel.onStartTimeSelected(hourOfDay, minute)
                }

            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = viewModel.dateTimeFlow.value ?: System.currentTimeMillis()

            // The final true opens the picker in 24-hour format.
            TimePickerDialog(
                requireContext(),
                onTimeSet,
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                true
            ).show()
        }

        binding.ivClear.setOnSafeClickListener {
            viewModel.onResetDateTimeClicked()
        }

        // Every edit goes to the view model, which echoes it back through nameFlow; that observer
        // skips equal text so the cycle stops.
        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                viewModel.onNameChanged(editable.toString())
            }
        })

        binding.ivProgramTooltip.setOnSafeClickListener {
            tooltipManager.showCommonTooltip(it, R.string.workout_program_tooltip, "workout_program")
        }

        // Reacts only to the button becoming checked, so the other button's uncheck in the same
        // group sends nothing. A programmatic check from landmarkTypeFlow also fires this and
        // resends the type the view model already holds.
        binding.rbLandmark.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.onLandmarkTypeChanged(LandmarkType.PROGRAM)
            }
        }

        binding.rbNoLandmark.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.onLandmarkTypeChanged(LandmarkType.NO_LANDMARK)
            }
        }

        // Opens the program list with fixed arguments, then listens for the chosen id under
        // "requestKeyProgramId". Registering again on each click replaces the earlier listener for
        // that key. If the bundle lacks "resultProgramId", getLong yields 0.
        binding.llProgram.setOnSafeClickListener {
            val action = WorkoutInfoAeFragmentDirections
                .actionWorkoutInfoAeFragmentToProgramsFragment(
                    Long.MIN_VALUE,
                    true,
                    false
                )
            findNavController().navigateSafe(action)
            setFragmentResultListener(
                /*requestKey*/ "requestKeyProgramId",
                /*listener*/ { _, bundle ->
                    val programId = bundle.getLong("resultProgramId")
                    viewModel.onProgramSelected(programId)
                }
            )
        }

        // Does nothing while no program is set as the landmark.
        binding.ivShowProgramInfo.setOnSafeClickListener {
            val program = viewModel.landmarkFlow.value?.program ?: return@setOnSafeClickListener

            val action = WorkoutInfoAeFragmentDirections
                .actionWorkoutInfoAeFragmentToProgramFragment(
                    programId = program.id,
                    selectionMode = false
                )
            findNavController().navigateSafe(action)
        }

        // Opens the current program's screen in selection mode so a day can be picked, and the
        // chosen day id comes back under "requestKeyDayId".
        binding.llDay.setOnSafeClickListener {
            val program = viewModel.landmarkFlow.value?.program ?: return@setOnSafeClickListener

            val action = WorkoutInfoAeFragmentDirections
                .actionWorkoutInfoAeFragmentToProgramFragment(
                    programId = program.id,
                    selectionMode = true
                )
            findNavController().navigateSafe(action)
            setFragmentResultListener(
                /*requestKey*/ "requestKeyDayId",
                /*listener*/ { _, bundle ->
                    val dayId = bundle.getLong("resultDayId")
                    viewModel.onDaySelected(dayId)
                }
            )
        }

        // Works only once a day is part of the landmark.
        binding.ivShowDayInfo.setOnSafeClickListener {
            val day = viewModel.landmarkFlow.value?.day ?: return@setOnSafeClickListener

            val action = WorkoutInfoAeFragmentDirections
                .actionWorkoutInfoAeFragmentToDayFragment(day.id)
            findNavController().navigateSafe(action)
        }

        // Plain click listeners on these buttons report every tap, including a tap on an option
        // that is already selected, and leave it to the view model to decide what changes.
        binding.rbFillByWorkout.setOnClickListener {
            viewModel.onFillByWorkoutClicked()
        }

        binding.rbFillByProgram.setOnClickListener {
            viewModel.onFillByProgramClicked()
        }

        binding.cbCopySets.setOnClickListener {
            viewModel.onCopySetsClicked()
        }

        binding.tvRestTimeCalcMethod.setOnClickListener {
            viewModel.onRestTimeCalcMethodClicked()
        }

        binding.rbInputting.setOnClickListener {
            viewModel.onDataInputTypeChanged(DataInputType.INPUTTING)
        }

        binding.rbPerforming.setOnClickListener {
            viewModel.onDataInputTypeChanged(DataInputType.PERFORMING)
        }

        binding.rbPlanning.setOnClickListener {
            viewModel.onDataInputTypeChanged(DataInputType.PLANNING)
        }

        binding.ivDataInputTypeTooltip.setOnSafeClickListener {
            tooltipManager.showCommonTooltip(
                it,
                R.string.workout_inputType_tooltip,
                "workout_dataInputMode"
            )
        }

        // The view model keeps duration in milliseconds, while the picker is seeded in whole
        // seconds. For example, 90500 ms becomes 90 s because integer division truncates.
        binding.tvDuration.setOnSafeClickListener {
            PickDurationFragment.newInstance(
                1, (viewModel.durationFlow.value.toLong() / 1000L).toInt(),
                getString(R.string.msg_duration), null,
                DurationPickedListener(this)
            ).show(requireActivity().supportFragmentManager, "dlg1")
        }

        // Starts the colour picker from the current label, or from white when no label is set.
        binding.tvVisualLabel.setOnSafeClickListener {
            PickColorFragment.newInstance(
                viewModel.visualLabelFlow.value ?: Color.WHITE,
                ColorPickedListener(this)
            ).show(requireActivity().supportFragmentManager, "dlg1")
        }

        binding.ivVisualLabelTooltip.setOnSafeClickListener {
            tooltipManager.showCommonTooltip(
                it,
                R.string.workout_visualLabel_tooltip,
                "workout_visualLabel"
            )
        }

        // Blank or unparsable input reaches the view model as null. For example, "72.5" gives
        // 72.5f and "" gives null.
        binding.etBodyWeight.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                viewModel.onBodyWeightEntered(editable.toString().toFloatOrNull())
            }
        })
    }

    /**
     * Every collector runs in the view lifecycle scope, so all are cancelled when the view is
     * destroyed and restarted with the next onCreateView.
     */
    private fun setViewModelObservers() {
        // The subtitle flows straight into the toolbar subtitle.
        viewModel.subtitleFlow
            .onEach { toolbarSubTitle = it }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.dateTimeFlow
            .onEach { updateDateTime(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.nameFlow
            .onEach {
                // Without this check, the echo of the user's own typing would call setText, moving
                // the cursor and firing the text watcher again.
                if (binding.etName.text.toString() != it) {
                    binding.etName.setText(it)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // setTextOrHide is given the landmark error text for the day error view.
        viewModel.landmarkErrorFlow
            .onEach { binding.tvDayIsNotExistError.setTextOrHide(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.landmarkTypeFlow
            .onEach {
                // Checks the matching radio button and shows or hides the program section,
                // animating only when the fragment is resumed.
                when (it) {
                    LandmarkType.PROGRAM -> {
                        binding.rbLandmark.isChecked = true
                        setVisibleSmart(binding.llProgramSection, true)
                    }
                    LandmarkType.NO_LANDMARK -> {
                        binding.rbNoLandmark.isChecked = true
                        setVisibleSmart(binding.llProgramSection, false)
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.landmarkFlow
            .onEach { updateLandmarkViews(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.contentSectionFlow
            .onEach {
                // A null section hides the whole content block. Otherwise the fill-by title and
                // radio group appear only when exercisesSource is set, and the copy-sets box also
                // needs copySetVisible.
                if (it == null) {
                    binding.llContentSection.visibility = GONE
                } else {
                    binding.llContentSection.visibility = VISIBLE

                    binding.tvFillByTitle.visibility =
                        if (it.exercisesSource != null) VISIBLE else GONE
                    binding.rgFillBy.visibility =
                        if (it.exercisesSource != null) VISIBLE else GONE
                    binding.cbCopySets.visibility =
                        if (it.exercisesSource != null && it.copySetVisible) VISIBLE else GONE

                    if (it.exercisesSource != null) {
                        // Uses the provided workout label when present, otherwise the generic
                        // workout string.
                        binding.rbFillByWorkout.text = it.workoutLabel ?: getString(R.string.msg_workout)

                        when (it.exercisesSource) {
                            ExercisesSource.BY_WORKOUT -> binding.rbFillByWorkout.isChecked = true
                            ExercisesSource.BY_PROGRAM -> binding.rbFillByProgram.isChecked = true
                        }
                        binding.cbCopySets.isChecked = it.copySet
                    }

                    // The rest-time method text is shown whenever the section is visible, even
                    // when exercisesSource is null.
                    binding.tvRestTimeCalcMethod.text = it.restTimeCalcMethod
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.dataInputTypeFlow
            .onEach {
                when (it) {
                    DataInputType.INPUTTING -> binding.rbInputting.isChecked = true
                    DataInputType.PERFORMING -> binding.rbPerforming.isChecked = true
                    DataInputType.PLANNING -> binding.rbPlanning.isChecked = true
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // A single flag enables or disables all three input mode buttons together.
        viewModel.dataInputTypeEnabledFlow
            .onEach {
                binding.rbInputting.isEnabled = it
                binding.rbPerforming.isEnabled = it
                binding.rbPlanning.isEnabled = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.durationVisibilityFlow
            .onEach {
                setVisibleSmart(binding.llDurationSection, it)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.durationFlow
            .onEach { binding.tvDuration.text = (it).toDurationAsTime2ByMs() }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // With no label the text is cleared; otherwise it shows a dot in the chosen colour.
        viewModel.visualLabelFlow
            .onEach { binding.tvVisualLabel.text = it?.let { MyLib.getColoredDot(it) } ?: "" }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.bodyWeightVisibilityFlow
            .onEach {
                binding.llBodyWeightSection.visibility = if (it) VISIBLE else GONE
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.bodyWeightFlow
            .onEach {
                // The field is rewritten only when its parsed value differs from the emitted one,
                // so the echo of typed input leaves the text alone. A null value clears the field.
                if (binding.etBodyWeight.floatOrNull() != it) {
                    binding.etBodyWeight.setText(it?.toString() ?: "")
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.mainButtonActionFlow
            .onEach {
                // Any action outside these four gives an empty label rather than null.
                actionText = when (it) {
                    MainAction.SAVE -> getString(R.string.action_save)
                    MainAction.ADD_INPUTTING ->
                        getString(R.string.workout_input_action)
                    MainAction.ADD_PERFORMING ->
                        getString(R.string.workout_start_action)
                    MainAction.ADD_PLANNING ->
                        getString(R.string.workout_plan_action)
                    else -> ""
                }
                // Updates the button first, then invalidates the menu so onPrepareMenu picks up
                // the same actionText.
                mainActionButtonState.value = ActionButtonState(actionText)
                updateOptionsMenu()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow
            .onEach {
                when (it) {
                    is Command.ShowToast -> {
                        toast(it.msg)
                    }
                    is Command.NavigateToWorkoutScreen -> {
                        // A null actionOnStart is passed to navigation as Int.MIN_VALUE.
                        val action = WorkoutInfoAeFragmentDirections
                            .actionWorkoutInfoAeFragmentToWorkoutFragment(
                                it.workoutId,
                                it.actionOnStart ?: Int.MIN_VALUE
                            )
                        findNavController().navigateSafe(action)
                    }
                    Command.NavigateBack -> {
                        // Leaves this screen by popping the back stack.
                        findNavController().popBackStack()
                    }
                    is Command.ShowNeedProForPlanningDialog -> {
                        // Lists the planned workouts that have not been used yet in the
                        // restriction dialog.
                        showRestrictionDialog(it.notUsedPlannedWorkouts)
                    }
                    Command.OpenRestTimeDialog -> {
                        // When the rest-time sheet is applied, the view model is told so it can
                        // refresh what depends on it.
                        RestTimeBottomFragment.show(parentFragmentManager) {
                            viewModel.onRestTimeDialogApplied()
                        }
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * A null time clears both labels and hides the clear icon, since there is nothing to reset.
     */
    private fun updateDateTime(dateTime: Long?) {
        binding.tvDate.text = dateTime?.toHumanDate3(requireContext()) ?: ""
        binding.tvTime.text = dateTime?.toHumanTime(requireContext()) ?: ""
        binding.ivClear.visibility = if (dateTime == null) GONE else VISIBLE
    }

    /**
     * Every landmark view is reset before filling, so fields from an earlier program or day never
     * linger when the landmark changes or becomes null.
     */
    private fun updateLandmarkViews(landmark: Landmark?) {
        binding.tvProgramName.text = ""
        binding.tvProgramDescription.visibility = GONE
        binding.tvProgramComment.visibility = GONE
        binding.ivShowProgramInfo.visibility = GONE

        binding.tvDayName.text = ""
        binding.tvDayComment.visibility = GONE
        binding.tvDayDescription.visibility = GONE
        binding.ivShowDayInfo.visibility = GONE

        if (landmark != null) {
            val program = landmark.program

            // getDotVal combines the program colour and name into one label.
            binding.tvProgramName.text = MyLib.getDotVal(program.color, program.name)
            binding.ivShowProgramInfo.visibility = VISIBLE

            if (program.description != null) {
                binding.tvProgramDescription.visibility = VISIBLE
                binding.tvProgramDescription.text = program.description
            }

            if (program.comment != null) {
                binding.tvProgramComment.visibility = VISIBLE
                binding.tvProgramComment.text = program.comment
            }

            // A program can be set without a day, and in that case the day views stay cleared.
            val day = landmark.day
            if (day != null) {
                binding.ivShowDayInfo.visibility = VISIBLE
                binding.tvDayName.text = MyLib.getDotVal(day.color, day.name)

                if (day.description != null) {
                    binding.tvDayDescription.visibility = VISIBLE
                    binding.tvDayDescription.text = day.description
                }

                if (day.comment != null) {
                    binding.tvDayComment.visibility = VISIBLE
                    binding.tvDayComment.text = day.comment
                }
            }
        }
    }

    /**
     * Отображает диалоговое окно с описанием ограничения и последствий.
     */
    private fun showRestrictionDialog(notUsedPlannedWorkouts: List<Workout>) {
        // Start dates of the unused planned workouts are joined with ", " into one string for the
        // message.
        val dates = notUsedPlannedWorkouts
            .joinToString(", ") { it.startDateTime.toHumanDate(requireContext()) }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_unavailable)
            .setMessage(
                getString(R.string.workout_planningRestriction_msg, dates)
            )
            .setNeutralButton(R.string.action_close, null)
            .setPositiveButton(R.string.msg_details) { _, _ ->
                uiHelper.openPurchaseScreen("planWorkout")
            }
            .show()
    }

    /**
     * Inflates the shared add/edit menu, whose single relevant item is menu_addOrSave.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_common_ae, menu)
    }

    /**
     * Sets the item title from actionText, which may still be null before the first action is
     * known.
     */
    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.menu_addOrSave).title = actionText
    }

    /**
     * Consumes only the add/save item and returns false for any other item, so other handlers can
     * take it.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menu_addOrSave -> {
                onMainActionButtonClicked(); true
            }
            else -> false
        }
    }

    /**
     * Both the toolbar item and the main action button lead here, and the view model decides
     * whether to save or add.
     */
    override fun onMainActionButtonClicked() {
        viewModel.onAddOrSaveClicked()
    }

    /**
     * Animates expand and collapse only while resumed. Before that, for example on the first
     * render, visibility is set at once so the screen does not open mid-animation.
     */
    private fun setVisibleSmart(view: View, visible: Boolean) {
        if (isResumed) {
            if (visible)
                view.expand() else
                view.collapse()
        } else {
            view.visibility = if (visible) VISIBLE else GONE
        }
    }

}
