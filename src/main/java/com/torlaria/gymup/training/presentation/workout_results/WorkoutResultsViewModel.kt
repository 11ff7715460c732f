/*
 * Backs the workout results screen. It loads one workout and its predecessor, turns each measured
 * figure into a title, a value and a signed, colored difference, and publishes each one through
 * its own StateFlow; one-shot UI actions go out through a SharedFlow of commands. Construction
 * drives most of the work: it loads the workout, fills the result cards and, for a just-finished
 * workout of a user without an account, starts local, Drive and fitness exports, each reporting an
 * OperationState. Permission flows from the profile repository resume a Drive or fitness export
 * that was waiting for the user to grant access. Edits to duration, pulse or calories write back
 * into the workout, recompute the affected cards and persist the workout through the repository.
 */
package com.torlaria.gymup.training.presentation.workout_results

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.app_wear.utils.toDurationAsTime2ByMs
import com.torlaria.app_wear.utils.toDurationAsTimeByMs
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.R
import com.torlaria.gymup.backup.domain.CloudBackupDbRepo
import com.torlaria.gymup.backup_local.domain.entity.BackupType
import com.torlaria.gymup.backup_local.domain.repository.LocalBackupRepo
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.calc.domain.CalcHelper
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.common.utils.DateResUtils
import com.torlaria.gymup.common.utils.diffToNow
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.fact.domain.Fact
import com.torlaria.gymup.fact.domain.FactRepo
import com.torlaria.gymup.muscle_analyzer.domain.MusclesHelper
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.avgEffortAutoInPercents
import com.torlaria.gymup.training.domain.entity.distanceInUnit
import com.torlaria.gymup.training.domain.entity.intensityInUnit
import com.torlaria.gymup.training.domain.entity.resultDuration
import com.torlaria.gymup.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.training.domain.repository.GoogleFitRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.user.domain.UserRepo
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes the id of the workout to show and whether it was just finished. The justFinished flag
 * gates both the opening animation and the automatic exports. configRepo and dbManager are used
 * only during construction, so they are not kept as properties.
 */
