package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.FragmentThexerciseInfoBinding
import com.torlaria.gymup.databinding.ItemPostShortBinding
import com.torlaria.gymup.databinding.ItemThexerciseAnalogBinding
import com.torlaria.gymup.feature.post.presentation.posts.PostItem
import com.torlaria.gymup.feature.thexercise.domain.ThExImage
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Screen for one exercise. Dialogs, popup menus, navigation and image sections here report user
 * actions to the view model.
 */
class ThExerciseFragment : MyFragment(), MainActionButtonController, MenuProvider {
    private lateinit var binding: FragmentThexerciseInfoBinding

    private lateinit var replacedImagesAdapter: ThExImageAdapter
    private lateinit var photosAdapter: ThExImageAdapter
    private lateinit var innerImagesAdapter: ThExImageAdapter


    private fun showPickMultiParamsDialog(
        @StringRes titleResId: Int,
        items: List<String>,
        checkedItems: BooleanArray
    ) {
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(titleResId)
            // The caller's array is updated in place on each toggle, so the OK button hands over
            // that same array with every change the user made.
            setMultiChoiceItems(items.toTypedArray(), checkedItems) { dialog, which, isChecked ->
                checkedItems[which] = isChecked
            }
            setPositiveButton(R.string.action_ok) { dialog, which ->
                viewModel.onMultiParamsPicked(checkedItems)
            }
            // Cancel closes the dialog without calling the view model.
            setNegativeButton(R.string.action_cancel, null)
            show()
        }
    }

    /**
     * The default checkedItem of -1 opens the list with no row preselected.
     */
    private fun showPickSingleParamDialog(
        @StringRes titleResId: Int,
        items: List<String>,
        checkedItem: Int = -1
    ) {
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(titleResId)
            setNegativeButton(R.string.action_cancel, null)
            // Picking a row reports it and closes the dialog at once, so no OK button is needed.
            setSingleChoiceItems(items.toTypedArray(), checkedItem) { dialog, which ->
                viewModel.onSingleParamPicked(which)
                dialog.dismiss()
            }
            show()
        }
    }

    private fun initInnerImagesSection() {
        // This adapter is built with false, unlike the other two. Its more-button callback is left
        // empty, so only clicks on an image reach the view model.
        innerImagesAdapter = ThExImageAdapter(false).apply {
            setActionListener(object : ThExImageAdapter.ActionListener {
                override fun onImageClicked(thExImage: ThExImage) {
                    viewModel.onImageClicked(thExImage)
                }

                override fun onMoreButtonClicked(view: View, thExImage: ThExImage) {
                }
            })
        }
        binding.rvInnerImages.adapter = innerImagesAdapter
    }

    private fun navigateToThExerciseImageScreen(
        thExerciseId: Long,
        imageType: ThExerciseViewModel.ImageType,
        position: Int, guids: List<String>? = null
    ) {
        // The image screen gets the type as a number: inner images 1, replaced images 2, photo 3.
        // The when covers every enum value, so a new ImageType will not compile until it gets a
        // number here.
        val ivtNum = when (imageType) {
            ThExerciseViewModel.ImageType.TYPE_INNER_IMAGES -> 1
            ThExerciseViewModel.ImageType.TYPE_REPLACED_IMAGES -> 2
            ThExerciseViewModel.ImageType.TYPE_PHOTO -> 3
        }
        // When guids is null, a null array is passed instead of an empty one.
        val direction =
            ThExerciseFragmentDirections.actionThExerciseFragmentToThExerciseImageFragment(
                thExerciseId, guids?.toTypedArray(), ivtNum, position
            )
        findNavController().navigateSafe(direction)
    }

    private fun initReplacedImagesSection() {
        // Both taps and more-button taps on a replaced image go to the view model. The view model
        // decides whether to open a menu.
        replacedImagesAdapter = ThExImageAdapter(true).apply {
            setActionListener(object : ThExImageAdapter.ActionListener {
                override fun onImageClicked(thExImage: ThExImage) {
                    viewModel.onReplacedImageClicked(thExImage)
                }

                override fun onMoreButtonClicked(view: View, thExImage: ThExImage) {
                    viewModel.onReplacedImageMoreButtonClicked(view, thExImage)
                }

            })
        }
        binding.rvReplacedImages.adapter = replacedImagesAdapter
    }

    private fun showThExImagePopupMenu(view: View, allowMoveLeft: Boolean, allowMoveToRight: Boolean) {
        val popupMenu = PopupMenu(requireContext(), view, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_image)
        // The two flags hide the move items, so a disabled direction is never offered.
        popupMenu.menu.findItem(R.id.menu_moveLeft).isVisible = allowMoveLeft
        popupMenu.menu.findItem(R.id.menu_moveRight).isVisible = allowMoveToRight
        // Handled items return true. Any other id returns false, so the click is not reported as
        // consumed.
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

    private fun initPhotosSection() {
        photosAdapter = ThExImageAdapter(true).apply {
            setActionListener(object : ThExImageAdapter.ActionListener {
                override fun onImageClicked(thExImage: ThExImage) {
                    viewModel.onPhotoClicked(thExImage)
                }

                override fun onMoreButtonClicked(view: View, thExImage: ThExImage) {
                    viewModel.onPhotoMoreButtonClicked(view, thExImage)
                }
            })
        }
        binding.rvPhotos.adapter = photosAdapter
    }

    private fun navigateToPostsFragment(
        thExerciseId: Long,
        clickedPostId: Long? = null,
        showInfoButton: Boolean,
        locked: Boolean
    ) {
        // A missing clickedPostId is sent as -1L.
        val direction = ThExerciseFragmentDirections.actionThExerciseFragmentToPostsFragment(
            2,
            thExerciseId,
            clickedPostId ?: -1L,
            showInfoButton,
            locked
        )
        findNavController().navigateSafe(direction)
    }

    private fun navigateToThExerciseScreen(thExerciseId: Long, selectionMode:Boolean) {
        val direction = ThExerciseFragmentDirections.actionThExerciseFragmentToThExerciseFragment(
            thExerciseId, selectionMode
        )
        findNavController().navigateSafe(direction)
    }

    private fun getPostView(postItem: PostItem): View {
        val username: String
        val comment: String
        // Language type 3 shows the post's alternative (En) texts
        if (postItem.currentLangType == 3) {
            username = postItem.post.usernameEn
            comment = postItem.post.commentEn
        } else {
            username = postItem.post.username
            comment = postItem.post.comment
        }

        // Built as a standalone view. The caller must attach it to a parent.
        return ItemPostShortBinding.inflate(layoutInflater).apply {
            tvNameAbbr.text = MyLib.getNameAbbr(username)
            tvUsername.text = username
            tvComment.text = comment

            // The like count starts hidden and shows only when upAmount is above zero, so zero or
            // negative counts show nothing.
            tvLikeAmount.visibility = View.GONE
            if (postItem.post.upAmount > 0) {
                tvLikeAmount.visibility = View.VISIBLE
                tvLikeAmount.text = postItem.post.upAmount.toString()
            }
        }.root
    }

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

            // The favourite mark and the more button follow the item's flags, so they can be
            // hidden per analog.
            ivIsFavorite.isVisible = analogItem.favorite

            ibMore.isVisible = analogItem.showMoreButton
        }.root
    }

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

    private fun showQuickViewHintDialog() {
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.thExercise_quickViewHint_title)
            setMessage(R.string.thExercise_quickViewHint_msg)
            // Only "got it, don't remind" reaches the view model. OK just closes the hint, so it
            // will be shown again later.
            setNegativeButton(R.string.action_gotItDontRemind) { dialog, which ->
                viewModel.onQuickViewDialogNotRemindClicked()
            }
            setPositiveButton(R.string.action_ok, null)
            show()
        }
    }

    private fun showShareDeeplinkDialog(thExerciseName: String?, deeplink: String) {
        val msg = getString(R.string.shareThExercise_importByLink_msg, thExerciseName, deeplink)
        val sendIntent = IntentUtils.getSendMsgIntent(msg)
        // The chooser starts only when checkIntent accepts the intent. Otherwise sharing does
        // nothing and shows no message.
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
     * These handlers take the fragment as an argument and reach its members through it, not
     * through an implicit this.
     */
    companion object {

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

        private fun setListenersGuideExpandClicked(fragment: ThExerciseFragment, view: View) {
            // Lifting the line limit shows the whole guide. The clicked view is then hidden, so it
            // can't be used again.
            fragment.binding.tvGuide.maxLines = Int.MAX_VALUE
            view.visibility = View.GONE
        }

        private fun setListenersPostDetailsButtonClicked(fragment: ThExerciseFragment, view: View) {
            fragment.viewModel.onPostDetailsButtonClicked()
        }

        private fun setListenersVisualLabelClicked(fragment: ThExerciseFragment, view: View) {
            val listener = VisualLabelColorListener(fragment)
            // When no visual label is set, the color picker opens on white.
            val initialColor = fragment.viewModel.visualLabelFlow.value ?: Color.WHITE
            // The picker is shown on the activity's fragment manager under the tag "dlg1", not on
            // this fragment's child manager.
            PickColorFragment.newInstance(initialColor, listener)
                .show(fragment.requireActivity().supportFragmentManager, "dlg1")
        }

        private fun setListenersVisualLabelTooltipClicked(fragment: ThExerciseFragment, view: View) {
            // "workout_visualLabel" is the key passed to the tooltip manager with this tooltip.
            fragment.tooltipManager.showCommonTooltip(
                view, R.string.thExercise_visualLabel_tooltip, "workout_visualLabel"
            )
        }
    }
}
