/*
 * Binds the header row for photos grouped by pose. It shows the pose name, or a "not set" message
 * when the group has no pose.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphotos

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ItemBparamTitleByParamBinding
import com.torlaria.gymup.feature.bphoto.domain.TitleBPoseItem

internal class TitleBPoseHolder(
    val binding: ItemBparamTitleByParamBinding,
) : RecyclerView.ViewHolder(binding.root) {
    private val context = binding.root.context

    fun bindView(titleItem: TitleBPoseItem) {
        with(binding) {
            tvTitle.text = titleItem.thBPose?.name ?: context.getString(R.string.msg_notSet)
            // The add button appears only for a real pose.
            ibAdd.isVisible = titleItem.thBPose != null
        }
    }
}
