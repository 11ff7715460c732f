/*
 * Bulk-replaces one comment text with another across a chosen kind of record. A spinner picks the
 * kind, and its position indexes commentTypesId. Tapping either text view opens the comment picker
 * for that kind and waits for its result under a shared request key, which fills commentFrom or
 * commentTo. The replace button sends both texts to the repository or manager call matching the id
 * and shows how many objects changed.
 */
package com.torlaria.gymup.more.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentReplaceCommentsBinding
import com.torlaria.gymup.training.model.TrainingManager
import com.torlaria.gymup.training.model.WorkoutManager

class ReplaceCommentsFragment : MyFragment() {

    // Comment type ids, in the same order as the spinner titles
    private val commentTypesId = listOf(1, 2, 4, 5, 10, 6)

    private lateinit var binding: FragmentReplaceCommentsBinding
    /**
     * Picked texts stay null until chosen; updateCommentsSection shows null as empty text, which
     * the replace button's emptiness check relies on.
     */
    private var commentFrom: String? = null
    private var commentTo: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentReplaceCommentsBinding.inflate(layoutInflater)
        val commentTypesName = arrayOf(
            getString(R.string.comment_program_title),
            getString(R.string.comment_programDay_title),
            getString(R.string.comment_workout_title),
            getString(R.string.comment_workoutExercise_title),
            getString(R.string.comment_strategy_title),
            getString(R.string.comment_set_title)
        )
        val adapter = ArrayAdapter(act, android.R.layout.simple_list_item_1, commentTypesName)
        binding.spCommentType.adapter = adapter
        // Position 3 maps to id 5 in commentTypesId, so the workout-exercise title starts
        // selected.
        binding.spCommentType.setSelection(3)
        // Restores texts kept in the fields when the view is rebuilt after returning from the
        // picker; on first creation both are null and the views stay empty.
        updateCommentsSection()
        setListeners()
        return binding.root
    }

    private fun setListeners() {
        binding.tvCommentFrom.setOnClickListener {
            // The picker opens for the currently selected type; for example, spinner position 1
            // gives id 2.
            val commentType = commentTypesId[binding.spCommentType.selectedItemPosition]
            val action = ReplaceCommentsFragmentDirections.actionReplaceCommentsFragmentToCommentFragment(null, commentType)
            findNavController().navigateSafe(action)

            // FragmentManager keeps one listener per request key, so this replaces the one set by
            // tvCommentTo, and the result fills whichever view was tapped last; it arrives once
            // this fragment is started again.
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                commentFrom = bundle.getString("resultComment")
                updateCommentsSection()
                // Re-enables the button after a replace disabled it; the emptiness check still
                // guards the other side.
                binding.btnReplace.isEnabled = true
            }
        }
        binding.tvCommentTo.setOnClickListener {
            val commentType = commentTypesId[binding.spCommentType.selectedItemPosition]
            val action = ReplaceCommentsFragmentDirections.actionReplaceCommentsFragmentToCommentFragment(null, commentType)
            findNavController().navigateSafe(action)

            setFragmentResultListener("requestKeyComment") { _, bundle ->
                commentTo = bundle.getString("resultComment")
                updateCommentsSection()
                binding.btnReplace.isEnabled = true
            }
        }
        binding.btnReplace.setOnClickListener {
            // Checks the shown text, not the fields, so both picks must have been made.
            if (binding.tvCommentFrom.text.isNotEmpty() && binding.tvCommentTo.text.isNotEmpty()) {
                val commentType = commentTypesId[binding.spCommentType.selectedItemPosition]
                val sCommentFrom = binding.tvCommentFrom.text.toString()
                val sCommentTo = binding.tvCommentTo.text.toString()
                // Dispatches on the id, not the position; id 10 at position 4 goes to the exercise
                // strategy replacement. Each branch yields the changed-object count, and an
                // unknown id yields 0.
                val affectedObjCount = when (commentType) {
                    1 -> {
                        app.programRepo.replaceProgramComments(sCommentFrom, sCommentTo)
                    }
                    2 -> {
                        app.programRepo.replaceDayComments(sCommentFrom, sCommentTo)
                    }
                    4 -> {
                        WorkoutManager.replaceWorkoutComments(sCommentFrom, sCommentTo)
                    }
                    5 -> {
                        WorkoutManager.replaceWExerciseComments(sCommentFrom, sCommentTo)
                    }
                    6 -> {
                        WorkoutManager.replaceSetComments(sCommentFrom, sCommentTo)
                    }
                    10 -> {
                        TrainingManager.get().replaceExerciseStrategy(sCommentFrom, sCommentTo)
                    }
                    else -> 0
                }
                // Only the source is cleared, so the target stays for the next replace and the
                // button stays disabled until a new pick.
                commentFrom = null
                updateCommentsSection()
                it.isEnabled = false
                toast(getString(R.string.replaceComment_replacedAmount_msg, affectedObjCount))
            } else {
                toast(R.string.replaceComment_noComments_error)
            }
        }
    }

    private fun updateCommentsSection() {
        binding.tvCommentFrom.text = commentFrom
        binding.tvCommentTo.text = commentTo
    }

}
