/*
 * Edits one workout set, either a new one (blank, or prefilled from a pattern set) or an existing
 * one loaded by the id in the navigation arguments. onCreate resolves the exercise, set and
 * pattern entities and starts watching workout changes. onCreateView re-checks the entity, fills
 * the views from the set, and only then attaches listeners, so the initial fill does not run
 * through the text watchers. After that, every typed edit, plus/minus tap, dialog result or
 * stopwatch result writes into the in-memory set and refreshes the derived statistics text.
 * Nothing is stored until the main button adds or saves the set, or the delete menu item removes
 * it.
 */
package com.torlaria.gymup.training.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.torlaria.app_wear.common.UnitHelper
import com.torlaria.app_wear.common.toWLN
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.ui.base.PickDurationFragment
import com.torlaria.gymup.common.ui.base.activity.My2Activity
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.view.MySwitcher
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentSetBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.timer.ui.stopwatch.StopwatchTimerActivity
import com.torlaria.gymup.training.model.Set
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.model.WorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Every handler below mutates the single set object held here; the exercise decides which input
 * sections exist and how many listeners get attached.
 */
class SetFragment : MyFragment() {
    /**
     * Assigned in onCreateView only after checkEntity succeeds, so code that touches views must
     * run after that point.
     */
    private lateinit var binding: FragmentSetBinding

    /**
     * An id of -1 in any of the three id arguments means it is absent; weightUnit and distanceUnit
     * supply the starting desired units.
     */
    private val args: SetFragmentArgs by navArgs()
    /**
     * First built from the wExerciseId argument, then replaced by the set's owner whenever a set
     * id is given, so an existing set always uses its real owner.
     */
    private lateinit var wExercise: WExercise
    /**
     * Stays uninitialized when loading throws NoEntityException; checkEntity detects that and the
     * screen closes.
     */
    internal lateinit var set: Set
    /**
     * When a pattern is given for a new set, this and set end up as the same object.
     */
    private var patternSet: Set? = null
    /** изменились ли данные тренировки(редактировании тренировки)?  */
    private var workoutChanged = false

    /**
     * While either flag is true, the repeat runnable keeps stepping the value chosen by
     * changeValueType every 200 ms; the shared touch listener clears both on release or cancel.
     */
    private var autoIncrement = false
    private var autoDecrement = false
    /**
     * Bound to the main looper, so the repeated steps run on the UI thread and can change views
     * directly.
     */
    private val repeatUpdateHandler = Handler(Looper.getMainLooper())
    /**
     * Stays -1 until the first long press; for any value outside 1 to 4 the runnable returns
     * without rescheduling.
     */
    private var changeValueType = -1 // 1Weight 2Distance 3Time 4Reps

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: the exercise taken from its own argument is overwritten by the loaded
        // set's owner, and the pattern is loaded last.
        try {
            // initialize wExercise
            if (args.wExerciseId != -1L) {
                wExercise = WExercise(args.wExerciseId)
            }
            // initialize set
            if (args.setId != -1L) {
                set = Set(args.setId)
                wExercise = set.owner
            }
            // initialize patternSet
            if (args.patternSetId != -1L) {
                patternSet = Set(args.patternSetId)
            }
        } catch (e: NoEntityException) {
            // If loading fails, set may stay uninitialized and the workout listener below is never
            // started; onCreateView sees this through checkEntity and pops the back stack.
            return  // & checkEntity()
        }

        // Only for a new set: either a blank Set, or the pattern with _id and wExerciseId cleared
        // to -1 so the screen treats it as unsaved (Add label, delete item hidden).
        if (args.setId == -1L) {
            if (patternSet == null) {
                set = Set()
            } else {
                // Plain assignment, so the pattern instance itself is edited from here on; no copy
                // is made.
                set = patternSet!!
                set._id = -1L
                set.wExerciseId = -1L
                // set comment = null if this is not needed migration
                if (!PrefManager.get().getBoolean("isMigrateSetComment", false)) {
                    set.comment = null
                }
            }
        }

        // init desired units
        set.desiredWeightUnit = args.weightUnit
        set.desiredDistanceUnit = args.distanceUnit

        // Saved state replaces the argument units and restores effort, with -1 for any missing
        // key.
        savedInstanceState?.let {
            // restore entity
            set.effort = savedInstanceState.getInt("effort", -1)
            set.desiredWeightUnit = savedInstanceState.getInt("desiredWeightUnit", -1)
            set.desiredDistanceUnit = savedInstanceState.getInt("desiredDistanceUnit", -1)
        }

