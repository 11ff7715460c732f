/*
 * Shows the user's workouts as a grouped list, passes each user action to WorkoutsViewModel and
 * draws the view model's flows back onto the screen. onCreateView sets up the RecyclerView
 * adapter, the hint click, the flow collectors and the options menu. The collectors update the
 * list, the hint's visibility, the checked grouping item and the contextual action mode, and they
 * carry out one-off commands such as navigation, dialogs, sharing and user selection. A long press
 * on a group stores that group's view, so that a later ShowPopupMenu command can anchor its popup
 * there.
 */
package com.torlaria.gymup.feature.training.presentation.workouts

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentCommonListWithHintBinding
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutStatLineUseCase
import com.torlaria.gymup.feature.training.presentation.workouts.model.GroupType
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutGroup
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Supplies the floating action button icon and click handler, a fixed user integration level and
 * the options menu callbacks, and routes all of them to the view model.
 */
class WorkoutsFragment : MyFragment(), FloatingActionButtonController, UserChangeController,
    MenuProvider {

    private lateinit var binding: FragmentCommonListWithHintBinding
    private val viewModel: WorkoutsViewModel by viewModel()
    private val workoutRepo: WorkoutRepo by inject()
    private val getWorkoutStatLineUseCase: GetWorkoutStatLineUseCase by inject()
    /**
     * Set on a group long press before the view model is told, so the anchor is ready when
     * ShowPopupMenu arrives; while it is null that command shows nothing.
     */
    private var lastViewForMenu: View? = null
    /**
     * Menu item id for the current grouping, written by the groupTypeFlow collector and applied in
     * onPrepareMenu; while null, no item is checked.
     */
    private var itemToCheck: Int? = null
    /**
     * Lazy, so one adapter lives as long as the fragment and is reattached to each new
     * RecyclerView in initList.
     */
    private val adapter by lazy {
        WorkoutsByGroupsAdapter(workoutRepo, getWorkoutStatLineUseCase)
    }

    override val userIntegrationLevel: UserIntegrationLevel
        get() = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and no container, so the parameters
        // passed in go unused.
        binding = FragmentCommonListWithHintBinding.inflate(layoutInflater)

        // The adapter must be on the RecyclerView before the collectors start, because the
        // itemsFlow collector finds it through binding.rvItems.adapter and drops the list if it is
        // missing.
        initList()
        setViewListeners()
        setViewModelObservers()
        // Tied to the view lifecycle and active only while RESUMED, so the menu goes away when the
        // view is paused or destroyed.
        requireActivity().addMenuProvider(
            this, viewLifecycleOwner, Lifecycle.State.RESUMED
        )

        return binding.root
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so detaching it lets the old RecyclerView stop observing
        // it.
        binding.rvItems.adapter = null
        super.onDestroyView()
    }

    private fun initList() {
        // Both listener objects only forward clicks to the view model, which decides what to show
        // or select.
        adapter.groupListener = object : WorkoutsByGroupsAdapter.GroupListener {
            override fun onGroupClicked(workoutGroup: WorkoutGroup) {
                viewModel.onGroupClicked(workoutGroup)
            }

            override fun onGroupLongClicked(viewForMenu: View, workoutGroup: WorkoutGroup) {
                // Stored first because the view model may answer this call with ShowPopupMenu,
                // which needs the anchor.
                lastViewForMenu = viewForMenu
                viewModel.onGroupLongClicked(workoutGroup)
            }
        }
        adapter.workoutListener = object : WorkoutsByGroupsAdapter.WorkoutListener {
            override fun onWorkoutClicked(workoutItem: WorkoutItem) {
                viewModel.onWorkoutClicked(workoutItem)
            }

            override fun onWorkoutLongClicked(workoutItem: WorkoutItem) {
                viewModel.onWorkoutLongClicked(workoutItem)
            }
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_workouts, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Applies the check that the groupTypeFlow collector recorded; updateOptionsMenu causes
        // this method to run again after each change.
        itemToCheck?.let {
            menu.findItem(it).isChecked = true
        }
    }

    /**
     * Returns true only for the ids it handles, so items it does not know stay free for other
     * handlers; menu_noGrouping sends a null group type.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_byYear -> viewModel.onGroupTypeChanged(GroupType.BY_YEAR)
            R.id.menu_byMonth -> viewModel.onGroupTypeChanged(GroupType.BY_MONTH)
            R.id.menu_byVisualLabel -> viewModel.onGroupTypeChanged(GroupType.BY_VISUAL_LABEL)
            R.id.menu_byDay -> viewModel.onGroupTypeChanged(GroupType.BY_PROGRAM_DAY)
            R.id.menu_noGrouping -> viewModel.onGroupTypeChanged(null)
            R.id.menu_showStat -> viewModel.onShowAllStatClicked()

            else -> return false
        }
        return true
    }

    override val fabImageResource: Int get() = R.drawable.ic_add_white_24dp

    /**
     * The fab only forwards to the view model, which can answer with a command such as navigation.
     */
    override fun onFabClicked() {
        viewModel.onFabClicked()
    }

    private fun setViewListeners() {
        // The safe click listener sends the hint tap to the view model, which may answer with
        // ShowHintDialog.
        binding.inHint.root.setOnSafeClickListener { viewModel.onHintClicked() }
    }

    private fun setViewModelObservers() {
        // Maps each group type, null included, to its menu item id; for example BY_MONTH checks
        // menu_byMonth.
        viewModel.groupTypeFlow.onEach { groupType ->
            itemToCheck = when (groupType) {
                null -> R.id.menu_noGrouping
                GroupType.BY_MONTH -> R.id.menu_byMonth
                GroupType.BY_VISUAL_LABEL -> R.id.menu_byVisualLabel
                GroupType.BY_YEAR -> R.id.menu_byYear
                GroupType.BY_PROGRAM_DAY -> R.id.menu_byDay
            }
            updateOptionsMenu()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Reads the adapter from the RecyclerView rather than the lazy field, so after
        // onDestroyView clears it the cast yields null and the emission is skipped.
        viewModel.itemsFlow.onEach { items ->
            val adapter = binding.rvItems.adapter as? WorkoutsByGroupsAdapter
            adapter?.submitList(items)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.hintVisibleFlow.onEach { isVisible ->
            binding.inHint.root.isVisible = isVisible
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // A mode is shown only for a positive amount; null or zero ends it. For an amount of 3 the
        // title becomes "3", and the edit and bind buttons follow the model's flags.
        viewModel.actionModeFlow.onEach { actionModeModel ->
            if (actionModeModel != null && actionModeModel.amount > 0) {
                createActionModeIfNecessary()
                // Skipped if uiHelper holds no action mode.
                uiHelper.actionMode?.let {
                    it.title = actionModeModel.amount.toString()
                    it.menu.findItem(R.id.menu_edit).isVisible = actionModeModel.showEditButton
                    it.menu.findItem(R.id.menu_bindToUser).isVisible =
                        actionModeModel.showBindToUserButton
                    it.menu.findItem(R.id.menu_bindToTrainer).isVisible =
                        actionModeModel.showBindToTrainerButton
                }
            } else {
                uiHelper.finishActionMode()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // One-off commands from the view model; the when covers every Command type handled here.
        viewModel.commandFlow.onEach { command ->
            when (command) {
                is WorkoutsViewModel.Command.NavigateToWorkoutAeScreen -> {
                    navigateToWorkoutInfoScreen(command.workoutId)
                }

                is WorkoutsViewModel.Command.NavigateToWorkoutScreen -> {
                    navigateToWorkoutScreen(command.workoutId)
                }

                is WorkoutsViewModel.Command.ShowPopupMenu -> {
                    // Shows nothing unless a group was long-pressed earlier in this fragment.
                    lastViewForMenu?.let {
                        showPopupMenu(it, command.showCommentItem, command.showStatItem)
                    }
                }

                is WorkoutsViewModel.Command.ShowCommentDialog -> {
                    showCommentDialog(command.prevComment)
                }

                is WorkoutsViewModel.Command.NavigateToStatScreen -> {
                    navigateToStatScreen(command.dayId, command.startTime, command.endTime)
                }

                WorkoutsViewModel.Command.ShowHintDialog ->
                    uiHelper.showHintDialog(R.string.workout_screenDescription_hint)

                is WorkoutsViewModel.Command.ShowDeleteDialog ->
                    uiHelper.showDeleteDialog(command.descriptions) {
                        // Runs only when the user confirms the delete dialog.
                        viewModel.onDeleteApproved()
                    }

                is WorkoutsViewModel.Command.ShowRestrictionDialog -> {
                    showRestrictionDialog(command.maxWorkoutsForSharing)
                }

                is WorkoutsViewModel.Command.ShareContent -> {
                    shareContent(command.content)
                }

                is WorkoutsViewModel.Command.NavigateToUsersScreen -> {
                    WorkoutsFragmentDirections
                        .actionWorkoutsFragmentToUsersFragment(command.selectionMode)
                        .let { directions ->
                            findNavController().navigateSafe(directions)
                        }
                    // Set up each time this command arrives; the Long under "resultUserId" in the
                    // result bundle is passed to the view model, and Bundle.getLong gives 0 if
                    // that key is missing.
                    setFragmentResultListener("requestKeyUserId") { _, bundle ->
                        viewModel.onUserSelected(bundle.getLong("resultUserId"))
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun shareContent(content: String) {
        val sendMsgIntent = IntentUtils.getSendMsgIntent(content)
        // If checkIntent fails, the share is silently skipped.
        if (checkIntent(sendMsgIntent)) {
            startActivity(
                Intent.createChooser(sendMsgIntent, getString(R.string.action_shareLinkShort))
            )
        }
    }

    private fun createActionModeIfNecessary() {
        // onPrepareActionMode returns false because button visibility is set from the
        // actionModeFlow collector instead.
        uiHelper.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_workouts, menu)
                return true
            }

            @SuppressLint("NonConstantResourceId")
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.menu_edit -> viewModel.onActionModeEditClicked()

                    R.id.menu_delete -> viewModel.onActionModeDeleteClicked()

                    R.id.menu_share_content -> viewModel.onActionModeShareClicked()

                    R.id.menu_bindToUser -> viewModel.onActionModeBindToUserClicked()

                    R.id.menu_bindToTrainer -> viewModel.onActionModeBindToTrainerClicked()

                    else -> return false
                }
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Clearing the reference makes the collector skip title and button updates until a
                // new mode is started.
                uiHelper.actionMode = null
                // Tells the view model the mode has closed, for example when the user dismisses
                // it.
                viewModel.onActionModeDestroyed()
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
        })
    }

    private fun showCommentDialog(prevComment: String?) {
        uiHelper.showCommentDialog(prevComment) { viewModel.onCommentEntered(it) }
    }

    private fun showPopupMenu(
        lastMoreButtonView: View,
        showCommentItem: Boolean,
        showStatItem: Boolean
    ) {
        // Gravity.RIGHT aligns the popup with the right edge of the long-pressed group view.
        val popupMenu = PopupMenu(requireContext(), lastMoreButtonView, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_month)
        // Both items come from the pm_month menu and are shown or hidden according to the
        // command's flags.
        popupMenu.menu.findItem(R.id.menu_monthComment).isVisible = showCommentItem
        popupMenu.menu.findItem(R.id.menu_monthStat).isVisible = showStatItem
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_monthComment -> {
                    viewModel.onMenuCommentClicked()
                    true
                }

                R.id.menu_monthStat -> {
                    viewModel.onMenuStatClicked()
                    true
                }

                else -> false
            }
        }
        popupMenu.show()
    }

    // Long.MIN_VALUE stands for an unset id or time
    private fun navigateToStatScreen(dayId: Long?, startTime: Long?, endTime: Long?) {
        // The first argument is always unset; for example dayId null, startTime 1000 and endTime
        // 2000 give MIN, MIN, 1000, 2000.
        WorkoutsFragmentDirections.actionWorkoutsFragmentToTrainingStatFragment(
            Long.MIN_VALUE, dayId ?: Long.MIN_VALUE, startTime ?: Long.MIN_VALUE,
            endTime ?: Long.MIN_VALUE
        ).let { directions ->
            findNavController().navigateSafe(directions)
        }
    }

    private fun navigateToWorkoutScreen(workoutId: Long) {
        // The second argument is always Int.MIN_VALUE.
        WorkoutsFragmentDirections.actionWorkoutsFragmentToWorkoutFragment(
            workoutId, Int.MIN_VALUE
        ).let { directions ->
            findNavController().navigateSafe(directions)
        }
    }

    /**
     * With workoutId null, all four arguments are Long.MIN_VALUE; otherwise only the first is set.
     */
    private fun navigateToWorkoutInfoScreen(workoutId: Long? = null) {
        WorkoutsFragmentDirections
            .actionWorkoutsFragmentToWorkoutInfoAeFragment(
                workoutId ?: Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE
            ).let { directions ->
                findNavController().navigateSafe(directions)
            }
    }

    private fun showRestrictionDialog(maxWorkoutsForSharing: Int) {
        // The message includes the sharing limit; the positive button opens the purchase screen
        // with the "exportWorkout" key, and cancel only closes the dialog.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.workout_exportRestriction_msg, maxWorkoutsForSharing))
            .setPositiveButton(R.string.msg_details) { _, _ ->
                uiHelper.openPurchaseScreen("exportWorkout")
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }
}
