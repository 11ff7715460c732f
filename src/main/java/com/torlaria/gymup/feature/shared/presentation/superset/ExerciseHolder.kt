/*
 * Binds one exercise row of a superset list and shows drag state on it. bindView sets the
 * selection background and shows or hides the sets text. It loads the thumbnail and name through
 * ThExerciseRepo by thExerciseId, falling back to a placeholder and an error text if none is
 * found. It sets the thumbnail border from BorderSettings and builds a strategy line from the
 * one-rep max and rule. While the row is dragged or swiped, onItemSelected and onItemClear replace
 * the background.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperViewHolder
import com.torlaria.gymup.appcore.ui.model.BorderSettings
import com.torlaria.gymup.appcore.ui.model.getBorderColor
import com.torlaria.gymup.appcore.ui.model.getBorderWidth
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.databinding.ItemExerciseInSupersetBinding
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.presentation.BaseExerciseItem
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo

class ExerciseHolder(
    val binding: ItemExerciseInSupersetBinding,
    private val thExerciseRepo: ThExerciseRepo,
    private val borderSettings: BorderSettings,
    private val entityResHelper: EntityResHelper,
) : RecyclerView.ViewHolder(binding.root), ItemTouchHelperViewHolder {

    /**
     * @param setsStr описание подходов, может быть null (для программ)
     */
    fun bindView(baseExerciseItem: BaseExerciseItem, setsStr: String?) {
        with(binding) {
            root.setBackgroundColorBySelected(baseExerciseItem.selected)

            // Hidden first so a recycled row bound with a null setsStr does not keep the previous
            // row's sets text.
            tvSets.visibility = View.GONE
            setsStr?.let {
                tvSets.visibility = View.VISIBLE
                tvSets.text = it
            }

            // установить превью упражнения

            val baseExercise = baseExerciseItem.baseExercise
            // The lookup can return null; that case gets the no-image drawable and the error
            // string instead of a name.
            val thExercise = thExerciseRepo.getThExercise(baseExercise.thExerciseId)
            if (thExercise != null) {
                // The name gets a dot marker built by MyLib.getDotVal from the exercise's color
                // number.
                ivImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
                tvName.text = MyLib.getDotVal(
                    dotNumber = baseExercise.color,
                    str = thExercise.bestName
                )
            } else {
                ivImage.setImageResource(R.drawable.ic_no_image)
                tvName.setText(R.string.exercise_noStraight_error)
            }
            // This is null when the lookup failed, and the border helpers receive that null.
            val color = thExercise?.color
            ivImage.borderColor = borderSettings.getBorderColor(color)
            ivImage.borderWidth = borderSettings.getBorderWidth(color)

            // установить данные по стратегии

            var strategyInfoStr = ""
            if (baseExercise.oneRepMaxKg != null)
                strategyInfoStr += entityResHelper.getOneRepMaxSmart(baseExercise)

            if (baseExercise.rule != null) {
                if (strategyInfoStr != "")
                    strategyInfoStr += " • "
                strategyInfoStr += baseExercise.rule
            }
            // With neither a one-rep max nor a rule, the string stays empty and the whole strategy
            // line is hidden.
            if (strategyInfoStr == "")
                tvStrategy.visibility = View.GONE
            else {
                tvStrategy.visibility = View.VISIBLE
                tvStrategy.text = strategyInfoStr
            }
        }
    }

    /**
     * Called when the [ItemTouchHelper] first registers an item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    override fun onItemSelected() {
        // A plain gray background marks the row being dragged or swiped.
        binding.root.setBackgroundColor(Color.GRAY)
    }

    /**
     * Called when the [ItemTouchHelper] has completed the move or swipe, and the active item
     * state should be cleared.
     */
    override fun onItemClear() {
        // This sets transparent and does not restore the selection color from bindView; that color
        // comes back only when the row is bound again.
        binding.root.setBackgroundColor(Color.TRANSPARENT)
    }

}
