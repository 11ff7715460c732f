/*
 * Builds one list row per exercise for an ArrayAdapter-backed list, reusing a recycled row when
 * one is passed in. getView fills an optional day title from the program repository, using the
 * user-made or template lookup according to addedByUser. It then calls addViews once for a plain
 * exercise, or once for each child of a superset, and finally shows the rest durations. addViews
 * appends a thumbnail and a name view into the row's two sections, which getView empties first.
 * Clicks reach an optional ActionListener that is set after construction.
 */
package com.torlaria.gymup.program.presentation.th_programs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.getBorderColor
import com.torlaria.gymup.common.presentation.getBorderWidth
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.databinding.ItemDayExerciseBinding
import com.torlaria.gymup.databinding.ItemExerciseImageBinding
import com.torlaria.gymup.databinding.ItemExerciseNameBinding
import com.torlaria.gymup.exercise.domain.getAllRestDurationsStr
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.program.domain.entity.ruleFromRes
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName

/**
 * getView indexes exerciseList directly, so it must be the same list that is handed to the
 * ArrayAdapter base.
 */
class ThProgramExercisesAdapter(
    private val context: Context,
    private val addedByUser: Boolean,
    private val exerciseList: List<Exercise>,
    private val programRepo: ProgramRepo,
    private val thExerciseRepo: ThExerciseRepo,
    themeManager: ThemeManager
) : ArrayAdapter<Exercise>(context, R.layout.item_day_exercise, exerciseList) {
    interface ActionListener {
        /**
         * Receives the template exercise id of a tapped superset child; plain exercises get no
         * click handler.
         */
        fun onItemClick(thExerciseId: Long)
    }

    private var actionListener: ActionListener? = null
    /**
     * Border settings are read once at construction, so later theme changes are not applied to
     * rows built by this adapter.
     */
    private val borderSettings = themeManager.getBorderSettings()

    fun setActionListener(actionListener: ActionListener?) {
        this.actionListener = actionListener
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A non-null convertView is bound as item_day_exercise, so it must be a row this adapter
        // inflated earlier.
        val binding = if (convertView != null) ItemDayExerciseBinding.bind(convertView)
        else ItemDayExerciseBinding.inflate(LayoutInflater.from(context), parent, false)
        val exercise = exerciseList[position]
        with(binding) {
            // Hidden first so that a recycled row does not keep the previous exercise's day title.
            tvDayName.visibility = View.GONE
            // The tag holds the id of the day this exercise opens
            exercise.tag?.let { tag ->
                var dayName: String? = null
                var dayDescription: String? = null
                if (addedByUser) {
                    // Both lookups parse the tag as a Long, so a non-numeric tag throws
                    // NumberFormatException.
                    programRepo.getDay(tag.toLong())?.let {
                        dayName = it.name
                        dayDescription = it.description
                    }
                } else {
                    programRepo.getThDay(tag.toLong())?.let {
                        dayName = it.nameStr
                        dayDescription = it.descriptionStr
                    }
                }
                // Shown only when a day with a name was found, for example name Push with
                // description Chest gives "Push: Chest", and a null description gives just "Push".
                dayName?.let {
                    tvDayName.text = String.format(
                        "%s%s",
                        it,
                        if (dayDescription == null) "" else ": $dayDescription"
                    )
                    tvDayName.visibility = View.VISIBLE
                }
            }
            tvSetsType.visibility = View.GONE

            // Cleared on every bind because addViews only appends, and a recycled row would
            // otherwise keep the earlier exercise's images and names.
            llImagesSection.removeAllViews()
            llNamesSection.removeAllViews()
            if (!exercise.hasChild) {
                // num -1 suppresses the number prefix, and false leaves the name view without a
                // click handler.
                addViews(exercise, -1, false, this)
            } else {
                tvSetsType.visibility = View.VISIBLE
                tvSetsType.setText(R.string.title_supersets)

                // Children are numbered from 1 in the order the repository returns them, and that
                // number drives both the name prefix and the image overlap in addViews.
                var num = 1
                for (childExercise in programRepo.getChildExercises(exercise.id)) {
                    addViews(childExercise, num++, true, this)
                }
            }

            tvRest.visibility = View.GONE
            // The rest label stays hidden when getAllRestDurationsStr returns null.
            exercise.getAllRestDurationsStr(context.resources)?.let {
                tvRest.visibility = View.VISIBLE
                tvRest.text = it
            }
            return root
        }
    }

    private fun addViews(exercise: Exercise, num: Int, needListener: Boolean, bindingTop: ItemDayExerciseBinding) {
        // The template exercise must exist, because the !! throws NullPointerException otherwise.
        val thExercise = thExerciseRepo.getThExercise(exercise.thExerciseId)!!

        ItemExerciseImageBinding.inflate(LayoutInflater.from(context), bindingTop.llImagesSection, false)
            .also { binding ->
                if (num > 1) {
                    binding.root.layoutParams = LinearLayout.LayoutParams(-2, -2).also {
                        it.setMargins(0, MyLib.dpToPx(context, -10), 0, 0)
                    }
                }
                binding.ivImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
                thExercise.color.also {
                    binding.ivImage.setBorderColor(borderSettings.getBorderColor(it))
                    binding.ivImage.setBorderWidth(borderSettings.getBorderWidth(it))
                }
                bindingTop.llImagesSection.addView(binding.root)
            }
        ItemExerciseNameBinding.inflate(LayoutInflater.from(context), bindingTop.llNamesSection, false)
            .also { binding ->
                binding.tvName.text = String.format(
                    "%s%s", if (num < 1) "" else "$num. ", thExercise.getBestName()
                )
                with(binding.tvStrategy) {
                    visibility = View.GONE
                    // A user program shows the stored rule text as is, while a template program
                    // resolves it through ruleFromRes.
                    if (exercise.rule != null) {
                        visibility = View.VISIBLE
                        text = if (addedByUser) exercise.rule
                        else exercise.ruleFromRes(context.resources)
                    }
                }
                with(binding) {
                    if (needListener)
                        // Only superset children become clickable, and thExerciseId must be
                        // non-null when tapped; other rows have their background cleared instead.
                        root.setOnSafeClickListener { actionListener?.onItemClick(exercise.thExerciseId!!) }
                    else root.background = null
                    bindingTop.llNamesSection.addView(root)
                }
            }
    }
}
