/*
 * Backs a screen that either adds a new trainee or edits an existing one. It exposes the name,
 * comment, button label, delete visibility and avatar preview as state flows, and sends one-off UI
 * actions as commands on a shared flow. Construction loads the user for a non-null id and fills
 * the state from it. The text callbacks update the flows, and the action button reads them back to
 * save or add. Photo callbacks put the picked image at the storage manager's temporary path,
 * record that path and redraw the preview. The repo only gets the path when the action button is
 * pressed.
 */
package com.torlaria.gymup.feature.user.presentation.user

import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.appcore.utils.isPositive
import com.torlaria.gymup.feature.user.domain.User
import com.torlaria.gymup.feature.user.domain.UserRepo
import com.torlaria.gymup.feature.user.domain.getAvatarOriginOrThumb
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class UserInfoAeViewModel(private val userId: Long?, private val userRepo: UserRepo, private val resProvider: ResProvider,
    private val storageManager: StorageManager) : BaseViewModel() {

    private val _nameFlow = MutableStateFlow("")
    val nameFlow = _nameFlow.asStateFlow()
    private val _commentFlow = MutableStateFlow<String?>(null)
    val commentFlow = _commentFlow.asStateFlow()
    private val _mainButtonTextFlow = MutableStateFlow(R.string.action_addToTrainees)
    val mainButtonTextFlow = _mainButtonTextFlow.asStateFlow()
    /**
     * Set once at construction from the id and never changed afterwards.
     */
    private val _deleteButtonVisibleFlow = MutableStateFlow(userId.isPositive())
    val deleteButtonVisibleFlow = _deleteButtonVisibleFlow.asStateFlow()
    private val _avatarFlow = MutableStateFlow<Bitmap?>(null)
    val avatarFlow = _avatarFlow.asStateFlow()

    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow = _commandFlow.asSharedFlow()

    /**
     * Lazy, so the storage manager is asked only on the first photo action. The same path then
     * serves as the camera target, the gallery copy destination and the source for the preview.
     */
    private val tmpImagePath by lazy { storageManager.tmpImagePath }
    /**
     * Stays null when no id was given, which puts the screen in add mode.
     */
    private var userToEdit: User? = null
    /**
     * Null until a photo is picked; null on save means the avatar is left as it is.
     */
    private var selectedImagePathToSave: String? = null

    init {
        userId?.let { userToEdit = userRepo.getUser(it) }
        userToEdit?.let {
            _nameFlow.value = it.name
            _commentFlow.value = it.comment
            _avatarFlow.value = it.userAvatar?.thumbPath?.let(MediaHelper::getBitmapByPath)
        }
        _mainButtonTextFlow.value =
            if (userToEdit == null) R.string.action_addToTrainees else R.string.action_save
    }

    fun onNameEntered(name: String) {
        _nameFlow.value = name
    }

    fun onCommentEntered(comment: String) {
        _commentFlow.value = comment
    }

    fun onActionButtonClicked() {
        // Only a truly empty name is refused, so a name of spaces passes; the comment may be null
        // or empty.
        if (nameFlow.value.isEmpty()) {
            command(Command.ShowSnackbar(R.string.error_fillNecessaryFields))
            return
        }
        val editedUser = userToEdit
        if (editedUser != null) {
            // copy keeps the user's id and other fields. Storing the result back in userToEdit
            // means a repeated click copies from the latest saved values.
            val updatedUser = editedUser.copy(name = nameFlow.value, comment = commentFlow.value)
            userRepo.saveUser(updatedUser)
            selectedImagePathToSave?.let { path -> userRepo.createUserAvatar(updatedUser, path) }
            userToEdit = updatedUser
        } else {
            // The selected path may be null here, giving a new user without an avatar.
            userRepo.addUser(nameFlow.value, commentFlow.value, selectedImagePathToSave)
        }
        command(Command.NavigateBack)
    }

    /**
     * Launched so that callers need not suspend. The shared flow has no replay, so a command
     * emitted while nothing collects is lost.
     */
    private fun command(command: Command) = viewModelScope.launch { _commandFlow.emit(command) }

    fun onDeleteClicked() {
        // Without an id this only navigates back.
        userId?.let { userRepo.deleteUser(it) }
        command(Command.NavigateBack)
    }

    fun onAddPhotoClicked() {
        // onPhotoByCameraPicked later reads this same path and assumes the camera wrote the image
        // there.
        command(Command.LaunchCameraPhotoPicker(tmpImagePath))
    }

    fun onChooseFromGalleryClicked() {
        command(Command.LaunchGalleryPhotoPicker)
    }

    fun onPhotoByCameraPicked() {
        selectedImagePathToSave = tmpImagePath
        updateAvatarFlow()
    }

    fun onPhotoByGalleryPicked(selectedImageUri: Uri?) {
        // A cancelled pick or a failed copy leaves the selection and the preview as they were.
        runCatching {
            // A null URI throws at !! inside runCatching and so takes the same path as a failed
            // copy. The return inside onFailure exits onPhotoByGalleryPicked itself.
            resProvider.saveFileFromUri(selectedImageUri!!, tmpImagePath) }.onFailure { return }
        selectedImagePathToSave = tmpImagePath
        updateAvatarFlow()
    }

    private fun updateAvatarFlow() {
        // A null path or a file that cannot be opened gives null, which clears the preview.
        // Otherwise the image is decoded, cut to a 200 thumbnail and rotated by the EXIF data of
        // the temp file.
        val bitmap = runCatching { FileInputStream(selectedImagePathToSave!!) }.getOrNull()
            ?.let(MediaHelper::getBitmapEconomy)
            ?.let { MediaHelper.extractThumbnail(it, 200) }
            ?.let { MediaHelper.rotateImageByExif(it, tmpImagePath) }
        _avatarFlow.value = bitmap
    }

    /**
     * A newly picked image takes precedence over the stored avatar, and no command is sent when
     * the chosen file does not exist on disk.
     */
    fun onPhotoClicked() {
        (selectedImagePathToSave ?: userToEdit?.userAvatar?.getAvatarOriginOrThumb())
            ?.takeIf { File(it).exists() }
            ?.let { resProvider.getUriForFile(File(it)) }
            ?.let { command(Command.OpenImage(it)) }
    }

    /**
     * One-off actions for the view, carrying a string resource id, a message, a URI or a file path
     * as needed.
     */
    sealed class Command {
        data class ShowSnackbar(@StringRes val resId: Int) : Command()
        class ShowMessage(val msg: String) : Command()
        data object NavigateBack : Command()
        data class OpenImage(val uri: Uri) : Command()
        class LaunchCameraPhotoPicker(val path: String) : Command()
        data object LaunchGalleryPhotoPicker : Command()
    }
}
