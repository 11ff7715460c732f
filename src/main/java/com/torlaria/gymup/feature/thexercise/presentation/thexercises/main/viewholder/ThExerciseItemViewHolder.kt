/*
 * Binds a ThExerciseItem to an exercise row: name, info text, comment, thumbnail with a border
 * based on the exercise color, and three indicator icons. Every view is set on each bind, because
 * RecyclerView reuses holders and a skipped field would keep the previous row's value.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.appcore.ui.model.BorderSettings
import com.torlaria.gymup.appcore.ui.model.getBorderColor
import com.torlaria.gymup.appcore.ui.model.getBorderWidth
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.databinding.ItemThexerciseBinding
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.ThExerciseItem

class ThExerciseItemViewHolder(
    val binding: ItemThexerciseBinding,
    private val borderSettings: BorderSettings
) :
    RecyclerView.ViewHolder(binding.root) {

    fun bindView(thExerciseItem: ThExerciseItem) {
        binding.root.setBackgroundColorBySelected(thExerciseItem.selected)

        binding.tvName.text = thExerciseItem.thExercise.bestName
        binding.tvInfo.text = thExerciseItem.mainInfo
        binding.tvComment.setTextOrHide(thExerciseItem.thExercise.comment)
        binding.ivImage.setImageDrawable(thExerciseItem.thumb)

        // The same color feeds both border lookups in BorderSettings, so the border's color and
        // width always come from one value.
        val color = thExerciseItem.thExercise.color
        binding.ivImage.setBorderColor(borderSettings.getBorderColor(color))
        binding.ivImage.setBorderWidth(borderSettings.getBorderWidth(color))

        binding.ivIsFavorite.visibility = if (thExerciseItem.thExercise.isFavorite) View.VISIBLE else View.GONE
        binding.ivLock.visibility = if (thExerciseItem.locked) View.VISIBLE else View.GONE
        // The info button appears only while selectionMode is true and is hidden otherwise.
        binding.ibInfo.visibility = if (!thExerciseItem.selectionMode) View.GONE else View.VISIBLE
    }
}
