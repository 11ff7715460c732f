package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.widget.CommentView
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.FragmentThexerciseInfoBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * This fragment only forwards user actions to the view model and shows dialogs. The visibility of
 * the menu items is driven entirely by OptionsMenuData.
 */
class ThExerciseFragment : MyFragment(), MainActionButtonController, MenuProvider {

    /**
     * This stays null until menu data is delivered, and onPrepareMenu skips all updates while it
     * is null.
     */
    private var optionsMenuData: ThExerciseViewModel.OptionsMenuData? = null
    private lateinit var binding: FragmentThexerciseInfoBinding
    private var progressDialog: ProgressDialog? = null

    private fun showShareErrorDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.error_error2)
            .setMessage(R.string.shareThExercise_cantPrepare_error)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    private fun showProgressDialog() {
        // The reference is kept in a field so the dialog can be closed from outside this method
        // once preparing ends.
        progressDialog = ProgressDialog(requireContext()).apply {
            setTitle(R.string.shareThExercise_preparing_title)
            setMessage(getString(R.string.shareThExercise_preparing_msg))
            // Back and outside taps cannot close this dialog. The Cancel button is the only way
            // out, so the view model always learns of the cancel.
            setCancelable(false)
            setButton(
                DialogInterface.BUTTON_POSITIVE,
                requireContext().getString(R.string.action_cancel)
            ) { _, _ ->
                viewModel.onProgressDialogCancelClicked()
                // The view model is notified before the dialog is dismissed.
                dismiss()
            }
            show()
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thexercise, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // While no menu data has arrived yet, the menu stays exactly as inflated and no item
        // visibility is changed.
        optionsMenuData?.let { data ->
            menu.findItem(R.id.menu_delete).isVisible = data.deleteVisible
            menu.findItem(R.id.menu_addToFavorite).isVisible = data.addToFavoriteVisible
            menu.findItem(R.id.menu_deleteFromFavorite).isVisible = data.deleteFromFavoriteVisible
            menu.findItem(R.id.menu_stat).apply {
                isVisible = data.statVisible

                // The text flag is always kept and then combined with a placement flag. With the
                // platform values (WITH_TEXT 4, ALWAYS 2, NEVER 0), this gives 4 under the dots
                // and 6 on the toolbar.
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
                // One item serves both add and save, so its title comes from the data instead of
                // the menu resource.
                title = data.addOrSaveHint
            }
            menu.findItem(R.id.menu_addToArch).isVisible = data.addToArchVisible
            menu.findItem(R.id.menu_extractFromArch).isVisible = data.extractFromArchVisible
            menu.findItem(R.id.menu_share).isVisible = data.showShareButton
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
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

        // Every listed id is forwarded to the view model and reported as consumed.
        return true
    }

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
     * Each view forwards its click to exactly one view-model handler, with no local state changed
     * here.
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
            viewModel.onCategoryClicked()
        }
        ivClearType.setOnSafeClickListener {
            viewModel.onClearCategoryClicked()
        }
        tvEquipment.setOnSafeClickListener {
            viewModel.onEquipmentClicked()
        }
        ivClearEquipment.setOnSafeClickListener {
            viewModel.onClearEquipmentClicked()
        }
        tvForce.setOnSafeClickListener {
            viewModel.onForceTypeClicked()
        }
        ivClearForce.setOnSafeClickListener {
            viewModel.onClearForceTypeClicked()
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
        btnExpand.setOnSafeClickListener {
            viewModel.onExpandClicked()
        }
        incPosts.btnDetails.setOnSafeClickListener {
            viewModel.onDetailsClicked()
        }
        tvVisualLabel.setOnSafeClickListener {
            viewModel.onVisualLabelClicked()
        }
        ivVisualLabelTooltip.setOnSafeClickListener {
            viewModel.onVisualLabelTooltipClicked()
        }
        cvComment.setActionListener(object : CommentView.ActionListener {
            override fun onCommentClicked() = viewModel.onCommentClicked()

            // Choosing is not offered from this screen, so the callback does nothing.
            override fun onChooseClicked() = Unit

            override fun onClearClicked() = viewModel.onClearCommentClicked()
        })
    }
}
