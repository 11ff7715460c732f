/*
 * Binds one ThExImage into its item view. A GIF is loaded by Glide from its file path; otherwise
 * the stored thumbnail bitmap is shown, or a placeholder if there is none. The more button is
 * shown or hidden by the adapter's setting.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ItemTheximageBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExImage
import com.torlaria.gymup.feature.thexercise.domain.isGif
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class ThExImageHolder(
    val binding: ItemTheximageBinding,
    private val showMoreButton: Boolean
) :
    RecyclerView.ViewHolder(binding.root) {

    fun bindView(thExImage: ThExImage) {
        val b = binding
        // Cancels any Glide load left over from the item this recycled holder showed before, so a
        // late GIF cannot land on top of the new image.
        Glide.with(b.ivPhoto).clear(b.ivPhoto)

        if (thExImage.isGif()) {
            Glide.with(b.ivPhoto)
                .load(thExImage.originSdPath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(b.ivPhoto)
        } else if (thExImage.thumbBitmap != null) {
            b.ivPhoto.setImageBitmap(thExImage.thumbBitmap)
        } else {
            b.ivPhoto.setImageResource(R.drawable.ic_no_image)
        }

        b.ivMore.visibility = if (showMoreButton) View.VISIBLE else View.GONE
    }
}
