/*
 * Fills one list row for each exercise in a day: an optional day header, a thumbnail and name for
 * the exercise (or one per child for a superset), and a rest summary. getView reuses or inflates
 * the row binding, clears it, then calls addViews either once or once per child from
 * dExerciseRepo. Each call appends an image to the image column and a name row to the name column,
 * so the two stay in matching order. addedByUser chooses the data source: Day and the stored rule
 * text, or ThDay and the resource-based rule. Clicks on superset child names go to the listener
 * given to setActionListener.
 */
package com.torlaria.gymup.feature.thprogram.presentation.thprograms.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.model.getBorderColor
import com.torlaria.gymup.appcore.ui.model.getBorderWidth
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemDayExerciseBinding
import com.torlaria.gymup.databinding.ItemExerciseImageBinding
import com.torlaria.gymup.databinding.ItemExerciseNameBinding
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.entity.ruleFromRes
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.entity.ThDay

class ThProgramExercisesAdapter(
    private val context: Context,
    private val addedByUser: Boolean,
    private val exerciseList: List<Exercise>,
    private val dayRepo: DayRepo,
    private val dExerciseRepo: DExerciseRepo,
    private val thExerciseRepo: ThExerciseRepo,
    themeManager: ThemeManager,
    private val entityResHelper: EntityResHelper
) : ArrayAdapter<Exercise>(context, R.layout.item_day_exercise, exerciseList) {
    /**
     * Read once at construction and used for the border of every thumbnail.
     */
    private val borderSettings = themeManager.borderSettings
    /**
     * Stays null until setActionListener is called; until then, clicks on child names do nothing.
     */
    private var actionListener: ActionListener? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView still holds the previous exercise's children and visibility
        // states, so every section below is reset before it is filled.
        val binding: ItemDayExerciseBinding = convertView?.let {
            ItemDayExerciseBinding.bind(convertView)
        } ?: ItemDayExerciseBinding.inflate(LayoutInflater.from(context), parent, false)

        val exercise = exerciseList[position]

        // fill data
        binding.tvDayName.visibility = View.GONE
        // The tag is converted with toLong and used as the day id for the header.
        val tag = exercise.tag
        if (tag != null) {
            val name: String?
            val description: String?
            if (addedByUser) {
                val day: Day? = dayRepo.getDay(tag.toLong())
                name = day?.name
                description = day?.description
            } else {
                val thDay: ThDay? = dayRepo.getThDay(tag.toLong())
                name = thDay?.nameStr
                description = thDay?.descriptionStr
            }

            // The header appears only when a day was found with a name. For example, name "Legs"
            // with description "Heavy" gives "Legs: Heavy", and a null description gives just
            // "Legs".
            if (name != null) {
                binding.tvDayName.text = String.format(
                    "%s%s", name,
                    if (description == null) "" else ": $description"
                )
                binding.tvDayName.visibility = View.VISIBLE
            }
        }
        binding.tvSetsType.visibility = View.GONE
        // Both columns are emptied here because addViews only appends views.
        binding.llImagesSection.removeAllViews()
        binding.llNamesSection.removeAllViews()
        if (!exercise.hasChild) {
            // num -1 gives no number prefix and no upward shift, and needListener false makes the
            // name row non-clickable.
            addViews(exercise, -1, false, binding)
        } else {
            binding.tvSetsType.visibility = View.VISIBLE
            binding.tvSetsType.setText(R.string.title_supersets)
            // Children are numbered from 1, giving names "1. …", "2. …". Only the first image
            // keeps its normal position.
            var i = 1
            for (child in dExerciseRepo.getChildExercises(exercise.id)) {
                addViews(child, i, true, binding)
                i++
            }
        }
        binding.tvRest.visibility = View.GONE
        val restDurationsStr =
            entityResHelper.getAllRestDurationsStr(exercise)
        // A null result means there is no rest to show, so tvRest stays hidden.
        if (restDurationsStr != null) {
            binding.tvRest.visibility = View.VISIBLE
            binding.tvRest.text = restDurationsStr
        }
        return binding.root
    }

    /**
     * Adds one thumbnail and one name row for a single exercise to the row's two columns, in call
     * order.
     */
    private fun addViews(
        exercise: Exercise,
        num: Int,
        needListener: Boolean,
        bindingTop: ItemDayExerciseBinding
    ) {
        // The exercise must resolve to a theory exercise; the !! throws if the repo returns null.
        val thExercise = thExerciseRepo.getThExercise(exercise.thExerciseId)!!
        val inflater = LayoutInflater.from(context)

        // add image
        val bindingImage = ItemExerciseImageBinding.inflate(inflater, bindingTop.llImagesSection, false)

        // if image is not first, it is necessary to shift it up to compensate the first image frame
        if (num > 1) {
            // These new params replace the ones from inflate. Only images from the second child
            // onward get a -10dp top margin, which pulls them under the first image's frame.
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val topMargin: Int = MyLib.dpToPx(context, -10)
            layoutParams.setMargins(0, topMargin, 0, 0)
            bindingImage.root.layoutParams = layoutParams
        }

        bindingImage.ivImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
        thExercise.color.let {
            bindingImage.ivImage.borderColor = borderSettings.getBorderColor(it)
            bindingImage.ivImage.borderWidth = borderSettings.getBorderWidth(it)
        }

        bindingTop.llImagesSection.addView(bindingImage.root)

        // add name
        val bindingName = ItemExerciseNameBinding.inflate(inflater, bindingTop.llNamesSection, false)
        // When num is 1 or more, the name gets a prefix. For example, num 2 gives "2. " followed
        // by the best name; num -1 gives the bare name.
        bindingName.tvName.text = String.format(
            "%s%s", if (num >= 1) "$num. " else "",
            thExercise.bestName
        )
        bindingName.tvStrategy.visibility = View.GONE
        if (exercise.rule != null) {
            bindingName.tvStrategy.visibility = View.VISIBLE
            // User-added exercises show the rule text as stored, while others resolve it through
            // ruleFromRes with the context.
            bindingName.tvStrategy.text = if (addedByUser)
                exercise.rule
            else
                exercise.ruleFromRes(context)
        }
        // Only superset children are clickable. The other rows lose their background so they show
        // no pressed feedback.
        if (needListener) {
            bindingName.root.setOnSafeClickListener {
                actionListener?.onItemClick(exercise.thExerciseId!!)
            }
        } else {
            bindingName.root.background = null
        }
        bindingTop.llNamesSection.addView(bindingName.root)
    }

    fun interface ActionListener {
        fun onItemClick(thExerciseId: Long)
    }

    /**
     * Passing null stops click delivery.
     */
    fun setActionListener(actionListener: ActionListener?) {
        this.actionListener = actionListener
    }

}
