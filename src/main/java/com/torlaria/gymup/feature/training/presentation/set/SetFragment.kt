/*
 * Edits one workout set and then adds or saves it for its workout exercise. The set is either an
 * existing one loaded by id, or a new one that starts blank or as a copy of a pattern set.
 * onCreate resolves set and wExercise, and onCreateView fills the views before it attaches
 * listeners. From then on, every edit flows through a text watcher into the shared set and
 * refreshes the derived weight and stat lines. Plus and minus buttons write new text, or write
 * timeMin for time, and long presses repeat them every 200 ms. Saving or deleting recalculates
 * exercise statistics and pops the navigation stack.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.appcore.ui.widget.CommentView
import com.torlaria.gymup.appcore.utils.applyDecimalFilter
import com.torlaria.gymup.appcore.utils.floatOrDefault
import com.torlaria.gymup.appcore.utils.floatOrNull
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.common.presentation.widget.SetEffortView
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.databinding.DialogFullWeightFormulaBinding
import com.torlaria.gymup.databinding.DialogStepsBinding
import com.torlaria.gymup.databinding.FragmentSetBinding
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.shared.domain.MEASURE_DISTANCE_IMPERIAL
import com.torlaria.gymup.feature.shared.domain.MEASURE_DISTANCE_METRIC
import com.torlaria.gymup.feature.shared.domain.MEASURE_REPS
import com.torlaria.gymup.feature.shared.domain.MEASURE_TIME
import com.torlaria.gymup.feature.shared.domain.MEASURE_WEIGHT_IMPERIAL
import com.torlaria.gymup.feature.shared.domain.MEASURE_WEIGHT_METRIC
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.timer.stopwatch.presentation.StopwatchTimerActivity
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.getDescription
import com.torlaria.gymup.feature.training.domain.entity.getDistance
import com.torlaria.gymup.feature.training.domain.entity.getDistanceOrNull
import com.torlaria.gymup.feature.training.domain.entity.getFullWeight
import com.torlaria.gymup.feature.training.domain.entity.getIntensity
import com.torlaria.gymup.feature.training.domain.entity.getKoef1Smart
import com.torlaria.gymup.feature.training.domain.entity.getKoef2InUnit
import com.torlaria.gymup.feature.training.domain.entity.getRepsSmart
import com.torlaria.gymup.feature.training.domain.entity.getSpeed
import com.torlaria.gymup.feature.training.domain.entity.getTonnage
import com.torlaria.gymup.feature.training.domain.entity.getTotalDistance
import com.torlaria.gymup.feature.training.domain.entity.getWeight
import com.torlaria.gymup.feature.training.domain.entity.getWeightOrNull
import com.torlaria.gymup.feature.training.domain.entity.get1RM
import com.torlaria.gymup.feature.training.domain.entity.setDistanceInUnit
import com.torlaria.gymup.feature.training.domain.entity.setKoef2Smart
import com.torlaria.gymup.feature.training.domain.entity.setWeightInUnit
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Implements MainActionButtonController through mainActionButtonState, UserChangeController
 * through userIntegrationLevel, and MenuProvider through the three menu callbacks. All of them
 * read the same set and wExercise.
 */
class SetFragment : MyFragment(), MainActionButtonController, UserChangeController, MenuProvider {
    private val args: SetFragmentArgs by navArgs()

    companion object {
        // Result key sent with an empty bundle after a new set is added. Editing an existing set
        // sends nothing under this key.
        const val EXTRA_REQUEST_KEY_ADDED_SET = "requestKeyAddedSet"
    }

    /**
     * Inflated in onCreateView only after checkEntity passes, so it stays uninitialized when the
     * fragment closes itself there.
     */
    private lateinit var binding: FragmentSetBinding

    /**
     * The set being edited. An id of 0 or less marks a set not yet stored, since new sets get
     * Long.MIN_VALUE or 0. Text watchers write into it as the user types, so it holds the unsaved
     * edits until the main action stores it.
     */
    internal lateinit var set: WSet
    /**
     * Which field repeatUpdater steps. Each long press sets it, and it is null until the first
     * one; while it is null the runnable stops at once.
     */
    private var changeValueType: ChangeValueType? = null
    /**
     * Runs repeatUpdater on the main looper, so every repeated step touches the views and set from
     * the UI thread.
     */
    private val repeatUpdateHandler = Handler(Looper.getMainLooper())
    /**
     * Long presses raise autoIncrement and autoDecrement, and touchListener clears both on
     * ACTION_UP or ACTION_CANCEL. While either is true, repeatUpdater keeps reposting itself. If
     * both were true, increment wins because it is checked first.
     */
    private var autoIncrement = false
    private var autoDecrement = false
    /**
     * The owning exercise. Its isMeasure flags decide which sections show, which listeners are
     * attached and which stats are computed.
     */
    internal lateinit var wExercise: WExercise
    /**
     * The set whose values a new set copies. It is loaded only for a positive patternSetId and
     * plays no part when an existing set is edited.
     */
    private var patternSet: WSet? = null

    // dependencies
    private val prefProvider: PrefProvider by inject()
    /**
     * Each dependency is resolved by Koin on first access, not when the fragment is constructed.
     */
    private val tooltipManager: TooltipManager by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val wExerciseRepo: WExerciseRepo by inject()
    private val setRepo: SetRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val activeWorkoutManager: ActiveWorkoutManager by inject()
    private val updateAllUseCase: UpdateAllUseCase by inject()
    private val calcAndSaveWExerciseStatisticUseCase: CalcAndSaveWExerciseStatisticUseCase by inject()

    /**
     * Read once on first use. When it is false, a set copied from a pattern loses its comment.
     */
    private val migrateSetComment by lazy {
        prefProvider.getBoolean("isMigrateSetComment", false)
    }

