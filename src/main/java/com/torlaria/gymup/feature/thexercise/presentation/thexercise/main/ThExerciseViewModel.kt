/*
 * Drives the detail screen of a single exercise. In init it loads the exercise, or creates an
 * empty one, and keeps the editable instance in thExercise. Every screen section is published
 * through its own StateFlow. UI events arrive through the on... methods, which change thExercise,
 * sometimes persist it through the repository, and then call the matching update... method so that
 * only the affected section is rebuilt. One-off actions such as dialogs, pickers, messages and
 * navigation go out as Command objects on commandFlow. Several interactions span two calls, so the
 * first call stores a pending value that the follow-up call reads. Most behaviour splits on
 * isAddedByUser: user-made exercises edit photos and parameters and persist on the save action,
 * while the others show inner and replaced images and posts and persist name, comment and colour
 * at once.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.utils.hash
import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager
import com.torlaria.gymup.feature.muscleanalyzer.domain.MusclesHelper
import com.torlaria.gymup.feature.post.domain.entity.ENTITY_TYPE_EXERCISE
import com.torlaria.gymup.feature.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.feature.post.presentation.posts.PostItem
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thexercise.domain.ThExImage
import com.torlaria.gymup.feature.thexercise.domain.ThExPhoto
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.domain.usecase.ShareThExerciseUseCase
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.ArrayList
import java.util.Collections

/**
 * thExerciseId greater than zero opens a stored exercise and anything else starts a new one.
 * selectionMode is forwarded when navigating to an analog and controls the analogs' more button.
 * nameForAdding only prefills the name of a new user exercise. isFromQuickView only enables the
 * hint dialog in onLoad.
 */
