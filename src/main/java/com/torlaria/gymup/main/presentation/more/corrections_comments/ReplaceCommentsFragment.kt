/*
 * Bulk-replaces comment text across one chosen category of records. The spinner picks the
 * category, and the two text views open a separate comment screen whose result comes back through
 * a fragment result listener. The picked texts live in `commentFrom` and `commentTo`, and
 * `updateCommentsSection` copies them into the views. The replace button sends both texts to the
 * repository method for the category's id and toasts the number of replaced records.
 */
package com.torlaria.gymup.main.presentation.more.corrections_comments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentReplaceCommentsBinding
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.training.domain.repository.TrainingRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import org.koin.android.ext.android.inject

class ReplaceCommentsFragment : MyFragment() {
    private lateinit var binding: FragmentReplaceCommentsBinding
    private val trainingRepo by inject<TrainingRepo>()
    private val programRepo by inject<ProgramRepo>()
    private val workoutRepo by inject<WorkoutRepo>()

    // Comment type ids in the same order as the spinner items
    private val commentTypesId =
        listOf(
            1,
            2,
            4,
            5,
            10,
            6,
        )
    /**
     * The chosen texts are kept here rather than only in the views, so `onCreateView` can write
     * them back whenever the view is built again; null shows as empty text.
     */
    private var commentFrom: String? = null
    private var commentTo: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentReplaceCommentsBinding.inflate(layoutInflater)
        val spinnerItems =
            arrayOf(
                getString(R.string.msg_program),
                getString(R.string.comment_programDay_title),
                getString(R.string.comment_workout_title),
                getString(R.string.comment_workoutExercise_title),
                getString(R.string.comment_strategy_title),
                getString(R.string.comment_set_title)
            )
        val adapter =
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_list_item_1,
                spinnerItems
            )
        binding.spCommentType.adapter = adapter
        // Index 3 maps through `commentTypesId` to id 5, so workout exercise comments are selected
        // by default.
        binding.spCommentType.setSelection(3)
        // Fills both text views from the fields, so picks made earlier reappear in a newly
        // inflated view.
        updateCommentsSection()
        setListeners()
        return binding.root
    }

    private fun setListeners() {
        binding.tvCommentFrom.setOnSafeClickListener {
            // The spinner position indexes `commentTypesId`, so its order must match
            // `spinnerItems`; for example, position 4 gives id 10, the strategy type.
            val commentType = commentTypesId[binding.spCommentType.selectedItemPosition]
            findNavController().navigateSafe(
                ReplaceCommentsFragmentDirections.actionReplaceCommentsFragmentToCommentFragment(
                    originalComment = null,
                    type = commentType,
                    thExerciseId = Long.MIN_VALUE,
                )
            )
            // Both click handlers register under the same request key, and registering again
            // replaces the earlier listener. The returned text therefore goes to whichever field
            // was tapped last.
            setFragmentResultListener("requestKeyComment") { _, bundle -> // очень не красиво, но как сделать лучше?
                commentFrom = bundle.getString("resultComment")
                updateCommentsSection()
                // Enabled after a single pick, so the button handler below still has to check that
                // both sides are filled.
                binding.btnReplace.isEnabled = true
            }
        }
        binding.tvCommentTo.setOnSafeClickListener {
            val commentType = commentTypesId[binding.spCommentType.selectedItemPosition]
            findNavController().navigateSafe(
                ReplaceCommentsFragmentDirections.actionReplaceCommentsFragmentToCommentFragment(
                    originalComment = null,
                    type = commentType,
                    thExerciseId = Long.MIN_VALUE,
                )
            )
            setFragmentResultListener("requestKeyComment") { _, bundle -> // очень не красиво, но как сделать лучше?
                commentTo = bundle.getString("resultComment")
                updateCommentsSection()
                binding.btnReplace.isEnabled = true
            }
        }
        binding.btnReplace.setOnSafeClickListener {
            // An empty view, which is what a null field produces, stops the replace with an error
            // toast.
            if (binding.tvCommentFrom.text.isEmpty() || binding.tvCommentTo.text.isEmpty()) {
                toast(R.string.replaceComment_noComments_error)
                return@setOnSafeClickListener
            }
            val commentType = commentTypesId[binding.spCommentType.selectedItemPosition]
            val commentFrom = binding.tvCommentFrom.text.toString()
            val commentTo = binding.tvCommentTo.text.toString()
            // The type id picks the repository call, and each call returns the replaced count. For
            // example, id 4 goes to `workoutRepo.replaceWorkoutComments`, and an id outside the
            // list reports 0.
            val replacedAmount = when (commentType) {
                1 ->
                    programRepo.replaceProgramComments(commentFrom, commentTo)
                2 ->
                    programRepo.replaceDayComments(commentFrom, commentTo)
                4 ->
                    workoutRepo.replaceWorkoutComments(commentFrom, commentTo)
                5 ->
                    workoutRepo.replaceWExerciseComments(commentFrom, commentTo)
                6 ->
                    workoutRepo.replaceSetComments(commentFrom, commentTo)
                10 ->
                    trainingRepo.replaceExerciseStrategy(commentFrom, commentTo)
                else ->
                    0
            }
            // Only the source text is cleared; the target stays shown. The button stays disabled
            // until another comment result arrives.
            this@ReplaceCommentsFragment.commentFrom = null
            updateCommentsSection()
            binding.btnReplace.isEnabled = false
            toast(
                getString(R.string.replaceComment_replacedAmount_msg, replacedAmount)
            )
        }
    }

    /**
     * Assigning null leaves the view empty, and the replace check treats an empty view as missing.
     */
    private fun updateCommentsSection() {
        binding.tvCommentFrom.text = commentFrom
        binding.tvCommentTo.text = commentTo
    }
}
