/*
 * Shows the results screen for one workout: a grid of workout metrics, a muscle diagram, a fact
 * card, and the status of backup and export jobs, all driven by flows from
 * WorkoutResultsViewModel. onCreateView wires the click listeners first and then starts collecting
 * every flow on the view lifecycle scope, so each emission redraws only its own section. Taps are
 * forwarded to the view model, which answers through commandFlow; the fragment turns those
 * commands into dialogs, navigation, sharing or toasts. Values typed into the duration, pulse and
 * calories dialogs go back to the view model through its onXxxEntered methods.
 */
package com.torlaria.gymup.training.presentation.workout_results

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.backup.presentation.GoogleDriveErrorDialog
import com.torlaria.gymup.common.domain.IsRateSuggestionAllowedUseCase
import com.torlaria.gymup.common.presentation.PickDurationFragment
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.utils.positiveOrNull
import com.torlaria.gymup.databinding.DialogCaloriesBinding
import com.torlaria.gymup.databinding.DialogPulseBinding
import com.torlaria.gymup.databinding.FragmentWorkoutResultsBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.concurrent.TimeUnit

class WorkoutResultsFragment : MyFragment(), UserChangeController {
    private val args: WorkoutResultsFragmentArgs by navArgs()
    /**
     * The view model is built from the navigation arguments: the workout id, passed through
     * positiveOrNull, and the justFinished flag.
     */
    private val viewModel: WorkoutResultsViewModel by viewModel { parametersOf(args.workoutId.positiveOrNull(), args.justFinished) }
    private val isRateSuggestionAllowedUseCase: IsRateSuggestionAllowedUseCase by inject()
    private lateinit var binding: FragmentWorkoutResultsBinding

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWorkoutResultsBinding.inflate(layoutInflater)
        // Listeners must be set before the observers run, because each section asks
        // root.hasOnClickListeners() to decide whether its title gets an arrow; only duration,
        // pulse and calories are clickable, so only those show one.
        setListeners()
        setViewModelObservers()
        return binding.root
    }

    private fun setListeners() {
        with(binding) {
            vgDurationSection.root.setOnSafeClickListener { viewModel.onDurationClicked() }
            vgPulseSection.root.setOnSafeClickListener { viewModel.onPulseClicked() }
            vgCaloriesSection.root.setOnSafeClickListener { viewModel.onCaloriesClicked() }
            btnShare.setOnSafeClickListener { viewModel.onShareClicked() }
            tvDriveBackupState.setOnSafeClickListener { viewModel.onDriveBackupStateClicked() }
            tvFitExportState.setOnSafeClickListener { viewModel.onExportToFitStateClicked() }
        }
    }

    private fun setViewModelObservers() {
        // If the view model reports that the workout no longer exists, the screen closes itself by
        // popping the back stack.
        viewModel.entityExistFlow
            .onEach { isExist ->
                if (!isExist) findNavController().popBackStack()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.durationFlow
            .onEach { param ->
                with (binding.vgDurationSection) {
                    // Sections are filled in pairs: the first of each pair slides in from the left
                    // and the second from the right, with the same start delay. Delays grow by 150
                    // ms per row, so duration and tonnage start after 150 ms and calories after
                    // 750 ms.
                    fillWorkoutParamSection(param, tvTitle, tvValue, tvDiff, root.hasOnClickListeners(), true, 150)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.tonnageFlow
            .onEach { param ->
                with (binding.vgTonnageSection) {
                    fillWorkoutParamSection(param, tvTitle, tvValue, tvDiff, root.hasOnClickListeners(), false, 150)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.intensityFlow
            .onEach { param ->
                with (binding.vgIntensitySection) {
                    fillWorkoutParamSection(param, tvTitle, tvValue, tvDiff, root.hasOnClickListeners(), true, 300)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.distanceFlow
            .onEach { param ->
                with (binding.vgDistanceSection) {
                    fillWorkoutParamSection(param, tvTitle, tvValue, tvDiff, root.hasOnClickListeners(), false, 300)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.effortFlow
            .onEach { param ->
                with (binding.vgEffortSection) {
                    fillWorkoutParamSection(param, tvTitle, tvValue, tvDiff, root.hasOnClickListeners(), true, 450)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.exercisesFlow
            .onEach { param ->
                with (binding.vgExercisesSection) {
                    fillWorkoutParamSection(param, tvTitle, tvValue, tvDiff, root.hasOnClickListeners(), false, 450)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.setsFlow
            .onEach { param ->
                with (binding.vgSetsSection) {
                    fillWorkoutParamSection(param, tvTitle, tvValue, tvDiff, root.hasOnClickListeners(), true, 600)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.repsFlow
            .onEach { param ->
                with (binding.vgRepsSection) {
                    fillWorkoutParamSection(param, tvTitle, tvValue, tvDiff, root.hasOnClickListeners(), false, 600)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.pulseFlow
            .onEach { param ->
                with (binding.vgPulseSection) {
                    fillWorkoutParamSection(param, tvTitle, tvValue, tvDiff, root.hasOnClickListeners(), true, 750)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.caloriesFlow
            .onEach { param ->
                with (binding.vgCaloriesSection) {
                    fillWorkoutParamSection(param, tvTitle, tvValue, tvDiff, root.hasOnClickListeners(), false, 750)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.prevWorkoutRemarkFlow
            .onEach {
                // A null remark hides the text view; any non-null text shows it.
                binding.tvPreviousWorkout.isVisible = (it != null)
                binding.tvPreviousWorkout.text = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // The three operation flows share updateOperationStateViews, which maps each OperationType
        // to its own row.
        viewModel.localBackupOperationStateFlow
            .onEach { updateOperationStateViews(OperationType.LOCAL_BACKUP, it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.driveBackupOperationStateFlow
            .onEach { updateOperationStateViews(OperationType.DRIVE_BACKUP, it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.exportToFitOperationStateFlow
            .onEach { updateOperationStateViews(OperationType.EXPORT_TO_FIT, it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.musclesBitmapFlow
            .onEach { bitmap ->
                if (bitmap == null) {
                    // INVISIBLE keeps the image's space in the layout, so the content around it
                    // does not shift while the bitmap is missing.
                    binding.ivMusclesScheme.visibility = View.INVISIBLE
                } else {
                    binding.ivMusclesScheme.visibility = View.VISIBLE
                    // Glide loads the bitmap and applies a blur transformation with radius 1
                    // before placing it in the image view.
                    Glide.with(requireContext())
                        .load(bitmap)
                        .apply(RequestOptions.bitmapTransform(BlurTransformation(1)))
                        .into(binding.ivMusclesScheme)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.factFlow
            .onEach { fact ->
                if (fact == null) {
                    // Unlike the muscle image, the fact section collapses fully when there is no
                    // fact.
                    binding.llFactSection.isGone = true
                } else {
                    binding.llFactSection.isVisible = true
                    binding.tvFactTitle.text = fact.question
                    binding.tvFactSummary.text = fact.answer
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // commandFlow carries one-off events; every branch of the when either shows UI or
        // navigates, and none of them changes view-model state directly.
        viewModel.commandFlow
            .onEach { command ->
                when (command) {
                    // The error dialog's callback calls the same handler as tapping the drive
                    // backup status text.
                    Command.ShowGoogleDriveError -> GoogleDriveErrorDialog.show(parentFragmentManager) {
                        viewModel.onDriveBackupStateClicked()
                    }
                    Command.NavigateToProfileScreen -> findNavController().navigateSafe(
                        WorkoutResultsFragmentDirections.actionWorkoutResultsFragmentToProfileFragment()
                    )
                    is Command.ShareUrl -> shareLink(command.url)
                    is Command.ShowDurationDialog -> showSetDurationDialog(command.duration)
                    is Command.ShowPulseDialog -> showAvgPulseDialog(command.pulse, command.calcCaloriesChecked)
                    is Command.ShowCaloriesDialog -> showCaloriesDialog(command.calories, command.calcAvgPulseChecked)
                    is Command.ShowMessage -> toast(command.msg)
                    // The in-app review dialog is offered only when the use case allows it at that
                    // moment; otherwise the RequestRating command does nothing.
                    Command.RequestRating -> if (isRateSuggestionAllowedUseCase.execute(true))
                        act.tryToShowInAppReviewDialog("workoutResults")
                    is Command.ShowErrorInDialog -> act.showErrorResultDialog(command.msg)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Writes one metric into its title, value and diff views and can animate it in. A null
     * parameter returns early and leaves the views unchanged. The arrow drawable is only ever
     * added, never removed.
     */
    private fun fillWorkoutParamSection(
        workoutResultParam: WorkoutResultParam?,
        tvTitle: TextView,
        tvValue: TextView,
        tvDiff: TextView,
        drawArrow: Boolean,
        animIsLeft: Boolean,
        animOffset: Long
    ) {
        if (workoutResultParam == null) return
        if (drawArrow) {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_gray_18dp, 0)
        }
        tvTitle.text = workoutResultParam.title
        // A missing value shows "-" and a missing diff shows an empty string. The diff colour
        // changes only when a colour resource is given, so otherwise the colour already on the
        // view stays.
        tvValue.text = workoutResultParam.valStr ?: "-"
        tvDiff.text = workoutResultParam.diffStr ?: ""
        workoutResultParam.diffStrColorRes?.let { tvDiff.setTextColor(color(it)) }
        // The view model's flag is read on every emission, so animation stops as soon as the view
        // model turns it off.
        if (viewModel.animationAllowed) {
            // A single TranslateAnimation instance is started on both the value and the diff, so
            // they move together. It runs from 500 px off to the left or right back to 0 over 500
            // ms, after animOffset milliseconds.
            TranslateAnimation(if (animIsLeft) -500f else 500f, 0f, 0f, 0f)
                .apply {
                    duration = 500
                    startOffset = animOffset
                }.let {
                    tvValue.startAnimation(it)
                    tvDiff.startAnimation(it)
                }
        }
    }

    private fun shareLink(url: String) {
        val sendMsgIntent = IntentUtils.getSendMsgIntent(url)
        // The chooser opens only if checkIntent accepts the send intent; if it does not, the share
        // tap does nothing and shows no message.
        if (act.checkIntent(sendMsgIntent)) {
            startActivity(
                Intent.createChooser(
                    sendMsgIntent,
                    getString(R.string.action_shareLinkShort)
                )
            )
        }
    }

    /**
     * Picks the row and status text for the operation type, then styles them for the state. A null
     * state hides the row and leaves the text as it was.
     */
    private fun updateOperationStateViews(operationType: OperationType, operationState: OperationState?) {
        val view: View
        val tvSdBackupState: TextView

        when (operationType) {
            OperationType.LOCAL_BACKUP -> {
                view = binding.llBackupToSdSection
                tvSdBackupState = binding.tvSdBackupState
            }
            OperationType.DRIVE_BACKUP -> {
                view = binding.llBackupToDriveSection
                tvSdBackupState = binding.tvDriveBackupState
            }
            OperationType.EXPORT_TO_FIT -> {
                view = binding.llExportToFitSection
                tvSdBackupState = binding.tvFitExportState
            }
        }

        when (operationState) {
            OperationState.STATE_PROCESSING -> {
                view.isVisible = true
                // Only NEED_SETTINGS and ERROR leave the status text enabled, so a disabled view
                // does not fire the drive or FIT click handlers while a job is running or
                // finished.
                tvSdBackupState.isEnabled = false
                tvSdBackupState.setText(R.string.workout_exportInProcess_msg)
                tvSdBackupState.setTextColor(color(R.color.gray))
            }
            OperationState.STATE_NEED_SETTINGS -> {
                view.isVisible = true
                tvSdBackupState.isEnabled = true
                tvSdBackupState.setText(R.string.workout_clickToConfigure_action)
                tvSdBackupState.setTextColor(color(R.color.blue))
            }
            OperationState.STATE_ERROR -> {
                view.isVisible = true
                tvSdBackupState.isEnabled = true
                tvSdBackupState.setText(R.string.error_error)
                tvSdBackupState.setTextColor(color(R.color.red))
            }
            OperationState.STATE_DONE -> {
                view.isVisible = true
                tvSdBackupState.isEnabled = false
                tvSdBackupState.setText(R.string.workout_exportDone_msg)
                tvSdBackupState.setTextColor(color(R.color.green))
            }
            null -> {
                view.isGone = true
            }
        }

        // The shared header is recalculated after every update from all three rows. It stays
        // visible while any row is shown, whatever order the three flows emit in.
        binding.llAutoActionsSection.isVisible = binding.llBackupToSdSection.isVisible
                || binding.llBackupToDriveSection.isVisible
                || binding.llExportToFitSection.isVisible
    }

    /**
     * Opens the duration picker in whole seconds. The conversion truncates, so 90 500 ms becomes
     * 90 s, and the picked seconds go to onDurationEntered.
     */
    private fun showSetDurationDialog(durationMs: Long) {
        PickDurationFragment.newInstance(1,
            TimeUnit.MILLISECONDS.toSeconds(durationMs).toInt(),
            getString(R.string.msg_duration),
            null,
            object : PickDurationFragment.DurationListener {
                override fun onPicked(seconds: Int) {
                    viewModel.onDurationEntered(seconds)
                }

                // Clearing in the picker is ignored, so the stored duration stays as it was.
                override fun onCleared() {}
            }).show(requireActivity().supportFragmentManager, "dlg1")
    }

    private fun showAvgPulseDialog(avgPulse: Float?, calcCaloriesChecked: Boolean) {
        // This local binding shadows the fragment's binding field; inside this method, binding
        // means the dialog layout.
        val binding = DialogPulseBinding.inflate(layoutInflater)
        binding.etAvgPulse.applyDecimalFilter(false, 10, 2)
        if (avgPulse != null) {
            // An existing pulse is prefilled through toWLN; when the pulse is null the field
            // starts empty.
            binding.etAvgPulse.setText(avgPulse.toWLN())
        }
        // The focused field, together with SOFT_INPUT_STATE_ALWAYS_VISIBLE below, opens the
        // keyboard as soon as the dialog appears.
        binding.etAvgPulse.requestFocus()
        binding.cbCalcCalories.isChecked = calcCaloriesChecked
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(R.string.workout_avgPulse_title)
        builder.setView(binding.root)
        builder.setNegativeButton(R.string.action_cancel, null)
        builder.setPositiveButton(R.string.action_ok, null)
        val dialog: AlertDialog = builder.create()
        // The positive button's listener is replaced after the dialog is shown, because getButton
        // returns the button only once the dialog exists. The replacement uses
        // setOnSafeClickListener, then forwards the input and closes the dialog itself.
        dialog.setOnShowListener { dialogInterface ->
            val button =
                (dialogInterface as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnSafeClickListener {
                // Text that cannot be parsed, such as an empty field, reaches the view model as
                // null together with the checkbox state.
                viewModel.onPulseEntered(
                    binding.etAvgPulse.text.toString().toFloatOrNull(),
                    binding.cbCalcCalories.isChecked
                )
                dialog.dismiss()
            }
        }
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }

    /**
     * Works the same way as the pulse dialog but edits calories. Its checkbox carries the flag to
     * calculate average pulse, and the result goes to onCaloriesEntered.
     */
    private fun showCaloriesDialog(calories: Float?, calcAvgPulseChecked: Boolean) {
        val binding = DialogCaloriesBinding.inflate(layoutInflater)
        binding.etCalories.applyDecimalFilter(false, 10, 2)
        if (calories != null) {
            binding.etCalories.setText(calories.toWLN())
        }
        binding.etCalories.requestFocus()
        binding.cbCalcAvgPulse.isChecked = calcAvgPulseChecked
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(R.string.title_calories)
        builder.setView(binding.root)
        builder.setNegativeButton(R.string.action_cancel, null)
        builder.setPositiveButton(R.string.action_ok, null)
        val dialog: AlertDialog = builder.create()
        dialog.setOnShowListener { dialogInterface ->
            val button =
                (dialogInterface as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnSafeClickListener {
                // An empty or unparsable calories field is sent as null; the dialog always closes
                // after forwarding.
                viewModel.onCaloriesEntered(
                    binding.etCalories.text.toString().toFloatOrNull(),
                    binding.cbCalcAvgPulse.isChecked
                )
                dialog.dismiss()
            }
        }
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }

    /**
     * Tells updateOperationStateViews which row and status text an operation-state emission
     * belongs to.
     */
    enum class OperationType {
        LOCAL_BACKUP,
        DRIVE_BACKUP,
        EXPORT_TO_FIT
    }
}
