/*
 * Binds one pose row: its name, its image, an info line and the optional info button. Built-in
 * poses load a picture from the app assets by pose id, while poses added by the user keep the
 * placeholder.
 */
package com.torlaria.gymup.feature.thbpose.presentation.thbposes

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.core.toHumanDateOrToday
import com.torlaria.gymup.databinding.ItemThbposeBinding

class ThBPoseHolder(
    val binding: ItemThbposeBinding,
    private val showInfoButton: Boolean
) : RecyclerView.ViewHolder(binding.root) {
    private val context: Context = binding.root.context

    fun bindView(thBPoseItem: ThBPoseItem) {
        val thBPose = thBPoseItem.thBPose

        binding.tvName.text = thBPose.name ?: ""
        // The placeholder is set first because holders are reused; if the asset read inside
        // runCatching fails, the placeholder stays instead of the previous row's image.
        binding.ivPoseImage.setImageResource(R.drawable.ic_no_image)
        if (!thBPose.isAddedByUser) {
            runCatching {
                val d = context.assets.open("th_poses/${thBPose.id}.jpg").use { inputStream ->
                    Drawable.createFromStream(inputStream, null)
                }
                binding.ivPoseImage.setImageDrawable(d)
            }
        }

        // Parts are joined with " • ". A user pose with a usage time shows the user message, then
        // the date. A null or zero time adds nothing.
        val strInfo = ArrayList<String>()
        if (thBPose.isAddedByUser)
            strInfo.add(context.getString(R.string.exercise_user_msg))
        thBPose.lastUsageTime?.let {
            if (it > 0L) {
                strInfo.add(it.toHumanDateOrToday(context))
            }
        }
        binding.tvMainInfo.setTextOrHide(strInfo.joinToString(" • "))
        binding.ibInfo.visibility = if (showInfoButton) View.VISIBLE else View.GONE
    }
}