    /**
     * Raised by any emission that listenEntityChange matches. checkEntity consumes it by reloading
     * set and wExercise before the next view is built.
     */
    private var entityChanged = false
    /**
     * registerForActivityResult has to run during initialization, which a field initializer
     * guarantees. The stopwatch result is applied only when it is RESULT_OK with data and the
     * exercise measures time. elapsedTime divided by 60 becomes timeMin, so 90 gives 1.5, and the
     * time text is then refreshed.
     */
    private val requestSpentTimeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                if (wExercise.isMeasureTime) {
                    // A result without elapsedTime leaves timeMin untouched.
                    result.data?.getLongOrNull("elapsedTime")?.let {
                        set.timeMin = it / 60f
                        updateTimeView()
                    }
                }
            }
        }

    /**
     * Starts null. onCreateView gives it a label: add for a new set, save for an existing one.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded first so that a new set has its exercise. When editing, it is replaced below by
        // the exercise the stored set points to, which wins over the argument.
        wExerciseRepo.getWExercise(args.wExerciseId)?.let { wExercise = it }
        // A missing stored set returns from onCreate with set uninitialized, so checkEntity then
        // fails and the view closes. A missing exercise also returns early, which skips the unit
        // setup below and listenEntityChange.
        args.setId.takeIf { it > 0 }?.let {
            set = setRepo.getSet(it) ?: return
            wExercise = wExerciseRepo.getWExercise(set.wExerciseId) ?: return
        }

        // A pattern id that resolves to no set also returns from onCreate, before any new set is
        // built.
        args.patternSetId.takeIf { it > 0 }?.let {
            patternSet = setRepo.getSet(it) ?: return
        }

        // если новый подход, то заполняем из экземпляра класса подхода, который скопируем, если не задан - новый
        if (args.setId <= 0) {
            with(wExercise) {
                if (patternSet == null) {
                    // Long.MIN_VALUE as id keeps set.id at 0 or less, which every add-versus-save
                    // check relies on. Every argument other than the ids and
                    // System.currentTimeMillis() is null.
                    set = WSet(
                        Long.MIN_VALUE, this.id, null, null, null, null, null, null, null,
                        System.currentTimeMillis(), null, null
                    )
                } else {
                    // Setting id to 0 keeps the copy unsaved (0 or less), and wExerciseId is
                    // pointed at this exercise rather than the pattern's.
                    set = patternSet!!.copy()
                    with(set) {
                        id = 0
                        wExerciseId = this@SetFragment.wExercise.id

                        // comment обнуляем, чтобы не копировался, если перенос комментария не включен
                        if (!migrateSetComment) {
                            comment = null
                        }
                    }
                }
            }
        }
        // из аргументов выставим предпочитаемые единицы
        set.desiredWeightUnit = args.weightUnit
        set.desiredDistanceUnit = args.distanceUnit
        // After recreation, effort is read from the bundle even when it is absent, so it becomes
        // null unless onSaveInstanceState stored one. The units change only when they are present.
        savedInstanceState?.let {
            set.effort = it.getIntOrNull("effort")
            it.getIntOrNull("desiredWeightUnit")?.let { unit ->
                set.desiredWeightUnit = unit
            }
            it.getIntOrNull("desiredDistanceUnit")?.let { unit ->
                set.desiredDistanceUnit = unit
            }
        }

        // Reached only when onCreate did not return early, so the flows are collected only for a
        // resolved set and exercise.
        listenEntityChange()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // если нет подхода, то закроем фрагмент
        if (!checkEntity()) {
            findNavController().popBackStack()
            // Returning null leaves binding uninitialized, so no code that reads the binding may
            // run for this instance.
            return null
        }

        binding = FragmentSetBinding.inflate(layoutInflater)

        // fillFragment writes the initial text before setListeners adds the text watchers, so
        // filling the fields does not echo back into set.
        fillFragment()

        // Only weight, and the two formula coefficients later, pass true as the first filter
        // argument. Weight is also the only value the stepper lets go below zero. All fields pass
        // 10 and 2 as the other two arguments.
        binding.etWeight.applyDecimalFilter(true, 10, 2)
        binding.etDistance.applyDecimalFilter(false, 10, 2)
        binding.etReps.applyDecimalFilter(false, 10, 2)

        // Uses the same label helper as the menu, so the button and the menu item always agree.
        mainActionButtonState.value = ActionButtonState(getMainActionText())
        setListeners(set.id <= 0)

        // The subtitle is the exercise's bestName, or null when thExerciseRepo finds no exercise.
        toolbarSubTitle = thExerciseRepo.getThExercise(wExercise.thExerciseId)?.bestName
        // Tied to viewLifecycleOwner and RESUMED, so the menu is present only while the view is
        // resumed and goes away with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    /**
     * Shared by the main button and the add-or-save menu item. The comment view is the only field
     * read here, because the watchers and listeners already keep weight, distance, reps and effort
     * in set, and the stepper and stopwatch keep timeMin.
     */
    override fun onMainActionButtonClicked() {
        set.comment = binding.cvComment.text

        if (set.id <= 0) {
            // True only when the active workout is this exercise's workout. A null active workout
            // gives false.
            val activeWorkoutRunning = activeWorkoutManager.activeWorkout?.id == wExercise.workoutId

            // если идет добавление подхода в активную тренировку
            if (activeWorkoutRunning) {
                // For the active workout, the timers are restarted before addSet and the async
                // update runs after it. Sets added elsewhere skip both.
                activeWorkoutManager.restartTimersTicker()
            }
            setRepo.addSet(wExercise, set)
            // если идет добавление подхода в активную тренировку
            if (activeWorkoutRunning) {
                updateAllUseCase.executeAsync("add set in active workout")
            }
            // Sent only for a new set, with an empty bundle, so a listener learns that a set was
            // added but not which one.
            setFragmentResult(EXTRA_REQUEST_KEY_ADDED_SET, bundleOf())
        } else {
            setRepo.saveSet(set)
        }
        // Runs on both paths before the screen closes, so the exercise statistics include the
        // added or edited set.
        calcAndSaveWExerciseStatisticUseCase(wExercise)
        findNavController().popBackStack()
    }

    /**
     * Three collectors raise entityChanged when the workout, the exercise or this set changes.
     * They live in the fragment's lifecycleScope rather than the view's. The exercise is looked up
     * again from set.wExerciseId; if that lookup is null, both of its filters compare ids against
     * null.
     */
    private fun listenEntityChange() {
        wExerciseRepo.getWExercise(set.wExerciseId).let { wExercise ->
            workoutRepo.entityActionFlow
                .filter { it.entity.id == wExercise?.workoutId }
                .onEach { entityChanged = true }
                .launchIn(lifecycleScope)
            wExerciseRepo.entityActionFlow
                .filter { it.entity.id == wExercise?.id }
                .onEach { entityChanged = true }
                .launchIn(lifecycleScope)
            // The lambda reads the set field on each emission, so it follows set after checkEntity
            // replaces it.
            setRepo.entityActionFlow
                .filter { it.entity.id == set.id }
                .onEach { entityChanged = true }
                .launchIn(lifecycleScope)
        }
    }

    /**
     * One label for both the main button and the menu item, chosen by whether set.id is 0 or less.
     */
    private fun getMainActionText(): String {
        return if (set.id <= 0) getString(R.string.action_addToExercise)
        else getString(R.string.action_save)
    }

    /** Checks whether the entity exists and is actual. Returns false if not. */
    private fun checkEntity(): Boolean {
        // False when onCreate returned before any set was assigned.
        if (!::set.isInitialized) return false

        // Reloads only after a change was signalled; otherwise the objects in memory, with their
        // unsaved edits, are kept. After a reload, edits that were not yet saved give way to the
        // stored values.
        if (entityChanged) {
            entityChanged = false
            // Looks up the current set.id and then the reloaded set's wExerciseId. Either lookup
            // failing means the entity is gone and the view must not be built.
            set = setRepo.getSet(set.id) ?: return false
            wExercise = wExerciseRepo.getWExercise(set.wExerciseId) ?: return false
        }
        return true
    }

    /**
     * Only effort and the two units are put here, and effort only when it is non-null. The
     * isInitialized check covers a fragment whose onCreate returned before a set existed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (::set.isInitialized) {
            set.effort?.let { outState.putInt("effort", it) }
            outState.putInt("desiredWeightUnit", set.desiredWeightUnit)
            outState.putInt("desiredDistanceUnit", set.desiredDistanceUnit)
        }
        super.onSaveInstanceState(outState)
    }

// MENU

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) =
        menuInflater.inflate(R.menu.fragment_set, menu)

    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.menu_delete).run {
            // Delete appears only for a stored set, one with an id greater than 0.
            isVisible = set.id > 0
        }
        with(menu.findItem(R.id.menu_addOrSave)) {
            title = getMainActionText()
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Same path as the main action button.
            R.id.menu_addOrSave -> onMainActionButtonClicked()
            R.id.menu_changeStep -> {
                // The !! expects thExerciseRepo to return an exercise for wExercise.thExerciseId.
                // The dialog edits steps under that exercise's id.
                val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
                showChangeStepDialog(thExercise)
            }
            R.id.menu_delete -> {
                // The confirmation lists the single description of this set. On confirm, the set
                // is deleted, statistics are recalculated and the screen closes.
                val setList = listOf(setRepo.getDescription(set))
                uiHelper.showDeleteDialog(setList) {
                    setRepo.deleteSet(set)
                    calcAndSaveWExerciseStatisticUseCase(wExercise)
                    findNavController().popBackStack()
                }
            }
            else -> return false
        }
        // Handled items return true. Unknown ids return false from the else branch, so other
        // providers can handle them.
        return true
    }

// INTERNAL

    private fun fillFragment() {
        // Maps a stored effort of 1 to 5 onto the Effort values. Null, 0 or any other number shows
        // no selection.
        val effort = when (set.effort) {
            1 -> Effort.EFFORT_WARMING
            2 -> Effort.EFFORT_EASY
            3 -> Effort.EFFORT_NORMAL
            4 -> Effort.EFFORT_HARD
            5 -> Effort.EFFORT_LIMIT
            else -> null
        }

        // It reads set rather than the field text, so calling it before the weight text is set
        // still shows the stored values.
        updateWeightAdditionalViews()
        binding.tvWeightTitle.text = String.format(
            getString(R.string.title_weight), UnitHelper.getUnit(resources, set.desiredWeightUnit)
        )
        binding.tvDistanceTitle.text = String.format(
            getString(R.string.title_distance), UnitHelper.getUnit(resources, set.desiredDistanceUnit)
        )
        // Values are shown in the desired units. A null value gives an empty field rather than 0.
        binding.etWeight.setText(set.getWeightOrNull(set.desiredWeightUnit)?.toWLN() ?: "")
        binding.etDistance.setText(set.getDistanceOrNull(set.desiredDistanceUnit)?.toWLN() ?: "")

        updateTimeView()
        binding.etReps.setText(set.reps?.toWLN() ?: "")

        // Only the sections the exercise measures are shown, which matches the listeners that
        // setListeners attaches.
        binding.llWeightSection.isVisible = wExercise.isMeasureWeight
        binding.llDistanceSection.isVisible = wExercise.isMeasureDistance
        binding.llTimeSection.isVisible = wExercise.isMeasureTime
        binding.llRepsSection.isVisible = wExercise.isMeasureReps
        updateCommentSection(set.comment)
        binding.sevEffort.effort = effort

        // Comes last so the stats reflect every value shown above.
        updateStatView()
    }

    private fun updateTimeView() {
        // timeMin is multiplied by 60 and truncated, so 1.5 gives 90, before
        // toDurationAsTime2BySec formats it. A null time gives empty text. Once listeners exist,
        // setting this text fires the tvTime watcher, which refreshes the stats.
        val timeMs = set.timeMin?.times(60f)?.toLong()
        val displayTime = timeMs?.toDurationAsTime2BySec()
        binding.tvTime.text = displayTime ?: ""
    }

    /**
     * Only sets the comment view and leaves set.comment alone; the main action copies the view's
     * text into set when saving.
     */
    internal fun updateCommentSection(comment: String?) {
        binding.cvComment.text = comment
    }

    /**
     * Each field's hint is the global step, and its text is the exercise's own step, if there is
     * one. The (measure, unit) pairs match what handleIncDecClick passes to getStep: weight
     * MEASURE_WEIGHT_METRIC/UNIT_WEIGHT_KG and MEASURE_WEIGHT_IMPERIAL/UNIT_WEIGHT_LB, distance
     * MEASURE_DISTANCE_METRIC/UNIT_DISTANCE_KM and MEASURE_DISTANCE_IMPERIAL/UNIT_DISTANCE_MI, reps
     * MEASURE_REPS, time MEASURE_TIME.
     */
    private fun showChangeStepDialog(thExercise: ThExercise) {
        // Each pair below sets a hint from the global step and, when present, the text from this
        // exercise's individual step.
        val popupBinding = DialogStepsBinding.inflate(layoutInflater)
        // ---- Weight ----------------
        thExerciseRepo.getGlobalStep(MEASURE_WEIGHT_METRIC, UnitHelper.UNIT_WEIGHT_KG).let {
            popupBinding.etWeight.hint = it.toWLN()
        }
        popupBinding.etWeight.applyDecimalFilter(false, 10, 2)
        thExerciseRepo.getIndividualStep(thExercise.id, MEASURE_WEIGHT_METRIC, UnitHelper.UNIT_WEIGHT_KG)?.let {
            popupBinding.etWeight.setText(it.toWLN())
        }

        thExerciseRepo.getGlobalStep(MEASURE_WEIGHT_IMPERIAL, UnitHelper.UNIT_WEIGHT_LB).let {
            popupBinding.etWeightLb.hint = it.toWLN()
        }
        popupBinding.etWeightLb.applyDecimalFilter(false, 10, 2)
        thExerciseRepo.getIndividualStep(thExercise.id, MEASURE_WEIGHT_IMPERIAL, UnitHelper.UNIT_WEIGHT_LB)?.let {
            popupBinding.etWeightLb.setText(it.toWLN())
        }

        // ---- Distance ----------------
        thExerciseRepo.getGlobalStep(MEASURE_DISTANCE_METRIC, UnitHelper.UNIT_DISTANCE_KM).let {
            popupBinding.etDistance.hint = it.toWLN()
        }
        popupBinding.etDistance.applyDecimalFilter(false, 10, 2)
        thExerciseRepo.getIndividualStep(thExercise.id, MEASURE_DISTANCE_METRIC, UnitHelper.UNIT_DISTANCE_KM)?.let {
            popupBinding.etDistance.setText(it.toWLN())
        }

        thExerciseRepo.getGlobalStep(MEASURE_DISTANCE_IMPERIAL, UnitHelper.UNIT_DISTANCE_MI).let {
            popupBinding.etDistanceMi.hint = it.toWLN()
        }
        popupBinding.etDistanceMi.applyDecimalFilter(false, 10, 2)
        thExerciseRepo.getIndividualStep(thExercise.id, MEASURE_DISTANCE_IMPERIAL, UnitHelper.UNIT_DISTANCE_MI)?.let {
            popupBinding.etDistanceMi.setText(it.toWLN())
        }

        // ---- Reps ----------------
        popupBinding.etReps.hint = "1"
        popupBinding.etReps.applyDecimalFilter(false, 10, 2)
        thExerciseRepo.getIndividualStep(thExercise.id, MEASURE_REPS, null)?.let {
            popupBinding.etReps.setText(it.toWLN())
        }
        // ---- Time ----------------
        thExerciseRepo.getGlobalStep(MEASURE_TIME, null).let {
            popupBinding.etTime.hint = it.toWLN()
        }
        thExerciseRepo.getIndividualStep(thExercise.id, MEASURE_TIME, null)?.let {
            popupBinding.etTime.setText(it.toWLN())
        }

        // Cancel discards all edits. Save treats every field the same way: an empty or unparsable
        // field resets that measure's step, a number is saved, and if saving throws, the step is
        // reset instead. The set being edited is not changed; new steps apply on the next plus or
        // minus press through getStep.
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.set_stepSetting_title)
            setView(popupBinding.root)
            setNegativeButton(R.string.action_cancel, null)
            setPositiveButton(R.string.action_save) { _, _ ->
                // weight
                popupBinding.etWeight.floatOrNull().let {
                    if (it == null) thExerciseRepo.resetStep(thExercise.id, MEASURE_WEIGHT_METRIC)
                    else {
                        try {
                            thExerciseRepo.saveStep(thExercise.id, MEASURE_WEIGHT_METRIC, it)
                        } catch (ex: Exception) {
                            thExerciseRepo.resetStep(thExercise.id, MEASURE_WEIGHT_METRIC)
                        }
                    }
                }
                popupBinding.etWeightLb.floatOrNull().let {
                    if (it == null) thExerciseRepo.resetStep(thExercise.id, MEASURE_WEIGHT_IMPERIAL)
                    else {
                        try {
                            thExerciseRepo.saveStep(thExercise.id, MEASURE_WEIGHT_IMPERIAL, it)
                        } catch (ex: Exception) {
                            thExerciseRepo.resetStep(thExercise.id, MEASURE_WEIGHT_IMPERIAL)
                        }
                    }
                }
                // distance
                popupBinding.etDistance.floatOrNull().let {
                    if (it == null) thExerciseRepo.resetStep(thExercise.id, MEASURE_DISTANCE_METRIC)
                    else {
                        try {
                            thExerciseRepo.saveStep(thExercise.id, MEASURE_DISTANCE_METRIC, it)
                        } catch (ex: Exception) {
                            thExerciseRepo.resetStep(thExercise.id, MEASURE_DISTANCE_METRIC)
                        }
                    }
                }
                popupBinding.etDistanceMi.floatOrNull().let {
                    if (it == null) thExerciseRepo.resetStep(thExercise.id, MEASURE_DISTANCE_IMPERIAL)
                    else {
                        try {
                            thExerciseRepo.saveStep(thExercise.id, MEASURE_DISTANCE_IMPERIAL, it)
                        } catch (ex: Exception) {
                            thExerciseRepo.resetStep(thExercise.id, MEASURE_DISTANCE_IMPERIAL)
                        }
                    }
                }

                // reps
                popupBinding.etReps.floatOrNull().let {
                    if (it == null) thExerciseRepo.resetStep(thExercise.id, MEASURE_REPS)
                    else {
                        try {
                            thExerciseRepo.saveStep(thExercise.id, MEASURE_REPS, it)
                        } catch (ex: Exception) {
                            thExerciseRepo.resetStep(thExercise.id, MEASURE_REPS)
                        }
                    }
                }
                // time
                popupBinding.etTime.floatOrNull().let {
                    if (it == null) thExerciseRepo.resetStep(thExercise.id, MEASURE_TIME)
                    else {
                        try {
                            thExerciseRepo.saveStep(thExercise.id, MEASURE_TIME, it)
                        } catch (ex: Exception) {
                            thExerciseRepo.resetStep(thExercise.id, MEASURE_TIME)
                        }
                    }
                }
            }
            show()
        }
    }

    private fun showTimeDialog(tvTime: TextView, subset: WSet) {
        // A null time starts the picker at 0 seconds; 2.5 minutes gives 150.
        val initialSec = ((subset.timeMin ?: 0f) * 60f).toInt()

        // The set and the time view are handed to SetTimeDurationListener, which receives the
        // picker's outcome.
        PickDurationFragment.newInstance(
            1,
            initialSec,
            getString(R.string.msg_time),
            getString(R.string.action_clear),
            SetTimeDurationListener(subset, tvTime)
        ).show(requireActivity().supportFragmentManager, "dlg1")
    }

    /**
     * @param isAdding - true, если подход новый, false - если редактирование
     */
    private fun setListeners(isAdding: Boolean) {
        // Steps the field named by changeValueType once, then reposts itself 200 ms later. It
        // stops when both flags are false or changeValueType is null, so releasing the button ends
        // the loop at the next tick. The long press posts it with no delay, so holding for one
        // second gives about six steps, at 0, 200, 400, 600, 800 and 1000 ms.
        val repeatUpdater: Runnable = object : Runnable {
            override fun run() {
                if (autoIncrement) {
                    when (changeValueType) {
                        ChangeValueType.WEIGHT -> incDecWeight(true)
                        ChangeValueType.TIME -> incDecTime(true)
                        ChangeValueType.DISTANCE -> incDecDistance(true)
                        ChangeValueType.REPS -> incDecReps(true)
                        else -> return
                    }
                } else if (autoDecrement) {
                    when (changeValueType) {
                        ChangeValueType.WEIGHT -> incDecWeight(false)
                        ChangeValueType.TIME -> incDecTime(false)
                        ChangeValueType.DISTANCE -> incDecDistance(false)
                        ChangeValueType.REPS -> incDecReps(false)
                        else -> return
                    }
                } else {
                    return
                }
                repeatUpdateHandler.postDelayed(this, 200L)
            }
        }
        // Shared by every plus and minus button. It only clears the flags and returns false, so
        // the button still runs its normal click and long-click handling.
        val touchListener = View.OnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                autoDecrement = false
                autoIncrement = false
            }
            false
        }

        // Weight, distance, time and reps each get listeners only when the exercise measures them,
        // so a hidden section never writes into set.
        if (wExercise.isMeasureWeight) {
            // Toggles between UNIT_WEIGHT_KG and UNIT_WEIGHT_LB; any other id goes to
            // UNIT_WEIGHT_KG. setText fires the weight watcher, which stores the shown number back
            // in the new unit.
            binding.tvWeightTitle.setOnSafeClickListener {
                // меняем текущую выбранную единицу измерения у подхода и в зависимости от этого заново выводим название и текст веса
                val newUnitId =
                    if (set.desiredWeightUnit == UnitHelper.UNIT_WEIGHT_KG) UnitHelper.UNIT_WEIGHT_LB
                    else UnitHelper.UNIT_WEIGHT_KG
                set.desiredWeightUnit = newUnitId

                // Rebuilds the title with the new unit name, in the same format that fillFragment
                // uses.
                binding.tvWeightTitle.text = String.format(
                    getString(R.string.title_weight),
                    UnitHelper.getUnit(resources, newUnitId)
                )
                // Only when a weight exists, so an empty field stays empty instead of showing a
                // converted 0.
                set.weightKg?.let { binding.etWeight.setText(set.getWeight(newUnitId).toWLN()) }
                if (binding.etWeight.isFocused) {
                    binding.etWeight.setSelection(binding.etWeight.text.length)
                }
            }
            binding.etWeight.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                // Every text change stores the parsed value in the desired unit, including changes
                // from the stepper and the unit toggle. Empty or unparsable text gives null, which
                // clears the weight.
                override fun afterTextChanged(editable: Editable) {
                    set.setWeightInUnit(
                        weightInUnit = binding.etWeight.floatOrNull(),
                        unitId = set.desiredWeightUnit
                    )
                    // The weight line depends on weight, so it is refreshed before the stats.
                    updateWeightAdditionalViews()
                    updateStatView()
                }
            })
            binding.ibIncreaseWeight.setOnClickListener { incDecWeight(true) }
            // Starts the repeat loop at once. Returning false leaves the long press unconsumed.
            binding.ibIncreaseWeight.setOnLongClickListener {
                autoIncrement = true
                changeValueType = ChangeValueType.WEIGHT
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibIncreaseWeight.setOnTouchListener(touchListener)
            binding.ibDecreaseWeight.setOnClickListener { incDecWeight(false) }
            binding.ibDecreaseWeight.setOnLongClickListener {
                autoDecrement = true
                changeValueType = ChangeValueType.WEIGHT
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibDecreaseWeight.setOnTouchListener(touchListener)
        }

        if (wExercise.isMeasureDistance) {
            // The same toggle for distance, between UNIT_DISTANCE_KM and UNIT_DISTANCE_MI; any
            // other id goes to UNIT_DISTANCE_KM.
            binding.tvDistanceTitle.setOnSafeClickListener {
                val newUnitId =
                    if (set.desiredDistanceUnit == UnitHelper.UNIT_DISTANCE_KM) UnitHelper.UNIT_DISTANCE_MI
                    else UnitHelper.UNIT_DISTANCE_KM
                set.desiredDistanceUnit = newUnitId
                binding.tvDistanceTitle.text = String.format(
                    getString(R.string.title_distance),
                    UnitHelper.getUnit(resources, newUnitId)
                )
                // An empty distance stays empty after a unit switch.
                set.distanceM?.let {
                    binding.etDistance.setText(set.getDistance(newUnitId).toWLN())
                }
                if (binding.etDistance.isFocused) {
                    binding.etDistance.setSelection(binding.etDistance.text.length)
                }
            }

            binding.etDistance.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    // Works as the weight watcher does: the parsed text, or null when empty, is
                    // stored in the desired distance unit. Distance has no extra line to refresh.
                    set.setDistanceInUnit(
                        distanceInUnit = binding.etDistance.floatOrNull(),
                        unitId = set.desiredDistanceUnit
                    )
                    updateStatView()
                }
            })
            binding.ibIncreaseDistance.setOnClickListener { incDecDistance(true) }
            binding.ibIncreaseDistance.setOnLongClickListener {
                autoIncrement = true
                changeValueType = ChangeValueType.DISTANCE
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibIncreaseDistance.setOnTouchListener(touchListener)
            binding.ibDecreaseDistance.setOnClickListener { incDecDistance(false) }
            binding.ibDecreaseDistance.setOnLongClickListener {
                autoDecrement = true
                changeValueType = ChangeValueType.DISTANCE
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibDecreaseDistance.setOnTouchListener(touchListener)
        }

        if (wExercise.isMeasureTime) {
            // Opens the stopwatch for this exercise; requestSpentTimeLauncher writes its result
            // into timeMin.
            binding.tvMeasureTime.setOnSafeClickListener {
                requestSpentTimeLauncher.launch(
                    StopwatchTimerActivity.getIntentTimeFix(requireContext(), wExercise.id)
                )
            }
            // updateTimeView and handleIncDecClick both set this text after timeMin has changed,
            // so this watcher only refreshes the stats.
            binding.tvTime.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    updateStatView()
                }
            })
            // Opens the duration picker, seeded from the set's current timeMin.
            binding.tvTime.setOnSafeClickListener { showTimeDialog(binding.tvTime, set) }
            binding.ibIncreaseTime.setOnClickListener { incDecTime(true) }
            binding.ibIncreaseTime.setOnLongClickListener {
                autoIncrement = true
                changeValueType = ChangeValueType.TIME
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibIncreaseTime.setOnTouchListener(touchListener)
            binding.ibDecreaseTime.setOnClickListener { incDecTime(false) }
            binding.ibDecreaseTime.setOnLongClickListener {
                autoDecrement = true
                changeValueType = ChangeValueType.TIME
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibDecreaseTime.setOnTouchListener(touchListener)
        }

        if (wExercise.isMeasureReps) {
            binding.etReps.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    // Reps are stored as a Float, or null for an empty field.
                    set.reps = binding.etReps.floatOrNull()
                    updateStatView()
                }
            })
            binding.ibIncreaseReps.setOnClickListener { incDecReps(true) }
            binding.ibIncreaseReps.setOnLongClickListener {
                autoIncrement = true
                changeValueType = ChangeValueType.REPS
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibIncreaseReps.setOnTouchListener(touchListener)
            binding.ibDecreaseReps.setOnClickListener { incDecReps(false) }
            binding.ibDecreaseReps.setOnLongClickListener {
                autoDecrement = true
                changeValueType = ChangeValueType.REPS
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibDecreaseReps.setOnTouchListener(touchListener)
        }

        binding.ivEffortTooltip.setOnSafeClickListener { view ->
            tooltipManager.showCommonTooltip(view, R.string.set_effort_tooltip, "set_effort")
        }
        // The effort id, or null when cleared, goes straight into set. onSaveInstanceState keeps
        // it across recreation.
        binding.sevEffort.actionListener = SetEffortView.ActionListener { effort ->
            set.effort = effort?.id
        }
        binding.cvComment.actionListener = SetCommentActionListener(binding, this)
        // Both the formula line and the full weight line open the same dialog.
        binding.tvFullWeightFormula.setOnSafeClickListener { showFullWeightFormulaDialog() }
        binding.tvFullWeight.setOnSafeClickListener { showFullWeightFormulaDialog() }
    }

    /**
     * The presets fill koef1 and koef2. The offsets 10 and 20 are given in UNIT_WEIGHT_KG and
     * converted into the displayed unit, since koef2 is edited in desiredWeightUnit. A null
     * coefficient shows an empty field.
     */
    private fun showFullWeightFormulaDialog() {
        // Coefficients are edited only in the dialog fields, and set changes only when OK is
        // pressed.
        val dlgBinding = DialogFullWeightFormulaBinding.inflate(layoutInflater)
        dlgBinding.ivUsePattern1.setOnSafeClickListener {
            dlgBinding.etKoef1.setText("1")
            dlgBinding.etKoef2.setText("0")
        }
        dlgBinding.ivUsePattern2.setOnSafeClickListener {
            dlgBinding.etKoef1.setText("2")
            dlgBinding.etKoef2.setText("0")
        }
        dlgBinding.ivUsePattern3.setOnSafeClickListener {
            dlgBinding.etKoef1.setText("1")
            dlgBinding.etKoef2.setText(UnitHelper.convert(10f, UnitHelper.UNIT_WEIGHT_KG, set.desiredWeightUnit).toWLN())
        }
        dlgBinding.ivUsePattern4.setOnSafeClickListener {
            dlgBinding.etKoef1.setText("2")
            dlgBinding.etKoef2.setText(UnitHelper.convert(20f, UnitHelper.UNIT_WEIGHT_KG, set.desiredWeightUnit).toWLN())
        }

        dlgBinding.etKoef1.applyDecimalFilter(true, 10, 2)
        dlgBinding.etKoef2.applyDecimalFilter(true, 10, 2)

        // A null koef1 shows an empty field. A stored koef1 for which getKoef1Smart returns null
        // shows 0.
        dlgBinding.etKoef1.setText(
            if (set.koef1 == null) ""
            else set.getKoef1Smart()?.toWLN() ?: 0f.toWLN()
        )
        // koef2 is shown converted into desiredWeightUnit, which matches the unit label set below.
        dlgBinding.etKoef2.setText(
            if (set.koef2 == null) ""
            else set.getKoef2InUnit(set.desiredWeightUnit).toWLN()
        )
        dlgBinding.tvUnit.text = UnitHelper.getUnit(resources, set.desiredWeightUnit)

        MaterialAlertDialogBuilder(requireContext()).apply {
            setView(dlgBinding.root)
            setTitle(R.string.set_formula_title)
            setPositiveButton(android.R.string.ok) { _, _ ->
                // можно не проверять корректность данных, т.к. ограничение на ввод уже есть
                set.koef1 = dlgBinding.etKoef1.floatOrDefault(1f)
                set.setKoef2Smart(
                    koefInUnit = dlgBinding.etKoef2.floatOrNull(),
                    unitId = set.desiredWeightUnit
                )
                // Full weight depends on both coefficients, so both derived views are refreshed.
                updateWeightAdditionalViews()
                updateStatView()
            }
            setNegativeButton(R.string.action_cancel, null)
            show()
        }
    }

    /**
     * @param measure - номер измеряемой величины (MEASURE_WEIGHT_METRIC - вес в метрических единицах,
     * MEASURE_WEIGHT_IMPERIAL - вес в других единицах, MEASURE_TIME - время,
     * MEASURE_DISTANCE_METRIC - дистанция в метрических единицах,
     * MEASURE_DISTANCE_IMPERIAL - дистанция в других единицах, MEASURE_REPS - повторения)
     * @param plus - true, если увеличение, false - уменьшение
     */
    private fun handleIncDecClick(tvValue: TextView, measure: Int, plus: Boolean) {
        // clickStep - кол-во кг, мин на которое надо увеличить/уменьшить при нажатии на +/-
        // value - новое значение (после увеличения/уменьшения)
        // currentValue - значение до увеличения/уменьшения, null, если отсутствует
        val clickStep: Float
        // value stays 0 unless a branch below assigns it, so every rejected step ends at 0.
        var value = 0f
        var currentValue: Float?

        // если время или повторения, то не надо приводить к единице измерения
        val unit = when (measure) {
            MEASURE_WEIGHT_METRIC -> {
                currentValue = set.getWeightOrNull(set.desiredWeightUnit)
                UnitHelper.UNIT_WEIGHT_KG
            }
            MEASURE_WEIGHT_IMPERIAL -> {
                currentValue = set.getWeightOrNull(set.desiredWeightUnit)
                UnitHelper.UNIT_WEIGHT_LB
            }
            MEASURE_DISTANCE_METRIC -> {
                currentValue = set.getDistanceOrNull(set.desiredDistanceUnit)
                UnitHelper.UNIT_DISTANCE_KM
            }
            MEASURE_DISTANCE_IMPERIAL -> {
                currentValue = set.getDistanceOrNull(set.desiredDistanceUnit)
                UnitHelper.UNIT_DISTANCE_MI
            }
            MEASURE_TIME -> {
                currentValue = set.timeMin
                null
            }
            MEASURE_REPS -> {
                // Null reps count as 0 here, so minus on an empty field gives 0 and plus gives one
                // step.
                currentValue = if (set.reps == null) 0f else set.getRepsSmart()
                null
            }
            else -> return
        }

        // The !! requires the exercise to have a thExerciseId.
        val thExerciseId: Long = wExercise.thExerciseId!!
        clickStep = thExerciseRepo.getStep(thExerciseId, measure, unit)
        // Steps at or below 0.01 are raised to 0.01, so a zero or negative step still moves the
        // value.
        val clickStepNotZero = if (clickStep > 0.01f) clickStep else 0.01f
        // With no current value, plus sets one step and minus leaves 0.
        if (currentValue == null) {
            if (plus) value = clickStepNotZero
        } else {
            // Weight may be negative, while other values may not. For weight with step 5: 2.5
            // minus gives -2.5, clamped to 0; 0 minus gives 0 again; -10 minus gives -15; -2.5
            // plus would cross zero to 2.5, so the value stays 0. For reps of 1 with step 2, minus
            // gives -1, which is rejected, leaving 0.
            var newValue = currentValue + clickStepNotZero * if (plus) 1 else -1
            if (measure == MEASURE_WEIGHT_METRIC || measure == MEASURE_WEIGHT_IMPERIAL) { // вес вводится +/-
                if (newValue < 0f && currentValue >= 0f) {
                    newValue = 0f // увеличение/уменьшение произошло через 0
                }
                // при переходе с отрицательных значений на положительные останавливаемся на нуле
                if (!(newValue > 0f && currentValue < 0f)) {
                    value = newValue
                }
            } else if (!(newValue < 0f)) {
                // ниже нуля не уменьшаем - в этом случае остается 0
                value = newValue
            }
        }

        // No watcher parses the time text, so timeMin is written here and the text is formatted
        // from value times 60, truncated; 1.25 gives 75. Other fields only get text, and their
        // watchers parse it back into set.
        if (measure == MEASURE_TIME) {
            set.timeMin = value
            tvValue.text = (value * 60).toLong().toDurationAsTime2BySec()
        } else {
            tvValue.text = value.toWLN()
            // Keeps the cursor at the end of a focused field after its text is replaced.
            if (tvValue is EditText && tvValue.isFocused) {
                tvValue.setSelection(tvValue.getText().length)
            }
        }
    }

    /**
     * The extra line appears only when a weight is set. Full weight is shown when it differs from
     * the entered weight. The percent of oneRepMaxKg uses full weight in UNIT_WEIGHT_KG and is
     * truncated, e.g. 87.5 shows as 87. With no messages, the view is hidden.
     */
    private fun updateWeightAdditionalViews() {
        // Rebuilt on every call, using koef1, or 0 when that is null, and koef2 in the displayed
        // unit.
        binding.tvFullWeightFormula.text = getString(
            R.string.set_formula_msg,
            set.getKoef1Smart()?.toWLN() ?: 0f.toWLN(),
            set.getKoef2InUnit(set.desiredWeightUnit).toWLN()
        )
        val tvMsgs = mutableListOf<String>()
        // fullWeight
        set.getFullWeight(set.desiredWeightUnit).let { fullWeight ->
            if (set.weightKg != null) {
                if (set.getWeightOrNull(set.desiredWeightUnit) != fullWeight) {
                    tvMsgs += String.format(getString(R.string.set_fullWeight_msg), fullWeight.toWLN())
                }
                wExercise.oneRepMaxKg?.let {
                    val percents = (set.getFullWeight(UnitHelper.UNIT_WEIGHT_KG) / it * 100).toInt()
                    tvMsgs += getString(R.string.set_1pm_msg, percents)
                }
            }
        }
        if (tvMsgs.isEmpty()) {
            binding.tvFullWeight.isGone = true
        } else {
            binding.tvFullWeight.isVisible = true
            binding.tvFullWeight.text = tvMsgs.joinToString(" • ")
        }
    }

    /**
     * Builds up to six messages: tonnage and 1RM with its percent from weight and reps; intensity
     * from weight and nonzero time; total distance from distance and reps; speed from distance and
     * nonzero time. Each appears only when the exercise measures the needed values and all of them
     * are set. A metric display unit gives ton, kg, km and their per-hour units; any other unit
     * gives lb and mi units.
     */
    private fun updateStatView() {
        val statMsgs = mutableListOf<String>()
        // Tonnage
        if (wExercise.isMeasureWeight) {
            if (set.weightKg != null) {
                if (wExercise.isMeasureReps) {
                    if (set.reps != null) {
                        // Tonnage is requested in tons for a metric weight unit and in lb
                        // otherwise, and the same choice then labels the value.
                        set.getTonnage(
                            if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) UnitHelper.UNIT_WEIGHT_TON
                            else UnitHelper.UNIT_WEIGHT_LB
                        ).let { value ->
                            val unit = if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) UnitHelper.UNIT_WEIGHT_TON
                            else UnitHelper.UNIT_WEIGHT_LB
                            statMsgs += String.format(
                                getString(R.string.msg_tonnageWithValue),
                                UnitHelper.getValWithUnit(resources, value, unit)
                            )
                        }
                    }
                }
            }
        }
        // 1RM
        if (wExercise.isMeasureWeight) {
            if (set.weightKg != null) {
                if (wExercise.isMeasureReps) {
                    if (set.reps != null) {
                        set.get1RM(
                            if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) UnitHelper.UNIT_WEIGHT_KG
                            else UnitHelper.UNIT_WEIGHT_LB
                        ).let { value ->
                            val unit = if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) UnitHelper.UNIT_WEIGHT_KG
                            else UnitHelper.UNIT_WEIGHT_LB
                            // 1RM is listed only when it exceeds the set's own weight in the same
                            // unit, so a value equal to the lifted weight adds no line and no
                            // percent.
                            if (value > set.getWeight(unit)) {
                                statMsgs += String.format(
                                    getString(R.string.msg_1rm),
                                    UnitHelper.getValWithUnit(resources, value, unit)
                                )
                                wExercise.oneRepMaxKg?.let {
                                    // Percent of the stored oneRepMaxKg, with both in kg and
                                    // truncated to an int, as in the weight line's percent.
                                    val percents = (set.get1RM(UnitHelper.UNIT_WEIGHT_KG) / it * 100).toInt()
                                    statMsgs += getString(R.string.set_1pm_msg, percents)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Intensity
        if (wExercise.isMeasureWeight) {
            if (set.weightKg != null) {
                if (wExercise.isMeasureTime) {
                    if (set.timeMin != null) {
                        // A zero time is skipped as well as a null one, so intensity needs a
                        // nonzero duration.
                        if (set.timeMin != 0f) {
                            set.getIntensity(
                                if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) UnitHelper.UNIT_INTENSITY_TON_PER_HOUR
                                else UnitHelper.UNIT_INTENSITY_LB_PER_HOUR
                            ).let { value ->
                                val unit = if (UnitHelper.isMetricUnit(set.desiredWeightUnit))
                                    UnitHelper.UNIT_INTENSITY_TON_PER_HOUR
                                else UnitHelper.UNIT_INTENSITY_LB_PER_HOUR
                                statMsgs += String.format(
                                    getString(R.string.msg_intensity),
                                    UnitHelper.getValWithUnit(resources, value, unit)
                                )
                            }
                        }
                    }
                }
            }
        }

        // TotalDistance
        if (wExercise.isMeasureDistance) {
            if (set.distanceM != null) {
                if (wExercise.isMeasureReps) {
                    // Total distance needs reps as well as distance. Speed below needs a nonzero
                    // time instead.
                    if (set.reps != null) {
                        set.getTotalDistance(
                            if (UnitHelper.isMetricUnit(set.desiredDistanceUnit)) UnitHelper.UNIT_DISTANCE_KM
                            else UnitHelper.UNIT_DISTANCE_MI
                        ).let { value ->
                            val unit = if (UnitHelper.isMetricUnit(set.desiredDistanceUnit)) UnitHelper.UNIT_DISTANCE_KM
                            else UnitHelper.UNIT_DISTANCE_MI
                            statMsgs += String.format(
                                getString(R.string.msg_distanceWithValue),
                                UnitHelper.getValWithUnit(resources, value, unit)
                            )
                        }
                    }
                }
            }
        }
        // Speed
        if (wExercise.isMeasureDistance) {
            if (set.distanceM != null) {
                if (wExercise.isMeasureTime) {
                    if (set.timeMin != null) {
                        if (set.timeMin != 0f) {
                            set.getSpeed(
                                if (UnitHelper.isMetricUnit(set.desiredDistanceUnit)) UnitHelper.UNIT_SPEED_KM_PER_HOUR
                                else UnitHelper.UNIT_SPEED_MI_PER_HOUR
                            ).let { value ->
                                val unit = if (UnitHelper.isMetricUnit(set.desiredDistanceUnit)) UnitHelper.UNIT_SPEED_KM_PER_HOUR
                                else UnitHelper.UNIT_SPEED_MI_PER_HOUR
                                statMsgs += String.format(
                                    getString(R.string.msg_speed),
                                    UnitHelper.getValWithUnit(resources, value, unit)
                                )
                            }
                        }
                    }
                }
            }
        }

        // Shows a dash, not an empty line, when no stat applies.
        if (statMsgs.isEmpty()) {
            binding.tvStat.text = "-"
        } else {
            binding.tvStat.text = statMsgs.joinToString(" • ")
        }
    }

    /**
     * The measure picks the stored step: MEASURE_WEIGHT_METRIC for a metric weight unit,
     * MEASURE_WEIGHT_IMPERIAL otherwise.
     */
    private fun incDecWeight(plus: Boolean) {
        val measure = if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) MEASURE_WEIGHT_METRIC else MEASURE_WEIGHT_IMPERIAL
        handleIncDecClick(binding.etWeight, measure, plus)
    }

    /**
     * The measure picks the stored step: MEASURE_DISTANCE_METRIC for a metric distance unit,
     * MEASURE_DISTANCE_IMPERIAL otherwise.
     */
    private fun incDecDistance(inc: Boolean) {
        val measure = if (UnitHelper.isMetricUnit(set.desiredDistanceUnit)) MEASURE_DISTANCE_METRIC else MEASURE_DISTANCE_IMPERIAL
        handleIncDecClick(binding.etDistance, measure, inc)
    }

    /**
     * Time and reps steps do not depend on a unit, so no measure choice is needed.
     */
    private fun incDecTime(inc: Boolean) {
        handleIncDecClick(binding.tvTime, MEASURE_TIME, inc)
    }

    private fun incDecReps(inc: Boolean) {
        handleIncDecClick(binding.etReps, MEASURE_REPS, inc)
    }

    // INNER CLASSES
    enum class ChangeValueType {
        WEIGHT, DISTANCE, TIME, REPS
    }
}
