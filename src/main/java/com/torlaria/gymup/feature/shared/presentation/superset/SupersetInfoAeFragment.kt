/*
 * Shows and edits a parent exercise that groups child exercises. The parent is either a
 * program-day exercise or a workout exercise, chosen by the navigation arguments entityType and
 * entityId. onCreate loads the parent and its day or workout, then subscribes to repository change
 * flows. Each change marks the data stale and, while the fragment is visible, reloads it through
 * checkEntity and redraws every section through updateAllSections. Rest-time edits and drag
 * reordering stay in memory, are flagged, and are written in onPause, while deleting, separating,
 * extracting, pasting and finishing write at once. A contextual action mode handles
 * multi-selection of children, and finishing records statistics and may route to a new-records
 * screen.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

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
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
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
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.base.touchhelper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.manageListHeight
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentSupersetBinding
import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.shared.domain.BaseExercise
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.presentation.BaseExerciseItem
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.timer.rest.TimerActivity
import com.torlaria.gymup.feature.timer.rest.TimerActivity.ReturnType
import com.torlaria.gymup.feature.training.domain.entity.RecordNew
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_FINISHED
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_IN_PROCESS
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState.WEXERCISE_OTHER
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWorkoutStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.FindGlobalRecordsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.FindNewRecordsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetSetPlainInfoUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import com.torlaria.gymup.feature.training.domain.usecase.SetWExerciseFinishedUseCase
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Works in one of two modes: day mode when day is non-null and workout mode when workout is
 * non-null. onCreate sets at most one of them, and most methods branch on which one is set rather
 * than on the runtime type of the exercise objects.
 */
