/*
 * Shows one training-program day, loaded by the id from the navigation arguments, with its name,
 * description, comment and a list of its root exercises. It lets the user add, edit, reorder,
 * copy, paste, combine and delete those exercises. The day is read in onCreate, and change flows
 * from the program and day repositories set a flag so that checkEntity reloads the day, or closes
 * the screen, before each view creation. The list lives in items, ExerciseItem wrappers with a
 * selected flag, and adapter callbacks route taps, long presses and drags either to navigation or
 * to selection depending on whether a contextual action mode exists. Drags only edit items in
 * place and raise itemsOrderChanged; the order is written back as orderNum values on pause and
 * before any menu or action-mode command runs.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.base.touchhelper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.appcore.ui.widget.CommentView
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.manageListHeight
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentDayBinding
import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager
import com.torlaria.gymup.feature.comment.presentation.CommentsFragment
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.domain.usecase.AddDayWithContentToProgramUseCase
import com.torlaria.gymup.feature.program.domain.usecase.CombineDExercisesToSupersetUseCase
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.presentation.exercise.ExerciseInfoAeFragment
import com.torlaria.gymup.feature.shared.presentation.superset.SupersetInfoAeFragment
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Acts as the floating action button handler, which opens the add-exercise screen for this day,
 * and as the activity's menu provider, registered with the view lifecycle and RESUMED so the
 * options menu belongs to this screen only while its view is resumed.
 */
