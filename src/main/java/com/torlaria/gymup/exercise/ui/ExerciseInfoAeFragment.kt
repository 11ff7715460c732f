/*
 * Lets the user add a new exercise to a program day or a workout, or edit or delete an existing
 * one, based on the navigation arguments entityType and entityId. onCreate works out the owner and
 * the exercise, either a fresh one or one loaded by id. It also restores unsaved dialog values
 * from the saved state and subscribes to the owner's change stream, which only raises a dirty
 * flag. onCreateView calls checkEntity to reload a stale exercise and then fills every section
 * from the exercise object. Dialogs and popups write into the exercise right away, while
 * checkboxes and text fields reach it only through prepareForSaving. The main button then either
 * adds the exercise through the owner or saves it.
 */
package com.torlaria.gymup.exercise.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toWLN
import com.torlaria.app_wear.common.toast
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.calc.model.Calcs
import com.torlaria.gymup.common.model.ExerciseOwnerInterface
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.ui.base.PickColorFragment
import com.torlaria.gymup.common.ui.base.PickDurationFragment
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentExerciseBinding
import com.torlaria.gymup.exercise.model.Exercise
import com.torlaria.gymup.program.model.Day
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager
import com.torlaria.gymup.training.ui.ActiveWorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Allow user to add, edit or delete an exercise
 */
class ExerciseInfoAeFragment : MyFragment() {
    /**
     * entityType is one of the ENTITY_TYPE_* constants; entityId is the owner id for types 1 and
     * 4, the exercise id for 2 and 5, and the parent superset exercise id for 3 and 6.
     */
    private val args: ExerciseInfoAeFragmentArgs by navArgs()

    /**
     * An id of -1 means the exercise is not stored yet; the property stays uninitialized if
     * loading fails in onCreate before assignment, which checkEntity detects.
     */
    lateinit var exercise: Exercise // data model
    /**
     * The day or workout that addExercise and deleteExercise are called on; for stored or superset
     * exercises it is taken from the loaded exercise rather than from entityId.
     */
    private lateinit var abstractOwner: ExerciseOwnerInterface

    /**
     * Raised by the program change stream; checkEntity uses it to reload a stored day exercise
     * before the view is built again.
     */
    private var programChanged = false

    /**
     * Same role as programChanged, but raised by the workout change stream for workout exercises.
     */
    private var workoutChanged = false

    lateinit var binding: FragmentExerciseBinding
    /**
     * Set by every rest dialog and rest popup action; when an existing workout exercise is saved
     * with this set, active workouts are refreshed.
     */
    var isRestEdited = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // owner: 1 - program day, 2 - workout
        try {
            // The superset types load the parent exercise only to borrow its owner and id; the new
            // child exercise gets parentId = parent id and stays unsaved (id -1).
            when (args.entityType) {
                ENTITY_TYPE_DAY -> {
                    abstractOwner = Day(args.entityId)
                    exercise = Exercise(Exercise.OWNER_DAY)
                }
                ENTITY_TYPE_DAY_EXERCISE -> {
                    exercise = Exercise(args.entityId, Exercise.OWNER_DAY)
                    abstractOwner = exercise.abstractOwner
                }
                ENTITY_TYPE_DAY_SUPERSET -> {
                    val parentExercise = Exercise(args.entityId, Exercise.OWNER_DAY)
                    abstractOwner = parentExercise.abstractOwner
                    exercise = Exercise(Exercise.OWNER_DAY).also { it.parentId = parentExercise.id }
                }
                ENTITY_TYPE_WORKOUT -> {
                    abstractOwner = Workout(args.entityId)
                    exercise = Exercise(Exercise.OWNER_WORKOUT)
                }
                ENTITY_TYPE_WORKOUT_EXERCISE -> {
                    exercise = Exercise(args.entityId, Exercise.OWNER_WORKOUT)
                    abstractOwner = exercise.abstractOwner
                }
                ENTITY_TYPE_WORKOUT_SUPERSET -> {
                    val parentExercise = Exercise(args.entityId, Exercise.OWNER_WORKOUT)
                    abstractOwner = parentExercise.abstractOwner
                    exercise = Exercise(Exercise.OWNER_WORKOUT).also { it.parentId = parentExercise.id }
                }
            }
        } catch (e: NoEntityException) {
            // When the lookup throws before exercise is assigned, no change listener is registered
            // and checkEntity later returns false, so onCreateView pops the screen.
            return
        }

