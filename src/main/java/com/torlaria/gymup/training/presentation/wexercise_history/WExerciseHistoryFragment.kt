/*
 * Shows a list of recorded performances of one exercise, with a header for filtering by period and
 * by program day, and a clickable placeholder footer when nothing matches. The view model receives
 * the exercise id, landmark and selection flag. It publishes three flows: header state, table
 * contents and one-off commands. This fragment renders the first two and carries out the commands.
 * Bindings are inflated first, then listeners and collectors are attached, then onLoad is called.
 * A picked item goes back to the caller as a fragment result, or it opens the exercise screen.
 */
package com.torlaria.gymup.training.presentation.wexercise_history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding
import com.torlaria.gymup.databinding.HdrHistoryFilterBinding
import com.torlaria.gymup.databinding.PartialNoItemsClickHintBinding
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.presentation.wexercise_history.WExerciseHistoryViewModel.Command.NavigateBack
import com.torlaria.gymup.training.presentation.wexercise_history.WExerciseHistoryViewModel.Command.NavigateBackWithResult
import com.torlaria.gymup.training.presentation.wexercise_history.WExerciseHistoryViewModel.Command.NavigateToWExerciseScreen
import com.torlaria.gymup.training.presentation.wexercise_history.WExerciseHistoryViewModel.Command.ShowAvailableInProSnackbar
import com.torlaria.gymup.training.presentation.wexercise_history.WExerciseHistoryViewModel.Command.ShowHintDialog
import com.torlaria.gymup.training.presentation.wexercise_history.WExerciseHistoryViewModel.Command.ShowLandmarkDialog
import com.torlaria.gymup.training.presentation.wexercise_history.WExerciseHistoryViewModel.Command.ShowPeriodDialog
import com.torlaria.gymup.training.presentation.wexercise_history.WExerciseHistoryViewModel.Command.ShowToast
import com.torlaria.gymup.training.presentation.wexercise_results.WExerciseResultsFragmentDirections
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Экран отображает таблицу с выполнениями упражнения с текущими параметрами. Возможно
 * использование в режиме выбора (selectionMode).
 */
class WExerciseHistoryFragment : MyFragment(), UserChangeController {

    /**
     * Assigned in onCreateView; the header and footer views live inside the ListView of this
     * binding.
     */
    private lateinit var binding: FragmentCommonListviewBinding
    private lateinit var bindingHeader: HdrHistoryFilterBinding
    private lateinit var bindingFooter: PartialNoItemsClickHintBinding

    /**
     * The keys written by newInstanceForViewPager match these argument names, so a pager-created
     * instance is read through this same object.
     */
    private val args: WExerciseHistoryFragmentArgs by navArgs()
    /**
     * parametersOf passes values by position, so this order must match the order in which the view
     * model definition takes them.
     */
    private val viewModel: WExerciseHistoryViewModel by viewModel {
        parametersOf(
            args.thExerciseId,
            args.landmark,
            args.selectionMode
        )
    }

    /**
     * Both repositories are used only to build the list adapter.
     */
    private val workoutRepo: WorkoutRepo by inject()
    private val localeRepo: LocaleRepo by inject()

    // LISTENERS
    private val listListener = object : RelWExercisesAdapter.ActionListener {
        override fun onItemClicked(wExercise: WExercise) {
            viewModel.onWExerciseClicked(wExercise)
        }

        override fun onItemInfoClicked(wExercise: WExercise) {
            viewModel.onInfoClicked(wExercise)
        }
    }

    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    // OVERRIDDEN ==================================================================================
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // All three bindings are inflated before setListeners and setViewModelObservers run,
        // because both of them touch the header and footer views.
        binding = FragmentCommonListviewBinding.inflate(layoutInflater)
        bindingHeader = HdrHistoryFilterBinding.inflate(layoutInflater)
        bindingFooter = PartialNoItemsClickHintBinding.inflate(layoutInflater)

