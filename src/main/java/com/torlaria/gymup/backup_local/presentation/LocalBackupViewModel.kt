/*
 * Backs the local backups screen: it loads the backup list into a state flow at creation and turns
 * each user action into a call to one of the injected use cases. Every use case call returns a
 * success flag. On success the list is read again or a command is sent; on failure an error text
 * from the resource repository is sent instead. Commands travel to the UI as one-shot events
 * through a shared flow, apart from the list state.
 */
package com.torlaria.gymup.backup_local.presentation

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.backup_local.domain.entity.BackupType
import com.torlaria.gymup.backup_local.domain.entity.LocalBackup
import com.torlaria.gymup.backup_local.domain.usecase.CopyPickedFileToBackupsUseCase
import com.torlaria.gymup.backup_local.domain.usecase.DeleteLocalBackupsUseCase
import com.torlaria.gymup.backup_local.domain.usecase.DoLocalBackupUseCase
import com.torlaria.gymup.backup_local.domain.usecase.GetLocalBackupsUseCase
import com.torlaria.gymup.backup_local.domain.usecase.RestoreLocalBackupsUseCase
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.common.utils.launchWithDelay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LocalBackupViewModel(
    private val resRepo: ResRepo,
    private val doLocalBackupUseCase: DoLocalBackupUseCase,
    private val getLocalBackupsUseCase: GetLocalBackupsUseCase,
    private val deleteLocalBackupsUseCase: DeleteLocalBackupsUseCase,
    private val restoreLocalBackupsUseCase: RestoreLocalBackupsUseCase,
    private val copyPickedFileToBackupsUseCase: CopyPickedFileToBackupsUseCase
) : BaseViewModel() {

    /**
     * Starts empty until init fills it. After each successful change, the whole list is read again
     * rather than edited in place.
     */
    private val _backupsFlow = MutableStateFlow<List<LocalBackup>>(listOf())
    val backupsFlow: StateFlow<List<LocalBackup>> = _backupsFlow.asStateFlow()

    /**
     * With no replay and no buffer, a command emitted while nothing collects is dropped. Otherwise
     * emit waits until collectors take it.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    init {
        updateBackupsFlow()
    }

    /**
     * Runs the use case on the caller's thread. The state flow only notifies collectors when the
     * new list is not equal to the current one.
     */
    private fun updateBackupsFlow() {
        _backupsFlow.value =
            getLocalBackupsUseCase.execute()
    }

    fun onBackupClicked(localBackup: LocalBackup) {
        command(Command.ConfirmRestoring(localBackup))
    }

    fun onDeleteClicked(localBackup: LocalBackup) {
        val isSuccess =
            deleteLocalBackupsUseCase.execute(localBackup)

        if (isSuccess) updateBackupsFlow()
        else command(Command.ShowToast(resRepo.getStr(R.string.error_error2)))
    }

    fun onShareClicked(localBackup: LocalBackup) {
        command(Command.ShareBackup(localBackup))
    }

    /**
     * The list is not re-read after a restore. Success only leads to the relaunch suggestion.
     */
    fun onRestoringConfirmed(localBackup: LocalBackup) {
        val isSuccess =
            restoreLocalBackupsUseCase.execute(localBackup)

        if (isSuccess) command(Command.CongratsRestoringAndSuggestAppRelaunch)
        else command(Command.ShowToast(resRepo.getStr(R.string.error_error2)))
    }

    /**
     * A null uri goes to the use case unchanged, and its flag alone decides between refreshing and
     * the error toast.
     */
    fun onPickedFile(uri: Uri?) {
        val isSuccess =
            copyPickedFileToBackupsUseCase.execute(uri)

        if (isSuccess) updateBackupsFlow()
        else command(Command.ShowToast(resRepo.getStr(R.string.error_error2)))
    }

    fun onActionsMenuPickFileClicked() {
        command(Command.PickFile)
    }

    /**
     * Unlike the other failures, which show a toast, a failed manual backup shows an error dialog.
     */
    fun onCreateBackupClicked() {
        val isSuccess =
            doLocalBackupUseCase.execute(
                backupType = BackupType.MANUAL,
                needConcentrateData = true
            )

        if (isSuccess) {
            updateBackupsFlow()
            // Give the list time to refresh before scrolling to the new backup
            launchWithDelay(viewModelScope, 1000) {
                command(Command.ScrollToTop)
            }
        } else {
            command(
                Command.ShowErrorResultDialog(
                    resRepo.getStr(R.string.backup_backupError_error)
                )
            )
        }
    }

    fun onOptionsMenuInfoClicked() {
        command(Command.ShowHintDialog)
    }

    fun onHintClicked() {
        command(Command.ShowHintDialog)
    }

    /**
     * Launches each emit in its own coroutine so that the non-suspending handlers can send
     * commands. The function returns the launched Job.
     */
    private fun command(command: Command) =
        viewModelScope.launch {
            _commandFlow.emit(command)
        }

    /**
     * ShareBackup and ConfirmRestoring are plain classes, so two instances holding the same backup
     * are not equal.
     */
    sealed class Command {
        data class ShowToast(val msg: String) : Command()
        data class ShowErrorResultDialog(val msg: String) : Command()
        data object ShowHintDialog : Command()
        class ShareBackup(val localBackup: LocalBackup) : Command()
        class ConfirmRestoring(val localBackup: LocalBackup) : Command()
        data object CongratsRestoringAndSuggestAppRelaunch : Command()
        data object PickFile : Command()
        data object ScrollToTop : Command()
    }
}
