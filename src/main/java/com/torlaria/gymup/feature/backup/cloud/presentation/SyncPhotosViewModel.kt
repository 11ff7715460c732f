/*
 * Drives the photo sync screen. It starts a two-way photo sync as soon as it is created and turns
 * each state the sync service reports into six separate UI state flows. One-time navigation
 * commands go out through a shared flow. The buttons either restart the sync, cancel it and go
 * back, or open the profile. The sync is also cancelled when the ViewModel is cleared.
 */
package com.torlaria.gymup.feature.backup.cloud.presentation

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.feature.backup.cloud.domain.PhotoSyncService
import com.torlaria.gymup.feature.backup.cloud.domain.SyncState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SyncPhotosViewModel(
    private val photoSyncService: PhotoSyncService,
    private val resProvider: ResProvider,
) : ViewModel() {

    private val _needPermissionVisibleFlow = MutableStateFlow(false)
    val needPermissionVisibleFlow: StateFlow<Boolean> = _needPermissionVisibleFlow.asStateFlow()

    private val _msgFlow = MutableStateFlow<String?>(null)
    val msgFlow: StateFlow<String?> = _msgFlow.asStateFlow()

    private val _photoFlow = MutableStateFlow<Bitmap?>(null)
    val photoFlow: StateFlow<Bitmap?> = _photoFlow.asStateFlow()

    private val _progressFlow = MutableStateFlow<ProgressData?>(null)
    val progressFlow: StateFlow<ProgressData?> = _progressFlow.asStateFlow()

    private val _retryButtonTextFlow = MutableStateFlow<String?>(null)
    val retryButtonTextFlow: StateFlow<String?> = _retryButtonTextFlow.asStateFlow()

    private val _cancelActionButtonTextFlow = MutableStateFlow<String?>(null)
    val cancelActionButtonTextFlow: StateFlow<String?> =
        _cancelActionButtonTextFlow.asStateFlow()

    // One-time UI commands (navigation), without replay
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()


    /**
     * Collection starts before the sync does. Init requests both upload and download.
     */
    init {
        observeSyncEvents()
        photoSyncService.syncPhotos(
            upload = true,
            download = true
        )
    }

    /**
     * Cancels the sync before the scope is torn down, so leaving the screen stops it.
     */
    override fun onCleared() {
        photoSyncService.cancelOperation()
        super.onCleared()
    }


    /**
     * Every branch writes all six flows, so each state fully replaces what the previous state
     * showed. A new UI flow must be set in every branch.
     */
    private fun observeSyncEvents() {
        photoSyncService.syncState.onEach { syncState ->
            when (syncState) {
                SyncState.Prepare -> {
                    _needPermissionVisibleFlow.value = false
                    _msgFlow.value = resProvider.getStr(R.string.msg_preparingPleaseWait)
                    _photoFlow.value = null
                    // A null total marks the count as not yet known.
                    _progressFlow.value = ProgressData(0, null)
                    _retryButtonTextFlow.value = null
                    _cancelActionButtonTextFlow.value = resProvider.getStr(R.string.action_stop)
                }
                is SyncState.ProgressChange -> {
                    _needPermissionVisibleFlow.value = false
                    // For example, doneAmount 3 and totalAmount 10 become the two format arguments
                    // here and also ProgressData(3, 10).
                    _msgFlow.value = resProvider.getStr(
                        R.string.msg_operationStatus,
                        syncState.doneAmount,
                        syncState.totalAmount
                    )
                    _photoFlow.value = syncState.lastBitmap
                    _progressFlow.value = ProgressData(syncState.doneAmount, syncState.totalAmount)
                    _retryButtonTextFlow.value = null
                    _cancelActionButtonTextFlow.value = resProvider.getStr(R.string.action_stop)
                }
                is SyncState.Success -> {
                    // This delay suspends the collector inside onEach. The result appears one
                    // second late, and any later state waits until this branch finishes.
                    delay(1000)
                    _needPermissionVisibleFlow.value = false
                    // With counts 0 and 0 the no-need message is shown. With counts 2 and 0, the
                    // result message receives 2 and then 0.
                    _msgFlow.value = if (syncState.exportAmount == 0 && syncState.importAmount == 0)
                        resProvider.getStr(R.string.msg_noNeedSync)
                    else
                        resProvider.getStr(R.string.backup_syncPhotoResult_msg, syncState.exportAmount, syncState.importAmount)
                    _photoFlow.value = null
                    _progressFlow.value = null
                    _retryButtonTextFlow.value = null
                    _cancelActionButtonTextFlow.value = null
                }
                SyncState.Error -> {
                    _needPermissionVisibleFlow.value = false
                    _msgFlow.value = resProvider.getStr(R.string.error_tryLater)
                    _photoFlow.value = null
                    _progressFlow.value = null
                    // The retry button text is set only in the error state. Every other branch
                    // clears it.
                    _retryButtonTextFlow.value = resProvider.getStr(R.string.action_tryAgain)
                    _cancelActionButtonTextFlow.value = null
                }
                SyncState.NeedPermission -> {
                    _needPermissionVisibleFlow.value = true
                    _msgFlow.value = null
                    _photoFlow.value = null
                    _progressFlow.value = null
                    _retryButtonTextFlow.value = null
                    _cancelActionButtonTextFlow.value = null
                }
                // A null state shows the not-performing message and hides progress and both
                // buttons.
                null -> {
                    _needPermissionVisibleFlow.value = false
                    _msgFlow.value = resProvider.getStr(R.string.msg_notPerformingNow)
                    _photoFlow.value = null
                    _progressFlow.value = null
                    _retryButtonTextFlow.value = null
                    _cancelActionButtonTextFlow.value = null
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Cancels first and then emits the back command, so navigation happens whether or not a sync
     * was running.
     */
    fun onCancelActionButtonClicked() {
        photoSyncService.cancelOperation()
        command(Command.NavigateBack)
    }

    /**
     * Starts a new two-way sync. Its states arrive through the collector that init already
     * started.
     */
    fun onRetryButtonClicked() {
        photoSyncService.syncPhotos(
            upload = true,
            download = true
        )
    }

    fun onAllowClicked() {
        command(Command.NavigateToProfile)
    }



    /**
     * Emitting inside a launched coroutine keeps the click handlers non-suspending. The shared
     * flow has no replay or buffer, so a command sent while nothing collects is lost.
     */
    private fun command(command: Command): Job {
        return viewModelScope.launch { _commandFlow.emit(command) }
    }


    /**
     * totalAmount is null while the total is unknown, as in the Prepare state.
     */
    data class ProgressData(val doneAmount: Int, val totalAmount: Int?)

    sealed class Command {
        data object NavigateToProfile : Command()
        data object NavigateBack : Command()
    }
}