class WorkoutResultsViewModel(
    private val workoutId: Long,
    justFinished: Boolean,

    private val resRepo: ResRepo, // context-related functions
    private val workoutRepo: WorkoutRepo,
    private val prefRepo: PrefRepo,
    configRepo: ConfigRepo,
    dbManager: DbManager,
    private val googleFitRepo: GoogleFitRepo,
    private val profileRepo: ProfileRepo,
    private val themeManager: ThemeManager,
    private val factRepo: FactRepo,
    private val bParamRepo: BParamRepo,
    private val localBackupRepo: LocalBackupRepo,
    private val cloudBackupDbRepo: CloudBackupDbRepo,
    private val localeRepo: LocaleRepo,
    private val userRepo: UserRepo,
) : BaseViewModel() {

    /**
     * Set only by initEntities when the repository finds the workout. Every method that reads it
     * (result updates, click handlers, exports) assumes it is initialized, which is why init
     * checks ::workout.isInitialized before using it.
     */
    private lateinit var workout: Workout
    /**
     * The workout returned by getPreviousWorkout, used for comparison. When it is null, every card
     * is built without a difference.
     */
    private var prevWorkout: Workout? = null

    /**
     * Starts true and is switched to false only when the workout id cannot be loaded.
     */
    private val _entityExistFlow = MutableStateFlow(true)
    val entityExistFlow = _entityExistFlow.asStateFlow()

    /**
     * Each result card flow holds null until its update method runs. A WorkoutResultParam is built
     * from a title, value text, difference text and a color resource for the difference, in that
     * order; the value, difference or color may be null.
     */
    private val _durationFlow = MutableStateFlow<WorkoutResultParam?>(null)
    val durationFlow = _durationFlow.asStateFlow()

    private val _tonnageFlow = MutableStateFlow<WorkoutResultParam?>(null)
    val tonnageFlow = _tonnageFlow.asStateFlow()

    private val _intensityFlow = MutableStateFlow<WorkoutResultParam?>(null)
    val intensityFlow = _intensityFlow.asStateFlow()

    private val _distanceFlow = MutableStateFlow<WorkoutResultParam?>(null)
    val distanceFlow = _distanceFlow.asStateFlow()

    private val _effortFlow = MutableStateFlow<WorkoutResultParam?>(null)
    val effortFlow = _effortFlow.asStateFlow()

    private val _exercisesFlow = MutableStateFlow<WorkoutResultParam?>(null)
    val exercisesFlow = _exercisesFlow.asStateFlow()

    private val _setsFlow = MutableStateFlow<WorkoutResultParam?>(null)
    val setsFlow = _setsFlow.asStateFlow()

    private val _repsFlow = MutableStateFlow<WorkoutResultParam?>(null)
    val repsFlow = _repsFlow.asStateFlow()

    private val _pulseFlow = MutableStateFlow<WorkoutResultParam?>(null)
    val pulseFlow = _pulseFlow.asStateFlow()

    private val _caloriesFlow = MutableStateFlow<WorkoutResultParam?>(null)
    val caloriesFlow = _caloriesFlow.asStateFlow()

    /**
     * Stays null until updatePrevWorkoutRemark finds a previous workout, and stays null if there
     * is none.
     */
    private val _prevWorkoutRemarkFlow = MutableStateFlow<String?>(null)
    val prevWorkoutRemarkFlow = _prevWorkoutRemarkFlow.asStateFlow()

    /**
     * Null means the operation has not been started on this screen. Otherwise it goes from
     * PROCESSING to DONE or ERROR, or to NEED_SETTINGS when the required permission is missing;
     * the local backup never reports NEED_SETTINGS.
     */
    private val _localBackupOperationStateFlow = MutableStateFlow<OperationState?>(null)
    val localBackupOperationStateFlow = _localBackupOperationStateFlow.asStateFlow()

    private val _driveBackupOperationStateFlow = MutableStateFlow<OperationState?>(null)
    val driveBackupOperationStateFlow = _driveBackupOperationStateFlow.asStateFlow()

    private val _exportToFitOperationStateFlow = MutableStateFlow<OperationState?>(null)
    val exportToFitOperationStateFlow = _exportToFitOperationStateFlow.asStateFlow()

    private val _musclesBitmapFlow = MutableStateFlow<Bitmap?>(null)
    val musclesBitmapFlow = _musclesBitmapFlow.asStateFlow()

    private val _factFlow = MutableStateFlow<Fact?>(null)
    val factFlow = _factFlow.asStateFlow()

    /**
     * Created with no replay and no buffer. A command emitted while nothing collects is dropped,
     * and emit suspends until the active collectors take it.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow = _commandFlow.asSharedFlow()

    /**
     * Read once when the view model is built, with true as the default, so changing these
     * preferences later does not affect this instance.
     */
    private val backupToSd = prefRepo.getBoolean("autoBackupToSd", true)
    private val backupToDrive = prefRepo.getBoolean("autoBackupToDrive", true)
    private val exportToFit = prefRepo.getBoolean("autoExportToFit", true)

    /**
     * Set when the user is sent to the profile screen to grant a permission. The matching
     * permission flow collector in init clears the flag and runs the pending export once the
     * permission arrives.
     */
    private var backupToDriveOnGetPermission = false
    private var exportToFitOnGetPermission = false

    /**
     * True only for a freshly finished workout; init clears it one second after construction.
     */
    var animationAllowed = justFinished

    init {
        // Loaded synchronously before anything else, so the isInitialized checks below see the
        // result.
        initEntities()
        // Reloads the workout and its predecessor when this workout changes. debounce(500)
        // collapses a burst of change events within half a second into one reload. The reload
        // refreshes only the fields; the cards are recomputed by later update calls that read
        // them.
        workoutRepo.listenWorkoutChange()
            .filter { it == workoutId }
            .debounce(500)
            .onEach {
                initEntities()
            }.launchIn(viewModelScope)

        // Skipped entirely when the workout was not found, since every update reads the lateinit
        // field.
        if (::workout.isInitialized) {
            updateDurationResult()
            updateTonnageResult()
            updateIntensityResult()
            updateDistanceResult()
            updateEffortResult()
            updateExercisesResult()
            updateSetsResult()
            updateRepsResult()
            updatePulseResult()
            updateCaloriesResult()
            updatePrevWorkoutRemark()
            openFact()
        }

        // Runs before the backup coroutine below is launched, so the database file is prepared
        // whenever local or Drive backup is enabled. Fitness export alone does not trigger it.
        if (backupToSd || backupToDrive) {
            dbManager.concentrateAllDataInDbFile()
        }

        // Returns early for a missing workout. The bitmap is rendered before the exports start,
        // and each of the three exports launches its own coroutine, so they run independently of
        // each other.
        viewModelScope.launch {
            if (!::workout.isInitialized) return@launch
            updateMusclesBitmap()
            if (justFinished && userRepo.getCurrentUser()?.user == null) { // backup to different backup systems is available only for users without account
                if (backupToSd) backupToSd()
                if (backupToDrive) backupToGoogleDrive(false)
                if (exportToFit) exportToFit()
            }
        }

        // A grant resumes the Drive backup only when an earlier click deferred it. The flag is
        // cleared before the backup, so a later emission of true does not repeat it. This path
        // passes false, so a failure updates the state without showing a dialog.
        profileRepo.drivePermissionFlow
            .onEach { granted ->
                if (granted && backupToDriveOnGetPermission) {
                    backupToDriveOnGetPermission = false
                    backupToGoogleDrive(false)
                }
            }.launchIn(viewModelScope)

        // Same pattern, for the fitness export that onExportToFitStateClicked deferred.
        profileRepo.fitPermissionFlow
            .onEach { granted ->
                if (granted && exportToFitOnGetPermission) {
                    exportToFitOnGetPermission = false
                    exportToFit()
                }
            }.launchIn(viewModelScope)

        // Limits the window in which the screen may animate to the first second.
        viewModelScope.launch {
            delay(1000)
            animationAllowed = false
        }

        // Only when the config flag is set, asks the screen for a rating prompt one second after
        // opening.
        if (configRepo.getRateAfterFinishWorkout()) {
            viewModelScope.launch {
                delay(1000)
                _commandFlow.emit(Command.RequestRating)
            }
        }
    }

    /**
     * Acts only on NEED_SETTINGS and ERROR; clicks in the PROCESSING, DONE or null states do
     * nothing. Retries from here pass true, so a failure shows the Drive error dialog.
     */
    fun onDriveBackupStateClicked() = viewModelScope.launch {
        val state = driveBackupOperationStateFlow.value
        if (state == OperationState.STATE_NEED_SETTINGS) {
            if (profileRepo.drivePermissionFlow.value) {
                backupToGoogleDrive(true)
            } else {
                // The pending flag is set after the navigation command is emitted. The permission
                // collector in init runs the backup once the permission flow turns true.
                _commandFlow.emit(Command.NavigateToProfileScreen)
                backupToDriveOnGetPermission = true
            }
        } else if (state == OperationState.STATE_ERROR) {
            backupToGoogleDrive(true)
        }
    }

    /**
     * Mirrors onDriveBackupStateClicked for the fitness export. Here a retry has no dialog option,
     * and a failure only changes the state.
     */
    fun onExportToFitStateClicked() = viewModelScope.launch {
        val state = exportToFitOperationStateFlow.value
        if (state == OperationState.STATE_NEED_SETTINGS) {
            if (profileRepo.fitPermissionFlow.value) {
                exportToFit()
            } else {
                _commandFlow.emit(Command.NavigateToProfileScreen)
                exportToFitOnGetPermission = true
            }
        } else if (state == OperationState.STATE_ERROR) {
            exportToFit()
        }
    }

    /**
     * Confirming the Drive error dialog leads to the profile screen, where the Drive permission
     * flow can change.
     */
    fun onOkClickedInGoogleDriveErrorDialog() = viewModelScope.launch {
        _commandFlow.emit(Command.NavigateToProfileScreen)
    }

    /**
     * Reports NEED_SETTINGS without trying when Drive permission is off. Otherwise a failed upload
     * increments the skippedBackupsAmount preference and a success resets it to 0, so it counts
     * Drive failures since the last success. For example, failure, failure, success leaves 0,
     * while failure, failure leaves 2.
     */
    private fun backupToGoogleDrive(allowErrorDialog: Boolean) = viewModelScope.launch {
        if (!profileRepo.drivePermissionFlow.value) {
            _driveBackupOperationStateFlow.emit(OperationState.STATE_NEED_SETTINGS)
        } else {
            _driveBackupOperationStateFlow.emit(OperationState.STATE_PROCESSING)
            val isBackupSuccess = cloudBackupDbRepo.backupToDrive(BackupType.WORKOUT, false)
            if (isBackupSuccess) {
                resetBackupSkipAmount()
                _driveBackupOperationStateFlow.emit(OperationState.STATE_DONE)
            } else {
                increaseBackupSkipAmount()
                _driveBackupOperationStateFlow.emit(OperationState.STATE_ERROR)
                if (allowErrorDialog) {
                    _commandFlow.emit(Command.ShowGoogleDriveError)
                }
            }
        }
    }

    /**
     * Reads the workout field when the coroutine runs, so the values pushed are those the
     * in-memory workout holds at that moment.
     */
    private fun exportToFit() = viewModelScope.launch {
        if (!profileRepo.fitPermissionFlow.value) {
            _exportToFitOperationStateFlow.emit(OperationState.STATE_NEED_SETTINGS)
        } else {
            _exportToFitOperationStateFlow.emit(OperationState.STATE_PROCESSING)
            val isSuccess = googleFitRepo.pushSessionToFit(workout)
            _exportToFitOperationStateFlow.emit(
                if (isSuccess) OperationState.STATE_DONE else OperationState.STATE_ERROR
            )
        }
    }

    /**
     * Unlike the remote exports, this makes no permission check. The file write is moved to
     * Dispatchers.IO, and the boolean result maps straight to DONE or ERROR.
     */
    private fun backupToSd() = viewModelScope.launch {
        _localBackupOperationStateFlow.emit(OperationState.STATE_PROCESSING)
        val result = withContext(Dispatchers.IO) {
            localBackupRepo.backupToSd(BackupType.WORKOUT, false)
        }
        _localBackupOperationStateFlow.emit(
            if (result) OperationState.STATE_DONE else OperationState.STATE_ERROR
        )
    }

    private fun increaseBackupSkipAmount() {
        val currentAmount = prefRepo.getInt("skippedBackupsAmount", 0)
        prefRepo.saveInt("skippedBackupsAmount", currentAmount + 1)
    }

    private fun resetBackupSkipAmount() {
        prefRepo.saveInt("skippedBackupsAmount", 0)
    }

    /**
     * A null result from publishResults becomes a text message instead of a share command.
     */
    fun onShareClicked() = viewModelScope.launch {
        val share = workoutRepo.publishResults(workout)
        if (share != null) {
            _commandFlow.emit(Command.ShareUrl(share))
        } else {
            val errorText = resRepo.getRes().getString(R.string.error_cantPublishData)
            _commandFlow.emit(Command.ShowMessage(errorText))
        }
    }

    /**
     * The muscle scheme is derived from the workout and painted for the current light or dark
     * theme, so the bitmap matches the theme at the moment it was drawn.
     */
    private suspend fun updateMusclesBitmap() {
        val musclesScheme = MusclesHelper.getMuscleScheme(workout)
        val bitmap = musclesScheme.getFilledBitmap(true, themeManager.isLightTheme)
        _musclesBitmapFlow.emit(bitmap)
    }

    /**
     * Reuses a fact already opened for this workout. Otherwise a new one is fetched only if more
     * than 24 hours have passed since lastFactTime: a fact last shown 30 hours ago allows a new
     * one, one shown 10 hours ago does not.
     */
    private fun openFact() {
        var openedFact = factRepo.getOpenedFactForWorkout(workout.id)

        // Display a new fact if there are no opened facts for that workout
        if (openedFact == null) {
            val lastFactTimeMs = prefRepo.getLongOrNull("lastFactTime")
            if (diffToNow(lastFactTimeMs) > TimeUnit.HOURS.toMillis(24)) { // if 24 hours passed
                // runCatching turns any exception from getNewFact into null, so a failed fetch
                // just shows no fact.
                openedFact = runCatching { factRepo.getNewFact(workout.id) }.getOrNull()
            }
        }

        // Any shown fact, including one reopened for the same workout, moves lastFactTime to now,
        // which restarts the 24-hour window.
        openedFact?.let {
            prefRepo.saveLong("lastFactTime", System.currentTimeMillis())
        }

        _factFlow.value = openedFact
    }

    /**
     * The value appears only for an acceptable duration, and the difference only when the previous
     * workout's duration is acceptable too. Example: 65 minutes against 60 gives a diffInMs of
     * 300000, shown as "+" plus the formatted five minutes in green. Equal durations give "+00:00"
     * in gray, and a shorter workout gets "-" plus the absolute difference in red.
     */
    private fun updateDurationResult() {
        val title = resRepo.getRes().getString(R.string.msg_duration)
        var time: String? = null
        var diff: String? = null
        var diffTextColorId: Int? = null
        if (workoutRepo.isAcceptableDurationForWorkout(workout.resultDuration())) {
            time = workout.resultDuration().toDurationAsTimeByMs()
            prevWorkout?.let {
                if (workoutRepo.isAcceptableDurationForWorkout(it.resultDuration())) {
                    val diffInMs = workout.resultDuration() - it.resultDuration()
                    when {
                        diffInMs > 0 -> {
                            diff = "+${diffInMs.toDurationAsTime2ByMs()}"
                            diffTextColorId = R.color.green
                        }

                        diffInMs == 0L -> {
                            diff = "+00:00"
                            diffTextColorId = R.color.gray
                        }

                        diffInMs < 0 -> {
                            diff = "-${abs(diffInMs).toDurationAsTime2ByMs()}"
                            diffTextColorId = R.color.red
                        }
                    }
                }
            }
        }
        _durationFlow.value = WorkoutResultParam(title, time, diff, diffTextColorId)
    }

    /**
     * The unit code depends only on the locale's metric setting. The same code feeds the title's
     * unit label and both tonnage values.
     */
    private fun updateTonnageResult() {
        val toUnit = if (localeRepo.getMetricSystem()) 2 else 3
        val title = resRepo.getRes().getString(R.string.title_tonnage)
            .format(UnitHelper.getUnit(resRepo.getRes(), toUnit))
        val text = workout.tonnageInUnit(toUnit).toWLN()

        var textColorId: Int? = null
        var diff: String? = null
        prevWorkout?.let {
            val diffInUnit = workout.tonnageInUnit(toUnit) - it.tonnageInUnit(toUnit)
            diff = diffInUnit.toWLN()
            // A positive difference gets a "+" and green, zero becomes "+0" in gray, and a
            // negative value keeps toWLN's text in red. The else branch is reached only when the
            // difference is NaN, because every comparison with NaN is false; then no difference is
            // shown.
            when {
                diffInUnit > 0f -> {
                    diff = "+$diff"
                    textColorId = R.color.green
                }

                diffInUnit == 0f -> {
                    diff = "+0"
                    textColorId = R.color.gray
                }

                diffInUnit < 0f -> {
                    textColorId = R.color.red
                }

                else -> diff = null
            }
        }
        _tonnageFlow.value = WorkoutResultParam(title, text, diff, textColorId)
    }

    /**
     * Like duration, intensity is shown only for an acceptable duration, and the previous workout
     * is compared only if its duration also passes that check. Otherwise the value or the
     * difference stays null.
     */
    private fun updateIntensityResult() {
        val toUnit = if (localeRepo.getMetricSystem()) {
            22
        } else { // Imperial
            23
        }
        val title = resRepo.getRes().getString(
            R.string.title_intensity,
            UnitHelper.getUnit(resRepo.getRes(), toUnit)
        )
        var text: String? = null
        var diff: String? = null
        var diffTextColorId: Int? = null
        if (workoutRepo.isAcceptableDurationForWorkout(workout.resultDuration())) {
            val value = workout.intensityInUnit(toUnit)
            text = value.toWLN()
            // takeIf turns a previous workout with an unacceptable duration into null, so the let
            // block is skipped.
            prevWorkout?.takeIf { workoutRepo.isAcceptableDurationForWorkout(it.resultDuration()) }?.let {
                val diffInUnit = value - it.intensityInUnit(toUnit)
                diff = diffInUnit.toWLN()
                when {
                    diffInUnit > 0f -> {
                        diff = "+$diff"
                        diffTextColorId = R.color.green
                    }

                    diffInUnit == 0f -> {
                        diff = "+0"
                        diffTextColorId = R.color.gray
                    }

                    diffInUnit < 0f -> {
                        diffTextColorId = R.color.red
                    }

                    else -> diff = null
                }
            }
        }
        _intensityFlow.value = WorkoutResultParam(title, text, diff, diffTextColorId)
    }

    /**
     * Follows the tonnage pattern with a distance unit code chosen by the metric setting. The
     * difference rules are the same, including no difference for NaN.
     */
    private fun updateDistanceResult() {
        val toUnit = if (localeRepo.getMetricSystem()) 13 else 15
        val title = resRepo.getRes().getString(
            R.string.title_distance,
            UnitHelper.getUnit(resRepo.getRes(), toUnit)
        )
        val text = workout.distanceInUnit(toUnit).toWLN()

        var textColorId: Int? = null
        var diff: String? = null
        prevWorkout?.let {
            val diffInUnit = workout.distanceInUnit(toUnit) - it.distanceInUnit(toUnit)
            diff = diffInUnit.toWLN()
            when {
                diffInUnit > 0f -> {
                    diff = "+$diff"
                    textColorId = R.color.green
                }

                diffInUnit == 0f -> {
                    diff = "+0"
                    textColorId = R.color.gray
                }

                diffInUnit < 0f -> {
                    textColorId = R.color.red
                }

                else -> diff = null
            }
        }
        _distanceFlow.value = WorkoutResultParam(title, text, diff, textColorId)
    }

    /**
     * Compares the automatically computed average effort percentages using the same sign, color
     * and NaN rules as tonnage, with no unit conversion.
     */
    private fun updateEffortResult() {
        val title = resRepo.getRes().getString(R.string.workout_effort_title)
        val text = workout.avgEffortAutoInPercents().toWLN()

        var textColorId: Int? = null
        var diff: String? = null
        prevWorkout?.let {
            val diffInUnit = workout.avgEffortAutoInPercents() - it.avgEffortAutoInPercents()
            diff = diffInUnit.toWLN()
            when {
                diffInUnit > 0f -> {
                    diff = "+$diff"
                    textColorId = R.color.green
                }

                diffInUnit == 0f -> {
                    diff = "+0"
                    textColorId = R.color.gray
                }

                diffInUnit < 0f -> {
                    textColorId = R.color.red
                }

                else -> diff = null
            }
        }
        _effortFlow.value = WorkoutResultParam(title, text, diff, textColorId)
    }

    /**
     * A null count is treated as 0 for both workouts. The difference is an integer converted to
     * Float, so it is never NaN and the when needs no else. Example: 5 exercises against 3 gives
     * 2f, shown as "+" plus toWLN of 2 in green.
     */
    private fun updateExercisesResult() {
        val digitAmount = workout.exercisesAmount ?: 0
        val title = resRepo.getRes().getString(R.string.workout_exercises_title)
        val text = digitAmount.toString()

        var textColorId: Int? = null
        var diff: String? = null
        prevWorkout?.let {
            val diffInUnit = (digitAmount - (it.exercisesAmount ?: 0)).toFloat()
            diff = diffInUnit.toWLN()
            when {
                diffInUnit > 0f -> {
                    diff = "+$diff"
                    textColorId = R.color.green
                }

                diffInUnit == 0f -> {
                    diff = "+0"
                    textColorId = R.color.gray
                }

                diffInUnit < 0f -> {
                    textColorId = R.color.red
                }
            }
        }
        _exercisesFlow.value = WorkoutResultParam(title, text, diff, textColorId)
    }

    /**
     * Same rules as the exercises card, applied to setsAmount.
     */
    private fun updateSetsResult() {
        val digitAmount = workout.setsAmount ?: 0
        val title = resRepo.getRes().getString(R.string.workout_sets_title)
        val text = digitAmount.toString()

        var textColorId: Int? = null
        var diff: String? = null
        prevWorkout?.let {
            val diffInUnit = (digitAmount - (it.setsAmount ?: 0)).toFloat()
            diff = diffInUnit.toWLN()
            when {
                diffInUnit > 0f -> {
                    diff = "+$diff"
                    textColorId = R.color.green
                }

                diffInUnit == 0f -> {
                    diff = "+0"
                    textColorId = R.color.gray
                }

                diffInUnit < 0f -> {
                    textColorId = R.color.red
                }
            }
        }
        _setsFlow.value = WorkoutResultParam(title, text, diff, textColorId)
    }

    /**
     * Same rules as the exercises card, applied to repsAmount.
     */
    private fun updateRepsResult() {
        val digitAmount = workout.repsAmount ?: 0
        val title = resRepo.getRes().getString(R.string.workout_reps_title)
        val text = digitAmount.toString()

        var textColorId: Int? = null
        var diff: String? = null
        prevWorkout?.let {
            val diffInUnit = (digitAmount - (it.repsAmount ?: 0)).toFloat()
            diff = diffInUnit.toWLN()
            when {
                diffInUnit > 0f -> {
                    diff = "+$diff"
                    textColorId = R.color.green
                }

                diffInUnit == 0f -> {
                    diff = "+0"
                    textColorId = R.color.gray
                }

                diffInUnit < 0f -> {
                    textColorId = R.color.red
                }
            }
        }
        _repsFlow.value = WorkoutResultParam(title, text, diff, textColorId)
    }

    /**
     * Shows "-" when the workout has no average pulse. A difference needs both this and the
     * previous workout to have one; otherwise it stays null with no color.
     */
    private fun updatePulseResult() {
        val title = resRepo.getRes().getString(R.string.workout_avgPulse_title)
        var text = "-"
        var diff: String? = null
        var diffTextColorId: Int? = null

        workout.avgPulse?.let { avgPulse ->
            text = avgPulse.toWLN()
            prevWorkout?.let {
                val prevAvgPulse = it.avgPulse
                if (prevAvgPulse != null) {
                    val diffInUnit = avgPulse - prevAvgPulse
                    diff = diffInUnit.toWLN()
                    when {
                        diffInUnit > 0f -> {
                            diff = "+$diff"
                            diffTextColorId = R.color.green
                        }

                        diffInUnit == 0f -> {
                            diff = "+0"
                            diffTextColorId = R.color.gray
                        }

                        diffInUnit < 0f -> {
                            diffTextColorId = R.color.red
                        }

                        else -> diff = null
                    }
                }
            }
        }
        _pulseFlow.value = WorkoutResultParam(title, text, diff, diffTextColorId)
    }

    /**
     * Same structure as the pulse card, using calories: "-" when absent, and no difference unless
     * both workouts have a value.
     */
    private fun updateCaloriesResult() {
        val title = resRepo.getRes().getString(R.string.title_calories)
        var text = "-"
        var diff: String? = null
        var diffTextColorId: Int? = null

        workout.calories?.let { calories ->
            text = calories.toWLN()
            prevWorkout?.let {
                val prevCalories = it.calories
                if (prevCalories != null) {
                    val diffInUnit = calories - prevCalories
                    diff = diffInUnit.toWLN()
                    when {
                        diffInUnit > 0f -> {
                            diff = "+$diff"
                            diffTextColorId = R.color.green
                        }

                        diffInUnit == 0f -> {
                            diff = "+0"
                            diffTextColorId = R.color.gray
                        }

                        diffInUnit < 0f -> {
                            diffTextColorId = R.color.red
                        }

                        else -> diff = null
                    }
                }
            }
        }
        _caloriesFlow.value = WorkoutResultParam(title, text, diff, diffTextColorId)
    }

    /**
     * Prefers the duration measured up to the last set; when that is acceptable, a message
     * explaining this way of calculating is emitted first. Otherwise the stored result duration is
     * used if acceptable, with one hour as the fallback. Every branch assigns durationForDialog,
     * so the non-null assertion below cannot fail.
     */
    fun onDurationClicked() = viewModelScope.launch {
        val duration = workoutRepo.getWorkoutDurationByLastSet(workout)
        var durationForDialog: Long? = null

        if (workoutRepo.isAcceptableDurationForWorkout(duration)) { // duration is got by last set
            durationForDialog = duration
            val text = resRepo.getRes().getString(R.string.workout_timeCalcWayRemark_msg)
            _commandFlow.emit(Command.ShowMessage(text))
        } else {
            val resultDuration = workout.resultDuration()
            durationForDialog = if (workoutRepo.isAcceptableDurationForWorkout(resultDuration)) {
                resultDuration
            } else { // resultDuration is incorrect
                TimeUnit.HOURS.toMillis(1)
            }
        }
        _commandFlow.emit(Command.ShowDurationDialog(durationForDialog!!))
    }

    /**
     * The flag sent with the dialog is true only while the workout has no calories.
     * onCaloriesClicked does the reverse, so each dialog's flag depends on whether the other value
     * is filled.
     */
    fun onPulseClicked() = viewModelScope.launch {
        val pulse = workout.avgPulse
        val enabled = workout.calories == null
        _commandFlow.emit(Command.ShowPulseDialog(pulse, enabled))
    }

    fun onCaloriesClicked() = viewModelScope.launch {
        val calories = workout.calories
        val enabled = workout.avgPulse == null
        _commandFlow.emit(Command.ShowCaloriesDialog(calories, enabled))
    }

    /**
     * seconds * 1000L is evaluated as Long, so large inputs cannot overflow Int; for example, 3600
     * seconds puts the finish 3,600,000 ms after the start. A finish time later than now is
     * rejected with a message, and nothing changes.
     */
    fun onDurationEntered(seconds: Int) {
        val finishDateTime = workout.startDateTime + seconds * 1000L
        if (finishDateTime > System.currentTimeMillis()) {
            // This does not allow you to create training in future
            viewModelScope.launch {
                val text = resRepo.getRes().getString(R.string.workout_wrongDuration_error)
                _commandFlow.emit(Command.ShowMessage(text))
            }
        } else {
            // The in-memory workout is updated along with the repository call, so the two
            // recomputed cards read the new finish time. These are the only two cards that use
            // duration.
            workout.finishDateTime = finishDateTime
            workoutRepo.setWorkoutFinished(workout, finishDateTime)

            updateDurationResult()
            updateIntensityResult()
        }
    }

    /**
     * The new pulse is shown at once. The calories recalculation runs in a coroutine and refreshes
     * the calories card only on success; a failure emits an error for the dialog. A null pulse is
     * accepted here and makes the recalculation fail with the no-pulse error.
     */
    fun onPulseEntered(pulse: Float?, recalcCalories: Boolean) {
        workout.avgPulse = pulse
        updatePulseResult()
        if (recalcCalories) {
            viewModelScope.launch {
                if (recalcCaloriesIfPossible()) {
                    updateCaloriesResult()
                }
            }
        }
        workoutRepo.saveWorkout(workout)
    }

    /**
     * Counterpart of onPulseEntered: stores the calories, refreshes their card and can derive the
     * average pulse from them.
     */
    fun onCaloriesEntered(calories: Float?, recalcPulse: Boolean) {
        workout.calories = calories
        updateCaloriesResult()
        if (recalcPulse) {
            viewModelScope.launch {
                if (recalcAvgPulseIfPossible()) {
                    updatePulseResult()
                }
            }
        }
        workoutRepo.saveWorkout(workout)
    }

    /**
     * Recalc the calories if the avgPulse, user's bodyWeight and resultDuration is defined.
     * @return true if recalculation is done
     */
    private suspend fun recalcCaloriesIfPossible(): Boolean {
        // Checks the inputs in a fixed order: pulse, then body weight near the workout start (one
        // day in milliseconds is passed as the second argument), then duration. The first missing
        // input picks the error text, so errorText is always set when control reaches the emit
        // below.
        val avgPulse = workout.avgPulse
        var errorText: String? = null

        if (avgPulse == null) {
            errorText = resRepo.getRes().getString(R.string.workout_noPulseForCalories_error)
        } else {
            val bodyWeight =
                bParamRepo.getBodyWeightOnTime(
                    workout.startDateTime, TimeUnit.DAYS.toMillis(1)
                )

            if (bodyWeight == null) {
                errorText = resRepo.getRes().getString(R.string.workout_noWeightForCalories_error)
            } else if (!workoutRepo.isAcceptableDurationForWorkout(workout.resultDuration())) {
                errorText = resRepo.getRes().getString(R.string.workout_noDurationForCalories_error)
            } else {
                // toMinutes truncates, so 59 minutes 50 seconds counts as 59. The calorie result
                // is rounded to a whole number but stored as Float.
                val duration = TimeUnit.MILLISECONDS.toMinutes(workout.resultDuration()).toFloat()
                workout.calories = CalcHelper.getBurnedCalories(bodyWeight, avgPulse, duration)
                    .roundToInt()
                    .toFloat()
                return true
            }
        }
        // Reached only when a check fails; the error goes to the dialog as a command.
        _commandFlow.emit(Command.ShowErrorInDialog(errorText))
        return false
    }

    /**
     * Recalc the avgPulse if the calories, user's bodyWeight and resultDuration is defined.
     * @return true if recalculation is done
     */
    private suspend fun recalcAvgPulseIfPossible(): Boolean {
        // Mirrors recalcCaloriesIfPossible, with calories as the input and average pulse as the
        // output.
        val calories = workout.calories
        var errorText: String? = null

        if (calories == null) {
            errorText = resRepo.getRes().getString(R.string.workout_noCaloriesForPulse_error)
        } else {
            val bodyWeight =
                bParamRepo.getBodyWeightOnTime(
                    workout.startDateTime, TimeUnit.DAYS.toMillis(1)
                )

            if (bodyWeight == null) {
                errorText = resRepo.getRes().getString(R.string.workout_noWeightForPulse_error)
            } else if (!workoutRepo.isAcceptableDurationForWorkout(workout.resultDuration())) {
                errorText = resRepo.getRes().getString(R.string.workout_noDurationForPulse_error)
            } else {
                val duration = TimeUnit.MILLISECONDS.toMinutes(workout.resultDuration()).toFloat()
                val pulse = CalcHelper.getAvgPulse(bodyWeight, calories, duration).roundToInt()
                // A derived pulse above 220 is rejected with its own error, and the workout keeps
                // its old pulse. 220 itself is accepted.
                if (pulse <= 220) {
                    workout.avgPulse = pulse.toFloat()
                    return true
                } else {
                    errorText = resRepo.getRes().getString(R.string.workout_pulseIsTooMuch_error)
                }
            }
        }
        _commandFlow.emit(Command.ShowErrorInDialog(errorText))
        return false
    }

    /**
     * Does nothing when there is no previous workout, which leaves the remark flow null.
     */
    private fun updatePrevWorkoutRemark() {
        val prevWorkout = prevWorkout ?: return
        val prevFinishDateTime = prevWorkout.finishDateTime
        // The subtitle is empty when the previous workout has no finish time or when
        // getDaysAgoDescription returns null, so the format string always receives a String.
        val subtitle =
            if (prevFinishDateTime != null) {
                DateResUtils.getDaysAgoDescription(
                    resRepo.getRes(),
                    workout.startDateTime,
                    prevFinishDateTime
                )
            } else {
                ""
            } ?: ""
        val date = localeRepo.toHumanDate3(prevWorkout.startDateTime)
        // The landmark text is used only for a previous workout tied to a day; otherwise an empty
        // string fills its slot.
        val landmark = if (prevWorkout.dayId != null) prevWorkout.landmark else ""
        val text = resRepo.getRes().getString(R.string.msg_historyComment, date, subtitle, landmark)
        viewModelScope.launch {
            _prevWorkoutRemarkFlow.emit(text)
        }
    }

    /**
     * The let block evaluates to Unit, which is non-null, so the elvis branch runs only when
     * getWorkout returns null. In that case the workout field stays as it was (uninitialized on
     * first load), and the exist flow is switched to false.
     */
    private fun initEntities() {
        workoutRepo.getWorkout(workoutId)?.let {
            workout = it
            prevWorkout = workoutRepo.getPreviousWorkout(workout)
        } ?: viewModelScope.launch {
            _entityExistFlow.value = false
        }
    }
}
