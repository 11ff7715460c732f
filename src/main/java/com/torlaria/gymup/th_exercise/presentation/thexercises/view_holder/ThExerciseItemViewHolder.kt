/*
 * Binds one exercise row from a ThExerciseItem, showing its name, info text, comment, thumbnail,
 * and favorite, lock and info icons; the thumbnail border comes from the BorderSettings given at
 * construction combined with the exercise's color.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises.view_holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.setTextOrHide
import com.torlaria.gymup.common.presentation.BorderSettings
import com.torlaria.gymup.common.presentation.getBorderColor
import com.torlaria.gymup.common.presentation.getBorderWidth
import com.torlaria.gymup.common.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemThexerciseBinding
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.th_exercise.presentation.thexercises.model.ThExerciseItem

class ThExerciseItemViewHolder(
    val binding: ItemThexerciseBinding,
    private val borderSettings: BorderSettings
) : RecyclerView.ViewHolder(binding.root) {
    fun bindView(thExerciseItem: ThExerciseItem) {
        // The background is set from the selected flag on every bind, so a recycled row drops an
        // old highlight.
        binding.root.setBackgroundColorBySelected(thExerciseItem.selected)
        binding.tvName.text = thExerciseItem.thExercise.getBestName()
        binding.tvInfo.text = thExerciseItem.mainInfo
        binding.tvComment.setTextOrHide(thExerciseItem.thExercise.comment)
        binding.ivImage.setImageDrawable(thExerciseItem.thumb)
        val color = thExerciseItem.thExercise.color
        // Border color and width are both computed from the same settings and color, so they
        // change together.
        binding.ivImage.setBorderColor(getBorderColor(borderSettings, color))
        binding.ivImage.setBorderWidth(getBorderWidth(borderSettings, color))
        binding.ivIsFavorite.visibility = if (thExerciseItem.thExercise.isFavorite) View.VISIBLE else View.GONE
        binding.ivLock.visibility = if (thExerciseItem.locked) View.VISIBLE else View.GONE

        // The info button shows only in selection mode.
        binding.ibInfo.visibility = if (!thExerciseItem.selectionMode) View.GONE else View.VISIBLE
    }
}
