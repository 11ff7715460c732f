/*
 * Shows one exercise of a workout: a header with name, image and status, a table of its sets,
 * statistics, a landmark filter, comments and action buttons, and turns every tap into a call on
 * WExerciseViewModel. Data goes one way: the view model exposes one flow per screen section, each
 * redrawing only its own views, plus commandFlow for one-off actions such as navigation, dialogs,
 * tooltips and fragment results. onCreateView must inflate the binding, build the list and wire
 * listeners before subscribing, and subscribes before calling onLoad. Results from screens opened
 * here come back through fragment result listeners registered right after each navigation and are
 * passed on to the view model.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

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

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.dialog.CommonSuggestionDialog
import com.torlaria.gymup.appcore.ui.widget.CommentView
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.manageListHeight
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setImageOrHide
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentWexerciseBinding
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.timer.rest.TimerActivity
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The fragment itself is the FAB controller, the user-change controller, the contextual action
 * mode callback and the menu provider, so `this` is what gets passed wherever one of these is
 * needed.
 */
class WExerciseFragment : MyFragment(), FloatingActionButtonController, UserChangeController,
    ActionMode.Callback,
    MenuProvider {

    /**
     * Assigned in onCreateView; every listener and observer reads it, so none of them may run
     * before inflation.
     */
    private lateinit var binding: FragmentWexerciseBinding
    /**
     * Created in initList; the table body observer submits lists to it, so initList has to run
     * before setViewModelObservers.
     */
    private lateinit var diffSetsAdapter: DiffSetsAdapter
    /**
     * Latest menu visibility data from optionsMenuFlow. While it is still null, onPrepareMenu
     * changes nothing and every item keeps its visibility from the menu resource.
     */
    private var optionsMenuData: WExerciseViewModel.OptionsMenuData? = null
    /**
     * Supplies wExerciseId, the first view model parameter.
     */
    private val args: WExerciseFragmentArgs by navArgs()
    /**
     * The view model gets the exercise id and a flag that is true only when the entry directly
     * below this screen on the back stack is the workout or superset info screen. Opened from the
     * workout, previousDestinationId is R.id.workoutFragment, so the flag is true; with no
     * previous entry the id is null, contains(null) is false, and so is the flag.
     */
    internal val vModel: WExerciseViewModel by viewModel {
        val previousBackStackEntry = findNavController().previousBackStackEntry
        val previousDestinationId: Int? = previousBackStackEntry?.destination?.id
        parametersOf(
            args.wExerciseId,
            listOf(R.id.workoutFragment, R.id.supersetInfoAeFragment).contains(previousDestinationId)
        )
    }
    /**
     * Anchors and shows the tooltips requested by the Show*Tooltip commands.
     */
    private val tooltipManager: TooltipManager by inject()
    /**
     * Registered as a property initializer because activity result launchers have to be registered
     * before the fragment is created. The result code is ignored; returning from the settings
     * screen is all the view model is told.
     */
    private val requestManualAlarmPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            vModel.onRequestAlarmPermissionThroughAppSettingsResult()
        }
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
    /**
     * Title size in sp, which is the unit the textSize setter takes: the dimension in pixels
     * divided by density, truncated to a whole number. At density 3.0, 42 px gives 14f and 43 px
     * (14.33) also gives 14f. Lazy because resources need an attached context.
     */
    private val defaultTitleTextSize: Float by lazy {
        (resources.getDimension(R.dimen.font_smaller) / resources.displayMetrics.density).toInt().toFloat()
    }

    /**
     * Setup order matters: views, adapter and listeners must exist before observers start drawing
     * into them, and observers must be attached before onLoad starts the view model's loading.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses the fragment's own layoutInflater and no container; attaching the returned root is
        // left to the fragment manager.
        binding = FragmentWexerciseBinding.inflate(layoutInflater)
        initList()
        setListeners()
        // Tied to the view lifecycle at RESUMED, so the menu items appear only while the view is
        // resumed and the provider is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        setViewModelObservers()
        vModel.onLoad()
        return binding.root
    }

    /**
     * Inflates every item; which ones show is decided later in onPrepareMenu.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_wexercise, menu)
    }

    /**
     * Runs after each updateOptionsMenu call from the optionsMenuFlow observer. Only five items
     * are toggled; the others keep their visibility from the resource.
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
     * Each known item is forwarded to the view model and reported as handled; unknown ids return
     * false so the activity or other providers can take them.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_planAll -> vModel.onMenuPlanAllSetsClicked()
            // Goes through the button's own listener, so the menu item and the on-screen button
            // trigger the same handling.
            R.id.menu_intervalTimer -> binding.btnIntervalTimer.performClick()
            R.id.menu_prevResults -> vModel.onMenuPrevResultsClicked()
            R.id.menu_finish -> vModel.onMenuFinishClicked()
            R.id.menu_unfinish -> vModel.onMenuUnfinishClicked()
            R.id.menu_openWorkout -> vModel.onMenuOpenWorkoutClicked()
            R.id.menu_inputFromWatch -> vModel.onMenuInputFromWatchClicked()
            R.id.menu_delete -> vModel.onMenuDeleteClicked()
            R.id.menu_equipcfg -> vModel.onMenuEquipCfgClicked()
            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Contextual bar shown while sets are selected in the list.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.fragment_cab_sets, menu)
        return true
    }

    /**
     * Returns false because item visibility is set straight on mode.menu by the actionModeFlow
     * observer, not here.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    /**
     * Selection actions are forwarded unchanged; the view model knows which sets are selected.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_addAll -> vModel.onActionModeAddAllClicked()
            R.id.menu_bind -> vModel.onActionModeBindClicked()
            R.id.menu_unbind -> vModel.onActionModeUnbindClicked()
            R.id.menu_edit -> vModel.onActionModeEditClicked()
            R.id.menu_delete -> vModel.onActionModeDeleteClicked()
            else -> return false
        }
        return true
    }

    /**
     * Runs however the mode ends, including the user closing it and finishActionMode from the
     * observer. The stored reference is cleared first, and then the view model is told.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        uiHelper.actionMode = null
        vModel.onActionModeDestroyed()
    }

    /**
     * Plus icon; a tap goes to onFabClicked.
     */
    override val fabImageResource: Int
        get() = R.drawable.ic_add_white_24dp

    override fun onFabClicked() {
        vModel.onFabClicked()
    }

    /**
     * Every collector is launched in the view lifecycle scope, so all of them are cancelled when
     * the view is destroyed and a new set is started with the next onCreateView.
     */
    private fun setViewModelObservers() {
        vModel.toolbarSubtitleFlow
            .onEach { toolbarSubTitle = it }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Stores the data, then invalidates the menu, so onPrepareMenu reads the new values.
        vModel.optionsMenuFlow
            .filterNotNull()
            .onEach {
                optionsMenuData = it
                updateOptionsMenu()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // A null value or an amount of zero ends the mode. A positive amount starts or refreshes
        // it, with the count as title (three selected sets give "3") and four items shown or
        // hidden to match.
        vModel.actionModeFlow
            .onEach {
                if (it != null && it.amount > 0) {
                    uiHelper.startActionMode(this)
                    uiHelper.actionMode?.apply {
                        title = it.amount.toString()
                        menu.findItem(R.id.menu_edit).isVisible = it.editVisible
                        menu.findItem(R.id.menu_delete).isVisible = it.deleteVisible
                        menu.findItem(R.id.menu_bind).isVisible = it.bindVisible
                        menu.findItem(R.id.menu_unbind).isVisible = it.unbindVisible
                    }
                } else {
                    uiHelper.finishActionMode()
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Status text and elapsed-time chronometer are hidden first and only the branch for the
        // current state shows them again, so a state change never leaves an old label on screen. A
        // state not listed leaves both hidden.
        vModel.infoSectionFlow
            .filterNotNull()
            .onEach {
                binding.tvName.text = it.name
                binding.tvInfo.text = it.info
                binding.ivImage.setImageOrHide(it.image)
                binding.ivImage.borderColor = it.imageBorderColor
                binding.ivImage.borderWidth = it.imageBorderWidth
                binding.tvStatus.isVisible = false
                binding.chFromLastSet.isVisible = false

                when (it.wExerciseState) {
                    WExerciseState.WEXERCISE_PLANNED_WITH_SETS -> {
                        binding.tvStatus.isVisible = true
                        binding.tvStatus.setText(R.string.exercise_planned_msg)
                    }
                    WExerciseState.WEXERCISE_IN_PROCESS -> {
                        binding.tvStatus.isVisible = true
                        binding.tvStatus.setText(R.string.exercise_inProcess_msg)
                        // lastSetTime is wall-clock milliseconds, but the chronometer counts from
                        // an elapsedRealtime base, so the wall-clock gap is subtracted from the
                        // current elapsed time. A set finished 90,000 ms ago gives base =
                        // elapsedRealtime - 90000, and the chronometer starts at 01:30 and counts
                        // up. With no last set time it stays hidden.
                        it.lastSetTime?.let { date ->
                            binding.chFromLastSet.isVisible = true
                            val diff = System.currentTimeMillis() - date
                            binding.chFromLastSet.base = SystemClock.elapsedRealtime() - diff
                            binding.chFromLastSet.start()
                        }
                    }
                    WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE -> {
                        binding.tvStatus.isVisible = true
                        binding.tvStatus.setText(R.string.exercise_inProcessOverdue_msg)
                    }
                    WExerciseState.WEXERCISE_FINISHED -> {
                        binding.tvStatus.isVisible = true
                        binding.tvStatus.setText(R.string.exercise_finished_msg)
                    }
                    WExerciseState.WEXERCISE_OTHER -> {
                        binding.tvStatus.isVisible = true
                        binding.tvStatus.setText(R.string.exercise_notPerformed_msg)
                    }
                    else -> Unit
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // An empty list shows the hint placeholder in place of the table; the delayed Fade
        // transition animates that visibility change.
        vModel.tableBodySectionFlow
            .filterNotNull()
            .onEach {
                binding.rvItems.manageListHeight(it.isEmpty()) {
                    diffSetsAdapter.submitList(it)
                }
                TransitionManager.beginDelayedTransition(binding.root, Fade())
                binding.incHint.llHintRoot.isVisible = it.isEmpty()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // All title columns share one size, based on how many columns are visible.
        vModel.tableTitleSectionFlow
            .filterNotNull()
            .onEach {
                val textSize = calcTextSizeBySectionData(it)
                binding.tvNum.textSize = textSize
                binding.tvWeight.textSize = textSize
                binding.tvDistance.textSize = textSize
                binding.tvTime.textSize = textSize
                binding.tvReps.textSize = textSize
                // Weight and distance columns are shown when their title text is non-null; time
                // and reps have explicit flags.
                binding.flWeightTitleSection.isVisible = it.weightText != null
                binding.flDistanceTitleSection.isVisible = it.distanceText != null
                binding.tvTime.isVisible = it.timeVisible
                binding.tvReps.isVisible = it.repsVisible
                binding.tvWeight.text = it.weightText
                binding.tvDistance.text = it.distanceText
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // The previous statistics row is hidden when there is no previous value.
        vModel.statSectionFlow
            .filterNotNull()
            .onEach {
                binding.tvCurrStat.text = it.currStat
                binding.tvPrevStat.text = it.prevStat
                binding.llPrevStatSection.isVisible = it.prevStat != null
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Sets arrow and parameter visibility instantly, with no animation; the animated change
        // comes through the AnimateFilterParamsVisible command.
        vModel.filterSectionFlow
            .filterNotNull()
            .onEach {
                binding.incFilter.apply {
                    if (it.filterParamsVisible) {
                        tvFilterTitle.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_keyboard_arrow_up_gray_20dp,
                            0
                        )
                        llFilterParamsSection.visibility = View.VISIBLE
                    } else {
                        tvFilterTitle.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_keyboard_arrow_down_gray_20dp,
                            0
                        )
                        llFilterParamsSection.visibility = View.GONE
                    }
                    // Checks the radio button that matches the landmark source, overwriting
                    // whatever the user's tap left checked.
                    when (it.landmarkSource) {
                        WExerciseViewModel.LandmarkSource.NONE -> rbCurrent.isChecked = true
                        WExerciseViewModel.LandmarkSource.PREVIOUS -> rbPrevious.isChecked = true
                        WExerciseViewModel.LandmarkSource.PLANNED -> rbPlanned.isChecked = true
                    }

                    // The previous option stays visible but can be disabled; the planned option is
                    // hidden outright.
                    rbPrevious.isEnabled = it.landmarkPreviousEnabled
                    rbPlanned.isVisible = it.landmarkPlannedVisible
                    cbIsHideWarmingUp.isChecked = it.hideWarmingUp
                    cbIsHideWarmingUp.isVisible = it.hideWarmingUpVisible
                    tvAutoSearchTitle.isVisible = it.autoSearchTitleVisible
                    cbIsCheckProgramDay.isVisible = it.checkProgramDayVisible
                    cbIsCheckProgramDay.isChecked = it.checkProgramDay
                    cbCheckStrategy.isVisible = it.checkStrategyVisible
                    cbCheckStrategy.isChecked = it.checkStrategy
                    cbIsCheckMeasures.isVisible = it.checkMeasuresVisible
                    cbIsCheckMeasures.isChecked = it.checkMeasures
                    cbCheckVisualLabel.isVisible = it.checkVisualLabelVisible
                    cbCheckVisualLabel.isChecked = it.checkVisualLabel
                    btnAutoSearch.isVisible = it.autoSearchButtonVisible
                    // Hidden when the remark text is null.
                    tvUnderSetsRemark.setTextOrHide(it.remarkText)
                    tvUnderSetsRemark.isClickable = it.remarkTextClickable

                    // A clickable remark gets a right arrow; a drawable id of 0 removes it.
                    tvUnderSetsRemark.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        if (it.remarkTextClickable) R.drawable.ic_keyboard_arrow_right_gray_20dp else 0,
                        0
                    )
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // The current comment always goes into the comment view; the previous one is hidden when
        // absent.
        vModel.commentsSectionFlow
            .filterNotNull()
            .onEach {
                binding.cvComment.text = it.currentComment
                binding.tvPreviousComment.setTextOrHide(it.previousComment)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Each of the four buttons shows or hides on its own flag.
        vModel.actionsSectionFlow
            .filterNotNull()
            .onEach {
                binding.btnFinish.isVisible = it.showFinishButton
                binding.btnPlanAllSets.isVisible = it.showPlanAllSetsButton
                binding.btnIntervalTimer.isVisible = it.showIntervalTimerButton
                binding.btnResults.isVisible = it.showResultsButton
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // One-off commands; each branch either navigates, shows UI, or sets a fragment result.
        vModel.commandFlow
            .onEach {
                when (it) {
                    is WExerciseViewModel.Command.ShowToast -> {
                        toast(it.msg)
                    }
                    WExerciseViewModel.Command.NavigateBack -> {
                        findNavController().popBackStack()
                    }
                    is WExerciseViewModel.Command.NavigateToWExerciseEditScreen -> {
                        val directions =
                            WExerciseFragmentDirections.actionWExerciseFragmentToExerciseInfoAeFragment(
                                entityType = it.entityType,
                                entityId = it.entityId
                            )
                        findNavController().navigateSafe(directions)
                    }
                    is WExerciseViewModel.Command.NavigateToThExerciseScreen -> {
                        val directions =
                            WExerciseFragmentDirections.actionWExerciseFragmentToThExerciseFragment(
                                thExerciseId = it.thExerciseId,
                                selectionMode = it.selectionMode,
                                isFromQuickView = it.fromQuickView
                            )
                        findNavController().navigateSafe(directions)
                        // Registered right after navigating so the answer from the next screen
                        // reaches this fragment. A later registration with the same key replaces
                        // this one. Bundle.getLong gives 0 if the key is missing.
                        setFragmentResultListener(
                            "extraRequestKeyThExerciseAnalogSelected"
                        ) { _, bundle ->
                            vModel.onThExerciseAnalogSelected(thExerciseId = bundle.getLong("resultThExerciseId"))
                        }
                    }
                    is WExerciseViewModel.Command.NavigateToHistoryScreen -> {
                        val directions =
                            WExerciseFragmentDirections.actionWExerciseFragmentToWExerciseHistoryFragment(
                                thExerciseId = it.thExerciseId,
                                landmark = it.landmark,
                                selectionMode = it.selectionMode
                            )
                        findNavController().navigateSafe(directions)
                        // Passes the exercise picked on the history screen as the custom landmark.
                        setFragmentResultListener(
                            "requestKeyWExerciseId"
                        ) { _, bundle ->
                            vModel.onCustomLandmarkSelected(landmarkWExerciseId = bundle.getLong("resultWExerciseId"))
                        }
                    }
                    is WExerciseViewModel.Command.NavigateToCommentsScreen -> {
                        val directions =
                            WExerciseFragmentDirections.actionWExerciseFragmentToCommentFragment(
                                originalComment = it.originalComment,
                                type = it.type,
                                thExerciseId = it.thExerciseId
                            )
                        findNavController().navigateSafe(directions)
                        // Bundle.getString gives null if the key is missing, and that null is
                        // passed on.
                        setFragmentResultListener("requestKeyComment") { _, bundle ->
                            vModel.onCommentSelected(bundle.getString("resultComment"))
                        }
                    }
                    is WExerciseViewModel.Command.ShowCommentDialog -> {
                        // Edits the comment inline; the entered text goes back to the view model.
                        uiHelper.showCommentDialog(it.comment) { inputComment ->
                            vModel.onCommentEnteredInDialog(inputComment)
                        }
                    }
                    is WExerciseViewModel.Command.NavigateToIntervalTimerScreen -> {
                        val directions =
                            WExerciseFragmentDirections.actionWExerciseFragmentToIntervalTimerSettingsFragment(
                                it.wExerciseId
                            )
                        findNavController().navigateSafe(directions)
                    }
                    is WExerciseViewModel.Command.NavigateToResultsScreen -> {
                        val directions =
                            WExerciseFragmentDirections.actionWExerciseFragmentToWExerciseResultsFragment(
                                thExerciseId = it.thExerciseId,
                                landmark = it.landmark
                            )
                        findNavController().navigateSafe(directions)
                    }
                    WExerciseViewModel.Command.ShowHintDialog -> {
                        // Explains the screen.
                        uiHelper.showHintDialog(R.string.set_screenDescription_hint)
                    }
                    WExerciseViewModel.Command.NavigateToRecordsScreen -> {
                        val directions =
                            WExerciseFragmentDirections.actionWExerciseFragmentToWExerciseNewRecordsFragment()
                        findNavController().navigateSafe(directions)
                    }
                    WExerciseViewModel.Command.ShowConverterTooltip -> {
                        // Anchored to the weight title; skipped when that column is hidden.
                        if (binding.tvWeight.isVisible) {
                            tooltipManager.showConverterTooltip(binding.tvWeight)
                        }
                    }
                    WExerciseViewModel.Command.ShowEditTooltip -> {
                        // Anchored to the edit button of the first row. It is skipped when that
                        // row is not laid out yet, is not a DiffSetHolder, or has no edit button.
                        val viewHolder = binding.rvItems.findViewHolderForAdapterPosition(0)
                        if (viewHolder !is DiffSetHolder) return@onEach
                        val editButton = viewHolder.getEditButton() ?: return@onEach
                        tooltipManager.showEditTooltip(editButton)
                    }
                    WExerciseViewModel.Command.ShowThExerciseInfoTooltip -> {
                        // Anchored to the exercise image; skipped when there is no image.
                        if (binding.ivImage.isVisible) {
                            tooltipManager.showThExInfoTooltip(binding.ivImage)
                        }
                    }
                    is WExerciseViewModel.Command.ShowDeleteWExerciseDialog -> {
                        // The same delete dialog serves the whole exercise and selected sets; only
                        // the confirm callback differs.
                        uiHelper.showDeleteDialog(it.descriptions) {
                            vModel.onDeleteWExerciseSubmitted()
                        }
                    }
                    is WExerciseViewModel.Command.ShowDeleteSetsDialog -> {
                        uiHelper.showDeleteDialog(it.descriptions) {
                            vModel.onDeleteSetsSubmitted()
                        }
                    }
                    is WExerciseViewModel.Command.NavigateToWorkoutScreen -> {
                        val directions =
                            WExerciseFragmentDirections.actionWExerciseFragmentToWorkoutFragment(
                                workoutId = it.workoutId,
                                actionOnStart = it.actionOnStart,
                            )
                        findNavController().navigateSafe(directions)
                    }
                    is WExerciseViewModel.Command.NavigateToEquipCfgScreen -> {
                        val directions =
                            WExerciseFragmentDirections.actionWExerciseFragmentToEquipCfgsFragment(it.wExerciseId)
                        findNavController().navigateSafe(directions)
                    }
                    is WExerciseViewModel.Command.OpenTimerActivity -> {
                        // Opens the rest timer for the active exercise with a slide-up animation
                        // over a still screen.
                        requireActivity().apply {
                            val intent = TimerActivity.getStartIntent(
                                requireContext(),
                                TimerActivity.ReturnType.ACTIVE_EXERCISE
                            )
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_up, R.anim.dont_move)
                        }
                    }
                    // Approval, decline and cancel are each reported to the view model.
                    WExerciseViewModel.Command.ShowExplainAlarmPermissionDialog ->
                        CommonSuggestionDialog.show(
                            fm = parentFragmentManager,
                            title = getString(R.string.alarmPermission_dialog_title),
                            msg = getString(R.string.alarmPermission_dialog_msg),
                            positive = getString(R.string.action_allow),
                            negative = getString(R.string.action_later),
                            cancellable = true,
                            listener = object : CommonSuggestionDialog.Listener {
                                override fun onPositiveClicked() {
                                    vModel.onAlarmPermissionDialogPositiveClicked()
                                }

                                override fun onNegativeClicked() {
                                    vModel.onAlarmPermissionDialogNegativeClicked()
                                }

                                override fun onCancelled() {
                                    vModel.onAlarmPermissionDialogCancelled()
                                }
                            }
                        )

                    is WExerciseViewModel.Command.NavigateToSelf -> {
                        // Opens another instance of this screen for the given exercise id.
                        val directions =
                            WExerciseFragmentDirections.actionWExerciseFragmentSelf(it.wExerciseId)
                        findNavController().navigateSafe(directions)
                    }
                    is WExerciseViewModel.Command.SetFinishCircuitResult ->
                        setFragmentResult(EXTRA_REQUEST_KEY_FINISH_CIRCUIT, bundleOf())
                    is WExerciseViewModel.Command.SetFinishWExerciseResultResult ->
                        setFragmentResult(EXTRA_REQUEST_KEY_FINISH_WEXERCISE, bundleOf())
                    // Any pending auto-forward countdown is stopped and marked as cancelled by the
                    // user before the confirmation appears, so it cannot fire while the dialog is
                    // open.
                    WExerciseViewModel.Command.ShowFinishDialog -> {
                        uiHelper.cancelAutoForward(cancelledByUser = true)
                        showFinishWExerciseDialog()
                    }
                    is WExerciseViewModel.Command.NavigateToSetScreen -> {
                        // Null ids become Long.MIN_VALUE because the directions take non-null Long
                        // values. A new set with no setId passes Long.MIN_VALUE as setId.
                        val directions = WExerciseFragmentDirections.actionWExerciseFragmentToSetFragment(
                            setId = it.setId ?: Long.MIN_VALUE,
                            patternSetId = it.patternSetId ?: Long.MIN_VALUE,
                            wExerciseId = it.wExerciseId ?: Long.MIN_VALUE,
                            weightUnit = it.weightUnit,
                            distanceUnit = it.distanceUnit
                        )
                        findNavController().navigateSafe(directions)
                        // The result bundle is ignored; only the fact that a set was added is
                        // reported.
                        setFragmentResultListener("requestKeyAddedSet") { _, _ ->
                            vModel.onSetAdded()
                        }
                    }
                    is WExerciseViewModel.Command.AnimateFilterParamsVisible -> {
                        // Animated counterpart of the filter section observer: it expands or
                        // collapses the parameters and flips the arrow to match.
                        binding.incFilter.apply {
                            if (it.visible) {
                                MyLib.expand(llFilterParamsSection)
                                tvFilterTitle.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.ic_keyboard_arrow_up_gray_20dp,
                                    0
                                )
                            } else {
                                MyLib.collapse(llFilterParamsSection)
                                tvFilterTitle.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.ic_keyboard_arrow_down_gray_20dp,
                                    0
                                )
                            }
                        }
                    }
                    is WExerciseViewModel.Command.SuggestAutoActionWithCountdown -> {
                        // Snackbar with a countdown of delayInSec seconds. The runnable reports to
                        // the view model when the countdown is not cancelled.
                        uiHelper.showAutoActionSnackbar(
                            mainMsg = it.msg,
                            delayInSec = it.delayInSec,
                            runnable = {
                                vModel.onAutoActionNotCancelled()
                            }
                        )
                    }
                    WExerciseViewModel.Command.OpenAlarmPermissionScreen -> {
                        // The exact-alarm permission settings screen only exists from Android 12
                        // (API 31); on older versions this command does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            val intent = IntentUtils.getAlarmReminderPermissionIntent(requireContext())
                            requestManualAlarmPermissionLauncher.launch(intent)
                        }
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Counts the visible columns, from 0 to 4, and lets MyLib scale the default size for that
     * count. Weight and reps visible, distance and time hidden, gives columnsCount = 2.
     */
    private fun calcTextSizeBySectionData(sectionData: WExerciseViewModel.TableTitleSectionData): Float {
        var columnsCount = 0
        if (sectionData.weightText != null) columnsCount++
        if (sectionData.distanceText != null) columnsCount++
        if (sectionData.timeVisible) columnsCount++
        if (sectionData.repsVisible) columnsCount++
        return MyLib.getScaledTextSize(columnsCount, defaultTitleTextSize)
    }

    /**
     * Every view forwards its tap to the view model and holds no state of its own.
     */
    private fun setListeners() {
        binding.llInfoArea.setOnSafeClickListener {
            vModel.onInfoSectionClicked()
        }
        binding.ivImage.setOnSafeClickListener {
            vModel.onImageClicked()
        }
        binding.tvWeight.setOnSafeClickListener {
            vModel.onWeightTitleClicked()
        }
        binding.tvDistance.setOnSafeClickListener {
            vModel.onDistanceTitleClicked()
        }
        binding.incHint.llHintRoot.setOnSafeClickListener {
            vModel.onPlaceholderClicked()
        }
        // Radio buttons and check boxes use plain click listeners. The view model decides the new
        // values, and the next filterSectionFlow emission sets the checked states.
        binding.incFilter.apply {
            tvFilterTitle.setOnClickListener { vModel.onFilterTitleClicked() }
            rbCurrent.setOnClickListener { vModel.onFilterLandmarkCurrentClicked() }
            rbPrevious.setOnClickListener { vModel.onFilterLandmarkPreviousClicked() }
            rbPlanned.setOnClickListener { vModel.onFilterLandmarkPlannedClicked() }
            cbIsCheckProgramDay.setOnClickListener { vModel.onCheckProgramDayClicked() }
            cbIsCheckMeasures.setOnClickListener { vModel.onCheckMeasuresClicked() }
            cbCheckStrategy.setOnClickListener { vModel.onCheckStrategyClicked() }
            cbCheckVisualLabel.setOnClickListener { vModel.onCheckVisualLabelClicked() }
            btnAutoSearch.setOnSafeClickListener { vModel.onAutoSearchClicked() }
            cbIsHideWarmingUp.setOnClickListener { vModel.onHideWarmingUpClicked() }
            tvUnderSetsRemark.setOnSafeClickListener { vModel.onUnderSetsRemarkClicked() }
        }
        // Tapping, choosing and clearing the comment each have their own view model call.
        binding.cvComment.actionListener = object : CommentView.ActionListener {
            override fun onCommentClicked() {
                vModel.onCommentClicked()
            }

            override fun onChooseClicked() {
                vModel.onChooseCommentClicked()
            }

            override fun onClearClicked() {
                vModel.onClearCommentClicked()
            }
        }
        binding.btnResults.setOnSafeClickListener {
            vModel.onResultsButtonClicked()
        }
        binding.btnFinish.setOnSafeClickListener {
            vModel.onFinishButtonClicked()
        }
        binding.btnIntervalTimer.setOnSafeClickListener {
            vModel.onIntervalTimerClicked()
        }
        binding.btnPlanAllSets.setOnSafeClickListener {
            vModel.onPlanAllSetsButtonClicked()
        }
    }

    /**
     * Only the positive button reports back; cancel just closes the dialog through its null
     * listener.
     */
    private fun showFinishWExerciseDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.wExercise_finish_msg)
            .setPositiveButton(R.string.action_finish) { _, _ ->
                vModel.onUserSubmitFinishInDialog()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * Row callbacks pass the clicked DiffSetItem to the view model; the adapter holds no selection
     * state here.
     */
    private fun initList() {
        diffSetsAdapter = DiffSetsAdapter().apply {
            actionListener = object : DiffSetsAdapter.ActionListener {
                override fun onItemClick(diffSetItem: DiffSetItem) {
                    vModel.onSetClicked(diffSetItem)
                }

                override fun onItemLongClick(diffSetItem: DiffSetItem) {
                    vModel.onSetLongClicked(diffSetItem)
                }

                override fun onEditClick(diffSetItem: DiffSetItem) {
                    vModel.onSetEditClicked(diffSetItem)
                }

            }
        }
        // Vertical list whose contents come only from tableBodySectionFlow.
        binding.rvItems.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = diffSetsAdapter
            pushWaveEffectOutside()
        }
    }

    /**
     * Request keys for results sent with an empty bundle, so the listening screen only learns that
     * the circuit or the exercise was finished.
     */
    companion object {
        const val EXTRA_REQUEST_KEY_FINISH_CIRCUIT = "finishCircuit"
        const val EXTRA_REQUEST_KEY_FINISH_WEXERCISE = "finishWExercise"
    }
}
