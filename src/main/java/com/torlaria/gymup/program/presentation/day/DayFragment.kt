/*
 * Shows one training-program day, with its name and description, a list of its root exercises that
 * can be reordered, and a comment. onCreate loads the day from the navigation argument and listens
 * for changes to its program. Each onCreateView reloads the day if a change arrived and goes back
 * if the day can no longer be loaded. The items list is the fragment's working copy: drags reorder
 * it in place and set a flag, and savePositionsIfNecessary writes the new order numbers on pause
 * and before any menu or action-mode command. A long press opens a contextual action mode in which
 * taps toggle selection, and selected exercises can be copied, combined into a superset, edited or
 * deleted.
 */
package com.torlaria.gymup.program.presentation.day

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.app_wear.utils.manageListHeight
import com.torlaria.app_wear.utils.pushWaveEffectOutside
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.CopyPastRepo
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.presentation.base.touch_helper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.common.presentation.widget.CommentView
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.databinding.FragmentDayBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.exercise.domain.getDescription
import com.torlaria.gymup.program.domain.entity.Day
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * The floating button leads to the add-exercise screen, and MenuProvider supplies the options menu
 * while the view is resumed.
 */
class DayFragment : MyFragment(), FloatingActionButtonController, UserChangeController, MenuProvider {

    private val args: DayFragmentArgs by navArgs()

    override val fabImageResource: Int
        get() = R.drawable.ic_add_white_24dp

    private val configRepo: ConfigRepo by inject()
    private val copyPastRepo: CopyPastRepo by inject()
    private val tooltipRepo: TooltipRepo by inject()
    private val billingAggregatorRepo: BillingAggregatorRepo by inject()
    internal val programRepo: ProgramRepo by inject()
    private val localeRepo: LocaleRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val themeManager: ThemeManager by inject()

