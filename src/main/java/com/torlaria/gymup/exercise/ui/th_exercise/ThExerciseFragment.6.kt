/*
 * Fills an exercise info screen's replaced-image, photo and video sections from thExercise. The
 * image and photo sections each build a new editable ThExImageAdapter. Its listener changes
 * thExercise and then brings the list in line with it. Replaced-image actions turn the zero-based
 * adapter position into a one-based image index and rebuild the whole section. Photo actions
 * change thExPhotos and the adapter's items at the same index and notify the adapter. thExercise
 * is lateinit, so it must be set before any fill method runs.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import androidx.core.view.isVisible
import java.util.Collections
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentThexInfoBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.image.ThExImage
import com.torlaria.gymup.exercise.ui.th_exercise.adapter.ThExImageAdapter
import com.torlaria.gymup.exercise.ui.th_exercise.adapter.ThExImageHolder

class ThExerciseFragment : MyFragment() {

    private lateinit var binding: FragmentThexInfoBinding

    companion object {
        /**
         * Passed as the image type when opening the image screen from the replaced-images list;
         * TYPE_PHOTOS is passed from the photos list.
         */
        const val TYPE_REPLACED_IMAGES = 2
        const val TYPE_PHOTOS = 3
    }

    //region Data
    lateinit var thExercise: ThExercise
    /**
     * A copy of thExercise.replacedImages, cleared and refilled on every rebuild.
     */
    private val replacedImages = mutableListOf<ThExImage>()
    //endregion

    private fun fillReplacedImagesSection() {
        // Every control starts hidden, so each rebuild sets visibility from the current state
        // alone.
        binding.incImages.rvReplacedImages.isVisible = false
        binding.incImages.btnAddGalleryPhoto.isVisible = false
        binding.incImages.btnAddCameraPhoto.isVisible = false

        if (binding.incImages.ivEditImages.isVisible) {
            binding.incImages.llReplacedImages.isVisible = false
            return // section stays hidden while the edit icon is shown
        }
        binding.incImages.llReplacedImages.isVisible = true

        replacedImages.clear()
        replacedImages.addAll(thExercise.replacedImages)
        if (replacedImages.size > 0) {
            binding.incImages.rvReplacedImages.isVisible = true
        }
        // The add buttons appear only below four images: with three they show, with four they stay
        // hidden.
        if (replacedImages.size < 4) {
            binding.incImages.btnAddGalleryPhoto.isVisible = true
            binding.incImages.btnAddCameraPhoto.isVisible = true
        }
        val adapter = ThExImageAdapter()
        adapter.setEditable(true)
        adapter.setActionListener(object : ThExImageHolder.ActionListener {
            override fun onImageClicked(position: Int) {
                // The adapter position is zero-based and the image index is one-based, so position
                // 0 opens image 1.
                navigateToThExerciseImageScreen(
                    thExercise.id, TYPE_REPLACED_IMAGES, position + 1
                )
            }

            override fun onDeleteClicked(position: Int) {
                act.showDeleteDialog {
                    // Deletion runs inside the lambda given to showDeleteDialog, and the section
                    // is then rebuilt from the updated exercise.
                    thExercise.deleteCustomImageFromSdSmart(position + 1)
                    fillReplacedImagesSection()
                }
            }

            override fun onMoveLeftClicked(position: Int) {
                // In one-based terms this swaps an image with the one before it: position 2 swaps
                // images 3 and 2.
                thExercise.swapCustomImages(position + 1, position)
                fillReplacedImagesSection()
            }

            override fun onMoveRightClicked(position: Int) {
                // Position 0 swaps images 1 and 2.
                thExercise.swapCustomImages(position + 1, position + 2)
                fillReplacedImagesSection()
            }
        })
        binding.incImages.rvReplacedImages.adapter = adapter
        adapter.addAll(replacedImages)
    }

    private fun fillPhotosSection() {
        binding.incImages.rvPhotos.isVisible = false
        binding.incImages.btnAddGalleryPhoto2.isVisible = false
        binding.incImages.btnAddCameraPhoto2.isVisible = false
        // With no photos the list stays hidden and only the add buttons are shown.
        if (thExercise.thExPhotos.size == 0) {
            binding.incImages.btnAddGalleryPhoto2.isVisible = true
            binding.incImages.btnAddCameraPhoto2.isVisible = true
            return
        }

        binding.incImages.rvPhotos.isVisible = true
        val photosAdapter = ThExImageAdapter()
        photosAdapter.setEditable(true)
        photosAdapter.setActionListener(object : ThExImageHolder.ActionListener {
            override fun onImageClicked(position: Int) {
                // The guids are read at click time, so they reflect any reordering or deletion
                // made since the list was built.
                val guids = thExercise.thExPhotos.map { it.guid }
                navigateToThExerciseImageScreen(
                    thExercise.id, TYPE_PHOTOS, position + 1, guids
                )
            }

            override fun onDeleteClicked(position: Int) {
                // Photos use the zero-based position directly, and the model and the adapter items
                // lose the same index so that they stay aligned.
                thExercise.thExPhotos.removeAt(position)
                photosAdapter.items.removeAt(position)
                photosAdapter.notifyDataSetChanged()
            }

            override fun onMoveLeftClicked(position: Int) {
                // The model, the adapter items and the notification all use the same pair, which
                // keeps them in step without a rebuild.
                thExercise.swapPhotos(position, position - 1)
                Collections.swap(photosAdapter.items, position, position - 1)
                photosAdapter.notifyItemMoved(position, position - 1)
            }

            override fun onMoveRightClicked(position: Int) {
                thExercise.swapPhotos(position, position + 1)
                Collections.swap(photosAdapter.items, position, position + 1)
                photosAdapter.notifyItemMoved(position, position + 1)
            }
        })
        binding.incImages.rvPhotos.adapter = photosAdapter
        thExercise.thExPhotos.forEach {
            // Each photo becomes a ThExImage in thExPhotos order, so an adapter position equals
            // the photo's list index.
            photosAdapter.add(ThExImage(it.thumb, it.existOriginPath))
        }
        binding.incImages.btnAddGalleryPhoto2.isVisible = true
        binding.incImages.btnAddCameraPhoto2.isVisible = true
    }

    private fun fillVideoSection() {
        binding.llVideo.isVisible = false

        // The video section is shown only when videoUrl is non-null.
        if (thExercise.videoUrl != null) {
            binding.llVideo.isVisible = true
            binding.ivPlayVideoIcon.setImageBitmap(
                thExercise.getInnerThumbFromAssets(1)
            )
        }
    }
}
