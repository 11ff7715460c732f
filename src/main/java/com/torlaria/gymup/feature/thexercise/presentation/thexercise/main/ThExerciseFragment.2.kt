package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.isEllipsized
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.manageListWidth
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentThexerciseInfoBinding
import com.torlaria.gymup.feature.thexercise.presentation.thexercise.main.ThExerciseViewModel.Command
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Screen for a single exercise: it renders the sections that ThExerciseViewModel emits, provides
 * the main action button and the options menu, and carries out the view model's one-off commands.
 */
class ThExerciseFragment :
    MyFragment(), MainActionButtonController, MenuProvider {

    /**
     * The binding and the three adapters below are lateinit. They must be set before
     * setViewModelObservers runs, or the first emission throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentThexerciseInfoBinding
    private lateinit var innerImagesAdapter: ThExImageAdapter
    /**
     * Stays null until the first non-null menu emission, so the menu can be built before any data
     * arrives.
     */
    private var optionsMenuData: ThExerciseViewModel.OptionsMenuData? = null
    private lateinit var replacedImagesAdapter: ThExImageAdapter
    private lateinit var photosAdapter: ThExImageAdapter

    private var progressDialog: ProgressDialog? = null

    /**
     * Result launchers must be registered before the fragment reaches STARTED, so they are created
     * as property initializers rather than on demand.
     */
    private val launchGalleryPhotoPicker: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // A successful pick can still carry no URI, so a null value is passed on as it is.
                viewModel.onPhotoContentChoosed(uri = it.data?.data)
            }
        }
    private val launchCameraPhotoPicker: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // The camera result carries no URI. The image goes to the path that was given when
                // the camera intent was built.
                viewModel.onPhotoWasTaken()
            }
        }

    companion object {}

    // Binds the view model's flows to the views for the lifetime of the view.
    private fun setViewModelObservers() {
        // Null menu data is skipped, so the stored menu data is never reset to null once set.
        viewModel.optionsMenuFlow.filterNotNull()
            .onEach {
                optionsMenuData = it
                // Rebuilding the menu reads optionsMenuData, so it has to be stored first.
                updateOptionsMenu()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.namesSectionFlow.filterNotNull()
            .onEach {
                binding.llBuiltNameSection.isVisible = it.showInnerNameSection
                binding.tvInnerName.text = it.innerName
                binding.ivEditName.isVisible = it.showEditNameButton

                binding.llCustomNameSection.isVisible = it.showCustomNameSection
                binding.tvCustomNameTitle.text = it.customNameTitle
                binding.tvCustomName.text = it.customName
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.imagesSectionVisibleFlow
            .onEach {
                binding.llBuiltImagesSection.isVisible = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.imagesFlow
            .onEach {
                // An empty list is passed as isHidden = true. The new list is submitted inside the
                // callback.
                binding.rvInnerImages.manageListWidth(
                    isHidden = it.isEmpty(),
                ) {
                    innerImagesAdapter.submitList(it)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.noImagesHintVisibleFlow
            .onEach {
                binding.tvNoImages.isVisible = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.editImagesVisibleFlow
            .onEach {
                binding.ivEditImages.isVisible = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.replacedImagesSectionVisibleFlow
            .onEach {
                binding.llReplacedImagesSection.isVisible = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.replacedImagesFlow
            .onEach {
                binding.rvReplacedImages.manageListWidth(
                    isHidden = it.isEmpty(),
                ) {
                    replacedImagesAdapter.submitList(it)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.replacedImagesActionsVisibleFlow
            .onEach {
                binding.btnAddImageByGallery.isVisible = it
                binding.btnAddImageByCamera.isVisible = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.photosSectionVisibleFlow
            .onEach {
                binding.llPhotosSection.isVisible = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.photosFlow
            .onEach {
                binding.rvPhotos.manageListWidth(
                    isHidden = it.isEmpty(),
                ) {
                    photosAdapter.submitList(it)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.photosActionsVisibleFlow
            .onEach {
                binding.btnAddPhotoByGallery.isVisible = it
                binding.btnAddPhotoByCamera.isVisible = it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.videoPreviewFlow
            .onEach {
                // A null preview hides the video section, and setImageBitmap(null) also clears the
                // old bitmap.
                binding.llVideoSection.isVisible = it != null
                binding.ivPlayVideoIcon.setImageBitmap(it)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.mainMuscleWorkedFlow
            .onEach {
                // When the value is null the section is only hidden. Its text, click state and
                // clear button keep their last values until a non-null item comes in.
                binding.llMainMuscleWorkedSection.isVisible = it != null
                it?.let {
                    binding.tvMainMuscleWorked.text = it.text
                    binding.tvMainMuscleWorked.isClickable = it.clickable
                    binding.ivClearMainMuscleWorked.isVisible = it.showClearButton
                } ?: return@onEach
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.otherMusclesFlow
            .onEach {
                binding.llOtherMusclesSection.isVisible = it != null
                it?.let {
                    binding.tvOtherMuscles.text = it.text
                    binding.tvOtherMuscles.isClickable = it.clickable
                    binding.ivClearOtherMuscles.isVisible = it.showClearButton
                } ?: return@onEach
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.muscleSchemeFlow
            .onEach {
                // Glide is bound to the context, not the view lifecycle. A new load into the same
                // ImageView replaces any load still pending there.
                Glide.with(requireContext())
                    .load(it)
                    .apply(
                        RequestOptions.bitmapTransform(
                            BlurTransformation(1)
                        )
                    )
                    .into(binding.ivMusclesScheme)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.mechanicsTypeFlow
            .onEach {
                binding.llMechanicsTypeSection.isVisible = it != null
                it?.let {
                    binding.tvMechanicsType.text = it.text
                    binding.tvMechanicsType.isClickable = it.clickable
                    binding.ivClearMechanicsType.isVisible = it.showClearButton
                } ?: return@onEach
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.typeFlow
            .onEach {
                binding.llTypeSection.isVisible = it != null
                it?.let {
                    binding.tvType.text = it.text
                    binding.tvType.isClickable = it.clickable
                    binding.ivClearType.isVisible = it.showClearButton
                } ?: return@onEach
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.equipmentFlow
            .onEach {
                binding.llEquipmentSection.isVisible = it != null
                it?.let {
                    binding.tvEquipment.text = it.text
                    binding.tvEquipment.isClickable = it.clickable
                    binding.ivClearEquipment.isVisible = it.showClearButton
                } ?: return@onEach
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.forceFlow
            .onEach {
                binding.llForceSection.isVisible = it != null
                it?.let {
                    binding.tvForce.isClickable = it.clickable
                    binding.tvForce.text = it.text
                    binding.ivClearForce.isVisible = it.showClearButton
                } ?: return@onEach
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.levelFlow
            .onEach {
                binding.llLevelSection.isVisible = it != null
                it?.let {
                    binding.tvLevel.text = it.text
                    binding.tvLevel.isClickable = it.clickable
                    binding.ivClearLevel.isVisible = it.showClearButton
                } ?: return@onEach
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.guideFlow
            .onEach {
                binding.llGuideSection.isVisible = it != null
                it?.let {
                    // A null guide text is shown as empty.
                    binding.tvGuide.text = it.text ?: ""
                    binding.tvGuide.isClickable = it.clickable
                    // Ellipsizing is only known after the new text has been laid out. The check is
                    // therefore posted, so the expand button reflects the current text.
                    binding.tvGuide.post {
                        binding.btnExpand.isVisible = binding.tvGuide.isEllipsized()
                    }
                } ?: return@onEach
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.analogsFlow
            .onEach {
                binding.llAnalogsSection.isVisible = it != null
                it?.let {
                    // The container is rebuilt from scratch on each emission. Without clearing it,
                    // rows from earlier emissions would stay and the list would repeat.
                    binding.llAnalogsContainer.removeAllViews()
                    it.forEach { analogItem ->
                        binding.llAnalogsContainer.addView(getThExView(analogItem))
                    }
                } ?: return@onEach
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.postsSectionFlow
            .onEach {
                binding.llPostsSection.isVisible = it != null
                it?.let {
                    binding.incPosts.pbLoading.isVisible = it.showLoadingIndicator
                    binding.incPosts.tvNoPostsReason.setTextOrHide(it.emptyReasonText)
                    // Cleared for the same reason as the analogs container. Each post view gets
                    // its own click listener bound to its item.
                    binding.incPosts.llFeedbackContainer.removeAllViews()
                    it.posts.forEach { postItem ->
                        binding.incPosts.llFeedbackContainer.addView(getPostView(postItem).apply {
                            setOnSafeClickListener {
                                viewModel.onPostItemClicked(postItem)
                            }
                        })
                    }
                } ?: return@onEach
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.visualLabelFlow
            .onEach {
                // A null colour leaves the label empty. Otherwise the label shows a coloured dot.
                binding.tvVisualLabel.text = it?.let { col ->
                    MyLib.getColoredDot(col)
                } ?: ""
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.commentFlow
            .onEach { binding.cvComment.text = it ?: "" }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.mainActionFlow
            .onEach { mainActionButtonState.value = ActionButtonState(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.shareProgressDialogVisibleFlow
            .onEach {
                if (it) {
                    showProgressDialog()
                } else {
                    // A false value only dismisses a dialog that is actually showing, so false
                    // emissions with no dialog do nothing.
                    if (progressDialog?.isShowing == true) progressDialog?.dismiss()
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.commandFlow
            .onEach {
                when (it) {
                    Command.NavigateBack -> findNavController().popBackStack()
                    is Command.NavigateBackWithResult -> {
                        // The request key and the bundle key must match the ones the listening
                        // screen reads. The result is set before popping so it is there when that
                        // screen resumes.
                        setFragmentResult(
                            "extraRequestKeyThExerciseAnalogSelected", bundleOf(
                                "resultThExerciseId" to it.thExerciseId
                            )
                        )
                        findNavController().popBackStack()
                    }

                    is Command.ShowMessage -> toast(it.msg)

                    Command.LaunchGalleryPhotoPicker -> {
                        val intent = IntentUtils.getPickPhotoIntent()
                        // The picker launches only when checkIntent accepts the intent. Otherwise
                        // the command is dropped without a message.
                        if (checkIntent(intent)) {
                            launchGalleryPhotoPicker.launch(intent)
                        }
                    }

                    is Command.LaunchCameraPhotoPicker -> {
                        // The path comes from the command. The camera app writes the photo there,
                        // and the view model picks it up in onPhotoWasTaken.
                        val intent = IntentUtils.getCameraIntent(requireContext(), it.path)
                        if (checkIntent(intent)) {
                            launchCameraPhotoPicker.launch(intent)
                        }
                    }

                    is Command.NavigateToImageScreen -> navigateToThExerciseImageScreen(
                        thExerciseId = it.thExerciseId,
                        imageType = it.type,
                        num = it.num,
                        guids = it.guids
                    )

                    is Command.ShowThExImagePopupMenu -> showThExImagePopupMenu(
                        v = it.view,
                        allowMoveToLeft = it.allowMoveToLeft,
                        allowMoveToRight = it.allowMoveToRight,
                    )

                    is Command.ShowDeleteDialog -> uiHelper.showDeleteDialog(it.descriptions) {
                        // Called only when the user confirms. Cancelling the dialog sends nothing
                        // to the view model.
                        viewModel.onDeleteInDialogSubmitted()
                    }

                    is Command.ShowPickSingleParamDialog -> showPickSingleParamDialog(
                        title = it.title,
                        items = it.items,
                        checkedPos = it.checkedPos,
                    )

                    is Command.ShowPickMultiParamsDialog -> showPickMultiParamsDialog(
                        title = it.title,
                        items = it.items,
                        checkedItems = BooleanArray(it.items.size).also { allFalses ->
                            it.checkedPositions.forEach {
                                // Each checked position must be within 0 until items.size, or this
                                // throws ArrayIndexOutOfBoundsException. Example: 3 items with
                                // positions [0, 2] give [true, false, true].
                                allFalses[it] = true
                            }
                        },
                    )

                    is Command.OpenUrl -> Intent(Intent.ACTION_VIEW, Uri.parse(it.uriStr)).also {
                        startActivity(it)
                    }

                    Command.ShowQuickViewHintDialog -> showQuickViewHintDialog()

                    is Command.NavigateToPostsScreen -> navigateToPostsFragment(
                        thExerciseId = it.thExerciseId,
                        clickedPostId = it.clickedPostId,
                        showInfoButton = it.showInfoButton,
                        locked = it.lockedEntity,
                    )

                    is Command.NavigateToThExerciseScreen -> navigateToThExerciseScreen(
                        thExerciseId = it.thExerciseId,
                        selectionMode = it.selectionMode,
                    )

                    is Command.ShowAnalogPopupMenu -> showAnalogPopupMenu(
                        v = it.view,
                    )

                    is Command.NavigateToLimitationDetails -> uiHelper.openPurchaseScreen(from = it.from)
                    Command.ShowUsedErrorDialog -> showThExerciseUsedErrorDialog()
                    is Command.NavigateToDayScreen -> {
                        // The navigation calls go through navigateSafe rather than plain navigate.
                        findNavController().navigateSafe(
                            ThExerciseFragmentDirections.actionThExerciseFragmentToDayFragment(
                                dayId = it.dayId,
                            )
                        )
                    }
                    is Command.NavigateToWorkoutScreen -> {
                        findNavController().navigateSafe(
                            ThExerciseFragmentDirections.actionThExerciseFragmentToWorkoutFragment(
                                workoutId = it.workoutId,
                                exIdToScrollOnLoading = Int.MIN_VALUE
                            )
                        )
                    }
                    is Command.NavigateToResultsScreen -> {
                        findNavController().navigateSafe(
                            ThExerciseFragmentDirections.actionThExerciseFragmentToWExerciseResultsFragment(
                                thExerciseId = it.thExerciseId,
                            )
                        )
                    }
                    is Command.ShowCommentDialog -> uiHelper.showCommentDialog(it.text) {
                        viewModel.onCommentEntered(it)
                    }
                    is Command.ShowCustomNameDialog -> uiHelper.show1ValueBottomDialog(
                        it.text,
                        null,
                        it.title,
                        getString(R.string.thExercise_altName_hint),
                        false,
                    ) {
                        // The entered text is passed on as it comes from the dialog.
                        viewModel.onCustomNameEntered(it)
                    }
                    is Command.ShowGuideDialog -> uiHelper.show1ValueBottomDialog(
                        it.text,
                        null,
                        getString(R.string.exercise_executionTechnique_title),
                        getString(R.string.exercise_executionTechnique_title),
                        true,
                    ) {
                        viewModel.onGuideEntered(it)
                    }
                    is Command.ShowShareDeeplinkDialog -> {
                        showShareDeeplinkDialog(
                            thExerciseName = it.thExerciseName,
                            deeplink = it.deeplink,
                        )
                    }
                    is Command.ShowSnackbar -> uiHelper.showCommonSnackbar(it.msg)
                    Command.ShowShareErrorDialog -> showShareErrorDialog()
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