        // begin listen workout changes
        WorkoutManager.listenWorkoutChange()
            .filter { it == wExercise.workoutId }
            .onEach { workoutChanged = true }
            .launchIn(lifecycleScope)
    }

    /**
     * Returns null right after popping the back stack when checkEntity fails, so no view is built
     * for a missing set.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentSetBinding.inflate(layoutInflater)

        // Filling runs before setListeners, so the setText calls inside fillFragment do not
        // trigger the watchers that would rewrite the set.
        fillFragment()

        // The label depends only on the set id: -1 shows Add, any other id shows Save.
        binding.btnMainAction.setText(
            if (set._id == -1L) {
                R.string.action_add
            } else {
                R.string.action_save
            }
        )

        applyDecimalFilter(binding.etWeight, true, 10, 2)
        applyDecimalFilter(binding.etDistance, false, 10, 2)
        applyDecimalFilter(binding.etReps, false, 10, 2)
        // The adding mode is fixed here from the id being -1; the main button later picks addSet
        // or save from it.
        setListeners(set._id == -1L)
        setHasOptionsMenu(true)
        setToolbarSubTitle(wExercise.thExercise.bestName)
        return binding.root
    }

    /**
     * Returns false when onCreate could not initialize set. If the workout changed meanwhile, the
     * set is reloaded by its id together with its owner, which replaces any unsaved in-memory
     * edits; a reload that throws NoEntityException also returns false. The flag is cleared before
     * reloading, so one batch of changes causes at most one reload.
     */
    private fun checkEntity(): Boolean {
        if (!::set.isInitialized) return false
        if (workoutChanged) {
            workoutChanged = false
            try {
                val setId = set._id
                set = Set(setId)
                wExercise = set.owner
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    /**
     * Only effort and the two chosen units go into the bundle; onCreate reads them back under the
     * same keys with -1 as default.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // save entity
        savedInstanceState.putInt("effort", set.effort)
        savedInstanceState.putInt("desiredWeightUnit", set.desiredWeightUnit)
        savedInstanceState.putInt("desiredDistanceUnit", set.desiredDistanceUnit)
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Handles the stopwatch result started from tvMeasureTime. It is used only for RESULT_OK,
     * REQUEST_CUSTOM_TIMER, a non-null intent and an exercise that measures time; a missing or
     * negative elapsedTime is ignored. The value is divided by 60 before storing, e.g. 90 becomes
     * 1.5, which updateTimeView multiplies back to 90 for formatting.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intentIn: Intent?) {
        super.onActivityResult(requestCode, resultCode, intentIn)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CUSTOM_TIMER && intentIn != null) {
            if (wExercise.isMeasureTime) {
                val t = intentIn.getLongExtra("elapsedTime", -1)
                if (t >= 0) {
                    set.time = (t / 60f) // to minutes
                    updateTimeView()
                }
            }
        }
    }

    /** обновить секцию комментария  */
    internal fun updateCommentSection(comment: String?) {
        // Null shows as empty text, and the menu button that offers clearing is hidden whenever
        // there is no comment.
        binding.incComment.etComment.setText(comment ?: "")
        binding.incComment.ibCommentMenu.visibility = if (comment.isNullOrEmpty()) GONE else VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_set, menu)
    }

    /**
     * Delete is hidden whenever the set has no exercise id, which holds for a blank new set and
     * for a pattern whose wExerciseId was cleared.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val deleteItem = menu.findItem(R.id.menu_delete)
        // not display menu items in new set mode
        deleteItem.isVisible = set.wExerciseId != -1L
    }

    /**
     * Both handled items still fall through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_changeStep -> {
                val th_exercise = wExercise.thExercise
                showChangeStepDialog(th_exercise)
            }
            R.id.menu_delete ->

                act.showDeleteDialog {
                    set.owner.deleteSet(set)
                    findNavController().popBackStack()
                }
        }

        return super.onOptionsItemSelected(item)
    }

    /** заполнить данными контент фрагмента  */
    private fun fillFragment() {
        updateWeightAdditionalViews()
        // Titles include the unit name for the current desired units; the title click handlers
        // below rebuild them the same way after a toggle.
        binding.tvWeightTitle.text = String.format(getString(R.string.title_weight), UnitHelper.getUnit(act, set.desiredWeightUnit))
        binding.tvDistanceTitle.text = String.format(getString(R.string.title_distance), UnitHelper.getUnit(act, set.desiredDistanceUnit))
        // Weight and distance are converted into the desired units before toWLN formats them, and
        // empty values show as empty text.
        binding.etWeight.setText(
            if (set.isWeightEmpty()) ""
            else toWLN(set.getWeight(set.desiredWeightUnit))
        )
        binding.etDistance.setText(
            if (set.isDistanceEmpty()) ""
            else toWLN(set.getDistance(set.desiredDistanceUnit))
        )
        updateTimeView()
        binding.etReps.setText(if (set.isRepsEmpty()) "" else toWLN(set.reps))
        // Hidden sections keep their values in set but also get no listeners, since setListeners
        // checks the same four flags.
        binding.llWeightSection.visibility = if (wExercise.isMeasureWeight) VISIBLE else GONE
        binding.llDistanceSection.visibility = if (wExercise.isMeasureDistance) VISIBLE else GONE
        binding.llTimeSection.visibility = if (wExercise.isMeasureTime) VISIBLE else GONE
        binding.llRepsSection.visibility = if (wExercise.isMeasureReps) VISIBLE else GONE
        updateCommentSection(set.comment)
        // An effort of -1 leaves no level selected.
        MySwitcher.updateHardSenseView(act as My2Activity, binding.llEffortSwitcher as ViewGroup, set.effort)
        updateStatView()
    }

    /** обновить вид для отображения времени  */
    private fun updateTimeView() {
        // set.time holds minutes, so it is multiplied by 60 to give the formatter seconds, e.g.
        // 2.5 becomes 150.
        binding.tvTime.text = if (set.isTimeEmpty()) ""
        else DateUtils.getSmartFormattedTime((set.time * 60).toLong())
    }

    /** диалог пользовательского изменения шага для значений  */
    private fun showChangeStepDialog(thExercise: ThExercise) {
        val builder = MaterialAlertDialogBuilder(act)
        builder.setTitle(R.string.set_stepSetting_title)
        val view = View.inflate(act, R.layout.dialog_steps, null)
        val etWeight = view.findViewById<EditText>(R.id.etWeight)
        val etWeightLb = view.findViewById<EditText>(R.id.etWeightLb)
        val etDistance = view.findViewById<EditText>(R.id.etDistance)
        val etDistanceMi = view.findViewById<EditText>(R.id.etDistanceMi)
        val etReps = view.findViewById<EditText>(R.id.etReps)
        val etTime = view.findViewById<EditText>(R.id.etTime)
        // weight kg
        etWeight.hint = toWLN(thExercise.getGlobalStep(1, 1))
        applyDecimalFilter(etWeight, false, 10, 2)
        var step = thExercise.getIndividualStep(1, 1)
        if (step > 0) {
            etWeight.setText(toWLN(step))
        }
        // weight lb
        etWeightLb.hint = toWLN(thExercise.getGlobalStep(5, 3))
        applyDecimalFilter(etWeightLb, false, 10, 2)
        step = thExercise.getIndividualStep(5, 3)
        if (step > 0) {
            etWeightLb.setText(toWLN(step))
        }
        // distance m
        etDistance.hint = toWLN(thExercise.getGlobalStep(3, 13))
        applyDecimalFilter(etDistance, false, 10, 2)
        step = thExercise.getIndividualStep(3, 13)
        if (step > 0) {
            etDistance.setText(toWLN(step))
        }
        // distance mi
        etDistanceMi.hint = toWLN(thExercise.getGlobalStep(6, 15))
        applyDecimalFilter(etDistanceMi, false, 10, 2)
        step = thExercise.getIndividualStep(6, 15)
        if (step > 0) {
            etDistanceMi.setText(toWLN(step))
        }
        // reps
        etReps.hint = "1"
        applyDecimalFilter(etReps, false, 10, 2)
        step = thExercise.getIndividualStep(4, -1)
        if (step > 0) {
            etReps.setText(toWLN(step))
        }
        // time
        etTime.hint = toWLN(thExercise.getGlobalStep(2, -1))
        step = thExercise.getIndividualStep(2, -1)
        if (step > 0) {
            etTime.setText(toWLN(step))
        }

        builder.setView(view)
        builder.setNegativeButton(R.string.action_cancel, null)
        // Each field is handled on its own: empty or unparsable text resets that measure's
        // individual step, and any parsed float is saved as the new step. Cancel changes nothing.
        builder.setPositiveButton(R.string.action_save) { _, _ ->
            // weight kg
            val weight_s = etWeight.text.toString()
            if (weight_s == "") {
                thExercise.resetStep(1)
            } else {
                try {
                    val value = weight_s.toFloat()
                    thExercise.saveStep(1, value)
                } catch (e: Exception) {
                    thExercise.resetStep(1)
                }
            }
            // weight lb
            val weight_lb_s = etWeightLb.text.toString()
            if (weight_lb_s == "") {
                thExercise.resetStep(5)
            } else {
                try {
                    val value = weight_lb_s.toFloat()
                    thExercise.saveStep(5, value)
                } catch (e: Exception) {
                    thExercise.resetStep(5)
                }
            }
            // distance m
            val distance_s = etDistance.text.toString()
            if (distance_s == "") {
                thExercise.resetStep(3)
            } else {
                try {
                    val value = distance_s.toFloat()
                    thExercise.saveStep(3, value)
                } catch (e: Exception) {
                    thExercise.resetStep(3)
                }
            }
            // distance mi
            val distance_mi_s = etDistanceMi.text.toString()
            if (distance_mi_s == "") {
                thExercise.resetStep(6)
            } else {
                try {
                    val value = distance_mi_s.toFloat()
                    thExercise.saveStep(6, value)
                } catch (e: Exception) {
                    thExercise.resetStep(6)
                }
            }
            // reps
            val reps_s = etReps.text.toString()
            if (reps_s == "") {
                thExercise.resetStep(4)
            } else {
                try {
                    val value = reps_s.toFloat()
                    thExercise.saveStep(4, value)
                } catch (e: Exception) {
                    thExercise.resetStep(4)
                }
            }
            // time
            val time_s = etTime.text.toString()
            if (time_s == "") {
                thExercise.resetStep(2)
            } else {
                try {
                    val value = time_s.toFloat()
                    thExercise.saveStep(2, value)
                } catch (e: Exception) {
                    thExercise.resetStep(2)
                }
            }
        }
        builder.show()
    }

    /**
     * The picker starts from the current time in seconds. Its callbacks write minutes back into
     * the given set and set the text, which fires the tvTime watcher and refreshes the statistics;
     * e.g. 150 picked seconds store 2.5. Clearing resets the time and blanks the text.
     */
    private fun showTimeDialog(tvTime: TextView, subset: Set) {
        PickDurationFragment.newInstance(
            1,
            (subset.time * 60).toInt(),
            getString(R.string.title_time),
            getString(R.string.action_clear),
            object : PickDurationFragment.DurationListener {
                override fun onDurationSet(seconds: Int) {
                    subset.time = seconds / 60f
                    tvTime.text = DateUtils.getSmartFormattedTime(seconds.toLong())
                }

                override fun onDurationCleared() {
                    subset.resetTime()
                    tvTime.text = ""
                }
            }
        ).show(act.supportFragmentManager, "dlg1")
    }

    /** Установить обработчики действий пользователя с визуальными компонентами
     * @param isAdding режим добавления подхода (в отличие от изменения)
     */
    private fun setListeners(isAdding: Boolean) {
        // Each run makes one step, then reposts itself 200 ms later only while a flag is set and
        // changeValueType is 1 to 4; increment is checked before decrement. Once the touch
        // listener clears both flags, the next run returns and the loop ends.
        val repeatRunnable: Runnable = object : Runnable {
            override fun run() {
                if (autoIncrement) {
                    when (changeValueType) {
                        1 -> incDecWeight(true)
                        2 -> incDecDistance(true)
                        3 -> incDecTime(true)
                        4 -> incDecReps(true)
                        else -> return
                    }
                } else if (autoDecrement) {
                    when (changeValueType) {
                        1 -> incDecWeight(false)
                        2 -> incDecDistance(false)
                        3 -> incDecTime(false)
                        4 -> incDecReps(false)
                        else -> return
                    }
                } else {
                    return
                }
                repeatUpdateHandler.postDelayed(this, 200)
            }
        }
        // Shared by every plus and minus button. Returning false leaves the event to the button,
        // so its click and long-click listeners still fire; only release or cancel stops the
        // repeat.
        val onTouchListener = View.OnTouchListener { _, event ->
            if ((event.action == MotionEvent.ACTION_UP) or (event.action == MotionEvent.ACTION_CANCEL)) {
                autoIncrement = false
                autoDecrement = false
            }
            false
        }

        // Listeners are attached only for measured sections, matching the visibility chosen in
        // fillFragment.
        if (wExercise.isMeasureWeight) {
            // Toggles the weight unit between 1 and 3, and any other current value becomes 1. The
            // stored amount is only redisplayed in the new unit; that setText passes through the
            // watcher, which stores it again in the new unit. An empty weight keeps its empty
            // text.
            binding.tvWeightTitle.setOnClickListener {
                set.desiredWeightUnit = if (set.desiredWeightUnit == 1) {
                    3
                } else {
                    1
                }
                binding.tvWeightTitle.text = String.format(getString(R.string.title_weight), UnitHelper.getUnit(act, set.desiredWeightUnit))

                // refresh value
                if (!set.isWeightEmpty()) {
                    binding.etWeight.setText(toWLN(set.getWeight(set.desiredWeightUnit)))
                }

                // Keeps the cursor at the end after the text was replaced during editing.
                if (binding.etWeight.isFocused) {
                    binding.etWeight.setSelection(binding.etWeight.text.length)
                }
            }
            binding.etWeight.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Each text change rewrites the set: empty or unparsable text resets the weight,
                // otherwise the number is stored in the desired unit. The extra weight views
                // refresh too, because full weight and the 1RM percent depend on the weight.
                override fun afterTextChanged(editable: Editable) {
                    val weight_s = binding.etWeight.text.toString()
                    if (weight_s == "") {
                        set.resetWeight()
                    } else {
                        try {
                            val weight = weight_s.toFloat()
                            set.setWeight(weight, set.desiredWeightUnit)
                        } catch (e: Exception) {
                            set.resetWeight()
                        }
                    }
                    updateWeightAdditionalViews()
                    updateStatView()
                }
            })
            binding.ibIncreaseWeight.setOnClickListener { incDecWeight(true) }
            // Starts the repeat loop for weight; returning false leaves the long press unconsumed.
            binding.ibIncreaseWeight.setOnLongClickListener {
                autoIncrement = true
                changeValueType = 1
                repeatUpdateHandler.post(repeatRunnable)
                false
            }
            binding.ibIncreaseWeight.setOnTouchListener(onTouchListener)
            binding.ibDecreaseWeight.setOnClickListener { incDecWeight(false) }
            binding.ibDecreaseWeight.setOnLongClickListener {
                autoDecrement = true
                changeValueType = 1
                repeatUpdateHandler.post(repeatRunnable)
                false
            }
            binding.ibDecreaseWeight.setOnTouchListener(onTouchListener)
        }

        // обработчики для ввода дистанции
        if (wExercise.isMeasureDistance) {
            // Same scheme as the weight title, toggling between 13 and 15, with any other value
            // becoming 13.
            binding.tvDistanceTitle.setOnClickListener {
                set.desiredDistanceUnit = if (set.desiredDistanceUnit == 13) {
                    15
                } else {
                    13
                }
                binding.tvDistanceTitle.text = String.format(getString(R.string.title_distance), UnitHelper.getUnit(act, set.desiredDistanceUnit))

                // refresh value
                if (!set.isDistanceEmpty()) {
                    binding.etDistance.setText(toWLN(set.getDistance(set.desiredDistanceUnit)))
                }

                if (binding.etDistance.isFocused) {
                    binding.etDistance.setSelection(binding.etDistance.text.length)
                }
            }
            binding.etDistance.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Like the weight watcher, but only the statistics need a refresh because distance
                // has no extra views.
                override fun afterTextChanged(editable: Editable) {
                    val distance_s = binding.etDistance.text.toString()
                    if (distance_s == "") {
                        set.resetDistance()
                    } else {
                        try {
                            val distance = distance_s.toFloat()
                            set.setDistance(distance, set.desiredDistanceUnit)
                        } catch (e: Exception) {
                            set.resetDistance()
                        }
                    }
                    updateStatView()
                }
            })
            binding.ibIncreaseDistance.setOnClickListener { incDecDistance(true) }
            binding.ibIncreaseDistance.setOnLongClickListener {
                autoIncrement = true
                changeValueType = 2
                repeatUpdateHandler.post(repeatRunnable)
                false
            }
            binding.ibIncreaseDistance.setOnTouchListener(onTouchListener)
            binding.ibDecreaseDistance.setOnClickListener { incDecDistance(false) }
            binding.ibDecreaseDistance.setOnLongClickListener {
                autoDecrement = true
                changeValueType = 2
                repeatUpdateHandler.post(repeatRunnable)
                false
            }
            binding.ibDecreaseDistance.setOnTouchListener(onTouchListener)
        }

        if (wExercise.isMeasureTime) {
            // обработчик для фиксации времени
            binding.tvMeasureTime.setOnClickListener {
                startActivityForResult(
                    StopwatchTimerActivity.getIntentTimeFix(act, wExercise.id),
                    REQUEST_CUSTOM_TIMER
                )
            }
            // обработчик изменения времени
            binding.tvTime.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    updateStatView()
                }
            })
            // показываем диалог выбора времени
            binding.tvTime.setOnClickListener { showTimeDialog(binding.tvTime, set) }
            binding.ibIncreaseTime.setOnClickListener { incDecTime(true) }
            binding.ibIncreaseTime.setOnLongClickListener {
                autoIncrement = true
                changeValueType = 3
                repeatUpdateHandler.post(repeatRunnable)
                false
            }
            binding.ibIncreaseTime.setOnTouchListener(onTouchListener)
            binding.ibDecreaseTime.setOnClickListener { incDecTime(false) }
            binding.ibDecreaseTime.setOnLongClickListener {
                autoDecrement = true
                changeValueType = 3
                repeatUpdateHandler.post(repeatRunnable)
                false
            }
            binding.ibDecreaseTime.setOnTouchListener(onTouchListener)
        }

        // обработчики для ввода повторений
        if (wExercise.isMeasureReps) {
            binding.etReps.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Reps are parsed as a float, so fractional values are kept; invalid text resets
                // reps.
                override fun afterTextChanged(editable: Editable) {
                    val reps_s = binding.etReps.text.toString()
                    if (reps_s == "") {
                        set.resetReps()
                    } else {
                        try {
                            val reps = reps_s.toFloat()
                            set.setReps(reps)
                        } catch (e: Exception) {
                            set.resetReps()
                        }
                    }
                    updateStatView()
                }
            })
            binding.ibIncreaseReps.setOnClickListener { incDecReps(true) }
            binding.ibIncreaseReps.setOnLongClickListener {
                autoIncrement = true
                changeValueType = 4
                repeatUpdateHandler.post(repeatRunnable)
                false
            }
            binding.ibIncreaseReps.setOnTouchListener(onTouchListener)
            binding.ibDecreaseReps.setOnClickListener { incDecReps(false) }
            binding.ibDecreaseReps.setOnLongClickListener {
                autoDecrement = true
                changeValueType = 4
                repeatUpdateHandler.post(repeatRunnable)
                false
            }
            binding.ibDecreaseReps.setOnTouchListener(onTouchListener)
        }

        binding.ivEffortTooltip.setOnClickListener {
            TooltipManager.showCommonTooltip(act as My2Activity?, view, R.string.set_effort_tooltip, "set_effort")
        }
        // Each effort label selects its level, and tapping the already selected level clears
        // effort to -1; e.g. with effort 3, tapping label 3 gives -1 and tapping label 5 gives 5.
        binding.tvEffort1.setOnClickListener {
            set.effort = if (set.effort == 1) -1 else 1
            MySwitcher.updateHardSenseView(act as My2Activity, binding.llEffortSwitcher as ViewGroup, set.effort)
        }
        binding.tvEffort2.setOnClickListener {
            set.effort = if (set.effort == 2) -1 else 2
            MySwitcher.updateHardSenseView(act as My2Activity, binding.llEffortSwitcher as ViewGroup, set.effort)
        }
        binding.tvEffort3.setOnClickListener {
            set.effort = if (set.effort == 3) -1 else 3
            MySwitcher.updateHardSenseView(act as My2Activity, binding.llEffortSwitcher as ViewGroup, set.effort)
        }
        binding.tvEffort4.setOnClickListener {
            set.effort = if (set.effort == 4) -1 else 4
            MySwitcher.updateHardSenseView(act as My2Activity, binding.llEffortSwitcher as ViewGroup, set.effort)
        }
        binding.tvEffort5.setOnClickListener {
            set.effort = if (set.effort == 5) -1 else 5
            MySwitcher.updateHardSenseView(act as My2Activity, binding.llEffortSwitcher as ViewGroup, set.effort)
        }

        // выбор комментария по кнопке мастер ввода
        binding.incComment.tvChooseComment.setOnClickListener {
            // The comment screen receives the current text, the value 6 and the thExerciseId. The
            // listener is registered again on each tap under requestKeyComment; a new registration
            // for the same key replaces the old one. The returned comment, possibly null, only
            // updates the view, because set.comment is written by the main button.
            val curComment = binding.incComment.etComment.text.toString()
            val action = SetFragmentDirections.actionSetFragmentToCommentFragment(
                curComment, 6, wExercise.thExerciseId
            )
            findNavController().navigateSafe(action)
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                updateCommentSection(bundle.getString("comment"))
            }
        }

        binding.incComment.ibCommentMenu.setOnClickListener { view: View ->
            showPopupMenu(view)
        }

        // по нажатии - показываеи диалог редактирования формулы расчета веса
        binding.tvFullWeightFormula.setOnClickListener { showFullWeightFormulaDialog() }

        // по нажатии на view с весом полным - показываем тоже диалог настройки формулы расчета веса
        binding.tvFullWeight.setOnClickListener { showFullWeightFormulaDialog() }

        // нажатие кнопки "добавить/сохранить" - добавить/сохранить подход
        binding.btnMainAction.setOnClickListener {
            // The comment text reaches set only here. Adding appends the set to the exercise and
            // sends an empty result under EXTRA_REQUEST_KEY_ADDED_SET; editing saves the existing
            // set. Both paths then leave the screen.
            set.comment = binding.incComment.etComment.text.toString()
            if (isAdding) {
                wExercise.addSet(set)
                setFragmentResult(EXTRA_REQUEST_KEY_ADDED_SET, bundleOf())
            } else {
                set.save()
            }
            findNavController().popBackStack()
        }
    }

    /**
     * Only the clear item is handled: it empties the comment text and hides this menu button. Any
     * other item returns false.
     */
    private fun showPopupMenu(view: View) {
        val presentationHelper = PopupMenu(act, view, Gravity.RIGHT)
        presentationHelper.inflate(R.menu.pm_comment)
        presentationHelper.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == R.id.menu_clear) {
                updateCommentSection(null)
                true
            } else {
                false
            }
        }
        presentationHelper.show()
    }

    /**
     * Edits koef1 and koef2, the two values shown in tvFullWeightFormula. koef2 is shown and
     * entered in the desired weight unit. Patterns 3 and 4 convert 10 and 20 from unit 1 into the
     * current unit, so the suggested number matches the unit label.
     */
    private fun showFullWeightFormulaDialog() {
        val view = View.inflate(act, R.layout.dialog_full_weight_formula, null)
        val etKoef1 = view.findViewById<EditText>(R.id.et_koef1)
        val etKoef2 = view.findViewById<EditText>(R.id.et_koef2)
        val tvUnit = view.findViewById<TextView>(R.id.tv_unit)
        // обработчики для рекомендаций
        view.findViewById<View>(R.id.iv_usePattern1).setOnClickListener {
            etKoef1.setText("1")
            etKoef2.setText("0")
        }
        view.findViewById<View>(R.id.iv_usePattern2).setOnClickListener {
            etKoef1.setText("2")
            etKoef2.setText("0")
        }
        view.findViewById<View>(R.id.iv_usePattern3).setOnClickListener {
            etKoef1.setText("1")
            etKoef2.setText(toWLN(UnitHelper.convert(10f, 1, set.desiredWeightUnit)))
        }
        view.findViewById<View>(R.id.iv_usePattern4).setOnClickListener {
            etKoef1.setText("2")
            etKoef2.setText(toWLN(UnitHelper.convert(20f, 1, set.desiredWeightUnit)))
        }

        applyDecimalFilter(etKoef1, true, 10, 2)
        applyDecimalFilter(etKoef2, true, 10, 2)
        // restore data
        etKoef1.setText(if (set.isKoef1Empty()) "" else toWLN(set.koef1))
        etKoef2.setText(if (set.isKoef2Empty()) "" else toWLN(set.getKoef2(set.desiredWeightUnit)))
        tvUnit.text = UnitHelper.getUnit(act, set.desiredWeightUnit)

        MaterialAlertDialogBuilder(act)
            .setView(view)
            .setTitle(R.string.set_formula_title)
            .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
                try {
                    set.koef1 = etKoef1.text.toString().toFloat()
                } catch (e: Exception) {
                    set.koef1 = 1.0f
                }
                try {
                    set.setKoef2(etKoef2.text.toString().toFloat(), set.desiredWeightUnit)
                } catch (e: Exception) {
                    set.setKoef2(0.0f, 1)
                }
                updateWeightAdditionalViews()
                updateStatView()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /** обработчик нажатий на кнопки +- для измерения singleMeasure
     * @param isInc признак inc/dec
     */
    private fun handleIncDecClick(tvValue: TextView, singleMeasure: Int, isInc: Boolean) {
        // Reads the current value from set rather than from the text. Measures 1 and 5 both read
        // weight in the desired unit and differ only in the unit handed to getStep, and 3 and 6
        // work the same way for distance. Time and reps keep unit -1, empty reps count as 0, and
        // unknown measures return without change.
        var value: Float
        var unit = -1
        when (singleMeasure) {
            1 -> {
                value = set.getWeight(set.desiredWeightUnit)
                unit = 1
            }
            5 -> {
                value = set.getWeight(set.desiredWeightUnit)
                unit = 3
            }
            3 -> {
                value = set.getDistance(set.desiredDistanceUnit)
                unit = 13
            }
            6 -> {
                value = set.getDistance(set.desiredDistanceUnit)
                unit = 15
            }
            2 -> value = set.time
            4 -> value = if (set.isRepsEmpty()) 0f else set.reps
            else -> return
        }

        // Any step at or below 0.01 is replaced by 0.01, so a zero step still moves the value.
        var step = wExercise.thExercise.getStep(singleMeasure, unit)
        step = if (step > 0.01f) step else 0.01f // в случае, когда шаг меньше 0.01
        // A value of exactly -1 counts as no value and becomes the step itself. Otherwise weight
        // may be negative but stops at zero when crossing it: 2.5 minus step 5 gives 0, -3 plus 5
        // gives 0, and 0 minus 5 also gives 0. Other measures are clamped at 0, e.g. reps 1 minus
        // 2 gives 0.
        value = if (value != -1f) {
            val newValue = if (isInc) value + step else value - step
            if (singleMeasure == 1 || singleMeasure == 5) {
                // weight may be negative, but passing through zero stops at zero
                if ((newValue < 0 && value >= 0) || (newValue > 0 && value < 0)) 0f else newValue
            } else newValue.coerceAtLeast(0f) // полож. значение для reps distance time
        } else {
            step
        }

        // The time watcher does not write to set, so time is stored here; e.g. 1.5 plus step 0.5
        // stores 2 and shows 120 seconds formatted. The other measures only get new text, and
        // their watchers store the value.
        if (singleMeasure == 2) {
            set.time = value
            tvValue.text = DateUtils.getSmartFormattedTime((value * 60).toLong())
        } else {
            tvValue.text = toWLN(value)
            if (tvValue is EditText && tvValue.isFocused()) {
                tvValue.setSelection(tvValue.text.length)
            }
        }
    }

    /** обновить вспомогательные view для веса  */
    private fun updateWeightAdditionalViews() {
        // The formula text shows koef2 converted to the desired unit, the same way the dialog
        // does.
        binding.tvFullWeightFormula.text = getString(R.string.set_formula_msg,
            toWLN(set.koef1), toWLN(set.getKoef2(set.desiredWeightUnit)))

        // compute stat
        val stat = ArrayList<String>()
        val fullWeight = set.getFullWeight(set.desiredWeightUnit)

        // append full weight
        if (!set.isWeightEmpty && (set.getWeight(set.desiredWeightUnit) != fullWeight)) {
            stat.add(String.format(getString(R.string.set_fullWeight_msg), toWLN(fullWeight)))
        }

        // append 1RM
        if (!set.isWeightEmpty && (wExercise.oneRepMax != -1f)) {
            val oneRM = set.getFullWeight(1)
            val oneRMasPercent = oneRM / wExercise.oneRepMax * 100
            stat.add(getString(R.string.set_1pm_msg, oneRMasPercent.toInt()))
        }

        // update view
        if (stat.size == 0) {
            binding.tvFullWeight.visibility = GONE
        } else {
            binding.tvFullWeight.visibility = VISIBLE
            binding.tvFullWeight.text = TextUtils.join("; ", stat)
        }
    }

    /** обновить view с текстовой статистикой  */
    private fun updateStatView() {
        // Each statistic needs both of its inputs measured by the exercise and present in the set,
        // and its unit depends on whether the desired unit is metric. Entries keep a fixed order,
        // and "-" shows when none apply.
        val stat = ArrayList<String>()

        // append tonnage & 1RM
        if (wExercise.isMeasureWeight && !set.isWeightEmpty) {
            if (wExercise.isMeasureReps && !set.isRepsEmpty) {
                val tonnageUnit = if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) 2 else 3
                stat.add(String.format(getString(R.string.msg_tonnage), UnitHelper.getValUnit(act, set.getTonnage(tonnageUnit), tonnageUnit)))

                val oneRMUnit = if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) 1 else 3
                val rm1value = set.get1RM(oneRMUnit)
                // The estimated 1RM is listed only when it is greater than the plain weight in the
                // same unit, and only then is its percent of oneRepMax added.
                if (rm1value > set.getWeight(oneRMUnit)) {
                    stat.add(String.format(getString(R.string.msg_1rm), UnitHelper.getValUnit(act, rm1value, oneRMUnit)))
                    if (wExercise.oneRepMax != -1f) {
                        val oneRM = set.get1RM(1)
                        val oneRMasPercent = oneRM / wExercise.oneRepMax * 100
                        stat.add(getString(R.string.set_1pm_msg, oneRMasPercent.toInt()))
                    }
                }
            }
        }

        // append intensity
        if (wExercise.isMeasureWeight && !set.isWeightEmpty) {
            if (wExercise.isMeasureTime && !set.isTimeEmpty) {
                // A time of zero is skipped even when it is not empty.
                if (set.time != 0f) {
                    val intensityUnit = if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) 22 else 23
                    stat.add(String.format(getString(R.string.msg_intensity), UnitHelper.getValUnit(act, set.getIntensity(intensityUnit), intensityUnit)))
                }
            }
        }

        // append distance
        if (wExercise.isMeasureDistance && !set.isDistanceEmpty) {
            // Total distance needs reps as well as distance.
            if (wExercise.isMeasureReps && !set.isRepsEmpty) {
                val distanceUnit = if (UnitHelper.isMetricUnit(set.desiredDistanceUnit)) 13 else 15
                stat.add(String.format(getString(R.string.msg_distance), UnitHelper.getValUnit(act, set.getTotalDistance(distanceUnit), distanceUnit)))
            }
        }

        // append speed
        if (wExercise.isMeasureDistance && !set.isDistanceEmpty) {
            if (wExercise.isMeasureTime && !set.isTimeEmpty) {
                // Speed uses the same zero-time skip as intensity.
                if (set.time != 0f) {
                    val speedUnit = if (UnitHelper.isMetricUnit(set.desiredDistanceUnit)) 31 else 32
                    stat.add(String.format(getString(R.string.msg_speed), UnitHelper.getValUnit(act, set.getSpeed(speedUnit), speedUnit)))
                }
            }
        }

        // show result to view
        if (stat.size == 0) {
            binding.tvStat.text = "-"
        } else {
            binding.tvStat.text = TextUtils.join("; ", stat)
        }
    }

    /** обработчик нажатий на кнопки +- для веса  */
    private fun incDecWeight(isInc: Boolean) {
        // Uses measure 1 for a metric desired unit and 5 otherwise, so the step comes from the
        // matching unit's setting.
        handleIncDecClick(binding.etWeight,
            if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) 1 else 5,
            isInc)
    }

    /** обработчик нажатий на кнопки +- для дистанции  */
    private fun incDecDistance(isInc: Boolean) {
        // Uses measure 3 for a metric desired unit and 6 otherwise, for the same reason as weight.
        handleIncDecClick(binding.etDistance,
            if (UnitHelper.isMetricUnit(set.desiredDistanceUnit)) 3 else 6,
            isInc)
    }

    /** обработчик нажатий на кнопки +- для времени  */
    private fun incDecTime(isInc: Boolean) {
        // Time and reps each have a single measure code, whatever the units.
        handleIncDecClick(binding.tvTime, 2, isInc)
    }

    /** обработчик нажатий на кнопки +- для повторений  */
    private fun incDecReps(isInc: Boolean) {
        handleIncDecClick(binding.etReps, 4, isInc)
    }

    companion object {
        /**
         * Key of the empty result sent after a new set is added, so a listener on it learns that
         * the exercise gained a set.
         */
        const val EXTRA_REQUEST_KEY_ADDED_SET = "requestKeyAddedSet"

        /**
         * Request code for the stopwatch activity, matched in onActivityResult.
         */
        private const val REQUEST_CUSTOM_TIMER = 1
    }
}
