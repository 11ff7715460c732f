/*
 * Drives a photo sync screen. On creation it subscribes to the repository's sync state and starts
 * a sync. It maps each state onto six state flows that the UI renders: the permission notice, the
 * message, the preview bitmap, the progress, and the retry and cancel button labels. Every state
 * branch writes all six flows, so no value from an earlier state lingers. User actions go back to
 * the repository (cancel, retry) or out as one-shot navigation commands on a shared flow, and
 * clearing the ViewModel cancels the repository operation.
 */
package com.torlaria.gymup.backup.presentation

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.backup.domain.SyncPhotoRepo
import com.torlaria.gymup.backup.domain.SyncState
import com.torlaria.gymup.common.domain.ResRepo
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
    private val syncPhotoRepo: SyncPhotoRepo,
    private val resRepo: ResRepo
) : ViewModel() {

    /**
     * A null totalAmount means the total is not known yet, as set in the Prepare branch.
     */
    data class ProgressData(val doneAmount: Int, val totalAmount: Int?)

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
    val cancelActionButtonTextFlow: StateFlow<String?> = _cancelActionButtonTextFlow.asStateFlow()

    sealed class Command {
        data object NavigateBack : Command()
        data object NavigateToProfile : Command()
    }

    /**
     * This flow has no replay or buffer, so a command emitted while nothing collects it is dropped
     * rather than delivered later.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    /**
     * Subscribes first, then starts a sync with both flags true, the same call the retry button
     * makes.
     */
    init {
        observeSyncEvents()
        syncPhotoRepo.syncPhotos(true, true)
    }

    /**
     * Cancels the repository's operation explicitly; cancelling viewModelScope only stops this
     * class's own coroutines, not work the repository started.
     */
    override fun onCleared() {
        syncPhotoRepo.cancelOperation()
        super.onCleared()
    }

    /**
     * onEach handles states one at a time inside the viewModelScope collector, so the delay in the
     * Success branch holds back the handling of any later state.
     */
    private fun observeSyncEvents() {
        syncPhotoRepo.getSyncState().onEach { syncState ->
            when (syncState) {
                // A null state shows the idle message and clears every other output.
                null -> {
                    _needPermissionVisibleFlow.value = false
                    _msgFlow.value = resRepo.getStr(R.string.msg_notPerformingNow)
                    _photoFlow.value = null
                    _progressFlow.value = null
                    _retryButtonTextFlow.value = null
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

                SyncState.Prepare -> {
                    _needPermissionVisibleFlow.value = false
                    _msgFlow.value = resRepo.getStr(R.string.msg_preparingPleaseWait)
                    _photoFlow.value = null
                    // ProgressData(0, null) means nothing is done yet and the total is unknown; a
                    // Stop label is offered meanwhile.
                    _progressFlow.value = ProgressData(0, null)
                    _retryButtonTextFlow.value = null
                    _cancelActionButtonTextFlow.value = resRepo.getStr(R.string.action_stop)
                }

                SyncState.Error -> {
                    _needPermissionVisibleFlow.value = false
                    _msgFlow.value = resRepo.getStr(R.string.error_tryLater)
                    _photoFlow.value = null
                    _progressFlow.value = null
                    _retryButtonTextFlow.value = resRepo.getStr(R.string.action_tryAgain)
                    _cancelActionButtonTextFlow.value = null
                }

                is SyncState.ProgressChange -> {
                    _needPermissionVisibleFlow.value = false
                    val res = resRepo.getRes()
                    _msgFlow.value = res.getString(
                        R.string.msg_operationStatus,
                        syncState.doneAmount,
                        syncState.totalAmount
                    )
                    _photoFlow.value = syncState.lastBitmap
                    _progressFlow.value = ProgressData(syncState.doneAmount, syncState.totalAmount)
                    _retryButtonTextFlow.value = null
                    _cancelActionButtonTextFlow.value = resRepo.getStr(R.string.action_stop)
                }

                is SyncState.Success -> {
                    // Pauses one second before replacing the last progress frame with the result.
                    // Any state arriving during the pause waits until this branch finishes.
                    delay(1000)
                    _needPermissionVisibleFlow.value = false
                    _msgFlow.value =
                        if (syncState.exportAmount == 0 && syncState.importAmount == 0)
                            resRepo.getStr(R.string.msg_noNeedSync)
                        else
                            resRepo.getRes().getString(
                                R.string.backup_syncPhotoResult_msg,
                                syncState.exportAmount,
                                syncState.importAmount
                            )
                    _photoFlow.value = null
                    _progressFlow.value = null
                    _retryButtonTextFlow.value = null
                    _cancelActionButtonTextFlow.value = null
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Cancels and navigates back whatever the current state is.
     */
    fun onCancelActionButtonClicked() {
        syncPhotoRepo.cancelOperation()
        command(Command.NavigateBack)
    }

    fun onRetryButtonClicked() {
        syncPhotoRepo.syncPhotos(true, true)
    }

    fun onAllowClicked() {
        command(Command.NavigateToProfile)
    }

    /**
     * Emitting is a suspending call, so it runs in a launched coroutine; the returned Job is
     * ignored by callers.
     */
    private fun command(command: Command) = viewModelScope.launch {
        _commandFlow.emit(command)
    }
}