class DayFragment :
    MyFragment(),
    FloatingActionButtonController,
    UserChangeController,
    MenuProvider {

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    private val args by navArgs<DayFragmentArgs>()
    private val configProvider: ConfigProvider by inject()
    private val clipboardManager: ClipboardManager by inject()
    private val tooltipManager: TooltipManager by inject()
    private val appStatusProvider: AppStatusProvider by inject()
    private val programRepo: ProgramRepo by inject()
    private val dayRepo: DayRepo by inject()
    private val dExerciseRepo: DExerciseRepo by inject()
    private val localeManager: LocaleManager by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val addDayWithContentToProgramUseCase: AddDayWithContentToProgramUseCase by inject()
    private val combineDExercisesToSupersetUseCase: CombineDExercisesToSupersetUseCase by inject()
    private val entityResHelper: EntityResHelper by inject()

    private lateinit var binding: FragmentDayBinding
    private lateinit var itemTouchHelper: ItemTouchHelper
    private lateinit var adapter: DExercisesAdapter

    /**
     * Set by the repository flows whenever the day or its program emits an entity action; consumed
     * and reset by checkEntity, which then reloads the day.
     */
    private var entityChanged = false
    /**
     * Raised by drag starts and moves and cleared by savePositionsIfNecessary, so later calls
     * without a new drag write nothing.
     */
    private var itemsOrderChanged = false
    /**
     * Stays uninitialized when the repository returns null for the id, which checkEntity detects
     * through isInitialized.
     */
    lateinit var day: Day
    /**
     * Selection changes replace this list with a new one, while drag moves edit it in place.
     */
    private var items: MutableList<ExerciseItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When no day exists for the id, onCreate returns before the change listeners start,
        // leaving day uninitialized so that onCreateView pops the screen.
        day = dayRepo.getDay(args.dayId) ?: return
        listenEntityChange()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs on every view creation, including returns from other screens, so changes recorded
        // while this screen was covered cause a fresh read before the sections are filled.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentDayBinding.inflate(layoutInflater)

        // The adapter and touch helper must exist before updateAllSections, because the table
        // update submits to the adapter and reads the recycler view.
        initTableSection()
        updateAllSections()
        setListeners()
        checkAllTooltips()

        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override val fabImageResource get() = R.drawable.ic_add_white_24dp

    private fun listenEntityChange() {
        // Collected in the fragment's lifecycleScope rather than the view's, so actions emitted
        // while another screen covers this one are still recorded; matching is by the program id
        // held on the day.
        programRepo.entityActionFlow
            .filter { it.entity.id == day.programId }
            .onEach { entityChanged = true }
            .launchIn(lifecycleScope)
        dayRepo.entityActionFlow
            .filter { it.entity.id == day.id }
            .onEach { entityChanged = true }
            .launchIn(lifecycleScope)
    }

    /**
     * Returns false if the day was never loaded or a reload finds no day for the id, and true
     * otherwise; the flag is reset before the read, so a missing day still clears it.
     */
    private fun checkEntity(): Boolean {
        if (!::day.isInitialized)
            return false
        if (entityChanged) {
            entityChanged = false
            day = dayRepo.getDay(args.dayId) ?: return false
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Persists any pending drag reorder whenever the screen is paused, such as when another
        // screen is opened over it.
        savePositionsIfNecessary()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_program_day, menu)
    }

    /**
     * Example: with three copied exercises the paste item is shown with its title formatted using
     * 3; with zero it is hidden.
     */
    override fun onPrepareMenu(menu: Menu) {
        val pasteItem = menu.findItem(R.id.menu_paste)
        val copiedAmount = clipboardManager.copiedExercisesAmount
        if (copiedAmount > 0) {
            pasteItem.isVisible = true
            pasteItem.title = getString(R.string.action_pasteExercises2, copiedAmount)
        } else {
            pasteItem.isVisible = false
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Saves a pending order first, so paste, cloning, analysis and the next screens read the
        // reordered exercises.
        savePositionsIfNecessary()
        when (menuItem.itemId) {
            R.id.menu_paste -> {
                clipboardManager.pasteExercisesToDay(day)
                // The list is re-read from the repository so the pasted exercises appear.
                requestDataAndUpdateTableSection()
            }
            R.id.menu_startWorkout -> {
                findNavController().navigateSafe(
                    DayFragmentDirections.actionDayFragmentToWorkoutInfoAeFragment(
                        Long.MIN_VALUE,
                        Long.MIN_VALUE,
                        day.id,
                        Long.MIN_VALUE
                    )
                )
            }
            R.id.om_day_analyze -> {
                // Ids come from the repository for this day, not from items; the back view is
                // allowed with full access or when the config enables it.
                val thExerciseIds = dExerciseRepo.getThExIdsForDay(day.id).toLongArray()
                findNavController().navigateSafe(
                    DayFragmentDirections.actionDayFragmentToMuscleAnalyzeFragment(
                        thExIds = thExerciseIds,
                        showBackView = appStatusProvider.isFullAccess()
                                || configProvider.config.allowBackView
                    )
                )
            }
            R.id.om_day_clone -> {
                // Gives the clone an order number from the current epoch milliseconds before
                // handing the day to the use case; this also changes orderNum on the in-memory
                // day.
                day.orderNum = System.currentTimeMillis()
                addDayWithContentToProgramUseCase.invoke(day.programId, day)
                findNavController().popBackStack()
            }
            R.id.om_day_delete -> {
                // The day is deleted and the screen closed only from the dialog's confirm
                // callback.
                uiHelper.showDeleteDialog(listOf(day.name)) {
                    dayRepo.deleteDay(day)
                    findNavController().popBackStack()
                }
            }
            R.id.om_day_stat -> {
                findNavController().navigateSafe(
                    DayFragmentDirections.actionDayFragmentToTrainingStatFragment(
                        Long.MIN_VALUE,
                        day.id,
                        Long.MIN_VALUE,
                        Long.MIN_VALUE
                    )
                )
            }
            else -> return false
        }
        return true
    }

    private fun toggleSelection(exerciseId: Long) {
        // Builds a new list instead of mutating the old one, copying only the matching item with
        // its flag flipped.
        items = items.map {
            // Example: with A unselected and B selected, toggling B's id yields A unselected and B
            // unselected, with A kept as the same instance.
            if (it.exercise.id == exerciseId) it.copy(selected = !it.selected)
            else it
        }.toMutableList()
        adapter.submitList(items)
    }

    private fun clearSelection() {
        // Only selected items are copied with the flag cleared; this runs after copying and again
        // when the action mode is destroyed.
        items = items.map {
            if (it.selected) it.copy(selected = false) else it
        }.toMutableList()
        adapter.submitList(items)
    }

    override fun onFabClicked() {
        // Opens the exercise screen in add-to-day mode, passing this day's id.
        findNavController().navigateSafe(
            DayFragmentDirections.actionDayFragmentToExerciseInfoAeFragment(ExerciseInfoAeFragment.ENTITY_TYPE_ADD_TO_DAY, day.id)
        )
    }

    private fun updateAllSections() {
        // The table update runs before the comment section, and it also re-evaluates any open
        // action mode.
        updateDescriptionSection()
        requestDataAndUpdateTableSection()
        updateCommentSection()
    }

    private fun setListeners() {
        // set listener to llInfoArea
        binding.llInfoArea.setOnSafeClickListener {
            findNavController().navigateSafe(
                DayFragmentDirections.actionDayFragmentToDayInfoAeFragment(day.id, Long.MIN_VALUE)
            )
        }

        // set listener to cvComment
        binding.cvComment.actionListener = object : CommentView.ActionListener {
            override fun onCommentClicked() {
                val commentText = binding.cvComment.text
                // The dialog's callback stores the edited text on the day, saves the whole day and
                // refreshes the comment view.
                uiHelper.showCommentDialog(commentText) { newCommentText ->
                    day.comment = newCommentText
                    dayRepo.saveDay(day)
                    updateCommentSection()
                }
            }

            override fun onChooseClicked() {
                findNavController().navigateSafe(
                    DayFragmentDirections.actionDayFragmentToCommentFragment(
                        binding.cvComment.text,
                        CommentsFragment.TYPE_DAY_COMMENT,
                        Long.MIN_VALUE
                    )
                )
                // Registered after navigating, under requestKeyComment; the string from
                // resultComment, which may be null, becomes the comment and the day is saved.
                setFragmentResultListener("requestKeyComment") { _, bundle ->
                    val result = bundle.getString("resultComment")
                    day.comment = result
                    dayRepo.saveDay(day)
                    updateCommentSection()
                }
            }

            override fun onClearClicked() {
                // Clearing stores null and saves, after which updateCommentSection passes null to
                // the comment view.
                day.comment = null
                dayRepo.saveDay(day)
                updateCommentSection()
            }
        }

        // set listener to incHint.llHintRoot
        binding.incHint.llHintRoot.setOnSafeClickListener {
            // Opens the hint dialog when the empty-list hint is tapped.
            uiHelper.showHintDialog(R.string.dExercise_screenDescription_hint)
        }
    }

    /**
     * Example: after dragging so items reads C, A, B, the exercises are saved with orderNum 1, 2
     * and 3 respectively, one save per item whether or not its position changed.
     */
    private fun savePositionsIfNecessary() {
        if (!itemsOrderChanged) return

        tooltipManager.fixDrag()
        // The flag is cleared before the loop, so only a new drag or move triggers another write.
        itemsOrderChanged = false

        items.forEachIndexed { index, item ->
            item.exercise.orderNum = index + 1L
            dExerciseRepo.saveExercise(item.exercise)
        }
    }

    private fun copySelectedExercises() {
        val selectedItems = items.filter { it.selected }
        // clearExercisesBuffer runs before adding, so each copy starts from an emptied buffer
        // rather than appending to earlier copies.
        clipboardManager.clearExercisesBuffer()
        clipboardManager.addExercisesToCopied(selectedItems.map { it.exercise })
        // Selection is cleared before finishing the action mode; onDestroyActionMode then clears
        // it again.
        clearSelection()
        uiHelper.finishActionMode()
        toast(R.string.msg_copied)
    }

    private fun combineToSupersetAndUpdateViews() {
        val selectedItems = items.filter { it.selected }
        // After combining, the list is rebuilt from the repository, which also re-evaluates the
        // action mode against the new items.
        combineDExercisesToSupersetUseCase.invoke(selectedItems.map { it.exercise })
        requestDataAndUpdateTableSection()
    }

    /**
     * Example: one selected item titles the mode 1 and shows only edit; three selected hide edit
     * and show combine; none finishes the action mode.
     */
    private fun updateActionMode() {
        val selectedCount = items.filter { it.selected }.count()
        if (selectedCount == 0) {
            uiHelper.finishActionMode()
            return
        }

        uiHelper.actionMode?.apply {
            title = selectedCount.toString()
            menu.findItem(R.id.menu_edit).isVisible = (selectedCount == 1)
            menu.findItem(R.id.menu_combineToSuperset).isVisible = (selectedCount > 1)
        }
    }

    private fun updateDescriptionSection() {
        binding.tvName.text = MyLib.getDotVal(day.color, day.name)

        // Hidden by default and shown only for a non-null description, with line breaks replaced
        // by spaces.
        binding.tvDescription.visibility = View.GONE
        val description = day.description
        if (description != null) {
            binding.tvDescription.visibility = View.VISIBLE
            binding.tvDescription.text = description.replace("\n", " ")
        }
    }

    private fun initTableSection() {
        adapter = DExercisesAdapter(dExerciseRepo, thExerciseRepo, themeManager, entityResHelper)
        adapter.actionListener = object : DExercisesAdapter.ActionListener {
            override fun onItemClick(exerciseItem: ExerciseItem) {
                // Outside action mode a tap opens the exercise or superset editor; inside it the
                // tap toggles selection and refreshes the mode's title and actions.
                if (uiHelper.actionMode == null) {
                    navigateToExerciseInfoAeScreen(exerciseItem.exercise)
                    return
                }
                toggleSelection(exerciseItem.exercise.id)
                updateActionMode()
            }

            override fun onItemLongClick(exerciseItem: ExerciseItem) {
                // A long press starts selection mode when needed and selects or unselects the
                // pressed item.
                createActionModeIfNecessary()
                toggleSelection(exerciseItem.exercise.id)
                updateActionMode()
            }

            override fun onImageClick(exerciseItem: ExerciseItem, thExerciseId: Long) {
                val actionMode = uiHelper.actionMode
                // Outside action mode the image opens the exercise screen for the given id; inside
                // it the image tap acts as an item tap.
                if (actionMode == null) {
                    findNavController().navigateSafe(
                        DayFragmentDirections.actionDayFragmentToThExerciseFragment(
                            thExerciseId,
                            false
                        ))
                } else {
                    onItemClick(exerciseItem)
                }
            }

            override fun onItemDrag(viewHolder: DExerciseHolder) {
                val actionMode = uiHelper.actionMode
                // Drags start only outside action mode, and the flag is raised when a drag begins,
                // even if the item ends where it started.
                if (actionMode == null) {
                    itemTouchHelper.startDrag(viewHolder)
                    itemsOrderChanged = true
                }
            }

            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                itemsOrderChanged = true
                // Example: moving from 0 to 2 in A, B, C gives B, C, A; the saved order is taken
                // from this list.
                val item = items.removeAt(fromPosition)
                items.add(toPosition, item)
            }
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()

        // The touch helper callback is built on the adapter, which reports moves back through
        // onItemMoved.
        val callback = SimpleItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.rvItems)
    }

    private fun createActionModeIfNecessary() {
        // A new callback is built and passed to uiHelper.startActionMode on each call.
        val callback = object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Saves a pending order before any contextual action, so combining, copying,
                // deleting and editing see the current order.
                savePositionsIfNecessary()

                when (item.itemId) {
                    R.id.menu_combineToSuperset -> {
                        combineToSupersetAndUpdateViews()
                    }
                    R.id.menu_copy -> {
                        copySelectedExercises()
                    }
                    R.id.menu_delete -> {
                        // Superset parents, marked by hasChild, are titled with a generic superset
                        // label and others with their description; the selection is captured
                        // before the dialog, so confirming deletes exactly these exercises.
                        val selectedItems = items.filter { it.selected }
                        val exerciseTitles = selectedItems.map { item ->
                            if (item.exercise.hasChild) getString(R.string.exercise_superset_title)
                            else entityResHelper.getDescription(item.exercise)
                        }
                        uiHelper.showDeleteDialog(descriptions = exerciseTitles) {
                            selectedItems.forEach {
                                dExerciseRepo.deleteExercise(it.exercise)
                            }
                            requestDataAndUpdateTableSection()
                        }
                    }
                    R.id.menu_edit -> {
                        val selectedItems = items.filter { it.selected }
                        // Editing needs exactly one selected item, the same rule that controls the
                        // edit item's visibility in updateActionMode.
                        if (selectedItems.size != 1) {
                            return false
                        }
                        val selectedExercise = selectedItems.first().exercise
                        navigateToExerciseInfoAeScreen(exercise = selectedExercise)
                    }
                    else -> {
                        return false
                    }
                }

                return true
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_day, menu)
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Clears the held reference first, so later checks of uiHelper.actionMode treat
                // the screen as out of selection mode, then unselects all items.
                uiHelper.actionMode = null
                clearSelection()
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false reports that the menu was not changed here; visibility updates
                // are made in updateActionMode instead.
                return false
            }
        }
        uiHelper.startActionMode(callback)
    }

    private fun navigateToExerciseInfoAeScreen(exercise: Exercise) {
        // Exercises with children open the superset screen; others open the exercise screen in
        // edit mode.
        findNavController().navigateSafe(
            if (!exercise.hasChild)
                DayFragmentDirections.actionDayFragmentToExerciseInfoAeFragment(ExerciseInfoAeFragment.ENTITY_TYPE_EDIT_DAY_EXERCISE, exercise.id)
            else
                DayFragmentDirections.actionDayFragmentToSupersetInfoAeFragment(SupersetInfoAeFragment.ENTITY_TYPE_DAY_EXERCISE, exercise.id)
        )
    }

    private fun updateCommentSection() {
        binding.cvComment.text = day.comment
    }

    private fun requestDataAndUpdateTableSection() {
        // Only root exercises are read; the list height and the empty-list hint both follow
        // whether the result is empty, and the fade animates the hint showing or hiding.
        val exercises = dExerciseRepo.getRootExercises(dayId = day.id)
        items = exercises.map { ExerciseItem(exercise = it) }.toMutableList()
        binding.rvItems.manageListHeight(items.isEmpty(), destAction = {
            adapter.submitList(items)
        })
        TransitionManager.beginDelayedTransition(binding.root, Fade())
        binding.incHint.llHintRoot.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

        updateActionMode()
    }

    private fun checkAllTooltips() {
        // Shows the drag tooltip only when the tooltip manager asks for it, after a delay, and
        // only when the list has at least two rows and the first row's holder and drag view exist.
        if (!tooltipManager.isNeedDragTooltip())
            return

        lifecycleScope.launchWithDelay(300) {
            if (adapter.itemCount > 1) {
                val holder = binding.rvItems.findViewHolderForAdapterPosition(0) as DExerciseHolder?
                holder?.dragView?.let {
                    tooltipManager.showDragTooltip(it)
                }
            }
        }
    }
}
