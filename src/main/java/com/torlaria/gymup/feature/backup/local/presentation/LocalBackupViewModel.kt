/*
 * Drives the local backups screen. It holds the current backup list as a StateFlow and sends
 * one-off UI commands (toasts, dialogs, sharing, file picking, scrolling) through a SharedFlow.
 * Each user action calls one use case synchronously. On success the list is reloaded from
 * getLocalBackupsUseCase; on failure an error string from ResProvider is sent as a command.
 * Restoring takes two steps: a click only asks for confirmation, and onRestoringConfirmed performs
 * the restore.
 */
package com.torlaria.gymup.feature.backup.local.presentation

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType
import com.torlaria.gymup.feature.backup.local.domain.entity.LocalBackup
import com.torlaria.gymup.feature.backup.local.domain.usecase.CopyPickedFileToBackupsUseCase
import com.torlaria.gymup.feature.backup.local.domain.usecase.DeleteLocalBackupsUseCase
import com.torlaria.gymup.feature.backup.local.domain.usecase.DoLocalBackupUseCase
import com.torlaria.gymup.feature.backup.local.domain.usecase.GetLocalBackupsUseCase
import com.torlaria.gymup.feature.backup.local.domain.usecase.RestoreLocalBackupsUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LocalBackupViewModel(
    private val resProvider: ResProvider,
    private val doLocalBackupUseCase: DoLocalBackupUseCase,
    private val getLocalBackupsUseCase: GetLocalBackupsUseCase,
    private val deleteLocalBackupsUseCase: DeleteLocalBackupsUseCase,
    private val restoreLocalBackupsUseCase: RestoreLocalBackupsUseCase,
    private val copyPickedFileToBackupsUseCase: CopyPickedFileToBackupsUseCase,
) : BaseViewModel() {

    /**
     * Starts empty and is replaced as a whole by updateBackupsFlow, never changed in place.
     */
    private val _backupsFlow = MutableStateFlow<List<LocalBackup>>(listOf())
    val backupsFlow: StateFlow<List<LocalBackup>> = _backupsFlow.asStateFlow()

    /**
     * This flow has no replay or buffer, so a command emitted while no collector is subscribed is
     * dropped. Commands sent while the screen is not collecting are lost.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    /**
     * Loads the list once on construction, so the first collector receives the existing backups
     * instead of the empty default.
     */
    init {
        updateBackupsFlow()
    }

    /**
     * Queries the use case again on each call. It is called after every successful change so the
     * shown list stays in step with storage.
     */
    private fun updateBackupsFlow() {
        _backupsFlow.value = getLocalBackupsUseCase.execute()
    }


    fun onBackupClicked(localBackup: LocalBackup) {
        command(Command.ConfirmRestoring(localBackup))
    }

    fun onDeleteClicked(localBackup: LocalBackup) {
        if (deleteLocalBackupsUseCase.execute(localBackup))
            updateBackupsFlow()
        else {
            command(Command.ShowToast(resProvider.getStr(R.string.error_error2)))
        }
    }

    fun onShareClicked(localBackup: LocalBackup) {
        command(Command.ShareBackup(localBackup))
    }

    /**
     * Restoring does not refresh the list. On success the UI is only asked to congratulate the
     * user and suggest relaunching the app.
     */
    fun onRestoringConfirmed(localBackup: LocalBackup) {
        command(
            if (restoreLocalBackupsUseCase.execute(localBackup))
                Command.CongratsRestoringAndSuggestAppRelaunch
            else
                Command.ShowToast(resProvider.getStr(R.string.error_error2))
        )
    }


    /**
     * A null uri is passed on as null. The use case's boolean result decides between refreshing
     * the list and showing an error toast.
     */
    fun onPickedFile(uri: Uri?) {
        if (copyPickedFileToBackupsUseCase.execute(uri?.toString()))
            updateBackupsFlow()
        else
            command(Command.ShowToast(resProvider.getStr(R.string.error_error2)))
    }

    fun onActionsMenuPickFileClicked() {
        command(Command.PickFile)
    }

    fun onCreateBackupClicked() {
        // The list is refreshed before ScrollToTop is scheduled, so the scroll acts on a list that
        // already holds the new backup. Unlike the other actions, a failure here shows a dialog
        // rather than a toast.
        if (doLocalBackupUseCase.execute(BackupType.MANUAL, true)) {
            updateBackupsFlow()
            viewModelScope.launchWithDelay(1000L) {
                command(Command.ScrollToTop)
            }
        } else
            command(Command.ShowErrorResultDialog(resProvider.getStr(R.string.backup_backupError_error)))
    }

    fun onOptionsMenuInfoClicked() {
        command(Command.ShowHintDialog)
    }

    fun onHintClicked() {
        command(Command.ShowHintDialog)
    }

    /**
     * Launches one coroutine per command in viewModelScope, so callers never suspend. The returned
     * Job is ignored.
     */
    private fun command(command: Command) = viewModelScope.launch { _commandFlow.emit(command) }

    /**
     * Lists every one-off event the view reacts to. The message variants carry text already
     * resolved from resources. ConfirmRestoring and ShareBackup are plain classes, so they compare
     * by identity.
     */
    sealed class Command {
        data class ShowToast(val msg: String) : Command()
        data class ShowErrorResultDialog(val msg: String) : Command()
        data object ShowHintDialog : Command()
        class ConfirmRestoring(val localBackup: LocalBackup) : Command()
        class ShareBackup(val localBackup: LocalBackup) : Command()
        data object CongratsRestoringAndSuggestAppRelaunch : Command()
        data object PickFile : Command()
        data object ScrollToTop : Command()
    }
}
