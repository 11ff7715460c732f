/*
 * Builds the post-workout results screen for one workout: ten statistic sections that each compare
 * the workout with its previous one, a line about the previous workout, a fact card, a muscle
 * scheme and, right after finishing, automatic SD, Drive and Fit export. onCreate loads the
 * workout and listens for changes to it. onCreateView reloads it through checkEntity, fills every
 * section through fillAnySection with staggered slide-in animations, and then attaches click
 * listeners. prepareAutoActionsSection must run before fillMusclesSectionAndBackup, because the
 * flags it sets decide which backups start once the muscle bitmap, built on a background
 * dispatcher, is shown. Backup and export progress is shown through setBackupState with the four
 * companion state codes.
 */
package com.torlaria.gymup.training.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.UnitHelper
import com.torlaria.app_wear.common.toWLN
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.backup.model.BackupDbManager
import com.torlaria.gymup.bparam.model.BParamManager
import com.torlaria.gymup.calc.ui.CalcHelper
import com.torlaria.gymup.common.model.ActionListener
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.RateManager
import com.torlaria.gymup.common.model.StorageHelper
import com.torlaria.gymup.common.model.ThemeManager
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager
import com.torlaria.gymup.common.ui.base.ActionInterface
import com.torlaria.gymup.common.ui.base.PickDurationFragment
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.FragmentWorkoutResultsBinding
import com.torlaria.gymup.fact.model.FactManager
import com.torlaria.gymup.muscle_analyzer.model.MusclesHelper
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Shows a lot of statistics for the workout: duration, intensity, effort, exercises count,
 * and lets user to happen few things after finishing a workout. For example export a workout
 * to google drive or fit.
 *
 * Used settings:
 * "autoBackupToSd"
 * "autoBackupToDrive"
 * "autoExportToFit"
 * "skippedBackupsAmount"
 * "lastFactTime"
 */
class WorkoutResultsFragment : MyFragment() {

    /**
     * Supplies workoutId, the entity to load, and justFinished, which alone decides whether the
     * auto-action section can appear.
     */
    private val args: WorkoutResultsFragmentArgs by navArgs()

