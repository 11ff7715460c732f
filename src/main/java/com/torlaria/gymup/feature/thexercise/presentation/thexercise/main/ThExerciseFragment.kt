/*
 * Shows one exercise's details screen and hands every user action to ThExerciseViewModel.
 * onCreateView builds the image adapters, click listeners and flow observers, registers the
 * options menu, and then starts the ViewModel's load. From then on, state flows rewrite their
 * sections: names, images, muscles, parameters, guide, analogs, posts, label and comment. A
 * separate command flow drives one-off work such as navigation, dialogs, popup menus, photo
 * pickers and sharing. Choices made in those dialogs and menus go back through the ViewModel's
 * on... callbacks, which may answer with further commands. The fragment keeps little state of its
 * own: the latest menu data, the share progress dialog and the main action button state.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentThexerciseInfoBinding
import com.torlaria.gymup.feature.education.domain.TooltipManager
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.isEllipsized
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.manageListWidth
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.feature.post.domain.entity.ENTITY_TYPE_EXERCISE
import com.torlaria.gymup.feature.post.presentation.posts.POST_LANG_ENGLISH_NOW
import com.torlaria.gymup.feature.thexercise.presentation.thexercise.image.ThExerciseImageFragment
import com.torlaria.gymup.feature.thexercise.presentation.thexercise.main.ThExerciseViewModel.Command
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import android.content.DialogInterface
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.torlaria.gymup.appcore.ui.widget.CommentView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import android.graphics.Color
import android.view.Gravity
import androidx.annotation.StringRes
import androidx.appcompat.widget.PopupMenu
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment
import com.torlaria.gymup.databinding.ItemPostShortBinding
import com.torlaria.gymup.databinding.ItemThexerciseAnalogBinding
import com.torlaria.gymup.feature.post.presentation.posts.PostItem
import com.torlaria.gymup.feature.thexercise.domain.ThExImage

/**
 * Serves as the activity's MenuProvider while the view is resumed. As a MainActionButtonController
 * it exposes mainActionButtonState and receives onMainActionButtonClicked.
 */
class ThExerciseFragment : MyFragment(), MainActionButtonController, MenuProvider {

  /**
   * Stays null until mainActionFlow first emits.
   */
  override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
  private lateinit var binding: FragmentThexerciseInfoBinding
  /**
   * Kept so that a later false from shareProgressDialogVisibleFlow can dismiss the dialog. Each
   * true emission replaces this reference with a newly shown dialog.
   */
  private var progressDialog: ProgressDialog? = null

  /**
   * Created lazily on first access, and only then are the navigation arguments read. Koin receives
   * these four values in this order. Because the block runs later, it can safely refer to args,
   * which is declared below.
   */
  internal val viewModel by viewModel<ThExerciseViewModel> {
    parametersOf(
      args.thExerciseId,
      args.selectionMode,
      args.nameForAdding,
      args.isFromQuickView
    )
  }
  private val args: ThExerciseFragmentArgs by navArgs()
  private val tooltipManager by inject<TooltipManager>()

  /**
   * Holds the last non-null value from optionsMenuFlow. While it is still null, onPrepareMenu
   * leaves every item as the XML inflated it.
   */
  private var optionsMenuData: ThExerciseViewModel.OptionsMenuData? = null
  /**
   * All three adapters are assigned in onCreateView before the observers start. The image-list
   * observers call submitList on them, so reading them any earlier would throw
   * UninitializedPropertyAccessException.
   */
  private lateinit var innerImagesAdapter: ThExImageAdapter
  private lateinit var replacedImagesAdapter: ThExImageAdapter
  private lateinit var photosAdapter: ThExImageAdapter

