/*
 * Fills an exercise info screen from the fragment's thExercise through its view binding, so both
 * lateinit fields must be set before any fill method runs. Each section resets its views to a
 * hidden or read-only default first, then opens them up by how the exercise was created. Exercises
 * added by the user get an editable guide, per-field clear icons and an add or save button. Other
 * exercises get a guide collapsed to ten lines and a list of analog exercises.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.view.View
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentThexInfoBinding
import com.torlaria.gymup.exercise.model.ThExercise

class ThExerciseFragment : MyFragment() {
    private lateinit var binding: FragmentThexInfoBinding
    lateinit var thExercise: ThExercise

    private fun fillSimpleParamsSection(){
        binding.etGuide.isFocusable = false
        binding.ivClearMainMuscleWorked.visibility = View.GONE
        binding.ivClearOtherMuscles.visibility = View.GONE
        binding.ivClearMechanicsType.visibility = View.GONE
        binding.ivClearType.visibility = View.GONE
        binding.ivClearEquipment.visibility = View.GONE
        binding.ivClearForce.visibility = View.GONE
        binding.ivClearLevel.visibility = View.GONE
        binding.btnExpand.visibility = View.GONE
        binding.tvMainMuscleWorked.text = thExercise.mainMuscleWorkedAsString
        binding.tvOtherMuscles.text = thExercise.otherMusclesAsString
        binding.tvMechanicsType.text = thExercise.mechanicsTypeAsString
        binding.tvType.text = thExercise.typeAsString
        binding.tvEquipment.text = thExercise.equipmentAsString
        binding.tvForce.text = thExercise.forceAsString
        binding.tvLevel.text = thExercise.levelAsString
        binding.etGuide.setText(thExercise.guideAsString)

        // A field equal to -1 counts as unset, so its clear icon stays hidden.
        if (thExercise.isAddedByUser){ // make things editable
            binding.etGuide.isFocusableInTouchMode = true
            if (thExercise.mainMuscleWorked!=-1)
                binding.ivClearMainMuscleWorked.visibility = View.VISIBLE
            if (thExercise.otherMuscles!=null)
                binding.ivClearOtherMuscles.visibility = View.VISIBLE
            if (thExercise.mechanicsType!=-1)
                binding.ivClearMechanicsType.visibility = View.VISIBLE
            if (thExercise.type!=-1)
                binding.ivClearType.visibility = View.VISIBLE
            if (thExercise.equipment!=-1)
                binding.ivClearEquipment.visibility = View.VISIBLE
            if (thExercise.force!=-1)
                binding.ivClearForce.visibility = View.VISIBLE
            if (thExercise.level!=-1)
                binding.ivClearLevel.visibility = View.VISIBLE
        } else {    // make guide expandable
            // The check is posted because lineCount is only known after the text has been laid
            // out; before that it reads 0. A 25-line guide is cut to 10 lines, and the button
            // restores full height and then hides itself.
            binding.etGuide.post{
                if (binding.etGuide.lineCount>10){
                    binding.etGuide.maxLines = 10
                    binding.btnExpand.visibility = View.VISIBLE
                    binding.btnExpand.setOnClickListener{
                        binding.etGuide.maxLines = Int.MAX_VALUE
                        it.visibility = View.GONE
                    }
                }
            }
        }

    }

    private fun fillAnalogsSection(){
        binding.llAnalogsSection.visibility = View.GONE
        if (thExercise.isAddedByUser) return
        // Both null and an empty string leave the section hidden.
        if (thExercise.alternativeExercises == null || thExercise.alternativeExercises == "") return

        binding.llAnalogsSection.visibility = View.VISIBLE
        // The ids are separated by semicolons, so "12;40" adds views for 12 and 40. Each piece
        // must parse as a Long or toLong throws, and ids for which getThExView returns null are
        // skipped.
        for (id in thExercise.alternativeExercises!!.split(";").toTypedArray()) {
            getThExView(id.toLong())?.let { binding.llAnalogsContainer.addView(it) }
        }
    }

    private fun fillCommentSection(){
        // A null comment leaves the field's current text as it is.
        if (thExercise.comment != null)
            binding.etComment.setText(thExercise.comment)
    }

    private fun fillButtonSection(){
        binding.btnMainAction.visibility = View.GONE
        if (thExercise.isAddedByUser) {
            binding.btnMainAction.visibility = View.VISIBLE
            // An id of -1 marks an exercise not yet stored, so the button reads "add"; any other
            // id gives "save".
            binding.btnMainAction.setText(if (thExercise.id == -1L) R.string.action_add else R.string.action_save)
        }
    }




}