    /**
     * Set by the change flow started in onCreate and consumed by checkEntity, which reloads the
     * workout and clears the flag; the flow never applies the change itself.
     */
    private var workoutChanged = false
    /**
     * Left uninitialized when onCreate hits NoEntityException; checkEntity tests isInitialized so
     * onCreateView can pop the back stack instead of throwing.
     */
    lateinit var workout: Workout
    /**
     * Baseline for every diff; when null, each section shows only its own value and an empty diff.
     */
    private var prevWorkout: Workout? = null
    /**
     * Both flags are set only by prepareAutoActionsSection and read once, on the main thread,
     * after the muscle scheme is drawn in fillMusclesSectionAndBackup.
     */
    var needBackupToGoogleDrive = false
    var needBackupToSd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            workout = Workout(args.workoutId)
            prevWorkout = workout.previousWorkout
            // Collected in the fragment's lifecycleScope rather than a view scope, so changes made
            // while the view is gone are still flagged and picked up on the next onCreateView.
            WorkoutManager.listenWorkoutChange().filter { it == workout._id }
                .onEach {
                    // Changes aren't applied here,
                    // the entity is reloaded in checkEntity() method later.
                    workoutChanged = true
                }.launchIn(lifecycleScope)

        } catch (e: NoEntityException) {
            // The workout field stays uninitialized and no change listener is registered;
            // checkEntity later reports the missing entity.
            return
        }
    }

    /**
     * Initialized only in onCreateView after checkEntity passes; every fill method and async
     * callback reads it.
     */
    lateinit var binding: FragmentWorkoutResultsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Either the entity never loaded or a reload after a change failed; the screen is closed
        // and no view is returned.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        // Inflated only after the entity check, so binding stays uninitialized when the screen
        // closes early.
        binding = FragmentWorkoutResultsBinding.inflate(layoutInflater)

        // Offsets are milliseconds: each left/right pair of sections shares one offset (150, 300,
        // 450, 600, 750), so the pairs slide in together, 150 ms after the pair before.
        fillDurationSection(150L)
        fillTonnageSection(150L)
        fillIntensitySection(300L)
        fillDistanceSection(300L)
        fillEffortSection(450L)
        fillExercisesSection(450L)
        fillSetsSection(600L)
        fillRepsSection(600L)
        fillPulseSection(750L)
        fillCaloriesSection(750L)

        // Hidden by default so a workout without a predecessor leaves no empty line.
        binding.tvPreviousWorkout.visibility = View.GONE
        prevWorkout?.let {
            binding.tvPreviousWorkout.visibility = View.VISIBLE
            // The day gap runs from the previous workout's finish to this workout's start, while
            // the date shown is the previous workout's start.
            val daysAgoDescription = DateUtils.getDaysAgoDescription(
                act, workout.startDateTime, it.finishDateTime)
            // An absent landmark becomes an empty string so the format still receives all three
            // arguments.
            val landmark = if (it.isLandmarkExists) it.landmark else ""
            binding.tvPreviousWorkout.text = String.format(
                getString(R.string.msg_historyComment),
                DateUtils.getMyDate3(act, it.startDateTime), daysAgoDescription, landmark
            )
        }

        // Must precede fillMusclesSectionAndBackup: it sets needBackupToSd and
        // needBackupToGoogleDrive, which that method's coroutine reads once the bitmap is ready.
        prepareAutoActionsSection()
        fillFactSection()
        fillMusclesSectionAndBackup()

        // The rating prompt depends only on this config flag, not on justFinished, so reopening
        // the results can also start it.
        if (ConfigManager.rateAfterFinishWorkout) {
            RateManager.startRatingFlowIfNecessary(act, "workoutResults", false)
        }
        // Listeners are attached after the sections are first filled; later refills from the
        // dialogs run with the listeners in place.
        setListeners()
        return binding.root
    }

    private fun checkEntity(): Boolean {
        // False when onCreate could not load the entity.
        if (!this::workout.isInitialized) {
            return false
        }
        // Reloads only after the change flow saw this workout's id; the flag is cleared first, so
        // a failed reload is not retried.
        if (workoutChanged) {
            workoutChanged = false
            try {
                // Only the workout reference is replaced; prevWorkout keeps the instance loaded in
                // onCreate.
                workout = Workout(workout._id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    private fun setListeners() {
        // Only these three sections are editable; the others have no listener.
        binding.vgDurationSection.root.setOnClickListener {
            showSetDurationDialog()
        }
        binding.vgPulseSection.root.setOnClickListener {
            showAvgPulseDialog()
        }
        binding.vgCaloriesSection.root.setOnClickListener {
            showCaloriesDialog()
        }
        binding.btnShare.setOnClickListener {
            // A link already stored on the workout is shared at once; otherwise the results are
            // published first.
            if (workout.linkForSharing != null) {
                shareLink(workout.linkForSharing!!)
            } else {
                workout.publishResultsAsync(object : ActionListener {
                    override fun onSuccess() {
                        // The callback may arrive after the fragment is detached, and it shares
                        // only if publishing left a link on the workout.
                        if (isAdded && workout.linkForSharing != null) {
                            shareLink(workout.linkForSharing!!)
                        }
                    }

                    // Publishing errors are only logged; the user sees no message.
                    override fun onError(e: Exception?) {
                        Timber.e(e)
                    }
                })
            }
        }
    }

    private fun fillMusclesSectionAndBackup() {
        // INVISIBLE rather than GONE keeps the image's space reserved while the scheme is
        // rendered.
        binding.ivMusclesScheme.visibility = View.INVISIBLE
        lifecycleScope.launch(Dispatchers.Default) {
            // Building the scheme and filling the bitmap run on Dispatchers.Default; the current
            // light-theme flag is passed to the fill.
            val scheme = MusclesHelper.getMuscleScheme(workout)
            val musclesBitmap: Bitmap = scheme.getFilledBitmap(
                true, ThemeManager.isLightTheme()
            )
            // Views and backups are touched only on the main dispatcher, so the backups start
            // after the scheme is visible and only when prepareAutoActionsSection enabled them.
            withContext(Dispatchers.Main) {
                binding.ivMusclesScheme.setImageBitmap(musclesBitmap)
                binding.ivMusclesScheme.visibility = View.VISIBLE
                if (needBackupToSd) {
                    doLocalBackup()
                }
                if (needBackupToGoogleDrive) {
                    // false suppresses the error dialog for this automatic run; a tap on the Drive
                    // state text passes true.
                    backupToGoogleDrive(false)
                }
            }
        }
    }

    private fun prepareAutoActionsSection() {
        // All four groups start hidden, so a workout that was not just finished shows no
        // auto-action rows.
        binding.llAutoActionsSection.visibility = View.GONE
        binding.llBackupToSdSection.visibility = View.GONE
        binding.llBackupToDriveSection.visibility = View.GONE
        binding.llExportToFitSection.visibility = View.GONE

        // if workout isn't just finished, then don't show auto actions
        if (!args.justFinished) {
            // Returns before reading preferences, so no backup flag is set and no export starts.
            return
        }

        // Each setting defaults to true, so a user who never changed them gets all three actions.
        val hasSds = PrefManager.get().getBoolean("autoBackupToSd", true)
        val hasDrive = PrefManager.get().getBoolean("autoBackupToDrive", true)
        val hasFit = PrefManager.get().getBoolean("autoExportToFit", true)
        // if all actions disabled, then don't show auto actions
        if (!hasSds && !hasDrive && !hasFit) {
            // With all three off, the whole header stays hidden rather than showing an empty box.
            return
        }

        // At least one action is enabled here, so the header is shown and each enabled row
        // follows.
        binding.llAutoActionsSection.visibility = View.VISIBLE

        if (hasSds) {
            binding.llBackupToSdSection.visibility = View.VISIBLE
            // A missing SD card is shown as an error at once, and no local backup is scheduled.
            if (!StorageHelper.isSdMounted()) {
                setBackupState(binding.tvSdBackupState, STATE_ERROR)
            } else {
                // Only records the request; doLocalBackup runs later from
                // fillMusclesSectionAndBackup.
                needBackupToSd = true
            }
        }

        if (hasDrive) {
            binding.llBackupToDriveSection.visibility = View.VISIBLE
            // A tap reruns the Drive backup with the error dialog allowed; taps are ignored while
            // setBackupState keeps the view disabled in the processing or done state.
            binding.tvDriveBackupState.setOnClickListener { backupToGoogleDrive(allowErrorDialog = true) }
            // Without Drive permission no backup is scheduled; the state text asks for
            // configuration instead.
            if (GoogleApiManager.get().hasDrivePermission()) {
                needBackupToGoogleDrive = true
            } else {
                setBackupState(binding.tvDriveBackupState, STATE_NEED_SETTINGS)
            }
        }

        if (hasFit) {
            binding.llExportToFitSection.visibility = View.VISIBLE
            binding.tvFitExportState.setOnClickListener {
                if (!GoogleApiManager.get().hasFitPermission()) {
                    exportToGoogleFit()
                }
            }
            // Unlike the SD and Drive backups, the Fit export starts here at once instead of
            // waiting for the muscle scheme.
            if (GoogleApiManager.get().hasFitPermission()) {
                exportToGoogleFit()
            } else {
                setBackupState(binding.tvFitExportState, STATE_NEED_SETTINGS)
            }
        }
    }

    private fun fillFactSection() {
        binding.llFactSection.visibility = View.GONE
        val factManager = FactManager.get()

        // A fact already opened for this workout is reused before any new one is fetched.
        var fact = factManager.getOpenedFactForTraining(workout)
        // The default of -1 lets the first check ever pass; after that, a new fact needs more than
        // 24 hours (86,400,000 ms) since the last one shown.
        if (fact == null
            && System.currentTimeMillis() - PrefManager.get().getLong("lastFactTime", -1L) >
            TimeUnit.HOURS.toMillis(24)
        ) {
            try {
                // Failures are logged and treated as no fact, which leaves the card hidden.
                fact = factManager.getNewFact(workout)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        // With no fact the card stays hidden and the timestamp is left untouched.
        if (fact == null) {
            return
        }

        binding.llFactSection.visibility = View.VISIBLE
        binding.tvFactTitle.text = fact.question
        binding.tvFactSummary.text = fact.answer
        // Saved whenever a fact is shown, reopened ones included, so each display restarts the
        // 24-hour window.
        PrefManager.get().save("lastFactTime", System.currentTimeMillis())
    }

    private fun fillDurationSection(animOffset: Long) {
        val title = getString(R.string.workout_duration_title)
        var value: String? = null
        var diff: String? = null
        // -1 remains only while diff stays null; fillAnySection then shows an empty diff, so this
        // color never appears on text.
        var diffColor = -1

        // An unacceptable duration leaves value null, shown as "-", and skips the comparison.
        if (workout.isResultDurationAcceptable) {
            value = DateUtils.getFormattedTimeByMillis(workout.resultDuration)
            prevWorkout?.let { prevWorkout ->
                if (prevWorkout.isResultDurationAcceptable) {
                    // A longer workout is marked red and a shorter one green; for example, 50 min
                    // against 45 min gives +5 min in red.
                    val delta: Long = workout.resultDuration - prevWorkout.resultDuration
                    if (delta > 0) {
                        // The sign is added here because only the magnitude is formatted; the
                        // negative branch passes abs(delta) and prefixes "-".
                        diff = String.format("+%s", DateUtils.getSmartFormattedTimeByMillis(delta))
                        diffColor = ContextCompat.getColor(app, R.color.red)
                    } else if (delta == 0L) {
                        diff = getString(R.string.set_sameTime_msg)
                        diffColor = ContextCompat.getColor(app, R.color.gray)
                    } else if (delta < 0) {
                        diff = String.format(
                            "-%s", DateUtils.getSmartFormattedTimeByMillis(Math.abs(delta))
                        )
                        diffColor = ContextCompat.getColor(app, R.color.green)
                    }
                }
            }
        }
        // Duration slides in from the left; its root has the click listener that opens the picker.
        fillAnySection(binding.vgDurationSection.root, title, value, diff, diffColor, true, animOffset)
    }

    private fun fillTonnageSection(animOffset: Long) {
        val metric = LocaleManager.getInstance().isMetricSystem
        // The unit code is chosen by the locale's measurement system and used both for the unit
        // label in the title and for the stored tonnage lookup.
        val tonnageUnit: Int = if (metric) 2 else 3
        val title = String.format(
            getString(R.string.title_tonnage),
            UnitHelper.getUnit(act, tonnageUnit)
        )

        // Tonnage is shown even without an acceptable duration, unlike intensity.
        var value: String = workout.getSavedStat_tonnage(tonnageUnit).toWLN()
        var diff: String? = null
        var diffColor = -1

        // Without a previous workout the diff stays null and only the value is shown.
        prevWorkout?.let { prevWorkout ->
            val delta: Float = workout.getSavedStat_tonnage(tonnageUnit) - prevWorkout.getSavedStat_tonnage(
                tonnageUnit)
            // Negative deltas keep whatever toWLN produces; only positive ones get an explicit "+"
            // prefix, and zero is shown as "+0".
            diff = delta.toWLN()
            if (delta > 0) {
                diff = String.format("+%s", diff)
                diffColor = ContextCompat.getColor(app, R.color.green)
            } else if (delta == 0.0f) {
                diff = "+0"
                diffColor = ContextCompat.getColor(app, R.color.gray)
            } else if (delta < 0) {
                diffColor = ContextCompat.getColor(app, R.color.red)
            } else {
                // Reached only when delta is NaN, which fails all three comparisons; no diff is
                // shown then.
                diff = null
            }
        }

        fillAnySection(binding.vgTonnageSection.root, title, value, diff, diffColor, false, animOffset)
    }

    private fun fillIntensitySection(animOffset: Long) {
        val metric = LocaleManager.getInstance().isMetricSystem
        // The same metric switch as for tonnage selects the unit for both the title and
        // getIntensity.
        val intensityUnit = if (metric) {
            22
        } else 23

        val title = String.format(
            getString(R.string.title_intensity), UnitHelper.getUnit(act, intensityUnit)
        )
        var value: String? = null
        var diff: String? = null
        var diffColor = -1

        // Both workouts need an acceptable duration for a value and a diff; this section is
        // redrawn with duration after the duration picker.
        if (workout.isResultDurationAcceptable) {
            value = workout.getIntensity(intensityUnit).toWLN()
            prevWorkout?.let { prevWorkout ->
                if (prevWorkout.isResultDurationAcceptable) {
                    val delta = workout.getIntensity(intensityUnit) - prevWorkout.getIntensity(intensityUnit)
                    diff = delta.toWLN()
                    if (delta > 0) {
                        diff = String.format("+%s", diff)
                        diffColor = ContextCompat.getColor(app, R.color.green)
                    } else if (delta == 0.0f) {
                        diff = "+0"
                        diffColor = ContextCompat.getColor(app, R.color.gray)
                    } else if (delta < 0) {
                        diffColor = ContextCompat.getColor(app, R.color.red)
                    } else {
                        diff = null
                    }
                }
            }
        }
        fillAnySection(binding.vgIntensitySection.root, title, value, diff, diffColor, true, animOffset)
    }

    private fun fillDistanceSection(animOffset: Long) {
        val metric = LocaleManager.getInstance().isMetricSystem
        // Distance has no validity gate: the stored value is always shown and compared whenever a
        // previous workout exists.
        val unit = if (metric) 13 else 15
        val title = String.format(getString(R.string.title_distance), UnitHelper.getUnit(act, unit))
        var value: String = workout.getSavedStat_distance(unit).toWLN()
        var diff: String? = null
        var diffColor = -1

        prevWorkout?.let { prevWorkout ->
            val delta: Float = workout.getSavedStat_distance(unit) - prevWorkout.getSavedStat_distance(unit)
            diff = delta.toWLN()
            if (delta > 0) {
                diff = String.format("+%s", diff)
                diffColor = ContextCompat.getColor(app, R.color.green)
            } else if (delta == 0.0f) {
                diff = "+0"
                diffColor = ContextCompat.getColor(app, R.color.gray)
            } else if (delta < 0) {
                diffColor = ContextCompat.getColor(app, R.color.red)
            } else {
                diff = null
            }
        }
        fillAnySection(binding.vgDistanceSection.root, title, value, diff, diffColor, false, animOffset)
    }

    private fun fillEffortSection(animOffset: Long) {
        val title = getString(R.string.workout_effort_title)
        var value: String = workout.savedStat_effort_from0to100.toWLN()
        var diff: String? = null
        var diffColor = -1
        // Effort uses the same inverted colors as duration: a rise is red and a drop green, so 70
        // against 60 gives a red +10.
        prevWorkout?.let { prevWorkout ->
            val delta: Float = workout.savedStat_effort_from0to100 - prevWorkout.savedStat_effort_from0to100
            diff = delta.toWLN()
            if (delta > 0) {
                diff = String.format("+%s", diff)
                diffColor = ContextCompat.getColor(app, R.color.red)
            } else if (delta == 0.0f) {
                diff = "+0"
                diffColor = ContextCompat.getColor(app, R.color.gray)
            } else if (delta < 0) {
                diffColor = ContextCompat.getColor(app, R.color.green)
            } else {
                diff = null
            }
        }
        fillAnySection(binding.vgEffortSection.root, title, value, diff, diffColor, true, animOffset)
    }

    private fun fillExercisesSection(animOffset: Long) {
        val title = getString(R.string.workout_exercises_title)
        var value: String = workout.savedStat_exercises.toWLN()
        var diff: String? = null
        var diffColor = -1

        // Exercise, set and rep counts are Float values compared like tonnage, with a rise in
        // green.
        prevWorkout?.let { prevWorkout ->
            val delta: Float = workout.savedStat_exercises - prevWorkout.savedStat_exercises
            diff = delta.toWLN()
            if (delta > 0) {
                diff = String.format("+%s", diff)
                diffColor = ContextCompat.getColor(app, R.color.green)
            } else if (delta == 0.0f) {
                diff = "+0"
                diffColor = ContextCompat.getColor(app, R.color.gray)
            } else if (delta < 0) {
                diffColor = ContextCompat.getColor(app, R.color.red)
            } else {
                diff = null
            }
        }
        fillAnySection(binding.vgExercisesSection.root, title, value, diff, diffColor, false, animOffset)
    }

    /**
     * Same comparison as for exercises; 18 sets against 15 gives "+" followed by toWLN of 3, in
     * green.
     */
    private fun fillSetsSection(animOffset: Long) {
        val title = getString(R.string.workout_sets_title)
        var value: String = workout.savedStat_sets.toWLN()
        var diff: String? = null
        var diffColor = -1
        prevWorkout?.let { prevWorkout ->
            val delta: Float = workout.savedStat_sets - prevWorkout.savedStat_sets
            diff = delta.toWLN()
            if (delta > 0) {
                diff = String.format("+%s", diff)
                diffColor = ContextCompat.getColor(app, R.color.green)
            } else if (delta == 0.0f) {
                diff = "+0"
                diffColor = ContextCompat.getColor(app, R.color.gray)
            } else if (delta < 0) {
                diffColor = ContextCompat.getColor(app, R.color.red)
            } else {
                diff = null
            }
        }
        fillAnySection(binding.vgSetsSection.root, title, value, diff, diffColor, true, animOffset)
    }

    private fun fillRepsSection(animOffset: Long) {
        val title = getString(R.string.workout_reps_title)
        var value: String = workout.savedStat_reps.toWLN()
        var diff: String? = null
        var diffColor = -1
        prevWorkout?.let { prevWorkout ->
            val delta: Float = workout.savedStat_reps - prevWorkout.savedStat_reps
            diff = delta.toWLN()
            if (delta > 0) {
                diff = String.format("+%s", diff)
                diffColor = ContextCompat.getColor(app, R.color.green)
            } else if (delta == 0.0f) {
                diff = "+0"
                diffColor = ContextCompat.getColor(app, R.color.gray)
            } else if (delta < 0) {
                diffColor = ContextCompat.getColor(app, R.color.red)
            } else {
                diff = null
            }
        }
        fillAnySection(binding.vgRepsSection.root, title, value, diff, diffColor, false, animOffset)
    }

    private fun fillPulseSection(animOffset: Long) {
        val title = getString(R.string.workout_avgPulse_title)
        // A negative stored pulse means no pulse: the value shows "-" and no comparison is made.
        val savedStatAvgPulse: Float = workout.savedStat_avgPulse
        var value: String = "-"
        var diff: String? = null
        var diffColor = -1
        if (savedStatAvgPulse >= 0) {
            value = savedStatAvgPulse.toWLN()
            // A previous workout without a pulse gives no diff, while the current value is still
            // shown.
            prevWorkout?.takeIf { it.savedStat_avgPulse >= 0 }?.let { prevWorkout ->
                val delta: Float = workout.savedStat_avgPulse - prevWorkout.savedStat_avgPulse
                diff = delta.toWLN()
                if (delta > 0) {
                    diff = String.format("+%s", diff)
                    diffColor = ContextCompat.getColor(app, R.color.green)
                } else if (delta == 0.0f) {
                    diff = "+0"
                    diffColor = ContextCompat.getColor(app, R.color.gray)
                } else if (delta < 0) {
                    diffColor = ContextCompat.getColor(app, R.color.red)
                } else {
                    diff = null
                }
            }
        }
        fillAnySection(binding.vgPulseSection.root, title, value, diff, diffColor, true, animOffset)
    }

    private fun fillCaloriesSection(animOffset: Long) {
        val title = getString(R.string.title_calories)
        val savedStatCalories: Float = workout.savedStat_calories
        var value: String = "-"
        var diff: String? = null
        var diffColor = -1
        if (savedStatCalories >= 0) {
            value = savedStatCalories.toWLN()
            // Same rule as for pulse: both calorie values must be non-negative to produce a diff.
            prevWorkout?.takeIf { it.savedStat_calories >= 0 }?.let { prevWorkout ->
                val delta = workout.savedStat_calories - prevWorkout.savedStat_calories
                diff = delta.toWLN()
                if (delta > 0) {
                    diff = String.format("+%s", diff)
                    diffColor = ContextCompat.getColor(app, R.color.green)
                } else if (delta == 0.0f) {
                    diff = "+0"
                    diffColor = ContextCompat.getColor(app, R.color.gray)
                } else if (delta < 0) {
                    diffColor = ContextCompat.getColor(app, R.color.red)
                } else {
                    diff = null
                }
            }
        }
        fillAnySection(binding.vgCaloriesSection.root, title, value, diff, diffColor, false, animOffset)
    }

    /**
     * Shared renderer for all ten sections; each section root must contain tv_title, tv_value and
     * tv_diff.
     */
    private fun fillAnySection(
        viSection: View, title: String, value: String?, diff: String?, diffColor: Int,
        animIsLeft: Boolean, animOffset: Long
    ) {
        val tvTitle: TextView = viSection.findViewById(R.id.tv_title)
        val tvValue: TextView = viSection.findViewById(R.id.tv_value)
        val tvDiff: TextView = viSection.findViewById(R.id.tv_diff)

        // The arrow is added only if the root already has a click listener when this runs, and
        // nothing here removes it.
        if (viSection.hasOnClickListeners()) {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_keyboard_arrow_right_gray_18dp,
                0
            )
        }

        tvTitle.text = title
        // A null value shows "-" and a null diff shows nothing.
        tvValue.text = value ?: "-"
        tvDiff.text = diff ?: ""
        tvDiff.setTextColor(diffColor)

        // Horizontal slide of 500 pixels from the left or right to the resting position; both
        // vertical deltas are zero.
        val anim = TranslateAnimation(
            if (animIsLeft) -500.0f else 500.0f, 0.0f, 0.0f, 0.0f
        )
        anim.duration = 500L
        // Refills from the dialogs pass 0, so the redrawn values slide in at once.
        anim.startOffset = animOffset
        // One animation instance drives both the value and the diff, so they move in step.
        tvValue.startAnimation(anim)
        tvDiff.startAnimation(anim)
    }

    private fun exportToGoogleFit() {
        // Each callback checks isAdded before touching binding, because connecting and pushing
        // finish asynchronously.
        GoogleApiManager.get().fitConnect(act) { connected ->
            if (!isAdded) {
                return@fitConnect
            }

            // A failed connection is shown as an error; STATE_PROCESSING appears only after
            // connecting.
            if (!connected) {
                setBackupState(binding.tvFitExportState, STATE_ERROR)
                return@fitConnect
            }
            setBackupState(binding.tvFitExportState, STATE_PROCESSING)
            // The success flag alone picks between the done and error states.
            GoogleApiManager.get().pushSessionToFit(workout) { success ->
                if (!isAdded) {
                    return@pushSessionToFit
                }
                setBackupState(
                    binding.tvFitExportState,
                    if (success) STATE_DONE else STATE_ERROR
                )
            }
        }
    }

    /**
     * Called automatically with false after the muscle scheme is drawn, and with true when the
     * Drive state text is tapped.
     */
    fun backupToGoogleDrive(allowErrorDialog: Boolean) {
        GoogleApiManager.get().driveConnect(act) { driveConnected ->
            if (!isAdded) {
                return@driveConnect
            }

            // A failed connection shows an error but leaves skippedBackupsAmount unchanged; only
            // the backup callbacks below update it.
            if (!driveConnected) {
                setBackupState(binding.tvDriveBackupState, STATE_ERROR)
                return@driveConnect
            }
            setBackupState(binding.tvDriveBackupState, STATE_PROCESSING)
            // driveServiceHelper is read at call time, after the connection has succeeded.
            BackupDbManager.get().backupToDriveAsync(
                GoogleApiManager.get().driveServiceHelper,
                2,
                object : ActionInterface {
                    override fun onSuccess() {
                        // Success clears the skip counter even if the fragment is gone;
                        // setBackupState then skips the view update.
                        resetBackupSkipAmount()
                        setBackupState(binding.tvDriveBackupState, STATE_DONE)
                    }

                    override fun onError(e: Exception?) {
                        // Each failed Drive backup adds one to skippedBackupsAmount, so three
                        // failures in a row leave 3 until the next success.
                        increaseBackupSkipAmount()
                        setBackupState(binding.tvDriveBackupState, STATE_ERROR)
                        // The message dialog is shown only when the caller allowed it and the
                        // fragment is still attached to its activity.
                        if (allowErrorDialog && isAdded) {
                            MaterialAlertDialogBuilder(act)
                                .setMessage(e?.message)
                                .setPositiveButton(R.string.action_ok, null)
                                .show()
                        }
                    }
                }
            )
        }
    }

    /**
     * Runs the SD backup on the IO dispatcher and reports the result in the SD state text.
     */
    fun doLocalBackup() {
        // The state switches to processing on the main thread before the work starts, which
        // disables the view.
        setBackupState(binding.tvSdBackupState, STATE_PROCESSING)
        lifecycleScope.launch(Dispatchers.IO) {
            var success: Boolean
            // Any exception is logged and turned into success = false, so it never reaches the
            // coroutine scope.
            try {
                BackupDbManager.get().doLocalBackup(2)
                success = true
            } catch (e: Exception) {
                Timber.e(e)
                success = false
            }
            // The result is posted back on the main dispatcher; setBackupState ignores it if the
            // fragment is detached.
            withContext(Dispatchers.Main) {
                setBackupState(binding.tvSdBackupState, if (success) STATE_DONE else STATE_ERROR)
            }
        }
    }

    fun shareLink(url: String) {
        val intent: Intent = IntentUtils.getSendMsgIntent(url)
        // The chooser starts only when act.checkIntent accepts the intent; otherwise the tap does
        // nothing.
        if (act.checkIntent(intent)) {
            val chooserIntent = Intent.createChooser(intent, getString(R.string.action_shareLinkShort))
            startActivity(chooserIntent)
        }
    }

    /**
     * Every backup and export result passes through here; the isAdded check lets late callbacks
     * return without touching views.
     */
    fun setBackupState(tvBackupState: TextView, backupState: Int) {
        if (!isAdded) {
            return
        }
        // Processing and done disable the text so taps are ignored; need-settings and error enable
        // it so it can be tapped again. Any other code leaves the view as it was.
        if (backupState == STATE_PROCESSING) {
            tvBackupState.isEnabled = false
            tvBackupState.setText(R.string.workout_exportInProcess_msg)
            tvBackupState.setTextColor(ContextCompat.getColor(act, R.color.gray))
        } else if (backupState == STATE_NEED_SETTINGS) {
            tvBackupState.isEnabled = true
            tvBackupState.setText(R.string.workout_clickToConfigure_action)
            tvBackupState.setTextColor(ContextCompat.getColor(act, R.color.blue))
        } else if (backupState == STATE_ERROR) {
            tvBackupState.isEnabled = true
            tvBackupState.setText(R.string.error_error)
            tvBackupState.setTextColor(ContextCompat.getColor(act, R.color.red))
        } else if (backupState == STATE_DONE) {
            tvBackupState.isEnabled = false
            tvBackupState.setText(R.string.workout_exportDone_msg)
            tvBackupState.setTextColor(ContextCompat.getColor(act, R.color.green))
        }
    }

    /**
     * Reads, increments and saves the preference; in this fragment only the Drive error callback
     * calls it.
     */
    fun increaseBackupSkipAmount() {
        var amount = PrefManager.get().getInt("skippedBackupsAmount", 0)
        amount++
        PrefManager.get().save("skippedBackupsAmount", amount)
    }

    fun resetBackupSkipAmount() {
        PrefManager.get().save("skippedBackupsAmount", 0)
    }

    /**
     * Opens the duration picker seeded with the duration up to the last set, or one hour when that
     * duration is not acceptable.
     */
    private fun showSetDurationDialog() {
        var progress: Long = workout.durationByLastSet
        if (Workout.isDurationAcceptable(progress)) {
            // The toast explains how the suggested duration was derived and appears only when that
            // duration is used.
            toastLong(R.string.workout_timeCalcWayRemark_msg)
        } else {
            progress = TimeUnit.HOURS.toMillis(1)
        }
        // Milliseconds become whole seconds; one hour becomes 3600.
        val currentSeconds = TimeUnit.MILLISECONDS.toSeconds(progress).toInt()
        val durationDialog = PickDurationFragment.newInstance(1,
            currentSeconds, getString(R.string.workout_duration_title), null,
            object : PickDurationFragment.DurationListener {
                override fun onPicked(seconds: Int) {
                    val duration: Long = TimeUnit.SECONDS.toMillis(seconds.toLong())
                    // The picked length is added to the start time, so a start at 18:00 plus 5400
                    // s gives a 19:30 finish.
                    val finishTime: Long = workout.startDateTime + duration
                    // A finish later than now is rejected with a toast and nothing changes.
                    if (finishTime > System.currentTimeMillis()) {
                        toastLong(R.string.workout_wrongDuration_error)
                    } else {
                        workout.setFinishDateTime(finishTime)
                        // Only duration and intensity depend on the finish time, so only those two
                        // are redrawn, without delay.
                        fillDurationSection(0L)
                        fillIntensitySection(0L)
                    }
                }

                override fun onCleared() {}
            })
        durationDialog.show(act.supportFragmentManager, "dlg1")
    }

    private fun showAvgPulseDialog() {
        val b = MaterialAlertDialogBuilder(act)
        b.setTitle(R.string.workout_avgPulse_title)

        val view: View = View.inflate(act, R.layout.dialog_pulse, null)
        val etAvgPulse: EditText = view.findViewById(R.id.et_avgPulse)
        val cbCalcCalories: CheckBox = view.findViewById(R.id.cb_calcCalories)
        // The input is limited by applyDecimalFilter with the same arguments as the calories
        // field.
        etAvgPulse.applyDecimalFilter(false, 10, 2)

        // Only a set pulse is prefilled; a negative value leaves the field empty.
        val savedStatAvgPulse: Float = workout.savedStat_avgPulse
        if (savedStatAvgPulse >= 0) {
            etAvgPulse.setText(savedStatAvgPulse.toWLN())
        }
        // Focus together with SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard with the dialog.
        etAvgPulse.requestFocus()

        b.setView(view)
        b.setNegativeButton(R.string.action_cancel, null)
        b.setPositiveButton(R.string.action_ok, null)
        val dialog: AlertDialog = b.create()
        // The button's own listener replaces the dialog's default handler; it saves and then
        // closes the dialog explicitly.
        dialog.setOnShowListener { dialogInterface: DialogInterface? ->
            val btnOK: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btnOK.setOnClickListener { v: View? ->
                var avgPulse = 0f
                // Text that fails to parse as a Float, an empty field included, falls back to 0
                // before saving.
                try {
                    avgPulse = etAvgPulse.text.toString().toFloat()
                } catch (e: Exception) {
                }
                workout.setAvgPulse(avgPulse)
                fillPulseSection(0L)
                // The optional calorie estimate runs after the pulse is set, so it uses the new
                // value.
                if (cbCalcCalories.isChecked) {
                    calcCaloriesIfPossible()
                }
                // One save covers the pulse and any calories derived from it.
                workout.saveStatistic()
                dialog.dismiss()
            }
        }
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }

    private fun showCaloriesDialog() {
        val b = MaterialAlertDialogBuilder(act)
        b.setTitle(R.string.title_calories)

        val view: View = View.inflate(act, R.layout.dialog_calories, null)
        val etCalories: EditText = view.findViewById(R.id.et_calories)
        val cbCalcAvgPulse: CheckBox = view.findViewById(R.id.cb_calcAvgPulse)

        // Same decimal filter as the pulse field.
        etCalories.applyDecimalFilter(false, 10, 2)

        val savedStatCalories: Float = workout.savedStat_calories
        if (savedStatCalories >= 0) {
            etCalories.setText(savedStatCalories.toWLN())
        }
        etCalories.requestFocus()

        b.setView(view)
        b.setNegativeButton(R.string.action_cancel, null)
        b.setPositiveButton(R.string.action_ok, null)
        val dialog: AlertDialog = b.create()
        dialog.setOnShowListener { dialogInterface: DialogInterface? ->
            val btnOK: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btnOK.setOnClickListener { v: View? ->
                var calories = 0f
                try {
                    calories = etCalories.text.toString().toFloat()
                } catch (e: Exception) {
                }
                // Mirrors the pulse dialog: calories are set, optionally used to derive the pulse,
                // then saved once.
                workout.setCalories(calories)
                fillCaloriesSection(0L)
                if (cbCalcAvgPulse.isChecked) {
                    calcAvgPulseIfPossible()
                }
                workout.saveStatistic()
                dialog.dismiss()
            }
        }
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }

    /**
     * Расчитывает сожженные калории
     */
    private fun calcCaloriesIfPossible() {
        // if no body weight, then return the error
        val weight: Float = BParamManager.getBodyWeightOnTime(
            workout.startDateTime, TimeUnit.DAYS.toMillis(1)
        )
        // Body weight is looked up at the workout start with a one-day span passed to the lookup;
        // a non-positive result means no weight.
        if (weight <= 0) {
            toastLong(R.string.workout_noWeightForCalories_error)
            return
        }

        // if no duration, then return the error
        if (!Workout.isDurationAcceptable(workout.resultDuration)) {
            // Checks run in the order weight, duration, pulse, and only the first missing input is
            // reported.
            toastLong(R.string.workout_noDurationForCalories_error)
            return
        }

        // if no pulse, then return the error
        val avgPulse: Float = workout.savedStat_avgPulse
        // The pulse checked here is the one the dialog has just stored.
        if (avgPulse < 0) {
            toastLong(R.string.workout_noPulseForCalories_error)
            return
        }

        // at last, all is okay. Let's calc calories
        val calories: Int = CalcHelper.getBurnedCalories(
            weight, avgPulse, TimeUnit.MILLISECONDS.toMinutes(workout.resultDuration)
        ).roundToInt()
        // The estimate got the duration in whole minutes, truncated (95 min 50 s becomes 95), and
        // is rounded to an Int before storing.
        workout.setCalories(calories.toFloat())
        // Redraws calories only; saving is left to the dialog that called this.
        fillCaloriesSection(0L)
    }

    /**
     * Расчитывает средний пульс
     */
    private fun calcAvgPulseIfPossible() {
        // if no body weight, then return the error
        val weight: Float = BParamManager.getBodyWeightOnTime(
            workout.startDateTime, TimeUnit.DAYS.toMillis(1)
        )
        // Same prerequisites as calcCaloriesIfPossible, with calories in place of pulse, each with
        // its own message.
        if (weight <= 0) {
            toastLong(R.string.workout_noWeightForPulse_error)
            return
        }

        // if no duration, then return the error
        if (!Workout.isDurationAcceptable(workout.resultDuration)) {
            toastLong(R.string.workout_noDurationForPulse_error)
            return
        }

        // if no calories, then return the error
        val calories: Float = workout.savedStat_calories
        if (calories < 0) {
            toastLong(R.string.workout_noCaloriesForPulse_error)
            return
        }

        // at last, all is okay. Let's calc avg pulse
        val avgPulse: Int = CalcHelper.getAvgPulse(
            weight, calories, TimeUnit.MILLISECONDS.toMinutes(workout.resultDuration)
        ).roundToInt()
        // An estimate above 220 is rejected and the current pulse kept; a rounded 231 shows the
        // error and stores nothing.
        if (avgPulse > 220) {
            toastLong(R.string.workout_pulseIsTooMuch_error)
            return
        }

        // Stored as the rounded Int, so a computed 142.6 becomes 143.
        workout.setAvgPulse(avgPulse.toFloat())
        fillPulseSection(0L)
    }

    /**
     * State codes understood by setBackupState; any other value leaves the state view unchanged.
     */
    companion object {
        private const val STATE_PROCESSING = 1
        private const val STATE_NEED_SETTINGS = 2
        private const val STATE_ERROR = 3
        private const val STATE_DONE = 4
    }
}
