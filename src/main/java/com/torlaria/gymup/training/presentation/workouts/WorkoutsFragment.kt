/*
 * Shows the user's workouts as a list, either flat or grouped, and passes taps, long taps, menu
 * choices, the floating button and the hint to WorkoutsViewModel. The view model's flows drive
 * what is on screen: the grouping type, the list items, hint visibility and contextual action mode
 * state. One-off work such as navigation, dialogs, popup menus and sharing arrives through
 * commandFlow. onCreateView builds everything in order: the binding first, then the list, the
 * listeners and the observers, because each of these reads binding. The options menu is added to
 * the host activity only while the view is resumed, and its checked item follows the view model's
 * grouping type.
 */
package com.torlaria.gymup.training.presentation.workouts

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
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListWithHintBinding
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.presentation.workouts.model.GroupType
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutGroup
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class WorkoutsFragment : MyFragment(), FloatingActionButtonController, UserChangeController,
    MenuProvider {
    override val fabImageResource = R.drawable.ic_add_white_24dp
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE
    private lateinit var binding: FragmentCommonListWithHintBinding
    private val viewModel: WorkoutsViewModel by viewModel<WorkoutsViewModel>()
    private val workoutRepo: WorkoutRepo by inject()
    /**
     * Created lazily once per fragment instance, so it outlives a recreated view. For that reason
     * onDestroyView detaches it from the RecyclerView rather than letting the old view keep a
     * reference.
     */
    private val adapter: WorkoutsByGroupsAdapter by lazy {
        WorkoutsByGroupsAdapter(workoutRepo = workoutRepo)
    }

    // used for menu deployment
    private var lastViewForMenu: View? = null
    /**
     * Menu id of the grouping option to show as checked. It stays null until groupTypeFlow first
     * emits, and while null onPrepareMenu checks nothing.
     */
    private var itemToCheck: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated without the container. It must be assigned before the three setup calls below,
        // since each of them touches binding.
        binding = FragmentCommonListWithHintBinding.inflate(layoutInflater)
        initList()
        setViewListeners()
        setViewModelObservers()

        // Bound to viewLifecycleOwner with RESUMED, so the menu items are added when the view
        // resumes and removed when it drops below that state or is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onDestroyView() {
        binding.rvItems.adapter = null
        super.onDestroyView()
    }

    private fun initList() {
        adapter.groupListener = object : WorkoutsByGroupsAdapter.GroupListener {
            override fun onGroupClicked(workoutGroup: WorkoutGroup) {
                viewModel.onGroupClicked(workoutGroup = workoutGroup)
            }

            // The long-pressed view is stored before notifying the view model. The popup only
            // appears later, when a ShowPopupMenu command arrives, and it is anchored to this
            // stored view.
            override fun onGroupLongClicked(viewForMenu: View, workoutGroup: WorkoutGroup) {
                lastViewForMenu = viewForMenu
                viewModel.onGroupLongClicked(workoutGroup = workoutGroup)
            }
        }
        adapter.workoutListener = object : WorkoutsByGroupsAdapter.WorkoutListener {
            override fun onWorkoutClicked(workoutItem: WorkoutItem) {
                viewModel.onWorkoutClicked(workoutItem = workoutItem)
            }

            override fun onWorkoutLongClicked(workoutItem: WorkoutItem) {
                viewModel.onWorkoutLongClicked(workoutItem = workoutItem)
            }
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_workouts, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Called after updateOptionsMenu in the groupType observer. The checkmark therefore
        // reflects the grouping the view model reports, not just the item the user tapped.
        itemToCheck?.let { menu.findItem(it).isChecked = true }
    }

    /**
     * Returns false for ids it does not handle so other menu providers or the activity can handle
     * them. "No grouping" is sent to the view model as a null group type.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_noGrouping -> {
                viewModel.onGroupTypeChanged(groupType = null)
            }
            R.id.menu_byDay -> viewModel.onGroupTypeChanged(groupType = GroupType.BY_PROGRAM_DAY)
            R.id.menu_byMonth -> viewModel.onGroupTypeChanged(groupType = GroupType.BY_MONTH)
            R.id.menu_byVisualLabel -> viewModel.onGroupTypeChanged(groupType = GroupType.BY_VISUAL_LABEL)
            R.id.menu_byYear -> viewModel.onGroupTypeChanged(groupType = GroupType.BY_YEAR)
            R.id.menu_showStat -> viewModel.onShowAllStatClicked()
            else -> return false
        }
        return true
    }

    override fun onFabClicked() {
        viewModel.onFabClicked()
    }

    private fun setViewListeners() {
        binding.inHint.root.setOnSafeClickListener { viewModel.onHintClicked() }
    }

    private fun setViewModelObservers() {
        // Maps each group type to its menu id. For example, BY_MONTH sets itemToCheck to
        // menu_byMonth, and updateOptionsMenu then triggers onPrepareMenu to check that item.
        viewModel.groupTypeFlow.onEach { groupType ->
            itemToCheck = when (groupType) {
                null -> R.id.menu_noGrouping
                GroupType.BY_MONTH -> R.id.menu_byMonth
                GroupType.BY_YEAR -> R.id.menu_byYear
                GroupType.BY_PROGRAM_DAY -> R.id.menu_byDay
                GroupType.BY_VISUAL_LABEL -> R.id.menu_byVisualLabel
            }
            updateOptionsMenu()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // The safe cast yields null when no WorkoutsByGroupsAdapter is attached to the
        // RecyclerView, and in that case the list is skipped.
        viewModel.itemsFlow.onEach {
            (binding.rvItems.adapter as? WorkoutsByGroupsAdapter)?.submitList(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.hintVisibleFlow.onEach {
            binding.inHint.root.isVisible = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Action mode exists only while the selected amount is positive. For example, amount 3
        // starts or reuses the mode with title "3" and sets the visibility of edit and both bind
        // buttons. Null or 0 finishes the mode.
        viewModel.actionModeFlow.onEach {
            if (it != null && it.amount > 0) {
                createActionModeIfNecessary()
                act.actionMode?.apply {
                    title = it.amount.toString()
                    menu.findItem(R.id.menu_edit).isVisible = it.showEditButton
                    menu.findItem(R.id.menu_bindToUser).isVisible = it.showBindToUserButton
                    menu.findItem(R.id.menu_bindToTrainer).isVisible = it.showBindToTrainerButton
                }
            } else {
                act.finishActionMode()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Commands are collected in the view lifecycle scope, so they are handled only while the
        // view exists.
        viewModel.commandFlow.onEach {
            when (it) {
                is WorkoutsViewModel.Command.NavigateToWorkoutScreen -> {
                    navigateToWorkoutScreen(workoutId = it.workoutId)
                }
                is WorkoutsViewModel.Command.NavigateToWorkoutAeScreen -> {
                    navigateToWorkoutInfoScreen(workoutId = it.workoutId)
                }
                is WorkoutsViewModel.Command.ShowPopupMenu -> {
                    // If no group has been long-pressed since the fragment was created,
                    // lastViewForMenu is null and the popup is not shown.
                    lastViewForMenu?.apply {
                        showPopupMenu(
                            lastMoreButtonView = this,
                            showCommentItem = it.showCommentItem,
                            showStatItem = it.showStatItem
                        )
                    }
                }
                is WorkoutsViewModel.Command.ShowCommentDialog -> {
                    showCommentDialog(prevComment = it.prevComment)
                }
                is WorkoutsViewModel.Command.NavigateToStatScreen -> {
                    navigateToStatScreen(
                        dayId = it.dayId, startTime = it.startTime, endTime = it.endTime
                    )
                }
                WorkoutsViewModel.Command.ShowHintDialog -> {
                    act.showHintDialog(getString(R.string.workout_screenDescription_hint))
                }
                is WorkoutsViewModel.Command.ShowDeleteDialog -> {
                    act.showDeleteDialog(descriptions = it.descriptions) {
                        viewModel.onDeleteApproved()
                    }
                }
                is WorkoutsViewModel.Command.ShowRestrictionDialog -> {
                    showRestrictionDialog(maxWorkoutsForSharing = it.maxWorkoutsForSharing)
                }
                is WorkoutsViewModel.Command.ShareContent -> {
                    shareContent(content = it.content)
                }
                is WorkoutsViewModel.Command.NavigateToUsersScreen -> {
                    findNavController().navigateSafe(
                        WorkoutsFragmentDirections.actionWorkoutsFragmentToUsersFragment(it.selectionMode)
                    )
                    // Registered each time the users screen is opened. A newer listener for
                    // "requestKeyUserId" replaces the earlier one. The user id is read from
                    // "resultUserId", and getLong gives 0 if the key is absent.
                    setFragmentResultListener("requestKeyUserId") { _, bundle ->
                        viewModel.onUserSelected(userId = bundle.getLong("resultUserId"))
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun shareContent(content: String) {
        val shareIntent = IntentUtils.getSendMsgIntent(msg = content)
        // The chooser starts only when act.checkIntent accepts the send intent. Otherwise the
        // share request is silently dropped.
        if (act.checkIntent(shareIntent)) {
            startActivity(
                Intent.createChooser(shareIntent, getString(R.string.action_shareLinkShort))
            )
        }
    }

    /**
     * The mode is stored on the activity, so an early return here keeps one mode alive across
     * repeated actionModeFlow emissions. The observer then only updates its title and item
     * visibility.
     */
    private fun createActionModeIfNecessary() {
        if (act.actionMode != null) return
        act.actionMode = act.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_workouts, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false reports no menu change from preparation. Item visibility is set
                // directly by the actionModeFlow observer instead.
                return false
            }

            // Each action item only forwards to the view model. Any resulting navigation, dialog
            // or share comes back through commandFlow.
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.menu_edit -> viewModel.onActionModeEditClicked()
                    R.id.menu_delete -> viewModel.onActionModeDeleteClicked()
                    R.id.menu_bindToUser -> viewModel.onActionModeBindToUserClicked()
                    R.id.menu_bindToTrainer -> viewModel.onActionModeBindToTrainerClicked()
                    R.id.menu_share_content -> viewModel.onActionModeShareClicked()
                    else -> return false
                }
                return true
            }

            // Clearing act.actionMode lets createActionModeIfNecessary start a new mode later. The
            // view model is then told the mode ended, whether by the user or by finishActionMode.
            override fun onDestroyActionMode(mode: ActionMode) {
                act.actionMode = null
                viewModel.onActionModeDestroyed()
            }

        })
    }

    private fun showCommentDialog(prevComment: String?) {
        // The entered comment is handed to the view model, which owns the target the comment
        // applies to.
        act.showCommentDialog(prevComment = prevComment) { comment ->
            viewModel.onCommentEntered(comment = comment)
        }
    }

    private fun showPopupMenu(
        lastMoreButtonView: View,
        showCommentItem: Boolean,
        showStatItem: Boolean
    ) {
        // Anchored to the long-pressed group view and aligned to its right edge. The comment and
        // stat items are hidden or shown per command before the menu is displayed.
        val pm = PopupMenu(requireContext(), lastMoreButtonView, Gravity.RIGHT)
        pm.inflate(R.menu.pm_month)
        pm.menu.findItem(R.id.menu_monthComment).setVisible(showCommentItem)
        pm.menu.findItem(R.id.menu_monthStat).setVisible(showStatItem)
        pm.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_monthComment -> {
                    viewModel.onMenuCommentClicked(); true
                }
                R.id.menu_monthStat -> {
                    viewModel.onMenuStatClicked(); true
                }
                else -> false
            }
        }
        pm.show()
    }

    /**
     * The navigation arguments are non-null longs, so each missing value is passed as
     * Long.MIN_VALUE. For example, a grouping without a program day gives dayId = Long.MIN_VALUE.
     * workoutId is always Long.MIN_VALUE from here.
     */
    private fun navigateToStatScreen(dayId: Long?, startTime: Long?, endTime: Long?) {
        val action = WorkoutsFragmentDirections.actionWorkoutsFragmentToTrainingStatFragment(
            workoutId = Long.MIN_VALUE,
            dayId = dayId ?: Long.MIN_VALUE,
            startTime = startTime ?: Long.MIN_VALUE,
            endTime = endTime ?: Long.MIN_VALUE,
        )
        findNavController().navigateSafe(action)
    }

    private fun navigateToWorkoutScreen(workoutId: Long) {
        findNavController().navigateSafe(
            WorkoutsFragmentDirections.actionWorkoutsFragmentToWorkoutFragment(workoutId, Int.MIN_VALUE)
        )
    }

    /**
     * A null workoutId falls back to Long.MIN_VALUE. The command handler always supplies a value,
     * and the other three arguments are always Long.MIN_VALUE from here.
     */
    private fun navigateToWorkoutInfoScreen(workoutId: Long? = null) {
        val action = WorkoutsFragmentDirections.actionWorkoutsFragmentToWorkoutInfoAeFragment(
            workoutId ?: Long.MIN_VALUE,
            Long.MIN_VALUE,
            Long.MIN_VALUE,
            Long.MIN_VALUE
        )
        findNavController().navigateSafe(action)
    }

    /**
     * The limit is formatted into the message, e.g. 10 fills the string's placeholder. "Details"
     * calls act.onLimitationDetails tagged with source "exportWorkout", and cancel just dismisses
     * the dialog.
     */
    private fun showRestrictionDialog(maxWorkoutsForSharing: Int) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.workout_exportRestriction_msg, maxWorkoutsForSharing))
            .setPositiveButton(R.string.msg_details) { _, _ ->
                act.onLimitationDetails(source = "exportWorkout")
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }
}