    private lateinit var binding: FragmentDayBinding
    /**
     * Stays uninitialized when the day id from the arguments finds no day in onCreate; checkEntity
     * uses that to close the screen.
     */
    private lateinit var day: Day
    /**
     * Set by the program-change collector and consumed by checkEntity, which then reloads the day
     * once.
     */
    private var programChanged = false
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * True from the start of a drag or any move until savePositionsIfNecessary has written the
     * order numbers.
     */
    private var itemsOrderChanged = false
    /**
     * Rebuilt from the repository on reload and replaced by a new list on selection changes, but
     * mutated in place by onItemMoved.
     */
    private var items = mutableListOf<ExerciseItem>()
    private lateinit var adapter: DExercisesAdapter

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips the change subscription as well, so the view creation that follows
        // finds day uninitialized and pops back.
        day = programRepo.getDay(args.dayId) ?: return
        // Collected in the fragment's lifecycleScope rather than the view's, so changes made on
        // other screens are still noticed while this fragment sits on the back stack without a
        // view.
        programRepo.listenProgramChange()
            .filter { it == day.programId }
            .onEach { programChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (checkEntity().not()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentDayBinding.inflate(layoutInflater)
        initTableSection()

        updateAllSections()

        setListeners()

        checkAllTooltips()

        // Bound to the view lifecycle, so the menu is removed with the view and shown only while
        // resumed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    /**
     * Returns false when the day was never loaded, or when a pending program change forces a
     * reload and the day is gone, for example after it was deleted elsewhere. Otherwise it may
     * swap day for a fresh copy and returns true.
     */
    private fun checkEntity(): Boolean {
        if (::day.isInitialized.not()) {
            return false
        }

        if (programChanged) {
            programChanged = false
            val dayDb = programRepo.getDay(args.dayId) ?: return false
            day = dayDb
        }

        return true
    }

    override fun onPause() {
        super.onPause()
        // Persists any drag reordering when the user leaves the screen.
        savePositionsIfNecessary()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_program_day, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        val pasteItem = menu.findItem(R.id.menu_paste)
        // With 3 copied exercises the paste item is shown and its title is formatted with 3; with
        // 0 it is hidden.
        val count = copyPastRepo.getCopiedExercisesAmount()
        if (count > 0) {
            pasteItem.isVisible = true
            pasteItem.title = getString(R.string.action_pasteExercises2, count)
        } else {
            pasteItem.isVisible = false
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Writes pending order numbers first, so paste, clone, statistics and the other commands
        // see the order shown on screen.
        savePositionsIfNecessary()

        when (menuItem.itemId) {
            R.id.menu_paste -> {
                copyPastRepo.pasteExercisesToDay(day)
                requestDataAndUpdateTableSection()
            }
            R.id.menu_startWorkout -> {
                val directions = DayFragmentDirections.actionDayFragmentToWorkoutInfoAeFragment(
                    Long.MIN_VALUE,
                    Long.MIN_VALUE,
                    day.id,
                    Long.MIN_VALUE
                )
                findNavController().navigateSafe(directions)
            }
            R.id.om_day_stat -> {
                val directions = DayFragmentDirections.actionDayFragmentToTrainingStatFragment(
                    Long.MIN_VALUE,
                    day.id,
                    Long.MIN_VALUE,
                    Long.MIN_VALUE
                )
                findNavController().navigateSafe(directions)
            }
            R.id.om_day_analyze -> {
                val thExIds = programRepo.getThExIdsForDay(day.id).toLongArray()
                val directions = DayFragmentDirections.actionDayFragmentToMuscleAnalyzeFragment(
                    thExIds,
                    billingAggregatorRepo.isFullAccess() || configRepo.getAllowBackView()
                )
                findNavController().navigateSafe(directions)
            }
            R.id.om_day_clone -> {
                // The in-memory day is stamped with the current time as its order number and
                // passed as the template for the copy. The screen then closes, so this modified
                // instance is not shown again.
                day.orderNum = System.currentTimeMillis()
                programRepo.addDayWithContentToProgram(day.programId, day)
                findNavController().popBackStack()
            }
            R.id.om_day_delete -> {
                // Deletion and closing happen only in the confirmation callback.
                act.showDeleteDialog(listOf(day.name)) {
                    programRepo.deleteDay(day.id)
                    findNavController().popBackStack()
                }
            }
            else -> return false
        }

        return true
    }

    /**
     * The argument is compared with exercise ids, and every caller passes an exercise id. A new
     * list holding copied items is submitted, so the adapter gets a different list instance with
     * changed items.
     */
    private fun toggleSelection(dayId: Long) {
        items = items.map { item ->
            if (item.exercise.id == dayId) {
                item.copy(selected = item.selected.not())
            } else {
                item
            }
        }.toMutableList()

        adapter.submitList(items)
    }

    /**
     * Unselects every item through the same copy-and-resubmit approach as toggleSelection.
     */
    private fun clearSelection() {
        items = items.map { item ->
            if (item.selected) {
                item.copy(selected = false)
            } else {
                item
            }
        }.toMutableList()

        adapter.submitList(items)
    }

    override fun onFabClicked() {
        val directions = DayFragmentDirections.actionDayFragmentToExerciseInfoAeFragment(1, day.id)
        findNavController().navigateSafe(directions)
    }

    private fun updateAllSections() {
        updateDescriptionSection()
        requestDataAndUpdateTableSection()
        updateCommentSection()
    }

    private fun setListeners() {
        binding.llInfoArea.setOnSafeClickListener {
            val directions = DayFragmentDirections.actionDayFragmentToDayInfoAeFragment(day.id, Long.MIN_VALUE)
            findNavController().navigateSafe(directions)
        }

        binding.cvComment.setActionListener(object : CommentView.ActionListener {
            override fun onCommentClicked() {
                // The dialog starts from the text now shown, and its result is saved to the day
                // and redrawn.
                act.showCommentDialog(binding.cvComment.getText()) {
                    day.comment = it
                    programRepo.saveDay(day)
                    updateCommentSection()
                }
            }

            override fun onChooseClicked() {
                val directions = DayFragmentDirections.actionDayFragmentToCommentFragment(
                    binding.cvComment.getText(),
                    2,
                    Long.MIN_VALUE
                )
                findNavController().navigateSafe(directions)
                // Registered after navigating, under the key that the comment screen answers on. A
                // missing "resultComment" value stores null, which clears the comment.
                setFragmentResultListener("requestKeyComment") { _, bundle: Bundle ->
                    val resultComment = bundle.getString("resultComment")
                    day.comment = resultComment
                    programRepo.saveDay(day)
                    updateCommentSection()
                }
            }

            override fun onClearClicked() {
                day.comment = null
                programRepo.saveDay(day)
                updateCommentSection()
            }
        })

        binding.incHint.llHintRoot.setOnSafeClickListener {
            act.showHintDialog(getString(R.string.dExercise_screenDescription_hint))
        }
    }

    /**
     * Numbers the items from 1 in their current list order and saves each one. For example, [C, A,
     * B] after a drag gives C=1, A=2 and B=3. Nothing is written unless a drag or move happened
     * since the last save.
     */
    private fun savePositionsIfNecessary() {
        if (itemsOrderChanged.not()) {
            return
        }

        tooltipRepo.fixDrag()
        itemsOrderChanged = false
        var pos = 1
        for (item in items) {
            item.exercise.orderNum = pos
            programRepo.saveExercise(item.exercise)
            pos++
        }
    }

    /**
     * Replaces the whole copy buffer with the selected exercises, so the count shown for paste
     * equals the number selected here.
     */
    private fun copySelectedExercises() {
        val selectedItems = items.filter { it.selected }
        copyPastRepo.clearExercisesBuffer()
        copyPastRepo.addExercisesToCopied(selectedItems.map { it.exercise })
        clearSelection()
        act.finishActionMode()
        toast(R.string.msg_copied)
    }

    /**
     * The rebuilt list from requestDataAndUpdateTableSection replaces the selection state held in
     * items.
     */
    private fun combineToSupersetAndUpdateViews() {
        val selectedExercises = items.filter { it.selected }.map { it.exercise }
        programRepo.combineToSuperset(selectedExercises)
        requestDataAndUpdateTableSection()
    }

    /**
     * Ends the action mode when nothing is selected. With 2 selected, the title becomes "2", edit
     * is hidden and combine-to-superset is shown; with exactly 1, edit is shown and combine is
     * hidden.
     */
    private fun updateActionMode() {
        val selectedCount = items.count { it.selected }
        if (selectedCount == 0) {
            act.finishActionMode()
            return
        }

        act.getActionMode()?.run {
            title = selectedCount.toString()
            menu.findItem(R.id.menu_edit).isVisible = (selectedCount == 1)
            menu.findItem(R.id.menu_combineToSuperset).isVisible = (selectedCount > 1)
        }
    }

    private fun updateDescriptionSection() {
        binding.tvName.text = MyLib.getDotVal(day.color, day.name)

        binding.tvDescription.visibility = View.GONE
        // The description stays hidden when it is null, and newlines are flattened to spaces so it
        // shows as one run of text.
        day.description?.let { description ->
            binding.tvDescription.visibility = View.VISIBLE
            binding.tvDescription.text = description.replace("\n", " ")
        }
    }

    private fun initTableSection() {
        adapter = DExercisesAdapter(programRepo, localeRepo, thExerciseRepo, themeManager).apply {
            setActionListener(object : DExercisesAdapter.ActionListener {
                override fun onItemClick(exerciseItem: ExerciseItem) {
                    // Outside action mode a tap opens the exercise; inside it, the tap toggles
                    // selection and refreshes the count.
                    if (act.getActionMode() == null) {
                        navigateToExerciseInfoAeScreen(exerciseItem.exercise)
                    } else {
                        toggleSelection(exerciseItem.exercise.id)
                        updateActionMode()
                    }
                }

                override fun onItemLongClick(exerciseItem: ExerciseItem) {
                    // Starts the action mode on the first long press; later long presses only
                    // toggle selection.
                    createActionModeIfNecessary()
                    toggleSelection(exerciseItem.exercise.id)
                    updateActionMode()
                }

                override fun onImageClick(exerciseItem: ExerciseItem, thExerciseId: Long) {
                    if (act.getActionMode() == null) {
                        val directions = DayFragmentDirections.actionDayFragmentToThExerciseFragment(
                            thExerciseId = thExerciseId,
                            isExpertMode = false,
                            isPortrait = true
                        )
                        findNavController().navigateSafe(directions)
                    } else {
                        // In action mode an image tap behaves like a tap on the row, toggling
                        // selection.
                        onItemClick(exerciseItem)
                    }
                }

                override fun onItemDrag(viewHolder: DExerciseHolder) {
                    // Dragging is ignored while items are being selected.
                    if (act.getActionMode() == null) {
                        itemTouchHelper.startDrag(viewHolder)
                        itemsOrderChanged = true
                    }
                }

                // Mirrors the adapter's move in items. For example, moving position 0 to 2 in [A,
                // B, C] gives [B, C, A], which is the order that savePositionsIfNecessary will
                // save.
                override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                    itemsOrderChanged = true

                    val fromItem = items.removeAt(fromPosition)
                    items.add(toPosition, fromItem)
                }
            })
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()

        // The touch helper's callback drives the adapter, which reports moves back through
        // onItemMoved.
        itemTouchHelper = ItemTouchHelper(SimpleItemTouchHelperCallback(adapter))
        itemTouchHelper.attachToRecyclerView(binding.rvItems)
    }

    private fun createActionModeIfNecessary() {
        if (act.getActionMode() != null) {
            return
        }

        // The mode is stored on the activity; getActionMode being non-null is what the click
        // handlers test for selection mode.
        act.setActionMode(act.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_day, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false tells the framework that nothing in the menu changed; visibility
                // is updated in updateActionMode.
                return false
            }

            // Closing the mode by any route clears the stored mode and every selection.
            override fun onDestroyActionMode(mode: ActionMode) {
                act.setActionMode(null)
                clearSelection()
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Saves the drag order before copying, combining or deleting, so those work on
                // persisted positions.
                savePositionsIfNecessary()

                when (item.itemId) {
                    R.id.menu_copy -> copySelectedExercises()
                    R.id.menu_combineToSuperset -> combineToSupersetAndUpdateViews()
                    R.id.menu_delete -> {
                        val selectedItems = items.filter { it.selected }
                        // Supersets (exercises with children) are listed under a generic superset
                        // title instead of an exercise description.
                        val selectedTitles = selectedItems.map {
                            if (it.exercise.hasChild) {
                                getString(R.string.exercise_superset_title)
                            } else {
                                it.exercise.getDescription(thExerciseRepo)
                            }
                        }

                        act.showDeleteDialog(selectedTitles) {
                            for (selectedItem in selectedItems) {
                                programRepo.deleteExercise(day, selectedItem.exercise)
                            }
                            requestDataAndUpdateTableSection()
                        }
                    }

                    R.id.menu_edit -> {
                        // Returns false unless exactly one item is selected, so first() never runs
                        // on an empty list.
                        val selectedExercise = items.filter { it.selected }.apply {
                            if (size != 1) {
                                return false
                            }
                        }.first().exercise
                        navigateToExerciseInfoAeScreen(selectedExercise)
                    }

                    else -> return false
                }
                return true
            }
        }))
    }

