/*
 * Backs a watch screen for entering one set of an exercise. On creation it loads the exercise by
 * id in the background, then fills weight, distance, reps, time and effort from a landmark set
 * picked by id, if one matches. Each measure lives in its own StateFlow, which is null when the
 * exercise does not track that measure. User edits rebuild a measure through the same update
 * functions used at load. onLoad waits for the load and emits a message and a back command if no
 * exercise came back, while onAddClicked packs the current values into a new set, sends it through
 * the add use case, and either goes back or reports the error.
 */
package com.torlaria.gymup.wear.presentation.set

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.common.domain.SetType
import com.torlaria.gymup.common.domain.SimpleResult
import com.torlaria.gymup.common.domain.SimpleResultError
import com.torlaria.gymup.common.domain.WearSet
import com.torlaria.gymup.common.domain.WearWExercise
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.domain.usecase.AddSetToWExerciseUseCase
import com.torlaria.gymup.wear.domain.usecase.GetWearWExerciseUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * wearWExerciseId picks the exercise to load and becomes the new set's wExerciseId. landmarkSetId
 * picks which of its sets fills the fields and supplies the coefficients and units, and it may
 * match nothing.
 */
class SetViewModel(
    private val wearWExerciseId: Long,
    private val landmarkSetId: Long?,
    private val res: Resources,
    private val getWearWExerciseUseCase: GetWearWExerciseUseCase,
    private val addSetToWExerciseUseCase: AddSetToWExerciseUseCase
) : ViewModel() {
    /**
     * Becomes true when a send starts, and only an error result sets it back to false, so after a
     * success it stays on while the screen goes back.
     */
    private val _loadingIndicatorVisibleFlow = MutableStateFlow(false)
    val loadingIndicatorVisibleFlow = _loadingIndicatorVisibleFlow.asStateFlow()

    private val _thExerciseNameFlow = MutableStateFlow<String?>(null)
    val thExerciseNameFlow = _thExerciseNameFlow.asStateFlow()

    private val _strategyFlow = MutableStateFlow<String?>(null)
    val strategyFlow = _strategyFlow.asStateFlow()

    private val _weightFlow = MutableStateFlow<SetMeasure?>(null)
    val weightFlow = _weightFlow.asStateFlow()

    private val _distanceFlow = MutableStateFlow<SetMeasure?>(null)
    val distanceFlow = _distanceFlow.asStateFlow()

    private val _repsFlow = MutableStateFlow<SetMeasure?>(null)
    val repsFlow = _repsFlow.asStateFlow()

    private val _timeFlow = MutableStateFlow<SetMeasure?>(null)
    val timeFlow = _timeFlow.asStateFlow()

    private val _effortFlow = MutableStateFlow<Effort?>(null) // null means was not set yet
    val effortFlow = _effortFlow.asStateFlow()

    /**
     * Turned off when a send starts and back on only after an error, so a successful add leaves it
     * disabled.
     */
    private val _addButtonEnableFlow = MutableStateFlow(true)
    val addButtonEnableFlow = _addButtonEnableFlow.asStateFlow()

    /**
     * Created without replay or buffer, so emit waits for active collectors, and a command emitted
     * while nothing collects is not kept.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow = _commandFlow.asSharedFlow()

    /**
     * Assigned only when the use case returns an exercise. The update functions read it directly,
     * so they need the load to have finished, while other members check isInitialized first.
     */
    private lateinit var wearWExercise: WearWExercise
    private var wearSetLandmark: WearSet? = null
    /**
     * Kept so checkErrors can wait for the load before testing whether the exercise arrived.
     */
    private lateinit var initJob: Job

    init {
        initJob = viewModelScope.launch {
            initWearWExercise()
        }
    }

    private suspend fun initWearWExercise() {
        // A null result leaves every flow at its initial value and wearWExercise unassigned, which
        // checkErrors later turns into an error message and a back command.
        val dbWearWExercise = getWearWExerciseUseCase.invoke(wearWExerciseId)
        dbWearWExercise?.let {
            // Must be assigned before the update calls below, because they read its measure, step
            // and unit settings.
            wearWExercise = it
            _thExerciseNameFlow.value = it.thExerciseName
            _strategyFlow.value = it.strategy

            // Found before the update calls because updateWeightFlow reads its coefficients for
            // the formula. With no match, every measure starts with a null value and effort stays
            // unset.
            wearSetLandmark = it.sets.firstOrNull { set -> set.setId == landmarkSetId }
            updateWeightFlow(wearSetLandmark?.weight)
            updateDistanceFlow(wearSetLandmark?.distance)
            updateRepsFlow(wearSetLandmark?.reps)
            updateTimeFlow(wearSetLandmark?.time)
            updateEffortFlow(wearSetLandmark?.effort)
        }
    }

    fun onLoad() {
        checkErrors()
    }

    // If can't initialize wearWExercise then go back
    private fun checkErrors() {
        viewModelScope.launch {
            // Joining makes the check run after the load finishes, even when onLoad is called
            // while the load is still running.
            initJob.join()
            if (!::wearWExercise.isInitialized) {
                // The message is emitted before GoBack, so a collector receives them in that
                // order.
                _commandFlow.emit(Command.ShowMessage(res.getString(R.string.error_error)))
                _commandFlow.emit(Command.GoBack)
            }
        }
    }

    /**
     * A null value clears the entered number but keeps the measure with its step and title. The
     * whole SetMeasure is rebuilt from the exercise settings each time, so this relies on the
     * exercise having loaded.
     */
    fun onMeasureEntered(measureType: MeasureType, value: Float?) {
        when (measureType) {
            MeasureType.WEIGHT -> updateWeightFlow(value)
            MeasureType.DISTANCE -> updateDistanceFlow(value)
            MeasureType.REPS -> updateRepsFlow(value)
            MeasureType.TIME -> updateTimeFlow(value)
        }
    }

    fun onEffortChanged(effort: Effort?) {
        updateEffortFlow(effort)
    }

    fun onAddClicked() {
        // Does nothing if the exercise never loaded, because the unit fallbacks below read its
        // settings.
        if (!::wearWExercise.isInitialized) return
        // With no landmark, the coefficients fall back to 1 and 0 (the defaults shown in the weight
        // formula) and the units to the exercise's, the ones the measure titles show.
        val wearSet = WearSet(
            setId = null,
            wExerciseId = wearWExerciseId,
            type = SetType.CURRENT,
            weight = weightFlow.value?.measureValue,
            koef1 = wearSetLandmark?.koef1 ?: 1f,
            koef2 = wearSetLandmark?.koef2 ?: 0f,
            weightUnit = wearSetLandmark?.weightUnit ?: wearWExercise.weightUnit ?: 1,
            distance = distanceFlow.value?.measureValue,
            distanceUnit = wearSetLandmark?.distanceUnit ?: wearWExercise.distanceUnit ?: 13,
            time = timeFlow.value?.measureValue,
            timeUnit = wearSetLandmark?.timeUnit ?: wearWExercise.timeUnit ?: 53,
            reps = repsFlow.value?.measureValue,
            effort = effortFlow.value
        )
        // Set before the launch, so the button is disabled and the indicator shown while the use
        // case runs.
        _addButtonEnableFlow.value = false
        _loadingIndicatorVisibleFlow.value = true

        viewModelScope.launch {
            // The new set goes out with a null setId and type CURRENT. Each measure is the value
            // from its flow, or null when that measure is untracked or not entered.
            when (val result = addSetToWExerciseUseCase.invoke(wearSet)) {
                SimpleResult.Success -> {
                    _commandFlow.emit(Command.GoBack)
                }
                is SimpleResult.Error -> {
                    // Only the error path restores the button, letting the user retry with the
                    // same entered values.
                    _addButtonEnableFlow.value = true
                    // This when is an expression with no else branch, so a new SimpleResultError
                    // value will not compile until it gets a message here.
                    val resId = when (result.simpleResultError) {
                        SimpleResultError.NO_CONNECTED_DEVICE -> R.string.exchange_noDevicesFound_error
                        SimpleResultError.NO_GYMUP -> R.string.exchange_noGymupFound_error
                        SimpleResultError.FAILED_TO_SEND -> R.string.exchange_transferError_error
                    }
                    // The specific reason is inserted into the general error_withInfo string, so a
                    // missing device shows that string wrapped around the no-devices text.
                    _commandFlow.emit(
                        Command.ShowMessage(
                            res.getString(
                                R.string.error_withInfo,
                                res.getString(resId)
                            )
                        )
                    )
                    // Hidden only after the message has been emitted.
                    _loadingIndicatorVisibleFlow.value = false
                }
            }
        }
    }

    /**
     * Weight alone gets a formula string, built from the landmark's koef1 and koef2 through toWLN.
     * It is null when the exercise does not track weight, in which case onAddClicked sends a null
     * weight.
     */
    private fun updateWeightFlow(weight: Float?) {
        _weightFlow.value = if (wearWExercise.weightMeasure) {
            SetMeasure(
                measureValue = weight,
                measureStep = wearWExercise.stepSettings.weightStep,
                measureTitle = res.getString(
                    R.string.set_weight_title,
                    UnitHelper.getUnit(res, wearWExercise.weightUnit)
                ),
                measureFormula = res.getString(
                    R.string.set_formula_msg,
                    wearSetLandmark?.let { it.koef1.toWLN() } ?: 1f,
                    wearSetLandmark?.let { it.koef2.toWLN() } ?: 0f
                )
            )
        } else null
    }

    /**
     * Null when distance is not tracked. The title names the exercise's distance unit through
     * UnitHelper.
     */
    private fun updateDistanceFlow(distance: Float?) {
        _distanceFlow.value = if (wearWExercise.distanceMeasure) {
            SetMeasure(
                measureValue = distance,
                measureStep = wearWExercise.stepSettings.distanceStep,
                measureTitle = res.getString(
                    R.string.set_distance_title,
                    UnitHelper.getUnit(res, wearWExercise.distanceUnit)
                ),
                measureFormula = null
            )
        } else null
    }

    /**
     * Reps have no unit, so the title is a plain string. It is null when reps are not tracked.
     */
    private fun updateRepsFlow(reps: Float?) {
        _repsFlow.value = if (wearWExercise.repsMeasure) {
            SetMeasure(
                measureValue = reps,
                measureStep = wearWExercise.stepSettings.repsStep,
                measureTitle = res.getString(R.string.set_reps_title),
                measureFormula = null
            )
        } else null
    }

    /**
     * Same shape as distance, using the time step and the exercise's time unit.
     */
    private fun updateTimeFlow(time: Float?) {
        _timeFlow.value = if (wearWExercise.timeMeasure) {
            SetMeasure(
                measureValue = time,
                measureStep = wearWExercise.stepSettings.timeStep,
                measureTitle = res.getString(
                    R.string.set_time_title,
                    UnitHelper.getUnit(res, wearWExercise.timeUnit)
                ),
                measureFormula = null
            )
        } else null
    }

    /**
     * Unlike the measures, effort does not depend on the exercise settings and is stored as given,
     * null included.
     */
    private fun updateEffortFlow(effort: Effort?) {
        _effortFlow.value = effort
    }

    /**
     * Emitted on commandFlow for one-off actions. ShowMessage carries already formatted text, and
     * GoBack asks to leave the screen.
     */
    sealed class Command {
        class ShowMessage(val msg: String) : Command()
        data object GoBack : Command()
    }

    /**
     * measureValue null means nothing has been entered yet. measureStep comes from the exercise's
     * step settings, and only weight fills measureFormula.
     */
    data class SetMeasure(
        val measureValue: Float?,
        val measureStep: Float,
        val measureTitle: String?,
        val measureFormula: String?
    )

    /**
     * Selects which update function onMeasureEntered calls.
     */
    enum class MeasureType { WEIGHT, TIME, DISTANCE, REPS }
}
