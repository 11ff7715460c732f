/*
 * Fills one reused RecyclerView row from a BPhoto, showing its selection marker, thumbnail,
 * readable date, and pose and comment labels only when present.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphotos

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.databinding.ItemBphotoBinding
import com.torlaria.gymup.feature.bphoto.domain.BPhoto

class BPhotoHolder(
    val binding: ItemBphotoBinding
): RecyclerView.ViewHolder(binding.root) {
    private val context: Context = binding.root.context

    fun bindView(bPhoto: BPhoto) {
        binding.ivSelectedIndicator.visibility = if (bPhoto.selected) View.VISIBLE else View.GONE

        // The cache call runs first so the next line reads the thumbnail after it.
        bPhoto.cacheThumbnailBitmapIfNecessary()
        binding.ivPhoto.setImageBitmap(bPhoto.cachedThumbnail)

        binding.tvTitle.text = bPhoto.fixDateTime.toHumanDate(context)

        // Hidden before the check because recycled rows keep earlier state, so a pose from a
        // previous photo would otherwise stay visible.
        binding.tvPose.visibility = View.GONE
        val poseName = bPhoto.thBPoseName
        if (poseName != null) {
            binding.tvPose.visibility = View.VISIBLE
            binding.tvPose.text = poseName
        }

        binding.tvComment.visibility = View.GONE
        val comment = bPhoto.comment
        // A null or empty comment leaves the label hidden.
        if (comment != null && comment.isNotEmpty()) {
            binding.tvComment.visibility = View.VISIBLE
            binding.tvComment.text = bPhoto.comment
        }
    }
}
