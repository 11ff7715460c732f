/*
 * Drives the watch workout screen. A workout stream from ListenWearWorkoutUseCase is cached in
 * wearWorkout, checked for error cases and spread into separate StateFlows that the UI observes.
 * One-off navigation, scrolling and messages go through the commandFlow SharedFlow instead. Click
 * handlers read the cached wearWorkout, so most of them do nothing until an emission with an
 * exercise has arrived. Finish and previous/next only send requests through use cases; the
 * prev/next result is not read here, so a new exercise reaches the screen only through the
 * listened stream.
 */
package com.torlaria.gymup.wear.presentation.workout

import android.content.res.Resources

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torlaria.gymup.common.domain.EventType
import com.torlaria.gymup.common.domain.SearchWExerciseOptions
import com.torlaria.gymup.common.domain.SetType
import com.torlaria.gymup.common.domain.SimpleResult
import com.torlaria.gymup.common.domain.SimpleResultError
import com.torlaria.gymup.common.domain.WearWExerciseError
import com.torlaria.gymup.common.domain.WearWorkout
import com.torlaria.gymup.common.domain.WearWorkoutResult
import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.domain.usecase.IsChangeExerciseAllowedUseCase
import com.torlaria.gymup.wear.domain.usecase.ListenWearWorkoutUseCase
import com.torlaria.gymup.wear.domain.usecase.RequestWExerciseFinishingUseCase
import com.torlaria.gymup.wear.domain.usecase.RequestWearWorkoutUseCase

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Resources is held so string ids are resolved here, and every message or error leaves the
 * ViewModel as ready text.
 */
