/*
 * Replaces one comment text with another across every stored record of a chosen comment kind. A
 * spinner selects the kind. Tapping the "from" or "to" view opens the comments screen for that
 * kind and registers a result listener that stores the picked text and re-enables the replace
 * button. The replace button passes both texts to the repository for the selected kind and toasts
 * the amount it returns. commentFrom and commentTo hold the state shared between the listeners,
 * and updateCommentsSection copies them into the views after each change.
 */
package com.torlaria.gymup.feature.main.presentation.more.corrections.comments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentReplaceCommentsBinding
import com.torlaria.gymup.feature.comment.presentation.CommentsFragment
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.TrainingRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import org.koin.android.ext.android.inject

class ReplaceCommentsFragment : MyFragment() {

    private lateinit var binding: FragmentReplaceCommentsBinding

    /**
     * Both stay null until a pick. After a replace only commentFrom is reset, so the same target
     * text can be reused for the next replacement.
     */
    private var commentFrom: String? = null
    private var commentTo: String? = null

    // comment type ids, in the order of the spinner items
    private val commentTypesId = listOf(
        CommentsFragment.TYPE_PROGRAM_COMMENT,
        CommentsFragment.TYPE_DAY_COMMENT,
        CommentsFragment.TYPE_WORKOUT_COMMENT,
        CommentsFragment.TYPE_WEXERCISE_COMMENT,
        CommentsFragment.TYPE_EXERCISE_STRATEGY,
        CommentsFragment.TYPE_SET_COMMENT
    )

    /**
     * Koin injects lazily, so a replace only resolves the repository for the branch it takes.
     */
    private val trainingRepo: TrainingRepo by inject()
    private val programRepo: ProgramRepo by inject()
    private val dayRepo: DayRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val wExerciseRepo: WExerciseRepo by inject()
    private val setRepo: SetRepo by inject()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // binding is lateinit, so setListeners and updateCommentsSection must run only after this
        // assignment.
        binding = FragmentReplaceCommentsBinding.inflate(layoutInflater)

        // The order must match commentTypesId, because the spinner position is used as an index
        // into that list; reordering only one of the two would send replacements to the wrong
        // repository.
        val commentNames = arrayOf(
            getString(R.string.msg_program),
            getString(R.string.comment_programDay_title),
            getString(R.string.comment_workout_title),
            getString(R.string.comment_workoutExercise_title),
            getString(R.string.comment_strategy_title),
            getString(R.string.comment_set_title)
        )
        val spinnerAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, commentNames)
        binding.spCommentType.adapter = spinnerAdapter
        // Position 3 maps to TYPE_WEXERCISE_COMMENT in commentTypesId.
        binding.spCommentType.setSelection(3) // workout exercise comment by default

        // On first creation both fields are null and the views are cleared; on view recreation the
        // fields keep earlier picks and show them again.
        updateCommentsSection()
        setListeners()
        return binding.root
    }

    private fun setListeners() {
        binding.tvCommentFrom.setOnSafeClickListener {
            // The type is read at click time; for example, position 0 gives TYPE_PROGRAM_COMMENT.
            val commentTypeId = commentTypesId[binding.spCommentType.selectedItemPosition]
            findNavController().navigateSafe(
                ReplaceCommentsFragmentDirections.actionReplaceCommentsFragmentToCommentFragment(
                    null,
                    commentTypeId,
                    Long.MIN_VALUE
                )
            )
            // Both handlers use the key "requestKeyComment", and registering again replaces the
            // earlier listener for that key, so the result fills whichever view was tapped last.
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                commentFrom = bundle.getString("resultComment")
                updateCommentsSection()
                binding.btnReplace.isEnabled = true
            }
        }
        binding.tvCommentTo.setOnSafeClickListener {
            val commentTypeId = commentTypesId[binding.spCommentType.selectedItemPosition]
            findNavController().navigateSafe(
                ReplaceCommentsFragmentDirections.actionReplaceCommentsFragmentToCommentFragment(
                    null,
                    commentTypeId,
                    Long.MIN_VALUE
                )
            )
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                commentTo = bundle.getString("resultComment")
                updateCommentsSection()
                binding.btnReplace.isEnabled = true
            }
        }
        binding.btnReplace.setOnSafeClickListener {
            // The button is enabled after a single pick, so one side may still be empty; if only
            // "to" was chosen, this shows the error and nothing is replaced.
            if (binding.tvCommentFrom.text.isEmpty() || binding.tvCommentTo.text.isEmpty()) {
                toast(R.string.replaceComment_noComments_error)
                return@setOnSafeClickListener
            }

            // This uses the current spinner selection, which may have changed since the texts were
            // picked.
            val commentTypeId = commentTypesId[binding.spCommentType.selectedItemPosition]
            // TYPE_MONTH_COMMENT is not in commentTypesId. Any id with no branch gives 0 and the
            // toast reports zero replacements.
            val amount = when (commentTypeId) {
                // The value each branch returns becomes the amount shown in the final toast.
                CommentsFragment.TYPE_PROGRAM_COMMENT -> programRepo.replaceProgramComments(
                    binding.tvCommentFrom.text.toString(),
                    binding.tvCommentTo.text.toString()
                )
                CommentsFragment.TYPE_DAY_COMMENT -> dayRepo.replaceDayComments(
                    binding.tvCommentFrom.text.toString(),
                    binding.tvCommentTo.text.toString()
                )
                CommentsFragment.TYPE_WORKOUT_COMMENT -> workoutRepo.replaceWorkoutComments(
                    binding.tvCommentFrom.text.toString(),
                    binding.tvCommentTo.text.toString()
                )
                CommentsFragment.TYPE_WEXERCISE_COMMENT -> wExerciseRepo.replaceWExerciseComments(
                    binding.tvCommentFrom.text.toString(),
                    binding.tvCommentTo.text.toString()
                )
                CommentsFragment.TYPE_EXERCISE_STRATEGY -> trainingRepo.replaceExerciseStrategy(
                    binding.tvCommentFrom.text.toString(),
                    binding.tvCommentTo.text.toString()
                )
                CommentsFragment.TYPE_SET_COMMENT -> setRepo.replaceSetComments(
                    binding.tvCommentFrom.text.toString(),
                    binding.tvCommentTo.text.toString()
                )
                else -> 0
            }
            // Clearing only the source empties the "from" view, so the next replace needs a fresh
            // source pick.
            commentFrom = null
            updateCommentsSection()
            // The button stays disabled until a new pick in either listener enables it again.
            it.isEnabled = false
            toast(getString(R.string.replaceComment_replacedAmount_msg, amount))
        }
    }

    /**
     * A null field shows as empty text, and empty text is what the replace guard checks.
     */
    private fun updateCommentsSection() {
        binding.tvCommentFrom.text = commentFrom
        binding.tvCommentTo.text = commentTo
    }
}