  /**
   * Registered when the fragment is constructed, because activity-result launchers must be
   * registered before the fragment reaches STARTED. Any result other than RESULT_OK, such as a
   * cancel, is ignored. The returned URI may still be null and is passed on unchanged.
   */
  private val launchGalleryPhotoPicker = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) {
    if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
    viewModel.onPhotoByGalleryPicked(selectedImageUri = it.data?.data)
  }

  /**
   * Only success is reported, and no data is read from the result. The output path was already
   * fixed by the ViewModel in the LaunchCameraPhotoPicker command that started the camera.
   */
  private val launchCameraPhotoPicker = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) {
    if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
    viewModel.onPhotoByCameraPicked()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    // The binding must exist first, since every init step below reads views from it. Adapters are
    // created before the observers that feed them. The load is started last, once every listener
    // and observer is in place.
    binding = FragmentThexerciseInfoBinding.inflate(layoutInflater)

    initInnerImagesSection()
    initReplacedImagesSection()
    initPhotosSection()
    setListeners()
    setViewModelObservers()

    // The menu is tied to the view lifecycle. It is added while the view is RESUMED, removed when
    // the view drops below that state, and dropped for good when the view is destroyed.
    requireActivity().addMenuProvider(
      this,
      viewLifecycleOwner,
      Lifecycle.State.RESUMED
    )

    // The mode is set on the activity's window, not on this fragment's views. It therefore remains
    // in effect after leaving this screen unless something else changes it.
    requireActivity().window.setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
    )

    viewModel.onLoad()

    return binding.root
  }

  /**
   * Forwards the host's main button press. The label shown on that button comes from
   * mainActionFlow.
   */
  override fun onMainActionButtonClicked() {
    viewModel.onAddOrSaveButtonClicked()
  }

    // Binds the view model's flows to the views for the lifetime of the view.
    private fun setViewModelObservers() {
        // Menu data is stored before updateOptionsMenu is called, so onPrepareMenu reads the new
        // values rather than the previous ones. Null emissions are filtered out, so the last real
        // data is kept.
        viewModel.optionsMenuFlow.filterNotNull()
            .onEach {
                optionsMenuData = it
                updateOptionsMenu()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // Null emissions are dropped, so both name sections keep the last non-null model instead
        // of being cleared.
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
                // Whether the list is empty is passed to manageListWidth as skip. Submitting the
                // list is left to the lambda it receives. The replaced-images and photos lists
                // below follow the same pattern.
                binding.rvInnerImages.manageListWidth(
                    skip = it.isEmpty(),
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
                    skip = it.isEmpty(),
                ) {
                    replacedImagesAdapter.submitList(it)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // Both replaced-image buttons are set from one flag, so they are always shown or hidden
        // together. The same holds for the two photo buttons below.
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
                    skip = it.isEmpty(),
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
                // A null preview hides the whole video section and also clears the play icon's
                // bitmap.
                binding.llVideoSection.isVisible = it != null
                binding.ivPlayVideoIcon.setImageBitmap(it)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.mainMuscleWorkedFlow
            .onEach {
                // A null model hides only the container. The text, clickability and clear button
                // keep their old values until the next non-null model rewrites them. The other
                // muscle and parameter sections below work the same way.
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
                // Every emission starts a new Glide load into the same ImageView, and Glide
                // replaces any earlier request for that target. The scheme is drawn through a
                // BlurTransformation.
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
                    // A null guide text is shown as an empty string.
                    binding.tvGuide.text = it.text ?: ""
                    binding.tvGuide.isClickable = it.clickable
                    // The ellipsis check is posted so that it runs after the TextView has laid out
                    // the new text; checked immediately, it would see the previous layout. As a
                    // result, the expand button appears only when the current text is actually cut
                    // off.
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
                    // Old rows are removed first, so each emission replaces the list instead of
                    // adding to it. An empty list leaves the section visible but with no rows.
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
                    // The loading indicator, empty-reason text and post rows all come from one
                    // model. Rows are rebuilt on each emission, and each row's click sends its own
                    // PostItem back to the ViewModel.
                    binding.incPosts.pbLoading.isVisible = it.showLoadingIndicator
                    binding.incPosts.tvNoPostsReason.setTextOrHide(it.emptyReasonText)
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
                // A null label shows empty text. Otherwise, MyLib.getColoredDot turns the color
                // into a dot.
                binding.tvVisualLabel.text = it?.let { col ->
                    MyLib.getColoredDot(col)
                } ?: ""
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.commentFlow
            .onEach { binding.cvComment.text = it ?: "" }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // Every emission replaces the button state with a new ActionButtonState built from the
        // emitted value.
        viewModel.mainActionFlow
            .onEach { mainActionButtonState.value = ActionButtonState(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // True shows a new dialog each time. False dismisses only a dialog that is still showing,
        // so a dialog already closed through its own Cancel button is not dismissed again.
        viewModel.shareProgressDialogVisibleFlow
            .onEach {
                if (it) {
                    showProgressDialog()
                } else {
                    if (progressDialog?.isShowing == true) progressDialog?.dismiss()
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.commandFlow
            .onEach {
                when (it) {
                    Command.NavigateBack -> findNavController().popBackStack()
                    is Command.NavigateBackWithResult -> {
                        // The request key and bundle key equal the companion constants
                        // EXTRA_REQUEST_KEY_TH_EXERCISE_ANALOG_SELECTED and
                        // EXTRA_RESULT_TH_EXERCISE_ID, so a listener registered with those
                        // constants receives the id. The result is set before popping, so it is
                        // already pending when the previous screen comes back.
                        setFragmentResult(
                            "extraRequestKeyThExerciseAnalogSelected", bundleOf(
                                "resultThExerciseId" to it.thExerciseId
                            )
                        )
                        findNavController().popBackStack()
                    }

                    is Command.ShowMessage -> toast(it.msg)

                    Command.LaunchGalleryPhotoPicker -> {
                        // The picker launches only when checkIntent accepts the intent; otherwise
                        // the command ends here with no visible effect.
                        val intent = IntentUtils.getPickPhotoIntent()
                        if (checkIntent(intent)) {
                            launchGalleryPhotoPicker.launch(intent)
                        }
                    }

                    is Command.LaunchCameraPhotoPicker -> {
                        // The camera intent is built around the path chosen by the ViewModel. This
                        // is why the camera result callback passes no data back.
                        val intent = IntentUtils.getCameraIntent(requireContext(), it.path)
                        if (checkIntent(intent)) {
                            launchCameraPhotoPicker.launch(intent)
                        }
                    }

                    is Command.NavigateToImageScreen -> navigateToThExerciseImageScreen(
                        thExerciseId = it.thExerciseId,
                        imageType = it.type,
                        position = it.num,
                        guids = it.guids
                    )

                    is Command.ShowThExImagePopupMenu -> showThExImagePopupMenu(
                        view = it.view,
                        allowMoveLeft = it.allowMoveToLeft,
                        allowMoveToRight = it.allowMoveToRight,
                    )

                    is Command.ShowDeleteDialog -> uiHelper.showDeleteDialog(it.descriptions) {
                        // Confirming the deletion only notifies the ViewModel. The dialog's text
                        // comes from the command's descriptions.
                        viewModel.onDeleteInDialogSubmitted()
                    }

                    is Command.ShowPickSingleParamDialog -> showPickSingleParamDialog(
                        titleResId = it.title,
                        items = it.items,
                        checkedItem = it.checkedPos,
                    )

                    is Command.ShowPickMultiParamsDialog -> showPickMultiParamsDialog(
                        titleResId = it.title,
                        items = it.items,
                        checkedItems = BooleanArray(it.items.size).also { allFalses ->
                            it.checkedPositions.forEach {
                                // Turns positions into a checked array. For example, with 4 items
                                // and checkedPositions 0 and 2, the array becomes true, false,
                                // true, false. Every position must be below items.size, or this
                                // assignment throws ArrayIndexOutOfBoundsException.
                                allFalses[it] = true
                            }
                        },
                    )

                    is Command.OpenUrl -> Intent(Intent.ACTION_VIEW, Uri.parse(it.uriStr)).also {
                        // The URI string is parsed unchanged and opened through whatever app
                        // handles ACTION_VIEW for it.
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
                                actionOnStart = Int.MIN_VALUE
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
                        // The entered text goes straight to the ViewModel, which decides what to
                        // store.
                        viewModel.onCommentEntered(it)
                    }
                    is Command.ShowCustomNameDialog -> uiHelper.show1ValueBottomDialog(
                        it.text,
                        null,
                        it.title ?: "",
                        getString(R.string.thExercise_altName_hint),
                        false,
                    ) {
                        // A null title from the command is shown as an empty string. The hint
                        // always comes from thExercise_altName_hint.
                        viewModel.onCustomNameEntered(it)
                    }
                    is Command.ShowGuideDialog -> uiHelper.show1ValueBottomDialog(
                        it.text,
                        null,
                        getString(R.string.exercise_executionTechnique_title),
                        getString(R.string.exercise_executionTechnique_title),
                        true,
                    ) {
                        // The same execution-technique string is used as both the title and the
                        // hint of this dialog.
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

    /**
     * Shown when preparing the share fails. It only informs the user, and its OK button has no
     * action.
     */
    private fun showShareErrorDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.error_error2)
            .setMessage(R.string.shareThExercise_cantPrepare_error)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    /**
     * Because the dialog is not cancelable, back presses and outside touches do not close it. It
     * closes only through its Cancel button or a false from shareProgressDialogVisibleFlow. Cancel
     * notifies the ViewModel first and then dismisses the dialog.
     */
    private fun showProgressDialog() {
        progressDialog = ProgressDialog(requireContext()).apply {
            setTitle(R.string.shareThExercise_preparing_title)
            setMessage(getString(R.string.shareThExercise_preparing_msg))
            setCancelable(false)
            setButton(
                DialogInterface.BUTTON_POSITIVE,
                requireContext().getString(R.string.action_cancel)
            ) { _, _ ->
                viewModel.onProgressDialogCancelClicked()
                dismiss()
            }
            show()
        }
    }

    /**
     * Only inflates the items. Visibility and titles are applied in onPrepareMenu from
     * optionsMenuData.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thexercise, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Runs whenever the menu is prepared. Until data arrives, every item keeps its XML
        // visibility.
        optionsMenuData?.let { data ->
            menu.findItem(R.id.menu_delete).isVisible = data.deleteVisible
            menu.findItem(R.id.menu_addToFavorite).isVisible = data.addToFavoriteVisible
            menu.findItem(R.id.menu_deleteFromFavorite).isVisible = data.deleteFromFavoriteVisible
            menu.findItem(R.id.menu_stat).apply {
                isVisible = data.statVisible

                // SHOW_AS_ACTION_WITH_TEXT is always kept and combined with either NEVER or
                // ALWAYS. When hideStatButtonUnderDots is true, the stat item goes into the
                // overflow menu; otherwise it always sits in the toolbar.
                var showAsAction = MenuItem.SHOW_AS_ACTION_WITH_TEXT
                showAsAction =
                    if (data.hideStatButtonUnderDots) {
                        showAsAction or MenuItem.SHOW_AS_ACTION_NEVER
                    } else {
                        showAsAction or MenuItem.SHOW_AS_ACTION_ALWAYS
                    }

                setShowAsAction(showAsAction)
            }
            menu.findItem(R.id.menu_addOrSave).apply {
                isVisible = data.addOrSaveVisible
                // The title comes from the data, so the label follows the ViewModel rather than
                // staying at the XML title.
                title = data.addOrSaveHint
            }
            menu.findItem(R.id.menu_addToArch).isVisible = data.addToArchVisible
            menu.findItem(R.id.menu_extractFromArch).isVisible = data.extractFromArchVisible
            menu.findItem(R.id.menu_share).isVisible = data.showShareButton
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Each handled id is forwarded and reported as consumed by returning true. Any other id
        // returns false, leaving it to other menu providers or the activity.
        when (menuItem.itemId) {
            R.id.menu_addOrSave -> viewModel.onOptionsMenuAddOrSaveClicked()
            R.id.menu_addToArch -> viewModel.onOptionsMenuAddToArchClicked()
            R.id.menu_addToFavorite -> viewModel.onOptionsMenuAddToFavoriteClicked()
            R.id.menu_delete -> viewModel.onOptionsMenuDeleteClicked()
            R.id.menu_deleteFromFavorite -> viewModel.onOptionsMenuDeleteFromFavoriteClicked()
            R.id.menu_extractFromArch -> viewModel.onOptionsMenuExtractFromArchClicked()
            R.id.menu_share -> viewModel.onOptionsMenuShareClicked()
            R.id.menu_stat -> viewModel.onOptionsMenuStatClicked()
            else -> return false
        }

        return true
    }

    /**
     * Go To hands control to the ViewModel, and Cancel just closes the dialog.
     */
    private fun showThExerciseUsedErrorDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.thExercise_usingExDeleteErr_msg)
            .setPositiveButton(R.string.action_goTo) { _, _ ->
                viewModel.onUsedErrorDialogGoToClicked()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * Inside with(binding), this refers to the binding. Handlers that need the fragment therefore
     * pass this@ThExerciseFragment explicitly.
     */
    private fun setListeners() = with(binding) {
        ivEditName.setOnSafeClickListener {
            viewModel.onEditNameClicked()
        }
        tvCustomName.setOnSafeClickListener {
            viewModel.onCustomNameClicked()
        }
        ivEditImages.setOnSafeClickListener {
            viewModel.onEditImagesClicked()
        }
        btnAddImageByGallery.setOnSafeClickListener {
            viewModel.onAddImageByGalleryClicked()
        }
        btnAddImageByCamera.setOnSafeClickListener {
            viewModel.onAddImageByCameraClicked()
        }
        btnAddPhotoByGallery.setOnSafeClickListener {
            viewModel.onAddPhotoByGalleryClicked()
        }
        btnAddPhotoByCamera.setOnSafeClickListener {
            viewModel.onAddPhotoByCameraClicked()
        }
        ivPlayVideoIcon.setOnSafeClickListener {
            viewModel.onPlayVideoClicked()
        }
        tvMainMuscleWorked.setOnSafeClickListener {
            viewModel.onMainMuscleClicked()
        }
        ivClearMainMuscleWorked.setOnSafeClickListener {
            viewModel.onClearMainMuscleClicked()
        }
        tvOtherMuscles.setOnSafeClickListener {
            viewModel.onOtherMusclesClicked()
        }
        ivClearOtherMuscles.setOnSafeClickListener {
            viewModel.onClearOtherMusclesClicked()
        }
        tvMechanicsType.setOnSafeClickListener {
            viewModel.onMechanicsTypeClicked()
        }
        ivClearMechanicsType.setOnSafeClickListener {
            viewModel.onClearMechanicsTypeClicked()
        }
        tvType.setOnSafeClickListener {
            viewModel.onTypeClicked()
        }
        ivClearType.setOnSafeClickListener {
            viewModel.onClearTypeClicked()
        }
        tvEquipment.setOnSafeClickListener {
            viewModel.onEquipmentClicked()
        }
        ivClearEquipment.setOnSafeClickListener {
            viewModel.onClearEquipmentClicked()
        }
        tvForce.setOnSafeClickListener {
            viewModel.onForceClicked()
        }
        ivClearForce.setOnSafeClickListener {
            viewModel.onClearForceClicked()
        }
        tvLevel.setOnSafeClickListener {
            viewModel.onLevelClicked()
        }
        ivClearLevel.setOnSafeClickListener {
            viewModel.onClearLevelClicked()
        }
        tvGuide.setOnSafeClickListener {
            viewModel.onGuideClicked()
        }
        // Expanding is handled entirely in the view and never reaches the ViewModel.
        btnExpand.setOnSafeClickListener {
            setListenersGuideExpandClicked(this@ThExerciseFragment, it)
        }
        incPosts.btnDetails.setOnSafeClickListener {
            viewModel.onPostDetailsButtonClicked()
        }
        // Opens a color picker seeded with the current label color; the companion helper does the
        // work.
        tvVisualLabel.setOnSafeClickListener {
            setListenersVisualLabelClicked(this@ThExerciseFragment, it)
        }
        ivVisualLabelTooltip.setOnSafeClickListener {
            setListenersVisualLabelTooltipClicked(this@ThExerciseFragment, it)
        }
        // The comment view is not given a choose action here, so onChooseClicked does nothing.
        cvComment.actionListener = object : CommentView.ActionListener {
            override fun onCommentClicked() = viewModel.onCommentClicked()

            override fun onChooseClicked() = Unit

            override fun onClearClicked() = viewModel.onClearCommentClicked()
        }
    }


    /**
     * The checkedItems array is shared with the dialog and updated in place as boxes are toggled.
     * OK reports the final states to the ViewModel. Cancel discards them without any call.
     */
    private fun showPickMultiParamsDialog(
        @StringRes titleResId: Int,
        items: List<String>,
        checkedItems: BooleanArray
    ) {
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(titleResId)
            setMultiChoiceItems(items.toTypedArray(), checkedItems) { dialog, which, isChecked ->
                checkedItems[which] = isChecked
            }
            setPositiveButton(R.string.action_ok) { dialog, which ->
                viewModel.onMultiParamsPicked(checkedItems)
            }
            setNegativeButton(R.string.action_cancel, null)
            show()
        }
    }

    /**
     * With the default of -1, no item is preselected. There is no OK button: tapping an item
     * reports its index at once and closes the dialog, while Cancel closes it without any call.
     */
    private fun showPickSingleParamDialog(
        @StringRes titleResId: Int,
        items: List<String>,
        checkedItem: Int = -1
    ) {
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(titleResId)
            setNegativeButton(R.string.action_cancel, null)
            setSingleChoiceItems(items.toTypedArray(), checkedItem) { dialog, which ->
                viewModel.onSingleParamPicked(which)
                dialog.dismiss()
            }
            show()
        }
    }

    /**
     * This adapter is built with false, while the replaced-images and photos adapters pass true.
     */
    private fun initInnerImagesSection() {
        innerImagesAdapter = ThExImageAdapter(false).apply {
            actionListener = object : ThExImageAdapter.ActionListener {
                override fun onImageClicked(thExImage: ThExImage) {
                    viewModel.onImageClicked(thExImage)
                }

                override fun onMoreButtonClicked(view: View, thExImage: ThExImage) {
                }
            }
        }
        binding.rvInnerImages.adapter = innerImagesAdapter
    }

    /**
     * Maps the ViewModel's image type to the image screen's own constant. Since the when is an
     * expression, adding an ImageType value will not compile until it is mapped here. A null guids
     * list is passed as a null array.
     */
    private fun navigateToThExerciseImageScreen(
        thExerciseId: Long,
        imageType: ThExerciseViewModel.ImageType,
        position: Int, guids: List<String>? = null
    ) {
        val ivtNum = when (imageType) {
            ThExerciseViewModel.ImageType.TYPE_INNER_IMAGES -> ThExerciseImageFragment.TYPE_INNER_IMAGES
            ThExerciseViewModel.ImageType.TYPE_REPLACED_IMAGES -> ThExerciseImageFragment.TYPE_REPLACED_IMAGES
            ThExerciseViewModel.ImageType.TYPE_PHOTO -> ThExerciseImageFragment.TYPE_PHOTO
        }
        val direction =
            ThExerciseFragmentDirections.actionThExerciseFragmentToThExerciseImageFragment(
                thExerciseId, guids?.toTypedArray(), ivtNum, position
            )
        findNavController().navigateSafe(direction)
    }

    /**
     * Unlike inner images, replaced images also forward their More button together with the
     * clicked view.
     */
    private fun initReplacedImagesSection() {
        replacedImagesAdapter = ThExImageAdapter(true).apply {
            actionListener = object : ThExImageAdapter.ActionListener {
                override fun onImageClicked(thExImage: ThExImage) {
                    viewModel.onReplacedImageClicked(thExImage)
                }

                override fun onMoreButtonClicked(view: View, thExImage: ThExImage) {
                    viewModel.onReplacedImageMoreButtonClicked(view, thExImage)
                }

            }
        }
        binding.rvReplacedImages.adapter = replacedImagesAdapter
    }

    /**
     * The menu is anchored to the given view and aligned to the right. Move items are hidden when
     * that move is not allowed. The callbacks carry no image, so the ViewModel decides which image
     * they act on. Unknown ids return false.
     */
    private fun showThExImagePopupMenu(view: View, allowMoveLeft: Boolean, allowMoveToRight: Boolean) {
        val popupMenu = PopupMenu(requireContext(), view, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_image)
        popupMenu.menu.findItem(R.id.menu_moveLeft).isVisible = allowMoveLeft
        popupMenu.menu.findItem(R.id.menu_moveRight).isVisible = allowMoveToRight
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_delete -> viewModel.onPopupMenuDeleteClicked()
                R.id.menu_moveLeft -> viewModel.onPopupMenuMoveLeftClicked()
                R.id.menu_moveRight -> viewModel.onPopupMenuMoveRightClicked()
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        popupMenu.show()
    }

    /**
     * Set up like the replaced-images adapter, but taps and More clicks go to the photo handlers.
     */
    private fun initPhotosSection() {
        photosAdapter = ThExImageAdapter(true).apply {
            actionListener = object : ThExImageAdapter.ActionListener {
                override fun onImageClicked(thExImage: ThExImage) {
                    viewModel.onPhotoClicked(thExImage)
                }

                override fun onMoreButtonClicked(view: View, thExImage: ThExImage) {
                    viewModel.onPhotoMoreButtonClicked(view, thExImage)
                }
            }
        }
        binding.rvPhotos.adapter = photosAdapter
    }

    /**
     * A null clickedPostId is sent as -1L, since this directions call is given a non-null Long.
     * The entity type is always ENTITY_TYPE_EXERCISE.
     */
    private fun navigateToPostsFragment(
        thExerciseId: Long,
        clickedPostId: Long? = null,
        showInfoButton: Boolean,
        locked: Boolean
    ) {
        val direction = ThExerciseFragmentDirections.actionThExerciseFragmentToPostsFragment(
            ENTITY_TYPE_EXERCISE,
            thExerciseId,
            clickedPostId ?: -1L,
            showInfoButton,
            locked
        )
        findNavController().navigateSafe(direction)
    }

    /**
     * Navigates from this screen to another instance of the same screen, with its own exercise id
     * and selection mode.
     */
    private fun navigateToThExerciseScreen(thExerciseId: Long, selectionMode:Boolean) {
        val direction = ThExerciseFragmentDirections.actionThExerciseFragmentToThExerciseFragment(
            thExerciseId, selectionMode
        )
        findNavController().navigateSafe(direction)
    }

    /**
     * Username and comment are taken from the same language branch, so a row never mixes the two
     * languages.
     */
    private fun getPostView(postItem: PostItem): View {
        val username: String?
        val comment: String?
        // Language type 3 shows the post's alternative (En) texts
        if (postItem.currentLangType == POST_LANG_ENGLISH_NOW) {
            username = postItem.post.usernameEn
            comment = postItem.post.commentEn
        } else {
            username = postItem.post.username
            comment = postItem.post.comment
        }

        return ItemPostShortBinding.inflate(layoutInflater).apply {
            // The abbreviation is computed from the chosen username, so it also follows the
            // language switch.
            tvNameAbbr.text = MyLib.getNameAbbr(username)
            tvUsername.text = username
            tvComment.text = comment

            // The like count is hidden by default and shown only when upAmount is above 0. For
            // example, 0 keeps it gone, while 5 shows the text 5.
            tvLikeAmount.visibility = View.GONE
            if (postItem.post.upAmount > 0) {
                tvLikeAmount.visibility = View.VISIBLE
                tvLikeAmount.text = postItem.post.upAmount.toString()
            }
        }.root
    }

    /**
     * Both a row tap and a More tap forward the row's own AnalogItem; the More tap also passes the
     * button itself. The More button is visible only when showMoreButton is true.
     */
    private fun getThExView(analogItem: ThExerciseViewModel.AnalogItem): View {
        return ItemThexerciseAnalogBinding.inflate(layoutInflater).apply {
            root.setOnSafeClickListener {
                viewModel.onAnalogClicked(analogItem)
            }
            ibMore.setOnSafeClickListener {
                viewModel.onAnalogMoreButtonClicked(it, analogItem)
            }
            ivImage.setImageDrawable(analogItem.image)
            tvName.text = analogItem.text
            tvInfo.text = analogItem.info

            ivIsFavorite.isVisible = analogItem.favorite

            ibMore.isVisible = analogItem.showMoreButton
        }.root
    }

    /**
     * Only replaceWithIt is handled. The callback carries no analog, so the ViewModel decides
     * which one is replaced. Other ids return false.
     */
    private fun showAnalogPopupMenu(v: View) {
        val popupMenu = PopupMenu(requireContext(), v, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_thexercise_analog)
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_replaceWithIt ->
                    viewModel.onAnalogPopupMenuReplaceClicked()
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        popupMenu.show()
    }

    /**
     * Don't remind notifies the ViewModel, while OK only closes the dialog.
     */
    private fun showQuickViewHintDialog() {
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.thExercise_quickViewHint_title)
            setMessage(R.string.thExercise_quickViewHint_msg)
            setNegativeButton(R.string.action_gotItDontRemind) { dialog, which ->
                viewModel.onQuickViewDialogNotRemindClicked()
            }
            setPositiveButton(R.string.action_ok, null)
            show()
        }
    }

    /**
     * Formats the share text from the exercise name and the deeplink, then offers it through a
     * system chooser. When checkIntent rejects the send intent, nothing is shown.
     */
    private fun showShareDeeplinkDialog(thExerciseName: String?, deeplink: String) {
        val msg = getString(R.string.shareThExercise_importByLink_msg, thExerciseName, deeplink)
        val sendIntent = IntentUtils.getSendMsgIntent(msg)
        if (checkIntent(sendIntent)) {
            startActivity(
                Intent.createChooser(
                    sendIntent,
                    getString(R.string.shareThExercise_chooserDialog_title)
                )
            )
        }
    }

  /**
   * These constants equal the literal keys used for the analog-selection fragment result in the
   * command observer.
   */
  companion object {
    const val EXTRA_REQUEST_KEY_TH_EXERCISE_ANALOG_SELECTED = "extraRequestKeyThExerciseAnalogSelected"
    const val EXTRA_RESULT_TH_EXERCISE_ID = "resultThExerciseId"

        /**
         * Companion functions are declared inside the class, so through the passed fragment they
         * can reach its private binding and tooltipManager.
         */
        private fun setListenersOtherMusclesClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onOtherMusclesClicked()
        }

        private fun setListenersClearOtherMusclesClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onClearOtherMusclesClicked()
        }

        private fun setListenersMechanicsTypeClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onMechanicsTypeClicked()
        }

        private fun setListenersClearMechanicsTypeClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onClearMechanicsTypeClicked()
        }

        private fun setListenersTypeClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onTypeClicked()
        }

        private fun setListenersClearTypeClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onClearTypeClicked()
        }

        private fun setListenersEquipmentClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onEquipmentClicked()
        }

        private fun setListenersClearEquipmentClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onClearEquipmentClicked()
        }

        private fun setListenersForceClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onForceClicked()
        }

        private fun setListenersClearForceClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onClearForceClicked()
        }

        private fun setListenersLevelClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onLevelClicked()
        }

        private fun setListenersClearLevelClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onClearLevelClicked()
        }

        private fun setListenersGuideClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onGuideClicked()
        }

        /**
         * Raising maxLines to Int.MAX_VALUE shows the whole guide, and the clicked button hides
         * itself. Later guide emissions do not restore the line limit.
         */
        private fun setListenersGuideExpandClicked(fragment: ThExerciseFragment, view: View) {
            fragment.binding.tvGuide.maxLines = Int.MAX_VALUE
            view.visibility = View.GONE
        }

        private fun setListenersPostDetailsButtonClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onPostDetailsButtonClicked()
        }

        /**
         * Seeds the picker with the current label color, or white when no label is set. The dialog
         * receives a ThExerciseVisualLabelColorListener built for this fragment. It is shown on
         * the activity's fragment manager under the tag dlg1, not on this fragment's child
         * manager.
         */
        private fun setListenersVisualLabelClicked(fragment: ThExerciseFragment, view: View) {
            val listener = ThExerciseVisualLabelColorListener(fragment)
            val initialColor = fragment.viewModel.visualLabelFlow.value ?: Color.WHITE
            PickColorFragment.newInstance(initialColor, listener)
                .show(fragment.requireActivity().supportFragmentManager, "dlg1")
        }

        /**
         * The tooltip is anchored to the clicked icon.
         */
        private fun setListenersVisualLabelTooltipClicked(fragment: ThExerciseFragment, view: View) {
            fragment.tooltipManager.showCommonTooltip(
                view, R.string.thExercise_visualLabel_tooltip, "workout_visualLabel"
            )
        }
  }
}
