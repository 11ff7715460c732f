/*
 * Lets the user pick a source and a target exercise and replace the first with the second. Tapping
 * either section opens the exercise list in selection mode with that side's id, or -1 when empty.
 * It also registers a result listener that stores the returned exercise and redraws that section.
 * The Replace button checks both sides and calls ThExerciseManager.replaceThExercise. It then
 * either offers to delete a user-added source or disables itself with a toast.
 */
package com.torlaria.gymup.more.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentReplaceThexerciseBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ReplaceThExerciseFragment : MyFragment() {
    /**
     * Null until picked; a null side is drawn with an empty name and a hidden image.
     */
    private var thExerciseFrom: ThExercise? = null
    private var thExerciseTo: ThExercise? = null

    private lateinit var binding: FragmentReplaceThexerciseBinding

    /**
     * Called by Android before displaying view. Here we inflate UI from XML.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Binding must be set before the update calls below, which read it, so a rebuilt view
        // shows whatever the fields already hold.
        binding = FragmentReplaceThexerciseBinding.inflate(layoutInflater)

        updateThExerciseFromSection()
        updateThExerciseToSection()

        setListeners()

        return binding.root
    }

    private fun updateThExerciseFromSection() {
        thExerciseFrom?.let {
            binding.tvName1.text = it.getBestName()
            binding.ivImage1.isVisible = true
            binding.ivImage1.setImageDrawable(it.getBestThumb())
        }
            ?: kotlin.run {
                binding.tvName1.text = ""
                binding.ivImage1.isVisible = false
            }
    }

    private fun updateThExerciseToSection() {
        thExerciseTo?.let {
            binding.tvName2.text = it.getBestName()
            binding.ivImage2.isVisible = true
            binding.ivImage2.setImageDrawable(it.getBestThumb())
        }
            ?: kotlin.run {
                binding.tvName2.text = ""
                binding.ivImage2.isVisible = false
            }
    }

    private fun setListeners() {
        binding.llExerciseSectionFrom.setOnClickListener {
            findNavController().navigateSafe(
                ReplaceThExerciseFragmentDirections.actionReplaceThExerciseFragmentToThExercisesFragment(
                    thExerciseFrom?.id ?: -1L,
                    true
                )
            )

            // Both sections register under the same request key, and a newer registration for a
            // key replaces the older one, so the returned id goes to whichever section was tapped
            // last.
            setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
                val thExerciseId: Long = bundle.getLong("resultThExerciseId")
                // If building the exercise from the id throws, the error is dropped and the
                // previous selection stays, while the section is still redrawn and the button
                // enabled.
                runCatching {
                    thExerciseFrom = ThExercise(thExerciseId)
                }

                updateThExerciseFromSection()
                binding.btnReplace.isEnabled = true
            }
        }

        binding.llExerciseSectionTo.setOnClickListener {
            findNavController().navigateSafe(
                ReplaceThExerciseFragmentDirections.actionReplaceThExerciseFragmentToThExercisesFragment(
                    thExerciseTo?.id ?: -1L,
                    true
                )
            )

            setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
                val thExerciseId: Long = bundle.getLong("resultThExerciseId")
                runCatching {
                    thExerciseTo = ThExercise(thExerciseId)
                }

                updateThExerciseToSection()
                binding.btnReplace.isEnabled = true
            }
        }

        binding.btnReplace.setOnClickListener { view ->
            val tmpThExFrom: ThExercise? = thExerciseFrom
            val tmpThExTo: ThExercise? = thExerciseTo

            // A missing side or the same exercise on both sides, e.g. from id 5 and to id 5, gets
            // one shared error message.
            if (tmpThExFrom == null || tmpThExTo == null || tmpThExFrom.id == tmpThExTo.id) {
                toast(R.string.thexercise_notFilled_error)
                return@setOnClickListener
            }

            ThExerciseManager.replaceThExercise(tmpThExFrom, tmpThExTo)
            // Only a user-added source gets the delete offer; otherwise the button stays disabled
            // until a new pick enables it again.
            if (tmpThExFrom.isAddedByUser) {
                showDeleteAfterReplaceDialog()
            } else {
                view.isEnabled = false
                toast(R.string.thExercise_replaceThExNotif_msg)
            }
        }
    }

    private fun showDeleteAfterReplaceDialog() {
        // The dialog is not cancelable, so the user must choose. Delete removes the source
        // exercise and leaves the screen, while Cancel only closes the dialog.
        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.thExercise_finUpdateConfirmTitle_title)
            .setMessage(
                String.format(
                    getString(R.string.thExercise_delEmptyThEx_msg), thExerciseFrom?.getBestName()
                )
            )
            .setCancelable(false)
            .setPositiveButton(R.string.action_delete) { _, _ ->
                thExerciseFrom?.let {
                    ThExerciseManager.delete(it)
                    toast(R.string.pref_deleted_msg)
                    findNavController().popBackStack()
                }
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

}
