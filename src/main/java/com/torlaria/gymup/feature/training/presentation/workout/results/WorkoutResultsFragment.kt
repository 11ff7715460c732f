/*
 * Shows the results screen for a finished workout: it turns the view model's state flows into the
 * views and passes user actions back to it as plain calls. Each flow is collected in the view
 * lifecycle scope and redraws one part: the number sections, the previous-workout remark, the AI
 * block, the backup and export rows, the muscle picture and the fact card. One-off Commands from
 * commandFlow open dialogs, share, navigate or show messages. Dialog input goes back through
 * onDurationEntered, onPulseEntered and onCaloriesEntered.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.appcore.utils.applyDecimalFilter
import com.torlaria.gymup.appcore.utils.floatOrNull
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.DialogCaloriesBinding
import com.torlaria.gymup.databinding.DialogPulseBinding
import com.torlaria.gymup.databinding.FragmentWorkoutResultsBinding
import com.torlaria.gymup.feature.backup.cloud.presentation.GoogleDriveErrorDialog
import com.torlaria.gymup.feature.rate.domain.IsRateSuggestionAllowedUseCase
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.concurrent.TimeUnit

/**
 * Экран с результатами завершения тренировки.
 */
class WorkoutResultsFragment : MyFragment(), UserChangeController {

    // region inject

    private lateinit var binding: FragmentWorkoutResultsBinding

    /**
     * Read from the navigation arguments; it supplies the workout id and the justFinished flag
     * used to build the view model.
     */
    private val args: WorkoutResultsFragmentArgs by navArgs()
    /**
     * Created lazily on first access, which happens in setViewModelObservers, once navArgs can
     * already be read. The parameters are, in order, the workout id passed through positiveOrNull
     * and the justFinished flag.
     */
    private val viewModel by viewModel<WorkoutResultsViewModel> {
        parametersOf(
            args.workoutId.positiveOrNull(),
            args.justFinished
        )
    }
    /**
     * Asked only on Command.RequestRating, to decide whether the in-app review prompt may be
     * tried.
     */
    private val isRateSuggestionAllowedUseCase: IsRateSuggestionAllowedUseCase by inject()

    // endregion

