/*
 * Draws one exercise image row. Images that isGif reports as animated are loaded from their file
 * through Glide, other images show their thumbnail bitmap or a placeholder, and the more button is
 * shown or hidden by the flag given at construction.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercise

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ItemTheximageBinding
import com.torlaria.gymup.th_exercise.domain.ThExImage
import com.torlaria.gymup.th_exercise.domain.isGif
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class ThExImageHolder(
    val binding: ItemTheximageBinding,
    private val showMoreButton: Boolean,
) : RecyclerView.ViewHolder(binding.root) {

    fun bindView(thExerciseImage: ThExImage) {
        with (binding) {
            // Clearing first cancels any Glide load started for a previous item in this recycled
            // view, so a late result cannot overwrite the image set below.
            Glide.with(ivPhoto).clear(ivPhoto)
            if (thExerciseImage.isGif()) {
                // (re)load image for showing
                Glide.with(ivPhoto)
                    .load(thExerciseImage.originSdPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(ivPhoto)
            } else {
                if (thExerciseImage.thumbBitmap != null) {
                    ivPhoto.setImageBitmap(thExerciseImage.thumbBitmap)
                } else {
                    // no thumbnail available, show placeholder
                    ivPhoto.setImageResource(R.drawable.ic_no_image)
                }
            }
            // GONE rather than INVISIBLE, so the hidden button takes up no space in the row.
            ivMore.visibility = if (showMoreButton) View.VISIBLE else View.GONE
        }
    }
}