        // A new exercise starts out measuring weight and reps; the catalog picker opens right away
        // only on first creation, not when the fragment is recreated.
        if (exercise.id == -1L) {
            // set default parameters for measures
            exercise.isMeasureWeight = true
            exercise.isMeasureDistance = false
            exercise.isMeasureTime = false
            exercise.isMeasureReps = true

            if (savedInstanceState == null) {
                navigateToSelectExerciseScreen()
            }
        }

        // Only these fields go into the bundle in onSaveInstanceState, because dialogs write them
        // into the exercise object and they would otherwise be lost before saving.
        if (savedInstanceState != null) {
            // -1 means no catalog exercise was chosen, so setThExercise is skipped and the catalog
            // section stays empty.
            val id = savedInstanceState.getLong("thExerciseId", -1)
            if (id != -1L) exercise.setThExercise(id)

            // The -1 fallback matches the "not set" value that updateRestSection and
            // updateVisualLabel show as an empty label.
            exercise.restAfterWarming = savedInstanceState.getInt("restAfterWarming", -1)
            exercise.restAfterWorking = savedInstanceState.getInt("restAfterWorking", -1)
            exercise.restAfterExercise = savedInstanceState.getInt("restAfterExercise", -1)
            val newExerciseColor = savedInstanceState.getInt("color", -1)
            exercise.color = newExerciseColor
        }

        // Each change event only flags the exercise as stale; the reload itself is deferred to
        // checkEntity so it happens once, when the view is recreated.
        when (exercise.owner) {
            Exercise.OWNER_DAY -> {
                app.programRepo.listenProgramChange()
                    .programChangeFilter(this)
                    .onEach {
                        programChanged = true
                    }
                    .launchIn(lifecycleScope)
            }
            Exercise.OWNER_WORKOUT -> {
                WorkoutManager.listenWorkoutChange()
                    .workoutChangeFilter(this)
                    .onEach {
                        workoutChanged = true
                    }
                    .launchIn(lifecycleScope)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Covers both a failed load in onCreate and a failed reload after a change; the fragment
        // leaves instead of showing an empty form.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentExerciseBinding.inflate(layoutInflater)

        updateThExerciseSection()

        updateMeasuresSection()

        // Rest times are edited only on root exercises, so the section is hidden first and shown
        // for those alone; day exercises also get an automatic-rest hint in their empty fields.
        binding.incRest.root.visibility = View.GONE
        if (exercise.isRoot) {
            binding.incRest.root.visibility = View.VISIBLE
            if (exercise.owner == Exercise.OWNER_DAY) {
                binding.incRest.tvRestAfterWarming.setHint(R.string.exercise_restAuto_hint)
                binding.incRest.tvRestAfterWorking.setHint(R.string.exercise_restAuto_hint)
                binding.incRest.tvRestAfterExercise.setHint(R.string.exercise_restAuto_hint)
                binding.etOneRepMax.setHint(R.string.exercise_restAuto_hint)
            }
        }
        updateRestSection()

        if (exercise.rule != null) binding.etStrategy.setText(exercise.rule)

        updateOneRepMaxSection(false)

        updateVisualLabel()

        binding.etOneRepMax.applyDecimalFilter(false, 10, 2)

        // The same button serves both modes; only its label differs here, and the actual
        // add-or-save choice is made from isAdding.
        binding.btnMainAction.setText(
            if (exercise.id == -1L) R.string.action_add else R.string.action_save
        )

        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true)

        // isAdding is captured once here, so the main button keeps its add behaviour for this view
        // even if the exercise id changes later.
        setListeners(isAdding = exercise.id == -1L)

        if (exercise.isInsideSuperset) {
            setToolbarSubTitle(getString(R.string.exercise_inSuperset_title))
        }

        return binding.root
    }

