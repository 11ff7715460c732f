/*
 * A RecyclerView view holder that draws one exercise row: it sets the background from the
 * selection state, then shows either one exercise or, when the exercise has children, a numbered
 * list of child exercises under a supersets title, followed by the rest durations. bindView first
 * clears every optional label and both dynamic sections, then calls addViews once for each
 * exercise it shows. addViews adds one thumbnail to llImagesSection and one name-and-strategy view
 * to llNamesSection. The repositories are queried synchronously while binding. The holder also
 * gives drag feedback through the touch-helper callbacks and exposes the drag handle only while it
 * is visible.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.model.BorderSettings
import com.torlaria.gymup.appcore.ui.model.getBorderColor
import com.torlaria.gymup.appcore.ui.model.getBorderWidth
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperViewHolder
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemExerciseBinding
import com.torlaria.gymup.databinding.ItemExerciseImageBinding
import com.torlaria.gymup.databinding.ItemExerciseNameBinding
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo

class DExerciseHolder(
    val binding: ItemExerciseBinding,
    private val dExerciseRepo: DExerciseRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val borderSettings: BorderSettings,
    private val entityResHelper: EntityResHelper,
) : RecyclerView.ViewHolder(binding.root), ItemTouchHelperViewHolder {
    /**
     * Taken from the root view and reused for strings, inflation and dp conversion.
     */
    private val context: Context = binding.root.context

    fun bindView(
        exerciseItem: ExerciseItem,
        imageClickListener: (Long) -> Unit,
    ) {
        val b = binding
        b.root.setBackgroundColorBySelected(exerciseItem.selected)

        val exercise = exerciseItem.exercise
        // Holders are recycled, so each optional label is hidden and both sections are emptied
        // before rebinding. Without this, the previous row's images, names, hints or rest text
        // would remain.
        b.tvSetsType.isVisible = false
        b.tvRest.isVisible = false
        b.tvSupersetHint.isVisible = false
        b.tvSupersetStrategy.isVisible = false
        b.llImagesSection.removeAllViews()
        b.llNamesSection.removeAllViews()

        // A plain exercise with no thExerciseId gets no image or name rows, because addViews
        // dereferences thExerciseId with !!.
        if (!exercise.hasChild) {
            if (exercise.thExerciseId != null) {
                // -1 marks an exercise outside a superset, so it gets no number prefix and no
                // overlap margin.
                addViews(exercise, -1, imageClickListener)
            }
        } else {
            val setsTypeStr = context.getString(R.string.title_supersets)
            b.tvSetsType.isVisible = true
            b.tvSetsType.text = setsTypeStr

            val childExercises = dExerciseRepo.getChildExercises(exercise.id)
            // After the loop the counter equals the child count plus one. For example, three
            // children are numbered 1 to 3 and the counter ends at 4, so no hint is shown.
            var expositionCounter = 1
            for (childEx in childExercises) {
                addViews(childEx, expositionCounter, imageClickListener)
                expositionCounter++
            }
            // Zero children leave the counter at 1 and show the delete-empty message. Exactly one
            // child leaves it at 2 and shows the transform-to-single message.
            if (expositionCounter == 1) {
                b.tvSupersetHint.isVisible = true
                b.tvSupersetHint.setText(R.string.exercise_deleteEmptySuperset_msg)
            } else if (expositionCounter == 2) {
                b.tvSupersetHint.isVisible = true
                b.tvSupersetHint.setText(R.string.exercise_transformToSingle_msg)
            }
        }

        // rest
        val restStr = entityResHelper.getAllRestDurationsStr(exercise)
        // A null string leaves tvRest hidden by the reset above.
        if (restStr != null) {
            b.tvRest.isVisible = true
            b.tvRest.text = restStr
        }
    }

    /**
     * Both child views are inflated with attachToParent false and added explicitly at the end.
     * This throws if thExerciseId is null or the repository finds no matching entry.
     */
    private fun addViews(
        exercise: Exercise,
        expositionNum: Int, // -1 if exercise isn't part of superset
        imageClickListener: (Long) -> Unit,
    ) {
        val b = binding
        val inflater = LayoutInflater.from(context)

        // image
        val imageBinding = ItemExerciseImageBinding.inflate(inflater, b.llImagesSection, false)
        // Only the second and later superset images get a -10dp top margin, so each one overlaps
        // the image above it. Number 1 and -1 keep the default parameters.
        if (expositionNum > 1) {
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(0, MyLib.dpToPx(context, -10), 0, 0) // overlap each other
            imageBinding.root.layoutParams = layoutParams
        }
        // The lambda captures this exercise, so each image reports its own thExerciseId.
        imageBinding.ivImage.setOnSafeClickListener {
            imageClickListener.invoke(exercise.thExerciseId!!)
        }
        val thExercise = thExerciseRepo.getThExercise(exercise.thExerciseId)!!
        imageBinding.ivImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
        // Border colour and width both come from the thExercise colour through borderSettings, not
        // from the exercise's own colour.
        imageBinding.ivImage.setBorderColor(borderSettings.getBorderColor(thExercise.color))
        imageBinding.ivImage.setBorderWidth(borderSettings.getBorderWidth(thExercise.color))
        b.llImagesSection.addView(imageBinding.root)

        // name + strategy
        val exExpositionName = thExercise.bestName
        val strategyBuilder = StringBuilder()

        // 1. name
        val nameBinding = ItemExerciseNameBinding.inflate(inflater, b.llNamesSection, false)
        nameBinding.root.background = null
        // The dot uses exercise.color. Superset children are prefixed, so number 2 shows as "2. "
        // followed by bestName, while -1 adds nothing.
        nameBinding.tvName.text = MyLib.getDotVal(
            exercise.color,
            String.format(
                "%s%s",
                if (expositionNum >= 1) "$expositionNum. " else "",
                exExpositionName
            )
        )

        // 2. strategy
        if (exercise.oneRepMaxKg != null) {
            // The parts are joined with " • ". With a one-rep max and a rule you get the
            // one-rep-max text, a bullet, then the rule. With only the rule you get the rule
            // alone.
            strategyBuilder.append(entityResHelper.getOneRepMaxSmart(exercise))
        }
        if (exercise.rule != null) {
            if (strategyBuilder.isNotEmpty()) {
                strategyBuilder.append(" • ")
            }
            strategyBuilder.append(exercise.rule)
        }
        if (strategyBuilder.isNotEmpty()) {
            nameBinding.tvStrategy.text = strategyBuilder.toString()
        } else {
            // A freshly inflated name view is used on each call, so this hidden state never needs
            // undoing.
            nameBinding.tvStrategy.isVisible = false
        }

        b.llNamesSection.addView(nameBinding.root)
    }

    // ItemTouchHelperViewHolder
    override fun onItemSelected() {
        // Gray marks the row while it is being dragged.
        binding.root.setBackgroundColor(Color.GRAY)
    }

    override fun onItemClear() {
        // Fully transparent, so the selection colour from bindView returns only on the next bind.
        binding.root.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Returns null when the handle is not visible, so callers can skip starting a drag.
     */
    val dragView: ImageView?
        get() = if (binding.ivDrag.visibility == View.VISIBLE)
            binding.ivDrag else null
}
