/*
 * Screen where the user picks a source exercise and a target exercise, then asks the repository to
 * replace the source with the target. Tapping either section opens the exercises list in selection
 * mode. The chosen id comes back through a fragment result and is loaded into thExerciseFrom or
 * thExerciseTo. The two update methods redraw a section from that shared state, so binding must
 * already be inflated when they run. If the replaced exercise was added by the user, a dialog
 * offers to delete it and then leaves the screen.
 */
package com.torlaria.gymup.main.presentation.more.corrections_th_exercise

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentReplaceThexerciseBinding
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject

class ReplaceThExerciseFragment : MyFragment() {
    lateinit var binding: FragmentReplaceThexerciseBinding
    private val thExerciseRepo by inject<ThExerciseRepo>()
    /**
     * Both stay null until the user picks an exercise. A null value blanks the name and hides the
     * thumbnail.
     */
    var thExerciseFrom: ThExercise? = null
    var thExerciseTo: ThExercise? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentReplaceThexerciseBinding.inflate(layoutInflater)

        updateThExerciseFromSection()
        updateThExerciseToSection()
        setListeners()

        return binding.root
    }


    /**
     * Shows the best name and repository thumbnail for the source, or clears and collapses the
     * section when nothing is chosen.
     */
    fun updateThExerciseFromSection() {
        if (thExerciseFrom != null) {
            binding.tvName1.text = getBestName(thExerciseFrom!!)
            binding.ivImage1.visibility = View.VISIBLE
            binding.ivImage1.setImageDrawable(thExerciseRepo.getBestThumb(thExerciseFrom!!))
        } else {
            binding.tvName1.text = ""
            binding.ivImage1.visibility = View.GONE
        }
    }


    fun updateThExerciseToSection() {
        if (thExerciseTo != null) {
            binding.tvName2.text = getBestName(thExerciseTo!!)
            binding.ivImage2.visibility = View.VISIBLE
            binding.ivImage2.setImageDrawable(thExerciseRepo.getBestThumb(thExerciseTo!!))
        } else {
            binding.tvName2.text = ""
            binding.ivImage2.visibility = View.GONE
        }
    }

    private fun setListeners() {
        binding.llExerciseSectionFrom.setOnSafeClickListener {
            // When no source is chosen yet, Long.MIN_VALUE is passed as the current id.
            navigateSafe(
                findNavController(),
                ReplaceThExerciseFragmentDirections.actionReplaceThExerciseFragmentToThExercisesFragment(
                    thExerciseFrom?.id ?: Long.MIN_VALUE,
                    selectionMode = true
                )
            )
            // Both sections register under the same request key, and a newer registration replaces
            // the older one. Whichever section was tapped last receives the picked id.
            setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
                val thExerciseId =
                    bundle.getLong("resultThExerciseId")
                thExerciseFrom = thExerciseRepo.getThExercise(thExerciseId)
                updateThExerciseFromSection()
                // Picking any exercise re-enables the button, undoing the disable done after a
                // successful replace.
                binding.btnReplace.isEnabled = true
            }
        }
        binding.llExerciseSectionTo.setOnSafeClickListener {
            navigateSafe(
                findNavController(),
                ReplaceThExerciseFragmentDirections.actionReplaceThExerciseFragmentToThExercisesFragment(
                    thExerciseTo?.id ?: Long.MIN_VALUE,
                    selectionMode = true
                )
            )
            setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
                val thExerciseId =
                    bundle.getLong("resultThExerciseId")
                thExerciseTo = thExerciseRepo.getThExercise(thExerciseId)
                updateThExerciseToSection()
                binding.btnReplace.isEnabled = true
            }
        }
        // Reads the properties into locals so the null checks smart-cast, and the ids compare
        // stable values.
        binding.btnReplace.setOnSafeClickListener {
            val thExF = thExerciseFrom
            val thExT = thExerciseTo
            // Replacing requires two chosen exercises with different ids. A missing pick or an
            // exercise replaced with itself only shows an error toast.
            if (thExF == null || thExT == null || thExF.id == thExT.id) {
                toast(R.string.thexercise_notFilled_error)
            } else {
                thExerciseRepo.replaceThExercise(thExF.id, thExT.id)
                if (thExF.isAddedByUser) { // empty custom exercise - should be deleted
                    showDeleteAfterReplaceDialog()
                } else { // usual exercise with programs
                    // Disabling the button blocks a repeat replace until a new exercise is picked.
                    it.isEnabled = false
                    toast(R.string.thExercise_replaceThExNotif_msg)
                }
            }
        }
    }

    /**
     * Because the dialog is not cancelable, the user must choose. Cancel only dismisses it, and
     * the replaced exercise stays.
     */
    private fun showDeleteAfterReplaceDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.thExercise_finUpdateConfirmTitle_title)
            .setMessage(
                String.format(
                    getString(R.string.thExercise_delEmptyThEx_msg),
                    thExerciseFrom?.let { getBestName(it) }
                )
            )
            .setCancelable(false)
            .setPositiveButton(
                R.string.action_delete
            ) { _: DialogInterface?, _: Int ->
                thExerciseFrom?.let { thExercise ->
                    thExerciseRepo.delete(thExercise)
                    toast(R.string.pref_deleted_msg)
                    // After deleting, the screen is popped because the source exercise no longer
                    // exists.
                    findNavController().popBackStack()
                }
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }
}
