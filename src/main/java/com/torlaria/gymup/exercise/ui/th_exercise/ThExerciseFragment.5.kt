/*
 * Fills an exercise info screen from `thExercise`, showing or hiding name and image views
 * depending on whether the exercise was added by the user. `binding` and `thExercise` are
 * lateinit, so both must be assigned before any fill method runs. Each fill method first hides its
 * whole section and then reveals only the parts that apply. Built-in thumbnails become a read-only
 * image list, and tapping one opens the image screen with a 1-based index.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.graphics.Bitmap
import android.view.View
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThexInfoBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.image.ThExImage
import com.torlaria.gymup.exercise.ui.th_exercise.adapter.ThExImageAdapter
import com.torlaria.gymup.exercise.ui.th_exercise.adapter.ThExImageHolder

class ThExerciseFragment : MyFragment() {
    /**
     * When true, a basic exercise shows the alternative-name section even if its custom name is
     * null.
     */
    private var forceCustomNameShowing: Boolean = false
    private lateinit var binding: FragmentThexInfoBinding
    /**
     * Reused on every refill; it is cleared before new thumbnails are added, so repeated fills
     * don't accumulate duplicates.
     */
    private val innerImages = mutableListOf<ThExImage>()

    private lateinit var thExercise: ThExercise

    private fun fillNamesSection() {
        // The name field starts unfocusable; only the custom-exercise branch re-enables touch
        // focus, so a basic exercise's alternative name stays read-only.
        binding.incNames.etCustomName.isFocusable = false

        // hide controls
        binding.incNames.llInnerNameSection.visibility = View.GONE
        // Everything is hidden up front so that a refill never leaves a section visible from an
        // earlier state.
        binding.incNames.viNamesDivider.visibility = View.GONE
        binding.incNames.llCustomNameSection.visibility = View.GONE


        if (thExercise.isAddedByUser) { // custom exercise
            binding.incNames.llCustomNameSection.visibility = View.VISIBLE
            binding.incNames.tvCustomNameTitle.setText(R.string.thExercise_nameRequired_title)
            binding.incNames.etCustomName.setText(thExercise.customName)

            // An id of -1 marks an exercise that is not saved yet. A non-empty `nameForAdding`
            // argument replaces the custom name, while a null or empty one keeps it.
            if (thExercise.id == -1L) {
                // set exercise name from the navigation arguments
                getArgs().nameForAdding?.let {
                    if (it.isNotEmpty()) binding.incNames.etCustomName.setText( getArgs().nameForAdding )
                }
            }

            binding.incNames.etCustomName.isFocusableInTouchMode = true
        } else { // basic exercise
            binding.incNames.llInnerNameSection.visibility = View.VISIBLE
            binding.incNames.tvInnerName.text = thExercise.innerName

            // setup custom name section
            if (thExercise.customName != null || forceCustomNameShowing) {
                binding.incNames.viNamesDivider.visibility = View.VISIBLE
                binding.incNames.llCustomNameSection.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the icon's space, so the layout doesn't shift.
                binding.incNames.ivEditName.visibility = View.INVISIBLE
                binding.incNames.tvCustomNameTitle.setText(R.string.thExercise_altName_title)
                binding.incNames.etCustomName.setText(thExercise.customName)
            }
        }
    }

    private fun fillAllImagesSections() {
        // hide controls
        binding.incImages.llBuiltImagesSection.visibility = View.GONE
        binding.incImages.llReplacedImages.visibility = View.GONE
        binding.incImages.llPhotosSection.visibility = View.GONE

        if (thExercise.isAddedByUser) {
            // custom exercise
            binding.incImages.llPhotosSection.visibility = View.VISIBLE
            fillPhotosSection()
        } else {
            // basic exercise
            binding.incImages.llBuiltImagesSection.visibility = View.VISIBLE
            binding.incImages.llReplacedImages.visibility = View.VISIBLE
            fillInnerImagesSection()
            fillReplacedImagesSection()
        }
    }

    private fun fillInnerImagesSection() {
        binding.incImages.rvInnerImages.visibility = View.GONE
        binding.incImages.tvNoImages.visibility = View.GONE

        // The edit icon is hidden, but keeps its space, whenever replaced thumbnails exist.
        binding.incImages.ivEditImages.visibility = if (thExercise.replacedThumbsSmart.isNotEmpty())
            View.INVISIBLE
        else
            View.VISIBLE

        innerImages.clear()
        val innerThumbs: List<Bitmap> = thExercise.innerThumbsSmart
        // With no thumbnails, only the "no images" label shows, and no adapter is attached to the
        // list.
        if (innerThumbs.isEmpty()) {
            binding.incImages.tvNoImages.visibility = View.VISIBLE
            return
        }

        innerThumbs.forEach { bmp -> innerImages.add(ThExImage(bitmap = bmp)) }

        binding.incImages.rvInnerImages.visibility = View.VISIBLE
        val adapter = ThExImageAdapter()
        adapter.setEditable(false)
        adapter.setActionListener(object: ThExImageHolder.ActionListener{
            override fun onImageClicked(position: Int) {
                // Adapter positions are 0-based but the image screen takes a 1-based number, so
                // the first thumbnail (position 0) opens as num 1. Type 1 marks built-in images.
                navigateToThExerciseImageScreen(thExercise.id, 1, position + 1)
            }

            override fun onDeleteClicked(position: Int) {}
            override fun onMoveRightClicked(position: Int) {}
            override fun onMoveLeftClicked(position: Int) {}
        })
        binding.incImages.rvInnerImages.adapter = adapter
        // The adapter is attached before the items are added to it.
        adapter.addAll(innerImages)
    }

    private fun navigateToThExerciseImageScreen(thExerciseId: Long, type: Int, num: Int, thImages: List<String>? = null) {
        // Optional image names are passed as an array, or as null when none are given.
        val action = ThExerciseFragmentDirections.actionThExerciseFragmentToThExerciseImageFragment(
            thExerciseId, thImages?.toTypedArray(), type, num
        )
        this.findNavController().navigateSafe(action)
    }

}