    private fun navigateToExerciseInfoAeScreen(exercise: Exercise) {
        // Exercises with children open the superset editor, and the others open the
        // single-exercise editor.
        val directions = if (exercise.hasChild.not()) {
            DayFragmentDirections.actionDayFragmentToExerciseInfoAeFragment(2, exercise.id)
        } else {
            DayFragmentDirections.actionDayFragmentToSupersetInfoAeFragment(2, exercise.id)
        }
        findNavController().navigateSafe(directions)
    }

    internal fun updateCommentSection() {
        binding.cvComment.text = day.comment
    }

    internal fun requestDataAndUpdateTableSection() {
        // Replaces the working list with fresh items from the repository, dropping any unsaved
        // drag order and selection.
        items = programRepo.getRootExercises(day.id).map { ExerciseItem(it) }.toMutableList()
        binding.rvItems.manageListHeight(items.none()) {
            adapter.submitList(items)
        }

        TransitionManager.beginDelayedTransition(
            binding.root as ViewGroup,
            Fade()
        )
        // The hint fades in only when the day has no exercises.
        binding.incHint.llHintRoot.visibility = if (items.none()) View.VISIBLE else View.GONE

        // Ends the action mode when the rebuilt list has no selected item.
        updateActionMode()
    }

    /**
     * Shows the drag tooltip only if the repository still asks for it. The check runs after 300
     * ms, when there are at least two rows and the first visible holder has a drag handle.
     */
    private fun checkAllTooltips() {
        if (tooltipRepo.isNeedDragTooltip().not()) {
            return
        }

        lifecycleScope.launchWithDelay(300) {
            if (adapter.itemCount <= 1) {
                return@launchWithDelay
            }

            val firstHolder = binding.rvItems.findViewHolderForAdapterPosition(0) as? DExerciseHolder ?: return@launchWithDelay

            firstHolder.dragView ?: return@launchWithDelay

            tooltipRepo.showDragTooltip(firstHolder.dragView!!)
        }
    }
}
