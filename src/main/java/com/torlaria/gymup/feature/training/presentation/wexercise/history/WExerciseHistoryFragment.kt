/*
 * Shows a filterable list of past records of one exercise, identified by thExerciseId. It works in
 * three modes: plain browsing, picking one record to hand back to the caller, or as a page inside
 * a results screen. The fragment inflates a list with a filter header and an empty-state footer,
 * wires header taps to the view model, then asks it to load. Three view-model flows drive the UI:
 * filter state fills the header, table state rebuilds the list adapter, and one-shot commands show
 * messages, open dialogs or navigate. Dialog choices go back to the view model, which publishes
 * new state through the same flows.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding
import com.torlaria.gymup.databinding.HdrHistoryFilterBinding
import com.torlaria.gymup.databinding.PartialNoItemsClickHintBinding
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.presentation.wexercise.results.WExerciseResultsFragmentDirections
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class WExerciseHistoryFragment : MyFragment(), UserChangeController {

    companion object {
        /**
         * These keys must match the argument names WExerciseHistoryFragmentArgs reads, because
         * navArgs parses this same arguments bundle.
         */
        private const val ARGUMENT_TH_EXERCISE_ID = "thExerciseId"
        private const val ARGUMENT_LANDMARK = "landmark"
        private const val ARGUMENT_SELECTION_MODE = "selectionMode"
        private const val ARGUMENT_IN_RESULT_SCREEN_MODE = "inResultScreenMode"

        /**
         * The request key and the bundle key under which a picked record's id is returned to the
         * caller in selection mode.
         */
        const val EXTRA_REQUEST_KEY_WEXERCISE_ID = "requestKeyWExerciseId"
        const val EXTRA_RESULT_WEXERCISE_ID = "resultWExerciseId"

        /**
         * Builds the arguments by hand so args works without a navigation action. Selection mode
         * is off and result-screen mode is on, so taps on a record navigate through the
         * results-screen directions. Toolbar subtitle changing is switched off for the page.
         */
        @JvmStatic
        fun newInstanceForViewPager(thExerciseId: Long, landmark: String?) =
            WExerciseHistoryFragment().apply {
                allowToolbarSubtitleChanging = false
                arguments = bundleOf(
                    ARGUMENT_TH_EXERCISE_ID to thExerciseId,
                    ARGUMENT_LANDMARK to landmark,
                    ARGUMENT_SELECTION_MODE to false,
                    ARGUMENT_IN_RESULT_SCREEN_MODE to true,
                )
            }
    }

    private val args: WExerciseHistoryFragmentArgs by navArgs()

    /**
     * Created lazily from the navigation arguments. The first access is in onCreateView, so the
     * arguments must already be set by then.
     */
    private val viewModel: WExerciseHistoryViewModel by viewModel {
        parametersOf(args.thExerciseId, args.landmark, args.selectionMode)
    }

    private val entityResHelper: EntityResHelper by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val wExerciseRepo: WExerciseRepo by inject()
    private val setRepo: SetRepo by inject()

    private lateinit var binding: FragmentCommonListviewBinding
    private lateinit var bindingHeader: HdrHistoryFilterBinding
    private lateinit var bindingFooter: PartialNoItemsClickHintBinding

    /**
     * The same listener goes to every adapter built below. It only forwards taps, and the view
     * model decides whether a tap selects a record or opens it.
     */
    private val listListener = object : RelWExercisesAdapter.ActionListener {
        override fun onItemClicked(wExercise: WExercise) {
            viewModel.onWExerciseClicked(wExercise = wExercise)
        }

        override fun onItemInfoClicked(wExercise: WExercise) {
            viewModel.onInfoClicked(wExercise = wExercise)
        }
    }

    override val userIntegrationLevel: UserIntegrationLevel
        get() = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentCommonListviewBinding.inflate(layoutInflater)
        bindingHeader = HdrHistoryFilterBinding.inflate(layoutInflater)
        bindingFooter = PartialNoItemsClickHintBinding.inflate(layoutInflater)
        // The header is added before any adapter is set. Passing false for isSelectable keeps taps
        // on the filter row from being treated as list item clicks.
        binding.lvItems.addHeaderView(bindingHeader.root, null, false)

        // Keeps the soft keyboard hidden while this list is shown.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Listeners and flow collectors are set up before onLoad, so the collectors are already
        // running when loading starts.
        setListeners()
        setViewModelObservers()

        viewModel.onLoad()

        if (args.selectionMode) {
            toolbarSubTitle = getString(R.string.action_chooseListItem)
        }

        return binding.root
    }

    private fun setListeners() {
        bindingHeader.tvPeriod.setOnSafeClickListener {
            viewModel.onPeriodClicked()
        }
        bindingHeader.ivClearPeriod.setOnSafeClickListener {
            viewModel.onClearPeriodClicked()
        }
        bindingHeader.tvDay.setOnSafeClickListener {
            viewModel.onLandmarkClicked()
        }
        bindingHeader.ivClearDay.setOnSafeClickListener {
            viewModel.onClearDayClicked()
        }
        bindingFooter.root.setOnSafeClickListener {
            viewModel.onPlaceholderClicked()
        }
    }

    private fun setViewModelObservers() {
        viewModel.filterSectionFlow
            .filterNotNull()
            .onEach { data ->
                bindingHeader.tvPeriod.text = data.period ?: ""
                // The clear icon shows only while a period filter is active. The day row below
                // follows the same rule using isGone.
                bindingHeader.ivClearPeriod.isVisible = data.period != null

                bindingHeader.tvDay.text = data.landmark ?: ""
                bindingHeader.ivClearDay.isGone = data.landmark == null
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.tableSectionFlow
            .filterNotNull()
            .onEach { data ->
                binding.lvItems.adapter = RelWExercisesAdapter(
                    requireContext(),
                    resources,
                    data.wExercises,
                    data.weightUnit,
                    data.distanceUnit,
                    data.selectionMode,
                    workoutRepo,
                    wExerciseRepo,
                    setRepo,
                    listListener,
                    entityResHelper,
                )

                // The footer is the empty-state hint. Tapping it calls onPlaceholderClicked, and
                // it is removed again once records exist.
                if (data.wExercises.isEmpty()) {
                    binding.lvItems.addFooterView(bindingFooter.root)
                } else {
                    binding.lvItems.removeFooterView(bindingFooter.root)
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow
            .onEach { command ->
                when (command) {
                    is WExerciseHistoryViewModel.Command.ShowToast -> toast(command.msg)
                    WExerciseHistoryViewModel.Command.ShowHintDialog -> showHintDialog()
                    WExerciseHistoryViewModel.Command.NavigateBack -> {
                        findNavController().popBackStack()
                    }
                    is WExerciseHistoryViewModel.Command.NavigateBackWithResult -> {
                        // The result is published before popping, so the caller receives the
                        // picked id under EXTRA_REQUEST_KEY_WEXERCISE_ID when it becomes active
                        // again.
                        setFragmentResult(
                            EXTRA_REQUEST_KEY_WEXERCISE_ID,
                            bundleOf(EXTRA_RESULT_WEXERCISE_ID to command.wExerciseId)
                        )
                        findNavController().popBackStack()
                    }
                    is WExerciseHistoryViewModel.Command.NavigateToWExerciseScreen -> {
                        // The action has to belong to the destination that actually hosts this
                        // fragment. The standalone history screen and the results screen each have
                        // their own action to the exercise screen.
                        val direction = when (args.inResultScreenMode) {
                            false -> {
                                WExerciseHistoryFragmentDirections
                                    .actionWExerciseHistoryFragmentToWExerciseFragment(command.wExerciseId)
                            }
                            true -> {
                                WExerciseResultsFragmentDirections
                                    .actionWExerciseResultsFragmentToWExerciseFragment(command.wExerciseId)
                            }
                        }
                        findNavController().navigateSafe(direction)
                    }
                    WExerciseHistoryViewModel.Command.ShowAvailableInProSnackbar -> {
                        // The from value tags where the pro-only prompt came from, here the period
                        // chooser.
                        uiHelper.showAvailableInProSnackbar(from = "chooseHistoryPeriod")
                    }
                    is WExerciseHistoryViewModel.Command.ShowPeriodDialog -> {
                        showChoosePeriodDialog(command.titles, command.values, command.checkedPos)
                    }
                    is WExerciseHistoryViewModel.Command.ShowLandmarkDialog -> {
                        showChooseLandmarkDialog(command.landmarks, command.checkedPos)
                    }
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Shows titles but passes values[which] to the view model, so both lists must be in the same
     * order. For example, tapping the third title sends values[2]. A checkedPos of -1 means no
     * period is active: no row is checked and the reset button is left out.
     */
    private fun showChoosePeriodDialog(titles: List<String>, values: List<String>, checkedPos: Int) {
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_period)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(titles.toTypedArray(), checkedPos) { dialog, which ->
                viewModel.onPeriodSelected(values[which])
                dialog.dismiss()
            }
        if (checkedPos != -1) {
            // Reset clicks the header's clear icon, so it follows the same onClearPeriodClicked
            // path as a direct tap.
            builder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                bindingHeader.ivClearPeriod.performClick()
            }
        }
        builder.show()
    }

    /**
     * Unlike the period dialog, the displayed landmark text itself is sent to onLandmarkSelected.
     * Reset is offered only when a landmark is checked, and it goes through the day clear icon.
     */
    private fun showChooseLandmarkDialog(landmarks: List<String>, checkedPos: Int) {
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_programDay)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(landmarks.toTypedArray(), checkedPos) { dialog, which ->
                viewModel.onLandmarkSelected(landmarks[which])
                dialog.dismiss()
            }
        if (checkedPos != -1) {
            builder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                bindingHeader.ivClearDay.performClick()
            }
        }
        builder.show()
    }

    private fun showHintDialog() {
        // Shows the fixed hint text for this screen when the view model sends ShowHintDialog.
        uiHelper.showHintDialog(R.string.wExercise_hint_msg)
    }
}
