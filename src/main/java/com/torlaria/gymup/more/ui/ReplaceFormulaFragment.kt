/*
 * Lets the user pick an exercise and two coefficients, then applies a formula update to that
 * exercise through WorkoutManager. The coefficient fields start from saved preferences, and the
 * exercise comes back from the exercise list as a fragment result. Replace stays enabled after a
 * pick until it is used, then disables itself until the next pick.
 */
package com.torlaria.gymup.more.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.common.toWLN
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentReplaceFormulaBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.training.model.WorkoutManager

class ReplaceFormulaFragment : MyFragment() {
    /**
     * Must be inflated in onCreateView before any section update or listener touches a view.
     */
    lateinit var binding: FragmentReplaceFormulaBinding
    var formulaThExercise: ThExercise? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentReplaceFormulaBinding.inflate(layoutInflater)
        updateThExerciseSection()
        updateKoefSection()
        setListeners()
        return binding.root
    }

    private fun updateKoefSection() {
        binding.etKoef1.applyDecimalFilter(true, 10, 2)
        binding.etKoef2.applyDecimalFilter(true, 10, 2)

        val prefManager = PrefManager.get()
        // Defaults 1 and 0 match the fallbacks used when the fields can't be parsed.
        binding.etKoef1.setText(prefManager.getFloat("koef1", 1f).toWLN())
        binding.etKoef2.setText(prefManager.getFloat("koef2", 0f).toWLN())
    }

    private fun setListeners() {
        binding.llExerciseSection.setOnClickListener {
            val action = ReplaceFormulaFragmentDirections
                .actionReplaceFormulaFragmentToThExercisesFragment(
                    destThExerciseId = formulaThExercise?.id ?: -1L,
                    selectionMode = true
                )
            findNavController().navigateSafe(action)
            // Registered on each click; a newer listener for the same key replaces the older one.
            setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
                val exerciseId = bundle.getLong("resultThExerciseId")
                // If building the exercise throws, the failure is swallowed and the previous
                // selection stays.
                runCatching {
                    formulaThExercise = ThExercise(exerciseId)
                }
                updateThExerciseSection()
                binding.btnReplace.isEnabled = true
                toast(R.string.msg_done)
            }
        }
        binding.btnReplace.setOnClickListener { button ->
            val formulaThExercise = formulaThExercise
            if (formulaThExercise == null) {
                toast(R.string.pref_noExerciseChosen_error)
            } else {
                // Unparseable text, for example an empty field, falls back to k1 = 1f; the same
                // rule gives k2 = 0f.
                val k1 = try {
                    binding.etKoef1.text.toString().toFloat()
                } catch (e: Exception) {
                    1f
                }
                val k2 = try {
                    binding.etKoef2.text.toString().toFloat()
                } catch (e: Exception) {
                    0f
                }

                PrefManager.get().apply {
                    saveUpdateFormulaParams(k1, k2)
                }
                WorkoutManager.updateFormula(formulaThExercise, k1, k2)
                // Stays off until a new exercise result re-enables it.
                button.isEnabled = false
            }
        }
    }

    fun updateThExerciseSection() {
        // With no exercise, the name is cleared and the image is hidden.
        formulaThExercise?.let {
            binding.tvName1.text = it.bestName
            binding.ivImage1.visibility = View.VISIBLE
            binding.ivImage1.setImageDrawable(it.bestThumb)
        } ?: let {
            binding.tvName1.text = ""
            binding.ivImage1.visibility = View.GONE
        }
    }
}
