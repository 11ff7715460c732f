/*
 * Drives a screen that lists cloud backups: UI state is exposed as StateFlows and one-off UI
 * actions as Command values on a SharedFlow. The list loads on creation and on swipe refresh, but
 * only when the profile's drive permission is set; otherwise only the permission prompt is shown.
 * Create, delete and restore actions call CloudBackupDbRepo inside viewModelScope. Around each
 * call they toggle progress and button flags, then either update the held list or emit an error
 * command.
 */
package com.torlaria.gymup.backup.presentation

import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.backup.domain.CloudBackupDbRepo
import com.torlaria.gymup.backup.domain.GoogleDriveFileHolder
import com.torlaria.gymup.backup_local.domain.entity.BackupType
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.profile.domain.ProfileRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DriveBackupsViewModel(
    private val resRepo: ResRepo,
    private val profileRepo: ProfileRepo,
    private val cloudBackupDbRepo: CloudBackupDbRepo
) : BaseViewModel() {

    /**
     * Becomes true only when the permission check in requestDataAndUpdateFlows fails, and false
     * again once a later check passes.
     */
    private val _needPermissionVisibleFlow = MutableStateFlow(false)
    val needPermissionVisibleFlow: StateFlow<Boolean> = _needPermissionVisibleFlow.asStateFlow()

    private val _backupsFlow = MutableStateFlow(listOf<GoogleDriveFileHolder>())
    val backupsFlow: StateFlow<List<GoogleDriveFileHolder>> = _backupsFlow.asStateFlow()

    private val _progressDialogVisibleFlow = MutableStateFlow(false)
    val progressDialogVisibleFlow: StateFlow<Boolean> = _progressDialogVisibleFlow.asStateFlow()

    private val _progressIndicatorVisibleFlow = MutableStateFlow(false)
    val progressIndicatorVisibleFlow: StateFlow<Boolean> = _progressIndicatorVisibleFlow.asStateFlow()

    private val _backupButtonVisibleFlow = MutableStateFlow(false)
    val backupButtonVisibleFlow: StateFlow<Boolean> = _backupButtonVisibleFlow.asStateFlow()

    /**
     * Starts true and is false only while a manual backup from onCreateBackupClicked is running.
     */
    private val _backupButtonEnableFlow = MutableStateFlow(true)
    val backupButtonEnableFlow: StateFlow<Boolean> = _backupButtonEnableFlow.asStateFlow()

    private val _emptyListHintVisibleFlow = MutableStateFlow(false)
    val emptyListHintVisibleFlow: StateFlow<Boolean> = _emptyListHintVisibleFlow.asStateFlow()

    /**
     * Created without replay or buffer, so a command emitted while nothing is collecting is
     * dropped rather than delivered later.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    init {
        requestDataAndUpdateFlows()
    }

    private suspend fun updateBackupsFlow() {
        // A null result is treated as an empty list, so it also turns on the empty-list hint.
        val backups = cloudBackupDbRepo.getDriveBackups() ?: listOf()
        _backupsFlow.value = backups
        _emptyListHintVisibleFlow.value = backups.isEmpty()
    }

    fun onBackupClicked(googleDriveFileHolder: GoogleDriveFileHolder) {
        command(Command.ConfirmRestoring(googleDriveFileHolder))
    }

    fun onDeleteClicked(backup: GoogleDriveFileHolder) {
        // Ignores a second tap while a removal for the same item is still in flight.
        if (backup.isDeleting)
            return

        // The item is replaced with a copy flagged isDeleting, matched by id, so the UI can show
        // it as pending before the repo answers.
        _backupsFlow.value = backupsFlow.value.map {
            if (it.id == backup.id) it.copy(isDeleting = true) else it
        }

        viewModelScope.launch {
            val success = cloudBackupDbRepo.removeBackup(backup.id)
            if (!success) {
                // the list holds a copy marked as deleting, so reset that one
                _backupsFlow.value = backupsFlow.value.map {
                    if (it.id == backup.id) it.copy(isDeleting = false) else it
                }
                command(Command.ShowToast(resRepo.getStr(R.string.error_error2)))
            } else {
                // Only after the repo reports success does the item leave the list, again matched
                // by id.
                _backupsFlow.value = backupsFlow.value.filter { it.id != backup.id }
            }
        }
    }

    fun onRestoringConfirmed(backup: GoogleDriveFileHolder) {
        _progressDialogVisibleFlow.value = true
        viewModelScope.launch {
            val success = cloudBackupDbRepo.restoreFromDrive(backup)
            command(
                if (success) Command.CongratsRestoringAndSuggestAppRelaunch
                else Command.ShowErrorResultDialog(resRepo.getStr(R.string.error_cantRestoreData))
            )
            // command() only launches the emit, so the dialog is hidden right after the command is
            // queued, not after it is handled.
            _progressDialogVisibleFlow.value = false
        }
    }

    fun onCreateBackupClicked() {
        _backupButtonEnableFlow.value = false
        _progressIndicatorVisibleFlow.value = true
        viewModelScope.launch {
            val backupSuccess = cloudBackupDbRepo.backupToDrive(BackupType.MANUAL, true)
            // On failure the indicator and button are restored and the list is left untouched.
            if (!backupSuccess) {
                command(Command.ShowErrorResultDialog(resRepo.getStr(R.string.backup_backupError_error)))
                _progressIndicatorVisibleFlow.value = false
                _backupButtonEnableFlow.value = true
                return@launch
            }

            updateBackupsFlow()
            // The scroll and the hiding of the indicator wait 500 ms. The button is re-enabled
            // below without waiting for that delay.
            launchWithDelay(viewModelScope, 500) {
                command(Command.ScrollToTop)
                _progressIndicatorVisibleFlow.value = false
            }
            _backupButtonEnableFlow.value = true
        }
    }

    fun onOptionsMenuInfoClicked() {
        command(Command.ShowHintDialog)
    }

    fun onHintClicked() {
        command(Command.ShowHintDialog)
    }

    fun onUserSwipedForRefresh() {
        requestDataAndUpdateFlows()
    }

    private fun requestDataAndUpdateFlows() {
        // Reads the permission flow's current value once and does not observe it. A later grant is
        // picked up only on the next swipe refresh or by a new instance.
        if (!profileRepo.getDrivePermissionFlow().value) {
            _needPermissionVisibleFlow.value = true
            // Hides every list-related control so that only the permission prompt remains.
            _emptyListHintVisibleFlow.value = false
            _progressIndicatorVisibleFlow.value = false
            _backupButtonVisibleFlow.value = false
            return
        }

        _needPermissionVisibleFlow.value = false
        // The indicator stays on until updateBackupsFlow returns, whether or not it finds backups.
        _progressIndicatorVisibleFlow.value = true
        _backupButtonVisibleFlow.value = true
        viewModelScope.launch {
            updateBackupsFlow()
            _progressIndicatorVisibleFlow.value = false
        }
    }

    fun onAllowClicked() {
        command(Command.NavigateToProfileScreen)
    }

    sealed class Command {
        class ConfirmRestoring(val backup: GoogleDriveFileHolder): Command()
        data object NavigateToProfileScreen: Command()
        data class ShowErrorResultDialog(val msg: String): Command()
        data object CongratsRestoringAndSuggestAppRelaunch: Command()
        data class ShowToast(val msg: String): Command()
        data object ScrollToTop: Command()
        data object ShowHintDialog: Command()
    }

    /**
     * Each command is emitted in its own coroutine, so callers never suspend and can call this
     * from non-suspending handlers.
     */
    private fun command(command: Command): Job = viewModelScope.launch { _commandFlow.emit(command) }
}
