/*
 * Backs a screen that adds a new user or edits an existing one. On construction it loads the user
 * for userId, if there is one, and fills the name, comment and avatar flows. UI callbacks then
 * update those flows, while a picked photo is only staged as a path to the shared temporary image
 * file. The action button writes everything through UserRepo, either updating the loaded user or
 * adding a new one, and then asks the UI to go back. One-off UI actions travel as Command values
 * on commandFlow.
 */
package com.torlaria.gymup.user.presentation.user

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.isPositive
import com.torlaria.gymup.user.domain.User
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.getAvatarOriginOrThumb
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream

/**
 * ViewModel for [UserInfoAeFragment].
 * Handles the following UI interactions:
 * [onNameEntered], [onCommentEntered], [onActionButtonClicked], [onDeleteClicked], [onAddPhotoClicked],
 * [onChooseFromGalleryClicked], [onPhotoByCameraPicked], [onPhotoByGalleryPicked], [onPhotoClicked].
 */
class UserInfoAeViewModel(
    private val userId: Long?,
    private val userRepo: UserRepo,
    private val resRepo: ResRepo
) : BaseViewModel() {
    /**
     * This is non-null only when init found a user for userId. It chooses between edit and add in
     * onActionButtonClicked and supplies the fallback image in onPhotoClicked.
     */
    private var userToEdit: User? = null
    /**
     * This stays null until a photo is picked, and once set it always equals
     * StorageHelper.TMP_IMAGE_PATH. Nothing reaches the repository until the action button is
     * pressed.
     */
    private var selectedImagePathToSave: String? = null  // path to our tmp file

    // State
    private val _nameFlow = MutableStateFlow("")
    val nameFlow = _nameFlow.asStateFlow()

    private val _commentFlow = MutableStateFlow<String?>(null)
    val commentFlow = _commentFlow.asStateFlow()

    private val _mainButtonTextFlow = MutableStateFlow(R.string.action_addToTrainees)
    val mainButtonTextFlow = _mainButtonTextFlow.asStateFlow()

    /**
     * Visibility depends on the id alone, not on whether getUser actually found a user.
     */
    private val _deleteButtonVisibleFlow = MutableStateFlow(userId.isPositive())
    val deleteButtonVisibleFlow = _deleteButtonVisibleFlow.asStateFlow()

    private val _avatarFlow = MutableStateFlow<Bitmap?>(null)
    val avatarFlow = _avatarFlow.asStateFlow()


    // Command that will be handled by UI
    sealed class Command {
        data class ShowSnackbar(val resId: Int) : Command()
        class ShowMessage(val msg: String) : Command()
        data object NavigateBack : Command()
        class LaunchCameraPhotoPicker(val path: String) : Command()
        data object LaunchGalleryPhotoPicker : Command()
        data class OpenImage(val uri: Uri) : Command()// open activity with given uri
    }

    // The stream of commands to perform ui actions
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow = _commandFlow.asSharedFlow()

    /**
     * Each command is emitted in its own coroutine. The shared flow has no replay, so a command
     * emitted while nothing collects commandFlow is lost.
     */
    private fun command(command: Command): Job {
        return viewModelScope.launch {
            _commandFlow.emit(command)
        }
    }

    init {
        if (userId != null) {
            // The user is loaded synchronously while the ViewModel is being constructed.
            userToEdit = userRepo.getUser(userId)
        }
        userToEdit?.let { user ->
            _nameFlow.value = user.name
            _commentFlow.value = user.comment
            _avatarFlow.value = user.userAvatar?.thumbPath?.let { MediaHelper.getBitmapByPath(it) }
        }
        // For example, if userId is 5 but getUser returns null, the label is the add text while
        // the delete button stays visible, because that flag was computed from userId.
        _mainButtonTextFlow.value =
            if (userToEdit != null) R.string.action_save else R.string.action_addToTrainees
    }

    fun onNameEntered(name: String) {
        _nameFlow.value = name
    }

    fun onCommentEntered(comment: String) {
        _commentFlow.value = comment
    }

    fun onActionButtonClicked() {
        // Only an empty name is rejected; a name of spaces passes and is saved.
        if (nameFlow.value.isEmpty()) {
            command(Command.ShowSnackbar(R.string.error_fillNecessaryFields))
            return
        }

        if (userToEdit != null) {
            userToEdit!!.name = nameFlow.value
            userToEdit!!.comment = commentFlow.value
            userRepo.saveUser(userToEdit!!)
            // An avatar is created only when a new photo was staged, so saving an edit without a
            // photo leaves the existing avatar untouched.
            selectedImagePathToSave?.let { path ->
                userRepo.createUserAvatar(userToEdit!!, path)
            }
        } else {
            // For a new user the staged path is passed through as is, which may be null.
            userRepo.addUser(nameFlow.value, commentFlow.value, selectedImagePathToSave)
        }
        command(Command.NavigateBack)
    }

    fun onDeleteClicked() {
        // A null id deletes nothing, but the screen still navigates back.
        if (userId != null)
            userRepo.deleteUser(userId)
        command(Command.NavigateBack)
    }

    fun onAddPhotoClicked() {
        // The camera picker writes its result to the shared temporary path, which
        // onPhotoByCameraPicked then reads.
        command(Command.LaunchCameraPhotoPicker(StorageHelper.TMP_IMAGE_PATH))
    }

    fun onChooseFromGalleryClicked() {
        command(Command.LaunchGalleryPhotoPicker)
    }

    /* Calls when user successfully picks photo from camera.
    * Will read image from our [StorageHelper.TMP_IMAGE_PATH] */
    fun onPhotoByCameraPicked() {
        // only save path here, while user image will be saved in save button click
        selectedImagePathToSave = StorageHelper.TMP_IMAGE_PATH
        updateAvatarFlow()
    }

    /* Calls when user successfully picks photo from gallery.
    * Will copy image from given [selectedImageUri] to our [StorageHelper.TMP_IMAGE_PATH] */
    fun onPhotoByGalleryPicked(selectedImageUri: Uri) {
        // a failed copy is ignored
        runCatching {
            // The path is staged even if this copy throws, so the preview and the later save read
            // whatever the temporary file holds at that point.
            MyLib.saveFileFromUri(resRepo.getContext(), selectedImageUri, StorageHelper.TMP_IMAGE_PATH)
        }
        // only save path here, while user image will be saved in save button click
        selectedImagePathToSave = StorageHelper.TMP_IMAGE_PATH
        updateAvatarFlow()
    }

    private fun updateAvatarFlow() {
        // A missing file makes FileInputStream throw; runCatching turns that into null, so the
        // avatar is cleared. The preview is decoded, cut to a 200-pixel thumbnail and rotated
        // using the temporary file's EXIF data, and a null from any step ends the chain with null.
        val stream = runCatching { FileInputStream(selectedImagePathToSave) }.getOrNull()
        _avatarFlow.value = stream
            ?.let { MediaHelper.getBitmapEconomy(it) }
            ?.let { MediaHelper.extractThumbnail(it, 200) }
            ?.let { MediaHelper.rotateImageByExif(it, StorageHelper.TMP_IMAGE_PATH) }
    }

    fun onPhotoClicked() {
        // A freshly staged photo takes precedence over the stored avatar, which is only used when
        // nothing has been picked.
        val imagePathToOpen =
            selectedImagePathToSave
                ?: (userToEdit?.userAvatar?.let { getAvatarOriginOrThumb(it) }) // try to open origin if possible

        // Nothing opens when there is no path or the file is not on disk.
        if (imagePathToOpen == null || !File(imagePathToOpen).exists())
            return

        val imageUriToOpen = resRepo.getUriForFile(File(imagePathToOpen))
        // If no Uri can be made for the file, no command is sent.
        if (imageUriToOpen == null) return
        command(Command.OpenImage(imageUriToOpen))
    }
}
