/*
 * Shows a single workout exercise: its info header, status and time since the last set, the table
 * of sets, filter options, statistics, comments and action buttons, and turns taps on them into
 * view-model calls. The fragment only renders. Each screen section arrives as its own view-model
 * flow, collected in the view's lifecycle scope and written into the view binding. One-shot
 * commands on a separate flow drive navigation, dialogs, tooltips and fragment results. Results
 * coming back from other screens are caught by fragment-result listeners that are registered right
 * after the matching navigation call, then handed back to the view model.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.view.ActionMode
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.app_wear.utils.manageListHeight
import com.torlaria.app_wear.utils.pushWaveEffectOutside
import com.torlaria.app_wear.utils.setImageOrHide
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.setTextOrHide
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.CommonSuggestionDialog
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.presentation.widget.CommentView
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentWexerciseBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.timer.presentation.TimerActivity
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Acts as the set list's contextual action-mode callback and as the activity's menu provider, so
 * both the toolbar menu and the selection menu route their item clicks through this class to the
 * view model.
 */
class WExerciseFragment : MyFragment(), FloatingActionButtonController, UserChangeController,
    ActionMode.Callback, MenuProvider {

    /**
     * Navigation arguments for this destination; only wExerciseId is read here, when the view
     * model is built.
     */
    private val args: WExerciseFragmentArgs by navArgs()
    /**
     * The view model is built lazily with two parameters: the exercise id from the arguments and a
     * flag that says whether the screen below this one on the back stack is one of two specific
     * screens.
     */
    internal val viewModel: WExerciseViewModel by viewModel {
        val previousBackStackEntry = findNavController().previousBackStackEntry
        val destId = previousBackStackEntry?.destination?.id

        // True only when the previous back stack destination is the workout screen or the superset
        // info screen; a null destination, for example when this is the first screen, gives false.
        val cameFromSpecificScreens = listOf(
            R.id.workoutFragment, R.id.supersetInfoAeFragment
        ).contains(destId)
        // The parameter order must match what the view model's Koin definition expects: the id
        // first, then the flag.
        parametersOf(args.wExerciseId, cameFromSpecificScreens)
    }
    private val tooltipRepo: TooltipRepo by inject()
    /**
     * Assigned at the start of onCreateView; every observer and listener reads it, so none of them
     * may run before that point.
     */
    private lateinit var binding: FragmentWexerciseBinding
    /**
     * Created in initList, which runs before the observers are set up, because the table-body
     * collector submits lists to it.
     */
    internal lateinit var diffSetsAdapter: DiffSetsAdapter
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override val fabImageResource: Int
        get() = R.drawable.ic_add_white_24dp

    /**
     * Latest menu visibility data from the view model. It stays null until the first emission, and
     * until then onPrepareMenu leaves every item as the menu resource declares it.
     */
    private var optionsMenuData: WExerciseViewModel.OptionsMenuData? = null

    /**
     * Registered as a field initializer so it exists before the fragment is created. The result
     * code and data are ignored; the view model is only told that the user has come back from the
     * system settings screen.
     */
    private val requestManualAlarmPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        viewModel.onRequestAlarmPermissionThroughAppSettingsResult()
    }

    /**
     * The setup order matters. The adapter and listeners come first, then the menu provider and
     * the flow collectors, and onLoad is called only once the collectors have been launched.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWexerciseBinding.inflate(layoutInflater)

        initList()
        setListeners()
        // Tied to the view lifecycle with RESUMED as the limit, so the menu entries are shown only
        // while this screen is resumed and are removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        setViewModelObservers()
        viewModel.onLoad()

        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_wexercise, menu)
    }

    /**
     * Applies the cached visibility flags. Items not listed here, such as delete or equipment
     * config, keep the visibility from the resource.
     */
    override fun onPrepareMenu(menu: Menu) {
        optionsMenuData?.let {
            menu.findItem(R.id.menu_planAll).isVisible = it.planAllVisible
            menu.findItem(R.id.menu_intervalTimer).isVisible = it.intervalTimerVisible
            menu.findItem(R.id.menu_openWorkout).isVisible = it.openWorkoutVisible
            menu.findItem(R.id.menu_finish).isVisible = it.finishVisible
            menu.findItem(R.id.menu_unfinish).isVisible = it.unfinishVisible
        }
    }

    /**
     * Returns false for item ids it does not know, so the menu host can pass them on to other
     * handlers. Every handled item returns true.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_planAll -> viewModel.onMenuPlanAllSetsClicked()
            // Performs a click on the on-screen button, so the menu item and the button share one
            // handler that calls onIntervalTimerClicked.
            R.id.menu_intervalTimer -> binding.btnIntervalTimer.performClick()
            R.id.menu_equipcfg -> viewModel.onMenuEquipCfgClicked()
            R.id.menu_openWorkout -> viewModel.onMenuOpenWorkoutClicked()
            R.id.menu_finish -> viewModel.onMenuFinishClicked()
            R.id.menu_unfinish -> viewModel.onMenuUnfinishClicked()
            R.id.menu_delete -> viewModel.onMenuDeleteClicked()
            R.id.menu_inputFromWatch -> viewModel.onMenuInputFromWatchClicked()
            R.id.menu_prevResults -> viewModel.onMenuPrevResultsClicked()
            else -> return false
        }
        return true
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.fragment_cab_sets, menu)
        return true
    }

    /**
     * Returns false because the menu never needs refreshing here; the actionModeFlow collector
     * sets item visibility and the title directly on the live mode.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    /**
     * Action-mode items are forwarded to the view model, which knows the current selection.
     * Unknown ids return false.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_edit -> viewModel.onActionModeEditClicked()
            R.id.menu_delete -> viewModel.onActionModeDeleteClicked()
            R.id.menu_bind -> viewModel.onActionModeBindClicked()
            R.id.menu_unbind -> viewModel.onActionModeUnbindClicked()
            R.id.menu_addAll -> viewModel.onActionModeAddAllClicked()
            else -> return false
        }
        return true
    }

    /**
     * Clears the activity's stored mode so createActionModeIfNecessary will start a fresh one next
     * time, and tells the view model the contextual bar has closed.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        act.setActionMode(null)
        viewModel.onActionModeDestroyed()
    }

    override fun onFabClicked() {
        viewModel.onFabClicked()
    }

    /**
     * Each collector is launched in the view lifecycle scope, so it stops when the view is
     * destroyed. Every section flow except the subtitle, action-mode and command flows skips
     * nulls, so a section keeps its previous content until real data arrives.
     */
    private fun setViewModelObservers() {

        viewModel.toolbarSubtitleFlow.onEach { toolbarTitle ->
            setToolbarSubTitle(toolbarTitle)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Stores the data before asking for a menu refresh, because onPrepareMenu reads the stored
        // field rather than the emitted value.
        viewModel.optionsMenuFlow.filterNotNull().onEach { optionsMenuData ->
            this.optionsMenuData = optionsMenuData
            this.updateOptionsMenu()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Null or a count of zero or less ends any open action mode. Otherwise a mode is started
        // if needed and its title shows the count, so three selected sets give the title "3".
        viewModel.actionModeFlow.onEach { actionModeData ->
            when {
                actionModeData == null || actionModeData.amount <= 0 -> act.finishActionMode()
                else -> {
                    // menu_addAll visibility is never changed here, so it stays as the menu
                    // resource declares it.
                    createActionModeIfNecessary()
                    act.actionMode?.let {
                        it.title = actionModeData.amount.toString()
                        it.menu.findItem(R.id.menu_edit).isVisible = actionModeData.editVisible
                        it.menu.findItem(R.id.menu_delete).isVisible = actionModeData.deleteVisible
                        it.menu.findItem(R.id.menu_bind).isVisible = actionModeData.bindVisible
                        it.menu.findItem(R.id.menu_unbind).isVisible = actionModeData.unbindVisible
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.infoSectionFlow.filterNotNull().onEach { infoSection ->
            binding.tvName.text = infoSection.name
            binding.tvInfo.text = infoSection.info
            binding.ivImage.setImageOrHide(infoSection.image)
            binding.ivImage.setBorderColor(infoSection.imageBorderColor)
            binding.ivImage.setBorderWidth(infoSection.imageBorderWidth)

            // The status line and chronometer are hidden first and re-shown only by the matching
            // state, so moving from in-process to another state hides the running timer.
            binding.tvStatus.visibility = View.GONE
            binding.chFromLastSet.visibility = View.GONE

            when (infoSection.wExerciseState) {
                WExerciseState.WEXERCISE_PLANNED_WITH_SETS -> {
                    binding.tvStatus.visibility = View.VISIBLE
                    binding.tvStatus.setText(R.string.exercise_planned_msg)
                }

                WExerciseState.WEXERCISE_FINISHED -> {
                    binding.tvStatus.visibility = View.VISIBLE
                    binding.tvStatus.text = this@WExerciseFragment.getString(R.string.exercise_finished_msg)
                }

                WExerciseState.WEXERCISE_IN_PROCESS -> {
                    binding.tvStatus.visibility = View.VISIBLE
                    binding.tvStatus.setText(R.string.exercise_inProcess_msg)
                    // lastSetTime is a wall-clock time in milliseconds, while the chronometer
                    // counts from the elapsedRealtime clock. The gap since the last set is
                    // therefore subtracted from elapsedRealtime. For a set finished 90,000 ms ago,
                    // the base is elapsedRealtime minus 90,000, so the display starts at 01:30 and
                    // keeps counting. A null time leaves the chronometer hidden.
                    infoSection.lastSetTime?.let { lastSetTime ->
                        binding.chFromLastSet.visibility = View.VISIBLE
                        val elapsed = System.currentTimeMillis() - lastSetTime
                        binding.chFromLastSet.base = SystemClock.elapsedRealtime() - elapsed
                        binding.chFromLastSet.start()
                    }
                }

                WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE -> {
                    binding.tvStatus.visibility = View.VISIBLE
                    binding.tvStatus.setText(R.string.exercise_inProcessOverdue_msg)
                }

                WExerciseState.WEXERCISE_OTHER -> {
                    binding.tvStatus.visibility = View.VISIBLE
                    binding.tvStatus.setText(R.string.exercise_notPerformed_msg)
                }

                else -> {}
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The empty flag and the list submission go through manageListHeight together. Then a fade
        // transition is started on the root so the placeholder hint fades in when the list is
        // empty and fades out once it has rows.
        viewModel.tableBodySectionFlow.filterNotNull().onEach { tableBodySection ->
            binding.rvItems.manageListHeight(tableBodySection.isEmpty()) {
                diffSetsAdapter.submitList(tableBodySection)
            }

            TransitionManager.beginDelayedTransition(binding.root, Fade())
            binding.incHint.llHintRoot.isVisible = tableBodySection.isEmpty()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Every column header gets the same text size. Weight and distance headers are shown only
        // when their text is non-null, while time and reps use explicit flags.
        viewModel.tableTitleSectionFlow.filterNotNull().onEach { tableTitleSection ->
            binding.apply {
                tvNum.textSize = tableTitleSection.textSize
                tvWeight.textSize = tableTitleSection.textSize
                tvDistance.textSize = tableTitleSection.textSize
                tvTime.textSize = tableTitleSection.textSize
                tvReps.textSize = tableTitleSection.textSize

                flWeightTitleSection.isVisible = tableTitleSection.weightText != null
                flDistanceTitleSection.isVisible = tableTitleSection.distanceText != null
                tvTime.isVisible = tableTitleSection.timeVisible
                tvReps.isVisible = tableTitleSection.repsVisible
                tvWeight.text = tableTitleSection.weightText
                tvDistance.text = tableTitleSection.distanceText
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The previous-statistics row is hidden whenever there is no previous value.
        viewModel.statSectionFlow.filterNotNull().onEach { statSection ->
            binding.tvCurrStat.text = statSection.currStat
            binding.tvPrevStat.text = statSection.prevStat
            binding.llPrevStatSection.isVisible = statSection.prevStat != null
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Sets the filter panel instantly, with no animation: the arrow points up while the
        // parameters are shown and down while they are collapsed. The animated change is handled
        // by the AnimateFilterParamsVisible command.
        viewModel.filterSectionFlow.filterNotNull().onEach { filterSection ->
            with(binding.incFilter) {
                if (filterSection.filterParamsVisible) {
                    tvFilterTitle.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_keyboard_arrow_up_gray_20dp, 0
                    )
                    llFilterParamsSection.isVisible = true
                } else {
                    tvFilterTitle.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_keyboard_arrow_down_gray_20dp, 0
                    )
                    llFilterParamsSection.isVisible = false
                }

                // Exactly one landmark radio button is checked for each source. NONE maps to the
                // "current" button.
                when (filterSection.landmarkSource) {
                    WExerciseViewModel.LandmarkSource.NONE -> rbCurrent.isChecked = true
                    WExerciseViewModel.LandmarkSource.PREVIOUS -> rbPrevious.isChecked = true
                    WExerciseViewModel.LandmarkSource.PLANNED -> rbPlanned.isChecked = true
                }
                rbPrevious.isEnabled = filterSection.landmarkPreviousEnabled
                rbPlanned.isVisible = filterSection.landmarkPlannedVisible

                cbIsHideWarmingUp.isChecked = filterSection.hideWarmingUp
                cbIsHideWarmingUp.isVisible = filterSection.hideWarmingUpVisible

                tvAutoSearchTitle.isVisible = filterSection.autoSearchTitleVisible
                cbIsCheckProgramDay.isVisible = filterSection.checkProgramDayVisible
                cbIsCheckProgramDay.isChecked = filterSection.checkProgramDay
                cbCheckStrategy.isVisible = filterSection.checkStrategyVisible
                cbCheckStrategy.isChecked = filterSection.checkStrategy
                cbIsCheckMeasures.isVisible = filterSection.checkMeasuresVisible
                cbIsCheckMeasures.isChecked = filterSection.checkMeasures
                cbCheckVisualLabel.isVisible = filterSection.checkVisualLabelVisible
                cbCheckVisualLabel.isChecked = filterSection.checkVisualLabel

                btnAutoSearch.isVisible = filterSection.autoSearchButtonVisible

                // The remark under the sets shows a right arrow only when it is clickable, which
                // marks it as a link to more detail.
                tvUnderSetsRemark.setTextOrHide(filterSection.remarkText)
                tvUnderSetsRemark.isClickable = filterSection.remarkTextClickable
                tvUnderSetsRemark.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    if (filterSection.remarkTextClickable) R.drawable.ic_keyboard_arrow_right_gray_20dp else 0, 0
                )
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The previous comment is hidden when it is null.
        viewModel.commentsSectionFlow.filterNotNull().onEach { commentsSection ->
            binding.cvComment.setText(commentsSection.currentComment)
            binding.tvPreviousComment.setTextOrHide(commentsSection.previousComment)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.actionsSectionFlow.filterNotNull().onEach { actionsSection ->
            binding.btnFinish.isVisible = actionsSection.showFinishButton
            binding.btnPlanAllSets.isVisible = actionsSection.showPlanAllSetsButton
            binding.btnIntervalTimer.isVisible = actionsSection.showIntervalTimerButton
            binding.btnResults.isVisible = actionsSection.showResultsButton
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Handles one-shot commands from the view model: navigation, dialogs, toasts, tooltips and
        // results for the caller. Commands that expect a reply register a fragment-result listener
        // right after navigating; registering again with the same key replaces the earlier
        // listener.
        viewModel.commandFlow.onEach {
            when (it) {
                is WExerciseViewModel.Command.ShowToast -> toast(it.msg)
                is WExerciseViewModel.Command.NavigateBack ->
                    findNavController().popBackStack()

                is WExerciseViewModel.Command.NavigateToWorkoutScreen ->
                    findNavController().navigateSafe(
                        WExerciseFragmentDirections.actionWExerciseFragmentToWorkoutFragment(
                            it.workoutId, it.actionOnStart
                        )
                    )

                is WExerciseViewModel.Command.NavigateToSetScreen -> {
                    // The navigation arguments take plain longs, so each missing id is sent as
                    // Long.MIN_VALUE to mark it as absent.
                    findNavController().navigateSafe(
                        WExerciseFragmentDirections.actionWExerciseFragmentToSetFragment(
                            it.setId ?: Long.MIN_VALUE,
                            it.patternSetId ?: Long.MIN_VALUE,
                            it.wExerciseId ?: Long.MIN_VALUE,
                            it.weightUnit,
                            it.distanceUnit
                        )
                    )

                    // Listens on the parent fragment manager for the set screen's reply. If the id
                    // key is missing from the bundle, Bundle.getLong gives 0, and that value is
                    // passed on.
                    setFragmentResultListener("requestKeyAddedSet") { _, bundle ->
                        val setId = bundle.getLong(AddSetFragment.EXTRA_SET_ID)
                        viewModel.onSetAddResult(setId)
                    }
                }

                is WExerciseViewModel.Command.NavigateToCommentsScreen -> {
                    // Opens the full-screen comment editor with the current text. The reply
                    // arrives under "requestKeyComment".
                    findNavController().navigateSafe(
                        WExerciseFragmentDirections.actionWExerciseFragmentToCommentFragment(
                            it.originalComment, it.type, it.thExerciseId
                        )
                    )

                    setFragmentResultListener("requestKeyComment") { _, bundle ->
                        val commentText = bundle.getString(CommentFragment.COMMENT_TEXT)
                        viewModel.onCommentEnteredInScreen(commentText)
                    }
                }

                is WExerciseViewModel.Command.ShowCommentDialog -> {
                    // The in-place comment dialog is the alternative to the comment screen; the
                    // text the user enters goes straight back to the view model.
                    act.showCommentDialog(it.comment) { userEnteredText ->
                        viewModel.onCommentEnteredInDialog(userEnteredText)
                    }
                }

                is WExerciseViewModel.Command.NavigateToThExerciseScreen -> {
                    // Opens the exercise description screen. When it is used for choosing an
                    // analog, the chosen exercise id comes back under the listener key below.
                    findNavController().navigateSafe(
                        WExerciseFragmentDirections.actionWExerciseFragmentToThExerciseFragment(
                            it.thExerciseId, it.selectionMode, fromQuickView = it.fromQuickView
                        )
                    )

                    setFragmentResultListener(
                        "extraRequestKeyThExerciseAnalogSelected"
                    ) { _, bundle ->
                        val thExerciseId =
                            bundle.getLong(ThExerciseFragment.EXTRA_THEXERCISE_ID)
                        viewModel.onAnalogSelectedResult(thExerciseId)
                    }
                }

                is WExerciseViewModel.Command.NavigateToHistoryScreen -> {
                    // Opens this exercise's history. A picked history entry comes back as its
                    // exercise id and goes to the view model.
                    findNavController().navigateSafe(
                        WExerciseFragmentDirections.actionWExerciseFragmentToWExerciseHistoryFragment(
                            it.thExerciseId, it.landmark, it.selectionMode
                        )
                    )

                    setFragmentResultListener(
                        "requestKeyWExerciseId"
                    ) { _, bundle ->
                        val pickedWExerciseId =
                            bundle.getLong(WExerciseHistoryFragment.EXTRA_HISTORY_WEXERCISE_ID)
                        viewModel.onHistoryItemClickedInScreen(pickedWExerciseId)
                    }
                }

                is WExerciseViewModel.Command.NavigateToIntervalTimerScreen -> {
                    findNavController().navigateSafe(
                        WExerciseFragmentDirections.actionWExerciseFragmentToIntervalTimerSettingsFragment(
                            it.wExerciseId
                        )
                    )
                }

                is WExerciseViewModel.Command.NavigateToEquipCfgScreen -> {
                    findNavController().navigateSafe(
                        WExerciseFragmentDirections.actionWExerciseFragmentToEquipCfgsFragment(
                            it.wExerciseId
                        )
                    )
                }

                is WExerciseViewModel.Command.NavigateToResultsScreen -> {
                    findNavController().navigateSafe(
                        WExerciseFragmentDirections.actionWExerciseFragmentToWExerciseResultsFragment(
                            it.thExerciseId, it.landmark
                        )
                    )
                }

                is WExerciseViewModel.Command.NavigateToWExerciseEditScreen -> {
                    findNavController().navigateSafe(
                        WExerciseFragmentDirections.actionWExerciseFragmentToExerciseInfoAeFragment(
                            it.entityType, it.entityId
                        )
                    )
                }

                is WExerciseViewModel.Command.NavigateToSelf -> {
                    findNavController().navigateSafe(
                        WExerciseFragmentDirections.actionWExerciseFragmentSelf(it.wExerciseId)
                    )
                }

                is WExerciseViewModel.Command.NavigateToRecordsScreen -> {
                    findNavController().navigateSafe(
                        WExerciseFragmentDirections.actionWExerciseFragmentToWExerciseNewRecordsFragment()
                    )
                }

                is WExerciseViewModel.Command.OpenTimerActivity -> {
                    // Starts the timer activity in the mode that returns to the active exercise,
                    // then applies a slide-up animation while the current screen stays still.
                    act.startActivity(
                        TimerActivity.getStartIntent(
                            requireContext(),
                            TimerActivity.ReturnType.ACTIVE_EXERCISE
                        )
                    )
                    act.overridePendingTransition(R.anim.slide_up, R.anim.dont_move)
                }

                is WExerciseViewModel.Command.ShowDeleteSetsDialog ->
                    act.showDeleteDialog(it.descriptions) {
                        viewModel.onUserSubmitDeleteSetsInDialog()
                    }

                is WExerciseViewModel.Command.ShowDeleteWExerciseDialog ->
                    act.showDeleteDialog(it.descriptions) {
                        viewModel.onUserSubmitDeleteWExerciseInDialog()
                    }

                is WExerciseViewModel.Command.ShowFinishDialog -> {
                    // Auto-forward is cancelled before the finish dialog opens, so no countdown
                    // moves the user on while they decide.
                    act.cancelAutoForward(true)
                    showFinishWExerciseDialog()
                }

                is WExerciseViewModel.Command.SuggestAutoActionWithCountdown ->
                    act.showAutoActionSnackbar(it.msg, it.delayInSec) {
                        viewModel.onAutoActionNotCancelled()
                    }

                WExerciseViewModel.Command.ShowHintDialog -> act.showHintDialog(R.string.set_screenDescription_hint)

                WExerciseViewModel.Command.OpenAlarmPermissionScreen -> {
                    // The exact-alarm permission settings screen exists only on Android 12 (API
                    // 31) and later. On older versions this command does nothing, so the launcher
                    // result never arrives.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val alarmPermissionIntent =
                            IntentUtils.getAlarmReminderPermissionIntent(requireContext())
                        requestManualAlarmPermissionLauncher.launch(alarmPermissionIntent)
                    }
                }

                WExerciseViewModel.Command.SetFinishCircuitResult -> {
                    // Sends an empty bundle; the listening screen acts on the key alone. That
                    // listener sits on the parent fragment manager, outside this class.
                    setFragmentResult(
                        EXTRA_REQUEST_KEY_FINISH_CIRCUIT,
                        bundleOf()
                    )
                }

                WExerciseViewModel.Command.SetFinishWExerciseResultResult -> {
                    setFragmentResult(
                        EXTRA_REQUEST_KEY_FINISH_WEXERCISE,
                        bundleOf()
                    )
                }

                is WExerciseViewModel.Command.AnimateFilterParamsVisible -> {
                    // Animated version of the filter toggle. The arrow icon is switched along with
                    // the expand or collapse so it stays in step with the panel state.
                    with(binding.incFilter) {
                        if (it.visible) {
                            MyLib.expand(llFilterParamsSection)
                            tvFilterTitle.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_keyboard_arrow_up_gray_20dp, 0
                            )
                        } else {
                            MyLib.collapse(llFilterParamsSection)
                            tvFilterTitle.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_keyboard_arrow_down_gray_20dp, 0
                            )
                        }
                    }
                }

                // A tooltip is only anchored to a view that is visible; if the weight column is
                // hidden, the command is dropped.
                WExerciseViewModel.Command.ShowConverterTooltip -> {
                    if (binding.tvWeight.isVisible)
                        tooltipRepo.showConverterTooltip(binding.tvWeight)
                }

                WExerciseViewModel.Command.ShowThExerciseInfoTooltip -> {
                    if (binding.ivImage.isVisible)
                        tooltipRepo.showThExInfoTooltip(binding.ivImage)
                }

                // Anchors to the edit button of the first row. If that row is not laid out yet, is
                // a different holder type or has no edit button, the collector returns early and
                // no tooltip is shown.
                WExerciseViewModel.Command.ShowEditTooltip -> {
                    val editHolder =
                        binding.rvItems.findViewHolderForAdapterPosition(0) as? DiffSetHolder
                    val editButton = editHolder?.editButton ?: return@onEach
                    tooltipRepo.showEditTooltip(editButton)
                }

                WExerciseViewModel.Command.ShowExplainAlarmPermissionDialog -> {
                    CommonSuggestionDialog.show(
                        parentFragmentManager,
                        getString(R.string.alarmPermission_dialog_title),
                        getString(R.string.alarmPermission_dialog_msg),
                        getString(R.string.action_allow),
                        getString(R.string.action_later),
                        true,
                        // Acceptance, decline and cancel are each forwarded, so the view model's
                        // waiting permission check always resumes.
                        AlarmPermissionDialogListener(this@WExerciseFragment)
                    )
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Plain click listeners are used for the filter radio buttons and checkboxes, which toggle
     * their own checked state first; the view model is then told about the click. The other views
     * use the safe-click variant.
     */
    private fun setListeners() {
        binding.llInfoArea.setOnSafeClickListener { viewModel.onInfoSectionClicked() }
        binding.ivImage.setOnSafeClickListener { viewModel.onImageClicked() }
        binding.tvWeight.setOnSafeClickListener { viewModel.onWeightTitleClicked() }
        binding.tvDistance.setOnSafeClickListener { viewModel.onDistanceTitleClicked() }
        binding.incHint.llHintRoot.setOnSafeClickListener { viewModel.onPlaceholderClicked() }

        binding.incFilter.tvFilterTitle.setOnClickListener { viewModel.onFilterTitleClicked() }
        binding.incFilter.rbCurrent.setOnClickListener { viewModel.onFilterLandmarkCurrentClicked() }
        binding.incFilter.rbPrevious.setOnClickListener { viewModel.onFilterLandmarkPreviousClicked() }
        binding.incFilter.rbPlanned.setOnClickListener { viewModel.onFilterLandmarkPlannedClicked() }
        binding.incFilter.cbIsCheckProgramDay.setOnClickListener { viewModel.onCheckProgramDayClicked() }
        binding.incFilter.cbIsCheckMeasures.setOnClickListener { viewModel.onCheckMeasuresClicked() }
        binding.incFilter.cbCheckStrategy.setOnClickListener { viewModel.onCheckStrategyClicked() }
        binding.incFilter.cbCheckVisualLabel.setOnClickListener { viewModel.onCheckVisualLabelClicked() }
        binding.incFilter.btnAutoSearch.setOnSafeClickListener { viewModel.onAutoSearchClicked() }
        binding.incFilter.cbIsHideWarmingUp.setOnClickListener { viewModel.onHideWarmingUpClicked() }
        binding.incFilter.tvUnderSetsRemark.setOnSafeClickListener { viewModel.onUnderSetsRemarkClicked() }

        // The comment widget's three actions, tapping the text, choosing a saved comment and
        // clearing, are each forwarded.
        binding.cvComment.setActionListener(object : CommentView.ActionListener {
            override fun onCommentClicked() {
                viewModel.onCommentClicked()
            }

            override fun onChooseClicked() {
                viewModel.onChooseCommentClicked()
            }

            override fun onClearClicked() {
                viewModel.onClearCommentClicked()
            }
        })
        binding.btnResults.setOnSafeClickListener { viewModel.onResultsButtonClicked() }
        binding.btnFinish.setOnSafeClickListener { viewModel.onFinishButtonClicked() }
        binding.btnIntervalTimer.setOnSafeClickListener { viewModel.onIntervalTimerClicked() }
        binding.btnPlanAllSets.setOnSafeClickListener { viewModel.onPlanAllSetsButtonClicked() }
    }

    /**
     * Confirms finishing the exercise. Only the positive button reaches the view model; cancel
     * just dismisses the dialog.
     */
    private fun showFinishWExerciseDialog() {
        MaterialAlertDialogBuilder(requireContext()).setMessage(R.string.wExercise_finish_msg)
            .setPositiveButton(R.string.action_finish) { _, _ ->
                viewModel.onUserSubmitFinishInDialog()
            }.setNegativeButton(R.string.action_cancel, null).show()
    }

    /**
     * The adapter reports taps, long taps and edit-button taps on a set row. The view model
     * decides whether a tap opens the set or changes the selection.
     */
    private fun initList() {
        diffSetsAdapter = DiffSetsAdapter()
        diffSetsAdapter.setActionListener(object : DiffSetsAdapter.ActionListener {
            override fun onItemClick(diffSetItem: DiffSetItem) {
                viewModel.onSetClicked(diffSetItem)
            }

            override fun onItemLongClick(diffSetItem: DiffSetItem) {
                viewModel.onSetLongClicked(diffSetItem)
            }

            override fun onEditClick(diffSetItem: DiffSetItem) {
                viewModel.onSetEditClicked(diffSetItem)
            }
        })
        binding.rvItems.apply {
            layoutManager = LinearLayoutManager(binding.rvItems.context)
            adapter = diffSetsAdapter
            // Applied to the list after its layout manager and adapter are set.
            pushWaveEffectOutside()
        }
    }

    /**
     * Keeps at most one contextual action mode at a time; this fragment is the callback for the
     * mode that gets started.
     */
    private fun createActionModeIfNecessary() {
        if (act.actionMode != null) return
        act.actionMode = act.startSupportActionMode(this)
    }

    /**
     * Result keys sent through setFragmentResult to whichever screen is listening for the finish
     * of a circuit or of this exercise.
     */
    companion object {
        const val EXTRA_REQUEST_KEY_FINISH_CIRCUIT = "finishCircuit"
        const val EXTRA_REQUEST_KEY_FINISH_WEXERCISE = "finishWExercise"
    }
}
