/*
 * Asks the phone for the active workout and shows the progress through state flows that the watch
 * UI observes. Construction starts the first request. One coroutine job waits up to ten seconds
 * for the result. On success it shows the check mark, may ask for notification permission, then
 * sends navigation commands. On an error or a timeout it shows a red message and the retry button.
 * One-off actions reach the UI as commands on a shared flow, and the permission answer comes back
 * through a stored continuation that resumes the suspended request.
 */
package com.torlaria.gymup.wear.presentation.request

import android.content.res.Resources
import android.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.common.domain.WearWorkoutError
import com.torlaria.gymup.common.domain.WearWorkoutResult
import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.domain.usecase.AreNotificationsEnabledUseCase
import com.torlaria.gymup.wear.domain.usecase.CancelNotificationUseCase
import com.torlaria.gymup.wear.domain.usecase.RequestWearWorkoutUseCase
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class RequestViewModel(
    private val res: Resources,
    private val requestWearWorkoutUseCase: RequestWearWorkoutUseCase,
    private val cancelNotificationUseCase: CancelNotificationUseCase,
    private val areNotificationsEnabledUseCase: AreNotificationsEnabledUseCase
) : ViewModel() {

    /**
     * Holds the running request so that repeated calls are ignored while it is still active.
     */
    private var requestJob: Job? = null
    /**
     * Set while the request is suspended waiting for the notification permission answer.
     */
    private var waitPermissionResultContinuation: Continuation<Boolean>? = null

    private val _loadingIndicatorVisibleFlow = MutableStateFlow(false)
    val loadingIndicatorVisibleFlow: StateFlow<Boolean> = _loadingIndicatorVisibleFlow.asStateFlow()

    private val _msgFlow = MutableStateFlow<String?>(null)
    val msgFlow: StateFlow<String?> = _msgFlow.asStateFlow()

    private val _msgColorFlow = MutableStateFlow(Color.GRAY)
    val msgColorFlow: StateFlow<Int> = _msgColorFlow.asStateFlow()

    private val _retryButtonVisibleFlow = MutableStateFlow(true)
    val retryButtonVisibleFlow: StateFlow<Boolean> = _retryButtonVisibleFlow.asStateFlow()

    private val _successIndicatorVisibleFlow = MutableStateFlow(false)
    val successIndicatorVisibleFlow: StateFlow<Boolean> = _successIndicatorVisibleFlow.asStateFlow()

    /**
     * Has no replay, so a command emitted while nothing is collecting is not delivered later.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    init {
        requestWearSet()
    }


    private fun requestWearSet() {
        // Keeps retry clicks from starting a second parallel request.
        if (requestJob?.isActive == true) return
        _loadingIndicatorVisibleFlow.value = true
        _retryButtonVisibleFlow.value = false
        _msgFlow.value = res.getString(R.string.request_requestSet_msg)
        _msgColorFlow.value = Color.GRAY
        requestJob = viewModelScope.launch {
            // Waits at most 10000 ms; on timeout the result is null and the null branch below
            // runs.
            when (val wireApiResult = withTimeoutOrNull(10000) {
                requestWearWorkoutUseCase()
            }) {
                is WearWorkoutResult.Success -> {
                    _loadingIndicatorVisibleFlow.value = false
                    _successIndicatorVisibleFlow.value = true

                    // Leaves the success indicator on screen for 100 ms before moving on.
                    delay(GREEN_CHECKBOX_DELAY)

                    // The granted flag is not used, so navigation continues once the answer
                    // arrives, granted or not.
                    if (!areNotificationsEnabledUseCase()) {
                        requestNotificationPermission()
                    }

                    // Each command is emitted from its own launched coroutine, so this call
                    // returns without waiting for the UI.
                    command(Command.NavigateToWorkoutScreen)
                    command(Command.CloseScreen)
                }

                is WearWorkoutResult.Error -> {
                    // Picks one message for each error kind, so adding a new error kind means
                    // adding a branch here.
                    val errorMsg = res.getString(
                        when (wireApiResult.wearWorkoutError) {
                            WearWorkoutError.ERROR_TRANSFER -> R.string.exchange_noConnectionWithPhone_error
                            WearWorkoutError.ERROR_PARSE -> R.string.exchange_badAnswer_error
                            WearWorkoutError.ERROR_FORMAT -> R.string.exchange_diffVersions_error
                            WearWorkoutError.ERROR_NO_WORKOUT -> R.string.exchange_noActiveWorkout_error
                        }
                    )
                    onError(errorMsg)
                }

                null -> {
                    val errorMsg = res.getString(R.string.request_timeout_error)
                    onError(errorMsg)
                }
            }
        }
    }

    /** Returns true if the permission was granted. */
    private suspend fun requestNotificationPermission(): Boolean {
        // The continuation is stored before the command is sent, so the result callback can find
        // it.
        return suspendCoroutine { cont ->
            waitPermissionResultContinuation = cont
            command(Command.RequestPostNotificationPermission)
        }
    }

    fun onRetryButtonClicked() {
        requestWearSet()
    }

    fun onRequestPostNotificationPermissionResult(isGranted: Boolean) {
        // Does nothing if no permission request is waiting.
        waitPermissionResultContinuation?.resume(isGranted)
    }

    /**
     * Ends both the error and timeout paths and leaves the screen ready for another try.
     */
    private fun onError(msg: String) {
        _loadingIndicatorVisibleFlow.value = false
        _retryButtonVisibleFlow.value = true
        _msgFlow.value = msg
        _msgColorFlow.value = Color.RED

        // Runs on every failure, including a timeout.
        cancelNotificationUseCase()
    }

    private fun command(command: Command) = viewModelScope.launch {
        _commandFlow.emit(command)
    }

    sealed class Command {
        data object RequestPostNotificationPermission : Command()
        data object NavigateToWorkoutScreen : Command()
        data object CloseScreen : Command()
    }

    companion object {
        /**
         * Milliseconds passed to delay.
         */
        private const val GREEN_CHECKBOX_DELAY = 100L
    }
}
