/*
 * Binds a section header for photos grouped by pose. It shows the pose name, or a "not set"
 * message when there is no pose.
 */
package com.torlaria.gymup.bphoto.presentation.bphotos

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.bphoto.domain.TitleBPoseItem
import com.torlaria.gymup.databinding.ItemBparamTitleByParamBinding

class TitleBPoseHolder(val binding: ItemBparamTitleByParamBinding) :
    RecyclerView.ViewHolder(binding.root) {
    private val context = binding.root.context

    fun bindView(titleItem: TitleBPoseItem) {
        with(binding) {
            tvTitle.text = titleItem.thBPose?.name ?: context.getString(R.string.msg_notSet)
            // The add button appears only under a real pose, so the "not set" group has none.
            ibAdd.isVisible = titleItem.thBPose != null
        }
    }
}