class SupersetInfoAeFragment : MyFragment(), UserChangeController, FloatingActionButtonController,
    MenuProvider {

    /**
     * entityType selects the repository used in onCreate and checkEntity, and entityId is the id
     * of the parent exercise in that repository.
     */
    private val args: SupersetInfoAeFragmentArgs by navArgs()
    private val prefProvider: PrefProvider by inject()
    private val clipboardManager: ClipboardManager by inject()
    private val tooltipManager: TooltipManager by inject()
    private val programRepo: ProgramRepo by inject()
    private val dayRepo: DayRepo by inject()
    private val dExerciseRepo: DExerciseRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val wExerciseRepo: WExerciseRepo by inject()
    private val setRepo: SetRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val activeWorkoutManager: ActiveWorkoutManager by inject()
    private val localeManager: LocaleManager by inject()
    private val themeManager: ThemeManager by inject()
    private val updateAllUseCase: UpdateAllUseCase by inject()
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase by inject()
    private val calcAndSaveWExerciseStatisticUseCase: CalcAndSaveWExerciseStatisticUseCase by inject()
    private val calcAndSaveWorkoutStatisticUseCase: CalcAndSaveWorkoutStatisticUseCase by inject()
    private val setWExerciseFinishedUseCase: SetWExerciseFinishedUseCase by inject()
    private val getSetPlainInfoUseCase: GetSetPlainInfoUseCase by inject()
    private val findNewRecordsUseCase: FindNewRecordsUseCase by inject()
    private val findGlobalRecordsUseCase: FindGlobalRecordsUseCase by inject()
    private val entityResHelper: EntityResHelper by inject()

    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
    internal lateinit var binding: FragmentSupersetBinding
    private lateinit var itemTouchHelper: ItemTouchHelper
    private lateinit var adapter: ExercisesAdapter
    /**
     * Set by the drag and move callbacks and cleared by savePositionsIfNecessary just before it
     * rewrites orderNum for every item.
     */
    private var itemsOrderChanged = false
    /**
     * Set by onEntityChanged and consumed by checkEntity, which reloads the parent and its
     * container only while this is true and then resets it.
     */
    private var entityChanged = false
    /**
     * Set through fixDataEditing and read by onPause, which saves the parent exercise whenever
     * this is true.
     */
    private var isExerciseEdited = false
    /**
     * Current children in displayed order. onItemMoved reorders it in place during drags, and
     * savePositionsIfNecessary derives orderNum from this order.
     */
    private var items: MutableList<BaseExerciseItem> = mutableListOf()
    /**
     * In day mode exercise and day are set, and in workout mode wExercise and workout are set. If
     * the entity is not found, both pairs stay null.
     */
    internal var day: Day? = null
    private var exercise: Exercise? = null
    internal var workout: Workout? = null
    private var wExercise: WExercise? = null
    /**
     * Resolves to the day exercise when one was loaded, otherwise to the workout exercise.
     */
    internal val baseExercise: BaseExercise
        get() = exercise ?: wExercise!!

    companion object {
        /**
         * Request key of the empty fragment result sent when the parent workout exercise is
         * finished.
         */
        const val EXTRA_REQUEST_KEY_FINISH_SUPERSET = "finishSuperset"
        /**
         * Values of args.entityType handled in onCreate. The same numbers are passed to the
         * exercise detail screen from onItemClick and from the action mode edit item.
         */
        const val ENTITY_TYPE_DAY_EXERCISE = 2
        const val ENTITY_TYPE_WORKOUT_EXERCISE = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Entities are loaded before any view exists, so checkEntity in onCreateView can decide
        // whether to show the screen at all.
        super.onCreate(savedInstanceState)
        // Any other entityType leaves all four fields null, so checkEntity fails and the screen
        // pops itself in onCreateView.
        when (args.entityType) {
            ENTITY_TYPE_DAY_EXERCISE -> {
                // A missing exercise also leaves day null, with the same result as an unknown
                // type.
                dExerciseRepo.getExercise(args.entityId)?.let { dExercise ->
                    exercise = dExercise
                    day = dayRepo.getDay(dExercise.dayId)
                }
            }

            ENTITY_TYPE_WORKOUT_EXERCISE -> {
                wExerciseRepo.getWExercise(args.entityId)?.let { wExercise ->
                    this.wExercise = wExercise
                    workout = workoutRepo.getWorkout(wExercise.workoutId)
                }
            }
        }
        // The subscriptions need the loaded ids, because every filter compares against day or
        // workout.
        if (day != null || workout != null) {
            listenEntityChange()
        }
    }

    private fun listenEntityChange() {
        // Collects in lifecycleScope, so the collectors live until the fragment is destroyed, not
        // only while its view exists. debounce(500) emits the latest event only after 500 ms pass
        // without another. Events at 0, 200 and 400 ms therefore give one onEntityChanged call at
        // about 900 ms.
        if (day != null) {
            // Reacts to changes on the program that owns the day. Here debounce runs before the
            // filter, so only the last event of each quiet period is compared with the program id.
            programRepo.entityActionFlow
                .debounce(500)
                .filter { it.entity.id == day?.programId }
                .onEach { onEntityChanged() }
                .launchIn(lifecycleScope)

            dayRepo.entityActionFlow
                .debounce(500)
                .filter { it.entity.id == day?.id }
                .onEach { onEntityChanged() }
                .launchIn(lifecycleScope)
        } else {

            // Here the filter runs before debounce, so only events for this workout restart the
            // 500 ms wait.
            workoutRepo.entityActionFlow
                .filter { it.entity.id == workout?.id }
                .debounce(500)
                .onEach { onEntityChanged() }
                .launchIn(lifecycleScope)

            // A change to any workout exercise of the same workout counts, which covers the parent
            // and all its children.
            wExerciseRepo.entityActionFlow
                .filter { it.entity.workoutId == workout?.id }
                .debounce(500)
                .onEach { onEntityChanged() }
                .launchIn(lifecycleScope)

            // Set events carry only a workout exercise id. The workout is therefore resolved
            // through a repository lookup for each event that survives the debounce.
            setRepo.entityActionFlow
                .debounce(500)
                .onEach {
                    // A set whose workout exercise no longer exists gives null here, which never
                    // equals a non-null workout id.
                    val sWExercise = wExerciseRepo.getWExercise(it.entity.wExerciseId)
                    if (sWExercise?.workoutId == workout?.id) {
                        onEntityChanged()
                    }
                }.launchIn(lifecycleScope)
        }
    }

    private fun onEntityChanged() {
        // The flag is raised even while the fragment is hidden. The next checkEntity, whether
        // called from here or from onCreateView when the view is recreated, then reloads the
        // entities from the repositories.
        entityChanged = true
        if (isVisible) {
            // If the parent was deleted elsewhere, checkEntity returns false and the screen closes
            // instead of showing stale data.
            if (!checkEntity()) {
                findNavController().popBackStack()
            } else {
                updateAllSections()
                updateOptionsMenu()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns no view and pops when the entity is gone. Otherwise it builds the three
        // sections, fills them and wires the listeners.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentSupersetBinding.inflate(layoutInflater)

        // The shared rest layout gets superset-specific titles for its three rows.
        binding.incRest.tvRestAfterWarmingTitle.setText(R.string.superset_afterWarming_msg)
        binding.incRest.tvRestAfterWorkingTitle.setText(R.string.superset_afterWorking_msg)
        binding.incRest.tvRestAfterExerciseTitle.setText(R.string.superset_afterFinish_msg)

        // Restores in-memory rest edits that were not saved yet, before updateAllSections, so the
        // rest rows show the restored values. onSaveInstanceState writes a key only for a non-null
        // value, so a missing key corresponds to a cleared rest.
        savedInstanceState?.apply {
            baseExercise.restAfterWarming = savedInstanceState.getIntOrNull("restAfterWarming")
            baseExercise.restAfterWorking = savedInstanceState.getIntOrNull("restAfterWorking")
            baseExercise.restAfterExercise =
                savedInstanceState.getIntOrNull("restAfterExercise")
        }

        // These inits must run before updateAllSections, which submits to the adapter created in
        // initTableSection.
        initTableSection()
        initHintSection()
        initRestSection()

        updateAllSections()
        setListeners()

        // Bound to the view lifecycle and the RESUMED state, so the menu entries exist only while
        // this screen is resumed.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )

        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_superset, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // "Separate" must be visible only if there any items
        menu.findItem(R.id.menu_separate_superset).isVisible = adapter.itemCount > 0

        var isShowUnfinishBtn = false
        var isShowFinishBtn = false
        // Finish and unfinish stay hidden in day mode. In workout mode finish shows for the
        // in-process, overdue-in-process and other states, and unfinish shows only for finished,
        // so the two never show together.
        wExercise?.let {
            val wExerciseState = getWExerciseStateUseCase.invoke(it)
            isShowFinishBtn = listOf(
                WEXERCISE_IN_PROCESS,
                WEXERCISE_IN_PROCESS_OVERDUE,
                WEXERCISE_OTHER
            ).contains(wExerciseState)
            isShowUnfinishBtn = wExerciseState == WEXERCISE_FINISHED
        }
        menu.findItem(R.id.menu_finish).isVisible = isShowFinishBtn
        menu.findItem(R.id.menu_unfinish).isVisible = isShowUnfinishBtn

        val itemPaste = menu.findItem(R.id.menu_paste)
        // With 3 copied exercises the paste entry shows, its title formatted with 3. With 0 the
        // entry is hidden.
        val exercisesAmount = clipboardManager.copiedExercisesAmount
        if (exercisesAmount > 0) {
            itemPaste.isVisible = true
            itemPaste.title = getString(R.string.action_pasteExercises2, exercisesAmount)
        } else
            itemPaste.isVisible = false

    }

    override fun onMenuItemSelected(menuItem: MenuItem) = when (menuItem.itemId) {
        R.id.menu_delete -> {
            // The confirmation lists the names of all children, while the confirmed action deletes
            // the parent through deleteBaseExercise and then leaves the screen.
            val exercisesNames =
                items.map { thExerciseRepo.getThExercise(it.baseExercise.thExerciseId)?.bestName }
            uiHelper.showDeleteDialog(exercisesNames) {
                deleteBaseExercise(baseExercise)

                findNavController().popBackStack()
            }
            true
        }

        R.id.menu_separate_superset -> {
            System.currentTimeMillis()
            // Each child loses its parent link and is saved before the parent is deleted, so the
            // saved children no longer point to the parent that is removed next.
            items.forEach {
                it.baseExercise.apply {
                    parentId = null
                }
                saveBaseExercise(it.baseExercise)
            }
            deleteBaseExercise(baseExercise)

            findNavController().popBackStack()
            true
        }

        R.id.menu_finish -> {
            // Finish is offered only in workout mode, where wExercise is set.
            wExercise?.let { startFinishFlow(it) }
            true
        }

        R.id.menu_unfinish -> {
            // The active workout is refreshed only when this exercise belongs to it. The menu and
            // action section are then recomputed because the state is no longer finished.
            wExercise?.let {
                wExerciseRepo.setWExerciseUnfinished(it)
                activeWorkoutManager.activeWorkout?.let { activeWorkout ->
                    if (activeWorkout.id == it.workoutId)
                        updateAllUseCase.executeAsync("unfinish superset in active workout")
                }

                updateOptionsMenu()
                updateMainActionsSection()
            }
            true
        }

        R.id.menu_paste -> {
            // Day mode pastes into the day exercise and workout mode into the workout exercise.
            // updateAllSections then reloads the children so the pasted ones appear.
            val dExercise = exercise
            if (dExercise != null) {
                clipboardManager.pasteExercisesToDaySuperset(dExercise)
            } else {
                wExercise?.let {
                    clipboardManager.pasteExercisesToWorkoutSuperset(it)
                }
            }
            updateAllSections()
            true
        }

        else -> false
    }

    override fun onPause() {
        // Order saving runs first, then the parent is saved if rest times were edited. The active
        // workout is refreshed only when the edited workout is the active one.
        super.onPause()
        savePositionsIfNecessary()
        if (isExerciseEdited) {
            saveBaseExercise(baseExercise)
            workout?.let {
                activeWorkoutManager.activeWorkout?.let { activeWorkout ->
                    if (activeWorkout.id == workout!!.id)
                        updateAllUseCase.executeAsync("edit superset rest time in active workout")
                }
            }
        }
        // The finished-loop hint is hidden on pause, so it shows only for the return that made it
        // visible.
        binding.tvLoopFinishedHint.isVisible = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only non-null rest values are written, which matches the restore in onCreateView.
        baseExercise.restAfterWarming?.let { outState.putInt("restAfterWarming", it) }
        baseExercise.restAfterWorking?.let { outState.putInt("restAfterWorking", it) }
        baseExercise.restAfterExercise?.let { outState.putInt("restAfterExercise", it) }
        super.onSaveInstanceState(outState)
    }

    override val fabImageResource: Int get() {
        return R.drawable.ic_add_white_24dp
    }

    override fun onFabClicked() {
        // Opens the exercise detail screen with the parent id as entityId and a type chosen by
        // mode: 3 with a day and 6 otherwise.
        val exerciseType = when {
            day != null -> 3
            else -> 6
        }
        val direction = SupersetInfoAeFragmentDirections.actionSupersetInfoAeFragmentToExerciseInfoAeFragment(
            entityType = exerciseType,
            entityId = baseExercise.id
        )
        findNavController().navigateSafe(direction)
    }

    private fun checkEntity(): Boolean {
        // Returns false when neither mode was loaded, or when a pending change finds the parent
        // gone. For example, after a change in workout mode a null from getWExercise returns false
        // and both callers pop the screen. A found exercise instead replaces wExercise and reloads
        // its workout. Without a pending change, the cached entities are kept.
        if (day == null && workout == null) {
            return false
        }
        if (day != null && entityChanged) {
            entityChanged = false
            val exerciseResult = dExerciseRepo.getExercise(args.entityId)
                ?: return false
            exercise = exerciseResult
            day = dayRepo.getDay(exerciseResult.dayId)
        } else if (workout != null && entityChanged) {
            entityChanged = false
            val exerciseResult = wExerciseRepo.getWExercise(args.entityId)
                ?: return false
            wExercise = exerciseResult
            workout = workoutRepo.getWorkout(exerciseResult.workoutId)
        }
        return true
    }

    private fun toggleSelection(exerciseId: Long) {
        // Builds a new list of copied items instead of mutating, so the list previously submitted
        // to the adapter stays as it was.
        items = items.map {
            if (it.baseExercise.id == exerciseId) it.copy(selected = !it.selected) else it
        }
            .toMutableList()

        adapter.submitList(items)
    }

    private fun clearSelection() {
        // Only selected items are copied; unselected ones are reused unchanged.
        items = items.map {
            if (it.selected) it.copy(selected = false) else it
        }.toMutableList()

        adapter.submitList(items)
    }

    private fun setListeners() {
        binding.incRest.ivRestTooltip.setOnSafeClickListener {
            tooltipManager.showCommonTooltip(it, R.string.exercise_rest_tooltip, "exercise_rest")
        }

        // Each rest row opens the duration picker, seeded with its own value or, when that is
        // unset, the matching global preference. Picking or clearing changes baseExercise only in
        // memory and marks it edited, so onPause saves it.
        binding.incRest.llRestAfterWarming.setOnSafeClickListener {
            PickDurationFragment.newInstance(
                2,
                baseExercise.restAfterWarming ?: prefProvider.restTime1,
                getString(R.string.exercise_warmupRest_title),
                getString(R.string.action_clear),
                object : PickDurationFragment.DurationListener {
                    override fun onPicked(duration: Int) {
                        baseExercise.restAfterWarming = duration
                        updateRestSection()
                        fixDataEditing()
                    }

                    override fun onCleared() {
                        baseExercise.restAfterWarming = null
                        updateRestSection()
                        fixDataEditing()
                    }
                }
            ).show(requireActivity().supportFragmentManager, "dlg1")
        }

        binding.incRest.llRestAfterWorking.setOnSafeClickListener {
            PickDurationFragment.newInstance(
                2,
                baseExercise.restAfterWorking ?: prefProvider.restTime2,
                getString(R.string.exercise_workingRest_title),
                getString(R.string.action_clear),
                object : PickDurationFragment.DurationListener {
                    override fun onPicked(duration: Int) {
                        baseExercise.restAfterWorking = duration
                        updateRestSection()
                        fixDataEditing()
                    }

                    override fun onCleared() {
                        baseExercise.restAfterWorking = null
                        updateRestSection()
                        fixDataEditing()
                    }
                }
            ).show(requireActivity().supportFragmentManager, "dlg1")
        }

        binding.incRest.llRestAfterExercise.setOnSafeClickListener {
            PickDurationFragment.newInstance(
                2,
                baseExercise.restAfterExercise ?: prefProvider.restTime3,
                getString(R.string.exercise_rest_title),
                getString(R.string.action_clear),
                object : PickDurationFragment.DurationListener {
                    override fun onPicked(duration: Int) {
                        baseExercise.restAfterExercise = duration
                        updateRestSection()
                        fixDataEditing()
                    }

                    override fun onCleared() {
                        baseExercise.restAfterExercise = null
                        updateRestSection()
                        fixDataEditing()
                    }
                }
            ).show(requireActivity().supportFragmentManager, "dlg1")
        }

        binding.incRest.ibRestTimesMore.setOnSafeClickListener {
            showPopupMenu()
        }

        // In day mode baseExercise is not a WExercise, so the click does nothing.
        binding.btnFinish.setOnSafeClickListener {
            (baseExercise as? WExercise)?.let { wExercise ->
                startFinishFlow(wExercise)
            }
        }
    }

    private fun initHintSection() {
        // Starts hidden. Only the result listener registered in onItemClick makes it visible.
        binding.tvLoopFinishedHint.isVisible = false
    }

    private fun initRestSection() {
        // Day mode and workout mode use different hints for empty rest rows, which
        // updateRestSection leaves empty when a value is null.
        binding.incRest.apply {
            if (day != null) {
                tvRestAfterWarming.setHint(R.string.exercise_restAuto_hint)
                tvRestAfterWorking.setHint(R.string.exercise_restAuto_hint)
                tvRestAfterExercise.setHint(R.string.exercise_restAuto_hint)
            } else if (workout != null) {
                tvRestAfterWarming.setHint(R.string.exercise_restNo_hint)
                tvRestAfterWorking.setHint(R.string.exercise_restNo_hint)
                tvRestAfterExercise.setHint(R.string.exercise_restNo_hint)
            }
        }
    }

    private fun showDeleteDialog() {
        // Acts only on the selected children, and each one is deleted through the repository of
        // the current mode.
        val selectedItems = items.filter { it.selected }
        val exercises = selectedItems.map { thExerciseRepo.getThExercise(it.baseExercise.thExerciseId) }
        val exercisesNames = exercises.map { it?.bestName }

        uiHelper.showDeleteDialog(exercisesNames) {
            var haveWorkoutExercise = false
            selectedItems.forEach {
                val baseExercise = it.baseExercise
                if (day != null)
                    dExerciseRepo.deleteExercise(baseExercise as Exercise)
                if (workout != null) {
                    wExerciseRepo.deleteWExercise(baseExercise as WExercise)
                    haveWorkoutExercise = true
                }
            }

            // Refreshes the active workout only when at least one workout exercise was deleted and
            // this workout is the active one.
            activeWorkoutManager.activeWorkout?.let { activeWorkout ->
                if (activeWorkout.id == workout?.id && haveWorkoutExercise)
                    updateAllUseCase.executeAsync("delete selected superset wExercises in active workout")
            }

            // Marks the parent as edited so that onPause saves it as well.
            fixDataEditing()
            updateAllSections()
        }
    }

    private fun startFinishFlow(wExercise: WExercise) {
        // Asks for confirmation only when the preference allows it and the workout is still in
        // progress. Otherwise the exercise is finished at once.
        if (isNeedToShowFinishDialog(wExercise)) {
            showFinishWExerciseDialog(wExercise)
        } else {
            finishWExercise(wExercise)
        }
    }

    //---> finish logic
    private fun isNeedToShowFinishDialog(wExercise: WExercise): Boolean {
        // The preference defaults to true, so the dialog is shown until it is turned off.
        val isAskAboutFinish = prefProvider.getBoolean("askAboutFinishWorkout", true)
        if (!isAskAboutFinish) return false

        val workout = workoutRepo.getWorkout(wExercise.workoutId)!!

        return workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_IN_PROCESS
    }

    private fun showFinishWExerciseDialog(wExercise: WExercise) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.wExercise_finish_msg)
            .setPositiveButton(R.string.action_finish) { _, _ -> finishWExercise(wExercise) }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun finishWExercise(wExercise: WExercise) {
        // New records are collected before the exercise is marked finished and before its
        // statistics are saved.
        val newRecords = getNewRecords(wExercise)
        val now = System.currentTimeMillis()
        // A single timestamp taken just before is passed as the finish time.
        setWExerciseFinishedUseCase.invoke(wExercise, now)
        calcAndSaveWExerciseStatisticUseCase.invoke(wExercise)
        // The workout is reloaded from the repository by the exercise's workoutId, so this method
        // needs only the exercise it is given.
        val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
        calcAndSaveWorkoutStatisticUseCase.invoke(workout)

        activeWorkoutManager.activeWorkout?.let { activeWorkout ->
            if (activeWorkout.id == wExercise.workoutId)
                updateAllUseCase.executeAsync("finish superset in active workout")
        }

        // The result is sent before navigating, so it is delivered whether the next step is
        // popping back or showing the records screen.
        setFragmentResult(EXTRA_REQUEST_KEY_FINISH_SUPERSET, bundleOf())

        // With no records the screen closes. Otherwise the records are stored on workoutRepo, and
        // the app then navigates to the records screen.
        if (newRecords.isEmpty())
            findNavController().popBackStack()
        else {
            // if new records
            workoutRepo.newRecords = newRecords
            val direction = SupersetInfoAeFragmentDirections.actionSupersetInfoAeFragmentToWExerciseNewRecordsFragment()
            findNavController().navigateSafe(direction)
        }
    }

    // collects new records of wExercise or of its children
    private fun getNewRecords(wExercise: WExercise): MutableList<RecordNew> {
        // A record counts only when the global history covers at least the threshold of workouts,
        // 5 by default. With 4 checked workouts an exercise adds nothing; with 5 its new records
        // are added. A parent with children collects records per child, otherwise the exercise
        // itself is checked. The result may be empty.
        val result = mutableListOf<RecordNew>()
        val defaultWorkoutAmountForShowingRecordMsg =
            prefProvider.getInt("defaultWorkoutAmountForShowingRecordMsg", 5)

        if (wExercise.hasChild) {
            val childs = wExerciseRepo.getChildWExercises(wExercise)
            childs.forEach { childWExercise ->
                val thExercise = thExerciseRepo.getThExercise(childWExercise.thExerciseId)!!
                val globalRecords = findGlobalRecordsUseCase.invoke(thExercise)
                if (globalRecords.checkedWorkoutsAmount >= defaultWorkoutAmountForShowingRecordMsg) {
                    result.addAll(findNewRecordsUseCase.invoke(childWExercise, globalRecords))
                }
            }
        } else {
            val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
            val globalRecords = findGlobalRecordsUseCase.invoke(thExercise)
            if (globalRecords.checkedWorkoutsAmount >= defaultWorkoutAmountForShowingRecordMsg) {
                result.addAll(findNewRecordsUseCase.invoke(wExercise, globalRecords))
            }
        }

        return result
    }
    //<--- finish logic

    private fun savePositionsIfNecessary() {
        // Rewrites orderNum from 1 in the current list order and saves every child, so three
        // children get 1, 2 and 3. The flag is cleared first, so a repeated call does nothing
        // until another drag.
        if (itemsOrderChanged) {
            tooltipManager.fixDrag()

            itemsOrderChanged = false
            var orderNum = 1L
            items.forEach {
                it.baseExercise.orderNum = orderNum++
                saveBaseExercise(it.baseExercise)
            }
        }
    }

    //------- table section
    private fun initTableSection() {
        // The adapter listener routes clicks. Without action mode a click navigates, and with
        // action mode it toggles selection. Drags are allowed only outside action mode.
        adapter = ExercisesAdapter(localeManager, setRepo, thExerciseRepo, themeManager, getSetPlainInfoUseCase, entityResHelper)
        adapter.actionListener = object : ExercisesAdapter.ActionListener {
            override fun onItemClick(baseExerciseItem: BaseExerciseItem) {
                if (uiHelper.actionMode == null) {
                    val exerciseId = baseExerciseItem.baseExercise.id
                    val direction = when {
                        // Day mode opens the exercise detail screen directly. Workout mode opens
                        // the workout exercise screen and first registers a result listener.
                        day != null -> SupersetInfoAeFragmentDirections.actionSupersetInfoAeFragmentToExerciseInfoAeFragment(
                            entityType = ENTITY_TYPE_DAY_EXERCISE,
                            entityId = exerciseId
                        )
                        else -> {
                            // Registered before navigating, so when a finishCircuit result arrives
                            // the finished-loop hint appears and the rest timer may open.
                            setFragmentResultListener("finishCircuit") { _, _ ->
                                binding.tvLoopFinishedHint.isVisible = true
                                autoOpenTimerIfNecessary()
                            }
                            SupersetInfoAeFragmentDirections.actionSupersetInfoAeFragmentToWExerciseFragment(
                                wExerciseId = exerciseId
                            )
                        }
                    }
                    findNavController().navigateSafe(direction)
                } else {
                    // In action mode a click toggles selection, and updateActionMode ends the mode
                    // once the last item is deselected.
                    toggleSelection(baseExerciseItem.baseExercise.id)
                    updateActionMode()
                }
            }

            override fun onItemLongClick(baseExerciseItem: BaseExerciseItem) {
                // A long click starts the mode if needed and then selects the item.
                createActionModeIfNecessary()
                toggleSelection(baseExerciseItem.baseExercise.id)
                updateActionMode()
            }

            override fun onImageClicked(baseExerciseItem: BaseExerciseItem) {
                // Exercises without a thExerciseId have no reference screen, so the click is
                // ignored.
                baseExerciseItem.baseExercise.thExerciseId?.let {
                    val direction = SupersetInfoAeFragmentDirections.actionSupersetInfoAeFragmentToThExerciseFragment(
                        it,
                        false
                    )
                    findNavController().navigateSafe(direction)
                }
            }

            override fun onItemDrag(viewHolder: ExerciseHolder) {
                if (uiHelper.actionMode == null) {
                    // Starting a drag marks both the order and the parent as edited, so onPause
                    // saves positions and the parent.
                    itemTouchHelper.startDrag(viewHolder)
                    itemsOrderChanged = true
                    fixDataEditing()
                }
            }

            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                // Keeps items in step with the dragged rows. Positions are persisted later by
                // savePositionsIfNecessary.
                itemsOrderChanged = true
                val exercise = items.removeAt(fromPosition)
                items.add(toPosition, exercise)
            }
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()
        // ItemTouchHelper drives moves through the adapter-backed callback, and onItemDrag starts
        // drags manually through the same helper.
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.rvItems)

        binding.incHint.root.setOnSafeClickListener {
            uiHelper.showHintDialog(R.string.superset_screenDescription_hint)
        }
    }

    // enable contextual menu
    private fun createActionModeIfNecessary() {
        // Callback of the contextual bar. Leaving the mode resets uiHelper.actionMode and clears
        // the selection.
        uiHelper.startActionMode(
            object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    mode.menuInflater.inflate(R.menu.fragment_cab_superset, menu)
                    return true
                }

                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    // Nothing is changed here, because updateActionMode edits the title and menu
                    // directly.
                    return false
                }

                override fun onActionItemClicked(
                    mode: ActionMode,
                    item: MenuItem
                ): Boolean {
                    val itemId = item.itemId
                    // Pending reordering is saved before any action, so extract, delete and copy
                    // work on stored positions.
                    savePositionsIfNecessary()
                    when (itemId) {
                        R.id.menu_extract -> {
                            extractFromSuperset()
                        }

                        R.id.menu_edit -> {
                            val selectedItems = items.filter { it.selected }
                            // Edit needs exactly one selected child, and updateActionMode hides
                            // the item otherwise.
                            if (selectedItems.size != 1) return false

                            val exerciseId = selectedItems.first().baseExercise.id

                            // The literals 2 and 5 match ENTITY_TYPE_DAY_EXERCISE and
                            // ENTITY_TYPE_WORKOUT_EXERCISE.
                            val direction = SupersetInfoAeFragmentDirections.actionSupersetInfoAeFragmentToExerciseInfoAeFragment(
                                entityType = if (day != null) {
                                    2
                                } else {
                                    5
                                },
                                entityId = exerciseId
                            )
                            findNavController().navigateSafe(direction)
                        }

                        R.id.menu_delete -> {
                            showDeleteDialog()
                        }

                        R.id.menu_copy -> {
                            copySelectedExercises()
                        }

                        else -> return false
                    }
                    return true
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    // Clearing the reference lets item clicks navigate again, since onItemClick
                    // checks it.
                    uiHelper.actionMode = null
                    clearSelection()
                }
            }
        )
    }

    private fun updateAllSections() {
        // Children are reloaded first, because the action mode and the options menu read the new
        // items and adapter count.
        requestDataAndUpdateTableSection()
        updateMainActionsSection()
        updateRestSection()

        updateActionMode()
        updateOptionsMenu()
    }

    private fun requestDataAndUpdateTableSection() {
        // Every reload builds fresh items, so any selection is dropped and updateActionMode then
        // ends the contextual mode.
        items = getBaseExerciseChild().map {
            BaseExerciseItem(baseExercise = it)
        }.toMutableList()

        // manageListHeight receives whether the list is empty and performs the submit inside its
        // block.
        binding.rvItems.manageListHeight(items.isEmpty()) {
            adapter.submitList(items)
        }

        // Fades the empty-list hint in or out. The hint shows only when there are no children.
        TransitionManager.beginDelayedTransition(binding.root, Fade())
        binding.incHint.llHintRoot.isVisible = items.isEmpty()
    }

    //------- table section
    private fun extractFromSuperset() {
        System.currentTimeMillis()

        // Selected children lose the parent link and are saved one by one, and the reload then
        // removes them from this list.
        items.filter { it.selected }.forEach {
            it.baseExercise.apply {
                parentId = null
            }
            saveBaseExercise(it.baseExercise)
        }

        updateAllSections()
    }

    private fun autoOpenTimerIfNecessary() {
        // Off by default. The delay preference defaults to 2. A value of 0 opens the timer at
        // once, while any other value shows a snackbar that runs the same action.
        if (!prefProvider.getBoolean("isAutoForwardToTimer", false))
            return

        val action = {
            val timerIntent =
                TimerActivity.getStartIntent(requireContext(), ReturnType.ACTIVE_EXERCISE)
            val activity = requireActivity()
            activity.startActivity(timerIntent)
            activity.overridePendingTransition(
                R.anim.slide_up,
                R.anim.dont_move
            )
        }

        val autoForwardDelay = prefProvider.getInt("autoForwardToTimerDelay", 2)
        if (autoForwardDelay == 0) // instant
            action()
        else {
            val message = getString(R.string.timer_autoOpening_msg)
            uiHelper.showAutoActionSnackbar(message, autoForwardDelay, action)
        }
    }

    /**
     * The clipboard is emptied first, so it holds only this selection. parentId is cleared while
     * the objects are added, so the copies carry no parent, and then restored on the live objects.
     */
    private fun copySelectedExercises() {
        clipboardManager.clearExercisesBuffer()
        val selectedItems = items.filter { it.selected }
        selectedItems.forEach { it.baseExercise.parentId = null }
        if (day != null) {
            clipboardManager.addExercisesToCopied(selectedItems.map { it.baseExercise as Exercise })
        } else if (workout != null) {
            clipboardManager.addWExercisesToCopied(selectedItems.map { it.baseExercise as WExercise })
        }
        selectedItems.forEach { it.baseExercise.parentId = baseExercise.id }

        // Afterwards the selection is cleared and the menu refreshed, so the paste entry can show
        // the new count.
        clearSelection()
        updateActionMode()
        updateOptionsMenu()

        toast(R.string.msg_copied)
    }

    private fun updateActionMode() {
        // Zero selected ends the mode. Otherwise the title shows the count, such as 2, and edit
        // shows only for exactly 1.
        val selectedItemCount = items.count { it.selected }
        if (selectedItemCount == 0) {
            uiHelper.finishActionMode()
        } else {
            uiHelper.actionMode?.apply {
                title = selectedItemCount.toString()
                menu.findItem(R.id.menu_edit).isVisible = selectedItemCount == 1
            }
        }
    }


    internal fun fixDataEditing() {
        // Called for any in-memory change that onPause must persist on the parent.
        isExerciseEdited = true
    }

    private fun showPopupMenu() {
        // The clear entry's title differs by mode, matching the different empty-row hints set in
        // initRestSection.
        val popupMenu =
            PopupMenu(requireContext(), binding.incRest.ibRestTimesMore, Gravity.RIGHT).apply {
                inflate(R.menu.pm_rest_superset)
                val title =
                    if (day != null) getString(R.string.exercise_clearV1_action) else getString(R.string.exercise_clearV2_action)
                menu.findItem(R.id.menu_clear).title = title
            }
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_setGlobal -> {
                    // Copies the three global rest preferences into the parent, in memory only
                    // until onPause.
                    baseExercise.restAfterWarming = prefProvider.restTime1
                    baseExercise.restAfterWorking = prefProvider.restTime2
                    baseExercise.restAfterExercise = prefProvider.restTime3
                    updateRestSection()
                    fixDataEditing()
                    true
                }

                R.id.menu_clear -> {
                    // Clears all three values, and in workout mode a long toast follows.
                    baseExercise.restAfterWarming = null
                    baseExercise.restAfterWorking = null
                    baseExercise.restAfterExercise = null
                    updateRestSection()
                    fixDataEditing()
                    if (workout != null) toastLong(R.string.exercise_disableRestCalculating_hint)
                    true
                }

                else -> false
            }
        }
        popupMenu.show()
    }

    private fun updateRestSection() {
        // A null rest gives empty text, so the hint set in initRestSection shows instead.
        binding.incRest.tvRestAfterWarming.text =
            baseExercise.restAfterWarming?.toDurationAsTime2BySec() ?: ""

        binding.incRest.tvRestAfterWorking.text =
            baseExercise.restAfterWorking?.toDurationAsTime2BySec() ?: ""

        binding.incRest.tvRestAfterExercise.text =
            baseExercise.restAfterExercise?.toDurationAsTime2BySec() ?: ""
    }

    private fun updateMainActionsSection() {
        // Only a workout exercise in the in-process, overdue-in-process or other state shows the
        // action section. Day mode always hides it.
        var isExerciseInWorkoutInProcess = false
        (baseExercise as? WExercise)?.let { wExercise ->
            val wExerciseState = getWExerciseStateUseCase.invoke(wExercise)
            isExerciseInWorkoutInProcess = listOf(
                WEXERCISE_IN_PROCESS,
                WEXERCISE_IN_PROCESS_OVERDUE,
                WEXERCISE_OTHER
            ).contains(wExerciseState)
        }
        binding.llActionsSection.isVisible = isExerciseInWorkoutInProcess
    }


    private fun saveBaseExercise(baseExerciseToSave: BaseExercise?) {
        // The repository is chosen by mode rather than by object type, and a null argument is
        // ignored.
        baseExerciseToSave?.let {
            when {
                day != null -> dExerciseRepo.saveExercise(it as Exercise)
                workout != null -> wExerciseRepo.saveWExercise(it as WExercise)
            }
        }
    }

    private fun deleteBaseExercise(baseExerciseToDelete: BaseExercise?) {
        // Workout-mode deletions also refresh the active workout when it is this workout.
        baseExerciseToDelete?.let {
            when {
                day != null -> dExerciseRepo.deleteExercise(baseExerciseToDelete as Exercise)
                workout != null -> {
                    wExerciseRepo.deleteWExercise(baseExerciseToDelete as WExercise)

                    activeWorkoutManager.activeWorkout?.let { activeWorkout ->
                        if (activeWorkout.id == workout!!.id)
                            updateAllUseCase.executeAsync("delete superset in active workout")
                    }
                }
            }
        }
    }

    private fun getBaseExerciseChild(): List<BaseExercise> {
        // Day mode returns the repository's children when it gives a list, and workout mode
        // returns the workout children. When neither applies, the result is an empty list.
        exercise?.let {
            dExerciseRepo.getChildExercises(it.id)?.let { return it }
        }
        wExercise?.let {
            return wExerciseRepo.getChildWExercises(it)
        }
        return listOf()
    }
}
