/*
 * Provides the add-or-edit screen for a workout, which connects UI widgets to
 * WorkoutInfoAeViewModel in both directions. User input flows one way: each listener set up in
 * setListeners forwards an edit, pick or click to a view-model handler. State flows the other way:
 * each view-model flow is collected in setViewModelObservers and written back into the binding,
 * and commandFlow carries one-shot toasts, dialogs and navigation. The add/save menu item and the
 * host's main action button both end in onAddOrSaveClicked, and the button label comes from
 * mainButtonActionFlow. The binding must be inflated before listeners and observers are attached,
 * and all collection is bound to the view lifecycle.
 */
package com.torlaria.gymup.training.presentation.workout_info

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
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.setTextOrHide
import com.torlaria.app_wear.utils.toDurationAsTime2ByMs
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.app_wear.utils.toHumanTime
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.PickColorFragment
import com.torlaria.gymup.common.presentation.PickDurationFragment
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.collapse
import com.torlaria.gymup.common.utils.expand
import com.torlaria.gymup.common.utils.floatOrNull
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.utils.positiveOrNull
import com.torlaria.gymup.databinding.FragmentWorkoutAeBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.usecase.DataInputType
import com.torlaria.gymup.training.domain.usecase.ExercisesSource
import com.torlaria.gymup.training.domain.usecase.Landmark
import com.torlaria.gymup.training.domain.usecase.LandmarkType
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Calendar

/**
 * Serves as its own menu provider and exposes the main action button state and the integration
 * level through the two controller interfaces.
 */