        // The header is added before any adapter is set, because the adapter is assigned later by
        // the table collector; isSelectable false keeps header taps out of item clicks.
        binding.lvItems.addHeaderView(bindingHeader.root, null, false)
        // всегда скрывать клавиатуру при открытии экрана
        getAct().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Collectors are attached before onLoad so this view collects whatever the load emits.
        setListeners()
        setViewModelObservers()
        viewModel.onLoad()

        // In selection mode the subtitle prompts the user to pick an item.
        if (args.selectionMode) {
            setToolbarSubTitle(getString(R.string.action_chooseListItem))
        }
        return binding.root
    }

    // HELPERS =====================================================================================
    private fun setListeners() {
        bindingHeader.tvPeriod.setOnSafeClickListener { viewModel.onPeriodClicked() }
        bindingHeader.ivClearPeriod.setOnSafeClickListener { viewModel.onClearPeriodClicked() }
        bindingHeader.tvDay.setOnSafeClickListener { viewModel.onLandmarkClicked() }
        bindingHeader.ivClearDay.setOnSafeClickListener { viewModel.onClearDayClicked() }
        bindingFooter.root.setOnSafeClickListener { viewModel.onPlaceholderClicked() }
    }

    /**
     * Each collector is bound to the view lifecycle; null values are dropped, so nothing is
     * rendered before the first real state.
     */
    private fun setViewModelObservers() {
        viewModel.filterSectionFlow.filterNotNull().onEach { data ->
            bindingHeader.tvPeriod.text = data.period ?: ""
            // Each clear icon is shown only while its filter has a value, and a null value leaves
            // the label empty.
            bindingHeader.ivClearPeriod.visibility =
                if (data.period != null) View.VISIBLE else View.GONE
            bindingHeader.tvDay.text = data.landmark ?: ""
            bindingHeader.ivClearDay.visibility =
                if (data.landmark == null) View.GONE else View.VISIBLE
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Every emission replaces the adapter with a new one instead of updating the old one.
        viewModel.tableSectionFlow.filterNotNull().onEach { data ->
            binding.lvItems.adapter = RelWExercisesAdapter(
                requireContext(),
                resources,
                data.wExercises,
                data.weightUnit,
                data.distanceUnit,
                data.selectionMode,
                workoutRepo,
                localeRepo,
                listListener
            )
            // The footer count check prevents a duplicate placeholder: two empty results in a row
            // leave exactly one footer. Non-empty data removes the footer.
            if (data.wExercises.isEmpty()) {
                if (binding.lvItems.footerViewsCount == 0)
                    binding.lvItems.addFooterView(bindingFooter.root)
            } else
                binding.lvItems.removeFooterView(bindingFooter.root)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow.onEach { command ->
            when (command) {
                is NavigateBackWithResult -> {
                    // The result is set before popping, so the screen that asked for it finds the
                    // id under EXTRA_RESULT_WEXERCISE_ID once it resumes.
                    setFragmentResult(
                        EXTRA_REQUEST_KEY_WEXERCISE_ID,
                        bundleOf(EXTRA_RESULT_WEXERCISE_ID to command.wExerciseId)
                    )
                    findNavController().popBackStack()
                }
                is NavigateToWExerciseScreen -> {
                    // In result-screen mode the fragment sits inside the results screen, so that
                    // screen's action is used for navigation instead of this fragment's own
                    // action.
                    val action = if (!args.inResultScreenMode) {
                        WExerciseHistoryFragmentDirections
                            .actionWExerciseHistoryFragmentToWExerciseFragment(command.wExerciseId)
                    }
                    else {
                        WExerciseResultsFragmentDirections
                            .actionWExerciseResultsFragmentToWExerciseFragment(command.wExerciseId)
                    }
                    findNavController().navigateSafe(action)
                }
                ShowAvailableInProSnackbar -> {
                    getAct().showAvailableInProSnackbar("chooseHistoryPeriod")
                }
                is ShowLandmarkDialog -> {
                    showChooseLandmarkDialog(command.landmarks, command.checkedPos)
                }
                is ShowPeriodDialog -> {
                    showChoosePeriodDialog(command.titles, command.values, command.checkedPos)
                }
                is ShowToast -> {
                    toast(command.msg)
                }
                ShowHintDialog -> {
                    getAct().showHintDialog(R.string.wExercise_hint_msg)
                }
                // Any other command type is ignored.
                NavigateBack -> findNavController().popBackStack()
                else -> {}
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * titles and values are parallel lists: the index of the tapped title picks the value sent to
     * the view model, so both lists must have the same length and order.
     */
    private fun showChoosePeriodDialog(
        titles: List<String>,
        values: List<String>,
        checkedPos: Int
    ) {
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_period)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(titles.toTypedArray(), checkedPos) { dialog, which ->
                viewModel.onPeriodSelected(values[which])
                // A single-choice dialog stays open after a tap, so it is closed by hand once a
                // choice is sent.
                dialog.dismiss()
            }

        // A checkedPos of -1 means no period is active, so no radio button is checked and no reset
        // button is offered. For example, a checkedPos of 2 checks the third row and shows reset.
        if (checkedPos != -1) {
            // Reset clicks the header's clear icon, so it takes the same path to
            // onClearPeriodClicked as a direct tap on that icon.
            builder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                bindingHeader.ivClearPeriod.performClick()
            }
        }
        builder.show()
    }

    /**
     * Unlike the period dialog, the tapped label is sent back as is.
     */
    private fun showChooseLandmarkDialog(
        landmarks: List<String>,
        checkedPos: Int
    ) {
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_programDay)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(landmarks.toTypedArray(), checkedPos) { dialog, which ->
                viewModel.onLandmarkSelected(landmarks[which])
                dialog.dismiss()
            }

        // Reset is offered only when a day is already chosen; it triggers the header's clear icon
        // and so reaches onClearDayClicked.
        if (checkedPos != -1) {
            builder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                bindingHeader.ivClearDay.performClick()
            }
        }
        builder.show()
    }

    companion object {
        /**
         * These keys must match the navigation argument names read through args.
         */
        private const val ARGUMENT_TH_EXERCISE_ID = "thExerciseId"
        private const val ARGUMENT_LANDMARK = "landmark"
        private const val ARGUMENT_SELECTION_MODE = "selectionMode"
        private const val ARGUMENT_IN_RESULT_SCREEN_MODE = "inResultScreenMode"

        /*
        Extras
         */
        const val EXTRA_REQUEST_KEY_WEXERCISE_ID = "requestKeyWExerciseId"
        /**
         * Bundle key that holds the chosen id inside that result.
         */
        const val EXTRA_RESULT_WEXERCISE_ID = "resultWExerciseId"

        /**
         * Этот экран предусмотрен для использования внутри viewPager'а. При такой ситуации экран
         * ведет себя иначе и при нажатии на идемент нужно переходить на экран ввода, а не выходить
         * с результатом, как это происходит при использовании в качестве обычного экрана.
         */
        @JvmStatic
        fun newInstanceForViewPager(
            thExerciseId: Long,
            landmark: String?
        ): WExerciseHistoryFragment {
            // With selectionMode false and inResultScreenMode true, a click opens the exercise
            // screen through the results screen's action instead of returning a result.
            return WExerciseHistoryFragment().apply {
                // Disabled for the pager instance; the subtitle call in onCreateView is skipped
                // anyway, because selectionMode is false here.
                setAllowToolbarSubtitleChanging(false)
                arguments = bundleOf(
                    ARGUMENT_TH_EXERCISE_ID to thExerciseId,
                    ARGUMENT_LANDMARK to landmark,
                    ARGUMENT_SELECTION_MODE to false,
                    ARGUMENT_IN_RESULT_SCREEN_MODE to true
                )
            }
        }
    }
}
