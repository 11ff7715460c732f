/*
 * Lets the user choose a source and a target exercise and then replace the first with the second
 * through the repository. Tapping either section opens the exercise list in selection mode and
 * waits for a fragment result under "requestKeyThExerciseId". The returned id is looked up in the
 * repository, stored in thExerciseFrom or thExerciseTo, and redrawn. The replace button checks
 * both choices before calling replaceThExercise. It then either disables itself with a notice,
 * when the source was not added by the user, or offers to delete the source.
 */
package com.torlaria.gymup.feature.main.presentation.more.corrections.thexercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentReplaceThexerciseBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject

class ReplaceThExerciseFragment : MyFragment() {

    private lateinit var binding: FragmentReplaceThexerciseBinding
    private val thExerciseRepo: ThExerciseRepo by inject()

    private var thExerciseFrom: ThExercise? = null
    private var thExerciseTo: ThExercise? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding has to be set here, before the section updates and listeners below touch it.
        binding = FragmentReplaceThexerciseBinding.inflate(layoutInflater)

        // On first creation both choices are null, so each section shows an empty name and hides
        // its image; when the view is rebuilt, choices still held in the fields are drawn again.
        updateThExerciseFromSection()
        updateThExerciseToSection()
        setListeners()
        return binding.root
    }

    /**
     * Shows the source's best name and thumbnail when one is chosen, otherwise clears the text and
     * collapses the image with GONE so it takes no space.
     */
    private fun updateThExerciseFromSection(){
        if (thExerciseFrom != null){
            binding.tvName1.text = thExerciseFrom?.bestName
            binding.ivImage1.visibility = View.VISIBLE
            binding.ivImage1.setImageDrawable(thExerciseRepo.getBestThumb(thExerciseFrom!!))
        } else {
            binding.tvName1.text = ""
            binding.ivImage1.visibility = View.GONE
        }
    }

    private fun updateThExerciseToSection(){
        if (thExerciseTo != null){
            binding.tvName2.text = thExerciseTo?.bestName
            binding.ivImage2.visibility = View.VISIBLE
            binding.ivImage2.setImageDrawable(thExerciseRepo.getBestThumb(thExerciseTo!!))
        } else {
            binding.tvName2.text = ""
            binding.ivImage2.visibility = View.GONE
        }
    }

    private fun setListeners() {
        binding.llExerciseSectionFrom.setOnSafeClickListener {
            // Long.MIN_VALUE stands for "no exercise selected yet"
            val actionL = ReplaceThExerciseFragmentDirections
                .actionReplaceThExerciseFragmentToThExercisesFragment(
                    thExerciseFrom?.id ?: Long.MIN_VALUE,
                    selectionMode = true
                )
            findNavController().navigateSafe(actionL)
            // Both sections register under the same request key, and registering again replaces
            // the earlier listener, so the result goes to whichever section was tapped last.
            setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
                val thExId = bundle.getLong("resultThExerciseId")
                thExerciseFrom = thExerciseRepo.getThExercise(thExId)
                updateThExerciseFromSection()
                // The choice is not checked here; the replace click does that.
                binding.btnReplace.isEnabled = true
            }
        }

        binding.llExerciseSectionTo.setOnSafeClickListener {
            val actionL = ReplaceThExerciseFragmentDirections
                .actionReplaceThExerciseFragmentToThExercisesFragment(
                    thExerciseTo?.id ?: Long.MIN_VALUE,
                    selectionMode = true
                )
            findNavController().navigateSafe(actionL)
            setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
                val thExId = bundle.getLong("resultThExerciseId")
                thExerciseTo = thExerciseRepo.getThExercise(thExId)
                updateThExerciseToSection()
                binding.btnReplace.isEnabled = true
            }
        }

        binding.btnReplace.setOnSafeClickListener {
            // Both exercises must be chosen, and differ, before replacing. Otherwise the user gets
            // an error toast and nothing changes.
            if (thExerciseFrom == null || thExerciseTo == null || thExerciseFrom?.id == thExerciseTo?.id) {
                toast(R.string.thexercise_notFilled_error)
                return@setOnSafeClickListener
            }

            // The replacement runs before deciding about deletion, so the source is already
            // replaced whichever branch follows.
            thExerciseRepo.replaceThExercise(thExerciseFrom!!.id, thExerciseTo!!.id)
            // Only exercises added by the user are offered for deletion; for any other source the
            // button is disabled to stop the same replace from running again.
            if (!thExerciseFrom!!.isAddedByUser){
                it.isEnabled = false
                toast(R.string.thExercise_replaceThExNotif_msg)
                return@setOnSafeClickListener
            }
            showDeleteAfterReplaceDialog()
            return@setOnSafeClickListener
        }
    }

    private fun showDeleteAfterReplaceDialog() {
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.thExercise_finUpdateConfirmTitle_title)
            // The message string's placeholder is filled with the source's best name.
            setMessage(String.format(getString(R.string.thExercise_delEmptyThEx_msg), thExerciseFrom?.bestName))
            // Not cancelable, so the dialog closes only through one of its two buttons.
            setCancelable(false)
            setPositiveButton(R.string.action_delete) { _, _ ->
                thExerciseFrom?.let {
                    thExerciseRepo.delete(it)
                    toast(R.string.pref_deleted_msg)
                    // The screen closes only after a delete; Cancel leaves the user here with both
                    // choices still set.
                    findNavController().popBackStack()
                }
            }
            setNegativeButton(R.string.action_cancel, null)
        }.show()
    }

}