class WorkoutInfoAeFragment : MyFragment(), MainActionButtonController,
    UserChangeController, MenuProvider {
    /**
     * Assigned in onCreateView before any listener or observer touches it, so every binding access
     * below depends on that order.
     */
    private lateinit var binding: FragmentWorkoutAeBinding
    private val args by navArgs<WorkoutInfoAeFragmentArgs>()

    /**
     * parametersOf is positional, so the four arguments must stay in this order: workout, cloned
     * workout, day, start date. Each nav argument first goes through positiveOrNull.
     */
    val viewModel by viewModel<WorkoutInfoAeViewModel>() {
        parametersOf(
            args.workoutId.positiveOrNull(),
            args.workoutIdCloned.positiveOrNull(),
            args.dayId.positiveOrNull(),
            args.startDate.positiveOrNull()
        )
    }
    /**
     * Stays null until mainButtonActionFlow first emits, and after that holds a state built from
     * actionText.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
    private val tooltipRepo by inject<TooltipRepo>()
    /**
     * Read by onPrepareMenu, so the menu title is null until the first main action arrives.
     */
    private var actionText: String? = null // отображаемый текст основной кнопки

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The single-argument inflate uses the fragment's own inflater and does not attach to
        // container; the returned root is handed back as the fragment view.
        binding = FragmentWorkoutAeBinding.inflate(layoutInflater)
        // Listeners are attached before observers. When observers later call setText on the edit
        // fields, the TextWatchers fire and echo the value back to the view model, which is why
        // the name and body-weight observers compare before writing.
        setListeners()
        setViewModelObservers()
        // Tied to viewLifecycleOwner with RESUMED, so the menu appears only while this screen is
        // resumed and is removed when its view is destroyed.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_workout_ae, menu)
    }

    /**
     * Runs again each time updateOptionsMenu is called from the main-action observer, which keeps
     * the item title in step with actionText.
     */
    override fun onPrepareMenu(menu: Menu) {
        (menu.findItem(R.id.menu_addOrSave)).title = actionText
    }

    /**
     * Returns false for any other item so the activity or other providers can handle it.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menu_addOrSave -> {
                onMainActionButtonClicked()
                true
            }

            else -> false
        }
    }

    override fun onMainActionButtonClicked() {
        viewModel.onAddOrSaveClicked()
    }

    private fun setListeners() {
        // The picker opens on the current workout date, or on today when no date is set.
        // Calendar.MONTH is zero-based and the listener also reports a zero-based month, so the
        // view model receives the same convention in both directions.
        binding.tvDate.setOnSafeClickListener {
            val listener =
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    viewModel.onStartDateSelected(year, month, dayOfMonth)
                }
            val dateGc = Calendar.getInstance().apply {
                timeInMillis = viewModel.dateTimeFlow.value ?: System.currentTimeMillis()
            }
            val dlg = DatePickerDialog(
                requireContext(), listener,
                dateGc.get(Calendar.YEAR),
                dateGc.get(Calendar.MONTH),
                dateGc.get(Calendar.DAY_OF_MONTH)
            )
            dlg.show()
        }
        // Seeded from the same timestamp as the date picker; the final true selects a 24-hour
        // clock.
        binding.tvTime.setOnSafeClickListener {
            val listener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                viewModel.onStartTimeSelected(hourOfDay, minute)
            }
            val timeGc = Calendar.getInstance().apply {
                timeInMillis = viewModel.dateTimeFlow.value ?: System.currentTimeMillis()
            }
            val dlg = TimePickerDialog(
                requireContext(), listener,
                timeGc.get(Calendar.HOUR_OF_DAY),
                timeGc.get(Calendar.MINUTE), true
            )
            dlg.show()
        }
        binding.ivClear.setOnSafeClickListener {
            viewModel.onResetDateTimeClicked()
        }
        // Every edit, including programmatic setText from the nameFlow observer, reaches
        // onNameChanged with the full text.
        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                viewModel.onNameChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        binding.ivProgramTooltip.setOnSafeClickListener {
            tooltipRepo.showCommonTooltip(
                it,
                R.string.workout_program_tooltip,
                "workout_program"
            )
        }
        // Checked-change also fires for the button that is being unchecked, so only the newly
        // checked one reports. Setting isChecked from the landmarkTypeFlow observer also fires
        // this and sends the same type back.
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
        // The result listener is registered each time the picker is opened, and a new registration
        // for the same key replaces the previous one. getLong returns 0 when the bundle has no
        // "programId" entry.
        binding.llProgram.setOnSafeClickListener {
            val direction =
                WorkoutInfoAeFragmentDirections.actionWorkoutInfoAeFragmentToProgramsFragment(
                    Long.MIN_VALUE,
                    true,
                    false
                )
            findNavController().navigateSafe(direction)
            setFragmentResultListener("requestKeyProgramId") { _, bundle ->
                viewModel.onProgramSelected(bundle.getLong("programId"))
            }
        }
        // Does nothing while no landmark is set; otherwise opens the program screen with its
        // second argument false.
        binding.ivShowProgramInfo.setOnSafeClickListener {
            viewModel.landmarkFlow.value?.program?.let {
                val direction =
                    WorkoutInfoAeFragmentDirections.actionWorkoutInfoAeFragmentToProgramFragment(
                        it.id,
                        false
                    )
                findNavController().navigateSafe(direction)
            }
        }
        // Day choice is only possible once a program is chosen. It opens the same program screen
        // with the flag true and waits for a "requestKeyDayId" result.
        binding.llDay.setOnSafeClickListener {
            viewModel.landmarkFlow.value?.program?.let {
                val direction =
                    WorkoutInfoAeFragmentDirections.actionWorkoutInfoAeFragmentToProgramFragment(
                        it.id,
                        true
                    )
                findNavController().navigateSafe(direction)
                setFragmentResultListener("requestKeyDayId") { _, bundle ->
                    viewModel.onDaySelected(bundle.getLong("dayId"))
                }
            }
        }
        // Only reacts when the landmark carries a day, and opens that day's screen by its id.
        binding.ivShowDayInfo.setOnSafeClickListener {
            viewModel.landmarkFlow.value?.day?.let {
                val direction =
                    WorkoutInfoAeFragmentDirections.actionWorkoutInfoAeFragmentToDayFragment(it.id)
                findNavController().navigateSafe(direction)
            }
        }
        // These use plain click listeners, and a programmatic isChecked from the observers does
        // not trigger them, so rendering view-model state never echoes back as a user action.
        binding.rbFillByWorkout.setOnClickListener { viewModel.onFillByWorkoutClicked() }
        binding.rbFillByProgram.setOnClickListener { viewModel.onFillByProgramClicked() }
        binding.cbCopySets.setOnClickListener { viewModel.onCopySetsClicked() }
        binding.tvRestTimeCalcMethod.setOnClickListener { viewModel.onRestTimeCalcMethodClicked() }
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
            tooltipRepo.showCommonTooltip(it, R.string.workout_inputType_tooltip, "workout_dataInputMode")
        }
        // The view model keeps milliseconds and the picker works in whole seconds. For example,
        // 90000 ms is shown as 90, and picking 120 sends back 120000L; any remainder under a
        // second is dropped on the way in.
        binding.tvDuration.setOnSafeClickListener {
            PickDurationFragment.newInstance(
                1,
                (viewModel.durationFlow.value / 1000).toInt(),
                getString(R.string.msg_duration),
                null as String?,
                object : PickDurationFragment.DurationListener {
                    override fun onDurationSet(duration: Int) {
                        viewModel.onDurationSelected(duration * 1000L)
                    }
                }
            ).show(requireActivity().supportFragmentManager, "dlg1")
        }
        // With no label chosen yet, the picker opens on white. It shares the "dlg1" tag with the
        // duration dialog.
        binding.tvVisualLabel.setOnSafeClickListener {
            val listener = object : PickColorFragment.ColorListener {
                override fun onColorSelected(color: Int) {
                    viewModel.onVisualLabelSelected(color)
                }
            }
            PickColorFragment.newInstance(
                viewModel.visualLabelFlow.value ?: Color.WHITE,
                listener
            )
                .show(requireActivity().supportFragmentManager, "dlg1")
        }
        binding.ivVisualLabelTooltip.setOnSafeClickListener {
            tooltipRepo.showCommonTooltip(it, R.string.workout_visualLabel_tooltip, "workout_visualLabel")
        }
        // Text that does not parse as a float, including an empty field, reaches the view model as
        // null.
        binding.etBodyWeight.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                viewModel.onBodyWeightEntered(s.toString().toFloatOrNull())
            }
        })
    }

    private fun setViewModelObservers() {
        // Every collector runs in viewLifecycleOwner.lifecycleScope, so it is cancelled when the
        // view is destroyed. Collection is not paused while the fragment is stopped.
        viewModel.subtitleFlow
            .onEach { setToolbarSubTitle(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.dateTimeFlow
            .onEach { updateDateTime(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // Writing only when the text differs avoids resetting the cursor on the user's own
        // keystrokes, which come back through nameFlow after onNameChanged.
        viewModel.nameFlow.onEach {
            if (binding.etName.text.toString() != it) {
                binding.etName.setText(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // setTextOrHide is given the landmark error text for the day-missing view.
        viewModel.landmarkErrorFlow.onEach {
            binding.tvDayIsNotExistError.setTextOrHide(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Checks the matching radio button and shows the program section only for PROGRAM,
        // animated when resumed (see setVisibleSmart).
        viewModel.landmarkTypeFlow.onEach { landmarkType ->
            when (landmarkType) {
                LandmarkType.NO_LANDMARK -> {
                    binding.rbNoLandmark.isChecked = true
                    binding.llProgramSection.setVisibleSmart(false)
                }
                LandmarkType.PROGRAM -> {
                    binding.rbLandmark.isChecked = true
                    binding.llProgramSection.setVisibleSmart(true)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.landmarkFlow.onEach { landmark ->
            updateLandmarkViews(landmark)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // A null section hides everything below it. The fill-by controls appear only when
        // exercisesSource is set, and the copy-sets box additionally needs copySetVisible.
        viewModel.contentSectionFlow.onEach {
            if (it == null) {
                binding.llContentSection.isVisible = false
                return@onEach
            }
            binding.llContentSection.isVisible = true
            binding.tvFillByTitle.isVisible = it.exercisesSource != null
            binding.rgFillBy.isVisible = it.exercisesSource != null
            binding.cbCopySets.isVisible = it.exercisesSource != null && it.copySetVisible
            if (it.exercisesSource != null) {
                // A null workoutLabel falls back to the generic workout string.
                binding.rbFillByWorkout.text =
                    it.workoutLabel ?: getString(R.string.msg_workout)
                when (it.exercisesSource) {
                    ExercisesSource.BY_WORKOUT -> binding.rbFillByWorkout.isChecked = true
                    ExercisesSource.BY_PROGRAM -> binding.rbFillByProgram.isChecked = true
                    else -> {}
                }
                binding.cbCopySets.isChecked = it.copySet
            }
            // The rest-time method text is updated whenever the section is shown, whether or not
            // fill-by is visible.
            binding.tvRestTimeCalcMethod.text = it.restTimeCalcMethod
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.dataInputTypeFlow
            .onEach {
                when (it) {
                    DataInputType.INPUTTING -> binding.rbInputting.isChecked = true
                    DataInputType.PERFORMING -> binding.rbPerforming.isChecked = true
                    DataInputType.PLANNING -> binding.rbPlanning.isChecked = true
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // A single flag enables or disables all three input-type buttons together.
        viewModel.dataInputTypeEnabledFlow.onEach { enabled ->
            binding.rbInputting.isEnabled = enabled
            binding.rbPerforming.isEnabled = enabled
            binding.rbPlanning.isEnabled = enabled
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.durationVisibilityFlow
            .onEach { binding.llDurationSection.setVisibleSmart(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // durationFlow is in milliseconds and is formatted directly as a time string.
        viewModel.durationFlow.onEach {
            binding.tvDuration.text = it.toDurationAsTime2ByMs()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // A null colour clears the label text instead of drawing a dot.
        viewModel.visualLabelFlow.onEach { color ->
            binding.tvVisualLabel.text = color?.let {
                MyLib.getColoredDot(it)
            } ?: ""
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.bodyWeightVisibilityFlow.onEach {
            binding.llBodyWeightSection.visibility = if (it) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Skips the write when the field already holds the emitted value. Typing "70" sends 70f,
        // and rewriting it with 70f.toString() would turn it into "70.0" and move the cursor. Null
        // emitted against an empty or unparsable field also counts as equal.
        viewModel.bodyWeightFlow.onEach {
            if (binding.etBodyWeight.floatOrNull() == it) {
                return@onEach
            }
            binding.etBodyWeight.setText(it?.toString() ?: "")
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Any other action value, including null, gives an empty label. Both the host button state
        // and the menu title are refreshed from the same text.
        viewModel.mainButtonActionFlow.onEach {
            actionText = when (it) {
                MainAction.SAVE -> getString(R.string.action_save)
                MainAction.ADD_INPUTTING -> getString(R.string.workout_input_action)
                MainAction.ADD_PERFORMING -> getString(R.string.workout_start_action)
                MainAction.ADD_PLANNING -> getString(R.string.workout_plan_action)
                else -> ""
            }
            mainActionButtonState.value = ActionButtonState(actionText)
            updateOptionsMenu()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Runs one-shot events coming from the view model.
        viewModel.commandFlow.onEach {
            when (it) {
                is Command.ShowToast -> toast(it.msg)
                Command.NavigateBack -> {
                    findNavController().popBackStack()
                }

                is Command.ShowNeedProForPlanningDialog -> {
                    showRestrictionDialog(it.notUsedPlannedWorkouts)
                }

                is Command.NavigateToWorkoutScreen -> {
                    // A null actionOnStart is passed as Int.MIN_VALUE.
                    val dir = WorkoutInfoAeFragmentDirections.actionWorkoutInfoAeFragmentToWorkoutFragment(
                        it.workoutId,
                        it.actionOnStart ?: Int.MIN_VALUE
                    )
                    findNavController().navigateSafe(dir)
                }
                Command.OpenRestTimeDialog -> {
                    // The view model is told only when the bottom sheet is applied.
                    RestTimeBottomFragment.show(parentFragmentManager) {
                        viewModel.onRestTimeDialogApplied()
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * A null timestamp blanks both fields and hides the clear button, so the clear action is
     * offered only while a date is set.
     */
    private fun updateDateTime(dateTime: Long?) {
        binding.tvDate.text = dateTime?.toHumanDate3(requireContext()) ?: ""
        binding.tvTime.text = dateTime?.toHumanTime(requireContext()) ?: ""
        binding.ivClear.visibility = if (dateTime != null) View.VISIBLE else View.GONE
    }

    /**
     * Every landmark view is reset first so that values from a previous landmark do not stay
     * visible when the new one lacks a description, comment or day.
     */
    private fun updateLandmarkViews(landmark: Landmark?) {
        binding.tvProgramName.text = ""
        binding.tvProgramDescription.isVisible = false
        binding.tvProgramComment.isVisible = false
        binding.ivShowProgramInfo.isVisible = false

        binding.tvDayName.text = ""
        binding.tvDayComment.isVisible = false
        binding.tvDayDescription.isVisible = false
        binding.ivShowDayInfo.isVisible = false

        if (landmark == null) return

        // The program is always rendered when a landmark exists; its description and comment rows
        // appear only when non-null.
        landmark.program.let { program ->
            binding.tvProgramName.text = MyLib.getDotVal(program.color, program.name)
            binding.ivShowProgramInfo.isVisible = true

            if (program.description != null) {
                binding.tvProgramDescription.isVisible = true
                binding.tvProgramDescription.text = program.description
            }
            if (program.comment != null) {
                binding.tvProgramComment.isVisible = true
                binding.tvProgramComment.text = program.comment
            }
        }
        // The day part is optional, and without it the day name stays blank and its info button
        // hidden.
        landmark.day?.let { dayNonNull ->
            binding.ivShowDayInfo.isVisible = true
            binding.tvDayName.text = MyLib.getDotVal(dayNonNull.color, dayNonNull.name)
            if (dayNonNull.description != null) {
                binding.tvDayDescription.isVisible = true
                binding.tvDayDescription.text = dayNonNull.description
            }
            if (dayNonNull.comment != null) {
                binding.tvDayComment.isVisible = true
                binding.tvDayComment.text = dayNonNull.comment
            }
        }
    }

    /**
     * The planned workouts' dates are joined with ", " and put into the restriction message. The
     * neutral button only closes the dialog, and the positive one calls act.onLimitationDetails
     * with "planWorkout".
     */
    private fun showRestrictionDialog(notUsedPlannedWorkouts: List<Workout>) {
        val workoutsDates = notUsedPlannedWorkouts.joinToString(separator = ", ") { it.startDateTime.toHumanDate(requireContext()) }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_unavailable)
            .setMessage(getString(R.string.workout_planningRestriction_msg, workoutsDates))
            .setNeutralButton(R.string.action_close, null)
            .setPositiveButton(R.string.msg_details) { _, _ ->
                act.onLimitationDetails("planWorkout")
            }.show()
    }

    // animates the change while the screen is shown, otherwise switches visibility at once
    private fun View.setVisibleSmart(visible: Boolean) {
        if (isResumed) {
            if (visible) expand() else collapse()
        } else {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
