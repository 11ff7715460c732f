/*
 * Backs the workout results screen. It loads one workout and the workout before it from the
 * repository, then turns each metric into a WorkoutResultParam that holds the value and a signed,
 * colored difference, and publishes it on its own StateFlow. It also starts side effects: local
 * and Google Drive backups, Google Fit export, fact display, muscle map rendering and AI analysis,
 * each reporting progress on a state flow. One-off UI actions go out on a shared command flow.
 * initEntities must set workout before any update step runs, so every other step depends on the
 * repository finding the workout.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.toDurationAsTime2ByMs
import com.torlaria.gymup.core.toDurationAsTimeByMs
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.feature.ai.domain.AnalyzeWorkoutAiUseCase
import com.torlaria.gymup.feature.ai.domain.AnalyzeWorkoutAiUseCase.AnalyzeResult
import com.torlaria.gymup.feature.backup.cloud.domain.CloudBackupDbRepo
import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType
import com.torlaria.gymup.feature.backup.local.domain.repository.LocalBackupRepo
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.calc.domain.CalcHelper
import com.torlaria.gymup.feature.fact.domain.Fact
import com.torlaria.gymup.feature.fact.domain.FactRepo
import com.torlaria.gymup.feature.muscleanalyzer.domain.MusclesHelper
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.avgEffortAutoInPercents
import com.torlaria.gymup.feature.training.domain.entity.distanceInUnit
import com.torlaria.gymup.feature.training.domain.entity.intensityInUnit
import com.torlaria.gymup.feature.training.domain.entity.isAcceptableDurationForWorkout
import com.torlaria.gymup.feature.training.domain.entity.isAcceptableResultDuration
import com.torlaria.gymup.feature.training.domain.entity.resultDuration
import com.torlaria.gymup.feature.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.feature.training.domain.repository.GoogleFitService
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.PublishResultsUseCase
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.concurrent.TimeUnit

/**
 * Holds the state for the results of the workout with id workoutId; justFinished only seeds
 * animationAllowed and turns on the automatic backup and export in init. The command flow has no
 * replay, so a command emitted while nothing collects it is dropped.
 */