    /**
     * Returns false if the exercise was never loaded or a reload throws; otherwise it rebuilds a
     * stored exercise and its owner from storage when the matching flag is set, and clears that
     * flag. New exercises (id -1) are never reloaded, so their in-memory edits survive.
     */
    private fun checkEntity(): Boolean {
        if (!::exercise.isInitialized) return false

        try {
            when (exercise.owner) {
                Exercise.OWNER_DAY -> {
                    if (programChanged && exercise.id != -1L) {
                        programChanged = false
                        exercise = Exercise(exercise.id, Exercise.OWNER_DAY)
                        abstractOwner = exercise.abstractOwner
                    }
                }
                Exercise.OWNER_WORKOUT -> {
                    if (workoutChanged && exercise.id != -1L) {
                        workoutChanged = false
                        exercise = Exercise(exercise.id, Exercise.OWNER_WORKOUT)
                        abstractOwner = exercise.abstractOwner
                    }
                }
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * Keys here must match the ones read back in onCreate; values with -1 are saved as they are
     * and restored as "not set".
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putLong("thExerciseId", exercise.thExerciseId)

        savedInstanceState.putInt("restAfterWarming", exercise.restAfterWarming)
        savedInstanceState.putInt("restAfterWorking", exercise.restAfterWorking)
        savedInstanceState.putInt("restAfterExercise", exercise.restAfterExercise)

        savedInstanceState.putInt("color", exercise.color)
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Sets click listeners for the views.
     */
    private fun setListeners(isAdding: Boolean) {
        // A new exercise reopens the catalog picker, while a stored exercise opens the details
        // screen of its catalog entry.
        binding.llThExerciseSection.setOnClickListener {
            if (exercise.id == -1L) {
                navigateToSelectExerciseScreen()
            } else {
                val action = ExerciseInfoAeFragmentDirections
                    .actionExerciseInfoAeFragmentToThExerciseFragment(exercise.thExerciseId, false)
                findNavController().navigateSafe(action)
            }
        }
        // Passes the current catalog id so the picker can preselect it; the result is handled by
        // the listener that navigateToSelectExerciseScreen registers.
        binding.ibChooseAnother.setOnClickListener {
            navigateToSelectExerciseScreen(exercise.thExerciseId)
        }

        binding.ivStrategyTooltip.setOnClickListener { v ->
            TooltipManager.showCommonTooltip(act, v,
                R.string.exercise_strategy_tooltip, "exercise_strategy")
        }
        // Opens the comment editor with the current strategy text and the catalog id, and writes
        // the returned text back into the strategy field.
        binding.tvChooseStrategy.setOnClickListener {
            val action = ExerciseInfoAeFragmentDirections
                .actionExerciseInfoAeFragmentToCommentFragment(
                    binding.etStrategy.text.toString(),
                    10,
                    exercise.thExerciseId)
            findNavController().navigateSafe(action)

            // The listener is registered again on every click; a new registration for the same key
            // replaces the previous one, so only one stays active.
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                val result = bundle.getString("resultComment")
                binding.etStrategy.setText(result)
            }
        }

        binding.incRest.ivRestTooltip.setOnClickListener { v ->
            TooltipManager.showCommonTooltip(act, v, R.string.exercise_rest_tooltip, "exercise_rest")
        }
        // The dialog starts at the stored value, or at the global restTime1 when unset (-1);
        // picking stores seconds, clearing stores -1, and both redraw the labels and mark the rest
        // as edited.
        binding.incRest.llRestAfterWarming.setOnClickListener {
            val seconds = exercise.restAfterWarming
            val d = PickDurationFragment.newInstance(
                2,
                if (seconds == -1) PrefManager.get().restTime1 else seconds,
                getString(R.string.exercise_warmupRest_title),
                getString(R.string.action_clear),
                object : PickDurationFragment.DurationListener {
                    override fun onPicked(seconds: Int) {
                        exercise.restAfterWarming = seconds
                        updateRestSection()
                        isRestEdited = true
                    }

                    override fun onCleared() {
                        exercise.restAfterWarming = -1
                        updateRestSection()
                        isRestEdited = true
                    }
                })
            d.show(act.supportFragmentManager, "dlg1")
        }
        // Same flow as the warm-up rest, with the global restTime2 as the starting value when the
        // working rest is unset.
        binding.incRest.llRestAfterWorking.setOnClickListener {
            val seconds = exercise.restAfterWorking
            val d = PickDurationFragment.newInstance(
                2,
                if (seconds == -1) PrefManager.get().restTime2 else seconds,
                getString(R.string.exercise_workingRest_title),
                getString(R.string.action_clear),
                object : PickDurationFragment.DurationListener {
                    override fun onPicked(seconds: Int) {
                        exercise.restAfterWorking = seconds
                        updateRestSection()
                        isRestEdited = true
                    }

                    override fun onCleared() {
                        exercise.restAfterWorking = -1
                        updateRestSection()
                        isRestEdited = true
                    }
                })
            d.show(act.supportFragmentManager, "dlg1")
        }
        // Same flow again for the rest after the whole exercise, with restTime3 as the default.
        binding.incRest.llRestAfterExercise.setOnClickListener {
            val seconds = exercise.restAfterExercise
            val d = PickDurationFragment.newInstance(
                2,
                if (seconds == -1) PrefManager.get().restTime3 else seconds,
                getString(R.string.exercise_rest_title),
                getString(R.string.action_clear),
                object : PickDurationFragment.DurationListener {
                    override fun onPicked(seconds: Int) {
                        exercise.restAfterExercise = seconds
                        updateRestSection()
                        isRestEdited = true
                    }

                    override fun onCleared() {
                        exercise.restAfterExercise = -1
                        updateRestSection()
                        isRestEdited = true
                    }
                })
            d.show(act.supportFragmentManager, "dlg1")
        }
        // Bulk actions for all three rest values are in showRestPopupMenu.
        binding.incRest.ibRestTimesMore.setOnClickListener { showRestPopupMenu() }

        binding.ivMeasuresTooltip.setOnClickListener { v ->
            TooltipManager.showCommonTooltip(act, v, R.string.exercise_measures_tooltip, "exercise_measures")
        }
        // Only the weight measure affects the one-rep-max section, so this is the only checkbox
        // that animates it in or out.
        binding.cbMeasureWeight.setOnClickListener { updateOneRepMaxSection(true) }

        binding.ivOneRepMaxTooltip.setOnClickListener { v ->
            TooltipManager.showCommonTooltip(
                act,
                v,
                R.string.exercise_oneRepMax_tooltip,
                "exercise_oneRepMax"
            )
        }
        binding.ibOneRepMaxMore.setOnClickListener { showOrmPopupMenu() }

        binding.ivVisualLabelTooltip.setOnClickListener { v ->
            TooltipManager.showCommonTooltip(
                act,
                v,
                R.string.exercise_visualLabel_tooltip,
                "exercise_visualLabel"
            )
        }
        // The color is written into the exercise immediately; clearing sets -1, which
        // updateVisualLabel shows as an empty label.
        binding.tvVisualLabel.setOnClickListener {
            val listener = object : PickColorFragment.ColorListener {
                override fun onPicked(color: Int) {
                    exercise.color = color
                    updateVisualLabel()
                }

                override fun onCleared() {
                    exercise.color = -1
                    updateVisualLabel()
                }
            }
            val fragment = PickColorFragment.newInstance(exercise.color, listener)
            fragment.show(act.supportFragmentManager, "dlg1")
        }

        // A save needs a chosen catalog exercise and at least one checked measure; only after that
        // check are the view values copied into the exercise.
        binding.btnMainAction.setOnClickListener {
            if ((exercise.thExerciseId == -1L) || !isMeasuresFilled()) {
                toast(R.string.error_fillFields)
            } else {
                prepareForSaving()

                if (isAdding) {
                    abstractOwner.addExercise(exercise)
                    // The id sent back is the one the exercise holds after addExercise returns,
                    // under EXTRA_REQUEST_KEY_ADD_EXERCISE for the screen that opened this one.
                    setFragmentResult(EXTRA_REQUEST_KEY_ADD_EXERCISE, bundleOf(
                        EXTRA_RESULT_ADD_EXERCISE_ID to exercise.id
                    ))
                } else {
                    exercise.save()
                    // Active workouts are refreshed only when a rest value changed and the owner
                    // is a workout; day exercises never trigger it.
                    if (isRestEdited && abstractOwner is Workout) {
                        ActiveWorkoutManager.updateAllAsync()
                    }
                }

                findNavController().popBackStack()
            }
        }
    }

    /**
     * Reads the checkboxes rather than the exercise flags, because prepareForSaving has not yet
     * copied them when this check runs.
     */
    private fun isMeasuresFilled() =
        binding.cbMeasureWeight.isChecked || binding.cbMeasureDistance.isChecked ||
                binding.cbMeasureTime.isChecked || binding.cbMeasureReps.isChecked

    /**
     * When weight is checked, the field is refilled from the exercise (empty for -1, otherwise
     * formatted by toWLN) and the section is shown. When it is unchecked, the section is hidden.
     * The early returns stop the expand or collapse animation from replaying when the section is
     * already in that state.
     */
    private fun updateOneRepMaxSection(isAnimate: Boolean) {
        if (binding.cbMeasureWeight.isChecked) {
            binding.etOneRepMax.setText(if (exercise.oneRepMax == -1f) "" else exercise.oneRepMax.toWLN())

            if (binding.llOneRepMaxSection.visibility == View.VISIBLE) return

            if (isAnimate) MyLib.expand(binding.llOneRepMaxSection)
            else binding.llOneRepMaxSection.visibility = View.VISIBLE
        } else {
            if (binding.llOneRepMaxSection.visibility == View.GONE) return

            if (isAnimate) MyLib.collapse(binding.llOneRepMaxSection)
            else binding.llOneRepMaxSection.visibility = View.GONE
        }
    }

    /**
     * Shows details of the selected thExercise.
     */
    private fun updateThExerciseSection() {
        // Nothing is shown until a catalog exercise is chosen (thExerciseId -1).
        if (exercise.thExerciseId == -1L) return

        val thEx = exercise.thExercise
        binding.ivImage.setImageDrawable(thEx.getBestThumb())
        binding.tvName.text = thEx.getBestName()
        binding.tvMainInfo.text = thEx.getMainInfo(true)
        // The comment view is hidden first and shown again only when the catalog entry has a
        // comment, so a stale comment from an earlier choice does not remain.
        binding.tvComment.visibility = View.GONE
        if (thEx.comment != null) {
            binding.tvComment.visibility = View.VISIBLE
            binding.tvComment.text = thEx.comment
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.fragment_exercise, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Deleting and turning into a superset need a stored exercise, and the superset action
        // also needs a root one. The superset FAQ shows only while adding, until the user picks
        // "don't remind".
        menu.findItem(R.id.menu_delete).isVisible = exercise.id != -1L

        menu.findItem(R.id.menu_transformToSuperset).isVisible = exercise.id != -1L && exercise.isRoot

        menu.findItem(R.id.menu_supersetFaq).isVisible = (exercise.id == -1L && !PrefManager.get().getBoolean(
            "isSupersetHintUnderstood",
            false
        ))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_delete -> {
                // Deletion runs only inside the confirmation callback; workout owners also refresh
                // active workouts before the screen closes.
                act.showDeleteDialog {
                    abstractOwner.deleteExercise(exercise)

                    if (abstractOwner is Workout) ActiveWorkoutManager.updateAllAsync()

                    findNavController().popBackStack()
                }
                return true
            }
            // This branch falls through to the super call, so its return value comes from the base
            // class rather than true.
            R.id.menu_supersetFaq -> showSupersetHintDialog()
            R.id.menu_transformToSuperset -> {
                // The new parent takes the exercise's order number and rest times so that the
                // superset takes its place. It is added to the owner before parentId is set, so
                // that superset.id is available. The exercise then moves under it with an order
                // number equal to the current time in milliseconds and is saved.
                val superset = Exercise().also {
                    it.hasChild = true
                    it.orderNum = exercise.orderNum
                    it.restAfterWarming = exercise.restAfterWarming
                    it.restAfterWorking = exercise.restAfterWorking
                    it.restAfterExercise = exercise.restAfterExercise
                }
                abstractOwner.addExercise(superset)
                exercise.parentId = superset.id
                exercise.orderNum = System.currentTimeMillis()
                exercise.save()

                findNavController().popBackStack()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Overwrites the checkboxes from the exercise flags; after a catalog pick this shows the
     * measures set by calcOptimalMeasures and replaces any unsaved checkbox changes.
     */
    private fun updateMeasuresSection() {
        binding.cbMeasureWeight.isChecked = exercise.isMeasureWeight
        binding.cbMeasureDistance.isChecked = exercise.isMeasureDistance
        binding.cbMeasureTime.isChecked = exercise.isMeasureTime
        binding.cbMeasureReps.isChecked = exercise.isMeasureReps
    }

    private fun showRestPopupMenu() {
        // The clear item's label depends on the owner; the rest values are then changed directly
        // on the exercise and shown through updateRestSection.
        val popupMenu = PopupMenu(act, binding.incRest.ibRestTimesMore, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_rest)
        popupMenu.menu.findItem(R.id.menu_clear).title = if (exercise.owner == Exercise.OWNER_DAY) {
            getString(R.string.exercise_clearV1_action)
        } else {
            getString(R.string.exercise_clearV2_action)
        }

        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                // Clearing sets all three rest values to -1. For workouts with automatic rest
                // calculation turned on, a long hint is shown as well.
                R.id.menu_clear -> {
                    exercise.restAfterWarming = -1
                    exercise.restAfterWorking = -1
                    exercise.restAfterExercise = -1
                    updateRestSection()
                    isRestEdited = true

                    if (exercise.owner == Exercise.OWNER_WORKOUT && PrefManager.get().isAutoCalcRestTime) {
                        toastLong(R.string.exercise_disableRestCalculating_hint)
                    }
                    true
                }
                // Copies the global rest times restTime1, restTime2 and restTime3 into the
                // exercise.
                R.id.menu_setGlobal -> {
                    exercise.restAfterWarming = PrefManager.get().restTime1
                    exercise.restAfterWorking = PrefManager.get().restTime2
                    exercise.restAfterExercise = PrefManager.get().restTime3
                    updateRestSection()
                    isRestEdited = true
                    true
                }
                R.id.menu_setPrevious -> {
                    // prepareForSaving runs first so the lookup sees the current checkboxes and
                    // text. This also commits the typed one-rep max and strategy into the
                    // exercise. If no earlier performance is found, only the toast appears.
                    prepareForSaving()
                    WorkoutManager.getLastSameExercise(exercise)?.let { templateEx ->
                        exercise.restAfterWarming = templateEx.restAfterWarming
                        exercise.restAfterWorking = templateEx.restAfterWorking
                        exercise.restAfterExercise = templateEx.restAfterExercise
                        updateRestSection()
                        isRestEdited = true
                    } ?: toast(R.string.exercise_noPerforming_error)
                    true
                }

                else -> false
            }
        }
        popupMenu.show()
    }

    private fun showOrmPopupMenu() {
        val popupMenu = PopupMenu(act, binding.ibOneRepMaxMore, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_orm)
        popupMenu.menu.findItem(R.id.menu_clear).title =
            if (exercise.owner == Exercise.OWNER_DAY) {
                getString(R.string.exercise_clearV1_action)
            } else {
                getString(R.string.exercise_clearV3_action)
            }

        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            return@setOnMenuItemClickListener when (item.itemId) {
                // Opens the calculator on the rep-max calculation; this menu writes nothing into
                // the exercise.
                R.id.menu_calc -> {
                    val action = ExerciseInfoAeFragmentDirections
                            .actionExerciseInfoAeFragmentToCalcFragment(calculationId = Calcs.CALC_REP_MAX)
                    findNavController().navigateSafe(action)
                    true
                }
                R.id.menu_clear -> {
                    // -1 means no one-rep max; updateOneRepMaxSection then shows an empty field.
                    exercise.oneRepMax = -1.0f
                    updateOneRepMaxSection(false)
                    if (exercise.owner == Exercise.OWNER_WORKOUT && PrefManager.get().isAutoCalcOneRepMax) {
                        toastLong(R.string.exercise_disableRestCalculating_hint)
                    }
                    true
                }
                R.id.menu_setPrevious -> {
                    // As in the rest popup, the current form values are committed first so the
                    // lookup can find the same exercise; it copies only oneRepMax.
                    prepareForSaving()
                    WorkoutManager.getLastSameExercise(exercise)?.let { templateEx ->
                        exercise.oneRepMax = templateEx.oneRepMax
                        updateOneRepMaxSection(false)
                    } ?: toast(R.string.exercise_noPerforming_error)
                true
                }
                else -> false
            }
        }
        popupMenu.show()
    }

    /**
     * Each value in seconds is formatted by DateUtils, and -1 shows as empty text so the field's
     * hint stays visible.
     */
    private fun updateRestSection() {
        binding.incRest.tvRestAfterWarming.text =
            when (exercise.restAfterWarming) {
                -1 -> ""
                else -> DateUtils.getSmartFormattedTime(exercise.restAfterWarming)
            }
        binding.incRest.tvRestAfterWorking.text =
            when (exercise.restAfterWorking) {
                -1 -> ""
                else -> DateUtils.getSmartFormattedTime(exercise.restAfterWorking)
            }
        binding.incRest.tvRestAfterExercise.text =
            when (exercise.restAfterExercise) {
                -1 -> ""
                else -> DateUtils.getSmartFormattedTime(exercise.restAfterExercise)
            }
    }

    /**
     * Opens the catalog picker, preselecting destThExerciseId or -1 for none. The result comes
     * back under "requestKeyThExerciseId". It sets the catalog exercise and recomputes measures,
     * and workout exercises also recompute parameters. Then every section that depends on those
     * values is redrawn.
     */
    private fun navigateToSelectExerciseScreen(destThExerciseId: Long? = null) {
        val action = ExerciseInfoAeFragmentDirections
            .actionExerciseInfoAeFragmentToThExercisesFragment(
                selectedExerciseId = destThExerciseId ?: -1,
                userSelection = true
            )
        findNavController().navigateSafe(action)

        setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
            val resultId = bundle.getLong("resultThExerciseId")
            exercise.setThExercise(resultId)
            exercise.calcOptimalMeasures()

            if (exercise.owner == Exercise.OWNER_WORKOUT) exercise.calcParamsIfNecessary()

            updateThExerciseSection()
            updateRestSection()
            updateMeasuresSection()
            updateOneRepMaxSection(false)
        }
    }

    /**
     * Copies the form into the exercise before saving or a lookup. A one-rep-max text that cannot
     * be parsed stores -1; for example "" gives -1 and "82.5" gives 82.5.
     */
    private fun prepareForSaving() {
        exercise.isMeasureWeight = binding.cbMeasureWeight.isChecked
        exercise.isMeasureDistance = binding.cbMeasureDistance.isChecked
        exercise.isMeasureTime = binding.cbMeasureTime.isChecked
        exercise.isMeasureReps = binding.cbMeasureReps.isChecked
        exercise.rule = binding.etStrategy.text.toString()
        try {
            exercise.oneRepMax = binding.etOneRepMax.text.toString().toFloat()
        } catch (e: Exception) {
            exercise.oneRepMax = -1.0f
        }
    }

    /**
     * "Got it, don't remind" stores the preference that onPrepareOptionsMenu checks, which hides
     * the FAQ item from then on; OK changes nothing.
     */
    private fun showSupersetHintDialog() {
        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.exercise_supersetHint_title)
            .setMessage(R.string.exercise_supersetHint_msg)
            .setNegativeButton(R.string.action_gotItDontRemind) { _, _ ->
                PrefManager.get().save("isSupersetHintUnderstood", true)
            }
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    /**
     * -1 means no color and shows an empty label; any other value is drawn as a colored dot.
     */
    fun updateVisualLabel() {
        binding.tvVisualLabel.text = if (exercise.color == -1) "" else MyLib.getColoredDot(exercise.color)
    }

    companion object {
        /**
         * Values of entityType in the navigation arguments: 1–3 attach to a program day, 4–6 to a
         * workout.
         */
        const val ENTITY_TYPE_DAY = 1
        const val ENTITY_TYPE_DAY_EXERCISE = 2
        const val ENTITY_TYPE_DAY_SUPERSET = 3

        const val ENTITY_TYPE_WORKOUT = 4
        const val ENTITY_TYPE_WORKOUT_EXERCISE = 5
        const val ENTITY_TYPE_WORKOUT_SUPERSET = 6

        /**
         * The request key and bundle key under which the id of a newly added exercise is returned.
         */
        const val EXTRA_REQUEST_KEY_ADD_EXERCISE = "requestKeyAddExercise"
        const val EXTRA_RESULT_ADD_EXERCISE_ID = "resultAddExerciseId"
    }
}