    override val userIntegrationLevel: UserIntegrationLevel
        get() = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    // region fragment lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before the listeners and observers below, because both reach
        // views through it.
        binding = FragmentWorkoutResultsBinding.inflate(layoutInflater)
        // Listeners are attached before the observers start because every section observer reads
        // hasOnClickListeners on its section root to decide whether to draw the arrow.
        setListeners()
        // Every collection uses viewLifecycleOwner.lifecycleScope, so it is cancelled when the
        // view is destroyed and starts again with a new view.
        setViewModelObservers()
        return binding.root
    }

    // endregion

    // region setup

    private fun setListeners() {
        // Duration, pulse and calories are the only number sections given a click handler, so they
        // are the only ones that can get the arrow icon.
        binding.vgDurationSection.root.setOnSafeClickListener { viewModel.onDurationClicked() }
        binding.vgPulseSection.root.setOnSafeClickListener { viewModel.onPulseClicked() }
        binding.vgCaloriesSection.root.setOnSafeClickListener { viewModel.onCaloriesClicked() }
        binding.btShare.setOnSafeClickListener { viewModel.onShareClicked() }
        binding.btAnalyzeByAi.setOnSafeClickListener { viewModel.onAnalyzeByAiClicked() }
        binding.btDetails.setOnSafeClickListener { viewModel.onDetailsClicked() }
        binding.ivDeleteAiAnalysis.setOnSafeClickListener { viewModel.onDeleteAiAnalysisClicked() }
        // The Drive and FIT status texts are clickable, while the local backup status text gets no
        // handler. Whether a click has any effect also depends on isEnabled, set in
        // updateOperationStateViews.
        binding.tvDriveBackupState.setOnSafeClickListener { viewModel.onDriveBackupStateClicked() }
        binding.tvFitExportState.setOnSafeClickListener { viewModel.onExportToFitStateClicked() }
    }

    private fun setViewModelObservers() {
        // If the workout no longer exists, the screen leaves the back stack rather than showing
        // stale results.
        viewModel.entityExistFlow
            .onEach { entityExist ->
                if (!entityExist) findNavController().popBackStack()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Секции с числами (колонки значение + сравнение).
        viewModel.durationFlow
            .onEach {
                // The ten number sections form a two-column grid. animIsLeft alternates
                // true/false, so each row has one value sliding in from the left and one from the
                // right. animOffset grows by 150 per row (150, 300 … 750 ms), so the rows arrive
                // one after another.
                it.fillWorkoutParamSection(
                    tvTitle = binding.vgDurationSection.tvTitle,
                    tvValue = binding.vgDurationSection.tvValue,
                    tvDiff = binding.vgDurationSection.tvDiff,
                    drawArrow = binding.vgDurationSection.root.hasOnClickListeners(),
                    animIsLeft = true,
                    animOffset = 150
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.tonnageFlow
            .onEach {
                it.fillWorkoutParamSection(
                    tvTitle = binding.vgTonnageSection.tvTitle,
                    tvValue = binding.vgTonnageSection.tvValue,
                    tvDiff = binding.vgTonnageSection.tvDiff,
                    drawArrow = binding.vgTonnageSection.root.hasOnClickListeners(),
                    animIsLeft = false,
                    animOffset = 150
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.intensityFlow
            .onEach {
                it.fillWorkoutParamSection(
                    tvTitle = binding.vgIntensitySection.tvTitle,
                    tvValue = binding.vgIntensitySection.tvValue,
                    tvDiff = binding.vgIntensitySection.tvDiff,
                    drawArrow = binding.vgIntensitySection.root.hasOnClickListeners(),
                    animIsLeft = true,
                    animOffset = 300
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.distanceFlow
            .onEach {
                it.fillWorkoutParamSection(
                    tvTitle = binding.vgDistanceSection.tvTitle,
                    tvValue = binding.vgDistanceSection.tvValue,
                    tvDiff = binding.vgDistanceSection.tvDiff,
                    drawArrow = binding.vgDistanceSection.root.hasOnClickListeners(),
                    animIsLeft = false,
                    animOffset = 300
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.effortFlow
            .onEach {
                it.fillWorkoutParamSection(
                    tvTitle = binding.vgEffortSection.tvTitle,
                    tvValue = binding.vgEffortSection.tvValue,
                    tvDiff = binding.vgEffortSection.tvDiff,
                    drawArrow = binding.vgEffortSection.root.hasOnClickListeners(),
                    animIsLeft = true,
                    animOffset = 450
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.exercisesFlow
            .onEach {
                it.fillWorkoutParamSection(
                    tvTitle = binding.vgExercisesSection.tvTitle,
                    tvValue = binding.vgExercisesSection.tvValue,
                    tvDiff = binding.vgExercisesSection.tvDiff,
                    drawArrow = binding.vgExercisesSection.root.hasOnClickListeners(),
                    animIsLeft = false,
                    animOffset = 450
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.setsFlow
            .onEach {
                it.fillWorkoutParamSection(
                    tvTitle = binding.vgSetsSection.tvTitle,
                    tvValue = binding.vgSetsSection.tvValue,
                    tvDiff = binding.vgSetsSection.tvDiff,
                    drawArrow = binding.vgSetsSection.root.hasOnClickListeners(),
                    animIsLeft = true,
                    animOffset = 600
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.repsFlow
            .onEach {
                it.fillWorkoutParamSection(
                    tvTitle = binding.vgRepsSection.tvTitle,
                    tvValue = binding.vgRepsSection.tvValue,
                    tvDiff = binding.vgRepsSection.tvDiff,
                    drawArrow = binding.vgRepsSection.root.hasOnClickListeners(),
                    animIsLeft = false,
                    animOffset = 600
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.pulseFlow
            .onEach {
                it.fillWorkoutParamSection(
                    tvTitle = binding.vgPulseSection.tvTitle,
                    tvValue = binding.vgPulseSection.tvValue,
                    tvDiff = binding.vgPulseSection.tvDiff,
                    drawArrow = binding.vgPulseSection.root.hasOnClickListeners(),
                    animIsLeft = true,
                    animOffset = 750
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.caloriesFlow
            .onEach {
                it.fillWorkoutParamSection(
                    tvTitle = binding.vgCaloriesSection.tvTitle,
                    tvValue = binding.vgCaloriesSection.tvValue,
                    tvDiff = binding.vgCaloriesSection.tvDiff,
                    drawArrow = binding.vgCaloriesSection.root.hasOnClickListeners(),
                    animIsLeft = false,
                    animOffset = 750
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.prevWorkoutRemarkFlow
            .onEach { remark ->
                binding.tvPreviousWorkout.isVisible = remark != null
                // A null remark hides the text view and also clears its text.
                binding.tvPreviousWorkout.text = remark
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // AI‑блок.
        viewModel.aiHelperSectionFlow
            .onEach { section ->
                binding.llAiHelper.isVisible = section != null
                // When the whole block is hidden, its inner views keep whatever state they last
                // had.
                if (section == null) return@onEach

                binding.btAnalyzeByAi.isVisible = section.buttonAnalyzeVisible
                binding.btAnalyzeByAi.isEnabled = section.buttonAnalyzeEnabled
                // isGone removes the response text from layout when there is no message, instead
                // of just hiding it.
                binding.tvResponse.isGone = section.message == null
                binding.tvResponse.text = section.message
                binding.btDetails.isVisible = section.buttonDetailsVisible
                // Uses isGone with a negation, so buttonDeleteVisible == false removes the icon
                // from layout.
                binding.ivDeleteAiAnalysis.isGone = !section.buttonDeleteVisible
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Операции: бэкап в папку/на Google.
        viewModel.localBackupOperationStateFlow
            .onEach { operationState ->
                updateOperationStateViews(OperationType.LOCAL_BACKUP, operationState)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // All three operation flows go through the same updateOperationStateViews. That method
        // also recomputes the visibility of the shared parent section after each update.
        viewModel.driveBackupOperationStateFlow
            .onEach { operationState ->
                updateOperationStateViews(OperationType.DRIVE_BACKUP, operationState)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.exportToFitOperationStateFlow
            .onEach { operationState ->
                updateOperationStateViews(OperationType.EXPORT_TO_FIT, operationState)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.musclesBitmapFlow
            .onEach { bitmap ->
                if (bitmap == null) {
                    // isInvisible keeps the image's space in the layout, so the screen does not
                    // shift when the picture arrives later.
                    binding.ivMusclesScheme.isInvisible = true
                } else {
                    binding.ivMusclesScheme.isVisible = true
                    // The bitmap is loaded through Glide with a blur transformation of radius 1
                    // applied before display.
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
                    // Unlike the muscle image, the fact card is removed from layout entirely when
                    // there is no fact.
                    binding.llFactSection.isGone = true
                } else {
                    binding.llFactSection.isVisible = true
                    binding.tvFactTitle.text = fact.question
                    binding.tvFactSummary.text = fact.answer
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Each Command is handled once as it arrives. The when covers every Command case listed
        // here, including object cases compared by equality and data cases matched with is.
        viewModel.commandFlow
            .onEach { command ->
                when (command) {
                    Command.ShowGoogleDriveError ->
                        GoogleDriveErrorDialog.show(parentFragmentManager) {
                            // Closing the Drive error dialog is reported back so the view model
                            // can decide what follows.
                            viewModel.onOkClickedInGoogleDriveErrorDialog()
                        }
                    Command.NavigateToProfileScreen ->
                        findNavController().navigateSafe(WorkoutResultsFragmentDirections.actionWorkoutResultsFragmentToProfileFragment())
                    is Command.ShareUrl -> shareLink(command.url)
                    is Command.ShowDurationDialog -> showSetDurationDialog(command.duration)
                    is Command.ShowPulseDialog -> showAvgPulseDialog(command.pulse, command.calcCaloriesChecked)
                    is Command.ShowCaloriesDialog -> showCaloriesDialog(command.calories, command.calcAvgPulseChecked)
                    is Command.ShowMessage -> toast(command.msg)
                    Command.RequestRating -> {
                        // The review prompt is only attempted when the use case allows it. The
                        // string passed to tryToShowInAppReviewDialog is the call-site label
                        // "workoutResults".
                        if (isRateSuggestionAllowedUseCase.execute(true)) {
                            uiHelper.tryToShowInAppReviewDialog("workoutResults")
                        }
                    }
                    is Command.ShowErrorInDialog -> uiHelper.showErrorResultDialog(command.msg)
                    is Command.OpenPurchaseScreen -> uiHelper.openPurchaseScreen(command.from)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    // endregion

    // region view helpers

    private fun WorkoutResultParam?.fillWorkoutParamSection(
        tvTitle: TextView,
        tvValue: TextView,
        tvDiff: TextView,
        drawArrow: Boolean,
        animIsLeft: Boolean,
        animOffset: Long
    ) {
        // A null param leaves the section exactly as it was, including any earlier text and color.
        if (this == null) return

        // The arrow is only ever added, never removed. A section that once drew it keeps it for
        // the life of this view.
        if (drawArrow)
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_keyboard_arrow_right_gray_18dp, 0
            )

        tvTitle.text = this.title
        // Missing values show "-" and missing differences show an empty string, so a stale value
        // from an earlier emission never stays on screen.
        tvValue.text = this.valStr ?: "-"
        tvDiff.text = this.diffStr ?: ""
        // With no color resource, the diff keeps its current text color instead of being reset.
        this.diffStrColorRes?.let { tvDiff.setTextColor(color(it)) }

        // One animation object is shared by the value and diff views. Both slide 500 px
        // horizontally to their resting place over 500 ms, after animOffset ms. For example, the
        // intensity section (left, 300) starts at x = -500 at 300 ms and reaches 0 at 800 ms.
        if (viewModel.animationAllowed) {
            val animation = TranslateAnimation(
                if (animIsLeft) -500.0F else 500.0F,
                0.0F,
                0.0F,
                0.0F
            ).apply {
                duration = 500
                startOffset = animOffset
            }
            tvValue.startAnimation(animation)
            tvDiff.startAnimation(animation)
        }
    }

    /**
     * The share intent is started only when checkIntent accepts it. Otherwise nothing happens and
     * no message is shown.
     */
    private fun shareLink(url: String) {
        val intent = IntentUtils.getSendMsgIntent(url)
        if (checkIntent(intent)) {
            startActivity(
                Intent.createChooser(intent, getString(R.string.action_shareLinkShort))
            )
        }
    }

    /**
     * Maps one operation to its row and status text, then styles them from its state, then syncs
     * the parent "auto actions" block.
     */
    private fun updateOperationStateViews(
        operationType: OperationType,
        operationState: OperationState?
    ) {
        val section: View
        val tvState: TextView
        // Exhaustive over OperationType, so section and tvState are always assigned before use.
        when (operationType) {
            OperationType.LOCAL_BACKUP -> {
                section = binding.llBackupToSdSection
                tvState = binding.tvSdBackupState
            }
            OperationType.DRIVE_BACKUP -> {
                section = binding.llBackupToDriveSection
                tvState = binding.tvDriveBackupState
            }
            OperationType.EXPORT_TO_FIT -> {
                section = binding.llExportToFitSection
                tvState = binding.tvFitExportState
            }
        }

        // null hides the row. Processing and done are shown but disabled, since there is nothing
        // to act on. Need-settings and error stay enabled so a tap can reach the view model.
        when (operationState) {
            null -> {
                section.isGone = true
            }
            OperationState.STATE_PROCESSING -> {
                section.isVisible = true
                tvState.isEnabled = false
                tvState.setText(R.string.workout_exportInProcess_msg)
                tvState.setTextColor(color(R.color.gray))
            }
            OperationState.STATE_NEED_SETTINGS -> {
                section.isVisible = true
                tvState.isEnabled = true
                tvState.setText(R.string.workout_clickToConfigure_action)
                tvState.setTextColor(color(R.color.blue))
            }
            OperationState.STATE_ERROR -> {
                section.isVisible = true
                tvState.isEnabled = true
                tvState.setText(R.string.error_error)
                tvState.setTextColor(color(R.color.red))
            }
            OperationState.STATE_DONE -> {
                section.isVisible = true
                tvState.isEnabled = false
                tvState.setText(R.string.workout_exportDone_msg)
                tvState.setTextColor(color(R.color.green))
            }
        }

        // Recomputed from all three rows after every update, because each flow only changes its
        // own row. For example, local null, Drive DONE and FIT null leave only the Drive row
        // visible, so the parent block stays visible. All three null hide it.
        val anySectionVisible = binding.llBackupToSdSection.isVisible ||
                binding.llBackupToDriveSection.isVisible ||
                binding.llExportToFitSection.isVisible
        binding.llAutoActionsSection.isVisible = anySectionVisible
    }

    // endregion

    // region dialogs

    private fun showSetDurationDialog(durationMs: Long) {
        // The duration arrives in milliseconds and is passed in whole seconds. TimeUnit conversion
        // truncates, so 3 725 900 ms becomes 3725 s.
        PickDurationFragment.newInstance(
            1,
            TimeUnit.MILLISECONDS.toSeconds(durationMs).toInt(),
            getString(R.string.msg_duration),
            null, object : PickDurationFragment.DurationListener {
                // Clearing the picker does nothing; only a picked value is reported.
                override fun onCleared() = Unit

                override fun onPicked(seconds: Int) {
                    viewModel.onDurationEntered(seconds)
                }
            }).show(requireActivity().supportFragmentManager, "dlg1")
    }

    private fun showAvgPulseDialog(avgPulse: Float?, calcCaloriesChecked: Boolean) {
        // A local binding for the dialog's own layout that shadows the screen binding inside this
        // method.
        val binding = DialogPulseBinding.inflate(layoutInflater).apply {
            etAvgPulse.applyDecimalFilter(false, 10, 2)
            // The field is pre-filled only when a pulse exists, so an absent value leaves it
            // empty.
            avgPulse?.let { etAvgPulse.setText(it.toWLN()) }
            etAvgPulse.requestFocus()
            cbCalcCalories.isChecked = calcCaloriesChecked
        }
        val dialog = MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.workout_avgPulse_title)
            setView(binding.root)
            setNegativeButton(R.string.action_cancel, null)
            // Registered with a null listener here; the real handler is attached in the show
            // listener below.
            setPositiveButton(R.string.action_ok, null)
        }.create()

        // getButton is read inside the show listener because the dialog's buttons are reached only
        // after it is shown. Replacing the click handler means the dialog closes only through the
        // explicit dismiss below.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnSafeClickListener {
                // The typed text goes through floatOrNull before reaching the view model, together
                // with the checkbox state.
                viewModel.onPulseEntered(binding.etAvgPulse.floatOrNull(), binding.cbCalcCalories.isChecked)
                dialog.dismiss()
            }
        }
        // Asks for the keyboard to be shown as soon as the dialog opens, matching the focus
        // requested on the input field.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
        dialog.show()
    }

    /**
     * Mirrors showAvgPulseDialog, with the calories field and the "calculate average pulse"
     * checkbox in place of the pulse pair.
     */
    private fun showCaloriesDialog(calories: Float?, calcAvgPulseChecked: Boolean) {
        val binding = DialogCaloriesBinding.inflate(layoutInflater).apply {
            etCalories.applyDecimalFilter(false, 10, 2)
            calories?.let { etCalories.setText(it.toWLN()) }
            etCalories.requestFocus()
            cbCalcAvgPulse.isChecked = calcAvgPulseChecked
        }
        val dialog = MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.title_calories)
            setView(binding.root)
            setNegativeButton(R.string.action_cancel, null)
            setPositiveButton(R.string.action_ok, null)
        }.create()

        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnSafeClickListener {
                // Reports the field through floatOrNull and the checkbox state, then closes the
                // dialog explicitly, as the pulse dialog does.
                viewModel.onCaloriesEntered(binding.etCalories.floatOrNull(), binding.cbCalcAvgPulse.isChecked)
                dialog.dismiss()
            }
        }
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
        dialog.show()
    }

    // endregion

    enum class OperationType {
        /**
         * Selects which row and status text updateOperationStateViews works on. The three values
         * match the three operation state flows one to one.
         */
        LOCAL_BACKUP,
        DRIVE_BACKUP,
        EXPORT_TO_FIT
    }
}