class WorkoutResultsViewModel(
    private val workoutId: Long,
    justFinished: Boolean,
    private val resProvider: ResProvider,
    private val workoutRepo: WorkoutRepo,
    private val setRepo: SetRepo,
    private val prefProvider: PrefProvider,
    private val configProvider: ConfigProvider,
    dbManager: DbManager,
    private val googleFitService: GoogleFitService,
    private val profileManager: ProfileManager,
    private val themeManager: ThemeManager,
    private val factRepo: FactRepo,
    private val bParamRepo: BParamRepo,
    internal val localBackupRepo: LocalBackupRepo,
    private val cloudBackupDbRepo: CloudBackupDbRepo,
    private val localeManager: LocaleManager,
    private val currentUserManager: CurrentUserManager,
    private val appStatusProvider: AppStatusProvider,
    private val publishResultsUseCase: PublishResultsUseCase,
    private val analyzeWorkoutAiUseCase: AnalyzeWorkoutAiUseCase
) : BaseViewModel() {

    /**
     * Set when the user is sent to the profile screen to grant Drive access; the
     * drivePermissionFlow listener in init reads it, clears it and retries the backup once.
     */
    private var backupToDriveOnGetPermission = false
    /**
     * Same pattern as the Drive flag, but for Fit access, read by the fitPermissionFlow listener.
     */
    private var exportToFitOnGetPermission = false

    /**
     * The workout returned by getPreviousWorkout; when it is null, every metric shows only its own
     * value and no difference string or color.
     */
    private var prevWorkout: Workout? = null
    /**
     * Assigned only by initEntities when the repository returns a workout. Reading it before that
     * throws, so init checks isInitialized, while the click handlers assume the screen opened for
     * an existing workout.
     */
    internal lateinit var workout: Workout

    /**
     * Starts true and turns false once initEntities finds no workout for workoutId, either at
     * startup or after a change event.
     */
    private val _entityExistFlow = MutableStateFlow(true)
    val entityExistFlow: StateFlow<Boolean> = _entityExistFlow.asStateFlow()

    /**
     * Each metric flow stays null until its update method runs; when the workout is missing at
     * init they all stay null.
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
     * Stays null when there is no previous workout, because updatePrevWorkoutRemark returns early.
     */
    private val _prevWorkoutRemarkFlow = MutableStateFlow<String?>(null)
    val prevWorkoutRemarkFlow = _prevWorkoutRemarkFlow.asStateFlow()

    /**
     * A null value hides the AI section; initAiHelperSection and the AI click handlers replace it
     * with a new AnalyzeByAiSectionData each time.
     */
    private val _aiHelperSectionFlow = MutableStateFlow<AnalyzeByAiSectionData?>(null)
    val aiHelperSectionFlow = _aiHelperSectionFlow.asStateFlow()

    /**
     * These three operation flows start as null, which the click handlers treat as "no operation
     * started" and ignore.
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
     * A MutableSharedFlow with no replay and no extra buffer: emit suspends until the current
     * collectors take the value, and a value emitted with no collector is lost.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow = _commandFlow.asSharedFlow()

    /**
     * These preferences are read once at construction, with true as the default, so a change to
     * them takes effect only for a later instance.
     */
    private val backupToSd = prefProvider.getBoolean("autoBackupToSd", true)
    private val backupToDrive = prefProvider.getBoolean("autoBackupToDrive", true)
    private val exportToFit = prefProvider.getBoolean("autoExportToFit", true)

    // allows showing animations right after the workout is finished
    var animationAllowed: Boolean = justFinished

    /**
     * initEntities must run first, because the update methods and isInitialized checks below
     * depend on workout. listenEntityChange is started even when the workout is missing.
     */
    init {
        // On a missing workout this only flips entityExistFlow, and the whole block below is
        // skipped.
        initEntities()
        listenEntityChange()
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
            initAiHelperSection()
            openFact()
        }

        // Runs before any backup is launched. backupToGoogleDrive passes needConcentrateData =
        // false and backupToSd passes false for the same role, so both rely on this step. It runs
        // even if the workout was not found.
        if (backupToSd || backupToDrive)
            dbManager.concentrateAllDataInDbFile()

        // The bitmap is rendered off the constructor path because it suspends; the automatic
        // operations follow it in the same coroutine.
        viewModelScope.launch {
            if (!::workout.isInitialized) return@launch
            updateMusclesBitmap()

            // Automatic backup and export happen only on the first visit after finishing, and only
            // when currentUser or its user is null. Each helper returns its own job, so the three
            // run side by side rather than one after another.
            if (justFinished) {
                val user = currentUserManager.currentUser
                if (user?.user == null) {
                    if (backupToSd) backupToSd()
                    if (backupToDrive) backupToGoogleDrive(allowErrorDialog = false)
                    if (exportToFit) exportToFit()
                }
            }
        }

        // Handles a permission granted on the profile screen: the flag is cleared before the
        // backup starts, so a later emission of true does not repeat it.
        profileManager.drivePermissionFlow.onEach { hasDrivePermission ->
            if (hasDrivePermission && backupToDriveOnGetPermission) {
                backupToDriveOnGetPermission = false
                backupToGoogleDrive(allowErrorDialog = false)
            }
        }.launchIn(viewModelScope)

        // Fit counterpart of the Drive listener above; the flag is cleared first so the export is
        // retried only once per request.
        profileManager.fitPermissionFlow.onEach { hasFitPermission ->
            if (hasFitPermission && exportToFitOnGetPermission) {
                exportToFitOnGetPermission = false
                exportToFit()
            }
        }.launchIn(viewModelScope)

        // Lets the UI animate for about one second after the screen is created, then turns
        // animation off for later redraws.
        viewModelScope.launch {
            delay(1000L)
            animationAllowed = false
        }

        // The rating request is delayed by one second; because the command flow has no replay, it
        // is lost if the screen is not collecting by then.
        if (configProvider.config.rateAfterFinishWorkout) {
            viewModelScope.launch {
                delay(1000L)
                _commandFlow.emit(Command.RequestRating)
            }
        }
    }

    /**
     * Reloads workout and prevWorkout whenever the repository reports an action on this workout
     * id. debounce(500) merges a burst of changes into one reload. Only the entities are refreshed
     * here; the metric flows keep their old values until an update method runs again.
     */
    private fun listenEntityChange() {
        workoutRepo.entityActionFlow
            .filter { it.entity.id == workoutId }
            .debounce(500L)
            .onEach { initEntities() }
            .launchIn(viewModelScope)
    }

    /**
     * Acts on the current Drive backup state. Processing and done ignore the tap, an error retries
     * with the error dialog allowed, and need-settings either retries at once or sends the user to
     * the profile screen.
     */
    fun onDriveBackupStateClicked() = viewModelScope.launch {
        when (driveBackupOperationStateFlow.value) {
            OperationState.STATE_PROCESSING,
            OperationState.STATE_DONE -> {}
            OperationState.STATE_NEED_SETTINGS -> {
                if (profileManager.drivePermissionFlow.value) {
                    backupToGoogleDrive(allowErrorDialog = true)
                } else {
                    // The navigation command is emitted before the flag is set; the flag is what
                    // makes the drivePermissionFlow listener start the backup once permission
                    // arrives.
                    _commandFlow.emit(Command.NavigateToProfileScreen)
                    backupToDriveOnGetPermission = true
                }
            }
            OperationState.STATE_ERROR -> {
                backupToGoogleDrive(allowErrorDialog = true)
            }
            null -> {}
        }
    }

    /**
     * Same state handling as the Drive backup, applied to the Fit export and its permission flag.
     */
    fun onExportToFitStateClicked() = viewModelScope.launch {
        when (exportToFitOperationStateFlow.value) {
            OperationState.STATE_PROCESSING,
            OperationState.STATE_DONE -> {}
            OperationState.STATE_NEED_SETTINGS -> {
                if (profileManager.fitPermissionFlow.value) {
                    exportToFit()
                } else {
                    _commandFlow.emit(Command.NavigateToProfileScreen)
                    exportToFitOnGetPermission = true
                }
            }
            OperationState.STATE_ERROR -> {
                exportToFit()
            }
            null -> {}
        }
    }

    /**
     * The error dialog's OK button only leads to the profile screen, where Drive access is
     * managed.
     */
    fun onOkClickedInGoogleDriveErrorDialog() = viewModelScope.launch {
        _commandFlow.emit(Command.NavigateToProfileScreen)
    }

    /**
     * Without Drive permission it stops at STATE_NEED_SETTINGS, which the state click handler then
     * resolves. On success the skipped-backup counter goes back to zero; on failure it goes up by
     * one, and the error dialog is requested only for user-started retries.
     */
    private fun backupToGoogleDrive(allowErrorDialog: Boolean) = viewModelScope.launch {
        if (!profileManager.drivePermissionFlow.value) {
            _driveBackupOperationStateFlow.emit(OperationState.STATE_NEED_SETTINGS)
            return@launch
        }

        _driveBackupOperationStateFlow.emit(OperationState.STATE_PROCESSING)
        val isSuccess = cloudBackupDbRepo.backupToDrive(
            backupType = BackupType.WORKOUT,
            needConcentrateData = false
        )
        if (isSuccess) {
            resetBackupSkipAmount()
            _driveBackupOperationStateFlow.emit(OperationState.STATE_DONE)
        } else {
            increaseBackupSkipAmount()
            _driveBackupOperationStateFlow.emit(OperationState.STATE_ERROR)
            if (allowErrorDialog)
                _commandFlow.emit(Command.ShowGoogleDriveError)
        }
    }

    /**
     * Mirrors the Drive backup's permission check and state flow, but it keeps no skip counter and
     * shows no error dialog.
     */
    private fun exportToFit() = viewModelScope.launch {
        if (!profileManager.fitPermissionFlow.value) {
            _exportToFitOperationStateFlow.emit(OperationState.STATE_NEED_SETTINGS)
            return@launch
        }

        _exportToFitOperationStateFlow.emit(OperationState.STATE_PROCESSING)
        // Sends the current workout as a session; the returned boolean maps straight to the done
        // or error state.
        val isSuccess = googleFitService.pushSessionToFit(workout)
        _exportToFitOperationStateFlow.emit(if (isSuccess) OperationState.STATE_DONE else OperationState.STATE_ERROR)
    }

    /**
     * Needs no permission check; the backup runs on Dispatchers.IO and the result goes back to the
     * local backup state flow.
     */
    private fun backupToSd() = viewModelScope.launch {
        _localBackupOperationStateFlow.emit(OperationState.STATE_PROCESSING)
        val isSuccess = withContext(Dispatchers.IO) {
            localBackupRepo.backup(BackupType.WORKOUT, false)
        }
        _localBackupOperationStateFlow.emit(
            if (isSuccess) OperationState.STATE_DONE else OperationState.STATE_ERROR
        )
    }

    /**
     * A read followed by a write of the same key: for example, a stored 2 becomes 3, and a missing
     * key counts as 0 and becomes 1.
     */
    private fun increaseBackupSkipAmount() {
        val amount = prefProvider.getInt("skippedBackupsAmount", 0)
        prefProvider.saveInt("skippedBackupsAmount", amount + 1)
    }

    private fun resetBackupSkipAmount() {
        prefProvider.saveInt("skippedBackupsAmount", 0)
    }

    /**
     * The use case returns a URL or null; null becomes a generic "can't publish" message instead
     * of a share command.
     */
    fun onShareClicked() = viewModelScope.launch {
        val url = publishResultsUseCase.invoke(workout)
        if (url != null) {
            _commandFlow.emit(Command.ShareUrl(url))
        } else {
            _commandFlow.emit(Command.ShowMessage(resProvider.getStr(R.string.error_cantPublishData)))
        }
    }

    /**
     * Renders the muscle scheme for the workout with the back view shown, using the theme that is
     * active at the time of the call; a later theme change does not redraw it.
     */
    private suspend fun updateMusclesBitmap() {
        val muscleScheme = MusclesHelper.getMuscleScheme(workout)
        val filledBmp = muscleScheme.getFilledBitmap(
            isShowBackView = true,
            isLightTheme = themeManager.isLightTheme
        )
        _musclesBitmapFlow.emit(filledBmp)
    }

    /**
     * Reuses a fact already opened for this workout. Otherwise a new one is fetched only when more
     * than 24 hours have passed since lastFactTime; for example, 30 hours passes and 20 hours does
     * not.
     */
    private fun openFact() {
        val lastFact = factRepo.getOpenedFactForWorkout(workout.id)
        var factForWorkout: Fact? = lastFact

        if (factForWorkout == null) {
            val passedTimeMs = prefProvider.getLongOrNull("lastFactTime").diffToNow()
            if (passedTimeMs > TimeUnit.HOURS.toMillis(24)) {
                // open new fact
                factForWorkout = runCatching { factRepo.getNewFact(workout.id) }.getOrNull()
            }
        }

        // The timestamp is updated whenever a fact is shown, even a reused one, so reopening a
        // workout that already has a fact restarts the 24-hour window.
        if (factForWorkout != null) {
            prefProvider.saveLong("lastFactTime", System.currentTimeMillis())
        }
        _factFlow.value = factForWorkout
    }

    /**
     * Derive new result duration fragment details
     */
    private fun updateDurationResult() {
        // The value appears only when this workout has an acceptable result duration, and the
        // difference only when the previous one does too. For example, 65 minutes against 60 gives
        // a positive difference of 300000 ms, shown with a "+" and green. A zero difference uses
        // the fixed text "+00:00", and a negative one formats its absolute value after a "-".
        val prevResult = prevWorkout
        val title = resProvider.getStr(R.string.msg_duration)
        var value: String? = null
        var compare: String? = null
        var colorRes: Int? = null
        if (workout.isAcceptableResultDuration()) {
            value = workout.resultDuration().toDurationAsTimeByMs()
            if (prevResult?.isAcceptableResultDuration() == true) {
                val diff = workout.resultDuration() - prevResult.resultDuration()
                if (diff > 0L) {
                    compare = String.format("+%s", diff.toDurationAsTime2ByMs())
                    colorRes = R.color.green
                } else if (diff == 0L) {
                    compare = "+00:00"
                    colorRes = R.color.gray
                } else if (diff < 0L) {
                    compare = String.format("-%s", abs(diff).toDurationAsTime2ByMs())
                    colorRes = R.color.red
                }
            }
        }

        _durationFlow.value = WorkoutResultParam(
            title = title,
            valStr = value,
            diffStr = compare,
            diffStrColorRes = colorRes
        )
    }

    /**
     * Derive new result tonnage fragment details
     */
    private fun updateTonnageResult() {
        // The unit follows the locale: tons for metric and pounds otherwise. The same unit is used
        // for the value, the title and both sides of the difference.
        val unitType = if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_TON
        else UnitHelper.UNIT_WEIGHT_LB

        val title = resProvider.getStr(R.string.title_tonnage, resProvider.getUnit(unitType))
        val value = workout.tonnageInUnit(unitType).toWLN()
        var compare: String? = null
        var colorRes: Int? = null

        // Tonnage is compared whenever a previous workout exists, without the duration check. A
        // positive difference gets a "+" before the toWLN text, and a negative one keeps the toWLN
        // text as it is, in red.
        prevWorkout?.let { prevResult ->
            val diff = workout.tonnageInUnit(unitType) - prevResult.tonnageInUnit(unitType)
            compare = diff.toWLN()
            if (diff > 0f) {
                compare = String.format("+%s", compare)
                colorRes = R.color.green
            } else if (diff == 0f) {
                compare = "+0"
                colorRes = R.color.gray
            } else if (diff < 0f) {
                colorRes = R.color.red
            } else {
                compare = null
            }
        }
        _tonnageFlow.value = WorkoutResultParam(
            title = title,
            valStr = value,
            diffStr = compare,
            diffStrColorRes = colorRes
        )
    }

    /**
     * Intensity depends on duration, so the value needs an acceptable duration on this workout and
     * the difference needs one on the previous workout as well, just as the duration card does.
     */
    private fun updateIntensityResult() {
        val prevResult = prevWorkout
        // Tons per hour for metric locales and pounds per hour otherwise, used for the title and
        // both sides of the difference.
        val unitType = if (localeManager.metricSystem) UnitHelper.UNIT_INTENSITY_TON_PER_HOUR
        else UnitHelper.UNIT_INTENSITY_LB_PER_HOUR
        val title = resProvider.getStr(R.string.title_intensity, resProvider.getUnit(unitType))
        var value: String? = null
        var compare: String? = null
        var colorRes: Int? = null
        if (workout.isAcceptableResultDuration()) {
            value = workout.intensityInUnit(unitType).toWLN()
            if (prevResult?.isAcceptableResultDuration() == true) {
                val diff = workout.intensityInUnit(unitType) - prevResult.intensityInUnit(unitType)
                compare = diff.toWLN()
                if (diff > 0f) {
                    compare = String.format("+%s", compare)
                    colorRes = R.color.green
                } else if (diff == 0f) {
                    compare = "+0"
                    colorRes = R.color.gray
                } else if (diff < 0f) {
                    colorRes = R.color.red
                } else {
                    compare = null
                }
            }
        }

        _intensityFlow.value = WorkoutResultParam(
            title = title,
            valStr = value,
            diffStr = compare,
            diffStrColorRes = colorRes
        )
    }

    /**
     * Built like the tonnage card: kilometres or miles by locale, with no duration check, and
     * compared whenever a previous workout exists.
     */
    private fun updateDistanceResult() {
        val unitType = if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_KM
        else UnitHelper.UNIT_DISTANCE_MI
        val title = resProvider.getStr(R.string.title_distance, resProvider.getUnit(unitType))
        val value = workout.distanceInUnit(unitType).toWLN()
        var compare: String? = null
        var colorRes: Int? = null
        prevWorkout?.let { prevResult ->
            val diff = workout.distanceInUnit(unitType) - prevResult.distanceInUnit(unitType)
            compare = diff.toWLN()
            if (diff > 0f) {
                compare = String.format("+%s", compare)
                colorRes = R.color.green
            } else if (diff == 0f) {
                compare = "+0"
                colorRes = R.color.gray
            } else if (diff < 0f) {
                colorRes = R.color.red
            } else {
                compare = null
            }
        }
        _distanceFlow.value = WorkoutResultParam(
            title = title,
            valStr = value,
            diffStr = compare,
            diffStrColorRes = colorRes
        )
    }

    /**
     * avgEffortAutoInPercents is turned into Float before formatting. The difference is taken
     * before that conversion and then formatted with the same sign and color rules as the other
     * cards.
     */
    private fun updateEffortResult() {
        val prevResult = prevWorkout
        val title = resProvider.getStr(R.string.workout_effort_title)
        val value = workout.avgEffortAutoInPercents().toFloat().toWLN()
        var compare: String? = null
        var colorRes: Int? = null

        prevResult?.let {
            val diff = (workout.avgEffortAutoInPercents() - prevResult.avgEffortAutoInPercents()).toFloat()
            compare = diff.toWLN()
            if (diff > 0f) {
                compare = String.format("+%s", compare)
                colorRes = R.color.green
            } else if (diff == 0f) {
                compare = "+0"
                colorRes = R.color.gray
            } else if (diff < 0f) {
                colorRes = R.color.red
            } else {
                compare = null
            }
        }
        _effortFlow.value = WorkoutResultParam(
            title = title,
            valStr = value,
            diffStr = compare,
            diffStrColorRes = colorRes
        )
    }

    /**
     * Derive new result exercises fragment details
     */
    private fun updateExercisesResult() {
        // A null count is treated as 0 on both sides, so 5 exercises against a null previous count
        // shows "+5" in green. An integer difference cannot be NaN, so no branch clears the
        // difference here.
        val prevResult = prevWorkout
        val title = resProvider.getStr(R.string.workout_exercises_title)
        val value = (workout.exercisesAmount ?: 0).toString()
        var compare: String? = null
        var colorRes: Int? = null
        prevResult?.let {
            val diff = ((workout.exercisesAmount ?: 0) - (prevResult.exercisesAmount ?: 0)).toFloat()
            compare = diff.toWLN()
            if (diff > 0f) {
                compare = String.format("+%s", compare)
                colorRes = R.color.green
            } else if (diff == 0f) {
                compare = "+0"
                colorRes = R.color.gray
            } else if (diff < 0f) {
                colorRes = R.color.red
            }
        }
        _exercisesFlow.value = WorkoutResultParam(
            title = title,
            valStr = value,
            diffStr = compare,
            diffStrColorRes = colorRes
        )
    }

    /**
     * Derive new result sets fragment details
     */
    private fun updateSetsResult() {
        // Same null-as-zero counting and color rules as the exercises card, applied to setsAmount.
        val prevResult = prevWorkout
        val title = resProvider.getStr(R.string.workout_sets_title)
        val value = (workout.setsAmount ?: 0).toString()
        var compare: String? = null
        var colorRes: Int? = null

        prevResult?.let {
            val diff = ((workout.setsAmount ?: 0) - (prevResult.setsAmount ?: 0)).toFloat()
            compare = diff.toWLN()
            if (diff > 0f) {
                compare = String.format("+%s", compare)
                colorRes = R.color.green
            } else if (diff == 0f) {
                compare = "+0"
                colorRes = R.color.gray
            } else if (diff < 0f) {
                colorRes = R.color.red
            }
        }
        _setsFlow.value = WorkoutResultParam(
            title = title,
            valStr = value,
            diffStr = compare,
            diffStrColorRes = colorRes
        )
    }

    /**
     * Derive new result repeats fragment details
     */
    private fun updateRepsResult() {
        // Same null-as-zero counting and color rules as the exercises card, applied to repsAmount.
        val prevResult = prevWorkout
        val title = resProvider.getStr(R.string.workout_reps_title)
        val value = (workout.repsAmount ?: 0).toString()
        var compare: String? = null
        var colorRes: Int? = null

        prevResult?.let {
            val diff = ((workout.repsAmount ?: 0) - (prevResult.repsAmount ?: 0)).toFloat()
            compare = diff.toWLN()
            if (diff > 0f) {
                compare = String.format("+%s", compare)
                colorRes = R.color.green
            } else if (diff == 0f) {
                compare = "+0"
                colorRes = R.color.gray
            } else if (diff < 0f) {
                colorRes = R.color.red
            }
        }
        _repsFlow.value = WorkoutResultParam(
            title = title,
            valStr = value,
            diffStr = compare,
            diffStrColorRes = colorRes
        )
    }

    /**
     * Derive new result avg pulse fragment details
     */
    private fun updatePulseResult() {
        // Unlike the counts, a missing pulse shows "-" and no difference. The difference appears
        // only when both this workout and the previous one have an average pulse.
        val prevResult = prevWorkout
        val title = resProvider.getStr(R.string.workout_avgPulse_title)
        val avgPulse = workout.avgPulse
        val value: String
        var compare: String? = null
        var colorRes: Int? = null
        if (avgPulse != null) {
            value = avgPulse.toWLN()
            prevResult?.avgPulse?.let {
                val diff = avgPulse - it
                compare = diff.toWLN()
                if (diff > 0f) {
                    compare = String.format("+%s", compare)
                    colorRes = R.color.green
                } else if (diff == 0f) {
                    compare = "+0"
                    colorRes = R.color.gray
                } else if (diff < 0f) {
                    colorRes = R.color.red
                } else {
                    compare = null
                }
            }
        } else {
            value = "-"
        }
        _pulseFlow.value = WorkoutResultParam(
            title = title,
            valStr = value,
            diffStr = compare,
            diffStrColorRes = colorRes
        )
    }

    /**
     * Derive new result calories fragment details
     */
    private fun updateCaloriesResult() {
        // Follows the pulse card: "-" when calories are missing, and a difference only when both
        // workouts have a calories value.
        val prevResult = prevWorkout
        val title = resProvider.getStr(R.string.title_calories)
        val calories = workout.calories
        val value: String
        var compare: String? = null
        var colorRes: Int? = null
        if (calories != null) {
            value = calories.toWLN()
            prevResult?.calories?.let {
                val diff = calories - it
                compare = diff.toWLN()
                if (diff > 0f) {
                    compare = String.format("+%s", compare)
                    colorRes = R.color.green
                } else if (diff == 0f) {
                    compare = "+0"
                    colorRes = R.color.gray
                } else if (diff < 0f) {
                    colorRes = R.color.red
                } else {
                    compare = null
                }
            }
        } else {
            value = "-"
        }
        _caloriesFlow.value = WorkoutResultParam(
            title = title,
            valStr = value,
            diffStr = compare,
            diffStrColorRes = colorRes
        )
    }

    /**
     * Prefers the duration measured up to the last set; when that is acceptable, the user first
     * sees a note on how it was calculated. Otherwise the dialog opens with the stored result
     * duration if that is acceptable, or with one hour (3600000 ms) if not.
     */
    fun onDurationClicked() = viewModelScope.launch {
        var duration: Long? = setRepo.getWorkoutDurationByLastSet(workout)

        if (isAcceptableDurationForWorkout(duration ?: 0L)) {
            _commandFlow.emit(Command.ShowMessage(resProvider.getStr(R.string.workout_timeCalcWayRemark_msg)))
        } else {
            duration = if (isAcceptableDurationForWorkout(workout.resultDuration()))
                workout.resultDuration()
            else TimeUnit.HOURS.toMillis(1)
        }
        _commandFlow.emit(Command.ShowDurationDialog(duration!!))
    }

    fun onPulseClicked() = viewModelScope.launch {
        // The second argument is true when the workout has no calories; onCaloriesClicked passes
        // the matching flag for a missing pulse.
        _commandFlow.emit(Command.ShowPulseDialog(workout.avgPulse, workout.calories == null))
    }

    fun onCaloriesClicked() = viewModelScope.launch {
        _commandFlow.emit(
            Command.ShowCaloriesDialog(
                workout.calories,
                workout.avgPulse == null
            )
        )
    }

    /**
     * The new finish time is the start time plus seconds × 1000, computed in Long. For example,
     * 5400 seconds moves the finish to 90 minutes after the start. A finish later than now is
     * rejected with a message and nothing is saved.
     */
    fun onDurationEntered(seconds: Int) {
        val startDateTime = workout.startDateTime
        val newFinishDateTime = startDateTime + seconds * 1000L
        if (newFinishDateTime > System.currentTimeMillis()) {
            viewModelScope.launch {
                _commandFlow.emit(Command.ShowMessage(resProvider.getStr(R.string.workout_wrongDuration_error)))
            }
            return
        }
        workout.finishDateTime = newFinishDateTime
        // Both the in-memory workout and the stored one receive the new finish time. Only the
        // duration and intensity cards are refreshed, because they are the ones that read
        // resultDuration here.
        workoutRepo.setWorkoutFinished(workout, newFinishDateTime)
        updateDurationResult()
        updateIntensityResult()
    }

    /**
     * The pulse is saved at the end of this call. The calories recalculation runs in a coroutine
     * and refreshes the calories card only when recalcCaloriesIfPossible succeeds.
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
     * Mirror of onPulseEntered: the calories value is stored and shown first, and the average
     * pulse is recalculated in a coroutine only when requested.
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
     * Builds a line about the previous workout: its date, a days-ago text when it has a finish
     * time (empty otherwise), and its landmark only when it belongs to a day (dayId is not null).
     */
    private fun updatePrevWorkoutRemark() {
        val prevResult = prevWorkout ?: return
        val daysPassed = prevResult.finishDateTime?.let {
            resProvider.getDaysAgoDescription(workout.startDateTime, it)
        } ?: ""
        val dateStr = localeManager.toHumanDate3(prevResult.startDateTime)
        val landmark = if (prevResult.dayId != null) prevResult.landmark ?: "" else ""

        val historyComment = resProvider.getStr(R.string.msg_historyComment, dateStr, daysPassed, landmark)
        viewModelScope.launch {
            _prevWorkoutRemarkFlow.emit(historyComment)
        }
    }

    /**
     * Needs three inputs, each checked in turn with its own error dialog: the average pulse, a
     * body weight found within one day of the workout start, and an acceptable duration. The
     * duration is cut down to whole minutes, so 45.9 minutes counts as 45, and the calories are
     * rounded to a whole number.
     */
    private suspend fun recalcCaloriesIfPossible(): Boolean {
        val pulse = workout.avgPulse
        if (pulse == null) {
            _commandFlow.emit(Command.ShowErrorInDialog(resProvider.getStr(R.string.workout_noPulseForCalories_error)))
            return false
        }
        val weight = bParamRepo.getBodyWeightOnTime(workout.startDateTime, TimeUnit.DAYS.toMillis(1))
        if (weight == null) {
            _commandFlow.emit(Command.ShowErrorInDialog(resProvider.getStr(R.string.workout_noWeightForCalories_error)))
            return false
        }
        if (!workout.isAcceptableResultDuration()) {
            _commandFlow.emit(Command.ShowErrorInDialog(resProvider.getStr(R.string.workout_noDurationForCalories_error)))
            return false
        }
        workout.calories = CalcHelper.getBurnedCalories(
            bodyWeight = weight,
            workoutPulse = pulse,
            workoutDuration = TimeUnit.MILLISECONDS.toMinutes(workout.resultDuration()).toFloat()
        ).roundToInt().toFloat()
        return true
    }

    /**
     * Works the other way from calories: it needs calories, body weight and an acceptable
     * duration, then rounds the computed pulse. A result above 220 is rejected with an error and
     * workout.avgPulse stays as it was.
     */
    private suspend fun recalcAvgPulseIfPossible(): Boolean {
        val calories = workout.calories
        if (calories == null) {
            _commandFlow.emit(Command.ShowErrorInDialog(resProvider.getStr(R.string.workout_noCaloriesForPulse_error)))
            return false
        }
        val weight = bParamRepo.getBodyWeightOnTime(workout.startDateTime, TimeUnit.DAYS.toMillis(1))
        if (weight == null) {
            _commandFlow.emit(Command.ShowErrorInDialog(resProvider.getStr(R.string.workout_noWeightForPulse_error)))
            return false
        }
        if (!workout.isAcceptableResultDuration()) {
            _commandFlow.emit(Command.ShowErrorInDialog(resProvider.getStr(R.string.workout_noDurationForPulse_error)))
            return false
        }
        val avgPulse = CalcHelper.getAvgPulse(
            bodyWeight = weight,
            workoutCalories = calories,
            workoutDuration = TimeUnit.MILLISECONDS.toMinutes(workout.resultDuration()).toFloat()
        ).roundToInt()
        if (avgPulse <= 220) {
            workout.avgPulse = avgPulse.toFloat()
            return true
        } else {
            _commandFlow.emit(Command.ShowErrorInDialog(resProvider.getStr(R.string.workout_pulseIsTooMuch_error)))
            return false
        }
    }

    /**
     * A saved analysis is always shown. Without one, the hint is offered only while
     * isShowAiSection allows it, and otherwise the section stays hidden (null).
     */
    private fun initAiHelperSection() {
        val currentAnalysis = workout.aiAnalysis
        val data = if (currentAnalysis != null) {
            AnalyzeByAiSectionData(false, false, currentAnalysis, false, true)
        } else if (isShowAiSection()) {
            AnalyzeByAiSectionData(
                true,
                true,
                resProvider.getStr(R.string.workoutResults_aiHint_msg),
                false,
                false
            )
        } else null

        _aiHelperSectionFlow.value = data
    }

    /**
     * Return true if the AI section is enabled and the workout was finished recently enough to show it
     */
    private fun isShowAiSection(): Boolean {
        // Returns false whenever the remote config turns the section off.
        if (!configProvider.config.showAiSection) return false

        // This is the time elapsed since the finish. A null finish time counts as 0, so the
        // elapsed time becomes the whole current epoch value. For example, a finish 10 minutes ago
        // with a one-hour limit shows the section.
        val workoutEndTime = System.currentTimeMillis() - (workout.finishDateTime ?: 0L)
        return workoutEndTime < configProvider.config.timeToShowAiSectionMs
    }

    /**
     * Called at startup and again on each debounced change event. A missing workout leaves the old
     * workout and prevWorkout as they were and only sets entityExistFlow to false.
     */
    private fun initEntities() {
        val actualWorkout = workoutRepo.getWorkout(workoutId)
        if (actualWorkout == null) {
            viewModelScope.launch {
                _entityExistFlow.value = false
            }
            return
        }
        workout = actualWorkout
        prevWorkout = workoutRepo.getPreviousWorkout(workout)
    }

    /**
     * Shows the "analyzing" state at once, before any check, so the user gets feedback even when
     * access is denied.
     */
    fun onAnalyzeByAiClicked() {
        _aiHelperSectionFlow.value = AnalyzeByAiSectionData(
            true,
            false,
            resProvider.getStr(R.string.workoutResults_analyzing_msg),
            false,
            false
        )

        // With the pro-only config set and no full access, the call is never made. After a
        // one-second delay the section shows the "needs pro" message with its fourth flag set.
        if (configProvider.config.allowAiAnalyzeWorkoutOnlyIfPro && !appStatusProvider.isFullAccess()) {
            viewModelScope.launch {
                delay(1000)
                _aiHelperSectionFlow.value = AnalyzeByAiSectionData(
                    true,
                    false,
                    resProvider.getStr(R.string.workoutResults_needProForAi_error),
                    true,
                    false
                )
            }
            return
        }

        // The use case result decides the new state. On success the answer is saved to the workout
        // so that initAiHelperSection shows it on later visits.
        viewModelScope.launch {
            val currentAnalyze = analyzeWorkoutAiUseCase.invoke(workout)
            when (currentAnalyze) {
                is AnalyzeResult.Success -> {
                    workout.aiAnalysis = currentAnalyze.answer
                    workoutRepo.saveWorkout(workout)
                    _aiHelperSectionFlow.value = AnalyzeByAiSectionData(
                        false,
                        false,
                        currentAnalyze.answer,
                        false,
                        true
                    )
                }

                // Cooldown text depends on the access level, and the fourth flag is set only for
                // users without full access, just as in the pro-only check above.
                AnalyzeResult.Cooldown -> {
                    _aiHelperSectionFlow.value = AnalyzeByAiSectionData(
                        false,
                        false,
                        if (appStatusProvider.isFullAccess()) {
                            resProvider.getStr(R.string.workoutResults_cooldownForPro_error)
                        } else {
                            resProvider.getStr(R.string.workoutResults_cooldownForFree_error)
                        },
                        !appStatusProvider.isFullAccess(),
                        false
                    )
                }

                is AnalyzeResult.Error -> {
                    // The error state uses the same first two flags as the hint state and puts the
                    // error text (empty when null) into the message.
                    _aiHelperSectionFlow.value = AnalyzeByAiSectionData(
                        true,
                        true,
                        resProvider.getStr(
                            R.string.workoutResults_aiError_error,
                            currentAnalyze.text ?: ""
                        ),
                        false,
                        false
                    )
                }
            }
        }
    }

    /**
     * Opens the purchase screen with the source key for AI workout analysis.
     */
    fun onDetailsClicked() {
        viewModelScope.launch {
            _commandFlow.emit(Command.OpenPurchaseScreen("analyzeWorkoutByAi"))
        }
    }

    /**
     * Clears and saves the analysis, then always shows the hint again, without checking
     * isShowAiSection.
     */
    fun onDeleteAiAnalysisClicked() {
        workout.aiAnalysis = null
        workoutRepo.saveWorkout(workout)
        _aiHelperSectionFlow.value = AnalyzeByAiSectionData(
            true,
            true,
            resProvider.getStr(R.string.workoutResults_aiHint_msg),
            false,
            false
        )
    }
}
