/*
 * Backs a watch screen with two buttons, one to grant the post-notifications permission and one to
 * hide the current notification. Both button states come from one check of whether notifications
 * are enabled. A permission request suspends on a single stored continuation while a command goes
 * out to the UI, which must call one of the result callbacks to resume it; after that the flags
 * are recomputed.
 */
package com.torlaria.gymup.wear.presentation.more

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.wear.domain.usecase.AreNotificationsEnabledUseCase
import com.torlaria.gymup.wear.domain.usecase.CancelNotificationUseCase
import com.torlaria.gymup.wear.utils.diffToNow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MoreViewModel(
    private val cancelNotificationUseCase: CancelNotificationUseCase,
    private val areNotificationsEnabledUseCase: AreNotificationsEnabledUseCase,
) : ViewModel() {
    /**
     * Set to the opposite of the hide flag whenever updateAllFlows runs.
     */
    private val _grantPermissionButtonEnableFlow = MutableStateFlow(true)
    val grantPermissionButtonEnableFlow: StateFlow<Boolean> = _grantPermissionButtonEnableFlow.asStateFlow()

    private val _hideNotificationButtonEnableFlow = MutableStateFlow(true)
    val hideNotificationButtonEnableFlow: StateFlow<Boolean> = _hideNotificationButtonEnableFlow.asStateFlow()

    /**
     * This flow has no replay buffer, so a command only reaches a collector that is already
     * subscribed when it is emitted.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    init {
        updateAllFlows()
    }

    private fun updateAllFlows() {
        val areNotificationsEnabled = areNotificationsEnabledUseCase()
        _grantPermissionButtonEnableFlow.value = !areNotificationsEnabled
        _hideNotificationButtonEnableFlow.value = areNotificationsEnabled
    }

    fun onHideNotificationClicked() {
        cancelNotificationUseCase()
        // The hide button is turned off after a click without checking notification state again.
        _hideNotificationButtonEnableFlow.value = false
    }

    private var permissionRequestInProgress = false

    /**
     * The flag blocks a second click from overwriting the pending continuation. The finally block
     * clears it even if the coroutine is cancelled, so later clicks still work.
     */
    fun onGrantPostNotificationsPermissionClicked() = viewModelScope.launch {
        if (permissionRequestInProgress) return@launch
        permissionRequestInProgress = true
        try {
            requestPostNotificationsPermission()
        } finally {
            permissionRequestInProgress = false
        }
        updateAllFlows()
    }

    /**
     * Each callback clears this slot before resuming, so a duplicate callback does nothing instead
     * of resuming twice.
     */
    private var waitPermissionResultContinuation: Continuation<Boolean>? = null

    private suspend fun requestPostNotificationsPermission() {
        val requestTime = System.currentTimeMillis()
        val granted = suspendCoroutine { // request permission through system dialog
            waitPermissionResultContinuation = it
            command(Command.RequestPostNotificationPermission)
        }
        // A denial that arrives within 1000 ms counts as the dialog never having been shown. For
        // example, a denial at 300 ms opens app settings, while one at 4000 ms ends the request.
        if (granted) return

        // check if system dialog has been shown
        if (requestTime.diffToNow() > 1000) return

        // let's open notification section in ApplicationInfo screen
        suspendCoroutine {
            // The result of this wait is ignored; updateAllFlows reads the real state afterwards.
            waitPermissionResultContinuation = it
            command(Command.OpenNotificationSectionInAppSettings)
        }
    }

    fun onRequestPostNotificationPermissionResult(granted: Boolean) {
        waitPermissionResultContinuation?.also { waitPermissionResultContinuation = null }?.resume(granted)
    }

    fun onRequestPostNotificationPermissionThroughAppSettingsResult() {
        // Settings reports no result, so the granted value comes from checking notification state
        // when the user returns.
        waitPermissionResultContinuation?.also { waitPermissionResultContinuation = null }
            ?.resume(areNotificationsEnabledUseCase())
    }

    sealed class Command {
        data object RequestPostNotificationPermission : Command()
        data object OpenNotificationSectionInAppSettings : Command()
    }

    /**
     * Launched so that callers that cannot suspend can still emit.
     */
    private fun command(command: Command) = viewModelScope.launch {
        _commandFlow.emit(command)
    }
}
