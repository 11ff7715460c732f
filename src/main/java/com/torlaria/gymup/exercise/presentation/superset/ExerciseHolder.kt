/*
 * Renders one exercise row in a superset list. The row background follows the item's selection,
 * the optional sets text is shown or hidden, and the thumbnail and name come from the linked th
 * exercise, with a fallback image and error text when it is missing. The image border comes from
 * that exercise's color, and a strategy line joins the one-rep max and the rule. During drag the
 * row turns gray, and it turns transparent when the drag is cleared.
 */
package com.torlaria.gymup.exercise.presentation.superset

import android.graphics.Color
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.presentation.BorderSettings
import com.torlaria.gymup.common.presentation.base.touch_helper.ItemTouchHelperViewHolder
import com.torlaria.gymup.common.presentation.getBorderColor
import com.torlaria.gymup.common.presentation.getBorderWidth
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemExerciseInSupersetBinding
import com.torlaria.gymup.exercise.domain.getOneRepMaxSmart
import com.torlaria.gymup.exercise.presentation.BaseExerciseItem
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName

class ExerciseHolder(
    val binding: ItemExerciseInSupersetBinding,
    private val localeRepo: LocaleRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val borderSettings: BorderSettings
) : RecyclerView.ViewHolder(binding.root), ItemTouchHelperViewHolder {

    /**
     * Called on every bind. All views are reset here because recycled holders keep values from
     * earlier items.
     */
    fun bindView(baseExerciseItem: BaseExerciseItem, setsStr: String?) {
        binding.root.setBackgroundColorBySelected(baseExerciseItem.selected)
        // A null setsStr hides the view but leaves its old text in place. The text is only written
        // when a value is given.
        binding.tvSets.isVisible = setsStr != null
        setsStr?.let { binding.tvSets.text = it }
        val baseExercise = baseExerciseItem.baseExercise

        val thExercise = thExerciseRepo.getThExercise(baseExercise.thExerciseId)

        if (thExercise != null) {
            binding.ivImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
            binding.tvName.text = MyLib.getDotVal(baseExercise.color, thExercise.getBestName())
        } else {
            binding.ivImage.setImageResource(R.drawable.ic_no_image)
            binding.tvName.setText(R.string.exercise_noStraight_error)
        }
        // With no th exercise, null is passed as the color, so the border settings decide the
        // border for a missing exercise.
        binding.ivImage.setBorderColor(borderSettings.getBorderColor(thExercise?.color))
        binding.ivImage.setBorderWidth(borderSettings.getBorderWidth(thExercise?.color))

        var str = ""
        if (baseExercise.oneRepMaxKg != null) {
            str += getOneRepMaxSmart(baseExercise, binding.root.resources, localeRepo.metricSystem)
        }
        // The separator is added only when the one-rep-max text already exists. If that text is A
        // and the rule is B, the result is "A • B". With only a rule, the result is just "B".
        baseExercise.rule?.let { str += "${if (str == "") "" else " • "}$it" }
        // An empty string means neither value was set, so the whole strategy view is hidden.
        if (str == "") {
            binding.tvStrategy.isVisible = false
        } else {
            binding.tvStrategy.isVisible = true
            binding.tvStrategy.text = str
        }
    }

    override fun onItemSelected() {
        binding.root.setBackgroundColor(Color.GRAY)
    }

    /**
     * Sets the background to transparent whatever the selection state. The selected background
     * comes back only on the next bindView.
     */
    override fun onItemClear() {
        binding.root.setBackgroundColor(Color.TRANSPARENT)
    }
}