class ThExerciseViewModel(
    private val thExerciseId: Long,
    private val selectionMode: Boolean,
    private val nameForAdding: String?,
    private val isFromQuickView: Boolean,

    private val thExerciseRepo: ThExerciseRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val dExerciseRepo: DExerciseRepo,
    private val clipboardManager: ClipboardManager,

    private val prefProvider: PrefProvider,
    private val appStatusProvider: AppStatusProvider,
    private val configProvider: ConfigProvider,
    private val resProvider: ResProvider,
    internal val themeManager: ThemeManager,

    private val getPostsUseCase: GetPostsUseCase,
    private val shareThExerciseUseCase: ShareThExerciseUseCase,
) : ViewModel() {

    // region Data
    private var pendingThExImage: ThExImage? = null
    /**
     * Set by onAnalogMoreButtonClicked and read by onAnalogPopupMenuReplaceClicked once the popup
     * menu answers.
     */
    private var pendingAnalogItem: AnalogItem? = null
    /**
     * Tells onDeleteInDialogSubmitted what the confirmation dialog was for. It is set by
     * onPopupMenuDeleteClicked (IMAGE) or onOptionsMenuDeleteClicked (TH_EXERCISE) and is never
     * reset, so it keeps the last value.
     */
    private var pendingDeleteDialogType: DeleteDialogType? = null
    /**
     * Filled by onOptionsMenuDeleteClicked with the first program day that still references this
     * exercise. It is read by onUsedErrorDialogGoToClicked.
     */
    private var pendingUsedInDayId: Long? = null
    /**
     * Same as pendingUsedInDayId, but for the first workout that references this exercise.
     */
    private var pendingUsedInWorkoutId: Long? = null

    /**
     * Set by showPickSingleParamDialogIfPossible. Its ids list is index-aligned with the dialog
     * items, so onSingleParamPicked can map a picked position back to a parameter id.
     */
    private var pendingSingleParamDialog: PendingPickDialog? = null
    /**
     * Replaced by a new ThExPhoto on each onAddPhotoByCameraClicked, and its cache path is given
     * to the camera. It only joins thExercise.photos in onPhotoByCameraPicked, so that call must
     * follow the click.
     */
    private var addingThExPhoto = ThExPhoto()
    /**
     * Makes the quick-view hint check in onLoad run only on the first call for this ViewModel
     * instance.
     */
    private var firstTime = true
    /**
     * Once onEditImagesClicked sets this, the replaced-images section stays visible even while it
     * has no images. Nothing resets it.
     */
    private var forceReplacedImagesSectionShowing = false
    /**
     * Once onEditNameClicked sets this, a non-user exercise shows its custom-name section even
     * without a custom name. Nothing resets it.
     */
    private var forceCustomNameShowing = false
    /**
     * Assigned only in the init paths that set successInit. Reading it after a failed load throws
     * UninitializedPropertyAccessException, which is why onLoad checks successInit first.
     */
    internal lateinit var thExercise: ThExercise

    // indicates if we successfully init view model data
    private var successInit = false
    /**
     * Collects the repository's change stream for this exercise. It is cancelled before this
     * screen deletes the exercise, so any change event produced by that deletion is not handled by
     * the listener set up in init.
     */
    private var entityChangeJob: Job? = null
    /**
     * Kept so onProgressDialogCancelClicked can cancel a running share request.
     */
    private var shareJob: Job? = null
    // endregion

    // region UI State
    private val _optionsMenuFlow = MutableStateFlow<OptionsMenuData?>(null)
    val optionsMenuFlow = _optionsMenuFlow.asStateFlow()

    private val _namesSectionFlow = MutableStateFlow<NamesSectionData?>(null)
    val namesSectionFlow = _namesSectionFlow.asStateFlow()

    /**
     * True only for exercises not added by the user, which show built-in thumbnails.
     */
    private val _imagesSectionVisibleFlow = MutableStateFlow(false)
    val imagesSectionVisibleFlow = _imagesSectionVisibleFlow.asStateFlow()

    private val _imagesFlow = MutableStateFlow<List<ThExImage>>(emptyList())
    val imagesFlow = _imagesFlow.asStateFlow()

    /**
     * True when the built-in thumbnail list is empty.
     */
    private val _noImagesHintVisibleFlow = MutableStateFlow(false)
    val noImagesHintVisibleFlow = _noImagesHintVisibleFlow.asStateFlow()

    /**
     * Always the inverse of the replaced-images section visibility, as computed in
     * updateReplacedImagesSection.
     */
    private val _editImagesVisibleFlow = MutableStateFlow(false)
    val editImagesVisibleFlow = _editImagesVisibleFlow.asStateFlow()

    private val _replacedImagesSectionVisibleFlow = MutableStateFlow(false)
    val replacedImagesSectionVisibleFlow = _replacedImagesSectionVisibleFlow.asStateFlow()

    private val _replacedImagesFlow = MutableStateFlow<List<ThExImage>>(emptyList())
    val replacedImagesFlow = _replacedImagesFlow.asStateFlow()

    /**
     * Add actions stay visible while fewer than four replaced images exist.
     */
    private val _replacedImagesActionsVisibleFlow = MutableStateFlow(false)
    val replacedImagesActionsVisibleFlow = _replacedImagesActionsVisibleFlow.asStateFlow()

    private val _photosSectionVisibleFlow = MutableStateFlow(false)
    val photosSectionVisibleFlow = _photosSectionVisibleFlow.asStateFlow()

    private val _photosFlow = MutableStateFlow<List<ThExImage>>(emptyList())
    val photosFlow = _photosFlow.asStateFlow()

    /**
     * Add actions stay visible while fewer than four photos exist.
     */
    private val _photosActionsVisibleFlow = MutableStateFlow(false)
    val photosActionsVisibleFlow = _photosActionsVisibleFlow.asStateFlow()

    /**
     * Holds inner thumbnail 1 when the exercise has a video URL, and null otherwise.
     */
    private val _videoPreviewFlow = MutableStateFlow<Bitmap?>(null)
    val videoPreviewFlow = _videoPreviewFlow.asStateFlow()

    private val _mainMuscleWorkedFlow = MutableStateFlow<ParamSectionData?>(null)
    val mainMuscleWorkedFlow = _mainMuscleWorkedFlow.asStateFlow()

    private val _otherMusclesFlow = MutableStateFlow<ParamSectionData?>(null)
    val otherMusclesFlow = _otherMusclesFlow.asStateFlow()

    private val _muscleSchemeFlow = MutableStateFlow<Bitmap?>(null)
    val muscleSchemeFlow = _muscleSchemeFlow.asStateFlow()

    private val _mechanicsTypeFlow = MutableStateFlow<ParamSectionData?>(null)
    val mechanicsTypeFlow = _mechanicsTypeFlow.asStateFlow()

    private val _typeFlow = MutableStateFlow<ParamSectionData?>(null)
    val typeFlow = _typeFlow.asStateFlow()

    private val _equipmentFlow = MutableStateFlow<ParamSectionData?>(null)
    val equipmentFlow = _equipmentFlow.asStateFlow()

    private val _forceFlow = MutableStateFlow<ParamSectionData?>(null)
    val forceFlow = _forceFlow.asStateFlow()

    private val _levelFlow = MutableStateFlow<ParamSectionData?>(null)
    val levelFlow = _levelFlow.asStateFlow()

    private val _guideFlow = MutableStateFlow<ParamSectionData?>(null)
    val guideFlow = _guideFlow.asStateFlow()

    /**
     * Null rather than an empty list when no analog could be resolved.
     */
    private val _analogsFlow = MutableStateFlow<List<AnalogItem>?>(null)
    val analogsFlow = _analogsFlow.asStateFlow()

    /**
     * Null for user exercises. Otherwise it first holds a loading state and then the loaded posts.
     */
    private val _postsSectionFlow = MutableStateFlow<PostSectionData?>(null)
    val postsSectionFlow = _postsSectionFlow.asStateFlow()

    private val _visualLabelFlow = MutableStateFlow<Int?>(null)
    val visualLabelFlow = _visualLabelFlow.asStateFlow()

    private val _commentFlow = MutableStateFlow<String?>(null)
    val commentFlow = _commentFlow.asStateFlow()

    /**
     * Text for the add/save action, or null for exercises not added by the user.
     */
    private val _mainActionFlow = MutableStateFlow<String?>(null)
    val mainActionFlow = _mainActionFlow.asStateFlow()

    private val _shareProgressDialogVisibleFlow = MutableStateFlow(false)
    val shareProgressDialogVisibleFlow = _shareProgressDialogVisibleFlow.asStateFlow()

    /**
     * Has no replay or buffer. See command() for what happens when nothing is collecting.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow = _commandFlow.asSharedFlow()
    // endregion

    // region UI Events
    fun onLoad() {
        // successInit is false when a stored exercise was not found in init, or when the change
        // listener later found it deleted. thExercise may then be uninitialized, so the method
        // returns before touching it.
        if (!successInit) { // could happen when thExercise isn't found and listen it fail when we navigate to previous screen
            command(Command.NavigateBack)
            return
        }
        // The hint is offered at most once per ViewModel, only when opened from quick view, and
        // only until onQuickViewDialogNotRemindClicked stores the preference.
        if (firstTime) {
            firstTime = false

            if (isFromQuickView) {
                val isShown = prefProvider.getBoolean("isQuickViewHintUnderstood", false)
                if (!isShown) {
                    command(Command.ShowQuickViewHintDialog)
                }
            }
        }
    }

    fun onImageClicked(thExImage: ThExImage) {
        // The screen gets a 1-based position. For example, the third thumbnail gives num 3. An
        // image no longer in the list gives indexOf -1, so num is 0.
        val num = imagesFlow.value.indexOf(thExImage) + 1
        command(Command.NavigateToImageScreen(thExerciseId, ImageType.TYPE_INNER_IMAGES, num))
    }

    fun onPhotoClicked(thExImage: ThExImage) {
        val num = photosFlow.value.indexOf(thExImage) + 1
        // The photo screen receives the guids of all photos in their current order, along with the
        // 1-based position of the clicked one.
        val guids = thExercise.photos.map { it.guid }
        command(Command.NavigateToImageScreen(thExerciseId, ImageType.TYPE_PHOTO, num, guids))
    }

    fun onReplacedImageClicked(thExImage: ThExImage) {
        val num = replacedImagesFlow.value.indexOf(thExImage) + 1
        command(Command.NavigateToImageScreen(thExerciseId, ImageType.TYPE_REPLACED_IMAGES, num))
    }

    /**
     * Runs after the camera returns. For user exercises the photo prepared in
     * onAddPhotoByCameraClicked is appended to the list. For other exercises the camera wrote to
     * the custom image path chosen in onAddImageByCameraClicked, so only a reload from the
     * repository is needed.
     */
    fun onPhotoByCameraPicked() {
        if (thExercise.isAddedByUser) {
            thExercise.photos.add(addingThExPhoto)
            updatePhotosSection()
        } else {
            updateReplacedImagesSection()
        }
    }

    fun onAddImageByGalleryClicked() {
        command(Command.LaunchGalleryPhotoPicker)
    }

    fun onAddPhotoByGalleryClicked() {
        command(Command.LaunchGalleryPhotoPicker)
    }

    fun onPhotoByGalleryPicked(selectedImageUri: Uri?) {
        // A null Uri and a failed copy both give saved == false, and both show the same error
        // message below.
        val saved = if (selectedImageUri != null) {
            if (thExercise.isAddedByUser) {
                val saved = thExerciseRepo.savePhotoToCacheFromUri(thExercise, selectedImageUri)
                if (saved) {
                    updatePhotosSection()
                }
                saved
            } else {
                // A new replaced image takes the next free number. For example, with two replaced
                // images shown, the picked file is stored as image 3.
                val imgNum = replacedImagesFlow.value.size + 1
                val saved =
                    thExerciseRepo.saveReplacedImageToFilesFromUri(thExercise, selectedImageUri, imgNum)
                if (saved) {
                    updateReplacedImagesSection()
                }
                saved
            }
        } else {
            false
        }

        if (!saved) {
            command(Command.ShowMessage(resProvider.getStr(R.string.photo_errorCopyImgFromGallery_error)))
        }
    }

    fun onAddImageByCameraClicked() {
        // Uses the same numbering as the gallery path. With one replaced image shown, the camera
        // writes to the path of image 2.
        val imgNum = replacedImagesFlow.value.size + 1
        val path = thExercise.getCustomImageSdPath(imgNum)
        command(Command.LaunchCameraPhotoPicker(path))
    }

    fun onAddPhotoByCameraClicked() {
        // A fresh photo object is kept for onPhotoByCameraPicked, and its origin JPG cache path is
        // where the camera is told to write.
        addingThExPhoto = ThExPhoto()
        command(Command.LaunchCameraPhotoPicker(addingThExPhoto.getOriginJpgCachePath()))
    }

    /**
     * A stored exercise (id > 0) is simply saved. A new one needs a non-empty custom name;
     * otherwise a snackbar is shown and the screen stays open. Both successful paths then navigate
     * back.
     */
    fun onAddOrSaveButtonClicked() {
        if (thExerciseId > 0) {
            thExerciseRepo.saveThExercise(thExercise)
        } else {
            if (thExercise.customName.isNullOrEmpty()) {
                command(Command.ShowSnackbar(resProvider.getStr(R.string.error_fillFields)))
                return
            }
            thExerciseRepo.add(thExercise)
        }

        command(Command.NavigateBack)
    }

    fun onReplacedImageMoreButtonClicked(view: View, thExImage: ThExImage) {
        pendingThExImage = thExImage
        // Move actions are allowed by 1-based position. For example, with three images, clicking
        // the third gives left = true (3 > 1) and right = false (3 < 3 fails).
        val clickedImgNum = replacedImagesFlow.value.indexOf(thExImage) + 1

        command(
            Command.ShowThExImagePopupMenu(
                view,
                clickedImgNum > 1,
                clickedImgNum < replacedImagesFlow.value.size
            )
        )
    }

    fun onPhotoMoreButtonClicked(view: View, thExImage: ThExImage) {
        pendingThExImage = thExImage
        // Same rule as for replaced images, applied to the photo list.
        val clickedPhotoPosition = photosFlow.value.indexOf(thExImage) + 1

        command(
            Command.ShowThExImagePopupMenu(
                view,
                clickedPhotoPosition > 1,
                clickedPhotoPosition < photosFlow.value.size
            )
        )
    }

    /**
     * Moves the pending image one place towards the start.
     */
    fun onPopupMenuMoveLeftClicked() = moveThExImage(-1)

    /**
     * Moves the pending image one place towards the end.
     */
    fun onPopupMenuMoveRightClicked() = moveThExImage(+1)

    /**
     * Acts on pendingThExImage, which the preceding more-button click stored.
     */
    private fun moveThExImage(step: Int) {
        // Photos are swapped only in thExercise.photos in memory, and the section is then rebuilt
        // from that list.
        if (thExercise.isAddedByUser) { // swap photos
            val oldIndex = photosFlow.value.indexOf(pendingThExImage)
            Collections.swap(thExercise.photos, oldIndex, oldIndex + step)
            updatePhotosSection()
        } else { // swap replaced images
            // Replaced images are swapped by the repository by their 1-based numbers, and the
            // section is then reloaded from it.
            val oldImgNum = replacedImagesFlow.value.indexOf(pendingThExImage) + 1
            thExerciseRepo.swapCustomImages(thExercise, oldImgNum, oldImgNum + step)
            updateReplacedImagesSection()
        }
    }

    /**
     * Deleting a single image passes no description lines to the dialog.
     */
    fun onPopupMenuDeleteClicked() {
        pendingDeleteDialogType = DeleteDialogType.IMAGE
        command(Command.ShowDeleteDialog(listOf()))
    }

    /**
     * Acts on the dialog type stored before the dialog was shown. A null type means nothing was
     * pending, so nothing happens.
     */
    fun onDeleteInDialogSubmitted() {
        when (pendingDeleteDialogType) {
            DeleteDialogType.TH_EXERCISE -> {
                // The listener is stopped before the delete, and the exercise buffer is cleared
                // after it.
                entityChangeJob?.cancel()
                thExerciseRepo.delete(thExercise)
                clipboardManager.clearExercisesBuffer()
                command(Command.NavigateBack)
            }
            DeleteDialogType.IMAGE -> {
                if (thExercise.isAddedByUser) { // delete photo
                    val oldIndex = photosFlow.value.indexOf(pendingThExImage)
                    // The photo is removed from the model, then the section gets the current list
                    // minus the pending image, so it is not rebuilt from the model.
                    thExercise.photos.removeAt(oldIndex)
                    updatePhotosSection(photosFlow.value.filter { it != pendingThExImage })
                } else { // delete replaced image
                    val oldImgNum = replacedImagesFlow.value.indexOf(pendingThExImage) + 1
                    // The repository removes the stored image by its 1-based number, and the
                    // section gets the current list minus the pending image.
                    thExerciseRepo.deleteCustomImageFromSdSmart(thExercise, oldImgNum)
                    updateReplacedImagesSection(replacedImagesFlow.value.filter { it != pendingThExImage })
                }
            }
            null -> {}
        }
    }

    fun onSingleParamPicked(position: Int) {
        // A pick arriving with no pending dialog is ignored.
        val pending = pendingSingleParamDialog ?: return

        // getOrNull turns an out-of-range position into null, and assigning null clears that
        // parameter.
        val id = pending.ids.getOrNull(position)

        when (pending.type) {
            // Only the main muscle also changes the muscle scheme bitmap, so the scheme is redrawn
            // as well.
            PickDialogType.MAIN_MUSCLE_WORKED -> {
                thExercise.mainMuscleWorked = id
                updateMainMuscleWorkedSection()
                updateMuscleSchemeSection()
            }
            PickDialogType.MECHANICS_TYPE -> {
                thExercise.mechanicsType = id
                updateMechanicsTypeSection()
            }
            PickDialogType.TYPE -> {
                thExercise.type = id
                updateTypeSection()
            }
            PickDialogType.EQUIPMENT -> {
                thExercise.equipment = id
                updateEquipmentSection()
            }
            PickDialogType.FORCE -> {
                thExercise.force = id
                updateForceSection()
            }
            PickDialogType.LEVEL -> {
                thExercise.level = id
                updateLevelSection()
            }
        }
    }

    fun onEditImagesClicked() {
        // Lets the user see the empty replaced-images section so a first image can be added.
        forceReplacedImagesSectionShowing = true
        updateReplacedImagesSection()
    }

    /**
     * Joins the 1-based positions of checked items with ';'. For example, [false, true, true]
     * gives "2;3". When nothing is checked the string stays null and the field is cleared.
     */
    fun onMultiParamsPicked(checkedItems: BooleanArray) {
        var otherMusclesStr: String? = null
        for (i in checkedItems.indices) {
            if (checkedItems[i]) {
                otherMusclesStr = if (otherMusclesStr == null) {
                    (i + 1).toString()
                } else {
                    "$otherMusclesStr;${i + 1}"
                }
            }
        }
        thExercise.otherMuscles = otherMusclesStr
        updateOtherMusclesSection()
        updateMuscleSchemeSection()
    }

    fun onOptionsMenuAddOrSaveClicked() = onAddOrSaveButtonClicked()

    /**
     * The archive time is set in memory and persisted only for a stored exercise (id > 0).
     */
    fun onOptionsMenuAddToArchClicked() {
        thExercise.archTime = System.currentTimeMillis()
        if (thExercise.id > 0) thExerciseRepo.saveThExercise(thExercise)
        command(Command.NavigateBack)
    }

    /**
     * A non-user exercise is saved immediately. A user exercise keeps the name in memory until the
     * add/save action.
     */
    fun onCustomNameEntered(customName: String?) {
        thExercise.customName = customName
        if (!thExercise.isAddedByUser) {
            thExerciseRepo.saveThExercise(thExercise)
        }
        updateNamesSection()
    }

    fun onMainMuscleClicked() {
        // Like the other parameter openers, this shows nothing for exercises not added by the
        // user. The guard is inside showPickSingleParamDialogIfPossible.
        showPickSingleParamDialogIfPossible(
            paramMap = thExerciseRepo.muscleMap,
            pickDialogType = PickDialogType.MAIN_MUSCLE_WORKED,
            paramId = thExercise.mainMuscleWorked,
            dialogTitle = R.string.thProgram_mainMuscle_title
        )
    }

    fun onMechanicsTypeClicked() {
        showPickSingleParamDialogIfPossible(
            paramMap = thExerciseRepo.mechanicsTypeMap,
            pickDialogType = PickDialogType.MECHANICS_TYPE,
            paramId = thExercise.mechanicsType,
            dialogTitle = R.string.thExercise_mechanicsType_title
        )
    }

    fun onTypeClicked() {
        showPickSingleParamDialogIfPossible(
            paramMap = thExerciseRepo.typeMap,
            pickDialogType = PickDialogType.TYPE,
            paramId = thExercise.type,
            dialogTitle = R.string.thExercise_type_title
        )
    }

    fun onEquipmentClicked() {
        showPickSingleParamDialogIfPossible(
            paramMap = thExerciseRepo.equipmentMap,
            pickDialogType = PickDialogType.EQUIPMENT,
            paramId = thExercise.equipment,
            dialogTitle = R.string.thExercise_equipment_title
        )
    }

    fun onForceClicked() {
        showPickSingleParamDialogIfPossible(
            paramMap = thExerciseRepo.forceMap,
            pickDialogType = PickDialogType.FORCE,
            paramId = thExercise.force,
            dialogTitle = R.string.thExercise_force_title
        )
    }

    fun onLevelClicked() {
        showPickSingleParamDialogIfPossible(
            paramMap = thExerciseRepo.levelMap,
            pickDialogType = PickDialogType.LEVEL,
            paramId = thExercise.level,
            dialogTitle = R.string.msg_levelOfProficiency
        )
    }

    /**
     * Only user exercises can edit the guide. The dialog is prefilled with the guide text the
     * repository builds.
     */
    fun onGuideClicked() {
        if (thExercise.isAddedByUser) {
            val guideStr = thExerciseRepo.getGuideAsString(thExercise)
            command(Command.ShowGuideDialog(guideStr))
        }
    }

    /**
     * The guide is stored in memory only and persisted by the add/save action.
     */
    fun onGuideEntered(text: String?) {
        thExercise.guide = text
        updateGuideSection()
    }

    fun onCustomNameClicked() {
        // The dialog title shows an alternative name for non-user exercises and a plain name for
        // user exercises.
        val title = when {
            !thExercise.isAddedByUser -> resProvider.getStr(R.string.thExercise_altName_title)
            else -> resProvider.getStr(R.string.msg_name)
        }
        command(Command.ShowCustomNameDialog(title, thExercise.customName))
    }

    fun onClearMainMuscleClicked() {
        // Clearing the main muscle also redraws the scheme, because the scheme is built from it.
        thExercise.mainMuscleWorked = null
        updateMainMuscleWorkedSection()
        updateMuscleSchemeSection()
    }

    fun onClearOtherMusclesClicked() {
        // Clearing other muscles also redraws the scheme, because the scheme is built from them.
        thExercise.otherMuscles = null
        updateOtherMusclesSection()
        updateMuscleSchemeSection()
    }

    fun onClearMechanicsTypeClicked() {
        thExercise.mechanicsType = null
        updateMechanicsTypeSection()
    }

    fun onClearTypeClicked() {
        thExercise.type = null
        updateTypeSection()
    }

    fun onClearEquipmentClicked() {
        thExercise.equipment = null
        updateEquipmentSection()
    }

    fun onClearForceClicked() {
        thExercise.force = null
        updateForceSection()
    }

    fun onClearLevelClicked() {
        thExercise.level = null
        updateLevelSection()
    }

    fun onOtherMusclesClicked() {
        // Builds two lists aligned by index from muscleMap in its iteration order, the ids and
        // their names.
        val muscles = ArrayList<Int>()
        val muscleNames = ArrayList<String>()
        for ((k, v) in thExerciseRepo.muscleMap) {
            muscles.add(k)
            muscleNames.add(v)
        }
        // Each current other-muscle id becomes its index in the id list. An id not present in
        // muscleMap gives -1.
        val checkedMusclesPositions =
            thExerciseRepo.getOtherMusclesAsList(thExercise).map { muscles.indexOf(it) }

        command(
            Command.ShowPickMultiParamsDialog(
                title = R.string.exercise_otherMuscles_title,
                items = muscleNames,
                checkedPositions = checkedMusclesPositions
            ))
    }

    fun onClearCommentClicked() {
        // Like comment and colour edits, the change is saved at once only for non-user exercises.
        thExercise.comment = null
        if (!thExercise.isAddedByUser) {
            thExerciseRepo.saveThExercise(thExercise)
        }
        updateCommentSection()
    }

    fun onCommentClicked() {
        command(Command.ShowCommentDialog(text = thExercise.comment))
    }

    /**
     * Saved immediately only for exercises not added by the user. For user exercises the comment
     * waits for the add/save action.
     */
    fun onCommentEntered(comment: String?) {
        thExercise.comment = comment
        if (!thExercise.isAddedByUser) {
            thExerciseRepo.saveThExercise(thExercise)
        }
        updateCommentSection()
    }

    /**
     * A null colour removes the label. It is persisted immediately only for non-user exercises.
     */
    fun onVisualLabelSelected(color: Int?) {
        thExercise.color = color
        if (! thExercise.isAddedByUser) {
            thExerciseRepo.saveThExercise(thExercise)
        }
        updateVisualLabelSection()
    }

    fun onPostItemClicked(postItem: PostItem) {
        // The locked flag comes from the repository, and the info button is always off from this
        // screen.
        val clickedPostId: Long? = postItem.post.id
        val locked = thExerciseRepo.isLocked(thExercise)
        command(Command.NavigateToPostsScreen(thExerciseId, clickedPostId, false, locked))
    }

    fun onPostDetailsButtonClicked() {
        val locked = thExerciseRepo.isLocked(thExercise)
        // Opens the posts screen with no post preselected.
        command(Command.NavigateToPostsScreen(thExerciseId, null, false, locked))
    }

    fun onOptionsMenuStatClicked() {
        command(Command.NavigateToResultsScreen(thExerciseId))
    }

    fun onEditNameClicked() {
        forceCustomNameShowing = true
        updateNamesSection()
    }

    fun onPlayVideoClicked() {
        // Without a video URL the click does nothing.
        val url = thExercise.videoUrl ?: return

        command(Command.OpenUrl(url))
    }

    fun onOptionsMenuDeleteClicked() {
        // Deletion is blocked while any program day or workout still uses the exercise. In that
        // case the ids found are kept for the "go to" action.
        pendingUsedInDayId = dExerciseRepo.getFirstExerciseWithThExercise(thExercise.id)?.dayId
        pendingUsedInWorkoutId = wExerciseRepo.getFirstWExerciseWithThExercise(thExercise.id)?.workoutId
        if (pendingUsedInDayId != null || pendingUsedInWorkoutId != null) {
            command(Command.ShowUsedErrorDialog)
        } else {
            pendingDeleteDialogType = DeleteDialogType.TH_EXERCISE
            // The name comes from the stored record, not from the edited copy. If no record
            // exists, the description list holds a single null.
            val thExerciseName = thExerciseRepo.getThExercise(thExercise.id)?.bestName
            val description = listOf(thExerciseName)
            command(Command.ShowDeleteDialog(description))
        }
    }

    fun onUsedErrorDialogGoToClicked() {
        if (pendingUsedInDayId != null) {
            // command() returns a non-null Job, so once a day id exists the method returns after
            // emitting the day navigation. The workout is opened only when no day uses the
            // exercise.
            if (command(Command.NavigateToDayScreen(pendingUsedInDayId!!)) != null) return
        }
        if (pendingUsedInWorkoutId != null) {
            command(Command.NavigateToWorkoutScreen(pendingUsedInWorkoutId!!))
        }
    }

    fun onOptionsMenuAddToFavoriteClicked() {
        // Favourite state is persisted only for a stored exercise. The menu is rebuilt so the
        // opposite action shows.
        thExercise.isFavorite = true
        if (thExercise.id > 0) thExerciseRepo.saveThExercise(thExercise)
        updateOptionsMenu()
    }

    fun onOptionsMenuExtractFromArchClicked() {
        // Clearing archTime makes the menu offer "add to archive" again.
        thExercise.archTime = null
        if (thExercise.id > 0) thExerciseRepo.saveThExercise(thExercise)
        updateOptionsMenu()
    }

    fun onOptionsMenuShareClicked() {
        // The progress dialog is shown before the request starts and hidden once it returns. A
        // null deep link means the share failed.
        _shareProgressDialogVisibleFlow.value = true
        shareJob = viewModelScope.launch {
            val deepLink = shareThExerciseUseCase.execute(thExercise)
            _shareProgressDialogVisibleFlow.value = false

            if (deepLink == null) {
                command(Command.ShowShareErrorDialog)
            } else {
                // bestName is asserted non-null here.
                command(Command.ShowShareDeeplinkDialog(thExercise.bestName!!, deepLink))
            }
        }
    }

    fun onOptionsMenuDeleteFromFavoriteClicked() {
        thExercise.isFavorite = false
        if (thExercise.id > 0) thExerciseRepo.saveThExercise(thExercise)
        updateOptionsMenu()
    }

    fun onQuickViewDialogNotRemindClicked() {
        // Stops onLoad from offering the quick-view hint again.
        prefProvider.saveBoolean("isQuickViewHintUnderstood", true)
    }

    fun onAnalogClicked(analogItem: AnalogItem) {
        // Analogs open only with full access or when the config allows them. Otherwise the
        // limitation screen opens with the source tag "chooseThExAnalog".
        if (appStatusProvider.isFullAccess() || configProvider.config.allowThExerciseAnalogs) {
            command(Command.NavigateToThExerciseScreen(analogItem.thExerciseId, selectionMode))
        } else {
            command(Command.NavigateToLimitationDetails(from = "chooseThExAnalog"))
        }
    }

    fun onAnalogMoreButtonClicked(view: View, analogItem: AnalogItem) {
        pendingAnalogItem = analogItem
        command(Command.ShowAnalogPopupMenu(view))
    }

    /**
     * Uses the analog stored by onAnalogMoreButtonClicked and returns its id as the screen result,
     * under the same access rule as onAnalogClicked.
     */
    fun onAnalogPopupMenuReplaceClicked() {
        if (pendingAnalogItem == null) return
        if (appStatusProvider.isFullAccess() || configProvider.config.allowThExerciseAnalogs) {
            command(Command.NavigateBackWithResult(pendingAnalogItem!!.thExerciseId))
        } else {
            command(Command.NavigateToLimitationDetails(from = "chooseThExAnalog"))
        }
    }

    fun onProgressDialogCancelClicked() {
        // Cancelling the job also skips the result dialogs, because they are sent from inside it.
        shareJob?.cancel()
        _shareProgressDialogVisibleFlow.value = false
    }
    // endregion

    // region Commands
    sealed class Command {
        /**
         * Commands without data are data objects. Commands carrying values are classes, some of
         * them data classes.
         */
        data object ShowQuickViewHintDialog : Command()
        data object ShowUsedErrorDialog : Command()
        data object ShowShareErrorDialog : Command()

        class ShowCommentDialog(val text: String?) : Command()
        class ShowGuideDialog(val text: String?) : Command()
        class ShowCustomNameDialog(val title: String?, val text: String?) : Command()

        /**
         * A checkedPos of -1 means no item is preselected.
         */
        data class ShowPickSingleParamDialog(val title: Int, val items: List<String>, val checkedPos: Int = -1) : Command()
        data class ShowPickMultiParamsDialog(val title: Int, val items: List<String>, val checkedPositions: List<Int>) : Command()

        /**
         * Each entry is one description line for the confirmation dialog. It is empty for images
         * and holds the exercise name for exercises.
         */
        data class ShowDeleteDialog(val descriptions: List<String?>) : Command()
        /**
         * The two flags come from the clicked image's 1-based position relative to the list size.
         */
        class ShowThExImagePopupMenu(val view: View, val allowMoveToLeft: Boolean, val allowMoveToRight: Boolean) : Command()
        class ShowAnalogPopupMenu(val view: View) : Command()
        data class OpenUrl(val uriStr: String) : Command()
        class NavigateToPostsScreen(val thExerciseId: Long, val clickedPostId: Long?, val showInfoButton: Boolean, val lockedEntity: Boolean) : Command()
        class LaunchCameraPhotoPicker(val path: String) : Command()
        data object LaunchGalleryPhotoPicker : Command()
        class NavigateToResultsScreen(val thExerciseId: Long) : Command()
        /**
         * num is 1-based. guids is given only for photos.
         */
        class NavigateToImageScreen(val thExerciseId: Long, val type: ImageType, val num: Int, val guids: List<String>? = null) : Command()
        class NavigateToWorkoutScreen(val workoutId: Long) : Command()
        class NavigateToDayScreen(val dayId: Long) : Command()
        class NavigateToLimitationDetails(val from: String) : Command()
        class NavigateToThExerciseScreen(val thExerciseId: Long, val selectionMode: Boolean) : Command()
        class NavigateBackWithResult(val thExerciseId: Long) : Command()
        data object NavigateBack : Command()
        class ShowSnackbar(val msg: String) : Command()
        class ShowMessage(val msg: String) : Command()
        class ShowShareDeeplinkDialog(val thExerciseName: String, val deeplink: String) : Command()
    }
    // endregion

    // region Private
    private fun updateOptionsMenu() {
        // For example, a new user exercise (id 0, not favourite, not archived) hides statistics,
        // delete and share. It shows add/save with the "add to handbook" text, add to favourite
        // and add to archive.
        _optionsMenuFlow.value = OptionsMenuData(
            statVisible = thExerciseId > 0,
            deleteVisible = thExerciseId > 0 && thExercise.isAddedByUser,
            addToFavoriteVisible = !thExercise.isFavorite,
            deleteFromFavoriteVisible = thExercise.isFavorite,
            addOrSaveVisible = thExercise.isAddedByUser,
            addOrSaveHint = if (thExercise.isAddedByUser) getMainActionText() else null,
            addToArchVisible = thExercise.archTime == null,
            extractFromArchVisible = thExercise.archTime != null,
            hideStatButtonUnderDots = !thExercise.isPerformedEarly(),
            showShareButton = thExerciseId > 0 && thExercise.isAddedByUser,
        )
    }
    // endregion

    init {
        // A positive id loads a stored exercise and works on its copy(). A missing record leaves
        // successInit false and thExercise unassigned, and no sections are built.
        if (thExerciseId > 0) {
            val loadedThExercise = thExerciseRepo.getThExercise(thExerciseId)
            if (loadedThExercise != null) {
                thExercise = loadedThExercise.copy()
                successInit = true
            }
        } else {
            thExercise = thExerciseRepo.createEmptyExercise()
            successInit = true
        }

        if (successInit) {
            // Reacts only to changes of this id. If a stored exercise has disappeared, the screen
            // is marked as failed and asked to go back.
            entityChangeJob = thExerciseRepo.listenThExerciseChange()
                .filter { it == thExerciseId }
                .onEach {
                    if (thExerciseId > 0
                        && thExerciseRepo.getThExercise(thExerciseId) == null) {
                        successInit = false
                        command(Command.NavigateBack)
                    }
                }
                .launchIn(viewModelScope)

            // Sections are published only after thExercise is assigned.
            updateAll()
        }
    }

    /**
     * Each command is emitted in its own coroutine. A MutableSharedFlow without replay or buffer
     * suspends emit until current collectors take the value, and drops it when none are
     * collecting.
     */
    private fun command(command: Command): Job = viewModelScope.launch {
        _commandFlow.emit(command)
    }

    /**
     * Rebuilds every section from thExercise. updateNamesSection may set customName from
     * nameForAdding as a side effect.
     */
    private fun updateAll() {
        updateOptionsMenu()
        updateNamesSection()
        updateImagesSection()
        updateReplacedImagesSection()
        updatePhotosSection()
        updateVideoPreviewSection()
        updateMainMuscleWorkedSection()
        updateOtherMusclesSection()
        updateMuscleSchemeSection()
        updateMechanicsTypeSection()
        updateTypeSection()
        updateEquipmentSection()
        updateForceSection()
        updateLevelSection()
        updateGuideSection()
        updateAnalogsSection()
        updatePostsSection()
        updateVisualLabelSection()
        updateCommentSection()
        updateMainActionSection()
    }

    private fun updateMainActionSection() {
        // Shown only for user exercises, with the same text as the menu hint.
        _mainActionFlow.value = if (thExercise.isAddedByUser) getMainActionText() else null
    }

    /**
     * Uses the save label for a stored exercise (id > 0) and the add-to-handbook label otherwise.
     */
    private fun getMainActionText() = resProvider.getStr(
        if (thExercise.id > 0) R.string.action_save else R.string.action_addToHandbook
    )

    private fun updateCommentSection() {
        _commentFlow.value = thExercise.comment
    }

    private fun updateVisualLabelSection() {
        _visualLabelFlow.value = thExercise.color
    }

    private fun updateImagesSection(newThumbs: List<ThExImage>? = null) {
        // Built-in thumbnails exist only for exercises not added by the user.
        if (thExercise.isAddedByUser) {
            _imagesSectionVisibleFlow.value = false
            return
        }

        _imagesSectionVisibleFlow.value = true
        val thumbs = newThumbs
            ?: thExerciseRepo.getInnerThumbsSmart(thExercise).map { ThExImage(it.hash(), it, null) }

        _imagesFlow.value = thumbs
        _noImagesHintVisibleFlow.value = thumbs.isEmpty()
    }

    private fun updateReplacedImagesSection(newThumbs: List<ThExImage>? = null) {
        if (thExercise.isAddedByUser) {
            _replacedImagesSectionVisibleFlow.value = false
            return
        }
        // An explicit list, as passed after a delete, replaces the reload from the repository.
        val thumbs = newThumbs ?: thExerciseRepo.getReplacedImages(thExercise)

        // The section appears when it has images or after onEditImagesClicked.
        _replacedImagesSectionVisibleFlow.value = thumbs.isNotEmpty() || forceReplacedImagesSectionShowing
        _replacedImagesFlow.value = thumbs
        _replacedImagesActionsVisibleFlow.value = thumbs.size < 4
        // Reads the value set two lines above, so the edit button and the section are never
        // visible together.
        _editImagesVisibleFlow.value = !replacedImagesSectionVisibleFlow.value
    }

    private fun updatePhotosSection(photos: List<ThExImage>? = null) {
        // Photos belong only to user exercises.
        if (!thExercise.isAddedByUser) {
            _photosSectionVisibleFlow.value = false
            return
        }

        _photosSectionVisibleFlow.value = true

        // Photos map to thumbnails keyed by guid, carrying the thumb and the found origin path.
        val thumbs = photos ?: thExercise.photos.map { ThExImage(it.guid, it.thumb, it.findOriginPath()) }
        _photosFlow.value = thumbs
        _photosActionsVisibleFlow.value = thumbs.size < 4
    }

    private fun updateVideoPreviewSection() {
        // The preview is inner thumbnail 1 from assets, shown only when a video URL exists.
        _videoPreviewFlow.value = if (thExercise.videoUrl != null) {
            thExerciseRepo.getInnerThumbFromAssets(thExercise, 1)
        } else {
            null
        }
    }

    private fun updateMainMuscleWorkedSection() {
        // Like every parameter section below, it is clickable only for user exercises and shows a
        // clear button only when there is also text.
        val text = thExerciseRepo.getMainMuscleWorkedAsString(thExercise)
        _mainMuscleWorkedFlow.value = ParamSectionData(
            text = text,
            showClearButton = thExercise.isAddedByUser && !text.isNullOrEmpty(),
            clickable = thExercise.isAddedByUser
        )
    }

    private fun updateOtherMusclesSection() {
        val text = thExerciseRepo.getOtherMusclesAsString(thExercise)
        _otherMusclesFlow.value = ParamSectionData(
            text = text,
            showClearButton = thExercise.isAddedByUser && !text.isNullOrEmpty(),
            clickable = thExercise.isAddedByUser
        )
    }

    private fun updateMuscleSchemeSection() {
        // The bitmap is drawn on Dispatchers.Default with the current theme. Rapid changes launch
        // separate coroutines, and each one sets the flow when it finishes.
        viewModelScope.launch {
            val muscleScheme = MusclesHelper.MuscleScheme().apply {
                if (thExercise.mainMuscleWorked != null) {
                    mainMuscles.add(thExercise.mainMuscleWorked!!)
                }
                otherMuscles.addAll(thExerciseRepo.getOtherMusclesAsList(thExercise))
            }

            val bmp = withContext(Dispatchers.Default) {
                muscleScheme.getFilledBitmap(true, themeManager.isLightTheme)
            }
            _muscleSchemeFlow.value = bmp
        }
    }

    private fun updateMechanicsTypeSection() {
        val text = thExerciseRepo.getMechanicsTypeAsString(thExercise)
        _mechanicsTypeFlow.value = ParamSectionData(
            text = text,
            showClearButton = thExercise.isAddedByUser && !text.isNullOrEmpty(),
            clickable = thExercise.isAddedByUser
        )
    }

    private fun updateTypeSection() {
        val text = thExerciseRepo.getTypeAsString(thExercise)
        _typeFlow.value = ParamSectionData(
            text = text,
            showClearButton = thExercise.isAddedByUser && !text.isNullOrEmpty(),
            clickable = thExercise.isAddedByUser
        )
    }

    private fun updateEquipmentSection() {
        val text = thExerciseRepo.getEquipmentAsString(thExercise)
        _equipmentFlow.value = ParamSectionData(
            text = text,
            showClearButton = thExercise.isAddedByUser && !text.isNullOrEmpty(),
            clickable = thExercise.isAddedByUser
        )
    }

    private fun updateForceSection() {
        val text = thExerciseRepo.getForceAsString(thExercise)
        _forceFlow.value = ParamSectionData(
            text = text,
            showClearButton = thExercise.isAddedByUser && !text.isNullOrEmpty(),
            clickable = thExercise.isAddedByUser
        )
    }

    private fun updateLevelSection() {
        val text = thExerciseRepo.getLevelAsString(thExercise)
        _levelFlow.value = ParamSectionData(
            text = text,
            showClearButton = thExercise.isAddedByUser && !text.isNullOrEmpty(),
            clickable = thExercise.isAddedByUser
        )
    }

    private fun updateGuideSection() {
        val text = thExerciseRepo.getGuideAsString(thExercise)
        _guideFlow.value = ParamSectionData(
            text = text,
            showClearButton = thExercise.isAddedByUser && !text.isNullOrEmpty(),
            clickable = thExercise.isAddedByUser
        )
    }

    private fun updateAnalogsSection() {
        val analogsList = arrayListOf<AnalogItem>()
        thExercise.alternativeExercises?.let {
            // Ids are separated by ';', and parts that are not numbers or exercises that cannot be
            // found are skipped. For example, "12;x;7" tries 12 and 7 only.
            for (alternativeId in it.split(";")) {
                val analogId = alternativeId.toLongOrNull() ?: continue
                val analogItem = getAnalogItem(analogId)
                if (analogItem != null) analogsList.add(analogItem)
            }
        }

        // An empty result is published as null.
        _analogsFlow.value = if (analogsList.isNotEmpty()) analogsList else null
    }

    /**
     * The parameter and the local thExercise shadow the property, so the whole body refers to the
     * analog.
     */
    private fun getAnalogItem(thExerciseId: Long): AnalogItem? {
        val thExercise = thExerciseRepo.getThExercise(thExerciseId) ?: return null

        // Without access the name is replaced by the PRO text, while the image and info are still
        // shown.
        val availableName = if (appStatusProvider.isFullAccess() || configProvider.config.allowThExerciseAnalogs) {
            thExercise.bestName
        } else {
            resProvider.getStr(R.string.msg_availableInPRO)
        }

        return AnalogItem(
            thExerciseId = thExercise.id,
            image = thExerciseRepo.getBestThumb(thExercise),
            text = availableName,
            info = thExerciseRepo.getMainInfo(thExercise),
            favorite = thExercise.isFavorite,
            showMoreButton = selectionMode
        )
    }

    private fun showPickSingleParamDialogIfPossible(
        paramMap: Map<Int, String>,
        pickDialogType: PickDialogType,
        paramId: Int?,
        dialogTitle: Int
    ) {
        // Parameters are editable only on user exercises.
        if (!thExercise.isAddedByUser) return

        val ids = arrayListOf<Int>()
        val titles = arrayListOf<String>()
        for ((k, v) in paramMap) {
            ids.add(k)
            titles.add(v)
        }

        // The pending ids match the dialog items by index. indexOf gives -1 for a null or unknown
        // paramId, so nothing is preselected.
        pendingSingleParamDialog = PendingPickDialog(pickDialogType, ids)
        command(
            Command.ShowPickSingleParamDialog(
                title = dialogTitle,
                items = titles,
                checkedPos = ids.indexOf(paramId)
            )
        )
    }

    private fun updatePostsSection() {
        // User exercises have no posts section.
        if (thExercise.isAddedByUser) {
            _postsSectionFlow.value = null
            return
        }

        // A loading state with no posts is published before the request starts.
        _postsSectionFlow.value = PostSectionData(true, listOf(), null)

        viewModelScope.launch {
            // Any throwable from the request is turned into null and shown as the loading-error
            // text.
            val posts: List<PostItem>? = try {
                getPostsUseCase.execute(ENTITY_TYPE_EXERCISE, thExercise.id).map { PostItem(it) }
            } catch (_: Throwable) {
                null
            }

            // The empty-reason text is an error when loading failed, "no posts yet" when the list
            // is empty, and null when posts exist.
            val emptyReasonText = when {
                posts == null -> resProvider.getStr(R.string.post_loadingDataError_error)
                posts.isEmpty() -> resProvider.getStr(R.string.post_noPostsYet_msg)
                else -> null
            }
            // At most three root posts are shown.
            val firstThreePosts = posts?.filter { it.post.isRoot }?.take(3) ?: listOf()

            _postsSectionFlow.value = PostSectionData(false, firstThreePosts, emptyReasonText)
        }
    }

    private fun updateNamesSection() {
        val showInnerNameSection: Boolean
        val showEditNameButton: Boolean
        val showCustomNameSection: Boolean
        val innerName: String?
        val customNameTitle: String?

        if (thExercise.isAddedByUser) {
            showInnerNameSection = false
            showEditNameButton = true
            showCustomNameSection = true
            innerName = null
            customNameTitle = resProvider.getStr(R.string.msg_nameAsterisk)
            // A new exercise that has no name yet takes nameForAdding as its name.
            if (thExercise.id <= 0
                && !nameForAdding.isNullOrEmpty()
                && thExercise.customName == null
            ) {
                // The name is filled only once, while the new exercise has no custom name at all.
                thExercise.customName = nameForAdding
            }
        } else {
            showInnerNameSection = true
            // For a non-user exercise without a custom name, only the edit button shows until it
            // is clicked. After that, or once a custom name exists, the custom-name section
            // replaces it.
            showEditNameButton = thExercise.customName == null && !forceCustomNameShowing
            showCustomNameSection = !showEditNameButton
            innerName = thExercise.innerName
            customNameTitle = if (showCustomNameSection) resProvider.getStr(R.string.thExercise_altName_title) else null
        }

        _namesSectionFlow.value = NamesSectionData(
            showInnerNameSection = showInnerNameSection,
            innerName = innerName,
            showEditNameButton = showEditNameButton,
            showCustomNameSection = showCustomNameSection,
            customNameTitle = customNameTitle,
            customName = thExercise.customName
        )
    }
    // endregion

    // region Types
    data class PendingPickDialog(val type: PickDialogType, val ids: List<Int>)
    /**
     * @param statVisible is "Statistics" button visible
     * @param deleteVisible is "Delete" button visible
     * @param addToFavoriteVisible is "Add to favorite" button visible
     * @param deleteFromFavoriteVisible is "Delete from favorite" button visible
     * @param addOrSaveVisible is "Add to handbook" or "Save" button visible
     * @param addOrSaveHint if not null - "add/save" button text
     * @param addToArchVisible is "Add to archive" button visible
     * @param extractFromArchVisible is "Exclude from archive" button visible
     * @param hideStatButtonUnderDots is "Statistics" button moved under the "..." menu
     * @param showShareButton is "Share" button visible
     */
    data class OptionsMenuData(
        val statVisible: Boolean,
        val deleteVisible: Boolean,
        val addToFavoriteVisible: Boolean,
        val deleteFromFavoriteVisible: Boolean,
        val addOrSaveVisible: Boolean,
        val addOrSaveHint: String?,
        val addToArchVisible: Boolean,
        val extractFromArchVisible: Boolean,
        val hideStatButtonUnderDots: Boolean,
        val showShareButton: Boolean,
    )
    /**
     * text is the display string, and clickable and showClearButton follow the rule in the update
     * methods.
     */
    data class ParamSectionData(val text: String?, val showClearButton: Boolean, val clickable: Boolean)
    /**
     * showLoadingIndicator is true only while posts are being requested. emptyReasonText is null
     * when posts exist.
     */
    data class PostSectionData(val showLoadingIndicator: Boolean, val posts: List<PostItem>,
                               val emptyReasonText: String?)
    /**
     * For user exercises the inner-name section is hidden and the custom name is the only name.
     */
    data class NamesSectionData(val showInnerNameSection: Boolean, val innerName: String?,
                                val showEditNameButton: Boolean, val showCustomNameSection: Boolean, val customNameTitle: String?,
                                val customName: String?)
    /**
     * text may be the PRO placeholder instead of the name when analogs are not available.
     */
    data class AnalogItem(val thExerciseId: Long, val image: Drawable?, val text: String?,
                          val info: String?, val favorite: Boolean, val showMoreButton: Boolean)

    /**
     * Tells onDeleteInDialogSubmitted which confirmation is being answered.
     */
    enum class DeleteDialogType {
        TH_EXERCISE,
        IMAGE
    }

    /**
     * Tells onSingleParamPicked which exercise field the picked id goes to.
     */
    enum class PickDialogType {
        MAIN_MUSCLE_WORKED,
        MECHANICS_TYPE,
        TYPE,
        EQUIPMENT,
        FORCE,
        LEVEL
    }
    /**
     * Tells the image screen which image set the 1-based number refers to.
     */
    enum class ImageType {
        TYPE_INNER_IMAGES,
        TYPE_REPLACED_IMAGES,
        TYPE_PHOTO
    }
    // endregion
}
