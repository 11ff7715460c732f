/*
 * Shows the user's workouts in an expandable list grouped into rows by year and month, with a hint
 * panel when there are none, and routes taps to the workout, workout-info and statistics screens.
 * A flow from WorkoutManager marks the list stale, and onResume then rebuilds it from a fresh
 * cursor through updateList, which also closes the previous cursor. A modal multi-choice action
 * mode lets the user check workout rows to delete, edit or share them. The first row checked
 * decides whether selection may go on, and only child rows are acted on. Non-premium users may
 * share only up to a configured number of workouts.
 */
package com.torlaria.gymup.training.ui

import a.LicenseChecker
import android.database.Cursor
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.FragmentWorkoutsBinding
import com.torlaria.gymup.databinding.FtrFabEmptySpaceBinding
import com.torlaria.gymup.training.model.Month
import com.torlaria.gymup.training.model.MonthManager
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Calendar
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class WorkoutsFragment : MyFragment() {
    private lateinit var binding: FragmentWorkoutsBinding
    /**
     * Cursor behind the adapter's group rows; updateList closes and replaces it, and onDestroy
     * closes the last one.
     */
    private var cursor: Cursor? = null
    /**
     * Set by the change flow and cleared at the start of updateList, so onResume reloads only
     * after a change has arrived.
     */
    private var workoutsChanged = false

    /**
     * Packed position type of the item that started the selection (ExpandableListView.PACKED_POSITION_TYPE_*).
     */
    private var expandableListSelectionType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Collected in lifecycleScope, so it lives as long as the fragment rather than its view;
        // it only raises a flag, and the reload waits for onResume.
        WorkoutManager.listenWorkoutChange()
            .onEach {
                workoutsChanged = true
            }.launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWorkoutsBinding.inflate(layoutInflater)

        // элемент, обеспечивающий отступ от кнопки действия
        val ftrFabEmptySpaceBinding = FtrFabEmptySpaceBinding.inflate(layoutInflater)
        // The third argument false makes the footer non-selectable, so it cannot be clicked or
        // checked in selection mode.
        binding.elvItems.addFooterView(ftrFabEmptySpaceBinding.root, null, false)

        binding.incHint.llHintRoot.setOnClickListener { act.showHintDialog(getString(R.string.workout_screenDescription_hint)) }
        // A long press starts the modal action mode run by MultiChoiceImpl, which records the mode
        // in act.actionMode2 while selection is active.
        binding.elvItems.choiceMode = ListView.CHOICE_MODE_MULTIPLE_MODAL
        binding.elvItems.setMultiChoiceModeListener(MultiChoiceImpl())
        binding.elvItems.setOnChildClickListener { parent, _, groupPosition, childPosition, _ ->
            if (act.actionMode2 != null) {      // режим выделения
                // A child tap toggles its own check state only when the selection began on a child
                // row; the packed child position is first converted to the flat position that
                // setItemChecked expects.
                if (expandableListSelectionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    val pos = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition))
                    parent.setItemChecked(pos, !parent.isItemChecked(pos))
                }
                // Returning true consumes the tap, so it does not open the workout.
                return@setOnChildClickListener true
            } else {
                val trainingCursorTreeAdapter = binding.elvItems.expandableListAdapter as TrainingCursorTreeAdapter
                // getChild gives the adapter's cursor for this workout row, and Workout reads the
                // id from it.
                val cursor = trainingCursorTreeAdapter.getChild(groupPosition, childPosition)
                val workout = Workout(cursor)

                findNavController().navigateSafe(WorkoutsFragmentDirections.actionWorkoutsFragmentToWorkoutFragment(workout._id))
            }

            false
        }
        updateList()

        setHasOptionsMenu(true)

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The reload waits 250 ms through launchWithDelay on lifecycleScope; if no change has
        // arrived since the last updateList, the current adapter is kept.
        if (workoutsChanged) lifecycleScope.launchWithDelay(250) { updateList() }
    }

    override fun onDestroy() {
        super.onDestroy()
        cursor?.close()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_workouts, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_showStat -> {
                val navCtrl = findNavController()
                // Opens statistics with -1 for all four arguments, whereas OnMonthStatClicked
                // passes a month's start and end times as the last two.
                navCtrl.navigateSafe(
                    WorkoutsFragmentDirections.actionWorkoutsFragmentToTrainingStatFragment(-1, -1, -1, -1)
                )
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onFabClicked() {
        navigateToWorkoutInfoScreen()
    }

    override fun getFabImageResource() = R.drawable.ic_add_white_24dp

    /**
     * Navigates to WorkoutInfo screen.
     *
     * @param workoutId used for determining wheter to create new workout (if null), or to edit existing
     */
    private fun navigateToWorkoutInfoScreen(workoutId: Long? = null) {
        val navCtrl = findNavController()
        navCtrl.navigateSafe(
            WorkoutsFragmentDirections.actionWorkoutsFragmentToWorkoutInfoAeFragment(
                workoutId ?: -1, -1, -1, -1
            )
        )
    }

    private fun updateList() {
        // The flag is cleared before loading, so a change that arrives during or after this reload
        // marks the list stale again.
        workoutsChanged = false

        // The old cursor is closed before the new one replaces it, so this method keeps only one
        // group cursor open at a time.
        cursor?.close()

        // Column names map to view ids pairwise: group rows show the yearmonth column and child
        // rows the landmark column.
        val groupFrom = arrayOf("yearmonth")
        val groupTo = intArrayOf(R.id.elvtrym_tv_yearmonth)

        val childFrom = arrayOf("landmark")
        val childTo = intArrayOf(R.id.tv_landmark)

        cursor = WorkoutManager.getDistinctYearMonth()
        val adapter = TrainingCursorTreeAdapter(
            act, cursor,
            groupFrom, groupTo, childFrom, childTo
        )
        adapter.setActionListener(object : TrainingCursorTreeAdapter.ActionListener {
            override fun OnMonthCommentClicked(trainingMonth: Month) {
                act.showCommentDialog(trainingMonth.comment) { newComment ->
                    trainingMonth.comment = newComment
                    // An _id of -1 marks a month with no stored record yet, so the comment is
                    // added through MonthManager; otherwise the existing record is saved. The list
                    // is then rebuilt to show the new comment.
                    if (trainingMonth._id == -1L) {
                        MonthManager.get().addMonthComment(trainingMonth)
                    } else trainingMonth.save()
                    updateList()
                }
            }

            override fun OnMonthStatClicked(trainingMonth: Month) {
                val calstart = Calendar.getInstance()
                // Calendar months are zero-based, so month 2 becomes index 1; this sets the first
                // day of that month at 00:00:00.
                calstart[trainingMonth.year, trainingMonth.month - 1, 1, 0, 0] = 0
                val dateStart = calstart.timeInMillis

                // getActualMaximum is read after the date has moved to the 1st of the target
                // month, so it gives that month's length, e.g. 30 for month 4. The end time is
                // that last day at 23:59:59.
                calstart[trainingMonth.year, trainingMonth.month - 1, calstart.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59] = 59
                val dateFinish = calstart.timeInMillis

                val navCtrl = findNavController()
                navCtrl.navigateSafe(
                    WorkoutsFragmentDirections.actionWorkoutsFragmentToTrainingStatFragment(-1, -1, dateStart, dateFinish)
                )
            }
        })

        binding.elvItems.setAdapter(adapter)
        // An empty cursor hides the list and shows the hint; a null cursor takes the else branch
        // like a non-empty one.
        if (cursor != null && cursor!!.count == 0) {
            binding.elvItems.visibility = View.GONE
            binding.incHint.llHintRoot.visibility = View.VISIBLE
        } else {
            // The first group is expanded so its workouts show without a tap.
            binding.elvItems.expandGroup(0)
            binding.elvItems.visibility = View.VISIBLE
            binding.incHint.llHintRoot.visibility = View.GONE
        }
    }

    /**
     * Runs the contextual action mode for checked rows. Selection is limited to workouts: if the
     * first row checked is not a child, the mode is finished at once.
     */
    private inner class MultiChoiceImpl : AbsListView.MultiChoiceModeListener {
        override fun onItemCheckedStateChanged(mode: ActionMode, position: Int, id: Long, checked: Boolean) {
            val count = binding.elvItems.checkedItemCount
            if (count == 1) {
                // With exactly one row checked, its flat position is unpacked to learn whether it
                // is a group or a child; that type then governs child-tap toggling in
                // onCreateView.
                val pos = binding.elvItems.getExpandableListPosition(position)
                expandableListSelectionType = ExpandableListView.getPackedPositionType(pos)
                if (expandableListSelectionType != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    act.finishActionMode()
                    return
                }
            }
            // The mode title shows the number of checked rows, e.g. "3".
            mode.title = count.toString()
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Reset to 0, the group type, so child taps do not toggle until
            // onItemCheckedStateChanged records the type of the first checked row.
            expandableListSelectionType = 0
            act.menuInflater.inflate(R.menu.fragment_cab_workouts, menu)
            mode.title = binding.elvItems.checkedItemCount.toString()
            // The child-click listener checks act.actionMode2 to tell selection mode from normal
            // taps.
            act.actionMode2 = mode
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false reports that the menu was not changed.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_delete -> {
                    // Deletion runs only after the user confirms the dialog, and the mode is
                    // finished after it.
                    act.showDeleteDialog {
                        deleteCheckedItems()
                        act.finishActionMode()
                    }
                    return true
                }

                R.id.menu_edit -> return editWorkout()

                R.id.menu_share_content -> {
                    // Premium users may share any number of rows. Others may share up to
                    // ConfigManager.maxWorkoutsForSharing checked rows: with a limit of 3, three
                    // rows are shared and four open the restriction dialog.
                    if (LicenseChecker.isPremium()) {
                        shareContentOfSelectedWorkouts()
                    } else {
                        val maxWorkoutsForSharing = ConfigManager.maxWorkoutsForSharing
                        if (binding.elvItems.checkedItemCount <= maxWorkoutsForSharing) {
                            shareContentOfSelectedWorkouts()
                        } else {
                            showRestrictionDialog(maxWorkoutsForSharing)
                        }
                    }
                    return true
                }

                else -> return false
            }
        }

        private fun showRestrictionDialog(maxWorkoutsForSharing: Long) {
            val builder = MaterialAlertDialogBuilder(act)
                .setMessage(getString(R.string.workout_exportRestriction_msg, maxWorkoutsForSharing))
            // The positive button passes the key "exportWorkout" to act.onLimitationDetails;
            // cancel only dismisses the dialog.
            builder.setPositiveButton(R.string.action_details) { _, _ ->
                act.onLimitationDetails("exportWorkout")
            }
                .setNegativeButton(R.string.action_cancel, null)
                .show()
        }

        private fun editWorkout(): Boolean {
            val sai = binding.elvItems.checkedItemPositions
            // Editing goes ahead only when a single row is checked.
            // Returning false leaves the action mode open.
            if (sai == null || binding.elvItems.checkedItemCount != 1)
                return false

            // Takes the key of the first entry whose value is true, which is the flat position of
            // the checked row.
            val checkedItemPosition = sai.keyAt(sai.indexOfValue(true))
            val expPos = binding.elvItems.getExpandableListPosition(checkedItemPosition)

            // Only a workout row can be edited; for a group row false is returned and the action
            // mode stays open.
            if (ExpandableListView.getPackedPositionType(expPos) != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
                return false

            val groupPos = ExpandableListView.getPackedPositionGroup(expPos)
            val childPos = ExpandableListView.getPackedPositionChild(expPos)
            val trainingCursorTreeAdapter = binding.elvItems.expandableListAdapter as TrainingCursorTreeAdapter
            val cursor = trainingCursorTreeAdapter.getChild(groupPos, childPos)
            val workout = Workout(cursor)

            // Passing the id opens the info screen to edit this workout rather than create a new
            // one.
            navigateToWorkoutInfoScreen(workout._id)

            act.finishActionMode()
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Clearing the reference makes later child taps open workouts again.
            act.actionMode2 = null
        }

        private fun deleteCheckedItems() {
            val sai = binding.elvItems.checkedItemPositions ?: return

            // All positions are resolved against the current adapter, and the list is rebuilt only
            // after the loop, so each position keeps referring to the same adapter while deleting.
            for (i in 0 until sai.size()) {
                if (sai.valueAt(i)) {
                    val pos = sai.keyAt(i)
                    val expPos = binding.elvItems.getExpandableListPosition(pos)
                    val groupPos = ExpandableListView.getPackedPositionGroup(expPos)
                    val childPos = ExpandableListView.getPackedPositionChild(expPos)
                    // Group rows in the selection are skipped, because only child rows map to
                    // workouts.
                    if (ExpandableListView.getPackedPositionType(expPos) !=
                        ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    ) continue

                    val trainingCursorTreeAdapter = binding.elvItems.expandableListAdapter as TrainingCursorTreeAdapter
                    val cursor = trainingCursorTreeAdapter.getChild(groupPos, childPos)
                    val workout = Workout(cursor)

                    WorkoutManager.delete(workout)
                }
            }

            // After all deletions, ActiveWorkoutManager.updateAllAsync is called and the list is
            // reloaded once.
            ActiveWorkoutManager.updateAllAsync()
            updateList()
        }

        // разделяем тренировки двумя разделителями
        private fun shareContentOfSelectedWorkouts() {
            val wrkContent = StringBuilder()
            val sai = binding.elvItems.checkedItemPositions ?: return

            for (i in 0 until sai.size()) {
                if (sai.valueAt(i)) {
                    val pos = sai.keyAt(i)
                    val expPos = binding.elvItems.getExpandableListPosition(pos)
                    val groupPos = ExpandableListView.getPackedPositionGroup(expPos)
                    val childPos = ExpandableListView.getPackedPositionChild(expPos)
                    if (ExpandableListView.getPackedPositionType(expPos) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                        continue
                    }

                    val trainingCursorTreeAdapter = binding.elvItems.expandableListAdapter as TrainingCursorTreeAdapter
                    val cursor = trainingCursorTreeAdapter.getChild(groupPos, childPos)
                    val workout = Workout(cursor)

                    // Each workout's text is followed by a blank line, "---" and a newline before
                    // it joins the combined text.
                    val wrkContentAsText = workout.contentAsText
                    wrkContentAsText.append("\n\n---\n")
                    wrkContent.append(wrkContentAsText)
                }
            }

            // The value from ConfigManager.land is appended once, after the last workout.
            val sendIntent = IntentUtils.getSendMsgIntent(
                wrkContent.append(ConfigManager.land).toString()
            )
            // The chooser starts only when act.checkIntent accepts the send intent; either way the
            // action mode is then finished.
            if (act.checkIntent(sendIntent)) {
                startActivity(
                    Intent.createChooser(
                        sendIntent,
                        getString(R.string.action_shareLinkShort)
                    )
                )
            }

            act.finishActionMode()
        }
    }
}