class WorkoutViewModel(
    private val res: Resources,
    listerWearWorkoutUseCase: ListenWearWorkoutUseCase,
    private val requestWExerciseFinishingUseCase: RequestWExerciseFinishingUseCase,
    private val isChangeExerciseAllowedUseCase: IsChangeExerciseAllowedUseCase,
    private val requestWearWorkoutUseCase: RequestWearWorkoutUseCase
) : ViewModel() {

    /**
     * One-shot UI events. With the default MutableSharedFlow settings there is no replay, so a
     * command emitted while nothing collects is lost.
     */
    sealed class Command {
        class ShowMessage(val msg: String) : Command()

        data object ScrollToTop : Command()

        data class NavigateToSetScreen(
            val wearWExercise: Long,
            val setId: Long?
        ) : Command()

        data object NavigateToMoreScreen : Command()

        data object CloseScreen : Command()
    }

    /**
     * A non-null value is a blocking error text. checkErrors sets it, and only updateAllFlows
     * clears it, once a workout with an exercise is present.
     */
    private val _finalErrorMsgFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    val finalErrorMsgFlow = _finalErrorMsgFlow.asStateFlow()

    private val _loadingIndicatorVisibleFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val loadingIndicatorVisibleFlow = _loadingIndicatorVisibleFlow.asStateFlow()

    private val _thExerciseNameFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    val thExerciseNameFlow = _thExerciseNameFlow.asStateFlow()

    /**
     * Holds lastEventTime, or null when that time is missing, zero or negative.
     */
    private val _chronometerTimeFlow: MutableStateFlow<Long?> = MutableStateFlow(null)
    val chronometerTimeFlow = _chronometerTimeFlow.asStateFlow()

    /**
     * Milliseconds remaining until alarmTime; only onChronometerTick writes it.
     */
    private val _leftTimeFlow: MutableStateFlow<Long?> = MutableStateFlow(null)
    val leftTimeFlow = _leftTimeFlow.asStateFlow()

    private val _strategyFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    val strategyFlow = _strategyFlow.asStateFlow()

    private val _noSetHintVisibleFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val noSetHintVisibleFlow = _noSetHintVisibleFlow.asStateFlow()

    private val _landmarkFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    val landmarkFlow = _landmarkFlow.asStateFlow()

    /**
     * Starts enabled. It is disabled while a finish request runs, stays disabled after a
     * successful one, and is re-enabled by the next updateAllFlows.
     */
    private val _finishButtonEnableFlow: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val finishButtonEnableFlow = _finishButtonEnableFlow.asStateFlow()

    private val _refreshButtonEnableFlow: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val refreshButtonEnableFlow = _refreshButtonEnableFlow.asStateFlow()

    private val _commandFlow: MutableSharedFlow<Command> = MutableSharedFlow()
    val commandFlow = _commandFlow.asSharedFlow()

    /**
     * Null until the first exercise arrives, which is distinct from an empty list meaning the
     * exercise has no sets.
     */
    private val _wearSetItemFlow = MutableStateFlow<List<WearSetItem>?>(null)
    val wearSetItemFlow = _wearSetItemFlow.asStateFlow()

    /**
     * Remember it to find next or prev wexercise
     */
    private var wearWorkout: WearWorkout? = null

    /**
     * sameWExercise must be computed before the cache is overwritten. For example, old id 5 and
     * new id 5 means no ScrollToTop, while old 5 and new 7 scrolls. Two null workouts, or two
     * exercises without ids, compare as null == null and count as the same.
     */
    init {
        listerWearWorkoutUseCase()
            .onEach { wearWorkout ->
                val sameWExercise =
                    wearWorkout?.wearWExercise?.wExerciseId == this@WorkoutViewModel.wearWorkout?.wearWExercise?.wExerciseId
                this@WorkoutViewModel.wearWorkout = wearWorkout
                // checkErrors runs first. If the workout or its exercise is null, it sets the
                // error text, and updateAllFlows returns early, leaving the previous exercise's
                // flows unchanged.
                checkErrors()
                updateAllFlows(sameWExercise = sameWExercise)
            }
            .launchIn(viewModelScope)
    }

    /**
     * Only ever sets an error. When the workout has an exercise it does nothing, because the
     * clearing happens in updateAllFlows.
     */
    private fun checkErrors() {
        val wearWorkout = this@WorkoutViewModel.wearWorkout
        when {
            wearWorkout == null -> {
                _finalErrorMsgFlow.value = res.getString(R.string.exchange_noActiveWorkout_error)
            }

            wearWorkout.wearWExercise == null -> {
                // A missing exercise with no error reason falls back to the unknown-error text.
                val errorMsgId = when (wearWorkout.wearWExerciseError) {
                    null -> R.string.exchange_unknown_error

                    WearWExerciseError.ERROR_EMPTY_WORKOUT -> R.string.exchange_emptyWorkout_error

                    WearWExerciseError.ERROR_ALL_FINISHED -> R.string.exchange_allFinished_error
                }
                _finalErrorMsgFlow.value = res.getString(errorMsgId)
            }
        }
    }

    /**
     * Declared suspend because emitting ScrollToTop on the shared flow can suspend.
     */
    private suspend fun updateAllFlows(sameWExercise: Boolean) {
        val wearWorkout = wearWorkout ?: return
        val wExercise = wearWorkout.wearWExercise ?: return

        _finalErrorMsgFlow.value = null

        _chronometerTimeFlow.value = wearWorkout.lastEventTime.takeIf { it != null && it > 0 }

        _thExerciseNameFlow.value = wExercise.thExerciseName

        // For example, a superset with strategy "5x5" gives the superset label, " • ", then "5x5".
        // No superset and an empty strategy join to "", which becomes null.
        _strategyFlow.value = buildList {
            if (wExercise.inSuperset) {
                add(res.getString(R.string.msg_superset))
            }
            if (!wExercise.strategy.isNullOrEmpty()) {
                add(wExercise.strategy!!)
            }
        }.joinToString(" • ").takeIf { it.isNotEmpty() }

        _noSetHintVisibleFlow.value = wExercise.sets.isEmpty()

        // Produces one item per set, in list order. The weight, distance, time and reps measures
        // come from the exercise, so all items share them.
        _wearSetItemFlow.value = wExercise.sets.map { wearSet ->
            val isSuper = wearSet.koef1 == 2f && wearSet.koef2 == 0f
            WearSetItem(
                // sets without an id get Long.MIN_VALUE
                wearSet.setId ?: Long.MIN_VALUE,
                wearSet.type,
                wExercise.weightMeasure,
                wExercise.distanceMeasure,
                wExercise.timeMeasure,
                wExercise.repsMeasure,
                wearSet.weight,
                wearSet.distance,
                wearSet.reps,
                wearSet.time,
                isSuper,
                wearSet.effort
            )
        }

        // The exercise's landmark is published only if at least one set has LANDMARK type;
        // otherwise the flow holds null, even when a landmark value exists.
        _landmarkFlow.value = if (wExercise.sets.any { it.type == SetType.LANDMARK }) {
            wExercise.landmark
        } else {
            null
        }

        // Re-enables finish on every update, including after a successful finish request disabled
        // it.
        _finishButtonEnableFlow.value = true

        // Scrolls only when the exercise changed, so updates to the same exercise keep the list
        // position.
        if (!sameWExercise) {
            _commandFlow.emit(Command.ScrollToTop)
        }
    }

    /**
     * Re-checks the cached workout. Before the first emission wearWorkout is null, so this shows
     * the no-active-workout error.
     */
    fun onLoad() {
        viewModelScope.launch { checkErrors() }
    }

    fun onSetClicked(wearSetItem: WearSetItem) {
        viewModelScope.launch {
            // If the exercise or its id is missing, the click is ignored.
            val wExerciseId = wearWorkout?.wearWExercise?.wExerciseId ?: return@launch
            _commandFlow.emit(Command.NavigateToSetScreen(wExerciseId, wearSetItem.setId))
        }
    }

    fun onNoSetHintClicked() {
        findLastSetAndGoToSetScreen()
    }

    fun onStrategyClicked() {
        val strategy = strategyFlow.value ?: return
        viewModelScope.launch {
            _commandFlow.emit(Command.ShowMessage(strategy))
        }
    }

    fun onAddButtonClicked() {
        findLastSetAndGoToSetScreen()
    }

    fun onAddButtonLongClicked() {
        showMessage(R.string.wexercise_addSet_action)
    }

    /**
     * Prefers the first LANDMARK set, then the last CURRENT set. With neither, it navigates with a
     * null setId.
     */
    private fun findLastSetAndGoToSetScreen() {
        val wearWExercise = wearWorkout?.wearWExercise ?: return
        val wExerciseId = wearWExercise.wExerciseId ?: return

        val lastSet = wearWExercise.sets.find { it.type == SetType.LANDMARK }
            ?: wearWExercise.sets.findLast { it.type == SetType.CURRENT }

        viewModelScope.launch {
            _commandFlow.emit(Command.NavigateToSetScreen(wExerciseId, lastSet?.setId))
        }
    }

    fun onFinishButtonClicked() {
        val wearWExercise = wearWorkout?.wearWExercise ?: return
        val wExerciseId = wearWExercise.wExerciseId ?: return

        // Both flags change synchronously, before the coroutine starts, so the UI reflects the
        // pending request at once.
        _finishButtonEnableFlow.value = false
        _loadingIndicatorVisibleFlow.value = true
        viewModelScope.launch {
            when (val result = requestWExerciseFinishingUseCase(wExerciseId)) {
                is SimpleResult.Error -> {
                    _finishButtonEnableFlow.value = true

                    // The reason text is inserted into the exchange_sendError_error format to
                    // build the shown message.
                    val errorRes = when (result.simpleResultError) {
                        SimpleResultError.NO_CONNECTED_DEVICE -> R.string.exchange_noDevicesFound_error

                        SimpleResultError.NO_GYMUP -> R.string.exchange_noGymupFound_error

                        SimpleResultError.FAILED_TO_SEND -> R.string.exchange_transferError_error
                    }
                    val additionalError = res.getString(errorRes)
                    val finalMsg =
                        res.getString(R.string.exchange_sendError_error, additionalError)
                    _commandFlow.emit(Command.ShowMessage(finalMsg))
                }

                // Stays disabled on success; the next workout emission re-enables it through
                // updateAllFlows.
                SimpleResult.Success -> _finishButtonEnableFlow.value = false
            }
            // The loading indicator is hidden after either outcome.
            _loadingIndicatorVisibleFlow.value = false
        }
    }

    fun onFinishButtonLongClicked() {
        showMessage(R.string.wexercise_finishExercise_action)
    }

    fun onPrevButtonClicked() {
        requestPrevOrNextWExercise(false)
    }

    fun onPrevButtonLongClicked() {
        showMessage(R.string.wexercise_toPrevious_action)
    }

    fun onNextButtonClicked() {
        requestPrevOrNextWExercise(true)
    }

    fun onNextButtonLongClicked() {
        showMessage(R.string.wexercise_toNext_action)
    }

    fun onMoreButtonClicked() {
        viewModelScope.launch {
            _commandFlow.emit(Command.NavigateToMoreScreen)
        }
    }

    fun onMoreButtonLongClicked() {
        showMessage(R.string.msg_more)
    }

    private fun requestPrevOrNextWExercise(toNext: Boolean) {
        val wearWExercise = wearWorkout?.wearWExercise ?: return

        // When a change is not allowed, only a message is shown and no request is sent.
        if (isChangeExerciseAllowedUseCase(wearWExercise).not()) {
            viewModelScope.launch {
                showMessage(R.string.workout_prevNextRestriction_error)
            }
        } else {
            // Step is +1 for next and -1 for previous, relative to the current exercise id.
            val searchWExerciseOptions =
                SearchWExerciseOptions(
                    currentWExerciseId = wearWExercise.wExerciseId,
                    step = if (toNext) 1 else -1
                )
            _loadingIndicatorVisibleFlow.value = true
            viewModelScope.launch {
                // The request's result is ignored; the indicator is hidden once the call returns.
                requestWearWorkoutUseCase(searchWExerciseOptions)
                _loadingIndicatorVisibleFlow.value = false
            }
        }
    }

    fun onChFromLastTimerEventClicked() {
        // Without a last event type the click is ignored. Each of the three event types maps to
        // its own explanation text.
        val lastTimerEventId = wearWorkout?.lastEventType ?: return

        val stringResId = when (lastTimerEventId) {
            EventType.START_WORKOUT -> R.string.wexercise_timeFromWorkout_msg

            EventType.FINISH_WEXERCISE -> R.string.wexercise_timeFromLastExercise_msg

            EventType.ADD_SET -> R.string.wexercise_timeFromAddSet_msg
        }
        showMessage(stringResId)
    }

    fun onLeftTimeClicked() {
        showMessage(R.string.workout_restTime_hint)
    }

    /**
     * The string is resolved synchronously, and only the emit runs in a coroutine.
     */
    private fun showMessage(@StringRes stringResId: Int) {
        val string = res.getString(stringResId)
        viewModelScope.launch {
            _commandFlow.emit(Command.ShowMessage(string))
        }
    }

    fun onChronometerTick() {
        val alarmTime = wearWorkout?.alarmTime
        // For example, an alarm 10 000 ms ahead gives about 10 000; an alarm in the past or a
        // missing alarm gives null.
        if (alarmTime != null && alarmTime >= System.currentTimeMillis()) {
            _leftTimeFlow.value = alarmTime - System.currentTimeMillis()
        } else {
            _leftTimeFlow.value = null
        }
    }

    fun onRefreshButtonClicked() {
        _refreshButtonEnableFlow.value = false
        _loadingIndicatorVisibleFlow.value = true
        // The button stays disabled and the indicator stays visible until the request returns.
        // Success scrolls to top, and any error shows the generic error text.
        viewModelScope.launch {
            val requestResult = requestWearWorkoutUseCase()

            when (requestResult) {
                is WearWorkoutResult.Error -> showMessage(R.string.error_error)

                is WearWorkoutResult.Success -> _commandFlow.emit(Command.ScrollToTop)
            }

            _loadingIndicatorVisibleFlow.value = false
            // Unlike finish, refresh is re-enabled after both outcomes.
            _refreshButtonEnableFlow.value = true
        }
    }

    fun onRefreshButtonLongClicked() {
        showMessage(R.string.action_refresh)
    }

    /**
     * Closing is only requested; the collector of commandFlow performs it.
     */
    fun onQuitButtonClicked() {
        viewModelScope.launch {
            _commandFlow.emit(Command.CloseScreen)
        }
    }

    fun onQuitButtonLongClicked() {
        showMessage(R.string.action_quit)
    }
}
