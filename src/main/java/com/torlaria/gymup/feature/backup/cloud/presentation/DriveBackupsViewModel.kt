/*
 * Drives a screen that lists, creates, restores and deletes backups on Google Drive. Each piece of
 * view state is its own StateFlow, and one-off UI actions are Command events. On start and on
 * swipe-to-refresh it reads the profile's Drive permission: without it only the permission prompt
 * shows, and with it the list loads from the repository. Handlers change the flows at once, then
 * call the repository in viewModelScope and emit commands from the result. Restoring takes two
 * calls: onBackupClicked asks for confirmation, and onRestoringConfirmed does the work.
 */
package com.torlaria.gymup.feature.backup.cloud.presentation

import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.feature.backup.cloud.domain.CloudBackupDbRepo
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder
import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DriveBackupsViewModel(
    private val resProvider: ResProvider,
    private val profileManager: ProfileManager,
    private val cloudBackupDbRepo: CloudBackupDbRepo,
) : BaseViewModel() {

    private val _needPermissionVisibleFlow = MutableStateFlow(false)
    val needPermissionVisibleFlow: StateFlow<Boolean> = _needPermissionVisibleFlow.asStateFlow()

    private val _backupsFlow = MutableStateFlow<List<GoogleDriveFileHolder>>(emptyList())
    val backupsFlow: StateFlow<List<GoogleDriveFileHolder>> = _backupsFlow.asStateFlow()

    private val _progressDialogVisibleFlow = MutableStateFlow(false)
    val progressDialogVisibleFlow: StateFlow<Boolean> = _progressDialogVisibleFlow.asStateFlow()

    private val _progressIndicatorVisibleFlow = MutableStateFlow(false)
    val progressIndicatorVisibleFlow: StateFlow<Boolean> = _progressIndicatorVisibleFlow.asStateFlow()

    private val _backupButtonVisibleFlow = MutableStateFlow(false)
    val backupButtonVisibleFlow: StateFlow<Boolean> = _backupButtonVisibleFlow.asStateFlow()

    /**
     * Starts enabled; onCreateBackupClicked disables it for the duration of an upload.
     */
    private val _backupButtonEnableFlow = MutableStateFlow(true)
    val backupButtonEnableFlow: StateFlow<Boolean> = _backupButtonEnableFlow.asStateFlow()

    private val _emptyListHintVisibleFlow = MutableStateFlow(false)
    val emptyListHintVisibleFlow: StateFlow<Boolean> = _emptyListHintVisibleFlow.asStateFlow()

    /**
     * Has no replay, so a command emitted while nothing collects is not delivered later.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    init {
        requestDataAndUpdateFlows()
    }

    /**
     * A null result from the repository is treated like an empty list, so the empty hint shows in
     * both cases.
     */
    private suspend fun updateBackupsFlow() {
        val backups = cloudBackupDbRepo.getDriveBackups() ?: emptyList()
        _backupsFlow.value = backups
        _emptyListHintVisibleFlow.value = backups.isEmpty()
    }

    fun onBackupClicked(googleDriveFileHolder: GoogleDriveFileHolder) {
        command(Command.ConfirmRestoring(googleDriveFileHolder))
    }

    /**
     * The isDeleting flag guards against a second delete of the same item while the first request
     * is still running.
     */
    fun onDeleteClicked(backup: GoogleDriveFileHolder) {
        if (backup.isDeleting) return

        // Marks only the matching id, leaving every other item as the same instance.
        _backupsFlow.value = backupsFlow.value.map {
            if (it.id == backup.id) {
                it.copy(isDeleting = true)
            } else {
                it
            }
        }
        viewModelScope.launch {
            val isRemoved = cloudBackupDbRepo.removeBackup(backup.id)
            if (isRemoved) {
                // Filters the current value rather than a snapshot taken before launching, so
                // changes made meanwhile are kept.
                _backupsFlow.value = backupsFlow.value.filter { it.id != backup.id }
            } else {
                backup.isDeleting = false
                // the listed item is a copy, so its deleting state is reset as well
                _backupsFlow.value = backupsFlow.value.map {
                    if (it.id == backup.id) it.copy(isDeleting = false) else it
                }
                command(Command.ShowToast(msg = resProvider.getStr(R.string.error_error2)))
            }
        }
    }

    /**
     * The progress dialog stays up until the restore returns and its result command has been
     * launched.
     */
    fun onRestoringConfirmed(backup: GoogleDriveFileHolder) {
        _progressDialogVisibleFlow.value = true
        viewModelScope.launch {
            val isSuccess = cloudBackupDbRepo.restoreFromDrive(backup)
            command(
                if (isSuccess) Command.CongratsRestoringAndSuggestAppRelaunch
                else Command.ShowErrorResultDialog(resProvider.getStr(R.string.error_cantRestoreData))
            )
            _progressDialogVisibleFlow.value = false
        }
    }

    /**
     * Disables the button and shows the indicator before the upload starts, so a second tap cannot
     * start another one.
     */
    fun onCreateBackupClicked() {
        _backupButtonEnableFlow.value = false
        _progressIndicatorVisibleFlow.value = true
        viewModelScope.launch {
            val isSuccess = cloudBackupDbRepo.backupToDrive(BackupType.MANUAL, true)
            // On failure the list is left untouched and both the indicator and the button are
            // restored here before leaving the coroutine.
            if (!isSuccess) {
                command(Command.ShowErrorResultDialog(resProvider.getStr(R.string.backup_backupError_error)))
                _progressIndicatorVisibleFlow.value = false
                _backupButtonEnableFlow.value = true
                return@launch
            }

            // Reloads the whole list from the repository instead of inserting the new file
            // locally.
            updateBackupsFlow()

            // scroll to top and hide the indicator after a short delay
            viewModelScope.launchWithDelay(500) {
                command(Command.ScrollToTop)
                _progressIndicatorVisibleFlow.value = false
            }
            // Runs right after the delayed job is scheduled, so the button is enabled again about
            // 500 ms before the indicator hides.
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
        // Reads the permission's current value once, so a later change only shows up on the next
        // refresh or a new instance.
        val googleDrivePermissionGranted = profileManager.drivePermissionFlow.value

        // Hides the empty hint too, so the prompt is never shown together with it.
        if (!googleDrivePermissionGranted) {
            _needPermissionVisibleFlow.value = true
            _emptyListHintVisibleFlow.value = false
            _progressIndicatorVisibleFlow.value = false
            _backupButtonVisibleFlow.value = false
        } else {
            _needPermissionVisibleFlow.value = false
            _progressIndicatorVisibleFlow.value = true
            _backupButtonVisibleFlow.value = true

            viewModelScope.launch {
                updateBackupsFlow()
                _progressIndicatorVisibleFlow.value = false
            }
        }
    }

    fun onAllowClicked() {
        command(Command.NavigateToProfileScreen)
    }

    /**
     * Emitting from a new coroutine lets non-suspending handlers send commands; emit may suspend
     * until collectors take the value.
     */
    private fun command(command: Command): Job = viewModelScope.launch {
        _commandFlow.emit(command)
    }

    sealed class Command {
        data object NavigateToProfileScreen : Command()
        data object ShowHintDialog : Command()
        /**
         * A plain class, so two instances holding the same backup are not equal.
         */
        class ConfirmRestoring(val backup: GoogleDriveFileHolder) : Command()
        data class ShowErrorResultDialog(val msg: String) : Command()
        data class ShowToast(val msg: String) : Command()
        data object ScrollToTop : Command()
        data object CongratsRestoringAndSuggestAppRelaunch : Command()
    }
}
